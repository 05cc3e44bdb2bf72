// Stand-in for the Tina network library (not served): called after a request's success or failure.
package com.tpa.client.tina.callback;

public interface TinaEndCallBack {
    void end();
}
