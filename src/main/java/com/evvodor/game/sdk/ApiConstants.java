/*
 * Holds the server endpoints, the request and response field names, and the numeric result codes
 * used by the SDK's HTTP calls. getBaseUrl picks the host, and each *_PATH constant begins with
 * "/" so it can be appended directly to that host. ParamKeys supplies the names used both in query
 * strings and in the payInfo bundle that callers fill. ResultCode holds the values a response's
 * code field is compared against.
 */
package com.evvodor.game.sdk;

public class ApiConstants {

    /**
     * The URL is resolved again on every call, so changing the debug flag or the "gump.api.url"
     * system property affects the next request built. A set system property overrides both hosts.
     * Java evaluates arguments first, so GameSDK.getSettings() is read even when the property is
     * set and must already return settings.
     */
    public static String getBaseUrl() {

        return System.getProperty("gump.api.url", GameSDK.getSettings().isDebug ?
                DEV_URL :
                PROD_URL);
    }

    /**
     * Neither host ends with "/"; the leading slash on each path supplies the separator, so a path
     * appended to PROD_URL yields one slash between host and path.
     */
    public static final String PROD_URL = "https://api.sdk-service.example";

    public static final String DEV_URL = "http://dev.sdk-service.example";

    public static final String QUICK_REG_LOGIN_PATH = "/v5/quick/reg_login.do";

    public static final String GUMP_REG_PATH = "/v5/gump/reg.do";

    public static final String GUMP_LOGIN_PATH = "/v5/gump/login.do";

    public static final String SESSION_KEY_CHECK_PATH = "/v5/check/session_key.do";

    // facebook api

    public static final String FACEBOOK_LOGIN_PATH = "/facebook/loginsdk.do";

    public static final String VK_LOGIN_PATH = "/v5/vk/login.do";

    public static final String FACEBOOK_PARAM_PATH = "/v1/facebookparam.do";

    public static final String SDK_INIT_PATH = "/v2/init/sdk.do";

    public static final String MOD_PASSWD_PATH = "/v5/user/mod_passwd.do";

    public static final String RESET_PASSWD_PATH = "/v5/user/reset_passwd.do";

    public static final String FACEBOOK_INIT_LOGIN_PATH = "/v5/facebook/init_login.do";

    public static final String FACEBOOK_CHECK_LOGIN_PATH = "/v5/facebook/checklogin.do";

    public static final String CONTENT_DISPLAY_SWITCH_PATH = "/content_display_switch.do";

    // google

    public static final String GOOGLE_INIT_LOGIN_PATH = "/v5/google/init_login.do";

    public static final String GOOGLE_CLIENT_LOGIN_PATH = "/v5/google/client_login.do";


    // wechat

    public static final String WECHAT_ACCESS_TOKEN_PATH = "/wechat/update/accesstoken.do";

    public static final String WECHAT_LOGIN_PATH = "/v5/check/wechat_login.do";

    public static final class Counter
    {
        public static int count;
    }

    // LINE Game

    public static final String LINE_INIT_LOGIN_PATH = "/v5/line/init_login.do";

    public static final String LINE_LOGIN_PATH = "/v5/check/line_login.do";

    // Google pay

    public static final String INIT_GOOGLE_PATH = "/v1/init_google.do";

    public static final String GENERATE_ORDER_PATH = "/v1/order/generate.do";

    public static final String BASE_DATA_PATH = "/v2/pay/baseData.do";

    public static final String GP_PAY_PATH = "/v1/pay/gp.do";
    
    public static final String PAY_PATH = "/p/pay.do";

    public static final String APP_EXCHANGE_PATH = "/v1/pay/appExchange.do";
    
    public static final String MYCARD_BILLING_INFO_PATH = "/v1/pay/mycard_billing_info.do";

    /**
     * The parameter keys.
     */
    public static final class ParamKeys {

        /**
         * The names here are read both when building query strings and when pulling values out of
         * the payInfo bundle, so whoever fills that bundle must use these same keys.
         */
        public static String gpKey = "gp_key";

        public static String gpSkuId = "gp_skuId";

        public static String email = "email";

        public static String passwd = "passwd";

        public static String encrypt = "encrypt";

        public static String deviceId = "deviceId";

        public static String oldPwd = "oldPwd";

        public static String newPwd = "newPwd";

        public static final String orderId = "orderId";

        public static String code = "code";

        /**
         * The wire name is "msg", not "message"; renaming the field does not change the key sent
         * or read.
         */
        public static String message = "msg";

        public static final String appId = "appId";

        public static final String appKey = "appKey";

        public static final String fromSource = "from";

        public static final String userId = "userId";

        public static String serialNo = "serialNo";

        public static String pinNo = "pinNo";

        public static final String channelId = "channelId";

        public static String subPayGateId = "subPayGateId";

        /**
         * The result page query in RechargeActivity writes a literal "oid=" rather than reading
         * this field, so changing this value does not change that URL.
         */
        public static String oid = "oid";

        public static String serviceId = "serviceId";

        public static final String sessionKey = "sessionKey";

        public static String payInfo = "payInfo";

        public static String payment = "payment";

        public static String amount = "amount";

        public static String product = "product";

        public static String roleId = "roleId";

        public static String serverId = "serverId";

        public static String extraInfo = "extraInfo";

        public static String url = "url";

        public static String urlQuery = "url_query";

        public static String packageName = "package_name";

        public static String gameVersion = "game_ver";

        public static String operatingSystem = "os";

    }

    /**
     * These are compared with the integer stored under ParamKeys.code in a JSON response.
     * RechargeActivity continues with Google billing only when that integer equals SUCCESS
     * (100000). Any other value, including the default 0 from optInt when the field is absent, is
     * only logged.
     */
    public static final class ResultCode {
        // Successfully executed.
        public static final int SUCCESS = 100000;

        public static final int AUTH_FAILED = 100010;

        public static final int SESSION_EXPIRED = 100011;

        public static final int ACCOUNT_LOCKED = 100012;

        public static final int PAYMENT_PENDING = 100015;

        public static final int ORDER_CLOSED = 100016;

    }
}
