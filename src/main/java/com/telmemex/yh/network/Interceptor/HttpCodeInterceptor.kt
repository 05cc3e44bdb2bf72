package com.telmemex.yh.network.Interceptor

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.telmemex.yh.MainActivity
import com.telmemex.yh.base.BaseResponse
import com.telmemex.yh.model.token
import com.tpa.client.tina.utils.JSONHelper

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the user back to MainActivity with a fresh task when a request sent with a session gets a
 * reply whose code is 1 (the session has expired).
 */
class HttpCodeInterceptor(var context: Context) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val response = chain.proceed(chain.request())
            // The code is in the reply's body, not in the HTTP status. A request without a session
            // (logged out) gets code 1 too, and is not redirected.
            if (chain.request().header("sessionId") != null &&
                (JSONHelper.jsonToObject(response.peekBody(Long.MAX_VALUE).string(), BaseResponse::class.java) as BaseResponse?)?.code == 1) {
                goLoginPage()
                // Throwing fails the call with an IOException, so callers never get this response;
                // the redirect is already queued on the main thread.
                throw IOException("登录过期，请重新登录")
            }
            return response
        } catch (exception: Exception) {
            throw exception
        }
    }

    /**
     * 跳转到登录页
     */
    private fun goLoginPage() {
        // intercept may run off the main thread, so the token reset and activity start are posted
        // to the main looper. The token is emptied, so the restarted app is logged out and sends
        // no session.
        Handler(Looper.getMainLooper()).post {
            token = ""
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // NEW_TASK is needed to start an activity from a non-activity context; with CLEAR_TASK
            // it drops the existing back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
