package com.fensavo.octopus.constant;

/**
 * Key strings here equal their field names, and values stored under a key depend on that text, so
 * changing a value orphans saved data. Codes are compared by value, so keep them distinct within
 * each group: download states, QEQUEST_ codes 0 to 4, update codes 0 to 3 and finish conditions 0
 * to 3. UPDATE_CONTROL is the only mutable field and starts as UPDATE_NOTGET.
 */
public final class Constants {

    /**
     * 应用程序的配置是否是调试模式
     */
    public static final boolean IS_DEBUG = false;

    /**
     * 调用服务端进行缓存数据的总控制开关
     */
    public static final boolean IS_CACHE_DATA = false;

    /** 下载状态 */
    public static final int DOWN_CLICK = -1;
    /**
     * DOWN_CLICK (-1) and DOWN_UPDATE (-2) sit outside the 0 to 4 range used by the other states.
     */
    public static final int DOWN_PAUSE = 0;
    public static final int DOWN_DOWNING = 1;
    public static final int DOWN_WAIT = 2;
    public static final int DOWN_ERROR = 3;
    public static final int DOWN_COMPLETE = 4;
    public static final int DOWN_UPDATE = -2;

    /**
     * 无网络
     */
    public static final int QEQUEST_NO_NET = 0;

    /**
     * 网络异常,例如数据格式不对等
     */
    public static final int QEQUEST_EXCEPTION = 1;

    /**
     * 服务端出错，例如404，或者服务端挂在了等
     */
    public static final int QEQUEST_ERROR = 2;

    /**
     * 请求成功
     */
    public static final int QEQUEST_SUCCEED = 3;

    /**
     * SD卡无法获取,无法写磁盘
     */
    public static final int QEQUEST_NO_SD = 4;

    public static final int INVITE_CODE = 8848;

    /**  上传应用流量的时间间隔 */
    public static final int UPLOAD_APP_FLOW_TIMEGAP = 3 * 60 * 1000;

    /**
     * In milliseconds: 5 * 60 * 1000 = 300000. The flow gap above is 3 * 60 * 1000 = 180000.
     */
    public static final int UPLOAD_DOWN_AND_INSTALL_TIMEGAP = 5 * 60 * 1000;

    /**  更新：可选 */
    public static final int UPDATE_KEXUAN = 1;
    /**  更新：无 */
    public static final int UPDATE_NO = 0;
    /**  更新：前置 */
    public static final int UPDATE_QIANZHI = 2;
    /**  更新：未获取 */
    public static final int UPDATE_NOTGET = 3;

    /**  当前更新状态 */
    public static int UPDATE_CONTROL = UPDATE_NOTGET;

    /**
     * 本地服务
     */
    public static final String LOCAL_SERVICE = "com.fensavo.octopus.LocalService";

    /**
     * 是否第一次运行
     */
    public static final String IS_FIRST_RUN = "IS_FIRST_RUN";

    // 页面默认数据量
    public static final int PAGE_COUNT = 12;

    // 默认值
    public static final String mDefValue = "mDefValue";

    // 应用ID列表
    public static final String APP_ID_LISTS = "APP_ID_LISTS";

    // 下载列表
    public static final String DOWN_APPIDS = "DOWN_APPIDS";

    // 安装列表
    public static final String INSTALL_APPIDS = "INSTALL_APPIDS";

    // 真
    public static final String TRUE = "true";

    // 假
    public static final String FALSE = "false";



    // SharedPreferences 值 -------------------------

    // 应用版本号
    public static final String VERSION = "VERSION";

    // 登录名称
    public static final String LOGIN_NAME = "LOGIN_NAME";

    // 登录密码
    public static final String LOGIN_PASS = "LOGIN_PASS";

    // 用户密码
    public static final String LOGIN_USER_PASS = "LOGIN_USER_PASS";

    // 登录标识
    public static final String LOGIN_ID = "LOGIN_ID";

    // 用户Token
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";

    // 任务ID
    public static final String TASKID = "TASKID";

    // 是否自动登录标识
    public static final String IS_AUTO_LOGIN = "IS_AUTO_LOGIN";

    // 新手教程 标识
    public static final String INSTRUCTIONS = "INSTRUCTIONS";

    // 是否完成 标识
    public static final String ISFINISHED = "ISFINISHED";

    // 任务名称
    public static final String TASK_NAME = "TASK_NAME";

    // http 请求
    public static final String url = "url";
    public static final String params = "params";

    /**
     * 结束条件：下载 = 0
     */
    public static final int FINISH_CONDITION_DOWN = 0;

    /**
     * 结束条件：安装成功 = 1
     */
    public static final int FINISH_CONDITION_INSTALL = 1;

    /**
     * 结束条件：使用 = 2
     */
    public static final int FINISH_CONDITION_USE = 2;

    /**
     * 结束条件：多种条件 = 3
     */
    public static final int FINISH_CONDITION_MORE = 3;

}
