/*
 * Event carrying a single public code string, null unless the sender sets it.
 */
package com.telmemex.yh.event;

public class WechatLoginEvent {
    public String code;
}
