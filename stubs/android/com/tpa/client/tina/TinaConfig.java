// Stand-in for the Tina network library (not served): what the app's config gives the client.
package com.tpa.client.tina;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public interface TinaConfig {
    OkHttpClient getOkhttpClient();

    MediaType getMediaType();

    TinaFilter getTinaFilter();

    TinaConvert getRequestConvert();

    String getHost();
}
