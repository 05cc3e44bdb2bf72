/*
 * Adds common headers to each outgoing OkHttp request: the JSON content type, app type "1" and the
 * app version name, plus a URL-encoded sessionId when a token is stored in the default MMKV
 * instance. If any step throws, the request goes out exactly as it came in, with none of these
 * headers.
 */
package com.telmemex.yh.network.Interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.telmemex.yh.utils.PackageUtils;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class HeadersInterceptor implements Interceptor {
    private Context context;
    public static String TYPE_JSON = "application/json;charset=utf-8";

    public HeadersInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        try {
            // Writing the body into a throwaway buffer throws when there is no body (a GET request
            // has a null body), which jumps to the catch and sends the request without the added
            // headers.
            originalRequest.body().writeTo(new Buffer());
            // The default is an empty string, so a missing token and an empty one both take the
            // branch without sessionId.
            String token = MMKV.defaultMMKV().getString("token", "");
            if (TextUtils.isEmpty(token)) {
                originalRequest = originalRequest.newBuilder()
                        .addHeader("Content-Type", TYPE_JSON)
                        .addHeader("appType", "1")
                        .addHeader("appVersion", PackageUtils.VERSIONNAME)
                        .build();

            }else {
                originalRequest = originalRequest.newBuilder()
                        .addHeader("Content-Type", TYPE_JSON)
                        .addHeader("appType", "1")
                        .addHeader("appVersion", PackageUtils.VERSIONNAME)
                        .addHeader("sessionId",  URLEncoder.encode(token))
                        .build();
            }
        } catch (Exception e) {
            return chain.proceed(originalRequest);
        }
        return chain.proceed(originalRequest);
    }
}
