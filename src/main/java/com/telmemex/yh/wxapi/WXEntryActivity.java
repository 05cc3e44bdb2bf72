/*
 * Re-exposes the shared callback activity under the wxapi package the WeChat SDK expects.
 */
package com.telmemex.yh.wxapi;

public class WXEntryActivity extends com.telmemex.yh.user.WXEntryActivity {
}
