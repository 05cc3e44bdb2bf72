/*
 * Request converter for the Tina client that hands the JSON string back unchanged; build() returns
 * a new instance.
 */
package com.telmemex.yh.network;

import com.tpa.client.tina.TinaConvert;

public class YhRequestConverter implements TinaConvert {

    @Override
    public String convert(String jsonString) {
        return jsonString;
    }

    public static final TinaConvert build() {
        return new YhRequestConverter();
    }
}
