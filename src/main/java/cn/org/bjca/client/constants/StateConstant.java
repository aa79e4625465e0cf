/*
 * Lists the status codes for the client, grouped by thousands: 0 for success, 10xxx for
 * parameters, 20xxx for system, 30xxx for business, 40xxx for files, 50xxx for certificate storage
 * and 60xxx for TCP. Per-parameter codes are derived from base values, and a final group of
 * nine-digit codes stands apart from these ranges.
 */
package cn.org.bjca.client.constants;

public class StateConstant {

    // 正常响应编码
    public static final int SUCCESS_RESP = 0;

    // 接口输入参数错误错误码
    public static final int ERR_PARAM_NUM_NOT_ENOUGH = 10002;

    /**
     * The parameter codes 10010, 10020 and 10030 have the same values as errorcode_node_1,
     * errorcode_node_2 and errorcode_node_3 further down.
     */
    public static final int ERR_PARAM_TYPE_CONVERSION = 10004;

    public static final int ERR_PARAM_LENGTH_OVER_LONG = 10010;

    public static final int ERR_PARAM_VAL_OUT_OF_RANGE = 10020;

    public static final int ERR_PARAM_NOT_VALID = 10030;

    // 存储设备错误编码
    public static final int SDF_NO_PRIVATEKEY_ACCESS_RIGHT = 10060;

    // 系统错误编码
    public static final int ERR_SYSTEM_SERVICE_UNAVAILABLE = 20000;// 服务不可用

    /**
     * 20001–20004 here share their numbers with PDFConstant's server codes but not their meaning,
     * so a code must be read together with the class that produced it.
     */
    public static final int ERR_SYSTEM_MSG_RECEIVE_UNCOMPLETED = 20001; // 消息接收不完整

    public static final int ERR_SYSTEM_CODE_UNSUPPORTED = 20002; // 客户端响应码不支持

    public static final int ERR_SYSTEM_BASE64 = 20003; // Base64编码/解码异常

    public static final int ERR_SYSTEM_CALL_IP_OVERFLOW = 20004; // 系统请求IP受限

    // 业务处理错误编码
    public static final int ERR_BIZ_DEAL_EXCEPTION = 30000; // 业务处理异常

    /**
     * 30001–30003 likewise collide with PDFConstant's client-side codes 30001–30003.
     */
    public static final int ERR_BIZ_DEAL_FAIL = 30001; // 业务处理失败

    public static final int ERR_BIZ_DEAL_TIMEOUT = 30002; // 业务请求超时

    public static final int ERR_BIZ_ID_UNSUPPORTED = 30003; // 业务编号不支持

    // 文件操作错误编码
    public static final int ERR_FILE_NOT_FOUND = 40001; // 加解密文件未找到

    public static final int ERR_FILE_CREATE_READ_STREAM = 40002; //创建文件读取流

    public static final int ERR_FILE_CLOSE_READ_STREAM = 40003; //关闭文件读取流

    public static final int ERR_FILE_CREATE_WRITE_STREAM = 40004;  //创建文件写入流

    public static final int ERR_FILE_CLOSE_WRITE_STREAM = 40005; //关闭文件写入流

    public static final int ERR_FILE_SAVE_FAIL = 40006; //保存文件失败

    public static final int ERR_FILE_READ_FAIL = 40007; //读取文件失败

    // 数据库操作错误编码
    public static final int ERR_DB_OPERATE_EXCEPTION = 50000; //执行异常

    public static final int ERR_DB_SIGN_KEY_CERTS_NOT_EXIST = 50101; // 签名KEY证书在当前路径下不存在

    public static final int ERR_DB_SIGN_KEY_CERTS_EXIST = 50102; // 签名KEY证书在当前路径下已存在

    public static final int ERR_DB_SIGN_KEY_CERTS_SAVE_FAIL = 50103; //签名KEY证书保存文件失败

    public static final int ERR_DB_ENCRYPT_KEY_CERTS_NOT_EXIST = 50104; //加密KEY证书在当前路径下不存在

    public static final int ERR_DB_ENCRYPT_KEY_CERTS_EXIST = 50105; //加密KEY证书在当前路径下已存在

    public static final int ERR_DB_ENCRYPT_KEY_CERTS_SAVE_FAIL = 50106; //加密KEY证书保存文件失败

    public static final int ERR_DB_TS_KEY_CERTS_NOT_EXIST = 50201; //TS证书在当前路径下不存在

    public static final int ERR_DB_TS_KEY_CERTS_EXIST = 50202; //TS证书在当前路径下已存在

    public static final int ERR_DB_TS_KEY_CERTS_SAVE_FAIL = 50203; //TS证书保存文件失败

    // TCP连接异常
    public static final int ERR_TCP_CONN_TIMEOUT = 60001; //连接超时

    public static final int ERR_TCP_CONN_REFUSED = 60002; //连接被拒绝

    public static final int ERR_TCP_CONN_INVALID = 60003; //无效连接

    /**
     * Each base below yields codes for the first to the fifth parameter by adding the parameter's
     * position.
     */
    public static final int errorcode_node_1 = 10010;// 文件长度超过范围

    public static final int errorcode_node_2 = 10020; // 文件值超过范围

    public static final int errorcode_node_3 = 10030; // 文件参数不符合

    public static final int errorcode_node_4 = 10040; // 远程错误

    /**
     * Gives 10011 for the first parameter up to 10015 for the fifth.
     */
    public static final int parameter_first_toolong = errorcode_node_1 + 1;

    public static final int parameter_second_toolong = errorcode_node_1 + 2;

    public static final int parameter_third_toolong = errorcode_node_1 + 3;

    public static final int parameter_fourth_toolong = errorcode_node_1 + 4;

    public static final int parameter_fifth_toolong = errorcode_node_1 + 5;

    /**
     * Gives 10021 to 10025; the first of these equals PDFConstant.PARAMETER_FIRST_OUTRANGE.
     */
    public static final int parameter_first_outrange = errorcode_node_2 + 1;

    public static final int parameter_second_outrange = errorcode_node_2 + 2;

    public static final int parameter_third_outrange = errorcode_node_2 + 3;

    public static final int parameter_fourth_outrange = errorcode_node_2 + 4;

    public static final int parameter_fifth_outrange = errorcode_node_2 + 5;

    /**
     * Gives 10031 to 10035.
     */
    public static final int parameter_first_invalid = errorcode_node_3 + 1;

    public static final int parameter_second_invalid = errorcode_node_3 + 2;

    public static final int parameter_third_invalid = errorcode_node_3 + 3;

    public static final int parameter_fourth_invalid = errorcode_node_3 + 4;

    public static final int parameter_fifth_invalid = errorcode_node_3 + 5;

    /**
     * Same value as ERR_PARAM_NUM_NOT_ENOUGH, so either name matches a 10002 code.
     */
    public static final int parameter_not_enough = 10002;

    /**
     * 10001 and 10003 sit either side of 10002, below the length-error base of 10010.
     */
    public static final int normal_return_false = 10001;

    /**
     * An alias of SUCCESS_RESP, so both names always compare equal.
     */
    public static final int normal_return_success = SUCCESS_RESP;

    public static final int normal_return_null = 10003;

    /**
     * Same value as PDFConstant.NORMAL_UNKOWN_ERROR.
     */
    public static final int normal_unkown_error = 1;

    /**
     * Unlike the rest of the class, these codes are not final: an assignment anywhere changes them
     * for every reader, and they cannot be used as switch case labels.
     */
    public static int CONNECT_SERVER_FAIL_ERROR_CODE = 301000307;

    public static int UNKNOWN_ERROR_CODE = 301000303;

    public static int PARAMETERS_TOO_BIG_ERROR_CODE = 301000306;

    public static int PARAMETERS_FORMAT_ERROR_CODE = 301000305;

    public static int PARAMETERS_IS_NULL_ERROR_CODE = 301000304;

    /**
     * With its neighbours, this fills 301000301 to 301000307, one code per value.
     */
    public static int INDEX_OUTOF_RANGE_ERROR_CODE = 301000302;

    public static int NULL_POINT_ERROR_CODE = 301000301;

}
