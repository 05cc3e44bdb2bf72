// Stand-in for the Tina network library (not served): called before a request is sent.
package com.tpa.client.tina.callback;

public interface TinaStartCallBack {
    void start();
}
