/*
 * Holds request and reply holder classes for signature commands: counting and listing signatures,
 * seals and certificates, signing at a fixed spot, at keyword hits or across pages, date stamps,
 * verification and reading signature values. Inputs are filled through setters or public fields
 * and replies come back through getters. The Type enum chooses the kind of signature to count. A
 * static block in GetSignCount registers a Gson writer that turns a Type into an object with a
 * single "type" key.
 */
package com.dorvador.ofdview.document.cmd;

import com.google.gson.stream.JsonWriter;
import com.dorvador.ofdview.document.models.OFDSignature;
import com.dorvador.ofdview.document.models.OesCert;
import com.dorvador.ofdview.document.models.Range;
import com.dorvador.ofdview.document.models.Seal;
import com.dorvador.ofdview.document.models.SignBase64;
import com.dorvador.ofdview.document.models.VerifyInfo;
import com.dorvador.ofdview.document.models.Watermark;
import com.dorvador.ofdview.tools.GsonUtil;

import java.io.IOException;
import java.util.List;

public class Signature {

    /**
     * The static block below runs only when GetSignCount itself is initialized; using
     * GetSignCount.Output or Type alone does not run it, because a nested class does not
     * initialize the class around it.
     */
    public final static class GetSignCount {
        public final  static class Output{
            private int result;

            public int getResult() {
                return result;
            }

            public void setResult(int result) {
                this.result = result;
            }
        }
        static {
            GsonUtil.put(new GsonUtil.TAW<Type>() {
                @Override
                public void write(JsonWriter jsonWriter, Type paramType) throws IOException {
                    jsonWriter.beginObject();
                    jsonWriter.name("type").value(paramType.toString());
                    jsonWriter.endObject();
                }
            });
        }

    }
    /**
     * All is the value for counting both kinds.
     */
    public enum Type{
        All,Seal/*印章*/,
        Sign/*签名*/
    }
    public final static class GetSignaturesInfo {
        public static final class Output {
            /**
             * No setter, so it is null unless the reply fills it.
             */
            private List<OFDSignature> SignInfos;

            public List<OFDSignature> getSignInfos() {
                return SignInfos;
            }
        }

    }

    public final static class GetSealList {
        public static final class Output {
            private List<Seal> SealList;

            public List<Seal> getSealList() {
                return SealList;
            }

            public void setSealList(List<Seal> sealList) {
                SealList = sealList;
            }
        }

    }

    public final static class GetCertList {
        public static final class Output {
            private List<OesCert> CertList;

            public List<OesCert> getCertList() {
                return CertList;
            }

            public void setCertList(List<OesCert> certList) {
                CertList = certList;
            }
        }

    }

    public static class ApplySign {
        public static class Input {

            private String OesName;
            private String SealId;
            private String Password;
            /**
             * Sign and StampApplySign default to true here, while Sign.Input below defaults its
             * Sign to false; the string fields stay null until set.
             */
            private boolean Sign = true;
            private boolean StampApplySign = true;
            private boolean AutoAddVersion = false;

            public void setOesName(String oesName) {
                OesName = oesName;
            }

            public void setSealId(String sealId) {
                SealId = sealId;
            }

            public void setPassword(String password) {
                Password = password;
            }

            public void setSign(boolean sign) {
                Sign = sign;
            }

            public void setAutoAddVersion(boolean autoAddVersion) {
                AutoAddVersion = autoAddVersion;
            }

            public void setStampApplySign(boolean stampApplySign) {
                StampApplySign = stampApplySign;
            }
        }

    }

    public static class KeyWordSign {
        public static class Input {
            /**
             * All fields are public with no setters, so callers assign them directly; SearchParam
             * stays null unless set.
             */
            public String OesName;
            public String SealId;
            public String Password;
            public SearchParameter SearchParam;
            public boolean CaseSensitive;
            public boolean SBCSensitive;
            public boolean WholeWord;
            public boolean KeyWordSeal = true;//是否在关键字 处签名
            public boolean KeyWordAll = true;//是否对全部关键字签名
            public boolean AutoAddVersion = false;

            public static class SearchParameter {
                public String Range;
                public String Text;
                /**
                 * Defaults to 0 when not assigned; Range and Text stay null.
                 */
                public int Index;
            }
        }

    }

    public static class Sign {
        public static class Input {
            private String OesName;
            private String SealId;
            private String Password;
            /**
             * All flags default to false; PageRange and Watermark stay null until their setters
             * run.
             */
            private boolean Sign = false;
            private boolean LockSign = false;
            private boolean AutoAddVersion = false;
            private Range PageRange;
            private boolean PageSeal;//骑缝
            private String PageSealPos;//骑缝
            private float XPos;
            private float YPos;
            private WM Watermark;  //水印
            /**
             * Wraps the watermark with its page range. Inside WM the field shares its type's name,
             * and Java tells them apart by where each appears.
             */
            private static class WM {
                private Range PageRange;
                private Watermark Watermark;

            }
            public void setPageSeal(boolean pageSeal) {
                PageSeal = pageSeal;
            }

            public void setPageSealPos(String pageSealPos) {
                PageSealPos = pageSealPos;
            }

            public float getXPos() {
                return XPos;
            }

            public void setXPos(float XPos) {
                this.XPos = XPos;
            }

            public float getYPos() {
                return YPos;
            }

            public void setYPos(float YPos) {
                this.YPos = YPos;
            }

            public void setOesName(String oesName) {
                OesName = oesName;
            }

            public void setSealId(String sealId) {
                SealId = sealId;
            }

            public void setPageRange(Range pageRange) {
                PageRange = pageRange;
            }

            public void setPassword(String password) {
                Password = password;
            }

            public void setSign(boolean sign) {
                Sign = sign;
            }

            public void setLockSign(boolean lockSign) {
                LockSign = lockSign;
            }

            public void setAutoAddVersion(boolean autoAddVersion) {
                AutoAddVersion = autoAddVersion;
            }

            /**
             * Each call builds a new WM, so a later call replaces the earlier range and watermark
             * as a whole.
             */
            public void setWatermark(Range range,Watermark water) {
                Watermark = new WM();
                Watermark.PageRange = range;
                Watermark.Watermark = water;
            }
        }

    }

    public static final class SignDate {
        public static final class Input {
            List<Prov> ProvNames;

            /**
             * Defaults to 0 until setDpi is called; ProvNames stays null until set.
             */
            float Dpi;

            public void setDpi(float dpi) {
                Dpi = dpi;
            }

            public void setProvNames(List<Prov> provNames) {
                ProvNames = provNames;
            }
        }



        public static class Prov {
            String ProviderName;
            float HOffset;
            float VOffset;
            float FontSize;
            String FontName;
            /**
             * Kept as "r,g,b" text, red by default; both alignments default to "Center".
             */
            String Color = "255,0,0";
            String Horizontal = "Center";
            String Vertical = "Center";
            String Text;

            public void setProviderName(String providerName) {
                ProviderName = providerName;
            }

            public void setHOffset(float HOffset) {
                this.HOffset = HOffset;
            }

            public void setVOffset(float VOffset) {
                this.VOffset = VOffset;
            }

            public void setFontSize(float fontSize) {
                FontSize = fontSize;
            }


            public void setFontName(String fontName) {
                FontName = fontName;
            }


            /**
             * Takes an Android ARGB int and drops alpha; for example 0xFF00FF00 becomes "0,255,0".
             */
            public void setColor(int c){
                Color = android.graphics.Color.red(c)+","+android.graphics.Color.green(c)+","+android.graphics.Color.blue(c);
            }

            public void setText(String text) {
                Text = text;
            }

            public void setHorizontal(String horizontal) {
                Horizontal = horizontal;
            }

            public void setVertical(String vertical) {
                Vertical = vertical;
            }
        }
    }

    public static final class Verify {
        public static final class Output {
            List<VerifyInfo> VerifyInfos;


            public List<VerifyInfo> getVerifyInfos() {
                return VerifyInfos;
            }
        }

        public static final class Input {
            /**
             * Stays null until setRange is called.
             */
            String Range;


            public void setRange(String range) {
                Range = range;
            }
        }
    }

    public static final class GetSignatureValue{
        public static final class Output {
            /**
             * No setter; it comes back null when the reply has no such list.
             */
            List<SignBase64> Signs;

            public List<SignBase64> getSigns() {
                return Signs;
            }
        }
        public static final class Input {
            /**
             * Stays null until setRange is called.
             */
            String Range;

            public void setRange(String range) {
                Range = range;
            }
        }
    }
}
