package com.telmemex.yh.user;

/**
 * @Package: com.telmemex.yh.user
 * @ClassName: StateType
 * @Description: 分享状态
 */
public enum StateType {
    /**
     * Order fixes ordinal(); WAIT_CONFIRM is for a share whose outcome is not yet known.
     */
    SUCCESS,//成功
    FAIL,//失败
    CANCEL,//取消
    WAIT_CONFIRM//待确定
}
