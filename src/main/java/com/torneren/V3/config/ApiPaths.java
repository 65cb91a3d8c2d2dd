/*
 * Holds the relative request paths, host addresses and full page addresses that the client uses to
 * reach its server endpoints. The relative paths are meant to follow a host. Many of them end in
 * '?' or '=', so query text or a single value can be concatenated straight after them. The
 * package-private host constants are the defaults that HostConfig.getHost falls back to. The page
 * addresses are absolute and are used without a host.
 */
package com.torneren.V3.config;

public class ApiPaths {
    //社交接口
    public static final String ALL_TOP_LIST_PATH = "/miniClient/allTopList?";//达人榜
    public static final String WEEK_TOP_LIST_PATH = "/miniClient/weekTopList?";//本周榜
    public static final String ONE_TEST_DETAILS_PATH = "/miniClient/oneTestDetails?id=";//驾驶信息详情
    public static final String WONDERFUL_PATH = "/mix/wonderful?";//精彩视频列表
    public static final String LAST_COMMENT_PATH = "/mix/last_cmt?";//最新评论
    public static final String SHARE_LIST_PATH = "/share/lists?";//查询个人精彩视频
    public static final String FOLLOW_SHARES_PATH = "/mix/follow_shares?";//关注用户发布的视频
    public static final String LIKE_LIST_PATH = "/like/lists?";//查询点赞信息列表
    public static final String LIKE_SET_STATUS_PATH = "/like/set_status";//点赞接口
    public static final String COMMENT_LIST_PATH = "/comment/lists?";//评论列表
    public static final String COMMENT_ADD_PATH = "/comment/add";//发表评论
    public static final String LIKE_MORE_PATH = "/like/more?";//查询点赞信息列表(全文)
    public static final String SHARE_DELETE_PATH = "/share/delete?";//删除精彩视频

    //用户相关接口
    public static final String USER_BASE_INFO_PATH = "/user/baseinfo?uin=";//批量获取用户信息
    public static final String USER_EDIT_PATH = "/user/editUser";//修改用户信息
    public static final String USER_DETAIL_PATH = "/user/detail?";//获取用户信息
    public static final String FOLLOW_PATH = "/mix/follow?";//关注
    public static final String RELATIONSHIP_PATH = "/mix/relationship?";//关注关系
    public static final String COLLECT_LIST_PATH = "/mix/collect_list?";//收藏列表
    public static final String COLLECT_PATH = "/mix/collect?";//精彩视频收藏&取消

    //OTA相关
    public static final String OTA_UPDATE_PATH = "/awclient/ota_up?";//OTA升级
    public static final String APP_UPDATE_PATH = "/awclient/app_up?";//APP升级
    public static final String REPORT_MINI_PATH = "/report/miniFromApp";//设置精彩视频标记
    public static final String QUERY_FILE_UPLOADED_PATH = "/report/queryFileUploaded";//查询该视频是否已上传过,返回云端URL

    //地图相关
    public static final String TRIP_INFO_PATH = "/track/tripInfo?deviceid=";
    public static final String DAY_TRIPS_PATH = "/track/dayTrips?deviceid=";
    /**
     * Package-private and read by HostConfig as the default for the share host key. It has the
     * same value as API_HOST_ALT, which is the default for the api host key and for any unknown
     * key.
     */
    final static String API_HOST = "http://api.torneren.com";
    public static final String MONTH_TRIP_MAP_PATH = "/track/monthTripMap?deviceid=";
    public static final String GET_DEVICES_PATH = "/udevice/getDevices";//获取关联设备列表
    public static final String GET_DEVICE_INFO_PATH = "/udevice/getDeviceInfo?hardware=";//获取关联设备信息

    //网页
    public static final String OBD_UNSUPPORTED_URL = "http://m.torneren.com/OBDUnsupported.html";//无OBD适配车主
    public static final String INSTRUCTIONS_URL = "http://m.torneren.com/instructions--Torneren.html";//使用说明
    public static final String ASK_URL = "http://www.torneren.com/ask";//询问
    public static final String MSHOP_URL = "http://mshop.torneren.com";
    public static final String MSHOP_INCOME_URL = "http://mshop.torneren.com/user/income";//提现

    //上传图片相关接口
    public static final String MEDIA_UPLOAD_PATH = "/media/upload";//上传媒体文件
    public static final String UPLOAD_IMAGE_PATH = "/upimage";//上传图片
    public static final String SHARE_ADD_PATH = "/share/add";//发布精彩视频
    public static final String SHARE_EXPOSE_PATH = "/share/expose";//曝光它

    public static final String TAGS_PATH = "/mix/tags";//标签
    public static final String PRE_SHARE_PATH = "/mix/preshare";//发布精彩视频前的请求(验证视频，生成文件)

    /**
     * Each of these package-private hosts is returned by HostConfig.getHost for its matching key
     * when no host has been saved from the config response; AWAPI_HOST backs the host_v key.
     */
    static final String DEVICE_HOST = "http://d.torneren.com";
    static final String UC_HOST = "http://uc.torneren.com";//用户中心
    static final String AWAPI_HOST = "http://awapi.torneren.com";
    static final String UP_HOST = "http://up.torneren.com";
    static final String SUP_HOST = "http://sup.torneren.com";
    static final String API_HOST_ALT = "http://api.torneren.com";

    /**
     * Format string with two %s slots, filled in that order with the client key and the device
     * hardware info by ConfigLoader; package-private, so it is used only inside this package.
     */
    final static String MINI_CONFIG_PATH = "/sys/miniConfig?client_key=%s&hardware=%s";//配置中心

    public static final String LOGIN_PATH = "/passport/login";//普通登录

    public static final String REGISTER_PATH = "/passport/reg";//注册

    public static final String RESET_PASSWORD_PATH = "/passport/resetPasswd";//重置密码

    public static final String SEND_MOBILE_VERIFY_PATH = "/passport/sendMobileVerify";//发送短信

    public static final String LOGIN_WX_PATH = "/passport/loginWX";// 微信登录

    public static final String LOGIN_THIRD_PATH = "/passport/loginThird";// 第三方登录

    public static final String ADD_CAR_PATH = "/ucar/addCar"; //添加车辆

    public static final String EDIT_CAR_PATH = "/ucar/editCar"; //编辑车辆

    public static final String GET_CARS_PATH = "/ucar/getCars"; //获取车辆列表

    public static final String GET_BRANDS_PATH = "/ucar/getBrands"; //获取汽车品牌列表

    public static final String GET_SERIES_PATH = "/ucar/getSeries?brand_id=";//获取品牌下车系列表

    public static final String GET_SPECS_PATH = "/ucar/getSpecs?series_id=";//获取车系下车型列表

    /**
     * The OBD config version is concatenated directly after the trailing 'v='.
     */
    public static final String OBD_CONFIG_PATH = "/sys/obd_config?v=";//获取OBD配置文件

    public static final String BREAKDOWN_INFO_PATH = "/sys/get_breakdown_info";//获取OBD故障码信息的接口

    public static final String GET_TAG_PATH = "/apage/gettag?";

    public static final String ADD_ONE_TEST_PATH = "/miniClient/addOneTest";//上报驾驶信息

    public static final String TEST_100KM_PATH = "/miniClient/test100km";

    public static final String HIS_RECORD_LIST_PATH = "/miniClient/hisRecordList?";//驾驶信息历史记录
}
