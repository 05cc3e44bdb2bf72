/*
 * Maps the system-time reply: a nested Data object carrying a single long time field.
 */
package com.telmemex.yh.model;

import com.telmemex.yh.base.BaseResponse;

/**
 * 获取系统时间接口返回
 */

public class SystemTimeResponse  extends BaseResponse {

    public Data data;


    public static class Data {

        public long time;
    }
}
