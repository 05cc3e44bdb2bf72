/*
 * Event carrying one circle id as a long, zero unless set.
 */
package com.telmemex.yh.event;

public class DelVideoEvent {

    public long circleId;
}
