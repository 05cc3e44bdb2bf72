/*
 * Checks each raw response body for the Tina client. The body is parsed into the caller's
 * BaseResponse subtype. A parse failure or a nonzero code becomes a failed result and is reported
 * to Bugly with the raw JSON, and code 0 becomes a success that carries the parsed object.
 */
package com.telmemex.yh.network;

import com.tencent.bugly.crashreport.CrashReport;
import com.tpa.client.tina.TinaFilter;
import com.tpa.client.tina.TinaFilterResult;
import com.tpa.client.tina.annotation.Post;
import com.tpa.client.tina.enu.FilterCode;
import com.tpa.client.tina.model.TinaBaseRequest;
import com.tpa.client.tina.utils.JSONHelper;
import com.telmemex.yh.base.BaseResponse;

public class YhJsonFilter implements TinaFilter {
    public static final int RESULT_OK = 0;

    @Override
    public TinaFilterResult filter(TinaBaseRequest request, byte[] content, Class type) {
        // The bytes are decoded with the platform default charset.
        String json = new String(content);
        BaseResponse baseResponse = (BaseResponse) JSONHelper.jsonToObject(json, type);

        // A null from JSONHelper is treated as a parse failure and is failed with the fixed code
        // -259.
        if (baseResponse == null) {
            reportException("(error)服务器返回数据异常", request, json);
            return new TinaFilterResult(FilterCode.FAIL, -259, "请求服务数据json解析失败", null);
        } else if (baseResponse.getCode() != RESULT_OK) {
            reportException("(warn)服务器返回数据异常", request, json);
            return new TinaFilterResult(FilterCode.FAIL, baseResponse.getCode(), baseResponse.getMsg(), null);
        }
        return new TinaFilterResult(FilterCode.SUCCESS, baseResponse);
    }

    private void reportException(String error, TinaBaseRequest request, String buginfo) {
        // The endpoint path comes from the request class's @Post annotation, so requests without
        // it are never reported. The report text is the level, the path and the raw JSON joined by
        // "#" separators.
        Post post = request.getClass().getAnnotation(Post.class);
        if (post != null) {
            String path = post.value();
            CrashReport.postCatchedException(new Exception(error + "   #  " + path + "  #  " + buginfo));
        }

    }

    public static TinaFilter build() {
        return new YhJsonFilter();
    }
}
