/*
 * Process-wide holder for device and client details, created on the first getInstance call and
 * filled by init. Its fields are public, so any code can read or replace them.
 */
package com.telmemex.yh.base;

public class DeviceKey {
    private static DeviceKey me;

    private DeviceKey() {
    }

    public static DeviceKey getInstance() {
        if (me == null) {
            synchronized (DeviceKey.class) {
                if (me == null) {
                    me = new DeviceKey();
                }
            }
        }
        return me;
    }

    public long time;
    public String xt;
    public String phoneType;
    public int phoneVersion;
    public String clientVersion;
    public String imei;
    public String channel;
    public int clientType;


    /**
     * Sets six fields, while time and xt stay as they were.
     */
    public void init(String phoneType, int phoneVersion, String clientVersion, String imei, String channel, int clientType) {
        this.phoneType = phoneType;
        this.phoneVersion = phoneVersion;
        this.clientVersion = clientVersion;
        this.imei = imei;
        this.channel = channel;
        this.clientType = clientType;
    }
}
