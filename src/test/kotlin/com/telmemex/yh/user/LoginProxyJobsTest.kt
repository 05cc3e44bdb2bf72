/*
 * Calls LoginProxy.toLogin on a running MainActivity and expects an SmsLoginDialog to open holding
 * the very callback passed in. Afterwards the dialog is dismissed and the activity destroyed, so
 * neither stays open for later tests.
 */
package com.telmemex.yh.user

import com.telmemex.yh.Backend
import com.telmemex.yh.MainActivity
import com.telmemex.yh.widget.SmsLoginDialog
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The one-key sign-in stand-in reports no carrier sign-in, so toLogin falls back to the SMS dialog. */
@RunWith(RobolectricTestRunner::class)
class LoginProxyJobsTest : Backend() {
    @Test
    fun noCarrierSignInOpensTheSmsDialog() {
        val started = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = started.get()
        val callBack = object : LoginProxy.LoginCallBack {
            override fun onLoginSuccess() {}
        }
        // Read before the call, so the wait only ends once a newly opened dialog has replaced it.
        val before = ShadowDialog.getLatestDialog()
        LoginProxy().toLogin(activity, callBack)
        waitFor { ShadowDialog.getLatestDialog() !== before }
        val dialog = ShadowDialog.getLatestDialog() as SmsLoginDialog
        assertTrue(dialog.isShowing)
        // assertSame requires the identical object, not merely an equal one.
        assertSame(callBack, dialog.callBack)
        dialog.dismiss()
        started.destroy()
    }
}
