/*
 * Defines the numeric status codes and byte limits for PDF signing, and turns a code into message
 * text. The codes fall into groups: 0 and 1 for general success and failure, 30001–30005 for
 * checks on the client side, 20001–20010 for errors the server reports, and 10021. getErrorMsg
 * picks a message with a switch, writes it to the shared static errorMsg field, then returns that
 * field. The size limits work out to 10 × 1024 × 1024 = 10,485,760 bytes for a PDF and 20 × 1024 =
 * 20,480 bytes for a seal image.
 */
package cn.org.bjca.client.constants;

public class PDFConstant {
	
    /**
     * 签名操作成功状态
     */
    public static final int ERROR_SUCCESS = 0;
    
    /**
     * 签名操作失败状态
     */
    public static final int NORMAL_UNKOWN_ERROR = 1;
    
    /**
     * 文件格式状态
     */
    public static final int ERROR_FILE_FORMAT = 30001;
    
    /**
     * 文件不存在状态
     */
    public static final int ERROR_FILE_NOT_EXIST = 30002;
    
    
    /**
     * 签名位置超出范围
     */
    public static final int ERROR_OUT_FANGE = 30003;
    
    /**
     * 输入参数错误
     */
    public static final int ERROR_INPUT = 30004;
    
    /**
     * 连接服务端失败
     */
    public static final int ERROR_CONNECTION_FAILL=30005;
    
    /**
     * 服务待签名文档格式错误
     */
    public static final int ERROR_SERVER_FILE_FORMAT = 20001;
    
    /**
     * 服务待签名文档不存在
     */
    public static final int ERROR_SERVER_FILE_NOT_EXIST = 20002;
    
    /**
     * 服务签名位置超出范围
     */
    public static final int ERROR_SERVER_OUT_FANGE = 20003;
    
    /**
     * 服务端检测到输入参数错误
     */
    public static final int ERROR_SERVER_PRAMETER_INPUT = 20004;
    
    /**
     * 服务端检测到输入图片错误
     */
    public static final int ERROR_SERVER_IMAGE = 20005;

    /**
     * 服务端检测到输入图片不存在
     */
    public static final int ERROR_SERVER_IMAGE_NOT_EXIST = 20006;
    
    /**
     * 服务端生成模板未知错误
     */
    public static final int ERROR_SERVER_TEMPLATE_NOT_EXIST = 20007;
    
    /**
     * 服务端生成签名数据错误
     */
    public static final int ERROR_SERVER_PROPERTY = 20008;
    
    /**
     * 服务端生成预填数据错误
     */
    public static final int ERROR_SERVER_JPDFPREFETCH = 20009;
    
    /**
     * 服务端生成最终签名文档错误
     */
    public static final int ERROR_SERVER_JPDFSIGNER = 20010;
    
    /**
     * Holds the message chosen by the most recent getErrorMsg call; it starts empty, and
     * getErrorMsg is the only code here that writes it.
     */
    private static String errorMsg = "";
    
    /**
     * PDF签名文件扩展名
     */
    public static final String SUFFIX = ".pdf";
    /**
     * PDF签名文件最大长度(单位:B)
     */
    public static final long MAX_FILE_SIZE = 10*1024*1024 ;
    
    /**
     * 印章最大长度(单位:B)
     */
    public static final long MAX_IMAGE_SIZE = 20*1024;
    
    /**
     * An int, unlike the two long byte limits above, and its comment gives no unit.
     */
    public static final int MAX_FILE_LENGTH = 240;
    
    /**
     * 扩展信息最大长度(单位:B)
     */
    public static final int MAX_EXTINFO_LENGTH = 2048;
    
    /**
     * 本地 印章参数超出范围
     */
    public static final int PARAMETER_FIRST_OUTRANGE = 10021;
    
    
    /**
     * Every path through the switch assigns errorMsg, so the value returned always belongs to this
     * call's code and never to an earlier one.
     */
    public static String getErrorMsg(int errorCode) {
		// Case labels must be distinct compile-time constants, so adding a code whose value
		// matches an existing one fails to compile rather than silently shadowing it.
		switch (errorCode) {
			case ERROR_SUCCESS:
				// Success and most failure codes all yield an empty string, so callers must test
				// the code itself; an empty message does not mean the operation succeeded.
				PDFConstant.errorMsg = "";
				break;
			case NORMAL_UNKOWN_ERROR:
				PDFConstant.errorMsg = "";
				break;
			case ERROR_FILE_FORMAT:
				PDFConstant.errorMsg = "";
				break;
			case ERROR_FILE_NOT_EXIST:
				// The client code 30002 and the server code 20002 return the same text, so the
				// message alone does not show which side found the missing file.
				PDFConstant.errorMsg = "文件不存在！";
				break;
			case ERROR_OUT_FANGE:
				PDFConstant.errorMsg = "";
				break;
			case ERROR_INPUT:
				PDFConstant.errorMsg = "";
				break;
			case ERROR_CONNECTION_FAILL:
				PDFConstant.errorMsg = "没有建立连接！";
				break;
			case ERROR_SERVER_FILE_FORMAT:
				PDFConstant.errorMsg = "";
				break;
			case ERROR_SERVER_FILE_NOT_EXIST:
				PDFConstant.errorMsg = "文件不存在！";
				break;
			case ERROR_SERVER_OUT_FANGE:
				PDFConstant.errorMsg = "";
				break;
			case ERROR_SERVER_PRAMETER_INPUT:
				PDFConstant.errorMsg = "";
				break;
			case ERROR_SERVER_IMAGE:
				PDFConstant.errorMsg = "签章图片有错误！";
				break;
			case ERROR_SERVER_IMAGE_NOT_EXIST:
				PDFConstant.errorMsg = "签章图片不存在！";
				break;
			case ERROR_SERVER_TEMPLATE_NOT_EXIST:
				PDFConstant.errorMsg = "";
				break;
			case ERROR_SERVER_PROPERTY:
				PDFConstant.errorMsg = "";
				break;
			case ERROR_SERVER_JPDFPREFETCH:
				PDFConstant.errorMsg = "";
				break;
			case ERROR_SERVER_JPDFSIGNER:
				PDFConstant.errorMsg = "";
				break;
			// 10021 equals StateConstant.parameter_first_outrange (10020 + 1), so both classes
			// give this number the same value.
			case PARAMETER_FIRST_OUTRANGE:
				PDFConstant.errorMsg = "SecurityEngineDeal实例化的应用名称不存在！";
				break;
			// Any code not listed, for example 99999 or a StateConstant code such as 60001, gets
			// this generic text rather than an empty string.
			default:
				PDFConstant.errorMsg = "请查看错误代码说明书！";
				break;
		}
		// Returns the field just written, so each call replaces the message left by the previous
		// one.
		return PDFConstant.errorMsg;
    }
}
