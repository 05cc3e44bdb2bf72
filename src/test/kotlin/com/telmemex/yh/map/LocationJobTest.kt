/*
 * Runs the editor's add-place flow with fine location denied. The place tap must request exactly
 * that permission. A denial must still open SelectPostionActivity. The city typed there must
 * appear on the editor, and 下一步 must pass it to the effect screen. Between steps the test calls
 * idle so that posted work runs before the next check.
 */
package com.telmemex.yh.map

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.telmemex.yh.Backend
import com.telmemex.yh.R
import com.telmemex.yh.record.TCVideoEffectActivity
import com.telmemex.yh.record.idle
import com.telmemex.yh.record.next
import com.telmemex.yh.record.openEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationJobTest : Backend() {
    @Test
    fun confirmingAPlaceShowsItsCityOnTheEditorEvenWhenLocationIsDenied() {
        loginAs("13810001121")
        // Denied before the editor opens, so the tap has to raise a runtime request; the
        // single-permission assertion below depends on that.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val editor = openEditor()
        idle()
        editor.requireViewById<View>(R.id.tv_addAdress).performClick()
        idle()
        val request = shadowOf(editor).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())
        // Robolectric does not answer permission requests by itself, so the denial is delivered by
        // hand; the place picker must still be started afterwards.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        val toPlace = shadowOf(editor).nextStartedActivity
        assertEquals(SelectPostionActivity::class.java.name, toPlace.component!!.className)

        // Built from the intent the editor started, so the picker runs with whatever extras the
        // editor put in it.
        val place = Robolectric.buildActivity(SelectPostionActivity::class.java, toPlace).setup().get()
        place.requireViewById<EditText>(R.id.et_city).setText("杭州市")
        place.requireViewById<View>(R.id.btn_ok).performClick()
        // Confirming finishes the picker, and the typed city is then expected on the editor's
        // tv_city.
        assertTrue(place.isFinishing)
        assertEquals("杭州市", editor.requireViewById<TextView>(R.id.tv_city).text.toString())

        next(editor)
        val effect = shadowOf(editor).nextStartedActivityForResult.intent
        assertEquals(TCVideoEffectActivity::class.java.name, effect.component!!.className)
        // A value of 6 is what the subtitle tab also sends in the publish tests, and the city
        // rides along as a string extra.
        assertEquals(6, effect.getIntExtra("fragment_type", 0))
        assertEquals("杭州市", effect.getStringExtra("city"))
    }
}
