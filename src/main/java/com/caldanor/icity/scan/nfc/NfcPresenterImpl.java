/*
 * Turns a scanned NFC tag into a lookup request and reports the server's answer to the view.
 * parseNdef decodes one NDEF record as a URI, text or smart poster, and parseIsoDep uses the tag
 * ID as hex. Both build a JSON body with infType, format, contentType and content and hand it to
 * parseData. parseData posts it and calls nfcView.showResult on the main thread with the returned
 * data, or with an empty string on failure.
 */
package com.caldanor.icity.scan.nfc;

import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.primitives.Bytes;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.scan.config.ScanConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcPresenterImpl implements NfcContract.NfcPresenter {

    private NfcContract.NfcView nfcView;

    public NfcPresenterImpl(NfcContract.NfcView nfcView) {
        this.nfcView = nfcView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    /**
     * Maps the first payload byte of a well-known URI record to the string put in front of the
     * rest of the payload; code 0x00 adds nothing. Because it is a BiMap, codes and prefixes are
     * each unique, and only codes 0x00 to 0x23 are keys.
     */
    private static final BiMap<Byte, String> URI_PREFIX_MAP = ImmutableBiMap.<Byte, String>builder()
            .put((byte) 0x00, "")
            .put((byte) 0x01, "http://www.")
            .put((byte) 0x02, "https://www.")
            .put((byte) 0x03, "http://")
            .put((byte) 0x04, "https://")
            .put((byte) 0x05, "tel:")
            .put((byte) 0x06, "mailto:")
            .put((byte) 0x07, "ftp://anonymous:anonymous@")
            .put((byte) 0x08, "ftp://ftp.")
            .put((byte) 0x09, "ftps://")
            .put((byte) 0x0A, "sftp://")
            .put((byte) 0x0B, "smb://")
            .put((byte) 0x0C, "nfs://")
            .put((byte) 0x0D, "ftp://")
            .put((byte) 0x0E, "dav://")
            .put((byte) 0x0F, "news:")
            .put((byte) 0x10, "telnet://")
            .put((byte) 0x11, "imap:")
            .put((byte) 0x12, "rtsp://")
            .put((byte) 0x13, "urn:")
            .put((byte) 0x14, "pop:")
            .put((byte) 0x15, "sip:")
            .put((byte) 0x16, "sips:")
            .put((byte) 0x17, "tftp:")
            .put((byte) 0x18, "btspp://")
            .put((byte) 0x19, "btl2cap://")
            .put((byte) 0x1A, "btgoep://")
            .put((byte) 0x1B, "tcpobex://")
            .put((byte) 0x1C, "irdaobex://")
            .put((byte) 0x1D, "file://")
            .put((byte) 0x1E, "urn:epc:id:")
            .put((byte) 0x1F, "urn:epc:tag:")
            .put((byte) 0x20, "urn:epc:pat:")
            .put((byte) 0x21, "urn:epc:raw:")
            .put((byte) 0x22, "urn:epc:")
            .put((byte) 0x23, "urn:nfc:")
            .build();

    @Override
    public void parseNdef(NdefRecord ndefRecord) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("infType", "getNfcParam");
            jsonObject.put("format", "Ndef");
            // contentType starts as "2", meaning the content came from parseUri. It changes to "1"
            // as soon as that path yields nothing, so text and smart-poster results, and the empty
            // fallback, are all sent as "1".
            jsonObject.put("contentType", "2");
            String resultStr = parseUri(ndefRecord);
            if (resultStr == null) {
                resultStr = parseText(ndefRecord);
                jsonObject.put("contentType", "1");
            }
            if (resultStr == null) {
                resultStr = parseSmartPoster(ndefRecord);
            }
            if (resultStr == null) {
                // When no decoder produces text, an empty content string is still posted.
                resultStr = "";
                jsonObject.put("contentType", "1");
            }
            jsonObject.put("content", resultStr);
            parseData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseIsoDep(Tag tag) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("infType", "getNfcParam");
            jsonObject.put("format", "NfcA");
            // The format stays NfcA unless the loop below finds one of the four radio techs.
            jsonObject.put("contentType", "0");
            String tid = toHex(tag.getId());
            for (String s : tag.getTechList()) {
                if ("android.nfc.tech.NfcA".equals(s) ||
                        "android.nfc.tech.NfcB".equals(s) ||
                        "android.nfc.tech.NfcF".equals(s) ||
                        "android.nfc.tech.NfcV".equals(s)) {
                    // substring(17) strips the 17-character "android.nfc.tech." prefix, so
                    // "android.nfc.tech.NfcB" becomes "NfcB"; the first match in the tech list
                    // wins.
                    jsonObject.put("format", s.substring(17));
                    break;
                }
            }
            jsonObject.put("content", tid);
            parseData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void parseData(JSONObject jsonObject) {
        new ICityHttpOperation.ICityRequestBuilder()
                .url(ScanConfig.GET_NFC_INDUCE_CLOUD_CHAIN)
                .post()
                .params(jsonObject)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            // Only code 0000 passes the server's data string to the view. Any
                            // other code, a body that fails to parse as JSON, or a failed request
                            // shows an empty string.
                            case "0000":
                                String data = jsonObject.optString("data");
                                if (data == null) {
                                    data = "";
                                }
                                nfcView.showResult(data);
                                break;
                            default:
                                nfcView.showResult("");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        nfcView.showResult("");
                    }
                });

    }


    /**
     * Returns null for any TNF other than well-known or absolute URI, which lets parseNdef move on
     * to the next decoder. A well-known record without the URI type also gives null.
     */
    private String parseUri(NdefRecord record) {
        short tnf = record.getTnf();
        if (tnf == NdefRecord.TNF_WELL_KNOWN) {
            if (!Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
                return null;
            }
            byte[] payload = record.getPayload();
            // The first byte is the prefix code and must be a key of URI_PREFIX_MAP; the remaining
            // bytes are the UTF-8 tail. For example, code 0x00 followed by "ab" yields "ab".
            byte identifierCode = payload[0];
            byte[] prefix = URI_PREFIX_MAP.get(identifierCode).getBytes(Charset.forName("UTF-8"));
            byte[] fullUri = Bytes.concat(prefix, Arrays.copyOfRange(payload, 1, payload.length));
            return Uri.parse(new String(fullUri, Charset.forName("UTF-8"))).toString();
        } else if (tnf == NdefRecord.TNF_ABSOLUTE_URI) {
            byte[] payload = record.getPayload();
            // Absolute-URI records carry the whole URI in the payload, so no prefix is looked up.
            return Uri.parse(new String(payload, Charset.forName("UTF-8"))).toString();
        }
        return null;
    }

    private String parseText(NdefRecord record) {
        // Null is returned unless the record is a well-known text
        // record.
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN
                || !Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }
        try {
            byte[] payload = record.getPayload();
            // In the status byte, bit 7 set selects UTF-16 and clear selects UTF-8, and the low
            // six bits give the language code length. For example, status 0x02 followed by "en"
            // and "hi" gives the language "en" and the text "hi".
            String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
            int languageCodeLength = payload[0] & 0x3f;
            String languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");
            // The text starts after the status byte and the language code, so its length is
            // payload.length minus the code length minus one.
            String text = new String(payload, languageCodeLength + 1,
                    payload.length - languageCodeLength - 1, textEncoding);
            return text;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String parseSmartPoster(NdefRecord record) {
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN
                || !Arrays.equals(record.getType(), NdefRecord.RTD_SMART_POSTER)) {
            return null;
        }
        try {
            // The smart-poster payload is itself an NDEF message. Only its first record is
            // decoded, first as a URI and then as text, and a malformed nested message leads to
            // null.
            NdefMessage nestedMessage = new NdefMessage(record.getPayload());
            NdefRecord[] records = nestedMessage.getRecords();
            String result = parseUri(records[0]);
            if (result == null) {
                result = parseText(records[0]);
            }
            return result;
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Renders bytes as lowercase hex, two digits each, from the last byte to the first; {0x04,
     * 0xA1, 0x0F} gives "0fa104".
     */
    private String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (int i = buffer.length-1; i >=0; --i) {
            int unValue = (0xFF & buffer[i]);
            // Values below 0x10 are padded so each byte takes two characters; toHexString alone
            // would give "f" for 0x0F.
            if (unValue < 0x10)
                sb.append('0');
            sb.append(Integer.toHexString(unValue));
        }
        return sb.toString();
    }
}
