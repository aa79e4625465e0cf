/*
 * Turns HTTP status codes into messages for the user.
 */
package velvirio.sc_network.utils;

public class HttpStatusUtil {

    /** A message for an HTTP status code that is not a success. */
    public static String dealHttpCode(int code) {
        switch (code) {
            case 400:
                return "请求参数错误(400)";
            case 401:
                return "未授权，请重新登录(401)";
            case 403:
                return "拒绝访问(403)";
            case 404:
                return "请求的资源不存在(404)";
            case 408:
                return "请求超时(408)";
            case 500:
                return "服务器内部错误(500)";
            case 502:
                return "网关错误(502)";
            case 503:
                return "服务不可用(503)";
            case 504:
                return "网关超时(504)";
            default:
                return "网络请求失败(" + code + ")";
        }
    }
}
