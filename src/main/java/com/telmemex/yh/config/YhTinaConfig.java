/*
 * Supplies the Tina client's network setup: an OkHttp client, the JSON media type, the response
 * filter, the request converter and the host.
 */
package com.telmemex.yh.config;

import android.content.Context;

import com.readystatesoftware.chuck.ChuckInterceptor;
import com.tpa.client.tina.TinaConfig;
import com.tpa.client.tina.TinaConvert;
import com.tpa.client.tina.TinaFilter;
import com.telmemex.yh.network.Interceptor.HeadersInterceptor;
import com.telmemex.yh.network.Interceptor.HttpCodeInterceptor;
import com.telmemex.yh.network.YhJsonFilter;
import com.telmemex.yh.network.YhRequestConverter;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class YhTinaConfig implements TinaConfig {
    /**
     * Read once from the yh.host system property when the class loads, with a built-in default;
     * setting the property later has no effect.
     */
    public static final String host = System.getProperty("yh.host", "http://203.0.113.10:9001");
    Context context;

    public YhTinaConfig(Context context) {
        this.context = context;
    }

    @Override
    public OkHttpClient getOkhttpClient() {
        // Each call builds a new client with its own cache over the app cache directory, limited
        // to 20 * 1024 * 1024 = 20,971,520 bytes, and its own pool. The pool keeps up to 5 idle
        // connections for 1 second. Interceptors run in the order added, so Chuck records requests
        // after headers are added, and HttpCodeInterceptor sees each response first on the way
        // back.
        return new OkHttpClient.Builder()
                .cache(new Cache(context.getCacheDir(), 20 * 1024 * 1024))
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS)
                .addInterceptor(new HeadersInterceptor(context))
                .addInterceptor(new ChuckInterceptor(context))
                .addInterceptor(new HttpCodeInterceptor(context))
                .connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS))
                .build();
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.parse("application/json;charset=utf-8");
    }

    @Override
    public TinaFilter getTinaFilter() {
        return YhJsonFilter.build();
    }

    @Override
    public TinaConvert getRequestConvert() {
        return YhRequestConverter.build();
    }

    @Override
    public String getHost() {
        return host;
    }
}
