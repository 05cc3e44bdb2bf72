/*
 * Empty marker event; receivers react to its type, and no payload is carried.
 */
package com.telmemex.yh.event;

public class LoginEvent {
}
