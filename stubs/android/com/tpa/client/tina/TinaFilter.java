// Stand-in for the Tina network library (not served): checks a response body and parses it into the callback's type.
package com.tpa.client.tina;

import com.tpa.client.tina.model.TinaBaseRequest;

public interface TinaFilter {
    TinaFilterResult filter(TinaBaseRequest request, byte[] content, Class type);
}
