// Stand-in for the Tina network library (not served): posts a request's fields as JSON over OkHttp and answers on the main thread.
package com.tpa.client.tina;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tpa.client.tina.annotation.Post;
import com.tpa.client.tina.callback.TinaEndCallBack;
import com.tpa.client.tina.callback.TinaSingleCallBack;
import com.tpa.client.tina.callback.TinaStartCallBack;
import com.tpa.client.tina.enu.FilterCode;
import com.tpa.client.tina.model.TinaBaseRequest;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Tina {
    private static TinaConfig config;
    private static OkHttpClient client;

    private TinaBaseRequest tinaRequest;
    private TinaSingleCallBack<?> callBack;
    private TinaStartCallBack startCallBack;
    private TinaEndCallBack endCallBack;

    public static void initConfig(TinaConfig tinaConfig) {
        config = tinaConfig;
        client = tinaConfig.getOkhttpClient();
    }

    public static Tina build() {
        return new Tina();
    }

    public Tina call(TinaBaseRequest request) {
        tinaRequest = request;
        return this;
    }

    public Tina callBack(TinaSingleCallBack<?> callBack) {
        this.callBack = callBack;
        return this;
    }

    public Tina startCallBack(TinaStartCallBack startCallBack) {
        this.startCallBack = startCallBack;
        return this;
    }

    public Tina endCallBack(TinaEndCallBack endCallBack) {
        this.endCallBack = endCallBack;
        return this;
    }

    public void request() {
        Handler main = new Handler(Looper.getMainLooper());
        TinaConfig tinaConfig = config;
        Class<?> type = responseClass(callBack);
        if (startCallBack != null) {
            main.post(startCallBack::start);
        }
        String json = tinaConfig.getRequestConvert().convert(JSON.toJSONString(tinaRequest));
        Request request = new Request.Builder()
                .url(tinaConfig.getHost() + tinaRequest.getClass().getAnnotation(Post.class).value())
                .post(RequestBody.create(json, tinaConfig.getMediaType()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(main, new TinaFilterResult(FilterCode.FAIL, -0x101, e.getMessage(), null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    answer(main, response.isSuccessful()
                            ? tinaConfig.getTinaFilter().filter(tinaRequest, body.bytes(), type)
                            : new TinaFilterResult(FilterCode.FAIL, -0x102, response.code() + " " + response.message(), null));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void answer(Handler main, TinaFilterResult result) {
        TinaSingleCallBack<Object> target = (TinaSingleCallBack<Object>) callBack;
        main.post(() -> {
            if (result.filterCode == FilterCode.SUCCESS) {
                target.onSuccess(result.data);
            } else {
                target.onFail(new TinaException(result.code, result.msg));
            }
            if (endCallBack != null) {
                endCallBack.end();
            }
        });
    }

    // The X of the callback's TinaSingleCallBack<X>.
    private static Class<?> responseClass(Object callBack) {
        for (Type type : callBack.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == TinaSingleCallBack.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof ParameterizedType) {
                    argument = ((ParameterizedType) argument).getRawType();
                }
                if (argument instanceof Class) {
                    return (Class<?>) argument;
                }
            }
        }
        return Object.class;
    }
}
