/*
 * Client-side wrappers for cryptographic operations that are not computed here. Each public method
 * checks its byte-array arguments, packs them into a parameter list and sends them under a fixed
 * command code through sendAndReceiveMsg, reached via SuperEngine. The returned MessageEntity
 * carries a state and a body. State 0 hands the body back; any other state becomes two error-log
 * lines and a CommonClientException. Failed argument checks throw state 10030 before any message
 * is sent, and the class itself holds no fields or call order of its own.
 */
package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;
import cn.org.bjca.client.entity.MessageEntity;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.MsgUtil;
import cn.org.bjca.client.utils.ParamValidator;

/**
 * Every method repeats one sequence: validate, send, read state, then return or log and throw. A
 * new operation should copy it, including the choice of which arguments go through describeBytes
 * in the parameter log, because that choice differs between encrypt and decrypt wrappers.
 */
public class SecurityEngine implements SuperEngine {

	/**
	 * 对称解密数据 (Symmetric decryption of data)
	 * 
	 * @param key
	 *            解密密钥 (symmetric key)
	 * @param inData
	 *            待解密数据 (Data to be decrypted)
	 * @param encryptType
	 *            加密类型 (encryption type)
	 * @param iv
	 *            IV向量（IV vector）
	 * @param isPkcs5Padding
	 *            是否PKCS5填充 (whether PKCS5 padding is used)
	 * @return 解密数据(Decrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmDecryptDataIsPadding(byte[] key, byte[] inData, int encryptType, byte[] iv, boolean isPkcs5Padding)
			throws CommonClientException {
		// Only the three arrays are checked for null. encryptType and isPkcs5Padding are
		// primitives and go out with no range or value check in this method.
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("inData", inData).checkBytesNotNull("iv", iv);
		// A failed check throws state 10030 with the validator's result as detail. No message is
		// sent and this method writes no log line, so bad arguments leave no error log here.
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());// 校验参数
		}

		// The list follows the signature order: key, inData, encryptType, iv, flag. Unlike the CBC
		// wrappers below, the IV comes after the data here, so parameter order is set per command
		// rather than shared.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(1502,
				makeParamList(key, inData, encryptType, iv, isPkcs5Padding));

		// State 0 is the only success value. The body is returned directly, so a null or empty
		// body reaches the caller unchanged.
		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		// A failed reply's body is taken as error text and decoded with the platform default
		// charset. A null body leaves detail null rather than an empty string.
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil
				.errorlog(MsgUtil.makeErrorLog(state, msg, detail, "symmDecryptDataIsPadding"
						+ "(byte[] key, byte[] inData, int encryptType, byte[] iv, boolean isPkcs5Padding)"));
		// Only the key's length reaches the log through describeBytes. The ciphertext, type, IV
		// and padding flag are passed to makeParamsLog as they are.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), inData, encryptType, iv, isPkcs5Padding));

		// The exception carries the reply's own state, so callers can tell argument errors (10030)
		// from failures reported in the reply.
		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称解密数据(不填充) (Symmetric decryption data: Not padding)
	 * 
	 * @param key
	 *            解密密钥(symmetric key)
	 * @param inData
	 *            待解密数据(Data to be decrypted)
	 * @return 解密数据(Decrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmDecryptDataNoPadding(byte[] key, byte[] inData) throws CommonClientException {
		// This variant takes no IV, type or padding argument. Only key and inData are checked and
		// sent.
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());// 校验参数
		}

		// Key then data, under command 151. Nothing else distinguishes the request.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(151,
				makeParamList(key, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		// The method signature is written into the log text by hand, so renaming or changing
		// parameters means editing this string too.
		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail, "symmDecryptDataNoPadding(byte[] key, byte[] inData)"));
		// As in the padded variant, the key is reduced to its length while the ciphertext is
		// logged as passed.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), inData));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称加密数据(填充，SM4,CBC) Symmetric encryption data (padding, SM4, CBC)
	 * 
	 * @param key
	 *            加密密钥 （Symmetric key）
	 * @param iv
	 *            IV向量（IV vector）
	 * @param inData
	 *            待加密数据（Data to be encrypted）
	 * @return 加密数据(Encrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmEncryptDataCBCSM4(byte[] key, byte[] iv, byte[] inData) throws CommonClientException {
		// key, iv and inData are all required. The check runs before anything is sent, so a single
		// null argument aborts the whole call.
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());// 校验参数
		}

		// Order is key, iv, inData, which differs from symmDecryptDataIsPadding where iv follows
		// the data.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(144,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(
				MsgUtil.makeErrorLog(state, msg, detail, "symmEncryptDataCBCSM4(byte[] key, byte[] iv, byte[] inData)"));
		// For encryption both the key and the plaintext are reduced to lengths, and only the IV is
		// written as passed. For example, a 16-byte key and 100-byte input log as byte[16] and
		// byte[100].
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, describeBytes(inData)));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称加密数据(无填充，SM4,CBC) Symmetric encryption data (NoPadding, SM4, CBC)
	 * 
	 * @param key
	 *            加密密钥（Symmetric key）
	 * @param iv
	 *            IV向量（IV vector）
	 * @param inData
	 *            待加密数据 (data to be encrypted)
	 * @return 加密数据(Encrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmEncryptDataCBCSM4NoPadding(byte[] key, byte[] iv, byte[] inData) throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());// 校验参数
		}

		// This differs from symmEncryptDataCBCSM4 only in command 145 versus 144. Arguments,
		// checks and error handling match, so a change to one usually belongs in both.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(145,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail,
				"symmEncryptDataCBCSM4NoPadding(byte[] key, byte[] iv, byte[] inData)"));
		// Same masking as the padded SM4 encryption: key and plaintext appear as lengths only.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, describeBytes(inData)));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称解密数据(填充,SM4,CBC) Decryption of symmetric data (padding, SM4, CBC)
	 * 
	 * @param key
	 *            解密密钥(Symmetric key)
	 * @param iv
	 *            IV向量（IV vector）
	 * @param inData
	 *            待解密数据(data to be decrypted)
	 * @return 解密数据(Decrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmDecryptDataCBCSM4(byte[] key, byte[] iv, byte[] inData) throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());
		}

		// Command 154 is the decrypt side of the SM4 group, with the same key, iv, inData order as
		// the encrypt side.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(154,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(
				MsgUtil.makeErrorLog(state, msg, detail, "symmDecryptDataCBCSM4(byte[] key, byte[] iv, byte[] inData)"));
		// Decrypt wrappers pass inData to makeParamsLog whole; only the key goes through
		// describeBytes.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, inData));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称解密数据(无填充,SM4,CBC) Decryption of symmetric data (NoPadding, SM4, CBC)
	 * 
	 * @param key
	 *            解密密钥（symmetric key）
	 * @param iv
	 *            IV向量（IV vector）
	 * @param inData
	 *            待解密数据（data to be decrypted）
	 * @return 解密数据(Decrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmDecryptDataCBCSM4NoPadding(byte[] key, byte[] iv, byte[] inData)
			throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());// 校验参数
		}

		// 155 here against 154 for the padded SM4 decryption. No argument selects padding, only
		// the command code does.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(155,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail,
				"symmDecryptDataCBCSM4NoPadding(byte[] key, byte[] iv, byte[] inData)"));
		// Logging matches the padded SM4 decryption: key by length, IV and ciphertext as passed.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, inData));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称加密数据(填充，CBC) Symmetric encryption data (padding, CBC)
	 * 
	 * @param key
	 *            加密密钥 (symmetric key)
	 * @param iv
	 *            IV向量（IV vector）
	 * @param inData
	 *            待加密数据 (data to be encrypted)
	 * @return 加密数据(Encrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmEncryptDataCBC(byte[] key, byte[] iv, byte[] inData) throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());// 校验参数
		}

		// No argument picks an algorithm, so this and the SM4 wrapper differ only in command 142
		// versus 144.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(142,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(
				MsgUtil.makeErrorLog(state, msg, detail, "symmEncryptDataCBC(byte[] key, byte[] iv, byte[] inData)"));
		// As with other encryption wrappers, plaintext and key are logged as lengths only.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, describeBytes(inData)));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称加密数据(无填充，CBC) Symmetric encryption data (NoPadding, CBC)
	 * 
	 * @param key
	 *            加密密钥 (symmetric key)
	 * @param iv
	 *            IV向量（IV vector）
	 * @param inData
	 *            待加密数据 (data to be encrypted)
	 * @return 加密数据(Encrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmEncryptDataCBCNoPadding(byte[] key, byte[] iv, byte[] inData) throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());
		}

		// Command 143 pairs with 142 as the unpadded form; the checks and parameter order are the
		// same.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(143,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail,
				"symmEncryptDataCBCNoPadding(byte[] key, byte[] iv, byte[] inData)"));
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, describeBytes(inData)));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称解密数据(填充，CBC) Symmetric decryption data (padding, CBC)
	 */
	public byte[] symmDecryptDataCBC(byte[] key, byte[] iv, byte[] inData) throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());// 校验参数
		}

		// Command 152 is the padded decryption paired with 142, taking the same three arrays in
		// the same order.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(152,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(
				MsgUtil.makeErrorLog(state, msg, detail, "symmDecryptDataCBC(byte[] key, byte[] iv, byte[] inData)"));
		// The ciphertext and IV are logged whole, the key by length only.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, inData));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称解密数据(无填充，CBC) Symmetric decryption data (NoPadding, CBC)
	 */
	public byte[] symmDecryptDataCBCNoPadding(byte[] key, byte[] iv, byte[] inData) throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());// 校验参数
		}

		// Command 153 pairs with 152 as the unpadded form, so only the code distinguishes them.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(153,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail,
				"symmDecryptDataCBCNoPadding(byte[] key, byte[] iv, byte[] inData)"));
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, inData));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 私钥解密数据 Private key decryption of data
	 * 
	 * @param inData
	 *            待解密数据 (data to be decrypted)
	 * @return 解密数据(Decrypted data)
	 * @throws CommonClientException
	 */
	public byte[] priKeyDecrypt(byte[] inData) throws CommonClientException {
		// Only the data is taken and sent. No key or certificate argument exists on this call.
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());// 校验参数
		}

		// The single array is wrapped explicitly in an Object[] so it travels as one list element.
		// The same pattern is used for every one-argument call below.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(19,
				makeParamList(new Object[]{inData}));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail, "priKeyDecrypt(byte[] inData)"));
		// The whole input appears in the log, since nothing here goes through describeBytes.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{inData}));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 公钥加密 Public key encryption
	 * 
	 * @param cert
	 *            用来加密的证书 (The certificate used for encryption)
	 * @param inData
	 *            待加密数据 (Data to be encrypted)
	 * @return 加密数据(Encrypted data)
	 * @throws CommonClientException
	 */
	public byte[] pubKeyEncrypt(byte[] cert, byte[] inData) throws CommonClientException {
		// cert and inData are both required. Apart from non-null, no format check is made on the
		// certificate bytes.
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("cert", cert)
				.checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());// 校验参数
		}

		// Certificate first, data second, under command 18.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(18,
				makeParamList(cert, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail, "pubKeyEncrypt(byte[] cert, byte[] inData)"));
		// The certificate is logged as passed and the plaintext by length, matching the symmetric
		// encryption wrappers.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(cert, describeBytes(inData)));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 数字信封加密(EnvelopeData Encrypt) Digital envelope encryption (EnvelopeData Encrypt)
	 * 
	 * @param cert
	 *            用来加密的证书 (certificate for encryption)
	 * @param inData
	 *            待加密数据(data to be encrypted)
	 * @return 加密数据(Encrypted data)
	 * @throws CommonClientException
	 */
	public byte[] encodeEnvelopedData(byte[] cert, byte[] inData) throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("cert", cert)
				.checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());// 校验参数
		}

		// This takes the same arguments, checks and log masking as pubKeyEncrypt; only command 30
		// differs.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(30,
				makeParamList(cert, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail, "encodeEnvelopedData(byte[] cert, byte[] inData)"));
		// The certificate is written whole and the data as byte[n].
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(cert, describeBytes(inData)));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 数字信封解密(EnvelopeData Decrypt) Digital Envelope decryption(EnvelopeData Decrypt)
	 * 
	 * @param inData
	 *            待解密数据 (Data to be decrypted)
	 * @return 解密后的数据
	 * @throws CommonClientException
	 */
	public byte[] decodeEnvelopedData(byte[] inData) throws CommonClientException {
		// This is the counterpart of encodeEnvelopedData and takes only the envelope bytes.
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());// 校验参数
		}

		// Command 31 sits next to 30, the encoding call.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(31,
				makeParamList(new Object[]{inData}));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail, "decodeEnvelopedData(byte[] inData)"));
		// The envelope bytes are logged whole through the explicit Object[] wrapper.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{inData}));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 用指定密钥和IV做数字信封加密 Digital envelope encryption with a given key and IV
	 */
	public byte[] encodeEnvelopedDataByKeyAndIV(byte[] cert, byte[] inData, byte[] key,
			byte[] iv) throws CommonClientException {
		// All four arrays must be non-null; a caller-chosen key and IV are required, not optional.
		final ParamValidator validator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("cert", cert)
				.checkBytesNotNull("inData", inData).checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());
		}

		// Order is cert, inData, key, iv, so the caller's key and IV follow the data rather than
		// preceding it as in the symmetric wrappers.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(301,
				makeParamList(cert, inData, key, iv));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail,
				"encodeEnvelopedDataByKeyAndIV" + "(byte[] cert, byte[] inData, byte[] key, byte[] iv)"));
		// Certificate and IV are logged as passed, while data and key are reduced to lengths, for
		// example byte[32] for a 32-byte key.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(cert, describeBytes(inData), describeBytes(key), iv));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 按数据长度和指定密钥、IV生成P7数字信封 Builds a P7 envelope from the data length, key and IV
	 */
	public byte[] encodeP7EnvelopedDataByInDataLenAndKeyIV(byte[] cert, long inDataLength,
			byte[] key, byte[] iv) throws CommonClientException {
		// inDataLength is a primitive and is not validated. Zero or a negative length is passed on
		// as is, and only the three arrays are checked.
		final ParamValidator validator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("cert", cert)
				.checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());
		}

		// The length travels as the bytes from ArrayByteUtil.longToByte in the second slot, where
		// encodeEnvelopedDataByKeyAndIV places the data itself.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(302,
				makeParamList(cert, ArrayByteUtil.longToByte(inDataLength),
						key, iv));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail,
				"encodeP7EnvelopedDataByInDataLenAndKeyIV(byte[] cert, long inDataLength,"
						+ "byte[] key, byte[] iv)"));
		// The log takes the raw long, not its byte form, so a length of 1024 appears as the number
		// 1024.
		LoggerUtil.errorlog(
				MsgUtil.makeParamsLog(cert, inDataLength, describeBytes(key), iv));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 保存证书 Saves a certificate
	 */
	public boolean saveCert(byte[] base64Cert) throws CommonClientException {

		// The name suggests Base64 text, but only non-null is checked here; the content is not
		// decoded or inspected before sending.
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("base64Cert", base64Cert);
		if (validator.notValid()) {
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030), validator.getValidRes());// 校验参数
		}

		// The single certificate array is wrapped in an Object[] and sent under command 3001.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(3001, makeParamList(new Object[]{base64Cert}));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			// On success the body is read through ArrayByteUtil.byteToBoolean, so a reply with
			// state 0 can still yield false without any exception.
			return ArrayByteUtil.byteToBoolean(msgBody);
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail, "saveCert(byte[] base64Cert)"));
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{base64Cert}));

		// state 10001 is reported as false instead of an exception
		if (state == 10001) {
			// Logging has already run by this point, so a 10001 reply still leaves two error lines
			// even though the caller only sees false.
			return false;
		}
		// Any state other than 0 or 10001 throws, so callers must handle both a false result and
		// an exception.
		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * This reduces an array to its length for logging. A 16-byte key becomes "byte[16]", an empty
	 * array "byte[0]", and null stays null rather than becoming text.
	 */
	private static String describeBytes(byte[] data) {
		return (data == null) ? null : "byte[" + data.length + "]";
	}
}
