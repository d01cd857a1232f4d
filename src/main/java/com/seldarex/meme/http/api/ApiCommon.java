/*
 * Shared integer codes and plain data holders for the HTTP API layer. The constants name the coded
 * values exchanged with the server: platforms, genders, relationship states, message types and
 * subtypes, abuse reports, circle roles and home filters. The nested classes have public fields
 * only. Each *Response class extends ApiResponse, so every reply carries an ApiMeta status next to
 * its own data field, and list replies wrap their entries in the generic ApiList. ApiUser adds the
 * only logic here, turning a gender code into display text.
 */
package com.seldarex.meme.http.api;

import java.util.List;

public class ApiCommon {
    public static final int USER_ID_OFFICIAL = 100000;

    // 第三方公共常量
    public static final int PLATFORM_INT_WX = 1;     // wechat
    public static final int PLATFORM_INT_QQ = 2;     // qq
    public static final int PLATFORM_INT_WEIBO = 3;  // weibo
    public static final int PLATFORM_INT_PHOTOGALLERY = 4;  // photogallery

    public static final String PLATFORM_WX = "wechat";
    public static final String PLATFORM_QQ = "qq";
    public static final String PLATFORM_WEIBO = "weibo";

    // 性别
    public static final int GENDER_SECRET = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    // 关系状态 val: 空, 自己, 已关注, 关注者, 互相关注, 拉黑, 被拉黑
    public static final int RELATIONSHIP_NONE = 0;
    public static final int RELATIONSHIP_SELF = 1;
    public static final int RELATIONSHIP_FOLLOWING = 2;
    public static final int RELATIONSHIP_FOLLOWER = 3;
    public static final int RELATIONSHIP_FRIEND = 4;
    public static final int RELATIONSHIP_BLOCKING = 5;
    public static final int RELATIONSHIP_BLOCKED = 6;

    // 首页列表Feed的标记常量
    public static final int FEED_CLS_LOADING = 0;  // 「正在载入...」
    public static final int FEED_CLS_TXT = 1;      // 纯文本的Feed
    public static final int FEED_CLS_PHOTO = 2;    // 带图片的Feed
    public static final int FEED_CLS_POLL = 3;     // 带投票的Feed

    //message
    public static final int MESSAGE_TYPE_SYS = 1;           // 系统消息
    public static final int MESSAGE_TYPE_GROUP = 2;         // 消息-群组
    public static final int MESSAGE_TYPE_PUBLIC = 3;        // 消息-广播
    public static final int MESSAGE_TYPE_PRIVATE = 4;       // 消息-私信
    public static final int MESSAGE_TYPE_FA_FEED = 5;       // 消息-FA通知

    //message review type
    public static final int MESSAGE_REVIWE_NOT_BROWSE = 2000;
    public static final int MESSAGE_REVIWE_VIEWED = 2001;

    //message content
    public static final int MESSAGE_CONTENTTYPE_TEXT = 1;
    public static final int MESSAGE_CONTENTTYPE_HTML = 2;
    public static final int MESSAGE_CONTENTTYPE_IMG = 3;
    public static final int MESSAGE_CONTENTTYPE_VOICE = 4;
    public static final int MESSAGE_CONTENTTYPE_SMILEY = 5;
    public static final int MESSAGE_CONTENTTYPE_JSON = 6;

    //message res type
    public static final int MESSAGE_RES_TYPE_USER = 1;
    public static final int MESSAGE_RES_TYPE_FEED = 2;

    //message_subtype
    public static final int MESSAGE_SUBTYPE_NORMAL = 0;

    public static final int MESSAGE_SUBTYPE_MSG = 1;

    public static final int MESSAGE_SUBTYPE_USERS_FOLLOW = 1001;
    public static final int MESSAGE_SUBTYPE_USERS_FOLLOW_RECOMMEND = 1002;

    public static final int MESSAGE_SUBTYPE_FEEDS_COMMENT = 1005;
    public static final int MESSAGE_SUBTYPE_FEEDS_ATED = 1006;
    public static final int MESSAGE_SUBTYPE_FEEDS_LIKE = 1007;

    //官方公告
    public static final int SYS_ACCOUNT_ANNOUNCE = 0x01;
    //站内信
    public static final int SYS_ACCOUNT_NOTICE = 0x02;
    //客服消息
    public static final int SYS_ACCOUNT_SUPPORT = 0x03;

    /**
     * ABUSES_RES_TYPE_* and ABUSES_TYPE_* are two separate code sets; the second runs 1–5 and then
     * jumps to 9 for OTHERS.
     */
    public static final int ABUSES_RES_TYPE_USER = 1;
    public static final int ABUSES_RES_TYPE_FEED = 2;
    public static final int ABUSES_RES_TYPE_COMMENT = 3;
    public static final int ABUSES_RES_TYPE_ANONYMOUS_USER = 4;

    public static final int ABUSES_TYPE_RSGJ = 1;
    public static final int ABUSES_TYPE_OFFENCE = 2;
    public static final int ABUSES_TYPE_ADS = 3;
    public static final int ABUSES_TYPE_WFGD = 4;
    public static final int ABUSES_TYPE_CHEAT = 5;
    public static final int ABUSES_TYPE_OTHERS = 9;

    /**
     * Circle role and status codes are separate sets with gaps: roles 0, 1, 5, 9 and statuses 0,
     * 1, 99.
     */
    public static final int CIRCLE_ROLE_UNFOLLOW = 0;
    public static final int CIRCLE_ROLE_FOLLOWED = 1;
    public static final int CIRCLE_ROLE_ADMIN = 5;
    public static final int CIRCLE_ROLE_CREATOR = 9;

    public static final int CIRCLE_STATUS_INIT = 0;
    public static final int CIRCLE_STATUS_NORMAL = 1;
    public static final int CIRCLE_STATUS_DELETED = 99;

    /**
     * The two FLAG_UC_PHOTO_* values are distinct bits (0x01, 0x02), so one int can hold both.
     */
    public static final int FLAG_UC_PHOTO_AVATAR = 0x01;
    public static final int FLAG_UC_PHOTO_VIDEO_VERIFIED = 0x02;

    public static final int FLAG_AVATAR_VIDEO_VERIFIED = 1;

    // 圈子是否为自定义, 非自定义为公共圈子
    public static final int FLAG_CIRCLE_CUSTOM = 1;

    //messages
    public static final int DESSAGE_S_SERVSER = 1;
    public static final int DESSAGE_S_COMMENT = 2;

    // 首页过滤器
    public static final int INDEX_FILTER_DEFAULT = 1;
    public static final int INDEX_FILTER_MALE = 2;
    public static final int INDEX_FILTER_FEMALE = 3;
    public static final int INDEX_FILTER_NEWEST = 4;
    public static final int INDEX_FILTER_NEARBY = 5;

    //Ad类型 
    public static final int AD_URL = 1;
    public static final int AD_USER = 2;
    public static final int AD_POST = 3;

    /**
     * Version reply; the Android entry is reached as data.version.android.
     */
    public static class ApiVersionResponse extends ApiResponse {
        public ApiVersionData data;
    }

    public static class ApiVersionData {
        public ApiVersionVersion version;
    }

    public static class ApiVersionVersion {
        public ApiVersionAndroid android;
    }

    public static class ApiVersionAndroid {
        public String md5;
        public String description;
        public String message;
        public String releaseDate;
        public long size;
        public String url;
        public int force;
        public String version;
    }

    /**
     * Reply whose ApiDeviceNavigateData (push_token and ws) User keeps through
     * setDeviceNavigateData.
     */
    public static class ApiDeviceNavigateResponse extends ApiResponse {
        public ApiDeviceNavigateData data;
    }

    public static class ApiDeviceNavigateData {
        public String push_token;
        public String ws;
    }

    public static class ApiConfigurationCircleCategory {
        public int id;
        public String name;
    }

    public static class ApiConfigurationMenu {
        public String icon;
        public String text;
        public String url;
    }

    /**
     * Configuration payload held by App.setConfiguration: circle categories as id plus name, and
     * user menu entries as icon, text and url.
     */
    public static class ApiConfigurationData {
        public List<ApiConfigurationCircleCategory> circle_categorys;
        public List<ApiConfigurationMenu> users_menus;
    }

    /**
     * Reply read by the ApiGetgifs request: the requested gif plus related gifs, all in the
     * ApiSearchGifs entry shape.
     */
    public static class ApiGetGifsResponse extends ApiResponse {
        public ApiGetGifs data;
    }

    public static class ApiGetGifs {
        public ApiSearchGifs gif;
        public List<ApiSearchGifs> related_gifs;
    }

    public static class ApiSearchGifsResponse extends ApiResponse {
        public ApiSearchGifsData data;
    }

    public static class ApiSearchGifsData {
        public ApiList<ApiSearchGifs> gifs;
    }

    /**
     * Shares its simple name with the top-level search request class in this package; inside
     * ApiCommon this nested holder shadows it, so other code must write ApiCommon.ApiSearchGifs to
     * mean the entry.
     */
    public static class ApiSearchGifs {
        public String uid;
        public int width;
        public int height;
        public String uri;
    }

    public static class ApiUserResponse extends ApiResponse {
        public ApiUserData data;
    }

    /**
     * Login reply data; user.token is the value AppContext.login saves before the rest of the
     * login path runs.
     */
    public static class ApiUserData {
        public int is_new;
        public ApiUser user;
    }

    /**
     * Full profile built on ApiUserBrief; user_brief is a second, nested brief record alongside
     * this user's own inherited brief fields.
     */
    public static class ApiUser extends ApiUserBrief {
        public String token;
        public int follower_c;              //	收听我的人数
        public int following_c;             //	我收听的人数
        public int feed_c;
        public String city;                 //	城市
        public ApiUserBrief user_brief;     //	关系用户
        public String mood;                 //	心情
        public String thread;
        public String bgimg;
        public int view_c;                  //	主页浏览人数
        public int viewed_c;                //	被浏览数
        public int reputation;              //	声望
        public int comment_c;               //	评论数
        public String stats_txt;
        public int relationship;            //	关系, 见 RELATIONSHIP_*


        /**
         * Reads the gender field inherited from ApiUserBrief.
         */
        public String getGenderString() {
            return getGenderString(gender);
        }

        /**
         * Maps 1 to 男 and 2 to 女; GENDER_SECRET (0) and any other value, e.g. 7 or -1, fall to the
         * default 保密, so the result is never null.
         */
        public static String getGenderString(int gender) {
            String genderString;
            switch (gender) {
                case GENDER_MALE:
                    genderString = "男";
                    break;
                case GENDER_FEMALE:
                    genderString = "女";
                    break;
                default:
                    genderString = "保密";
                    break;
            }
            return genderString;
        }
    }

    public static class ApiUserBriefsResponse extends ApiResponse {
        public ApiUserBriefsData data;
    }

    public static class ApiUserBriefsData {
        public ApiList<ApiUserBrief> users;
    }

    public static class ApiUserBriefResponse extends ApiResponse {
        public ApiUserBriefData data;
    }

    public static class ApiUserBriefData {
        public ApiUserBrief user;
    }

    /**
     * Smallest user record: the base of ApiUser and the type User stores as its userInfo.
     */
    public static class ApiUserBrief {
        public String uid;
        public String nickname;
        public String avatar;
        public int gender;

    }

    public static class ApiUserPhoneCodeResponse extends ApiResponse {
        public ApiUserPhoneCode data;
    }

    public static class ApiUserPhoneCode {
        public String code;
    }

    /**
     * Generic page holder reused, through its type parameter, by the gif search and user-brief
     * list replies.
     */
    public static class ApiList<T> {
        public int offset;
        public int limit;
        public int count;
        public List<T> items;
    }

    /**
     * Base of every *Response class here, so any reply's status is read from meta whatever its
     * data type.
     */
    public static class ApiResponse {
        public ApiMeta meta;
    }

    /**
     * Field defaults are 0 and empty strings, so an ApiMeta that nothing overwrites reads as code
     * 0 with no error text rather than nulls.
     */
    public static class ApiMeta {
        public int code = 0;
        public String error = "";
        public String message = "";


    }
}
