// Stand-in for the Tina network library (not served): turns the request JSON into the body text.
package com.tpa.client.tina;

public interface TinaConvert {
    String convert(String jsonString);
}
