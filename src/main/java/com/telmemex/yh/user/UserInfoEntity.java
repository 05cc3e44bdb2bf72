/*
 * Holds what a platform login returns: the platform and state types, an info text, and the user's
 * open id, name, head image, gender and access code. Each field has its own setter and the class
 * has no getters, so a field stays null until its setter runs.
 */
package com.telmemex.yh.user;

/**
 * @Package: com.telmemex.yh.user
 * @ClassName: UserInfoEntity
 * @Description: 微信登录结果实体
 */
public class UserInfoEntity {
    private PlatformType platformType;
    private StateType stateType;
    private String info;
    private String openId;
    private String userName;
    private String userHead;
    /**
     * Boxed, so a gender that was never set stays null rather than 0.
     */
    private Integer gender;
    private String accessCode;

    public void setPlatformType(PlatformType platformType) {
        this.platformType = platformType;
    }

    public void setStateType(StateType stateType) {
        this.stateType = stateType;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }
}
