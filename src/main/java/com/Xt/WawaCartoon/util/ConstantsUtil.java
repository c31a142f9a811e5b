/*
 * Holds the app's shared settings as public static fields: server endpoint strings, local file,
 * directory and table names, and mutable global state such as reading mode, network flag, image
 * buffer selection and stored download URLs. Most non-final fields get their values in the static
 * initializer, which runs once when the class is first used and picks one of two endpoint sets by
 * reading DEBUG. Since that choice is made only at class initialization, changing DEBUG later
 * affects code that tests it directly but not endpoints already assigned. The non-final fields are
 * plain statics with no locking, so any code can overwrite them for the rest of the process.
 */
package com.Xt.WawaCartoon.util;

/**
 * 常量类
 *
 */
public class ConstantsUtil {

    /**
     * This class never assigns a value here, so it is null until other code sets it.
     */
    public static String ADS_CONFIG;

    /**
     * DEBUG模式
     */
    public static boolean DEBUG = false;

    /**
     * 版本
     */
    public static String VERSION = "1.4.0";

    /**
     * 是否开启推送
     */
    public static boolean ISPUSH = true;

    /**
     * 分辨率固定值
     */
    public static int RESOLUTION = 0;

    /**
     * 最小分辨率
     */
    public static int MIN_RESOLUTION = 0;

    /**
     * 中等分辨率
     */
    public static int MID_RESOLUTION = 0;

    /**
     * 最大分辨率
     */
    public static int MAX_RESOLUTION = 0;

    /**
     * 设置标题栏显示的内容,便于查看更新情况
     */
    public static final String PUSH_TITLE = "哇哇动漫有漫画更新啦！";

    /** 根据资源id查询二级分类列表链接地址 */
    public static String SERVER_SECOND_CLASSIFY;

    /** 根据二级分类查询三级分类列表链接地址 */
    public static String SERVER_THIRD_CLASSIFY;

    /** 根据三级分类查询图片列表链接地址 */
    public static String SERVER_PICTURE;

    /** 搜索关键字查询图片列表链接地址 */
    public static String SERVER_SEARCH;

    /** 上报下载链接地址 */
    public static String SERVER_REPORT_DOWNLOADZIP;

    /** 首页推荐数据链接 */
    public static String SERVER_RECOMMAND;

    /** 首页右上角广告推荐链接 */
    public static String SERVER_RECOMMAND_CLIENT;

    /** 搜索列表根据二分类链接 */
    public static String SERVER_SEARCH_CLASSIFY2;

    /** 九宫格分类数据链接 */
    public static String NINE_CLASSIFY;

    /** 游戏分类数据链接 */
    public static String GAME_CLASSIFY;

    /** 九宫格上报 */
    public static String NINE_REPORT;

    /** 游戏上报 */
    public static String GAME_REPORT;

    /** 更多应用 */
    public static String MORE_REPORT;

    /** 推送数据 */
    public static String PUSH_DATA;

    /** 导航类别列表 */
    public static String CATEGORY_LIST;

    /** 用户注册地址 */
    public static String USER_REGISTER;

    /** 用户登陆地址 */
    public static String USER_LOGIN;

    /** 修改用户信息 */
    public static String MODIFYUSERINFO;

    /** 修改用户密码 */
    public static String MODIFYPASSWORD;

    /** 忘记密码 */
    public static String FORGETPASSWORD;

    /** 哇哇动漫渠道号 保存在该txt文件中 */
    public static String CHANNEL_FILE;

    /** 从上一张资源中插入到这一章资源中时状态 */
    public static int READ_MOAD = 0;

    /** 读到资源尾端时的状态 */
    public static int READINGMOAD = -1;

    /** 哇哇动漫渠道号 */
    public static String WAWA_CHANNEL_ID;

    /** app下载数据存储默认目录 */
    public static String DOWNLOAD_DIR;

    /** 小兔动漫存储目录 */
    public static String XTDM_DIR;

    /** 推荐二级分类 */
    public static String RECMMEND_DIR;

    /** 存放上报失败文件 */
    public static String XTDM_REPORT_FILE;

    /** 下载状态接收器 */
    public static String DOWLOAD_RECEIVER_INTENT_FILTER;

    /** 二级页面返回后态 */
    public static int CALL_BACK_TYPE = 0;

    /** 数据库名 */
    public static String DATABASE_NAME;

    /** 数据库版本号 */
    public static int DATABASE_VERSION;

    /** 收藏主表名 */
    public static String TABLE_COLLECTTION_BRIEF;

    /** 收藏详表名 */
    public static String TABLE_COLLECTTION_DETAIL;

    /** 历史主表 */
    public static String TABLE_HISTORY_BRIEF;

    /** 历史详表 */
    public static String TABLE_HISTORY_DETAIL;

    /** 下载状态主表 */
    public static String TABLE_DOWNLOADING_BRIEF;

    /** 下载状态详表 */
    public static String TABLE_DOWNLOADING_DETAIL;

    /** 取导航数据 */
    public static final int CALL_BACK_MAIN = 0;

    /** 取分类里数据 */
    public static final int CALL_BACK_CATEGORY = 1;

    /** 取设置里数据 */
    public static final int CALL_BACK_SETTING = 2;

    /* 写入数据库时,最大记录条数 */
    public static final long MAX_HISTORY_RECORD_COUNT = 50;

    /** 代表在数据库中是否为历史 */
    public static final int ISHISTORY = 0;

    /** 代表在数据库中是否为收藏 */
    public static final int ISCOLLECT = 1;

    /** 上报页面次数 */
    public static final int NINE_REPORT_TYPE = 0;

    /** 上报游戏次数 */
    public static final int GAME_REPORT_TYPE = 1;

    /** 最大权重 */
    public static final int MAX_WEIGHT = 10;

    /** 推荐列表权重表 */
    public static String TABLE_WEIGHT_RECOMMEND;

    /** 推送权重表 */
    public static String TABLE_WEIGHT_PUSH;

    /** 取权重的常量,指定从历史时 */
    public static final int WEIGHT_HISTORY = 1;

    /** 取权重的常量,指定从收藏时 */
    public static final int WEIGHT_COLLECTION = 2;

    /** 取权重的常量,指定从下载时 */
    public static final int WEIGHT_DOWNLOAD = 3;

    /** 推荐项异或值 */
    public static final int XOR_CONST = 0x99;

    /** 启动时,首次请求推送列表数据等待时间 */
    public static final int START_WAIT_TIME = 300;

    /** 更新时,再次请求推送列表数据等待时间 */
    public static final int UPDATA_WAIT_TIME = 300;

    /** 推荐列表数据最大显示时间 */
    public static final int TOP_WAIT_TIME = 60;

    /** 看漫时横向阅读 */
    public static final int READ_HORIZONTAL = 1;

    /** 看漫时竖向阅读 */
    public static final int READ_VERTICAL = 0;

    /** 看漫时横向滑动阅读 */
    public static final int READ_SILIDING = 2;

    /** 是否需要刷新推荐图片 */
    public static boolean RCMREFRESH = false;

    /** 缓存索引，用于标识第一张图片从哪个缓存中取 */
    public static int IMG_BUFFER_TYPE = 1;

    /** 图片缓存页，用于标识缓存列表（有两个列表，一个正操作时，另一个在两种说明下可操作） */
    public static int IMG_BUFFER1 = 1;

    /** 图片缓存页，用于标识缓存列表（有两个列表，一个正操作时，另一个在两种说明下可操作） */
    public static int IMG_BUFFER2 = 2;

    /** 是否有网络连接的标志 */
    public static boolean NET_STATE = true;

    /** 当在解析文件或上报请求列表有空时，分别存下当前全局变量一二三四级分类 */
    public static String DOWNLOADURL1 = "";
    /**
     * Like DOWNLOADURL1, these start as empty strings rather than null, so they can be compared or
     * concatenated before anything is stored; the static block resets all four to empty again.
     */
    public static String DOWNLOADURL2 = "";
    public static String DOWNLOADURL3 = "";
    public static String DOWNLOADURL4 = "";

    /** 头部图片渠道号 */
    public static String GRAPH_CHANNEL_ID;

    /** 包名 */
    public static String PACKAGE_NAME;

    /**
     * The static block sets this, like GRAPH_CHANNEL_ID and PACKAGE_NAME, to a fixed text equal to
     * its own field name rather than to any loaded data.
     */
    public static String ADS_ITEM;

    /**
     * Both DEBUG branches of the static block assign this the same endpoint, so switching modes
     * does not redirect ad list requests.
     */
    public static String ADS_REQUEST;

    /**
     * Also identical in both branches; within the ad block only the three game endpoints and
     * DEFAULT_INSTALL_INTERVAL change with DEBUG.
     */
    public static String ADS_REPORT;

    /**
     * Starts at 60, is set to 60 again in the static block, and becomes 1 when DEBUG is true, so
     * debug builds use a value sixty times smaller; the code gives no unit.
     */
    public static int DEFAULT_INSTALL_INTERVAL = 60;

    /**
     * Its value starts with a slash, like FILE_CONFIG and the directory fields, so it reads as a
     * suffix to append to a directory path without adding a separator.
     */
    public static String FILE_INSTALL_INTERVAL;

    /** 广告下载表 */
    public static String TABLE_PACKAGES;

    /** 广告内容暂存 */
    public static String TABLE_CONFIG;

    /** 广告配置存储文件 */
    public static String FILE_CONFIG;

    /** 获取游戏数据 */
    public static String GAME_ADS_REQUEST;

    /** 游戏数据详情 */
    public static String GAME_ADS_DETAIL;

    /** 游戏点击上报 */
    public static String GAME_ADS_REPORT;

    /** 游戏缓存广告 */
    public static String TABLE_GAME_CACHE;

    /** 每日一游游戏缓存表 */
    public static String TABLE_GAME_PACKAGES;

    /** 广告栏切换时间 */
    public static int GAME_SWITCH_SPEED;

    static {
        // DEBUG's initializer comes before this block in the text, so the block reads its declared
        // value. In the debug branch most endpoints share one host and port, while NINE_CLASSIFY
        // to MORE_REPORT and CATEGORY_LIST use a second host and PUSH_DATA uses the release host.
        if (DEBUG) {

            SERVER_SECOND_CLASSIFY = "http://192.168.0.20:8080/dmreader/interfaces/RequestSecondClassify.do";
            SERVER_THIRD_CLASSIFY = "http://192.168.0.20:8080/dmreader/interfaces/RequestThirdClassify.do";
            SERVER_PICTURE = "http://192.168.0.20:8080/dmreader/interfaces/RequestPicture.do";
            SERVER_SEARCH = "http://192.168.0.20:8080/dmreader/interfaces/RequestSearch.do";
            SERVER_REPORT_DOWNLOADZIP = "http://192.168.0.20:8080/dmreader/interfaces/ReportDownloadZip.do";
            SERVER_RECOMMAND = "http://192.168.0.20:8080/dmreader/interfaces/RequestRecommend.do";
            SERVER_RECOMMAND_CLIENT = "http://192.168.0.20:8080/dmreader/interfaces/RequestRecommendClient.do";
            SERVER_SEARCH_CLASSIFY2 = "http://192.168.0.20:8080/dmreader/interfaces/RequestSearchClassify2.do";
            NINE_CLASSIFY = "http://203.0.113.10/dmreader/interfaces/RequestJiugongge.do";
            GAME_CLASSIFY = "http://203.0.113.10/dmreader/interfaces/requestAdvert.do";
            NINE_REPORT = "http://203.0.113.10/dmreader/interfaces/ReportJiugongge.do";
            GAME_REPORT = "http://203.0.113.10/dmreader/interfaces/reportAdvert.do";
            MORE_REPORT = "http://203.0.113.10/dmreader/interfaces/CrossRecommend.do?classify_one_id=1";

            // Unlike the release value, this debug URL carries no classify_one_id query parameter.
            PUSH_DATA = "http://api.comicserver.example/dmreader/interfaces/RequestSecondClassLastSort.do";
            CATEGORY_LIST = "http://203.0.113.10/dmreader/interfaces/RequestAssort.do";

            USER_REGISTER = "http://192.168.0.20:8080/dmreader/interfaces/UserRegister.do";
            USER_LOGIN = "http://192.168.0.20:8080/dmreader/interfaces/UserLogin.do";
            MODIFYUSERINFO = "http://192.168.0.20:8080/dmreader/interfaces/ModifyUserInfo.do";
            MODIFYPASSWORD = "http://192.168.0.20:8080/dmreader/interfaces/ModifyPassword.do";
            FORGETPASSWORD = "http://192.168.0.20:8080/dmreader/interfaces/ForgetPassword.do";

        } else {

            // Every release endpoint here except CATEGORY_LIST shares one host, so moving the
            // service means editing each of these strings and the release ad endpoints further
            // down.
            SERVER_SECOND_CLASSIFY = "http://api.comicserver.example/dmreader/interfaces/RequestSecondClassify.do";
            SERVER_THIRD_CLASSIFY = "http://api.comicserver.example/dmreader/interfaces/RequestThirdClassify.do";
            SERVER_PICTURE = "http://api.comicserver.example/dmreader/interfaces/RequestPicture.do";
            SERVER_SEARCH = "http://api.comicserver.example/dmreader/interfaces/RequestSearch.do";
            SERVER_REPORT_DOWNLOADZIP = "http://api.comicserver.example/dmreader/interfaces/ReportDownloadZip.do";
            SERVER_RECOMMAND = "http://api.comicserver.example/dmreader/interfaces/RequestRecommend.do";
            SERVER_RECOMMAND_CLIENT = "http://api.comicserver.example/dmreader/interfaces/RequestRecommendClient.do";
            SERVER_SEARCH_CLASSIFY2 = "http://api.comicserver.example/dmreader/interfaces/RequestSearchClassify2.do";
            NINE_CLASSIFY = "http://api.comicserver.example/dmreader/interfaces/RequestJiugongge.do";
            GAME_CLASSIFY = "http://api.comicserver.example/dmreader/interfaces/requestAdvert.do";
            NINE_REPORT = "http://api.comicserver.example/dmreader/interfaces/ReportJiugongge.do";
            GAME_REPORT = "http://api.comicserver.example/dmreader/interfaces/reportAdvert.do";
            MORE_REPORT = "http://api.comicserver.example/dmreader/interfaces/CrossRecommend.do?classify_one_id=1";
            // MORE_REPORT and this value already carry classify_one_id=1 in the query string, so
            // any further parameters must be appended with an ampersand, not a question mark.
            PUSH_DATA = "http://api.comicserver.example/dmreader/interfaces/RequestSecondClassLastSort.do?classify_one_id=1";
            // Same string as in the debug branch, so DEBUG has no effect on CATEGORY_LIST.
            CATEGORY_LIST = "http://203.0.113.10/dmreader/interfaces/RequestAssort.do";

            USER_REGISTER = "http://api.comicserver.example/dmreader/interfaces/UserRegister.do";
            USER_LOGIN = "http://api.comicserver.example/dmreader/interfaces/UserLogin.do";
            MODIFYUSERINFO = "http://api.comicserver.example/dmreader/interfaces/ModifyUserInfo.do";
            MODIFYPASSWORD = "http://api.comicserver.example/dmreader/interfaces/ModifyPassword.do";
            FORGETPASSWORD = "http://api.comicserver.example/dmreader/interfaces/ForgetPassword.do";

        }

        // Everything from here on is independent of DEBUG. Values without a leading slash, such as
        // the channel file, report file and database name, are bare names, while the directory
        // values begin with a slash for joining onto a base path.
        CHANNEL_FILE = "channel.txt";
        WAWA_CHANNEL_ID = "wawaChannelId";

        DOWNLOAD_DIR = "/downloads";
        XTDM_DIR = "/xtdm";
        RECMMEND_DIR = "/recommend";
        XTDM_REPORT_FILE = "xtdm.dat";

        DOWLOAD_RECEIVER_INTENT_FILTER = "com.Xt.WawaCartoon.download";

        DATABASE_NAME = "WawaCartoon.db";
        DATABASE_VERSION = 6;

        // Collection, history and download data each get a brief and a detail table name.
        TABLE_COLLECTTION_BRIEF = "collection_brief";
        TABLE_COLLECTTION_DETAIL = "collection_detail";

        TABLE_HISTORY_BRIEF = "history_brief";
        TABLE_HISTORY_DETAIL = "history_detail";

        TABLE_DOWNLOADING_BRIEF = "downloading_brief";
        TABLE_DOWNLOADING_DETAIL = "downloading_detail";

        TABLE_WEIGHT_RECOMMEND = "weight_recommend";
        TABLE_WEIGHT_PUSH = "weight_push";

        // READ_VERTICAL is a compile-time constant of 0, so using it here does not depend on
        // declaration order; each class load starts in vertical mode, with READ_HORIZONTAL (1) and
        // READ_SILIDING (2) as the other modes.
        READ_MOAD = READ_VERTICAL;
        READINGMOAD = -1;

        // Starts on CALL_BACK_MAIN (0); CALL_BACK_CATEGORY (1) and CALL_BACK_SETTING (2) are the
        // other defined callback values.
        CALL_BACK_TYPE = CALL_BACK_MAIN;

        // Buffer 1 is selected first; IMG_BUFFER1 and IMG_BUFFER2 must stay distinct for
        // IMG_BUFFER_TYPE to tell the two image lists apart.
        IMG_BUFFER_TYPE = 1;
        IMG_BUFFER1 = 1;
        IMG_BUFFER2 = 2;

        // The network flag starts true, so code reading it before any check assumes a connection.
        NET_STATE = true;

        DOWNLOADURL1 = "";
        DOWNLOADURL2 = "";
        DOWNLOADURL3 = "";
        DOWNLOADURL4 = "";

        RCMREFRESH = false;

        GRAPH_CHANNEL_ID = "GraphChannelId";

        PACKAGE_NAME = "PackageName";

        ADS_ITEM = "ADS_ITEM";

        DEFAULT_INSTALL_INTERVAL = 60;

        // A second DEBUG test is needed because the ad endpoints are assigned after the shared
        // names. In debug mode the game endpoints move to the same host as the debug
        // classification endpoints, while the ad list and report endpoints stay the same.
        if (DEBUG) {
            DEFAULT_INSTALL_INTERVAL = 1;
            //获取广告列表
            ADS_REQUEST = "http://api.comicserver.example/dmreader/interfaces/RequestXyAds.do";
            //点击后对广告的上报
            ADS_REPORT = "http://api.comicserver.example/dmreader/interfaces/ReportXyAds.do";
            //获取游戏数据
            GAME_ADS_REQUEST = "http://192.168.0.20:8080/dmreader/interfaces/RequestGameAds.do";
            //游戏数据详情
            GAME_ADS_DETAIL = "http://192.168.0.20:8080/dmreader/interfaces/RequestGameDetail.do";
            //游戏点击上报
            GAME_ADS_REPORT = "http://192.168.0.20:8080/dmreader/interfaces/ReportGameAds.do";
        } else {
            //获取广告列表
            ADS_REQUEST = "http://api.comicserver.example/dmreader/interfaces/RequestXyAds.do";
            //点击后对广告的上报
            ADS_REPORT = "http://api.comicserver.example/dmreader/interfaces/ReportXyAds.do";
            //获取游戏数据
            GAME_ADS_REQUEST = "http://api.comicserver.example/dmreader/interfaces/RequestGameAds.do";
            //游戏数据详情
            GAME_ADS_DETAIL = "http://api.comicserver.example/dmreader/interfaces/RequestGameDetail.do";
            //游戏点击上报
            GAME_ADS_REPORT = "http://api.comicserver.example/dmreader/interfaces/ReportGameAds.do";
        }

        // The TABLE_ values here are table names, and the FILE_ values below are slash-prefixed
        // path suffixes.
        TABLE_PACKAGES = "GraphPackages";

        TABLE_CONFIG = "GraphConfig";

        FILE_INSTALL_INTERVAL = "/GraphFileInstallInterval";
        FILE_CONFIG = "/GraphFileConfig";

        TABLE_GAME_CACHE = "GameCache";
        TABLE_GAME_PACKAGES = "GamePackages";

        // GAME_SWITCH_SPEED has no initializer at its declaration, so this line is its only
        // source; other classes see 1300, because class initialization completes before they can
        // read it, until something overwrites it.
        GAME_SWITCH_SPEED = 1300;
    }
}
