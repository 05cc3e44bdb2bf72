// Stand-in for the Tina network library (not served): base of the request classes; it has no properties, so only the request's own fields are sent.
package com.tpa.client.tina.model;

public abstract class TinaBaseRequest {
}
