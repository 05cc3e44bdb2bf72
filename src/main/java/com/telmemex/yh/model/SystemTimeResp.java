/*
 * Maps the system-time reply: a Data object holding one long time value.
 */
package com.telmemex.yh.model;

import com.telmemex.yh.base.BaseResponse;

/**
 * 获取系统时间接口返回
 */

public class SystemTimeResp extends BaseResponse{
    public Data data;

    public static class Data{
        public long time;
    }

}
