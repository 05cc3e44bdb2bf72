/*
 * Checks two network rules with no server involved. One is YhJsonFilter's verdict on raw response
 * bytes; that verdict is read field by field through reflection. The other is the headers that
 * HeadersInterceptor adds. For those, a real OkHttp client is used whose last interceptor records
 * the request and answers it in place. Between calls, only the token stored in MMKV and whether
 * the request has a body are varied.
 */
package com.telmemex.yh.network

import com.tencent.mmkv.MMKV
import com.telmemex.yh.model.token
import com.telmemex.yh.network.Interceptor.HeadersInterceptor
import com.telmemex.yh.network.request.LoginSmsRequest
import com.telmemex.yh.network.response.OnkeyLoginResponse
import com.tpa.client.tina.enu.FilterCode
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The answer filter and the headers every login and later request rest on. */
@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {
    /**
     * getDeclaredField only looks at the object's own runtime class, not its superclasses, so each
     * named field must be declared there; isAccessible lets private fields be read.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Test
    fun yhJsonFilterPassesCodeZeroAndFailsOtherCodesAndUnparsableBodies() {
        val filter = YhJsonFilter.build()
        fun verdict(body: String) = filter.filter(LoginSmsRequest(), body.toByteArray(), OnkeyLoginResponse::class.java)

        // Code 0 passes: the filter code is SUCCESS and the body is parsed into
        // OnkeyLoginResponse, whose sessionId comes back as s1.
        val ok = verdict("""{"code":0,"msg":"ok","data":{"sessionId":"s1","nickname":"n","telephone":"t","avatar":""}}""")
        assertEquals(FilterCode.SUCCESS, ok.field("filterCode"))
        assertEquals("s1", (ok.field("data") as OnkeyLoginResponse).data!!.sessionId)

        // Any non-zero code fails but keeps the backend's own code and message, here 2 and its
        // text, with null data.
        val refused = verdict("""{"code":2,"msg":"验证码错误","data":null}""")
        assertEquals(listOf(FilterCode.FAIL, 2, "验证码错误", null), listOf("filterCode", "code", "msg", "data").map { refused.field(it) })

        // An HTML error page and an empty body are both unparsable and get the filter's own code
        // -259 and message in place of anything from the body.
        for (junk in listOf("<html>502 Bad Gateway</html>", "")) {
            val broken = verdict(junk)
            assertEquals(listOf(FilterCode.FAIL, -259, "请求服务数据json解析失败"), listOf("filterCode", "code", "msg").map { broken.field(it) })
        }
    }

    /** The request as it leaves the interceptor chain (answered in place, nothing goes out). */
    private fun sent(stored: String?, withBody: Boolean = true): Request {
        // Null removes the token to model a logged-out user; any other value, the empty string
        // included, is stored as given.
        if (stored == null) MMKV.defaultMMKV().remove("token") else MMKV.defaultMMKV().putString("token", stored)
        var seen: Request? = null
        val client = OkHttpClient.Builder()
            .addInterceptor(HeadersInterceptor(RuntimeEnvironment.getApplication()))
            .addInterceptor { chain ->
                seen = chain.request()
                // Answering here ends the chain, so no connection is made, and seen holds the
                // request exactly as HeadersInterceptor passed it on.
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body("{}".toResponseBody()).build()
            }.build()
        val request = Request.Builder().url("http://127.0.0.1:9/api/pt/user/info/getMyInfo")
        // Only this branch adds a body; without it the builder stays a GET, which the bodiless
        // case relies on.
        if (withBody) request.post("{}".toRequestBody())
        client.newCall(request.build()).execute().close()
        return seen!!
    }

    @Test
    fun headersInterceptorSendsTheStoredSessionEncoded() {
        val withSession = sent("ab c/d+1")
        // The stored session is form-URL-encoded: space becomes +, / becomes %2F and + becomes
        // %2B, so ab c/d+1 arrives as ab+c%2Fd%2B1.
        assertEquals("ab+c%2Fd%2B1", withSession.header("sessionId"))
        assertEquals("1", withSession.header("appType"))
        assertEquals("1.0.0", withSession.header("appVersion"))

        val loggedOut = sent(null)
        assertNull(loggedOut.header("sessionId"))
        assertEquals("1", loggedOut.header("appType"))
        // An empty stored token sends no sessionId header, the same as no token at all.
        assertNull(sent("").header("sessionId"))

        // A request without a body goes on unchanged.
        assertNull(sent("s1", withBody = false).header("sessionId"))
        // Both the MMKV entry and the token property are reset so later tests start without a
        // session.
        MMKV.defaultMMKV().remove("token")
        token = ""
    }
}
