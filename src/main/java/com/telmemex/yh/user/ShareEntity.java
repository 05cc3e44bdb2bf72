/*
 * Mutable holder tying a share platform to the resulting share state plus a free-text info string;
 * every field starts as null until its setter runs, and toString prints all three, with info in
 * single quotes.
 */
package com.telmemex.yh.user;

/**
 * @Package: com.telmemex.yh.user
 * @ClassName: ShareEntity
 * @Description: 分享实体
 */
public class ShareEntity {
    private PlatformType platformType;
    private StateType stateType;
    private String info;

    public PlatformType getPlatformType() {
        return platformType;
    }

    public void setPlatformType(PlatformType platformType) {
        this.platformType = platformType;
    }

    public StateType getStateType() {
        return stateType;
    }

    public void setStateType(StateType stateType) {
        this.stateType = stateType;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "ShareEntity{" +
                "platformType=" + platformType +
                ", stateType=" + stateType +
                ", info='" + info + '\'' +
                '}';
    }
}
