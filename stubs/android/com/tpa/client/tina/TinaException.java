// Stand-in for the Tina network library (not served): a failed call's code and message (not a Throwable).
package com.tpa.client.tina;

public class TinaException {
    private final int code;
    private final String errorMsg;

    public TinaException(int code, String errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
