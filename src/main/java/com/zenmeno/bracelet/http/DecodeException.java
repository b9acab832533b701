/*
 * Carries an integer result code from the server alongside an exception and turns such codes into
 * user-facing text. The code field is set once by either constructor and read back through
 * getCode. The static checkCode maps a code to a string from the application's resources, falling
 * back to the generic service error text for any code it has no case for. The int constants name
 * the codes the switch and callers compare against.
 */
package com.zenmeno.bracelet.http;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;

/**
 * 解码异常（用于捕获服务端返回不正常的结果）
 */
public class DecodeException extends Exception {
    private static final long serialVersionUID = -9147759948617047845L;

    /**
     * Server result code this exception was built with; compare it against the constants below.
     */
    private int code;

    public int getCode() {
        return code;
    }

    /**
     * Leaves the message null; use checkCode(code) when text is needed for display.
     */
    public DecodeException(int code) {
        super();
        this.code = code;
    }

    /**
     * Keeps a detail message alongside the code; the message is not looked up from the code.
     */
    public DecodeException(String detailMessage, int code) {
        super(detailMessage);
        this.code = code;
    }

    /**
     * Zero is the success value; checkCode returns the plain literal "success" for it rather than
     * a resource string.
     */
    public static final int SUCCESS = 0;
    /**
     * The 1100-1107 group has no case in checkCode, so each of these falls through to the generic
     * service error text.
     */
    public static final int CREATE_HEALTH_GROUP_REACHED_MAX_NUMBER = 1100;//创建圈子达限制
    public static final int JOIN_HEALTH_GROUP_NOT_EXIST = 1101;//圈子不存在
    public static final int JOIN_HEALTH_GROUP_HAS_JOINED = 1102;//已加入圈子
    public static final int GROUP_MEMBERS_HAVE_REACHED_LIMIT = 1103;//圈子成员已达限制
    public static final int USER_NO_EXIST = 1104;//用户不存在
    public static final int NO_PERMISSION_TO_DELETE_GROUP = 1105;//没有权限删除该圈子
    public static final int USER_NOT_IN_GROUP = 1107;//用户没在该圈子内

    /**
     * Account, mobile and SMS codes 100-112; each has its own resource string in checkCode.
     */
    public static final int USER_AUTH_FAIL = 100;
    public static final int USER_NAME_NO_EXIST = 101;
    public static final int USER_PASSWORD_ERROR = 102;
    public static final int USER_NAME_INVALID = 103;
    public static final int USER_PASSWORD_INVALID = 104;
    public static final int USER_MOBILE_FORMAT_ERROR = 105;
    public static final int USER_MOBILE_INVALID = 106;
    public static final int MOBILE_CHECK_CODE_ERROR = 107;
    public static final int USER_NAME_REPEATED = 108;
    public static final int USER_MOBILE_REPEATED = 109;
    public static final int USER_MOBILE_NO_EXIST = 110;
    public static final int SMS_SEND_FAILURE = 111;
    public static final int USER_NOT_LOGGED = 112;

    public static final int FAMILY_USER_NOT_FOUN = 1006;
    public static final int VERSION_UPDATE_FAILURE = 300;
    public static final int USER_FEEDBACK_INVALID = 301;

    /**
     * Parameter and JSON codes share the 1000+ range with FAMILY_USER_NOT_FOUN above.
     */
    public static final int PARAM_NOT_VALID = 1022;
    public static final int PARAM_MISS = 1023;
    public static final int JSON_ERROR = 1024;

    public static final int BAD_REQUEST = 400;//请求的语法错误，服务器无法理解
    public static final int UNAUTHORIZED = 401;//会话无效
    public static final int FORBIDDEN = 403;//拒绝执行，参数定义有死锁
    public static final int NOT_FOUND = 404;//请求的资源(网页等)不存在
    public static final int SIGN_INVALID = 405;//签名验证未通过
    public static final int SIGNCODE_NOT_INVALID = 406;//签名不存在
    public static final int SIGNCODE_INVALID_TOOFAST = 407;//请求次数太多

    /**
     * FEEDBACK_REPEAT and RESULT_OK have no case in checkCode and so yield the generic service
     * error text.
     */
    public static final int FEEDBACK_REPEAT = 113;//重复提交反馈信息
    public static final int SET_ERROR = 11111;  //密码或身份证格式错误时

    /**
     * Negative values: ERROR maps to the same text as the default branch, and REPUEST_FAIL maps to
     * the request_fail string.
     */
    public static final int ERROR = -1;
    public static final int REPUEST_FAIL = -2;
    public static final int RESULT_OK = 17;

    /**
     * Returns display text for a server code and never returns null for an unknown code. The
     * application resources are read before the switch, even for SUCCESS, so the application
     * instance must be available. For example, 1103 has no case, so msg keeps its initial
     * service_error value; 102 selects user_password_error.
     */
    public static String checkCode(int code) {
        // Default text, kept for any code without a case.
        String msg = BraceletApp.getInstance().getResources()
                .getString(R.string.service_error);
        switch (code) {
            case SUCCESS:
                msg = "success";
                break;
            case REPUEST_FAIL:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.request_fail);
                break;
            case ERROR:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.service_error);
                break;
            case USER_AUTH_FAIL:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.user_auth_fail);
                break;
            case BAD_REQUEST:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.bad_request);
                break;
            case NOT_FOUND:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.not_found);
                break;
            case FORBIDDEN:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.forbidden);
                break;
            case PARAM_MISS:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.param_miss);
                break;
            case JSON_ERROR:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.json_error);
                break;
            case UNAUTHORIZED:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.inauthorized);
                break;
            case PARAM_NOT_VALID:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.param_not_valid);
                break;

            case USER_MOBILE_NO_EXIST:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.user_mobile_no_exist);
                break;
            case USER_MOBILE_REPEATED:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.user_mobile_repeated);
                break;
            case USER_NAME_REPEATED:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.user_name_repeated);
                break;
            case USER_PASSWORD_INVALID:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.user_password_invalid);
                break;
            case USER_NAME_INVALID:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.user_name_invalid);
                break;
            case USER_MOBILE_FORMAT_ERROR:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.user_mobile_format_error);
                break;
            case USER_PASSWORD_ERROR:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.user_password_error);
                break;
            case MOBILE_CHECK_CODE_ERROR:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.mobile_check_code_error);
                break;
            case USER_MOBILE_INVALID:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.user_mobile_invalid);
                break;
            case USER_NAME_NO_EXIST:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.user_name_no_exist);
                break;
            case FAMILY_USER_NOT_FOUN:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.family_user_not_foun);
                break;
            case VERSION_UPDATE_FAILURE:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.version_update_failure);
                break;
            case USER_FEEDBACK_INVALID:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.user_feedback_invalid);
                break;
            case SMS_SEND_FAILURE:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.sms_send_failure);
                break;
            case USER_NOT_LOGGED:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.user_not_logged);
                break;
            case SIGN_INVALID:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.sign_invalid);
                break;
            case SIGNCODE_NOT_INVALID:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.signcode_not_invalid);
                break;
            case SIGNCODE_INVALID_TOOFAST:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.signcode_invalid_toofast);
                break;
            case SET_ERROR:
                msg = BraceletApp.getInstance().getResources()
                        .getString(R.string.login_set_error);
                break;
            // Unlisted codes, for example 1100 or 113, leave msg as the service_error text set
            // above.
            default:
                break;
        }

        return msg;
    }
}
