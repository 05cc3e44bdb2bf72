/*
 * Event holding a single circle id in a public mutable long field.
 */
package com.telmemex.yh.event;

public class PubVideoEvent {
    public long circleId;
}
