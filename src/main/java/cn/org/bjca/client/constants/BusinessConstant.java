/*
 * Assigns an int code to each operation the client can request, including signing, verification,
 * timestamps, envelopes, certificate storage, logging, key management and device calls. The class
 * holds only static final int constants with constant initializers, so Java inlines each value
 * into calling classes at compile time, and a changed number takes effect only after those callers
 * are recompiled. Codes are grouped by number range rather than by their position in the file.
 * Many variants are formed by appending digits to a base code.
 */
package cn.org.bjca.client.constants;

public class BusinessConstant {

  /**
   * Zero is kept for the not-supported entry, so every real operation code is positive.
   */
  public static final int notSupportBusiness = 0;
  /**
   * Codes 1 to 27 cover the base operations; 28 and 29 are left unassigned before the envelope
   * codes at 30.
   */
  public static final int signData = 1;
  public static final int verifySignedData = 2;
  public static final int signDataByP7Attach = 3;
  public static final int verifySignedDataByP7Attach = 4;
  public static final int signDataByXml = 5;
  public static final int verifySignedDataByXml = 6;
  public static final int signFile = 7;
  public static final int verifySignedFile = 8;
  public static final int getServerCert = 9;
  public static final int getCertInfo = 10;
  public static final int getCertInfoByOid = 11;
  public static final int validateCert = 12;
  public static final int genRandom = 13;
  /**
   * 14 and 15 are the base codes for symmetric encryption and decryption. Their variants below are
   * built by appending digits: 14 becomes 141 to 145 and 1401 to 1402, and 15 becomes 151 to 155
   * and 1501 to 1502.
   */
  public static final int symmEncryptData = 14;
  public static final int symmDecryptData = 15;
  public static final int getP7SignatureInfo = 16;
  public static final int getXMLSignatureInfo = 17;
  public static final int pubKeyEncrypt = 18;
  public static final int priKeyDecrypt = 19;
  /**
   * Timestamp codes follow the same appending rule: createTimeStamp 21 gives createTimeStampNoCert
   * 210, and verifyTimeStamp 23 gives verifyTimeStampByCert 230.
   */
  public static final int createTimeStampRequest = 20;
  public static final int createTimeStamp = 21;
  public static final int createTSByOriginalData = 22;
  public static final int verifyTimeStamp = 23;
  public static final int getTimeStampInfo = 24;
  public static final int pdfSigneByTemplate = 25;
  public static final int pdfSigneByParameter = 26;
  public static final int pdfSigneByLoaderEvent = 27;
  /**
   * Envelope encoding at 30 extends to 301 and 302 further down, and decodeEnvelopedData 31 has
   * its own variant at 32.
   */
  public static final int encodeEnvelopedData = 30;
  public static final int decodeEnvelopedData = 31;
  public static final int decodeEnvelopedData_MOF = 32;
  /**
   * The last digit picks the variant: 1 no padding, 2 CBC, 3 CBC without padding, 4 CBC with SM4,
   * 5 CBC with SM4 without padding. Codes 151 to 155 repeat the same pattern for decryption.
   */
  public static final int symmEncryptDataNoPadding = 141;
  public static final int symmEncryptDataCBC = 142;
  public static final int symmEncryptDataCBCNoPadding = 143;
  public static final int symmEncryptDataCBCSM4 = 144;
  public static final int symmEncryptDataCBCSM4NoPadding = 145;
  public static final int symmDecryptDataNoPadding = 151;
  public static final int symmDecryptDataCBC = 152;
  public static final int symmDecryptDataCBCNoPadding = 153;
  public static final int symmDecryptDataCBCSM4 = 154;
  public static final int symmDecryptDataCBCSM4NoPadding = 155;
  /**
   * Codes 210 to 221 form one contiguous block. It is completed by createTSRequest 213 through
   * getTSInfo 217 at the end of the class, and by 218 to 221 among the upper-case names.
   */
  public static final int createTimeStampNoCert = 210;
  public static final int verifyTimeStampAndOriginalData = 211;
  public static final int verifyTimeStampAndOriginalDataByCert = 212;
  public static final int GET_SERVER_CERT_BY_SN = 220;
  public static final int verifyTimeStampByCert = 230;
  /**
   * Codes 301 and 302 add digits to encodeEnvelopedData 30, the same way 141 extends 14.
   */
  public static final int encodeEnvelopedDataByKeyAndIV = 301;
  public static final int encodeP7EnvelopedDataByInDataLenAndKeyIV = 302;
  /**
   * Codes from 1001 act on the server itself rather than on data: one shutdown code and two
   * numeric status queries.
   */
  public static final int shutdownServer = 1001;
  public static final int getActiveThreadNum = 1002;
  public static final int getCompletedTaskNum = 1003;
  /**
   * Codes 1401 to 1402 and 1501 to 1502 add two more digits to the bases 14 and 15, which keeps
   * them apart from the three-digit variants above.
   */
  public static final int symmEncryptDataByType = 1401;
  public static final int symmEncryptDataByTypeIsPadding = 1402;
  public static final int symmDecryptDataByType = 1501;
  public static final int symmDecryptDataByTypeIsPadding = 1502;
  /**
   * The 2000s mix property queries with signing variants; 2001 and 2002 differ only in their _java
   * and _c suffixes.
   */
  public static final int getProperties_java = 2001;
  public static final int getProperties_c = 2002;
  public static final int verifySignedDataAndcert = 2003;
  public static final int signDataByP7Detach = 2004;
  public static final int verifySignedDataByP7Detach = 2005;
  public static final int signDataAndTime = 2006;
  public static final int verifyP7DetachedSignature = 2007;
  /**
   * Codes 3001 to 3021 form one block with no gap. Code 3017 is declared far below as
   * GET_BUSINESSLOG.
   */
  public static final int saveCert = 3001;
  public static final int getCert = 3002;
  public static final int containsCert = 3003;
  public static final int verifySignatureByCertSN = 3004;
  public static final int validateAndSaveCert = 3005;
  public static final int verifySignedDataByCertSN = 3006;
  public static final int getAllCert = 3007;
  public static final int deleteCert = 3008;
  public static final int getAllTempCert = 3009;
  public static final int deleteTempCert = 3010;
  public static final int getPageCerts = 3011;
  public static final int getConditionCerts = 3012;
  public static final int getConditionCertsLength = 3013;
  public static final int saveAuditLog = 3014;
  public static final int getConditionAuditLog = 3015;
  public static final int getConditionAuditLogLength = 3016;
  /**
   * Codes 3018 and 3019 are a get and set pair for the log level, and 3020 and 3021 set further
   * log options.
   */
  public static final int getLogLevel = 3018;
  public static final int setLogLevel = 3019;
  public static final int setSyslog = 3020;
  public static final int setMetricsLog = 3021;
  /**
   * The 4000s continue at 4051 and 4052 lower down, declared as GET_JKS_BY_APP_NAME and
   * GET_P7B_BY_APP_NAME.
   */
  public static final int signDataReAllInfo = 4001;
  public static final int verifySignedDataByAllInfo = 4002;
  public static final int verifySignedDataP7ForCPIC = 4003;
  /**
   * Codes 5001 to 5010 are contiguous; savePriKey, getPriKey and deletePriKey at 5006 to 5008 form
   * a save, read and delete set.
   */
  public static final int updateKeyCert = 5001;
  public static final int saveKeyCertInfo = 5002;
  public static final int getAllTempKeyCertInfo = 5003;
  public static final int deleteTempKeyCertInfo = 5004;
  public static final int getP10 = 5005;
  public static final int savePriKey = 5006;
  public static final int getPriKey = 5007;
  public static final int deletePriKey = 5008;
  public static final int getSignData = 5009;
  public static final int getSignData4GuomiJiance = 5010;
  /**
   * Codes 6001 to 6008 are contiguous, with 6008 declared lower down as VERIFYSIGN_P7_DETACH_HASH.
   * The range resumes at 6020 to 6025 after a gap.
   */
  public static final int signHashedData = 6001;
  public static final int signHashedDataPkcs7_detach = 6002;
  public static final int verifySignatureByHashedData = 6003;
  public static final int createP7DetachedAndTimeStampedData = 6004;
  public static final int verifyP7DetachedAndTimeStampedData = 6005;
  public static final int getP7DetachedAndTimeStampedDataInfo = 6006;
  public static final int generateP7DetachedByP7AndTimeStampedData = 6007;
  /**
   * In the 8040s, each Recount code is its base code plus two: 8041 gives 8043, and 8042 gives
   * 8044.
   */
  public static final int genBJTSN = 8041;
  public static final int genBJTSNwithoutSFZ = 8042;
  public static final int genBJTSNRecount = 8043;
  public static final int genBJTSNwithoutSFZRecount = 8044;
  public static final int genBJTKey = 8045;

  /**
   * The codes from 120018981 to 120018999 form one contiguous run that is shared with the SDF
   * extras further down, so a new code must not reuse any number in it.
   */
  public static final int changeKeyPairPin = 120018989;
  public static final int delSymmKey = 120018990;
  public static final int delKeyPair = 120018991;
  public static final int genSymmKey = 120018992;
  public static final int genKeyPair = 120018993;
  /**
   * These codes put 10000 in front of signData 1 and verifySignedData 2.
   */
  public static final int signDataWithoutZ = 100001;
  public static final int verifySignedDataWithoutZ = 100002;
  /**
   * These declarations are out of numeric order; isSymmKeyExist 120018981, the lowest value, is
   * declared last in the group. Sort by value, not by position, when looking for a free number.
   */
  public static final int findUserByName = 120018985;
  public static final int getAllSymmKeySize = 120018982;
  public static final int isSymmKeyExist = 120018981;
  public static final int getAllSymmKey = 120018987;
  public static final int getAllKeyPair = 120018988;
  public static final int getAllKeyPairSize = 120018983;
  public static final int importEncryptKeyPair = 120018986;
  public static final int saveUser = 120018984;

  
  /**
   * Code 6008 closes the 6001 to 6007 block above; only its value, not where it is declared,
   * places it there.
   */
  public static final int VERIFYSIGN_P7_DETACH_HASH = 6008;

  public static final int HASH_ALG = 10001;
  /**
   * Codes 90001 to 90011 form a contiguous block spread across the following lines, from
   * GENERATEKEYPAIR 90001 to VERIFY_P7SIGN_ATTACH_WITH_HASH 90011.
   */
  public static final int DECODEP7ENVELOPE = 90005;
  public static final int VERIFY_SIGNEDDATA_BYPUBKEY = 20001;
  /**
   * Codes 7001 to 7004 come in generate and verify pairs: 7001 with 7002, then 7003 with 7004 for
   * the YBQ variant.
   */
  public static final int VERIFY_P7_COUNTER_SIGN = 7002;
  /**
   * Codes 6020 to 6025 pair sign and verify for the JIT and MOFJit names, with the envelope and
   * develop codes at 6022 and 6023 between them.
   */
  public static final int VERIFY_P7_DETECH_FOR_JIT = 6021;
  public static final int ENVELOP_FOR_JIT = 6022;
  public static final int DEVELOP_FOR_JIT = 6023;
  public static final int GETPUBKEY = 90002;
  public static final int GENERATE_P7_COUNTER_SIGN = 7001;
  public static final int SAVEGENERATECERT = 90008;
  public static final int GETPRIKEY_BIDDING = 90003;
  public static final int GETGENERATECERT = 90004;
  public static final int SIGN_P7_DETECH_FOR_JIT = 6020;
  public static final int VERIFY_TS_BY_HASHED_DATA = 219;
  public static final int GENERATEKEYPAIR = 90001;
  public static final int PRIVATEKEY_DECRYPT_BYUID = 90009;
  public static final int VERIFY_AND_DECODE_P7ENVELOPE = 90010;
  public static final int VERIFY_P7SIGN_ATTACH_WITH_HASH = 90011;
  public static final int VERIFY_P7_COUNTER_SIGN_YBQ = 7004;
  public static final int GENERATE_P7_COUNTER_SIGN_YBQ = 7003;
  public static final int SAVEPRIKEY_BIDDING = 90007;
  public static final int SAVEPUBKEY = 90006;
  public static final int VERIFY_P7_DETACH_MOFJit = 6025;
  public static final int SIGN_P7_DETACH_MOFJit = 6024;
  public static final int CREAT_TS_REQUEST_BY_HASHED_DATA = 218;
  /**
   * Codes 13101 and 13102 are a sign and verify pair, kept one hundred above the 13001 to 13009
   * block.
   */
  public static final int SIGNDATA_NODER = 13101;
  public static final int GET_TSS_BUSINESSLOG = 221;
  public static final int GET_BUSINESSLOG = 3017;
  /**
   * Codes 11000 to 11002 and 12000 to 12002 are parallel triples, the second set prefixed TSS. In
   * both, the last digit means 0 save, 1 get and 2 length.
   */
  public static final int GET_SYSTEM_INFO = 11001;
  public static final int SAVE_SYSTEM_INFO = 11000;
  public static final int SYSTEM_INFO_LENGTH = 11002;
  public static final int TSS_GET_SYSTEM_INFO = 12001;
  public static final int TSS_SAVE_SYSTEM_INFO = 12000;
  public static final int TSS_SYSTEM_INFO_LENGTH = 12002;
  public static final int VERIFY_SIGNDATA_NODER = 13102;
  /**
   * Codes 13001 to 13009 are contiguous; 13001 and 13002 are a save and get pair for certificate
   * request information from other CAs.
   */
  public static final int SIGN_DATA_BY_ID = 13003;
  public static final int SIGN_HASHDATA_BY_ID = 13004;
  public static final int VERIFY_SIGNHASHDATA_BY_ID = 13006;
  public static final int VERIFY_SIGNDATA_BY_ID = 13005;
  public static final int GET_CERT_BY_ID = 13007;
  public static final int GET_CERTREQINFO_TOTAL = 13008;
  public static final int GET_CERTREQINFO_BY_ID = 13009;
  public static final int DSVS_GET_CERTREQINFO_OTHER_CA = 13002;
  public static final int DSVS_SAVE_CERTREQINFO_OTHER_CA = 13001;
  public static final int GET_P7B_BY_APP_NAME = 4052;
  public static final int GET_JKS_BY_APP_NAME = 4051;
  /**
   * All SOF codes lie in 14002002 to 14002040 and are declared out of order; for example, 14002021
   * to 14002024 appear before 14002002.
   */
  public static final int SOF_ENCRYPT_FILE = 14002023;
  public static final int SOF_DECRYPT_FILE = 14002024;
  public static final int SOF_DECRYPT_DATA = 14002022;
  public static final int SOF_ENCRYPT_DATA = 14002021;
  /**
   * The trust list codes run 14002002 set, 14002003 alternative names, 14002004 get and 14002005
   * delete.
   */
  public static final int SOF_DEL_CERT_TRUSTLIST = 14002005;
  public static final int SOF_GET_CERT_TRUSTLIST = 14002004;
  public static final int SOF_GET_CERT_TRUSTLIST_ALTNAMES = 14002003;
  public static final int SOF_SET_CERT_TRUSTLIST = 14002002;
  /**
   * Code 14002006 is the instance lookup. Codes 14002007 to 14002010 are set and get pairs, first
   * for the sign method, then for the encrypt method.
   */
  public static final int SOF_GET_INSTANCE = 14002006;
  public static final int SOF_SET_SIGN_METHOD = 14002007;
  public static final int SOF_GET_SIGN_METHOD = 14002008;
  public static final int SOF_SET_ENCRYPT_METHOD = 14002009;
  public static final int SOF_GET_ENCRYPT_METHOD = 14002010;
  public static final int SOF_SIGN_DATA = 14002017;
  public static final int SOF_VERIFY_SIGN_DATA = 14002018;
  public static final int SOF_GEN_RANDOM = 14002013;
  public static final int SOF_VALIDATE_CERT = 14002016;
  public static final int SOF_GET_SERVER_CERTIFICATE = 14002011;
  public static final int SOF_GET_SERVER_CERTIFICATE_BY_USAGE = 14002012;
  public static final int SOF_GET_CERT_INFO_BY_OID = 14002015;
  public static final int SOF_GET_CERT_INFO = 14002014;
  public static final int SOF_SIGN_FILE = 14002019;
  public static final int SOF_VERIFY_SIGN_FILE = 14002020;
  public static final int SOF_SIGN_MESSAGE = 14002025;
  public static final int SOF_VERIFY_SIGNED_MESSAGE = 14002026;
  public static final int SOF_GET_INFO_FROM_SIGNED_MESSAGE = 14002027;
  public static final int SOF_SIGN_MESSAGE_DETACH = 14002028;
  public static final int SOF_VERIFY_SIGN_MESSAGE_DETACH = 14002029;
  public static final int SOF_SIGN_DATA_XML = 14002030;
  public static final int SOF_VERIFY_SIGN_DATA_XML = 14002031;
  public static final int SOF_GET_XML_SIGNATURE_INFO = 14002032;
  /**
   * Codes 14002033 to 14002036 are request, response, verify and info. Codes 14002038 to 14002040
   * repeat response, verify and info with the 0033 suffix, and 14002037 between them reads the
   * last error.
   */
  public static final int SOF_CREATE_TIME_STAMP_REQUEST = 14002033;
  public static final int SOF_CREATE_TIME_STAMP_RESPONSE = 14002034;
  public static final int SOF_VERIFY_TIME_STAMP = 14002035;
  public static final int SOF_GET_TIME_STAMP_INFO = 14002036;
  public static final int SOF_GET_LAST_ERROR = 14002037;
  public static final int SOF_CREATE_TIME_STAMP_RESPONSE_0033 = 14002038;
  public static final int SOF_VERIFY_TIME_STAMP_0033 = 14002039;
  public static final int SOF_GET_TIME_STAMP_INFO_0033 = 14002040;

  
  
  /**
   * SDF codes run from 120018001 to 120018050 with no gaps and in ascending declaration order, so
   * the next free number in this run is 120018051.
   */
  public static final int SDF_OpenDevice =120018001;
  public static final int SDF_CloseDevice =120018002;
  public static final int SDF_OpenSession =120018003;
  public static final int SDF_CloseSession =120018004;
  public static final int SDF_GetDeviceInfo =120018005;
  public static final int SDF_GenerateRandom =120018006;
  public static final int SDF_GetPrivateKeyAccessRight =120018007;
  public static final int SDF_ReleasePrivateKeyAccessRight =120018008;
  public static final int SDF_ExportSignPublicKey_ECC =120018009;
  public static final int SDF_ExportEncPublicKey_ECC =120018010;
  public static final int SDF_GenerateKeyPair_ECC =120018011;
  public static final int SDF_GenerateKeyWithIPK_ECC =120018012;
  public static final int SDF_GenerateKeyWithEPK_ECC =120018013;
  public static final int SDF_ImportKeyWithISK_ECC =120018014;
  public static final int SDF_ImportKey =120018015;
  public static final int SDF_DestroyKey =120018016;
  public static final int SDF_ExternalVerify_ECC =120018017;
  public static final int SDF_InternalSign_ECC =120018018;
  public static final int SDF_InternalVerify_ECC =120018019;
  public static final int SDF_ExternalEncrypt_ECC =120018020;
  public static final int SDF_Encrypt =120018021;
  public static final int SDF_Decrypt =120018022;
  public static final int SDF_HashInit =120018023;
  public static final int SDF_HashUpdate =120018024;
  public static final int SDF_HashFinal =120018025;
  public static final int SDF_ExportSignPublicKey_RSA =120018026;
  public static final int SDF_ExportEncPublicKey_RSA =120018027;
  public static final int SDF_GenerateKeyPair_RSA =120018028;
  public static final int SDF_GenerateKeyWithIPK_RSA =120018029;
  public static final int SDF_GenerateKeyWithEPK_RSA =120018030;
  public static final int SDF_ImportKeyWithISK_RSA =120018031;
  public static final int SDF_ExchangeDigitEnvelopeBaseOnRSA =120018032;
  public static final int SDF_GenerateAgreementDataWithECC =120018033;
  public static final int SDF_GenerateKeyWithECC =120018034;
  public static final int SDF_GenerateAgreementDataAndKeyWithECC =120018035;
  public static final int SDF_ExchangeDigitEnvelopeBaseOnECC =120018036;
  public static final int SDF_GenerateKeyWithKEK =120018037;
  public static final int SDF_ImportKeyWithKEK =120018038;
  public static final int SDF_ExternalPublicKeyOperation_RSA =120018039;
  public static final int SDF_ExternalPrivateKeyOperation_RSA =120018040;
  public static final int SDF_InternalPublicKeyOperation_RSA =120018041;
  public static final int SDF_InternalPrivateKeyOperation_RSA =120018042;
  public static final int SDF_ExternalSign_ECC =120018043;  
  public static final int SDF_ExternalDecrypt_ECC =120018044;
  public static final int SDF_CalculateMAC =120018045;
  public static final int SDF_CreateFile =120018046;
  public static final int SDF_ReadFile =120018047;
  public static final int SDF_WriteFile =120018048;
  public static final int SDF_DeleteFile =120018049;
  public static final int SDF_InternalPrivateKeyDecrypt_RSA =120018050;
  /**
   * These SDF extras take 120018994 to 120018999, inside the run that starts at isSymmKeyExist
   * 120018981, not after 120018050.
   */
  public static final int SDF_BackupKeyPair_ECC =120018996;
  public static final int SDF_InternalDecrypt_ECC=120018994;
  public static final int SDF_ImportEncKeyPair_ECC=120018995;
  public static final int SDF_ImportKeyPair_ECC=120018999;
  public static final int SDF_OpenDeviceEx=120018997;
  public static final int SDF_GenerateKeyPairEx_ECC=120018998;
  /**
   * SG codes use a separate eight-digit base, 12240001 to 12240007, and are not part of the
   * nine-digit SDF run.
   */
  public static final int SG_generateKeyPair =12240001;
  public static final int SG_SM2EncData =12240002;
  public static final int SG_SM2DecData =12240003;
  public static final int SG_SM3UpDate =12240004;
  public static final int SG_SM3Final =12240005;
  public static final int SG_EncECBData =12240006;
  public static final int SG_DecECBData =12240007;
  /**
   * The 0033 timestamp codes append 0001 to a base code: createTS 214 gives 2140001, verifyTS 215
   * gives 2150001 and getTSInfo 217 gives 2170001.
   */
  public static final int createTS0033 = 2140001;
  public static final int getTSInfo0033 = 2170001;
  public static final int verifyTS0033 = 2150001;
  /**
   * Codes 213 to 217 fill the middle of the 210 to 221 timestamp block; createTSRequest 213 and
   * verifyTSByCert 216 have no 0033 counterpart.
   */
  public static final int createTS = 214;
  public static final int createTSRequest = 213;
  public static final int verifyTS = 215;
  public static final int verifyTSByCert = 216;
  public static final int getTSInfo = 217;

}
