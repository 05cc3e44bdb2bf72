/*
 * Collects the server endpoint paths as string constants, each named by its Chinese comment. Every
 * value is a path beginning with /api/ and carries no scheme, host or query string. Account
 * actions (SMS login, sending a code, one-key login and logout) sit under /api/common. Everything
 * else sits under /api/pt, split by area: user info, follow, video, video comment, circle, phrase
 * and system. The values are compile-time constants, so other classes get them inlined, and a
 * changed path takes effect there only after those classes are recompiled.
 */
package com.telmemex.yh.config;

/**
 * Holds only public static final String fields. Neighbouring paths differ by one segment:
 * getNextVideo and getPrevVideo walk the general video sequence, while getCircleNextVideo and
 * getCirclePrevVideo walk a given circle's videos. Picking the wrong constant therefore still
 * reaches a real endpoint. Circle membership has two paired flows. An invitation is sent with
 * inviteCircleMember and answered with agreeCircleInvite or refuseCircleInvite. An application is
 * made with applyCircleMember and answered with agreeCircleApply or refuseCircleApply.
 */
public class ApiConstants {

    /**
     * 短信登录
     */
    public static final String SMS_LOGIN = "/api/common/account/loginUmsCode";


    /**
     * 获取短信验证码
     */
    public static final String SMS_CODE = "/api/common/ums/sendTextCode";


    /**
     * 退出登录
     */
    public static final String LOGOUT = "/api/common/account/logout";

    /**
     * 一键登录登录
     */
    public static final String ONKEY_LOGIN = "/api/common/account/loginOnekey";


    /**
     * 获取我的信息
     */
    public static final String GET_USER_INFO = "/api/pt/user/info/getMyInfo";


    /**
     * 我发表的视频
     */
    public static final String MY_VIDEO = "/api/pt/user/info/listMyVideo";


    /**
     * 保存视频
     */
    public static final String SAVE_VIDEO = "/api/pt/video/saveVideo";


    /**
     * 录播圈列表
     */
    public static final String MY_LIST_CIRCLE = "/api/pt/circle/listCreatedCircle";


    /**
     * 我的所有圈
     */
    public static final String MY_ALL_CIRCLE = "/api/pt/circle/listMyCircle";


    /**
     * 我加入的
     */
    public static final String MY_JOIN_CIRCLE = "/api/pt/circle/listJoinedCircle";


    /**
     * 圈详情
     */
    public static final String GET_CIRCLE_DETAIL = "/api/pt/circle/getCircleDetail";


    /**
     * 录播圈成员列表
     */
    public static final String CIRCLE_MEMBER = "/api/pt/circle/listCircleMember";


    /**
     * 录播圈加入
     */
    public static final String LIST_CIRCLE_JOIN = "/api/pt/circle/listCircleJoinUser";


    /**
     * 录播圈创建
     */
    public static final String CREATE_CIRCLE = "/api/pt/circle/createCircle";


    /**
     * 录播圈解散
     */
    public static final String DEL_CIRCLE = "/api/pt/circle/deleteCircle";

    /**
     * 录播圈删成员
     */
    public static final String DEL_CIRCLE_MEMBER = "/api/pt/circle/deleteCircleMember";


    /**
     * 录播圈编辑
     */
    public static final String UPDATE_CIRCLE = "/api/pt/circle/updateCircle";


    /**
     * 录播圈查找
     */
    public static final String FIND_CIRCLE = "/api/pt/circle/findCircle";


    /**
     * 录播圈申请加入
     */
    public static final String JOIN_CIRCLE = "/api/pt/circle/applyCircleMember";


    /**
     * 试试手气
     */
    public static final String GET_RANDOM_VIDEO = "/api/pt/video/getRandomVideo";


    /**
     * 获取下一个视频
     */
    public static final String GET_NEXT_VIDEO = "/api/pt/video/getNextVideo";


    /**
     * 获取指定录播圈下一个视频
     */
    public static final String GET_CIRCLE_NEXT_VIDEO = "/api/pt/video/getCircleNextVideo";


    /**
     * 获取指定录播圈上一个视频
     */
    public static final String GET_CIRCLE_PRE_VIDEO = "/api/pt/video/getCirclePrevVideo";


    /**
     * 视频点赞
     */
    public static final String THUMB_VIDEO = "/api/pt/video/thumbVideo";


    /**
     * 获取上一个视频
     */
    public static final String GET_PREV_VIDEO = "/api/pt/video/getPrevVideo";


    /**
     * 录播圈视频配置
     */
    public static final String GET_VIDEO_CONFIG = "/api/pt/system/getVideoConfig";


    /**
     * 查找用户
     */
    public static final String FIND_USER = "/api/pt/user/info/findUser";


    /**
     * 获取指定用户信息
     */
    public static final String GET_AUHTHOR_INFO = "/api/pt/user/info/getAuthorInfo";


    /**
     * 更新用户基本信息
     */
    public static final String UPDATE_MYINFO = "/api/pt/user/info/updateMyInfo";


    /**
     * 获取指定用户录播视频列表
     */
    public static final String LIST_AUTHOR_VIDEO = "/api/pt/user/info/listAuthorVideo";


    /**
     * 作者列表
     */
    public static final String LIST_AUTHOR = "/api/pt/user/follow/listAuthor";


    /**
     * 粉丝列表
     */
    public static final String LIST_FOLLOWER = "/api/pt/user/follow/listFollower";


    /**
     * 删除视频
     */
    public static final String DEL_VIDEO = "/api/pt/video/deleteVideo";


    /**
     * 邀请成员加入
     */
    public static final String INVITE_CIRCLE_MEMBER = "/api/pt/circle/inviteCircleMember";


    /**
     * 同意邀请
     */
    public static final String AGREE_CIRCLE_INVITE = "/api/pt/circle/agreeCircleInvite";


    /**
     * 拒绝邀请
     */
    public static final String REFUSE_CIRCLE_INVITE = "/api/pt/circle/refuseCircleInvite";


    /**
     * 同意申请
     */
    public static final String AGREE_CIRCLE_APPLY = "/api/pt/circle/agreeCircleApply";


    /**
     * 拒绝申请
     */
    public static final String REFUSE_CIRCLE_APPLY = "/api/pt/circle/refuseCircleApply";


    /**
     * 视频播放
     */
    public static final String NOTIFY_VIDEO_PLAY = "/api/pt/video/notifyVideoPlay";


    /**
     * 评论列表
     */
    public static final String LIST_COMMENT = "/api/pt/video/comment/listComment";


    /**
     * 发表评论
     */
    public static final String SAVE_COMMENT = "/api/pt/video/comment/saveComment";


    /**
     * 点赞评论
     */
    public static final String THUMB_COMMENT = "/api/pt/video/comment/thumbComment";


    /**
     * 用户关注
     */
    public static final String FOLLOWW_USER = "/api/pt/user/follow/followUser";


    /**
     * 取消关注
     */
    public static final String UN_FOLLOWW_USER = "/api/pt/user/follow/unfollowUser";


    /**
     * 查询热门分类
     */
    public static final String QUERY_HOT_CATEGORY = "/api/pt/phrase/queryCategory";


    /**
     * 查询热门分类下面的常用词条
     */
    public static final String QUERY_HOT_CATEGORY_WORD = "/api/pt/phrase/queryCategoryPhrase";


    /**
     * 查询热门词条
     */
    public static final String QUERY_HOT_WORD = "/api/pt/phrase/queryPhrase";


    /**
     * 查询对应分类下的词条
     */
    public static final String QUERY_WORD_BY_CATEGORY = "/api/pt/phrase/listCategoryPhrase";


    /**
     * 引用词条
     */
    public static final String USE_WORD = "/api/pt/phrase/quotePhrase";


}
