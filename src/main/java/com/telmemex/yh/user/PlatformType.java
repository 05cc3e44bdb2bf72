package com.telmemex.yh.user;

/**
 * @Package: com.telmemex.yh.user
 * @ClassName: PlatformType
 * @Description: 分享平台
 */
public enum PlatformType {
    /**
     * Constant order fixes each value's ordinal(), so add new platforms at the end.
     */
    QQ,
    WeChat,
    ALiPay
}
