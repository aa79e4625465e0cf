/*
 * Wraps one int, boolean, String or byte array as an untyped value, so that mixed arguments can be
 * turned into bytes. The constructor fixes the runtime type, and toBytes and getLength both branch
 * on it with instanceof. getLength reports a byte count for the same value that toBytes encodes.
 */
package cn.org.bjca.client.entity;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.utils.ArrayByteUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class ParamEntity {
	public ParamEntity(int Int){
		param = null;
		param = Integer.decode("" + Int);
	}
	public ParamEntity(boolean Bool){
		param = null;
		param = Bool;
	}
	public ParamEntity(String Str){
		param = Str;
	}
	public ParamEntity(byte[] Byte){
		param = Byte;
	}
	
	public byte[] toBytes(){
		if(param instanceof Integer){
			return ArrayByteUtil.intToByte((int) param);
		}else if(param instanceof String){
			// The charset name comes from PropertiesConfig, and Charset.forName throws if that
			// name is unknown.
			return ((String) param).getBytes(Charset.forName(PropertiesConfig.getEncoding()));
		}else if(param instanceof byte[]){
			// No copy is made, so later changes to the caller's array change what is sent.
			return ((byte[]) param);
		}else if(param instanceof Boolean){
			byte[] result = new byte[1];
			// true becomes the single byte 1 and false becomes 0, which is why getLength returns 1
			// here.
			result[0] = (byte) ((Boolean) param?1:0);
			return result;
		}
		// Reached when a null String or array was passed in; getLength then gives 0.
		return null;
	}
	
	public int getLength() throws UnsupportedEncodingException{
		if(param instanceof Integer){
			return ArrayByteUtil.intToByte((int) param).length;
		}else if(param instanceof String){
			return ((String) param).getBytes(Charset.forName(PropertiesConfig.getEncoding())).length;
		}else if(param instanceof byte[]){
			return ((byte[]) param).length;
		}else if(param instanceof Boolean){
			return 1;
		}
		return 0;
	}
	private Object param = null;
}
