package com.telmemex.yh.network.Interceptor

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.telmemex.yh.MainActivity
import com.telmemex.yh.model.token

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the user back to MainActivity with a fresh task when a response carries code 1.
 */
class HttpCodeInterceptor(var context: Context) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val response = chain.proceed(chain.request())
            if (response.code == 1) {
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
        // to the main looper.
        Handler(Looper.getMainLooper()).post {
            token = "null"
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // NEW_TASK is needed to start an activity from a non-activity context; with CLEAR_TASK
            // it drops the existing back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
