// Stand-in for the Tina network library (not served): a filter's verdict.
package com.tpa.client.tina.enu;

public enum FilterCode {
    SUCCESS, FAIL
}
