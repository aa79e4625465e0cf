/*
 * Builds Chinese-language log text for client calls: one helper formats a failed interface call,
 * one renders a varargs argument list, and one maps a numeric stateId to a readable message. Codes
 * without a case fall back to a generic message that quotes the code. The class keeps no state, so
 * its static methods can be called in any order and from any thread. The factory at the end only
 * hands out a new ParamValidator on each call.
 */
package cn.org.bjca.client.utils;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * 返回信息工具类
 *
 */
public class MsgUtil {

	/**
	 * 生成错误日志字符串
	 * @param stateId
	 * @param errMsg
	 * @param detailMsg
	 * @param interfaceName
	 * @return
	 */
	public static String makeErrorLog(int stateId, String errMsg, String detailMsg, String interfaceName) {
		// MessageFormat fills {0} to {3} in argument order, so interfaceName comes first in the
		// text even though it is the last parameter; null strings print as null.
		String errorMsg = MessageFormat.format("接口{0}调用失败：[stateId={1},errMsg={2},detailMsg={3}]",
				interfaceName, stateId, errMsg, detailMsg);

		return errorMsg;
	}

	/**
	 * 格式化输出变长参数列表
	 * @param params	变长参数
	 * @return
	 */
	public static String makeParamsLog(Object... params) {
		// A null array leaves the buffer empty, so the result is an empty string with no header.
		// An empty array still gives the header with count 0 and empty brackets.
		StringBuffer sb = new StringBuffer();
		if (params != null) {
			final int paramNum = params.length;
			sb.append("方法参数个数为" + paramNum + "个，请求数据为[");
			for (int s = 0; s < paramNum; s++) {
				Object obj = params[s];
				final String val;
				// byte arrays are listed element by element, because String.valueOf on an array
				// would only give its type and hash. Null elements go to String.valueOf and print
				// as null.
				if (obj instanceof byte[]) {
					val = Arrays.toString((byte[])obj);
				} else {
					val = String.valueOf(obj);
				}
				sb.append("param" + s + "=" + val);
				// The comma goes only between entries; for example, params (7, null) gives
				// param0=7,param1=null.
				if (s < paramNum - 1) {
					sb.append(",");
				}
			}
			sb.append("]");
		}

		return sb.toString();
	}

	/**
	 * 根据错误码获取错误信息
	 * @param stateId
	 * @return
	 */
	public static String getErrMsgByStateId(int stateId) {
		// The fallback is set before the switch, so any code with no matching case, including the
		// default branch, returns this generic text with the code.
		String retMsg = MessageFormat.format("超出预期的错误码(stateId={0})", stateId);

		switch (stateId) {

			// ******************Server Error******************
			// 服务处理异常 
			case 30000:
				retMsg = "服务业务处理过程异常";
				break;
			// 服务业务处理失败
			case 30001:
				retMsg = "服务业务处理失败";
				break;
			// 变长参数个数和输入参数个数不同
			case 10002:
				retMsg = "参数传递个数与服务期望不符";
				break;
			// 服务返回空值
			case 10003:
				retMsg = "服务返回空值，查询结果为空";
				break;
			// 服务端参数类型转换错误
			case 10004:
				retMsg = "服务端参数类型转换错误";
				break;
			// 服务业务ID不存在
			case 30003:
				retMsg = "业务ID不被服务支持";
				break;
			// 服务数据库操作异常
			case 50000:
				retMsg = "服务数据库操作异常";
				break;
			// server不可用
			case 20000:
				retMsg = "服务不可用";
				break;
			// server接收消息不完整
			case 20001:
				retMsg = "服务接收消息不完整";
				break;
			// 系统编码不被服务支持
			case 20002:
				retMsg = "系统编码不被服务支持";
				break;
			// server base64 base64编解码错误
			case 20003:
				retMsg = "服务Base64编解码错误";
				break;
			// server的ip超过连接数限制
			case 20004:
				retMsg = "服务当日IP连接数量已达上限,服务拒绝连接";
				break;

			// ****************Server File Error**************
			// 不存在系统文件
			case 40001:
				retMsg = "服务不存在系统文件";
				break;
			// 创建读文件流对象错误
			case 40002:
				retMsg = "服务创建读文件流对象错误";
				break;
			// 关闭读文件流对象错误
			case 40003:
				retMsg = "服务关闭读文件流对象错误";
				break;
			// 创建写文件流对象错误
			case 40004:
				retMsg = "服务创建写文件流对象错误";
				break;
			// 关闭写文件流对象错误
			case 40005:
				retMsg = "服务关闭写文件流对象错误";
				break;
			// 服务文件保存错误
			case 40006:
				retMsg = "服务保存文件失败";
				break;
			// 服务文件读取错误
			case 40007:
				retMsg = "服务读取文件失败";
				break;

			// ****************Server db Error****************
			// 签名证书或密钥不存在
			case 50101:
				retMsg = "签名证书或密钥不存在";
				break;
			// 签名证书或密钥已存在
			case 50102:
				retMsg = "签名证书或密钥已存在";
				break;
			// 签名证书或密钥保存失败
			case 50103:
				retMsg = "签名证书或密钥保存失败";
				break;
			// 加密证书或密钥不存在
			case 50104:
				retMsg = "加密证书或密钥不存在";
				break;
			// 加密证书或密钥已存在
			case 50105:
				retMsg = "加密证书或密钥已存在";
				break;
			// 加密证书或密钥保存失败
			case 50106:
				retMsg = "加密证书或密钥保存失败";
				break;
			// 时间戳证书或密钥不存在
			case 50201:
				retMsg = "时间戳证书或密钥不存在";
				break;
			// 时间戳证书或密钥已存在
			case 50202:
				retMsg = "时间戳证书或密钥已存在";
				break;
			// 时间戳证书或密钥保存失败
			case 50203:
				retMsg = "时间戳证书或密钥保存失败";
				break;

			// **************Client connectError*****************
			// 连接超时
			case 60001: 
				retMsg = "TCP连接超时";
				break;
			// 连接被拒绝
			case 60002:
				retMsg = "TCP连接被拒绝";
				break;
			// 无可用TCP连接
			case 60003:
				retMsg = "TCP连接不可用";
		    	break;
			
			// ***************Client validline********************
			// 第几个参数数据长度不合法，超出限制(返回的错误码为:10010-10019，根据最后一位错误码可以找到对应的参数)
			case 10010:
			case 10011:
			case 10012:
			case 10013:
			case 10014:
			case 10015:
			case 10016:
			case 10017:
			case 10018:
			case 10019:
				// The offset from 10010 gives the parameter index: 10013 gives 3, and 10010 gives
				// 0.
				retMsg = MessageFormat.format("第{0}个参数数据长度不合法，超出限制", stateId - 10010);
				break;

			// 第几个参数数据不被支持，超出指定范围(返回的错误码为:10020-10029，根据最后一位错误码可以找到对应的参数)
			case 10020:
			case 10021:
			case 10022:
			case 10023:
			case 10024:
			case 10025:
			case 10026:
			case 10027:
			case 10028:
			case 10029:
				// 10021 is the only code in this range with its own fixed text, and it is checked
				// before the index formula.
				if (stateId == 10021) {
					retMsg = "The application name is not exist !";
				} else {
					retMsg = MessageFormat.format("第{0}个参数数据不被支持，超出指定范围", stateId - 10020);
				}
				break;

			// 参数校验未通过( statecode: 10030-10039 )
			case 10030:
			case 10031:
			case 10032:
			case 10033:
			case 10034:
			case 10035:
			case 10036:
			case 10037:
			case 10038:
			case 10039:
				// num 0 (code 10030) names no parameter, so the text without an index is used;
				// 10035 gives parameter 5.
				int num = stateId - 10030;
				if (num > 0) {
					retMsg = MessageFormat.format("第{0}个参数数据校验不通过", num);
				} else {
					retMsg = "参数数据校验不通过";
				}
				break;

			default:
				break;
		}
		
		return retMsg;
	}

	/**
	 * 构造一个参数校验类
	 * @return
	 */
	public static ParamValidator makeParamValidator() {
		// Each call builds a new instance, so callers never share a validator through this method.
		return new ParamValidator();
	}

}
