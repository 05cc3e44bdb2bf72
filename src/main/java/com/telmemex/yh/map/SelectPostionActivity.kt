package com.telmemex.yh.map

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.event.SelectCityEvent
import com.telmemex.yh.utils.StatusBarHelper
import kotlinx.android.synthetic.main.activity_select_postion.*
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.util.Locale

/**
 * Picks the place shown on a video: the city of the device's last known location, which the user
 * may edit. Confirming posts SelectCityEvent to the editor and closes.
 */
class SelectPostionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_postion)
        StatusBarHelper.immersiveStatusBar(this, 0f)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        tv_back.setOnClickListener { onBackPressed() }
        btn_ok.setOnClickListener {
            EventBus.getDefault().post(SelectCityEvent().apply { city = et_city.text.toString().trim() })
            finish()
        }
        locate()
    }

    /**
     * The editor opens this screen whether or not location was granted, so without it the field
     * just stays empty for the user to fill.
     */
    private fun locate() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        if (!Geocoder.isPresent()) {
            return
        }
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var location: Location? = null
        for (provider in manager.getProviders(true)) {
            location = manager.getLastKnownLocation(provider)
            if (location != null) break
        }
        val found = location ?: return
        // Geocoder looks the place up over the network, so it runs off the main thread.
        Thread {
            val city = try {
                Geocoder(this, Locale.getDefault()).getFromLocation(found.latitude, found.longitude, 1)
                    ?.firstOrNull()?.let { it.locality ?: it.adminArea }
            } catch (e: IOException) {
                null
            }
            if (city != null) {
                runOnUiThread {
                    // Text the user already typed wins.
                    if (et_city.text.isEmpty()) et_city.setText(city)
                }
            }
        }.start()
    }
}
