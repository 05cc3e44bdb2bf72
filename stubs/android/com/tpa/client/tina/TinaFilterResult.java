// Stand-in for the Tina network library (not served): a filter's verdict, with the error or the parsed data.
package com.tpa.client.tina;

import com.tpa.client.tina.enu.FilterCode;

public class TinaFilterResult {
    final FilterCode filterCode;
    final int code;
    final String msg;
    final Object data;

    public TinaFilterResult(FilterCode filterCode, int code, String msg, Object data) {
        this.filterCode = filterCode;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public TinaFilterResult(FilterCode filterCode, Object data) {
        this(filterCode, 0, null, data);
    }
}
