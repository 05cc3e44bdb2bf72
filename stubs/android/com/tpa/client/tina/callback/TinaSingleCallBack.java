// Stand-in for the Tina network library (not served): the answer to one request.
package com.tpa.client.tina.callback;

import com.tpa.client.tina.TinaException;

public interface TinaSingleCallBack<T> {
    void onSuccess(T response);

    void onFail(TinaException exception);
}
