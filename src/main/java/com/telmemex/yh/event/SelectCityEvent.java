/*
 * Event carrying one string in the public city field, null until assigned.
 */
package com.telmemex.yh.event;

public class SelectCityEvent {
    public String city;
}
