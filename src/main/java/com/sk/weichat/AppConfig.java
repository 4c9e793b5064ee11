/*
 * Collects every server endpoint as a string made by joining the static apiUrl with a relative
 * path, plus a few display strings and a flag. The URL fields are instance fields, so each one
 * takes its value when an AppConfig is constructed. Reassigning apiUrl later therefore changes
 * only instances created after that, and downloadAvatarUrl follows the same rule. Paths ending in
 * a slash keep that slash, so they are prefixes that need another segment joined on. isShiku is
 * the only logic here, and it depends on MyApplication having been attached.
 */
package com.sk.weichat;

/**
 * 服务器配置，每个接口地址都是 apiUrl + 路径
 */
public class AppConfig {
    /* 服务器地址，测试和启动时指向本机起的服务 */
    public static String apiUrl = "http://127.0.0.1:8092/";

    /**
     * These display strings are stored per instance, so changing them on one AppConfig leaves
     * other instances untouched.
     */
    public String companyName = "微聊";
    public String copyright = "Copyright © 2020 微聊 All Rights Reserved";
    public boolean isHideSearchFriend = false;
    /**
     * Computed from apiUrl when the instance is built and ends with avatar/, so a segment joined
     * to it yields a path under that directory.
     */
    public String downloadAvatarUrl = apiUrl + "avatar/";

    /**
     * 是否是本品牌发布的包：换了包名发布的不显示公司、版权和分享
     */
    public static boolean isShiku() {
        // Compares the Java package of this class with the installed app's package name and is
        // true only on an exact match. MyApplication.getContext() returns null until
        // attachBaseContext has run, so calling this earlier throws a NullPointerException.
        return AppConfig.class.getPackage().getName().equals(MyApplication.getContext().getPackageName());
    }

    /* 登录注册 */
    public String USER_LOGIN = apiUrl + "user/login";
    public String USER_REGISTER = apiUrl + "user/register";
    public String USER_LOGOUT = apiUrl + "user/logout";
    public String SEND_AUTH_CODE = apiUrl + "basic/randcode/sendSms";
    public String VERRTIFYCODE = apiUrl + "basic/randcode/verify";
    public String INVITECODE_STATUS = apiUrl + "basic/inviteCode/status";
    public String RESET_PASSWORD = apiUrl + "user/password/reset";
    public String USER_AGREEMENT = apiUrl + "basic/agreement";
    public String INVITE_URL = apiUrl + "user/invite/url";

    /* 用户 */
    public String USER_GET_URL = apiUrl + "user/get";
    public String USER_UPDATE = apiUrl + "user/update";
    public String PUSH_REG_ID = apiUrl + "user/push/regId";
    public String USER_NEAR = apiUrl + "user/search";
    public String LEVEL_LIST = apiUrl + "user/level/list";
    public String USER_GET_TOKEN = apiUrl + "user/verify/token";
    public String USER_AUTHID = apiUrl + "user/verify/certify";
    public String facePaySync = apiUrl + "user/verify/pay";
    public String AUTHID = apiUrl + "user/verify/finish";
    public String MY_PRAISE_TOTAL = apiUrl + "user/praise/total";
    public String PRAISE_LSIT = apiUrl + "user/praise/list";
    /**
     * PRARSE_LIST and PRAISE_LSIT look alike but point to different paths, user/notice/list and
     * user/praise/list; CHANGE_READE shares the notice prefix.
     */
    public String PRARSE_LIST = apiUrl + "user/notice/list";
    public String CHANGE_READE = apiUrl + "user/notice/read";

    /* 好友 */
    public String FRIENDS_LIST = apiUrl + "friends/list";
    public String GETFRIENDSRELATIONSHIP = apiUrl + "friends/relation";
    public String NEWFRIEND_RECO = apiUrl + "friends/recommend";
    public String MEWFRIENDS = apiUrl + "friends/request/list";
    public String Add_friends = apiUrl + "friends/add";
    public String FRIENDS_ATTENTION_ADD = apiUrl + "friends/attention/add";
    /**
     * The last three entries of this group use the room/ prefix, not friends/.
     */
    public String GROUP_SEARCH = apiUrl + "room/search";
    public String ROOM_LIST_HIS = apiUrl + "room/list/his";
    public String ROOM_ADD = apiUrl + "room/add";

    /* 广告 */
    public String AD_LIST = apiUrl + "ad/list";
    public String AD_INFO = apiUrl + "ad/get";
    public String MY_AD_LIST = apiUrl + "ad/user/list";
    public String MY_LIKE_AD = apiUrl + "ad/like/list";
    public String VIEW_AD_COUNT = apiUrl + "ad/view";
    public String AD_PRAISE = apiUrl + "ad/praise/add";
    public String AD_PRAISE_CANCEL = apiUrl + "ad/praise/delete";
    public String AD_COMMENT = apiUrl + "ad/comment/add";
    public String AD_COMMENT_LIST = apiUrl + "ad/comment/list";
    public String DELETE_AD_COMMENT = apiUrl + "ad/comment/delete";
    /**
     * From here to the end of this group, the paths leave the ad/ prefix and use focus/, gift/,
     * msg/, task/, music/ and upload/.
     */
    public String AD_FOCUS = apiUrl + "focus/add";
    public String AD_FOCUS_CANCEL = apiUrl + "focus/delete";
    public String FOCUS_LIST = apiUrl + "focus/list";
    public String FANS_LIST = apiUrl + "focus/fans";
    public String GIFT_LIST = apiUrl + "gift/list";
    public String GIFT_GIT = apiUrl + "gift/give";
    public String MSG_ADD_URL = apiUrl + "msg/add";
    public String MSG_USER_LIST = apiUrl + "msg/user/list";
    public String ONEMINUTE = apiUrl + "task/watch";
    public String isComplateTask = apiUrl + "task/state";
    public String GET_MUSIC_LIST = apiUrl + "music/list";
    public String UPLOAD_URL = apiUrl + "upload/file";
    /**
     * Ends with a slash, so it is a prefix for a further segment.
     */
    public String AD_FILE = apiUrl + "ad/file/";

    /* 借条 */
    public String APP_TYPE = apiUrl + "borrow/types";
    public String BORROW_LIST = apiUrl + "borrow/list";
    public String BORROW_RECORD = apiUrl + "borrow/record";
    public String BORROW_RELEASE = apiUrl + "borrow/release";
    /**
     * BORROW_ENTER_LIMIT ends in a slash and takes a trailing segment, unlike the other borrow
     * entries.
     */
    public String BORROW_ENTER_LIMIT = apiUrl + "borrow/limit/";
    public String LOAN_COIN_LIST = apiUrl + "borrow/coins";
    public String AFFIRM_BORROW_BILL = apiUrl + "borrow/affirm";

    /* 场外交易 */
    public String OTC_LIST = apiUrl + "otc/list";
    /**
     * OTC_SETTING is a prefix ending in a slash, while OTC_LIST and OTC_ENTRYORDER are complete
     * paths.
     */
    public String OTC_SETTING = apiUrl + "otc/setting/";
    public String OTC_ENTRYORDER = apiUrl + "otc/order";

    /* 钱包 */
    public String WALLET_LIST = apiUrl + "wallet/list";
    /**
     * WALLET_INFO ends in a slash; the rest of the wallet group are complete paths.
     */
    public String WALLET_INFO = apiUrl + "wallet/info/";
    public String WALLET_BILL = apiUrl + "wallet/bill";
    public String WALLET_BILL_TYPE = apiUrl + "wallet/bill/types";
    public String WALLET_CHARGE_RECORD = apiUrl + "wallet/charge/record";
    public String WALLET_WITHDRAW_RECORE = apiUrl + "wallet/withdraw/record";
    public String WALLET_WITHDRAW = apiUrl + "wallet/withdraw";
    public String WALLET_ADDERSS_LIST = apiUrl + "wallet/address/list";
    public String CREATE_ADDRESS = apiUrl + "wallet/address/add";
    /**
     * CREATEADDRESS and CREATE_ADDRESS differ only by an underscore, but they map to
     * wallet/charge/address and wallet/address/add respectively.
     */
    public String CREATEADDRESS = apiUrl + "wallet/charge/address";
    public String COIN_LIST = apiUrl + "wallet/coins";
    public String USDT_FEE = apiUrl + "wallet/usdt/fee";
    public String FLASH_EXCHANGE = apiUrl + "wallet/exchange";
    public String FLASH_EXCHANGE_USDT = apiUrl + "wallet/exchange/usdt";
    public String FLASH_EXCHANGE_FEE = apiUrl + "wallet/exchange/fee";
    /**
     * Though it is listed with the wallet entries, this one sits under user/, and GET_RECORD_LIST
     * sits under wallet/commission/.
     */
    public String UPDATE_PAY_PASSWORD = apiUrl + "user/payPassword/update";
    public String GET_RECORD_LIST = apiUrl + "wallet/commission/list";

    /* 红包转账 */
    public String REDPACKET_COIN_LIST = apiUrl + "redpacket/coins";
    public String REDPACKET_RECORD = apiUrl + "redpacket/record";
    /**
     * In this group the detail, receive and open entries end in a slash and are prefixes; the
     * record and send entries are complete paths.
     */
    public String CHAT_RED_PACKET_DETAIL = apiUrl + "redpacket/detail/";
    public String CHAT_TRANSFER_DETAIL = apiUrl + "transfer/detail/";
    public String CHAT_TRANSFER_GET = apiUrl + "transfer/receive/";
    public String TRANSFERRECORD = apiUrl + "transfer/record";
    public String SEND_TRANSFER = apiUrl + "transfer/send";
    public String SEND_RED_PACKET = apiUrl + "redpacket/send";
    public String OPEN_RED_PACKET = apiUrl + "redpacket/open/";
    /**
     * The borrow send and detail paths live under borrow/, even though they are grouped here with
     * red packets and transfers.
     */
    public String SEND_BORROW_BILL = apiUrl + "borrow/send";
    public String CHAT_BORROW_DETAIL = apiUrl + "borrow/detail/";

    /* 卡券 */
    public String USERTICKET = apiUrl + "ticket/user/list";
    public String QUERYRECOMMENDAPI = apiUrl + "ticket/types";
    public String GETMEALCOIN = apiUrl + "ticket/coins";
    public String BUYRECOMMEND = apiUrl + "ticket/buy";

    /* 网页 */
    public String OTC_WEB = apiUrl + "web/otc";
    /**
     * The web page paths share the same apiUrl host and prefix as the API calls.
     */
    public String IOU_WEB = apiUrl + "web/iou";
    public String TASK_WEB = apiUrl + "web/task";
}
