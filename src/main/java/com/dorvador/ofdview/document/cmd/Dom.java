/*
 * Holds request and reply holder classes for document commands, plus process-wide settings and
 * font lookup kept in static fields. Each nested command class has an Input that callers fill
 * through setters or constructors, an Output whose fields arrive already filled, or both; Gson,
 * which this file uses, maps a private field by its own name unless @SerializedName renames it.
 * setLicense stores the license, key, version, logging flag, library path and application context.
 * Font calls have an order: addFontDir registers directories, initFontProperties scans them into a
 * name-to-path map, and only then can getFontPath return a path.
 */
package com.dorvador.ofdview.document.cmd;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dorvador.api.OfdApi;
import com.dorvador.api.Result;
import com.dorvador.ofdview.document.models.Attachment;
import com.dorvador.ofdview.document.models.ExportImage;
import com.dorvador.ofdview.document.models.OFDBookMark;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.OutLine;
import com.dorvador.ofdview.document.models.SearchTextLine;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.TTFParser;
import com.dorvador.ofdview.tools.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has only static members and nested types, so every value set here is shared by the whole
 * process.
 */
public final class Dom {
    private final static String TAG = "Dom";

    public static class Export {
        public static final class Input {
            /**
             * Stays "JPG" unless setDestType is called; ImageOptions and PageRange stay null until
             * set.
             */
            String DestType = "JPG";
            ExportImage.IExportImage ImageOptions;
            String PageRange;

            public String getDestType() {
                return DestType;
            }

            public void setDestType(String destType) {
                DestType = destType;
            }

            public String getPageRange() {
                return PageRange;
            }

            public void setPageRange(String pageRange) {
                PageRange = pageRange;
            }

            public ExportImage.IExportImage getImageOptions() {
                return ImageOptions;
            }

            public void setImageOptions(ExportImage.IExportImage imageOptions) {
                ImageOptions = imageOptions;
            }
        }
    }

    public static class GetAttachmentInfo {
        public static final class Output {
            /**
             * Has no setter, so it is filled only by deserialization and is null when the reply
             * has no such list.
             */
            List<Attachment> Attachments;

            public List<Attachment> getAttachments() {
                return Attachments;
            }
        }
    }

    public static class ExportAttachment {
        public static final class Input {
            /**
             * Index is kept as a String, and both values are set only through the constructor;
             * with no getters, only reflection such as Gson reads them.
             */
            private String Index;
            private String FileName;

            public Input(String index, String fileName) {
                Index = index;
                FileName = fileName;
            }


        }

    }

    public static class RemoveBookMark {
        public static final class Input {
            /**
             * Starts empty, so an Input with no names added still carries a list; addBookMarkName
             * appends without checking for duplicates or null.
             */
            private List<String> Bookmarks = new ArrayList<>();

            public void addBookMarkName(String bookMarkName) {
                Bookmarks.add(bookMarkName);
            }
        }
    }

    public static class ModifyBookMark {
        public static final class Input {
            private List<OFDBookMark> Bookmarks = new ArrayList<>();

            /**
             * Each call adds one OFDBookMark that pairs the current name with the name it should
             * take, so several renames can go in one request.
             */
            public void addBookMarkName(String bookMarkName, String bookMarkNewName) {
                OFDBookMark bookMark = new OFDBookMark();
                bookMark.setName(bookMarkName);
                bookMark.setNewName(bookMarkNewName);
                Bookmarks.add(bookMark);
            }

        }
    }

    public static class AddBookMark {
        public static final class Input {
            private List<OFDBookMark> Bookmarks = new ArrayList<>();

            /**
             * Pairs a page index with a bookmark name; the list keeps the order of the calls.
             */
            public void addBookMark(int pageIndex, String name) {
                OFDBookMark bookMark = new OFDBookMark();
                bookMark.setName(name);
                bookMark.setPageIndex(pageIndex);
                Bookmarks.add(bookMark);
            }
        }
    }

    public static class GetBookMark {
        public static final class Output {
            /**
             * Holds full OFDBookMark objects, while Input below uses the same field name for plain
             * name strings.
             */
            private List<OFDBookMark> Bookmarks;

            public List<OFDBookMark> getBookmarks() {
                return Bookmarks;
            }
        }

        public static final class Input {
            private List<String> Bookmarks = new ArrayList<>();

            public void addBookMarkName(String bookMarkName) {
                Bookmarks.add(bookMarkName);
            }
        }
    }

    public static class GetOutLine {
        public static final class Output {
            private List<OutLine> Outlines;

            public List<OutLine> getOutlines() {
                return Outlines;
            }
        }
    }

    public static class InsertDocument {
        public static final class Input {
            private String OtherFile;
            private String Password;
            /**
             * Defaults hold until the matching setter runs: InsertIndex -1, RangeType lowercase
             * "range", Mode "APIMerger"; the other fields stay null.
             */
            private int InsertIndex = -1;
            private String RangeType = "range";
            private String Range;
            private String Mode = "APIMerger";

            public void setOtherFile(String otherFile) {
                OtherFile = otherFile;
            }

            public void setPassword(String password) {
                Password = password;
            }

            public void setInsertIndex(int insertIndex) {
                InsertIndex = insertIndex;
            }

            public void setRangeType(String rangeType) {
                RangeType = rangeType;
            }

            public void setRange(String range) {
                Range = range;
            }

            public void setMode(String mode) {
                Mode = mode;
            }
        }
    }

    public static class SearchText {
        public static final class Input {
            private String Text;
            private boolean WholeWord;
            private boolean CaseSensitive;
            private boolean SBCSensitive;
            private boolean IgnoreSpace;
            private String Range;


            /**
             * The setter name differs from the field it writes, so the value is stored under Text,
             * not SearchText.
             */
            public void setSearchText(String searchText) {
                this.Text = searchText;
            }

            public void setWholeWord(boolean wholeWord) {
                WholeWord = wholeWord;
            }

            public void setCaseSensitive(boolean caseSensitive) {
                CaseSensitive = caseSensitive;
            }

            public void setSBCSensitive(boolean SBCSensitive) {
                this.SBCSensitive = SBCSensitive;
            }

            public void setIgnoreSpace(boolean ignoreSpace) {
                IgnoreSpace = ignoreSpace;
            }

            public void setRange(String range) {
                Range = range;
            }

        }
        public static final class Output {
            /**
             * No setter, so it is null unless the reply fills it.
             */
            List<SearchTextLine> SearchList;

            public List<SearchTextLine> getSearchList() {
                return SearchList;
            }
        }
    }

    public static class GetActions {
        public static final class Output {
            List<GraphicUnit> Appearance;
            public List<GraphicUnit> getAppearance() {
                return Appearance;
            }
        }
    }

    public static class ExportToFile {
        public static final class Input {
            /**
             * Off by default; ConvertOptions is public, has no setter, and stays null unless
             * assigned directly.
             */
            private boolean UseBoundaryAsClip = false;
            public ConvertOption ConvertOptions;

            public void setUseBoundaryAsClip(boolean useBoundaryAsClip) {
                UseBoundaryAsClip = useBoundaryAsClip;
            }

            public static class ConvertOption {
                /**
                 * Private with no setter, so every ConvertOption instance carries "All".
                 */
                private String EmbedFontStrategy = "All";
            }
        }
    }

    public static class ModifyTextDoc {
        public static final class Input {
            private String Type;
            private HashMap<String, String> CustomDatas;

            public String getType() {
                return Type;
            }

            public void setType(String type) {
                Type = type;
            }

            public HashMap<String, String> getCustomDatas() {
                return CustomDatas;
            }

            public void setCustomDatas(HashMap<String, String> customDatas) {
                CustomDatas = customDatas;
            }
        }
    }

    public static class ExportToBuffer {
        public static final class Input {
            private String SrcType = "OFD";
            private String DestType = "PDF";
            /**
             * Typed with ExportToFile's ConvertOption; it is public and null unless assigned
             * directly.
             */
            public ExportToFile.Input.ConvertOption ConvertOptions;

            public void setSrcType(String srcType) {
                SrcType = srcType;
            }

            public void setDestType(String destType) {
                DestType = destType;
            }

            public static class ConvertOption {
                private String EmbedFontStrategy = "All";
            }
        }
    }

    public static class Save {
        public static final class Input {
            /**
             * Both flags stay false unless their setters are called.
             */
            private boolean OptimizeRes = false;
            private boolean EmbedFont = false;

            public boolean isOptimizeRes() {
                return OptimizeRes;
            }

            public void setOptimizeRes(boolean optimizeRes) {
                OptimizeRes = optimizeRes;
            }

            public boolean isEmbedFont() {
                return EmbedFont;
            }

            public void setEmbedFont(boolean embedFont) {
                EmbedFont = embedFont;
            }
        }
    }

    public static class DocSplit {
        public static final class Input {
            /**
             * Has no setter, so every DocSplit request carries "Range"; Range and FilePath stay
             * null until set.
             */
            private String RangeType = "Range";
            private String Range;
            private String FilePath;

            public void setFilePath(String filePath) {
                FilePath = filePath;
            }

            public void setRange(String range) {
                Range = range;
            }
        }
    }

    public static class CreateDocument {
        public static final class Input {
            /**
             * All three default to zero until set; nothing here checks that they are positive.
             */
            private int Count;
            private float Width;
            private float Height;

            public int getCount() {
                return Count;
            }

            public void setCount(int count) {
                Count = count;
            }

            public float getWidth() {
                return Width;
            }

            public void setWidth(float width) {
                Width = width;
            }

            public float getHeight() {
                return Height;
            }

            public void setHeight(float height) {
                Height = height;
            }
        }
    }

    public static class OpenDocument {

        public static final class Input {
            /**
             * getPassword and setPassword below read and write this field, and the randkey
             * accessors do the same for RandKey, so the stored names differ from the accessor
             * names.
             */
            private String SecPassword;
            private String RandKey;
            private String SMDataPassword;

            private String FileType;
            public String getFileType() {
                return FileType;
            }

            public void setFileType(String fileType) {
                FileType = fileType;
            }

            public String getPassword() {
                return SecPassword;
            }

            public void setPassword(String password) {
                this.SecPassword = password;
            }

            public String getRandkey() {
                return RandKey;
            }

            public void setRandkey(String randkey) {
                this.RandKey = randkey;
            }

            public String getSMDataPassword() {
                return SMDataPassword;
            }

            public void setSMDataPassword(String SMDataPassword) {
                this.SMDataPassword = SMDataPassword;
            }
        }
    }

    public static class GetPageInfo {
        public static final class Input {
            /**
             * Has no setter, so it is always true; the two box flags default to false.
             */
            boolean LayerMode = true;
            boolean AnnotBox;  //注释边界约束盒
            boolean ContentBox;//内容边界约束盒

            public void setAnnotBox(boolean annotBox) {
                AnnotBox = annotBox;
            }

            public void setContentBox(boolean contentBox) {
                ContentBox = contentBox;
            }

        }
    }

    public static class DocumentTextInfo {
        public static final class Output {
            /**
             * Maps the reply key "Text" onto ofdTexts, a field whose own name would not match that
             * key.
             */
            @SerializedName("Text")
            private List<OFDText> ofdTexts;

            public List<OFDText> getOfdTexts() {
                return ofdTexts;
            }
        }

        public static final class Input {
            private int PageIndex;
            private int Mode;
            /**
             * Stays null unless setBoundary is called; PageIndex and Mode default to 0.
             */
            private List<OFDRectF> Boundary;

            public void setPageIndex(int pageIndex) {
                PageIndex = pageIndex;
            }

            public void setMode(int mode) {
                Mode = mode;
            }

            public void setBoundary(List<OFDRectF> boundary) {
                Boundary = boundary;
            }
        }
    }

    public static class AddResource {
        public static final class Input {
            private String Type;
            private String FilePath;

            public void setType(String type) {
                Type = type;
            }

            public void setFilePath(String filePath) {
                FilePath = filePath;
            }
        }

        /**
         * Holds the string "Image", a value of the same form as the Type string in Input.
         */
        public static final String IMAGE = "Image";
    }

    public static class ModifyResource {
        public static final class Input {
            private int Size = 0;
            private String Mode = "FILE";
            private String FileType = "png";
            private String FilePath = "/sdcard/test1.png";
        }

        public static final String IMAGE = "Image";
    }


    /**
     * Public static and mutable; each setLicense call overwrites these, and any code in the
     * process can read them.
     */
    public static String LICENSE;
    public static boolean isLogger;
    public static String LICENSE_VALUE;
    public static String oecPath;
    public static String oesVersion;
    public static Context appContext;
    public static String libraryPath;

    /**
     * The shorter overloads fill the missing values in turn: version null, logger false, library
     * null. So a short call also resets libraryPath to null.
     */
    public static void setLicense(Context context, String lic, String key) {
        setLicense(context, lic, key, null);
    }

    public static void setLicense(Context context, String lic, String key, String version) {
        setLicense(context, lic, key, version, false);
    }

    public static void setLicense(Context context, String lic, String key, String version, boolean logger) {
        setLicense(context, lic, key, version, logger, null);
    }

    /**
     * @param context     context
     * @param lic         license
     * @param key         key
     * @param version     OES version, "V4" when empty
     * @param logger      boolean
     * @param library     library path
     */
    public static void setLicense(Context context, String lic, String key, String version, boolean logger, String library) {

        // Stores the application context, which lives as long as the process, so the static field
        // does not hold on to an Activity; a null context leaves the previous appContext in place.
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        LICENSE = lic;
        LICENSE_VALUE = key;
        oesVersion = version;
        // Null or empty turns into "V4"; for example setLicense(ctx, lic, key) passes a null
        // version, so oesVersion ends up "V4".
        if(TextUtils.isEmpty(oesVersion)){
            oesVersion = "V4";
        }
        isLogger = logger;
        libraryPath = library;

    }


    /**
     * Keeps insertion order; addFontDir stops exact duplicate strings, but "/a" and "/a/" are both
     * kept.
     */
    private static List<String> mFontDirs = new ArrayList<String>(); //外部字体文件路径目录
    /**
     * Computed once when the class loads, from Utils.getSDPath().
     */
    private static final String mDefaultFontDir = Utils.getSDPath() + "/.fcconfig"; //默认字体目录
    /**
     * Null means no scan has run yet; initFontProperties replaces it with a new map.
     */
    private static HashMap<String, String> mFontProperties = null;

    /**
     * A directory added after initFontProperties has run is not in the name map until
     * initFontProperties runs again.
     */
    public static void addFontDir(String dir) {
        if (!mFontDirs.contains(dir)) {
            Logger.i(TAG, "addFontDir=" + dir);
            mFontDirs.add(dir);
        }
    }

    /**
     * Builds fontconfig XML as text, with fontCacheDir placed as given in the cachedir element.
     */
    public static String getFontConfig(String fontCacheDir) {
        StringBuffer sb = new StringBuffer();
        // Each registered directory becomes one line; for example ["/x"] yields a tab,
        // "<dir>/x</dir>" and a newline.
        for (int i = 0; i < mFontDirs.size(); i++) {
            sb.append("\t<dir>" + mFontDirs.get(i) + "</dir>\n");
        }
        StringBuffer strdir = new StringBuffer();
        // Search order is /system/fonts, the default directory, then the added directories. Unlike
        // getFontDirs, nothing here drops duplicates, so a default directory also added through
        // addFontDir is listed twice. The match rules rename the families mono, "sans serif" and
        // sans to monospace and sans-serif, and rescan sets fontconfig's interval of 30 seconds.
        strdir.append("<?xml version=\"1.0\"?>\n")
                .append("<!DOCTYPE fontconfig SYSTEM \"fonts.dtd\">\n")
                .append("<fontconfig>\n")
                .append("\t<dir>/system/fonts</dir>\n")
                .append("\t<dir>" + mDefaultFontDir + "</dir>\n")
                .append(TextUtils.isEmpty(sb.toString()) ? "" : sb.toString())
                .append("\t<match target=\"pattern\">\n")
                .append("\t\t<test qual=\"any\" name=\"family\">\n")
                .append("\t\t\t<string>mono</string>\n")
                .append("\t\t</test>\n")
                .append("\t\t<edit name=\"family\" mode=\"assign\" binding=\"same\">\n")
                .append("\t\t\t<string>monospace</string>\n")
                .append("\t\t</edit>\n")
                .append("\t</match>\n")
                .append("\t<match target=\"pattern\">\n")
                .append("\t\t<test qual=\"any\" name=\"family\">\n")
                .append("\t\t\t<string>sans serif</string>\n")
                .append("\t\t</test>\n")
                .append("\t\t<edit name=\"family\" mode=\"assign\" binding=\"same\">\n")
                .append("\t\t\t<string>sans-serif</string>\n")
                .append("\t\t</edit>\n")
                .append("\t</match>\n")
                .append("\t<match target=\"pattern\">\n")
                .append("\t\t<test qual=\"any\" name=\"family\">\n")
                .append("\t\t\t<string>sans</string>\n")
                .append("\t\t</test>\n")
                .append("\t\t<edit name=\"family\" mode=\"assign\" binding=\"same\">\n")
                .append("\t\t\t<string>sans-serif</string>\n")
                .append("\t\t</edit>\n")
                .append("\t</match>\n")
                .append("\t<include ignore_missing=\"yes\">conf.d</include>\n")
                .append("\t<cachedir>" + fontCacheDir + "</cachedir>\n")
                .append("\t<config>\n")
                .append("\t\t<rescan>\n")
                .append("\t\t\t<int>30</int>\n")
                .append("\t\t</rescan>\n")
                .append("\t</config>\n")
                .append("</fontconfig>");
        return strdir.toString();
    }


    /**
     * Returns a new list on each call: the default directory first unless it is already
     * registered, then the added ones in order. For example [/x] gives [default, /x], while
     * [default, /x] is returned as it is.
     */
    private static List<String> getFontDirs() {
        List<String> de = new ArrayList<>();
        if (!mFontDirs.contains(mDefaultFontDir)) {
            de.add(mDefaultFontDir);
        }
        de.addAll(mFontDirs);
        return de;
    }

    /**
     * Becomes true after the first initFontProperties call, even if that scan found no fonts.
     */
    public static boolean isInitFontProperties() {
        return mFontProperties != null;
    }

    /**
     * 扫描字体目录中的 ttf/ttc 文件，建立字体名到文件路径的映射
     */
    public static void initFontProperties() {
        // The new, empty map is set before any directory is read, so getFontPath sees only the
        // fonts scanned so far until the loop ends.
        mFontProperties = new HashMap<>();
        // getFontDirs builds a fresh list on every call; the loop relies on mFontDirs not changing
        // during the scan.
        for (int i = 0; i < getFontDirs().size(); i++) {
            String Dir = getFontDirs().get(i);
            File fileFontDir = new File(Dir);
            if (!fileFontDir.exists()) {
                Logger.i(TAG, "!fileFontDir.exists()");
                continue;
            }
            // Lowercases the name first, so "A.TTF" matches; the test is on the ending only, so a
            // name ending in "ttf" without a dot matches too, and an empty name fails.
            File[] files = fileFontDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (!TextUtils.isEmpty(name)) {
                        name = name.toLowerCase();
                    }
                    return name.endsWith("ttf") || name.endsWith("ttc");
                }
            });
            // listFiles returns null when the path is not a directory or cannot be read; such
            // directories, and ones with no matching files, are skipped.
            if (files == null || files.length == 0) {
                Logger.i(TAG, "files==null");
                continue;
            }
            for (File file : files) {
                String fontPath = file.getAbsolutePath();
                Logger.i(TAG, "fontpath=" + fontPath);
                TTFParser parser = new TTFParser();
                parser.parse(fontPath);
                // A fresh parser reads each file, and every name in its list becomes a key
                // pointing to that file.
                List<String> fc = parser.getFontName();
                for (int j = 0; j < fc.size(); j++) {
                    String key = fc.get(j);
                    Logger.i(TAG, "fontName=" + key);
                    if (!TextUtils.isEmpty(key)) {
                        // put replaces an earlier entry with the same name, so a font found later
                        // wins. The default directory is scanned first, so added directories
                        // override it; empty names are skipped.
                        mFontProperties.put(key, file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Returns null before initFontProperties or for an empty name. The substring search is
     * case-sensitive and follows HashMap order, so with several matches the one picked is not
     * fixed. For example, with only "Foo Bold" in the map, getFontPath("Foo") finds no exact key,
     * then returns that font's path.
     */
    public static String getFontPath(String fontName) {
        //先按字体名精确匹配，否则取第一个包含该名称的字体
        if (mFontProperties != null && !TextUtils.isEmpty(fontName)) {
            if (mFontProperties.containsKey(fontName)) {
                return mFontProperties.get(fontName);
            }
            for (String key : mFontProperties.keySet()) {
                if (!TextUtils.isEmpty(key) && key.contains(fontName)) {
                    return mFontProperties.get(key);
                }
            }
        }
        return null;
    }


    /**
     * Passes the pair to OfdApi without checking it.
     */
    public static void SetEnv(String key, String value) {
        OfdApi.SetEnv(key, value);
    }

    /**
     * Returns OfdApi's Result for the input string without changing it.
     */
    public static Result Init(String input) {
        return OfdApi.Init(input);
    }
}
