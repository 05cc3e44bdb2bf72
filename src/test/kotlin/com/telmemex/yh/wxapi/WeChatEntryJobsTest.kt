/*
 * Drives WXEntryActivity under Robolectric with intents shaped like WeChat's replies, and checks
 * the one EventBus event each reply produces. fromWeChat builds the intent. answer registers a
 * Catcher, launches the activity, waits until the activity is finishing and an event has arrived,
 * and returns that event. auth wraps answer for SendAuth replies. The tests compare the posted
 * entity's platform, state, message and code, reading some of them by reflection.
 */
package com.telmemex.yh.wxapi

import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.telmemex.yh.Backend
import com.telmemex.yh.R
import com.telmemex.yh.user.PlatformType
import com.telmemex.yh.user.ShareEntity
import com.telmemex.yh.user.StateType
import com.telmemex.yh.user.UserInfoEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList
import com.tencent.mm.opensdk.channel.a.a as WxChecksum

/**
 * WeChat answers WXEntryActivity with an intent the OpenSDK's handleIntent accepts: the SDK checks only the
 * token key and a checksum of content, SDK version and package (no signature), so the intent is built as WeChat does.
 */
@RunWith(RobolectricTestRunner::class)
class WeChatEntryJobsTest : Backend() {
    /**
     * Records every UserInfoEntity and ShareEntity posted while it is registered. The
     * copy-on-write list lets waitFor read it while a posting thread appends.
     */
    class Catcher {
        val got = CopyOnWriteArrayList<Any>()
        @Subscribe fun onLogin(e: UserInfoEntity) { got.add(e) }
        @Subscribe fun onShare(e: ShareEntity) { got.add(e) }
    }

    /**
     * Reads a private field declared on the runtime class itself, so asking for a field inherited
     * from a superclass throws NoSuchFieldException.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    private fun fromWeChat(resp: BaseResp): Intent {
        val app = RuntimeEnvironment.getApplication()
        // content, sdk and the package go both into the extras and into the checksum, so changing
        // one of them in only one place makes the two disagree.
        val content = "weixin://sendresp?appid=" + app.getString(R.string.wx_appid)
        val sdk = 0x28000000
        // toBundle writes the reply's fields, such as errCode, state and code, into the extras the
        // activity reads.
        return Intent(app, WXEntryActivity::class.java).putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdk)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxChecksum.a(content, sdk, "com.tencent.mm"))
    }

    /** Opens the entry with WeChat's answer; returns the event it posted once it finished. */
    private fun answer(resp: BaseResp): Any {
        // Registered before the activity is built so an event posted during setup() is caught; the
        // finally block unregisters it so the next answer call starts with a new, empty Catcher.
        val catcher = Catcher()
        EventBus.getDefault().register(catcher)
        try {
            val activity = Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat(resp)).setup().get()
            waitFor { activity.isFinishing && catcher.got.isNotEmpty() }
            // A second posted event, for example a share and a login from one reply, fails here.
            assertEquals(1, catcher.got.size)
            return catcher.got[0]
        } finally {
            EventBus.getDefault().unregister(catcher)
        }
    }

    /**
     * The cast throws ClassCastException if the entry posts a ShareEntity for an auth reply.
     */
    private fun auth(errCode: Int, state: String = "login", code: String = "") =
        answer(SendAuth.Resp().also { it.errCode = errCode; it.state = state; it.code = code }) as UserInfoEntity

    @Test
    fun shareAndCodeOnlyAuthResponsesArePostedAndTheEntryFinishes() {
        val share = answer(SendMessageToWX.Resp().also { it.errCode = 0 }) as ShareEntity
        assertEquals(listOf(PlatformType.WeChat, StateType.SUCCESS, "微信分享成功发起"), listOf(share.platformType, share.stateType, share.info))

        // The state "onlyCode_7" is expected back as info "onlyCode", with the code passed through
        // as accessCode.
        val login = auth(0, "onlyCode_7", "wxcode7")
        assertEquals(listOf(PlatformType.WeChat, StateType.SUCCESS, "onlyCode", "wxcode7"),
            listOf("platformType", "stateType", "info", "accessCode").map { login.field(it) })
    }

    @Test
    fun failedAuthResponsesMapToFailOrCancel() {
        // These are BaseResp.ErrCode's auth-denied, user-cancel and common-error values; only -2
        // is expected to give CANCEL.
        for ((errCode, expected) in listOf(-4 to (StateType.FAIL to "登录失败,取消授权"), -2 to (StateType.CANCEL to "登录取消"),
                -1 to (StateType.FAIL to "登录失败,未知"))) {
            val entity = auth(errCode)
            assertEquals("errCode $errCode", expected, entity.field("stateType") to entity.field("info"))
        }
    }
}
