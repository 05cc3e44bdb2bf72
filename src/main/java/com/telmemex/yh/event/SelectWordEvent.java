/*
 * Event carrying one string in its public word field, null until set.
 */
package com.telmemex.yh.event;

public class SelectWordEvent {
    public String word;
}
