/*
 * Shows and edits OFD documents by stacking three full-size children in a FrameLayout and
 * forwarding almost every public call, unchanged, to the OFDViewCore held in mOfdViewCore.
 * Construction adds the core first, inserts a pen-writing view at child index 1, then appends a
 * TopLayout, and hands each overlay to the core so both sides use the same objects. Documents
 * enter through the from* factories, which wrap a source in a Configurator; its chained setters
 * change the view at once, and load() recycles the old state before passing the source to the
 * core. The constants are the codes callers pass through this API.
 */
package com.dorvador.ofdview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorvador.api.OFDStream;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.cmd.Signature;
import com.dorvador.ofdview.document.models.AType;
import com.dorvador.ofdview.document.models.Attachment;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDBookMark;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDSignature;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.OesCert;
import com.dorvador.ofdview.document.models.OutLine;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.document.models.Seal;
import com.dorvador.ofdview.document.models.SealImage;
import com.dorvador.ofdview.document.models.SealInfo;
import com.dorvador.ofdview.document.models.VerifyInfo;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.interfaces.AnimationListener;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.interfaces.AreaAutoTextCompareCallback;
import com.dorvador.ofdview.interfaces.DocumentSource;
import com.dorvador.ofdview.interfaces.OffsetChangeListener;
import com.dorvador.ofdview.interfaces.OnAnnotationChangeListener;
import com.dorvador.ofdview.interfaces.OnClearAnnotationModelListener;
import com.dorvador.ofdview.interfaces.OnClickScrollBarListener;
import com.dorvador.ofdview.interfaces.OnCustomOperationViewListener;
import com.dorvador.ofdview.interfaces.OnDoubleTouchListener;
import com.dorvador.ofdview.interfaces.OnEbenStrokeRecognizerListener;
import com.dorvador.ofdview.interfaces.OnEraserAnnotationListener;
import com.dorvador.ofdview.interfaces.OnEraserListener;
import com.dorvador.ofdview.interfaces.OnErrorListener;
import com.dorvador.ofdview.interfaces.OnFullscreenListener;
import com.dorvador.ofdview.interfaces.OnLoadCompleteListener;
import com.dorvador.ofdview.interfaces.OnModeListener;
import com.dorvador.ofdview.interfaces.OnNestedScrollingListener;
import com.dorvador.ofdview.interfaces.OnOFDViewTouchListener;
import com.dorvador.ofdview.interfaces.OnPageChangeListener;
import com.dorvador.ofdview.interfaces.OnPageScrollListener;
import com.dorvador.ofdview.interfaces.OnPenAnnotationChangeListener;
import com.dorvador.ofdview.interfaces.OnPenCacheListener;
import com.dorvador.ofdview.interfaces.OnPenWriteListener;
import com.dorvador.ofdview.interfaces.OnRecoveryChangeListener;
import com.dorvador.ofdview.interfaces.OnScaleListener;
import com.dorvador.ofdview.interfaces.OnScrollListener;
import com.dorvador.ofdview.interfaces.OnSignListener;
import com.dorvador.ofdview.interfaces.OnSingleTouchListener;
import com.dorvador.ofdview.interfaces.OnThumbnailChangedListener;
import com.dorvador.ofdview.interfaces.OnTouchScrollListener;
import com.dorvador.ofdview.interfaces.OnWaterViewChangeListener;
import com.dorvador.ofdview.interfaces.OnWriteListener;
import com.dorvador.ofdview.interfaces.OneStrokeChangeListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.EbenStroke;
import com.dorvador.ofdview.models.OperationAnnotation;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.models.RotateDegreeModel;
import com.dorvador.ofdview.models.SearchText;
import com.dorvador.ofdview.models.Underline;
import com.dorvador.ofdview.ofdonline.OFDOnlineFile;
import com.dorvador.ofdview.pen.EraserPath;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.sources.BufferSource;
import com.dorvador.ofdview.sources.FileSource;
import com.dorvador.ofdview.sources.OnlineSource;
import com.dorvador.ofdview.sources.StreamSource;
import com.dorvador.ofdview.sources.UrlSource;
import com.dorvador.ofdview.tasks.AnnotAsyncTask;
import com.dorvador.ofdview.tools.CacheManager;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.RecoverManager;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.IflytekWriteView;
import com.dorvador.widgets.eben.EbenWriteView;
import com.dorvador.widgets.hanwang.HanwangView;
import com.dorvador.widgets.huawei.HuaweiPaperView;
import com.dorvador.widgets.topview.TopLayout;
import com.tqltech.tqlpencomm.bean.Dot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Holds only three references: the core, the current pen view and the top layout. Document, zoom,
 * mode and listener state all live in the core, so getters here ask the core rather than reading
 * local fields. The only methods with logic of their own are the constructors, the init*View
 * swaps, release, recycle, setPadding and Configurator.load; every other method is a one-line
 * pass-through whose behaviour is set entirely by the core.
 */
public class OFDView extends FrameLayout implements IOFDView{
    /**
     * Log tag for the messages written while a Configurator loads a document.
     */
    private static final String TAG = "OFDView";
    /**
     * 笔相关属性
     */
    public static final String CACHE_PEN_WRITE = "penWrite";
    /**
     * 渲染缓存
     */
    public static final String CACHE_PATH = "renderCache";



    /******** OFD文档操作功能 ◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻START◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻◻ ********/

    /**
     * 签名类型:空签名
     */
    public static final String SIGN_EMPTY = null;
    /**
     * 签名类型:印章 + 签名人 + 时间(时间格式:java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
     */
    public static final String SIGN_TEXT_AND_TIME = "Text";
    /**
     * 签名类型:印章 + 时间(时间格式:java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
     */
    public static final String SIGN_PIC_AND_TIME = "Image";
    /**
     * 签名类型:印章
     */
    public static final String SIGN_PIC = "ImageWithoutTime";
    /**
     * 签名类型:签名人
     */
    public static final String SIGN_TEXT = "TextWithoutTime";
    /**
     * 签名类型:时间(时间格式:java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
     */
    public static final String SIGN_TIME = "Time";


    /**
     * 签名内部靠左
     */
    public static final String SIGN_HORIZONTAL_LEFT = "Left";
    /**
     * 签名内部居中
     */
    public static final String SIGN_HORIZONTAL_CENTER = "Center";
    /**
     * 签名内部靠右
     */
    public static final String SIGN_HORIZONTAL_RIGHT = "Right";


    /**
     * 笔Type
     */
    public static final int WRITE_PEN_MODE = 3;
    /**
     * Write-touch values 3 and 5. Ints pass through this facade unchanged, so a caller must use
     * these exact numbers wherever a pen or finger touch type is expected; nothing here maps or
     * checks them.
     */
    public static final int WRITE_FINGER_MODE = 5;



    /**
     * 工具模式，当mode = MODE_NONE 的时候，可以进行划句操作
     * 默认为MODE_NONE,当某批注mode被注册后，对应的mode无法划句
     */
    public static final int MODE_NONE = 0;
    /**
     * 高亮模式
     */
    public static final int MODE_HIGH_LIGHT = 1;
    /**
     * 直线下划线模式
     */
    public static final int MODE_UNDER_LINE = 2;
    /**
     * 删除线模式
     */
    public static final int MODE_DELETE_LINE = 3;
    /**
     * 波浪下划线模式
     */
    public static final int MODE_WAVE_LINE = 4;
    /**
     * 选择文本模式
     */
    public static final int MODE_SELECT_TEXT = 5;
    /**
     * 画笔模式
     */
    public static final int MODE_PEN = 7;
    /**
     * 画笔矩形框选
     */
    public static final int MODE_RECTANGLE = 8;
    /**
     * 画笔椭圆框选
     */
    public static final int MODE_OVAL = 9;
    /**
     * 画笔直线
     */
    public static final int MODE_LINE = 10;
    /**
     * 箭头模式
     */
    public static final int MODE_ARROW = 11;
    /**
     * 橡皮擦模式
     */
    public static final int MODE_ERASER = 12;

    /**
     * 文字添加标注模式
     */
    public static final int MODE_REMARK = 15;
    /**
     * 修订矩形高亮模式
     */
    public static final int MODE_REVISE_RECT_HIGH_LIGHT = 16;
    /**
     * 修订高亮模式
     */
    public static final int MODE_REVISE_HIGH_LIGHT = 17;
    /**
     * 修订删除线模式
     */
    public static final int MODE_REVISE_DELETE_LINE = 18;
    /**
     * Revision codes 19 and 20 sit between MODE_REVISE_DELETE_LINE and MODE_REVISE_MOVE_OUT. Like
     * every MODE_* value, setMode and the per-mode paint and colour setters forward them without
     * validation.
     */
    public static final int MODE_REVISE_INSERT = 19;
    public static final int MODE_REVISE_REPLACE = 20;
    /**
     * 移出模式
     */
    public static final int MODE_REVISE_MOVE_OUT = 21;
    /**
     * 移入模式
     */
    public static final int MODE_REVISE_MOVE_IN = 22;
    /**
     * Picture insertion uses 26. The MODE_* numbering has gaps at 6, 13, 14, 23, 24 and 44 and is
     * declared out of numeric order, so code that range-checks modes has to compare against the
     * named constants rather than a min-to-max span.
     */
    public static final int MODE_INSERT_PIC = 26;

    /**
     * 插入文字模式
     */
    public static final int MODE_INSERT_TEXT = 27;
    /**
     * 图章模式
     */
    public static final int MODE_STAMP = 28;
    /**
     * 印章签名模式
     */
    public static final int MODE_SIGN_NAME = 29;
    /**
     * 图片签名模式
     */
    public static final int MODE_SIGN_PIC = 30;
    /**
     * 水印
     */
    public static final int MODE_WATER_MARK = 31;

    /**
     * 文档表消批注添加模式
     */
    public static final int MODE_PURPOSE = 32;

    /**
     * 外星插入批注
     */
    public static final int MODE_AREA_TEXT = 33;
    /**
     * Codes 34 and 35 follow MODE_AREA_TEXT directly and share one numbering space with the
     * revision, signing and note modes.
     */
    public static final int MODE_PEN_SVG = 34;
    public static final int MODE_PENCIL = 35;
    /** 水印
     * @deprecated */
    @Deprecated
    public static final int MODE_WATER_PEN = 36;
    /**
     * Code 37 sits right after the deprecated MODE_WATER_PEN value 36, which keeps its constant.
     */
    public static final int MODE_WATER_PEN_SVG = 37;

    /**
     * 标注便签
     */
    public static final int MODE_NOTE_BOX = 38;
    /**
     * 等比例外星插入批注
     */
    public static final int MODE_EQUAL_SCALE_TEXT = 39;
    /**
     * Codes 40, 41 and 42 continue directly after MODE_EQUAL_SCALE_TEXT.
     */
    public static final int MODE_LINK = 40;
    public static final int MODE_IMMERSE_WRITE = 41;
    public static final int MODE_STAMP_PIC = 42;

    /**
     * 矩形划选
     */
    public static final int MODE_RECT_SCALE = 43;
    /**
     * MODE_RECT_PEN takes the otherwise unused value 25 even though it is declared after 43.
     * Because 44 has no constant, the codes 45 to 49 resume after a gap.
     */
    public static final int MODE_RECT_PEN = 25;
    public static final int MODE_BRUSH = 45;
    public static final int MODE_SWAP_ADJOIN = 46;
    public static final int MODE_SWAP_NO_ADJOIN = 47;
    public static final int MODE_REPLACE = 48;
    public static final int MODE_INSERT = 49;


    /**
     * 点笔记模式
     */
    public static final int MODE_NOTE_PEN = 50;
    /**
     * 输入文字笔记模式
     */
    public static final int MODE_NOTE_TEXT = 51;

    /**
     * 其他操作行为
     */

    public static final int MODE_OTHER = 100;


    /**
     * 清空签名
     */
    public static final int NOTE_BUTTON_CLEAR = 2;
    /**
     * 切换是否为签名
     */
    public static final int NOTE_BUTTON_SWITCH = 1;
    /**
     * 便笺 折叠按钮
     */
    public static final int NOTE_BUTTON_FOLD = 3;
    /**
     * 便笺 删除按钮
     */
    public static final int NOTE_BUTTON_DELETE = 4;

    /**
     * 操作UI样式
     */
    public static final int OPERATE_UI_0 = 0;
    /**
     * Only styles 0 and 2 are named. setOperateUIMode passes any int on to the core, and
     * getOperateUIMode reads it back from there.
     */
    public static final int OPERATE_UI_2 = 2;

    /**
     * 删除模式
     */
    public static final int ANNOT_DELETE = 2;

    /**
     * 添加模式
     */
    public static final int ANNOT_ADD = 1;

    /**
     * 修改模式
     */
    public static final int ANNOT_MODIFY = 3;

    /**
     * 箭头样式
     */
    public static final int ARROW_0 = 0;
    /**
     * Arrow style codes 0 through 5: the values setArrowType and setAnnotArrowType forward and
     * getArrowType returns.
     */
    public static final int ARROW_1 = 1;
    public static final int ARROW_2 = 2;
    public static final int ARROW_3 = 3;
    public static final int ARROW_4 = 4;
    public static final int ARROW_5 = 5;


    /**
     * Each from* factory only builds a DocumentSource and wraps it; the source reaches the core
     * only when load() is called on the returned Configurator. This form has no render directory,
     * version or version time, so all three are null. File sources are the only kind that receive
     * the view's Context.
     */
    public Configurator fromFile(File file,String password) {
        return new Configurator(new FileSource(file,password,getContext(),null,null,null));
    }

    /**
     * Adds a render directory; version and version time stay null.
     */
    public Configurator fromFile(File file,String password,String destinationPath) {
        return new Configurator(new FileSource(file,password,getContext(),destinationPath,null,null));
    }

    /**
     * Complete file form. The two shorter overloads build the same FileSource directly, with null
     * in place of the arguments they leave out.
     */
    public Configurator fromFile(File file,String password,String destinationPath,String version,String versionTime) {
        return new Configurator(new FileSource(file,password,getContext(),destinationPath,version,versionTime));
    }

    /**
     *
     * @param url
     * @param destinationPath 渲染目录
     * @param isChunk 是否使用分段加载
     * @return
     */
    public Configurator fromUrl(String url,String destinationPath,boolean isChunk) {
        // isChunk selects chunked loading; version, user name and user ID are null in this
        // overload.
        return new Configurator(new UrlSource(url,destinationPath,isChunk,null,null,null));
    }

    /**
     * 查看版本的URL加载
     * @param url
     * @param destinationPath
     * @param isChunk
     * @param version 打开查看的版本
     * @return
     */
    public Configurator fromUrl(String url,String destinationPath,boolean isChunk,String version) {
        // Version-only addition; user name and user ID stay null.
        return new Configurator(new UrlSource(url,destinationPath,isChunk,version,null,null));
    }

    /**
     * 查看版本的URL加载
     * @param url
     * @param destinationPath
     * @param isChunk
     * @param version 打开查看的版本
     * @param userName 用户名
     * @param userID 用户ID
     * @return
     */
    public Configurator fromUrl(String url,String destinationPath,boolean isChunk,String version, String userName, String userID) {
        // All six arguments reach UrlSource in the order they are declared.
        return new Configurator(new UrlSource(url,destinationPath,isChunk,version,userName,userID));
    }



    /**
     * @param data
     * @return
     */
    public Configurator fromFile(byte[] data,String destinationPath) {
        // Byte-array source with null version, user name and user ID.
        return new Configurator(new BufferSource(data,destinationPath,null,null,null));
    }
    public Configurator fromFile(byte[] data,String destinationPath,String version) {
        // Adds the version; the user fields stay null.
        return new Configurator(new BufferSource(data,destinationPath,version,null,null));
    }
    public Configurator fromFile(byte[] data,String destinationPath,String version,String userName,String userID) {
        // Full buffer form, with every argument passed through in order.
        return new Configurator(new BufferSource(data,destinationPath,version,userName,userID));
    }

    /**
     * 注意用完流要自己关闭
     * @param inputStream
     * @return
     */
    public Configurator fromFile(OFDStream inputStream,String destinationPath) {
        // StreamSource receives the OFDStream with null version and user fields.
        return new Configurator(new StreamSource(inputStream,destinationPath,null,null,null));
    }

    public Configurator fromFile(OFDStream inputStream,String destinationPath,String version) {
        // Version-only stream form; user name and user ID stay null.
        return new Configurator(new StreamSource(inputStream,destinationPath,version,null,null));
    }
    public Configurator fromFile(OFDStream inputStream,String destinationPath,String version,String userName,String userID) {
        // Full stream form; every argument reaches StreamSource in declaration order.
        return new Configurator(new StreamSource(inputStream,destinationPath,version,userName,userID));
    }


    public Configurator fromFile(OFDOnlineFile onlineFile,String destinationPath) {
        // Online source with null version and user fields. Like the URL, buffer and stream
        // sources, it takes no Context.
        return new Configurator(new OnlineSource(onlineFile,destinationPath,null,null,null));
    }

    /**
     *
     * @param onlineFile
     * @param destinationPath 渲染目录
     * @param version 查看文档的版本
     * @return
     */
    public Configurator fromFile(OFDOnlineFile onlineFile,String destinationPath,String version) {
        // User fields stay null in this version-only form.
        return new Configurator(new OnlineSource(onlineFile,destinationPath,version,null,null));
    }
    public Configurator fromFile(OFDOnlineFile onlineFile,String destinationPath,String version,String userName,String userID) {
        // Full online form, with the arguments passed through in order.
        return new Configurator(new OnlineSource(onlineFile,destinationPath,version,userName,userID));
    }

    /**
     * Builder returned by every from* factory. It is an inner class bound to the OFDView that made
     * it, and each chained setter changes that view or its core immediately instead of storing the
     * value. Settings therefore take effect even if load() is never called, and two Configurators
     * from the same view change the same state. Only the DocumentSource waits until load().
     */
    public class Configurator{
        /**
         * The only state the builder keeps; everything else a chained call sets is written
         * straight into the enclosing view or its core.
         */
        private final DocumentSource documentSource;
        /**
         * Private, so only the from* factories of the enclosing view can create one.
         */
        private Configurator(DocumentSource documentSource){
            this.documentSource = documentSource;
        }

        /**
         * Calls OFDView.setDefaultPage at once and returns this for chaining.
         */
        public Configurator defaultPage(int pageIndex){
            setDefaultPage(pageIndex);
            return this;
        }

        /**
         * The argument order changes on the way through: this method takes the page first, while
         * setDefaultRealXYPage expects x, y and then the page.
         */
        public Configurator defaultLocation(int pageIndex,float savedPageX,float savedPageY){
            setDefaultRealXYPage(savedPageX, savedPageY, pageIndex);
            return this;
        }

        /**
         * Goes through the two-argument OFDView.setScrollBar, which adds a 2000 ms auto-hide delay
         * and a scale ratio of 0.
         */
        public Configurator scrollBar(View scrollBarAreaView,boolean autoHide){
            setScrollBar(scrollBarAreaView, autoHide);
            return this;
        }


        /**
         * Applied to the core immediately, before this builder loads anything.
         */
        public Configurator swipeVertical(boolean swipeVertical){
            setSwipeVertical(swipeVertical);
            return this;
        }

        /**
         * Fixes the animation flag, which setContentBoxConfig calls snap, to true and onlyFit to
         * false.
         */
        public Configurator contentBox(boolean isContentBox, float padding){
            setContentBoxConfig(isContentBox, true, padding, false);
            return this;
        }
        /**
         * The caller chooses onlyFit; animation is still fixed to true.
         */
        public Configurator contentBox(boolean isContentBox, float padding, boolean onlyFit){
            setContentBoxConfig(isContentBox, true, padding, onlyFit);
            return this;
        }
        /**
         * The only contentBox form that lets the caller turn the animation off; the shorter two
         * always pass true.
         */
        public Configurator contentBox(boolean isContentBox,boolean animation, float padding, boolean onlyFit){
            setContentBoxConfig(isContentBox, animation, padding, onlyFit);
            return this;
        }

        /**
         * The listener goes straight to the core, the same target that OFDView's own listener
         * setters use.
         */
        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener){
            mOfdViewCore.setOnLoadCompleteListener(onLoadCompleteListener);
            return this;
        }

        /**
         * Registered on the core immediately, so it is already in place when load() hands over the
         * source.
         */
        public Configurator onError(OnErrorListener onErrorListener){
            mOfdViewCore.setOnErrorListener(onErrorListener);
            return this;
        }

        /**
         * Same call as OFDView.setPageBackgroundColor.
         */
        public Configurator pageBackgroundColor(int pageBackgroundColor){
           setPageBackgroundColor(pageBackgroundColor);
            return this;
        }


        /**
         * Qualified with OFDView.this because this builder method has the same name and parameter
         * type. An unqualified call would resolve to the builder method itself and recurse.
         */
        public Configurator enableDoubleTap(boolean doubleTap){
            OFDView.this.enableDoubleTap(doubleTap);
            return this;
        }

        /**
         * Qualified with OFDView.this for the same reason as enableDoubleTap.
         */
        public Configurator enabledScale(boolean scale){
            OFDView.this.enabledScale(scale);
            return this;
        }

        /**
         * Page-scroll and page-change listeners are also set on the core directly.
         */
        public Configurator onPageScroll(OnPageScrollListener onPageScrollListener){
            mOfdViewCore.setOnPageScrollListener(onPageScrollListener);
            return this;
        }
        public Configurator onPageChangeListener(OnPageChangeListener onPageChangeListener){
            mOfdViewCore.setOnPageChangeListener(onPageChangeListener);
            return this;
        }

        /**
         * Runs in a fixed order: an optional expiry check, then recycle(), then the core's load.
         * recycle() runs the core's recycle and closes the scroll bar, so both finish before the
         * core sees the new source.
         */
        public void load(){
            // Expiry stamp in the pattern parsed below. The check after it runs only when this
            // string contains text.
            String time = "";// 授权到期日 -----格式00年00月00日00时00分00秒
            if (!TextUtils.isEmpty(time)) {
                // Converted to epoch milliseconds with the same pattern so it can be compared with
                // System.currentTimeMillis().
                long fixedTime = Utils.getTime(time, "yyyy年MM月dd日HH时mm分ss秒");
                long nowTime = System.currentTimeMillis();
                Logger.i(TAG, "initView: "+nowTime );
                Logger.i(TAG, "initView: "+fixedTime );
                Logger.i(TAG, "initView: " );
                // The comparison is strictly greater, so loading still goes ahead at the exact
                // deadline millisecond. On expiry a Toast with duration 1 (Toast.LENGTH_LONG) is
                // shown and the method returns before recycle(), so the document currently shown
                // is left as it was.
                if (nowTime > fixedTime) {
                    Toast.makeText(getContext(), "授权过期！", 1).show();
                    return;
                }
            }
            Logger.i(TAG, "start load file");
            recycle();
            mOfdViewCore.load(documentSource);
        }

    }


    /**
     * Created once. initTopLayout checks it for null, so a second call does not stack another
     * overlay.
     */
    private TopLayout mTopLayout;
    /**
     * Assigned first in initView. Every forwarding method uses it without a null check, which
     * holds once construction has finished.
     */
    private OFDViewCore mOfdViewCore;

    /**
     * All constructors chain to the three-argument one, so initView runs exactly once whichever
     * constructor inflation or code uses.
     */
    public OFDView(Context context) {
        this(context, null);
    }


    public OFDView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The single place where initView is called, after the FrameLayout itself is set up.
     */
    public OFDView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    /**
     * The order matters. The pen view and the top layout are both passed to mOfdViewCore, so the
     * core must exist first. The pen view is then inserted at index 1 and the top layout appended
     * last, giving the core, the pen view and the top layout from bottom to top.
     */
    private void initView() {
        initOFDViewCore();
        initOriginalView();
        initTopLayout();
    }

    /**
     * 当前笔迹视图
     */
   private IPenWrite penWriteView;

    /**
     * Added first, so it is the bottom child and draws beneath the pen view and the top layout.
     */
    private void initOFDViewCore() {
        mOfdViewCore = new OFDViewCore(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mOfdViewCore.setLayoutParams(layoutParams);
        addView(mOfdViewCore);
    }

    private void initTopLayout() {
        if (mTopLayout == null) {
            mTopLayout = new TopLayout(this,getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mTopLayout.setLayoutParams(layoutParams);
            addView(mTopLayout);
            // Hands the overlay to the core, on the one call that creates it.
            mOfdViewCore.initTopLayout(mTopLayout);
        }
    }

    /**
     * Whether touches are blocked is decided by the core; this view adds nothing.
     */
    public boolean isStopTouch(){
        return mOfdViewCore.isStopTouch();
    }

    /**
     * Direct access to the core. Calls made on it behave like the forwarding methods here, except
     * for the extra steps this class adds in load, release, recycle, setPadding and the init*View
     * methods.
     */
    public OFDViewCore getOfdViewCore() {
        return mOfdViewCore;
    }


    /**
     * The definition value is stored in the core and read back through getDefinition.
     */
    public void setDefinition(float definition) {
        mOfdViewCore.setDefinition(definition);
    }

    public float getDefinition() {
        return mOfdViewCore.getDefinition();
    }


    /**
     * Asks the core for the pen view instead of returning the local penWriteView field.
     */
    public IPenWrite getPenWriteView() {
        return mOfdViewCore.getPenWriteView();
    }

    public Document getDocument() {
        return mOfdViewCore.getDocument();
    }

    /**
     * The shorter reload leaves skip14 and the bitmap quality to the core's own shorter overload;
     * the longer one lets the caller set both.
     */
    public void reload(int pageindex, boolean pageLandscape0, boolean pageLandscape90){ mOfdViewCore.reload(pageindex,pageLandscape0,pageLandscape90);}
    public void reload(int pageindex, boolean pageLandscape0, boolean pageLandscape90, boolean skip14,float skip14BitmapQuality){mOfdViewCore.reload(pageindex,pageLandscape0,pageLandscape90,skip14,skip14BitmapQuality);}

    public boolean isLoadError(){
        return mOfdViewCore.isLoadError();
    }

    public void redraw() {
       mOfdViewCore.redraw();
    }


    /**
     * Pen and note bitmaps are drawn onto a Canvas the caller supplies, and redrawWrites limits
     * the redraw to the listed pages.
     */
    public void drawPenBitmap(Canvas canvas) {
        mOfdViewCore.drawPenBitmap(canvas);
    }

    public void redrawWrites(List<Integer> pages) {
        mOfdViewCore.redrawWrites(pages);
    }

    public void drawNoteBitmap(Canvas canvas) {
        mOfdViewCore.drawNoteBitmap(canvas);
    }

    /**
     * Swaps in the default PenWriteView. The old view is removed only when it reports a parent,
     * and the new one goes to index 1, between the core and the top layout. The constructor calls
     * this once, and release() calls it again for plugin type 0, so it has to cope with repeated
     * calls.
     */
    @Override
    public void initOriginalView(){
        // A non-null getParentView() is the only condition for removing the old view. On the first
        // call from the constructor penWriteView is still null, so nothing is removed.
        if(penWriteView!=null&&penWriteView.getParentView()!=null){
            removeView((View) penWriteView);
        }
        penWriteView = new PenWriteView(this,getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((View)penWriteView).setLayoutParams(layoutParams);
        // Index 1 places the pen layer above the core at index 0 and below the TopLayout. This
        // holds both during construction, before the TopLayout exists, and later, after the old
        // pen view has been removed and the TopLayout sits at index 1.
        addView((View) penWriteView,1);
        // The core learns about the new view only after it is attached to this layout.
        mOfdViewCore.initOriginalView(penWriteView);
    }



    @Override
    public void initEbenView(){
        if(penWriteView!=null&&penWriteView.getParentView()!=null){
            removeView((View) penWriteView);
        }
        penWriteView = new EbenWriteView(this,getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((View)penWriteView).setLayoutParams(layoutParams);
        addView((View) penWriteView,1);
        if(penWriteView instanceof EbenWriteView){
            EbenWriteView eben = (EbenWriteView) penWriteView;
            // The new view is cleared before the core receives it.
            eben.clear();
        }
        mOfdViewCore.initEbenView(penWriteView);
    }
    @Override
    public void initIflytekView(){
        if(penWriteView!=null&&penWriteView.getParentView()!=null){
            removeView((View) penWriteView);
        }
        penWriteView = new IflytekWriteView(this,getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((View)penWriteView).setLayoutParams(layoutParams);
        addView((View) penWriteView,1);
        mOfdViewCore.initIflytekView(penWriteView);
    }

    @Override
    public void initHuaweiPaperView(){
        if(penWriteView!=null&&penWriteView.getParentView()!=null){
            removeView((View) penWriteView);
        }
        penWriteView = new HuaweiPaperView(this,getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((View)penWriteView).setLayoutParams(layoutParams);
        addView((View) penWriteView,1);
        mOfdViewCore.initHuaweiPaperView(penWriteView);
    }
    @Override
    public void initHanwangView(){
        if(penWriteView!=null&&penWriteView.getParentView()!=null){
            removeView((View) penWriteView);
        }
        penWriteView = new HanwangView(this,getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((View)penWriteView).setLayoutParams(layoutParams);
        addView((View) penWriteView,1);
        mOfdViewCore.initHanwangView(penWriteView);
        // Mode 0 is MODE_NONE, so switching to this pen view also leaves any active tool mode.
        setMode(MODE_NONE);
    }



    /**
     * 确认下一页才能操作
     * @param showLast
     */
    @Override
    public void setShowLastTip(boolean showLast) {
        // Stored in the core; isShowTip reads the resulting state back.
        mOfdViewCore.setShowLastTip(showLast);
    }

    /**
     * 设置操作UI样式
     * @param operate
     */
    @Override
    public void setOperateUIMode(int operate) {
       mOfdViewCore.setOperateUIMode(operate);
    }

    @Override
    public int getOperateUIMode() {
        // Returns the style last stored in the core, normally OPERATE_UI_0 or OPERATE_UI_2.
        return mOfdViewCore.getOperateUIMode();
    }

    public boolean isShowTip() {
        return mOfdViewCore.isShowTip();
    }

    /**
     * 汉王批注模式切换后是否还在任务栏展示笔迹
     * @param show
     */
    @Override
    public void showEbenPenIconOnTaskBar(boolean show) {
        mOfdViewCore.showEbenPenIconOnTaskBar(show);
    }


    /**
     * 当模式不再是写字相关模式时,选择不清空操作 dismiss = false
     * 当模式不再是写字模式时,选择清空操作 dismiss = true
     *
     * @param dismiss
     */
    @Override
    public void dismissWriteOutSideOperate(boolean dismiss) {
        // The flag is kept in the core and read back by isDismissWriteOutSideOperate.
        mOfdViewCore.dismissWriteOutSideOperate(dismiss);
    }

    @Override
    public boolean isDismissWriteOutSideOperate() {
        return mOfdViewCore.isDismissWriteOutSideOperate();
    }

    /**
     * 显示页码
     * @param show
     */
    @Override
    public void showPageNumber(boolean show) {
        // Stored in the core and read back through isShowPageNumber.
        mOfdViewCore.showPageNumber(show);
    }

    @Override
    public boolean isShowPageNumber() {
        return mOfdViewCore.isShowPageNumber();
    }
    /**
     * 当开启后，单页模式时,上下滚动可以进行页跳转的效果。
     *
     * @param enabled
     */
    @Override
    public void enabledSinglePageScaleFlip(boolean enabled) {
        // Read back through isEnabledSinglePageScaleFlip; the horizontal-layout counterpart is
        // enableSingleLPageFlip.
        mOfdViewCore.enabledSinglePageScaleFlip(enabled);
    }

    @Override
    public boolean isEnabledSinglePageScaleFlip() {
        return mOfdViewCore.isEnabledSinglePageScaleFlip();
    }

    /**
     * 控制横板版式下,单页模式的边界翻页时,滚动边界阈值, 针对平原pdf,副版ofd
     * @param enable
     */
    @Override
    public void enableSingleLPageFlip(boolean enable){
        mOfdViewCore.enableSingleLPageFlip(enable);
    }



    /**
     * 当滚动惯性到达边界时开启跳转页的开关
     *
     * @param enabled
     */
    @Override
    public void enabledScrollResilience(boolean enabled) {
        // Kept in the core and read back by isEnabledScrollResilience.
        mOfdViewCore.enabledScrollResilience(enabled);
    }

    @Override
    public boolean isEnabledScrollResilience() {
        return mOfdViewCore.isEnabledScrollResilience();
    }

    /**
     * 设置精准滚动边界的范围（上下/左右）默认0.不支持双页
     * 用于某些特殊情况渲染的页面大小有累积误差的情况
     * ps:技术人员使用
     * @param scrollTopDistance 上下边界的范围 像素
     * @param scrollLeftRightDistance 左右边界的范围 像素
     */
    @Override
    public void setGestureDistance(int scrollTopDistance,int scrollLeftRightDistance){
        // Both distances are passed on unchanged as ints; this facade applies no clamping.
        mOfdViewCore.setGestureDistance(scrollTopDistance,scrollLeftRightDistance);
    }

    @Override
    public void resetHorizontalTop(boolean reset) {
        // Read back through isResetHorizontalTop.
        mOfdViewCore.resetHorizontalTop(reset);
    }

    @Override
    public boolean isResetHorizontalTop() {
        return mOfdViewCore.isResetHorizontalTop();
    }


    @Override
    public void setMinPenExp(float minPenExp) {
        // Minimum pen value and zoom-following are stored separately; getMinPenExp reads the first
        // and isPenWidthFollow the second.
        mOfdViewCore.setMinPenExp(minPenExp);
    }

    @Override
    public void setPenWidthFollowZoom(boolean penWidthFollowZoom) {
        mOfdViewCore.setPenWidthFollowZoom(penWidthFollowZoom);
    }

    @Override
    public float getMinPenExp() {
        return mOfdViewCore.getMinPenExp();
    }


    /**
     * 设置为原写状态
     */
    @Override
    public void onResume(){
        // onResume and onPause are plain calls; the host has to invoke them, since nothing in this
        // layout ties them to an Activity lifecycle.
        mOfdViewCore.onResume();
    }

    /**
     * 设置为拦截笔迹状态
     */
    @Override
    public void onPause(){
        mOfdViewCore.onPause();
    }

    /**
     * 管理员权限,注意删除斜角度会自动恢复到0
     * @param adminMode
     */
    @Override
    public void setAdminMode(boolean adminMode) {
        // Two admin-mode forms: one without a type and one keyed by type. isAdminMode(int) reads
        // the typed flag back.
        mOfdViewCore.setAdminMode(adminMode);
    }

    @Override
    public void setAdminMode(int type,boolean adminMode) {
        mOfdViewCore.setAdminMode(type,adminMode);
    }

    /**
     * 判断管理员模式
     *
     * @return
     */
    @Override
    public boolean isAdminMode(int type) {
        return mOfdViewCore.isAdminMode(type);
    }



    @Override
    public List<SearchText> searchText(String key){
        // Searches every page by passing "all" as the page selector, with false for the card,
        // ignore-case, whole-word and regex flags. For example, searchText("a") is the same call
        // as searchText("all", "a", false, false, false, false).
        return mOfdViewCore.searchText("all",key,false,false,false,false);
    }

    @Override
    public List<SearchText> searchText(String searchPage, String key, boolean isCard, boolean isIgnorCase, boolean isAllWord, boolean isKeyReg) {
        // Full search form; every argument goes to the core unchanged.
        return mOfdViewCore.searchText(searchPage, key, isCard, isIgnorCase, isAllWord, isKeyReg);
    }


    /**
     * 均衡状态下,生成的bitmap质量（与canvas对应）OFD>PDF14>独立布局
     * @param fixedQuality
     */
    @Override
    public void setNormalQuality(float fixedQuality){
        // The quality factor is passed through as a float; getNormalQuality reads it back.
        mOfdViewCore.setNormalQuality(fixedQuality);
    }

    /**
     * 是否显示缩略图
     *
     * @param isShow
     */
    @Override
    public void setThumbnailLoad(boolean isShow) {
        // Read back through isThumbnailLoad.
        mOfdViewCore.setThumbnailLoad(isShow);
    }

    @Override
    public boolean isThumbnailLoad() {
        return mOfdViewCore.isThumbnailLoad();
    }

    /**
     * 是否显示授权期限提示
     * @param show
     */
    @Override
    public void showLicenseInfo(boolean show) {
        mOfdViewCore.showLicenseInfo(show);
    }

    /**
     * 是否显示预加载logo
     */
    @Override
    public void showPreLogo(boolean show) {
        // The pre-load logo, its text, size, colour and typeface, and a replacement logo bitmap
        // are each set by their own call, with no ordering required between them.
        mOfdViewCore.showPreLogo(show);
    }

    /**
     * 设置预加载字样
     */
    @Override
    public void setPreLoadText(String text) {
        mOfdViewCore.setPreLoadText(text);
    }
    /**
     * 预加载字体大小
     */
    @Override
    public void setPreLoadTextSize(float size) {
        mOfdViewCore.setPreLoadTextSize(size);
    }
    /**
     * 预加载字体颜色
     */
    @Override
    public void setPreLoadTextColor(int color) {
        mOfdViewCore.setPreLoadTextColor(color);
    }
    /**
     * 预加载字体类型
     */
    @Override
    public void setPreLoadTextTypeface(Typeface typeface) {
        mOfdViewCore.setPreLoadTextTypeface(typeface);
    }
    /**
     *修改默认的logo图片
     */
    @Override
    public void changePreLogo(Bitmap logoImage){
        mOfdViewCore.changePreLogo(logoImage);
    }

    @Override
    public void setProject(String project) {
        mOfdViewCore.setProject(project);
    }

    @Override
    public void setThirdPartWalterMark(Bitmap bitmap){
        // The third-party watermark can be set as a Bitmap or in three text forms; each passes its
        // arguments through unchanged.
        mOfdViewCore.setThirdPartWalterMark(bitmap);
    }

    @Override
    public void setThirdPartWalterMark(String text,float textSize,Typeface typeface,int color,int alpha){
        mOfdViewCore.setThirdPartWalterMark(text,textSize,typeface,color,alpha);
    }
    @Override
    public void setThirdPartWalterMark(String text,float textSize,Typeface typeface,int color,int alpha,String outlineText,String outlineColor,float xRadio,float yRadio,float realXLength,float realYLength){
        mOfdViewCore.setThirdPartWalterMark(text,textSize,typeface,color,alpha,outlineText,outlineColor,xRadio,yRadio,realXLength,realYLength);
    }


    @Override
    public void setThirdPartWalterMark(String text, int color, Typeface typeface, int alpha, float Xspacing, float Yspacing){
        // Note the parameter order: colour comes before typeface here, while the other text
        // overloads take size, then typeface, then colour.
        mOfdViewCore.setThirdPartWalterMark(text,color,typeface,alpha,Xspacing,Yspacing);
    }

    @Override
    public void setWaterMarkView(View waterView, OnWaterViewChangeListener onWaterViewChangeListener) {
        // The watermark view and its change listener are registered together in one call.
        mOfdViewCore.setWaterMarkView(waterView,onWaterViewChangeListener);
    }

    @Override
    public void enabledClickWaterMark(boolean enabledClickWaterMark) {
        // Read back by isEnabledClickWaterMark.
        mOfdViewCore.enabledClickWaterMark(enabledClickWaterMark);
    }

    @Override
    public boolean isEnabledClickWaterMark() {
        return mOfdViewCore.isEnabledClickWaterMark();
    }

    @Override
    public String getProject() {
        return mOfdViewCore.getProject();
    }

    @Override
    public int getPageCount() {
        return mOfdViewCore.getPageCount();
    }

    @Override
    public void setDefaultRealXYPage(float initRealX, float initRealY, int initPage) {
        // The parameter order here is x, y, page; Configurator.defaultLocation reorders its
        // page-first arguments to match.
        mOfdViewCore.setDefaultRealXYPage(initRealX, initRealY, initPage);
    }

    @Override
    public void setOfdViewBackgroundColor(int ofdViewBackgroundColor) {
        mOfdViewCore.setOfdViewBackgroundColor(ofdViewBackgroundColor);
    }

    @Override
    public void bookmarkVisible(boolean bookmarkVisible) {
        mOfdViewCore.bookmarkVisible(bookmarkVisible);
    }

    @Override
    public void updateBookMark() {
        mOfdViewCore.updateBookMark();
    }

    @Override
    public void setCurrentSemantics( HashMap<Integer, ArrayList<GraphicUnit>> currentSemantics){
        mOfdViewCore.setCurrentSemantics(currentSemantics);
    }

    @Override
    public void jumpToCurrentSemantic(){
        // The no-argument form leaves the animation choice to the core, while the boolean form
        // below lets the caller skip the animation.
        mOfdViewCore.jumpToCurrentSemantic();
    }
    @Override
    public void jumpToCurrentSemantic(boolean noAnim){
        mOfdViewCore.jumpToCurrentSemantic(noAnim);
    }

    @Override
    public void optimizeHuaweiNoBluetooth(boolean optimizeHuaweiNoBluetooth){
        mOfdViewCore.optimizeHuaweiNoBluetooth(optimizeHuaweiNoBluetooth);
    }

    @Override
    public void clearSemantics() {
        mOfdViewCore.clearSemantics();
    }

    @Override
    public void setMode(int mode) {
        // Takes a MODE_* code; the value is not checked before it reaches the core.
        mOfdViewCore.setMode(mode);
    }

    @Override
    public void setDefaultPen(int defaultPen) {
        // Read back through getDefaultPen.
        mOfdViewCore.setDefaultPen(defaultPen);
    }

    @Override
    public int getDefaultPen() {
        return mOfdViewCore.getDefaultPen();
    }


    @Override
    public void zoomTo(float zoom) {
        // Two zoomTo forms, with and without loadQuality, each going straight to the core.
        mOfdViewCore.zoomTo(zoom);
    }

    @Override
    public void zoomToRect(int page,  final OFDRectF ofdRectF, boolean center) {
        // Zooms onto a rectangle on one page, with the center flag deciding centring.
        mOfdViewCore.zoomToRect(page, ofdRectF, center);
    }

    @Deprecated
    public void zoomToRect(int page,  final OFDRectF ofdRectF, PointF pivot, float toZoom) {
        // Deprecated form that takes an explicit pivot and target zoom instead of the center flag.
        mOfdViewCore.zoomToRect( page,   ofdRectF,pivot, toZoom);
    }



    @Override
    public void zoomCenteredTo(float toZoom,PointF pivot,int animationDuration) {
        // Zoom target, pivot and animation duration are all passed through unchanged.
        mOfdViewCore.zoomCenteredTo(toZoom, pivot, animationDuration);
    }
    @Deprecated
    public void zoomCenteredToUnLoad(float toZoom, PointF pivot, int animationDuration){
        // Deprecated; a separate core call from zoomCenteredTo, with the same arguments.
        mOfdViewCore.zoomCenteredToUnLoad(toZoom, pivot, animationDuration);
    }

    @Override
    public void zoomTo(float toZoom,boolean loadQuality) {
        mOfdViewCore.zoomTo(toZoom, loadQuality);
    }

    @Deprecated
    public void zoomToUnLoad(float toZoom,boolean loadQuality) {
        // Deprecated alias: it makes exactly the same core call as zoomTo(float, boolean).
        mOfdViewCore.zoomTo(toZoom, loadQuality);
    }

    @Override
    public void setTopCoverHeight(final float topCoverHeight) {
        // The top and bottom cover heights are stored in the core and read back with the matching
        // getters.
        mOfdViewCore.setTopCoverHeight(topCoverHeight);
    }

    @Override
    public float getTopCoverHeight() {
        return mOfdViewCore.getTopCoverHeight();
    }

    @Override
    public void setBottomCoverHeight(final float bottomCoverHeight) {
        mOfdViewCore.setBottomCoverHeight(bottomCoverHeight);
    }
    @Override
    public float getBottomCoverHeight() {
        return mOfdViewCore.getBottomCoverHeight();
    }

    @Override
    public void openImmerseWrite(int page, OFDRectF ofdRectF) {
        // Opened for one page area; isOpenImmerseWrite and exitImmerseWrite are the matching query
        // and close calls.
        mOfdViewCore.openImmerseWrite(page, ofdRectF);
    }

    @Override
    public boolean isOpenImmerseWrite() {
        return mOfdViewCore.isOpenImmerseWrite();
    }

    @Override
    public void exitImmerseWrite() {
        mOfdViewCore.exitImmerseWrite();
    }

    @Override
    public void rectifyScrollOffsetY(boolean rectifyScrollOffsetY){
        // A single flag passed to the core.
        mOfdViewCore.rectifyScrollOffsetY(rectifyScrollOffsetY);
    }


    @Override
    public void onReceiveDot(Dot dot) {
        // Two entry points for dot input: a Dot object, or its type, coordinates and page already
        // separated as ints.
        mOfdViewCore.onReceiveDot(dot);
    }

    @Override
    public void onReceiveDot(int type, int x, int y,int pageIndex) {
        mOfdViewCore.onReceiveDot(type, x, y, pageIndex);
    }
    @Override
    public int getMode() {
        // Reads the mode back from the core.
        return mOfdViewCore.getMode();
    }

    /**
     * 设置画笔模式的粗细
     *
     * @param mode
     * @param width 0.5 ~ 1.5  ,有最小厚度保护
     */
    @Override
    public void setPaintWidth(int mode, float width) {
        // Width and colour setters and getters all take the mode code as their first argument and
        // pass it through unchanged.
        mOfdViewCore.setPaintWidth(mode, width);
    }

    /**
     * 获取画笔粗细系数
     *
     * @param mode
     * @return 0.5 ~ 1.5 1正常,小于一细,大于一粗
     */
    @Override
    public float getPaintWidth(int mode) {
        return mOfdViewCore.getPaintWidth(mode);
    }

    /**
     * 设置画笔模式的颜色
     *
     * @param mode
     * @param color
     */
    @Override
    public void setPaintColor(int mode, int color) {
        mOfdViewCore.setPaintColor(mode, color);
    }

    /**
     * 获取画笔系数的颜色
     *
     * @param mode
     * @return
     */
    @Override
    public int getPaintColor(int mode) {
        return mOfdViewCore.getPaintColor(mode);
    }



    /**
     * 配置点批注便签
     * @param autoFit
     */
    @Override
    public void configStickyNote(boolean autoFit){
        mOfdViewCore.configStickyNote(autoFit);
    }

    @Override
    public boolean isConfigStickNote() {
        // Read back from the core after configStickyNote.
        return mOfdViewCore.isConfigStickNote();
    }

    /**
     * 笔模式下, 设置划选的最小矩形,如果画笔模式只想框选,可以调这个方法降低限制
     *
     * @param minPenNoteAnnotWidth 根据OFD的版式大小,1mm对应的大概值(注意具体看OFD的尺寸单位)
     */
    @Override
    public void setMinPenNoteAnnotWidth(float minPenNoteAnnotWidth) {
        // addPenNoteAnnot(page, x, y) reads these minimums back from the core to size its default
        // rectangle.
        mOfdViewCore.setMinPenNoteAnnotWidth(minPenNoteAnnotWidth);
    }

    /**
     * 笔模式下, 设置划选的最小矩形,如果画笔模式只想框选,可以调这个方法降低限制
     *
     * @param minPenNoteAnnotHeight 根据OFD的版式大小,1mm对应的大概值(注意具体看OFD的尺寸单位)
     */
    @Override
    public void setMinPenNoteAnnotHeight(float minPenNoteAnnotHeight) {
        mOfdViewCore.setMinPenNoteAnnotHeight(minPenNoteAnnotHeight);
    }

    /**
     * 设置最小宽度限制,如果文本批注模式下,输入后框大小不够,可以增加限额
     *
     * @param minTextNoteAnnotWidth
     */
    @Override
    public void setMinTextNoteAnnotWidth(float minTextNoteAnnotWidth) {
        // addTextNoteAnnot(page, x, y, text) likewise reads the text-note minimums back to size
        // its default rectangle.
        mOfdViewCore.setMinTextNoteAnnotWidth(minTextNoteAnnotWidth);
    }

    @Override
    public void setMinTextNoteAnnotHeight(float minTextNoteAnnotHeight) {
        mOfdViewCore.setMinTextNoteAnnotHeight(minTextNoteAnnotHeight);
    }

    /**
     * 高亮\直线等批注的颜色设置
     * @param mode
     * @param color
     */
    @Override
    public void setAnnotBgColor(int mode, int color) {
        // The background, title, stroke and selected-stroke colours each take a mode code and have
        // a getter that uses the same code.
        mOfdViewCore.setAnnotBgColor(mode, color);
    }

    /**
     * 获取高亮\直线等批注的颜色系数
     * @param mode
     * @return
     */
    @Override
    public int getAnnotBgColor(int mode) {
        return mOfdViewCore.getAnnotBgColor(mode);
    }


    /**
     * 当修改便签批注时, 更改便签标题颜色
     * @param mode
     * @param color
     */
    @Override
    public void setAnnotTitleBgColor(int mode, int color) {
        mOfdViewCore.setAnnotTitleBgColor(mode, color);
    }

    @Override
    public int getAnnotTitleBgColor(int mode) {
        return mOfdViewCore.getAnnotTitleBgColor(mode);
    }


    /**
     * 便签边框颜色
     * @param mode
     * @param color
     */
    @Override
    public void setAnnotNoteStrokeColor(int mode, int color) {
        mOfdViewCore.setAnnotNoteStrokeColor(mode, color);
    }

    @Override
    public int getAnnotNoteStrokeColor(int mode) {
        return mOfdViewCore.getAnnotNoteStrokeColor(mode);
    }
    /**
     * 便签选中批注的边框颜色
     * @param mode
     * @param color
     */
    @Override
    public void setAnnotNoteStrokeSelectColor(int mode, int color) {
        mOfdViewCore.setAnnotNoteStrokeSelectColor (mode, color);
    }

    @Override
    public int getAnnotNoteStrokeSelectColor(int mode) {
        return mOfdViewCore.getAnnotNoteStrokeSelectColor(mode);
    }


    /**
     * 设置选中文本某些特殊场合需要修改颜色
     * @param color
     */
    @Override
    public void setSearchSelectColor(int color) {
        // The selected and normal search colours are set separately and each has its own getter.
        mOfdViewCore.setSearchSelectColor(color);
    }

    /**
     * 设置搜索文本的普通颜色
     *
     * @param color
     */
    @Override
    public void setSearchNormalColor(int color) {
        mOfdViewCore.setSearchNormalColor(color);
    }


    @Override
    public int getSearchSelectColor() {
        return mOfdViewCore.getSearchSelectColor();
    }

    @Override
    public int getSearchNormalColor() {
        return mOfdViewCore.getSearchNormalColor();
    }

    /**
     * 是否开启填充,控制的是矩形、椭圆、线
     */
    @Override
    public boolean isFill() {
        return mOfdViewCore.isFill();
    }


    @Override
    public void setFill(boolean fill) {
        // Read back through isFill.
        mOfdViewCore.setFill(fill);
    }

    @Override
    public void optimizePageChange(boolean optimizePageChange) {
        // A single flag passed to the core.
        mOfdViewCore.optimizePageChange(optimizePageChange);
    }
    @Override
    public int getCurrentPage() {
       return mOfdViewCore.getCurrentPage();
    }

    @Override
    public float[] getPageWH(int page) {
        // Returns the core's width-and-height array for the page.
        return mOfdViewCore.getPageWH(page);
    }


    @Override
    public float[] getDocXYPage(float xPage, float yPage) {
        return mOfdViewCore.getDocXYPage(xPage, yPage);
    }

    @Override
    public void jumpTo(final int page, final boolean withAnimation) {
        // Two jump forms: one with an animation flag and one that reports through an
        // AnimationListener.
        mOfdViewCore.jumpTo(page, withAnimation);
    }
    @Override
    public void jumpTo(final int page,AnimationListener animationListener) {
        mOfdViewCore.jumpTo(page,animationListener);

    }


    @Override
    public void setAutoValid(boolean autoValid) {
          // Read back through isAutoValid.
          mOfdViewCore.setAutoValid(autoValid);
    }

    @Override
    public void setHorizontalPageCenter(boolean horizontalPageCenter) {
       mOfdViewCore.setHorizontalPageCenter(horizontalPageCenter);
    }


    /**
     * 是否自动填充签名(需要进入模式): 是点击批注对应的位置自动填充当前id签名
     */
    @Override
    public boolean isAutoValid() {
        return mOfdViewCore.isAutoValid();
    }

    @Override
    public void setHideAnnotation(boolean isHide) {
        // Read back through isHideAnnotation.
        mOfdViewCore.setHideAnnotation(isHide);
    }

    @Override
    public boolean isHideAnnotation(){
        return mOfdViewCore.isHideAnnotation();
    }

    /**
     * 点击批注触发事件控制总开关
     *
     * @param isSelectTapInMode
     */
    @Override
    public void setSelectInMode(boolean isSelectTapInMode){
        mOfdViewCore.setSelectInMode(isSelectTapInMode);
    }

    /**
     * 是否在模式下, 点击批注也有触发; 默认为false;
     */
    @Override
    public boolean isSelectTapInMode(){
        return mOfdViewCore.isSelectTapInMode();
    }

    /**
     * 获取点击已添加的批注是否有响应事件
     *
     * @return
     */
    @Override
    public boolean isEnabledClickAnnot(){
        return mOfdViewCore.isEnabledClickAnnot();
    }

    /**
     * 点击已添加的批注设置是否有响应事件
     * @param enabledClickAnnot
     */
    @Override
    public void enabledClickAnnot(boolean enabledClickAnnot){
        // Read back through isEnabledClickAnnot; the all-users flag below has its own getter.
        mOfdViewCore.enabledClickAnnot(enabledClickAnnot);
    }

    /**
     * 设置是否所有用户都能点击批注(默认只能点击自己)
     * @param enabledClickAllUserAnnot
     */
    @Override
    public void enabledClickAllUserAnnot(boolean enabledClickAllUserAnnot){
        mOfdViewCore.enabledClickAllUserAnnot(enabledClickAllUserAnnot);
    }

    @Override
    public boolean isEnabledClickAllUserAnnot(){
        return mOfdViewCore.isEnabledClickAllUserAnnot();
    }

    /**
     * 开启长按选字功能
     *
     * @param enabledLongPress
     */
    @Override
    public void enableLongPress(boolean enabledLongPress) {
        // Read back through isEnabledLongPress.
        mOfdViewCore.enableLongPress(enabledLongPress);
    }

    @Override
    public boolean isEnabledLongPress() {
        return mOfdViewCore.isEnabledLongPress();
    }

    /**
     * 开启手指禁止多指点击
     *
     * @param enabledMultipleFingers
     */
    @Override
    public void enabledMultipleFingers(boolean enabledMultipleFingers) {
        // Read back through isEnabledMultipleFingers.
        mOfdViewCore.enabledMultipleFingers(enabledMultipleFingers);
    }

    /**
     * 设置均宽且高度不填满的OFD文件适配为状态
     */
    @Override
    public void equalHeightMode() {
        // Equal height and equal width are two separate core calls with no arguments.
        mOfdViewCore.equalHeightMode();
    }

    @Override
    public void equalWidthMode() {
        mOfdViewCore.equalWidthMode();
    }

    /**
     * 获取指定页面内和区域内的文字信息，分别对应的是文字内容、文字对应的渲染矩形框
     * ps:某些文档可能不支持具体文字信息，只能获取到相对大块的文字区域
     *
     * @param page 页码
     * @param ofdRectF 要区域，如果不传（null）或者不合法（大小为0），则表示获取整页信息
     * @param pageObjectType 页面对象事项，值类型可参考Document的定义（如nodeNone、nodeText、nodePath、nodeImage、nodeAnoBase、nodeObjRef、nodeVectorG、nodeLabel
     * @return
     */
    @Override
    public List<OFDText> getDocumentTextInfo(int page, OFDRectF ofdRectF, int pageObjectType){
        return mOfdViewCore.getDocumentTextInfo(page, ofdRectF, pageObjectType);
    }

    /**
     * OFDView当前创建的可视区控件在屏幕中的Rectf对象，通过该对象获取坐标以及宽和高
     * @return
     */
    @Override
    public RectF getVisibleRectfOfdView(){
        // Returns the core's RectF as is.
        return mOfdViewCore.getVisibleRectfOfdView();
    }

    /**
     * 添加水印
     *
     * @param XRepeatDis   水印X轴占据多长的距离
     * @param YRepeatDis   水印Y轴占据多长的距离
     * @param XgapDis      重复水印X轴间距
     * @param YgapDis      重复水印Y轴间距
     * @param Xoffset      水印锚点X轴偏移 0~1
     * @param Yoffset      水印锚点Y轴偏移 0~1
     * @param str          水印文字
     * @param pageIndex
     */
    @Override
    public void addWaterMark(float XRepeatDis,float YRepeatDis,int XgapDis,int YgapDis,float Xoffset,float Yoffset,String str, List<Integer> pageIndex) {
        // The four addWaterMark overloads differ in whether the repeat distances are floats or
        // String ratios, and in whether blank-gap flags with int offsets replace the float
        // offsets. Each forwards unchanged.
        mOfdViewCore.addWaterMark(XRepeatDis,YRepeatDis,XgapDis,YgapDis,Xoffset,Yoffset,str, pageIndex);
    }

    /**
     * 添加水印
     *
     * @param XRepeatDis   水印X轴占据长度所占OFD版式大小的比例,占满0 - 1
     * @param YRepeatDis   水印Y轴占据长度所占OFD版式大小的比例,占满0 - 1
     * @param XgapDis      重复水印X轴间距
     * @param YgapDis      重复水印Y轴间距
     * @param Xoffset      水印锚点X轴偏移 0~1
     * @param Yoffset      水印锚点Y轴偏移 0~1
     * @param str          水印文字
     * @param pageIndex
     */
    @Override
    public void addWaterMark(String XRepeatDis,String YRepeatDis,int XgapDis,int YgapDis,float Xoffset,float Yoffset,String str, List<Integer> pageIndex) {
        mOfdViewCore.addWaterMark(XRepeatDis,YRepeatDis, XgapDis,  YgapDis,  Xoffset,  Yoffset,  str,pageIndex);
    }

    /**
     * 添加水印
     *
     * @param XRepeatDis   水印X轴占据多长的距离
     * @param YRepeatDis   水印Y轴占据多长的距离
     * @param XgapDis      重复水印X轴间距
     * @param YgapDis      重复水印Y轴间距
     * @param XgapIsBlank  水印X轴存在空白部分
     * @param Xoffset      水印锚点X轴偏移
     * @param YgapIsBlank  水印Y轴存在空白部分
     * @param Yoffset      水印锚点Y轴偏移
     * @param str          水印文字
     * @param pageIndex
     */
    @Override
    public void addWaterMark(float XRepeatDis,float YRepeatDis,int XgapDis,int YgapDis,boolean XgapIsBlank,int Xoffset,boolean YgapIsBlank,int Yoffset,String str, List<Integer> pageIndex) {
        mOfdViewCore.addWaterMark(XRepeatDis,YRepeatDis,XgapDis,YgapDis,XgapIsBlank,Xoffset,YgapIsBlank,Yoffset,str, pageIndex);
    }

    /**
     * 添加水印
     *
     * @param XRepeatDis   水印X轴占据长度所占OFD版式大小的比例,占满0 - 1
     * @param YRepeatDis   水印Y轴占据长度所占OFD版式大小的比例,占满0 - 1
     * @param XgapDis      重复水印X轴间距
     * @param YgapDis      重复水印Y轴间距
     * @param XgapIsBlank  水印X轴存在空白部分
     * @param Xoffset      水印锚点X轴偏移
     * @param YgapIsBlank  水印Y轴存在空白部分
     * @param Yoffset      水印锚点Y轴偏移
     * @param str          水印文字(可多行)
     * @param pageIndex
     */
    @Override
    public void addWaterMark(String XRepeatDis,String YRepeatDis,int XgapDis,int YgapDis,boolean XgapIsBlank,int Xoffset,boolean YgapIsBlank,int Yoffset,String str, List<Integer> pageIndex) {
        mOfdViewCore.addWaterMark(XRepeatDis,YRepeatDis,XgapDis,YgapDis,XgapIsBlank,Xoffset,YgapIsBlank,Yoffset,str, pageIndex);
    }

    /**
     * 自动添加版本批注, 令版本批注模式时, 均需要校对签章
     * @param autoAddVersion
     */
    @Override
    public void autoAddVersion(boolean autoAddVersion){
        // Read back through isAutoAddVersion.
        mOfdViewCore.autoAddVersion(autoAddVersion);
    }

    @Override
    public boolean isAutoAddVersion(){
        return mOfdViewCore.isAutoAddVersion();
    }

    /**
     * 添加签名印章
     *
     * @param Wdh      初始签章宽/长(mm) 例 40,50
     * @param Hdh      初始签章高(-1时为按模板等比例例如 -1, 只设置一个值即可) 例 40,-1
     * @param ColorKey 去底色 通道 颜色值(0-255) 例 5,5
     * @param ColorV   去底色 通道 色度值(0-9) 例 2,2
     * @param pageIndex 签名页面
     * @param FontColor 字体颜色 ARGB 一共32位 例 SIG_COLOR_RED/SIG_COLOR_BLUE/SIG_COLOR_ORANGE/SIG_COLOR_GREEN/SIG_COLOR_BLACK
     * @param outsideHorizontal 签名右侧文字靠左靠右
     * @param Time      签名的最后一个参数(时间) 格式;例:2020-07-17 17:30:00  例:2020年07月17日 2020年07月 07月 2020
     * @param name       签名人 例:xxxxPDF 例:签名人: + xxxxPDF
     * @param Issuer  颁发者 例:xxxxPDF  例:颁发者: + xxxxPDF
     * @param Padding 内图片Padding  例:1,2
     */
    @Override
    public boolean signatureSign(float Wdh,float Hdh, float ColorKey ,String ColorV,
                              int pageIndex, String outsideHorizontal,int FontColor,String Time, String name, String Issuer,String Padding) {
       // The float and String size forms, and the single-page and page-list forms, all return the
       // core's success flag unchanged.
       return mOfdViewCore.signatureSign( Wdh, Hdh,  ColorKey, ColorV,pageIndex,outsideHorizontal,FontColor,Time,  name,  Issuer, Padding);
    }
    @Override
    public boolean signatureSign(String Wdh,String Hdh, float ColorKey ,String ColorV,
                                 int pageIndex, String outsideHorizontal, int FontColor,String Time, String name, String Issuer,String Padding) {
        return mOfdViewCore.signatureSign( Wdh, Hdh,  ColorKey, ColorV,pageIndex,outsideHorizontal,FontColor,Time,  name,  Issuer, Padding);
    }

    /**
     * 添加签名印章
     *
     * @param Wdh      初始签章宽/长(mm) 例 40,50
     * @param Hdh      初始签章高(-1时为按模板等比例例如 -1, 只设置一个值即可) 例 40,-1
     * @param ColorKey 去底色 通道 颜色值(0-255) 例 5,5
     * @param ColorV   去底色 通道 色度值(0-9) 例 2,2
     * @param pageIndex 签名页面
     * @param FontColor 字体颜色 ARGB 一共32位 例 SIG_COLOR_RED/SIG_COLOR_BLUE/SIG_COLOR_ORANGE/SIG_COLOR_GREEN/SIG_COLOR_BLACK
     * @param outsideHorizontal 签名右侧文字靠左靠右
     * @param Time      签名的最后一个参数(时间) 格式;例:2020-07-17 17:30:00  例:2020年07月17日 2020年07月 07月 2020
     * @param name       签名人 例:xxxxPDF 例:签名人: + xxxxPDF
     * @param Issuer  颁发者 例:xxxxPDF  例:颁发者: + xxxxPDF
     * @param Padding 内图片Padding  例:1,2
     */
    @Override
    public boolean signatureSign(String Wdh,String Hdh, float ColorKey ,String ColorV,List<Integer> pageIndex, String outsideHorizontal, int FontColor,String Time, String name, String Issuer,String Padding) {
        return mOfdViewCore.signatureSign( Wdh, Hdh,  ColorKey, ColorV,pageIndex,outsideHorizontal,FontColor,Time,  name,  Issuer, Padding);
    }

    /**
     * 添加签名印章
     *
     * @param x 签名在页面X轴相对大小,值为0-1
     * @param y 签名在页面Y轴相对大小,值为0-1
     * @param jbType 图片选择 PNG_RED/JPG_RED/PNG_BLACK/JPG_BLACK
     * @param name      签名的印章/用户名称
     * @param Issuer   签章公司 / 颁发者
     * @param pageIndex  签名页面      例如:19
     */
    @Override
    public boolean signatureSign(float x,float y, int pageIndex , String jbType,
                                 String name,String Issuer) {
        // The position forms take 0-to-1 relative coordinates and a single page or a list of
        // pages; the result is the core's boolean.
        return mOfdViewCore.signatureSign( x, y,  pageIndex, jbType,name,  Issuer);
    }

    /**
     * 添加签名印章
     *
     * @param x 签名在页面X轴相对大小,值为0-1
     * @param y 签名在页面Y轴相对大小,值为0-1
     * @param jbType 图片选择 PNG_RED/JPG_RED/PNG_BLACK/JPG_BLACK
     * @param name      签名的印章/用户名称
     * @param Issuer   签章公司 / 颁发者
     * @param pageIndex  签名页面 例如:19,20
     */
    @Override
    public boolean signatureSign(float x,float y,List<Integer> pageIndex , String jbType,
                                 String name,String Issuer) {
        return mOfdViewCore.signatureSign( x, y,  pageIndex, jbType,name,  Issuer);
    }


    /**
     * 添加签名印章
     *
     * @param x 签名在页面X轴相对大小,值为0-1
     * @param y 签名在页面Y轴相对大小,值为0-1
     * @param scale 签名缩放大小,值为0-1
     * @param name      签名的印章/用户名称
     * @param Issuer   签章公司 / 颁发者
     * @param SignTime  签章时间
     */
    @Override
    public boolean signatureSign(String scale,float x,float y, List<Integer> pageIndex ,
                                 String name,String Issuer,String SignTime) {
        // In this form the scale comes first, as a String, followed by the coordinates and the
        // page list.
        return mOfdViewCore.signatureSign( scale, x,  y, pageIndex, name,  Issuer, SignTime);
    }

    @Override
    public boolean applySign(int type,long nameId,String x,String y,String signPicName) {
        return mOfdViewCore.applySign(type,nameId,x,y,signPicName);
    }

    @Override
    public boolean isSignStamp(int type,long nameId) {
        // A stamp signature can be checked by type and id, by OFDAnnotation, or by
        // AnnotationModel.
        return mOfdViewCore.isSignStamp(type,nameId);
    }

    @Override
    public boolean isSignStamp(OFDAnnotation ofdAnnotation) {
        return mOfdViewCore.isSignStamp(ofdAnnotation);
    }

    @Override
    public boolean isSignStamp(AnnotationModel annotationModel) {
        return mOfdViewCore.isSignStamp(annotationModel);
    }



    /**
     * 书签添加
     *
     * @param BookMarkName
     */
    @Override
    public boolean addBookMark( int page,String BookMarkName) {
       // Bookmarks are added with a page and a name, removed by name, and renamed from ExName to
       // BookMarkName.
       return mOfdViewCore.addBookMark(page,BookMarkName);
    }

    /**
     * 获取书签
     *
     * @return List<OFDBookMark>
     * @children 子书签
     * @PageCount 页面总数
     */
    @Override
    public List<OFDBookMark> getBookMarks() {
        return mOfdViewCore.getBookMarks();
    }

    /**
     * 删除书签
     *
     * @param BookMarkName
     */
    @Override
    public boolean removeBookMark( String BookMarkName) {
        return mOfdViewCore.removeBookMark(BookMarkName);
    }

    /**
     * 修改书签()
     *
     * @param ExName
     * @param BookMarkName
     */
    @Override
    public boolean modifyBookMark( String ExName, String BookMarkName) {
        return mOfdViewCore.modifyBookMark(ExName,BookMarkName);
    }

    /**
     * 获取加载插件(bcc文件)
     *
     * @return list ["1"签章/"0"电子证书列表]
     */
    @Override
    public List<String> getOESPlugins(){
        return mOfdViewCore.getOESPlugins();
    }

    /**
     * 根据证书 获取本地所有印章
     *
     * @return seals 签章列表
     * @fontSize 签章文字大小
     * @sigName 签名名称
     * @waterName 水印文字
     */
    @Override
    public List<Seal> getSealList(String certName,String certKey){
        return mOfdViewCore.getSealList(certName,certKey);
    }

    @Override
    public void setSignDate(float X,List<Signature.SignDate.Prov> Prov) {
        // Sign-date settings are set here and dropped with clearSignDate.
        mOfdViewCore.setSignDate( X, Prov);

    }


    @Override
    public void clearSignDate(){
        mOfdViewCore.clearSignDate();
    }

    /**
     * 获取批注构建Json至本地
     *
     * @param jsonPath 路径
     * @param AType 批注类型 记得传批注类型 例:AType = MODE_LINE + "," + MODE_HIGH_LIGHT 导入导出画笔批注 AType =MODE_AREA_TEXT + "," + MODE_EQUAL_SCALE_TEXT 导入导出 文字批注
     */
    @Override
    public boolean exportAnnotToFile(String jsonPath, List<AType> AType) {
        // Exports every page by passing "all" as the page selector to the three-argument form.
        return exportAnnotToFile(jsonPath, AType, "all");
    }
    @Override
    public boolean exportAnnotToFile(String jsonPath,List<AType> AType,String pageIndex) {
        // The page selector is a String, just as searchText uses "all" as its page selector.
        return  mOfdViewCore.exportAnnotToFile( jsonPath,  AType,pageIndex);
    }


    /**
     * 导入批注构建Json至本地(一个用户一个页面只有一个批注)
     *
     * @param jsonPath 路径
     * @param AType 例:AType = MODE_LINE + "," + MODE_HIGH_LIGHT 导入导出画笔批注 AType =MODE_AREA_TEXT + "," + MODE_EQUAL_SCALE_TEXT 导入导出 文字批注
     */
    @Override
    public boolean importAnnotToFile(String jsonPath, List<AType> AType, boolean ClearOldAnnot) {
        // ClearOldAnnot is passed through unchanged.
        return mOfdViewCore.importAnnotToFile( jsonPath,  AType,ClearOldAnnot);
    }

    /**
     * 根据印章名称获取印章图片
     *
     * @param Erikun    用户证书名称
     * @param ErikunKey 用户证书密钥
     * @param sealName  印章名字
     * @return ShowInfo 提示信息
     * @Width 签章图片宽
     * @Height 签章图片高
     * @picName 签章名称
     */
    @Override
    public SealImage getSealImage(String Erikun , String ErikunKey ,String sealName){
        return mOfdViewCore.getSealImage(Erikun,ErikunKey,sealName);
    }

    @Override
    public void setSyncPcClient(boolean syncPcClient) {
        // Read back through isSyncPcClient.
        mOfdViewCore.setSyncPcClient(syncPcClient);
    }

    @Override
    public boolean isSyncPcClient() {
        return mOfdViewCore.isSyncPcClient();
    }


    /**
     * 根据印章 名称获取印章详细信息
     *
     * @param Erikun    用户证书名称
     * @param ErikunKey 用户证书密钥
     * @param sealName  印章名称
     * @return String Json字符串
     * @InfoType  印章签名类型 0:图章 1:律印  2:电子印章  3:手写签名
     * @SealName 签章名称
     * @MakeTime 制章时间
     * @ValidStart 印章有效开始时间
     * @ValidEnd 印章有效结束时间
     * @SignAlg 签名算法
     * @CertType 证书类型
     */
    @Override
    public  SealInfo getSealInfo(String Erikun , String ErikunKey ,String sealName){
        return mOfdViewCore.getSealInfo(Erikun,ErikunKey,sealName);
    }

    /**
     * 获取证书列表
     *
     * @param Erikun    用户证书名称
     * @param ErikunKey 用户证书密钥
     * @return cert 签章列表
     * @InfoType  印章签名类型 0:图章 1:律印  2:电子印章  3:手写签名
     * @SealName 签章名称
     * @MakeTime 制章时间
     * @ValidStart 印章有效开始时间
     * @ValidEnd 印章有效结束时间
     * @SignAlg 签名算法
     * @CertType 证书类型
     * @SignHashAlg 摘要算法
     */
    @Override
    public  List<OesCert> getCertList(String Erikun , String ErikunKey ){
        return mOfdViewCore.getCertList(Erikun,ErikunKey);
    }


    /**
     * 获取文档表批注对应的表名
     *
     * @return list 当前文档加载后所有批注 如果存在文档表则获取存在的表头表尾 表头:"tab1" 表尾:"tab1,"
     */
    @Override
    public List<String> getPurposeAnnots () {
         return mOfdViewCore.getPurposeAnnots();
    }



    /**
     * 根据签章人获取对应签章数据验证
     *
     * @param Issuer 颁发者
     * @return list 当前文档加载后签名验证
     * @Valid   签名数据是否有效
     * @TimeStamp 是否为时间戳签名，若为 true,则Time不为null
     * @StampTime 时间戳真实时间
     * @Coverage 签章是否覆盖整个文档，未覆盖文档将不会存在时间戳
     * @IsPartialCover 是否覆盖部分文档，部分覆盖
     * @FillType   签名类型，0-正常签名，1-空白签名，2-骑缝签名
     * @KeyType 证书类型
     *
     */
    @Override
    public List<VerifyInfo> signatureVerify (String Issuer) {
        return mOfdViewCore.signatureVerify( Issuer);
    }


    /**
     * 根据签章id获取对应签章数据验证
     *
     * @param id 批注id
     * @return VerifyInfo 当前文档加载后签名验证
     * @Valid   签名数据是否有效
     * @TimeStamp 是否为时间戳签名，若为 true,则Time不为null
     * @StampTime 时间戳真实时间
     * @Coverage 签章是否覆盖整个文档，未覆盖文档将不会存在时间戳
     * @IsPartialCover 是否覆盖部分文档，部分覆盖
     * @FillType   签名类型，0-正常签名，1-空白签名，2-骑缝签名
     * @KeyType 证书类型
     *
     */
    @Override
    public VerifyInfo signatureVerifyById (int id) {
        return mOfdViewCore.signatureVerifyById( id);
    }

    @Override
    public int getSignaturesCount() {
        // The count is the core's, independent of the filters used by the verify calls above.
        return mOfdViewCore.getSignaturesCount();
    }



    /**
     * 批量签章
     *
     * @return list 当前文档加载后获取签名
     * @index 签名index
     * @DocId   所签版本号
     * @PageIndex   签名所在页码
     * @FillType   签名类型，0-正常签名，1-空白签名，2-骑缝签名
     * @SealId 签名印章ID
     * @Title 签名标题
     * @Time 签名时间
     *
     */
    @Override
    public List<OFDSignature> getSignaturesInfo () {
        return mOfdViewCore.getSignaturesInfo();
    }



    /**
     * 设置批注类型
     *
     * @param UnderlinesArg 创建实体类批量设置批注
     */
    @Override
    public void setUnderline( Underline UnderlinesArg) {
        // Read back through getUnderline.
        mOfdViewCore.setUnderline(UnderlinesArg);
    }

    @Override
    public Underline getUnderline(){
        return mOfdViewCore.getUnderline();
    }

    /**
     * 设置语音自动定位榜单数据
     *
     * @param autoVoiceLocation
     */
    @Override
    public void setAutoVoiceLocation(boolean autoVoiceLocation) {
        // Read back through isAutoVoiceLocation.
        mOfdViewCore.setAutoVoiceLocation(autoVoiceLocation);
    }


    @Override
    public boolean isAutoVoiceLocation(){
        return mOfdViewCore.isAutoVoiceLocation();
    }

    /**
     * 获取原文信息
     *
     * @return
     * @data
     * @ofdData 数据
     * @AnnotInfo 批注集合
     * @type 0x000000E0           //获取页宽
     * 0x000000D1           //获取页高
     * 0x000000ED           //获取旋转角度
     * @pageMap 参数Map
     * @x 批注X坐标
     * @y 批注Y坐标
     * @width  批注width
     * @height 批注height
     * @pageIndex 批注所在页码
     * @type 批注类型
     * @rotateType无符号 Type参数
     */
    @Override
    public String getOriginalInfo(){
       return mOfdViewCore.getOriginalInfo();
    }

    /**
     * 导出并保存目录至本地
     *
     * @return 是否成功
     */
    @Override
    public boolean exportPictuare(String path,String guoJiaJie, String guoJiaBiao, String exportImages,
                                  boolean ExportImages, int PicWidth,int QZPicWidth,int QZPicHeight,int YHZPicWidth) {
       return mOfdViewCore.exportPictuare(path,guoJiaJie,guoJiaBiao,exportImages,
                 ExportImages,PicWidth,QZPicWidth,QZPicHeight,YHZPicWidth);
    }

    /**
     * 获取多页批注( 对应OFDAnnotation )
     *
     * @param page
     * @return
     */
    @Override
    public List<OFDAnnotation> getOFDAnnotationByPages(List<Integer> page) {
        // Takes a list of page numbers and returns one flat list from the core.
        return mOfdViewCore.getOFDAnnotationByPages( page);
    }



    @Override
    public List<GraphicUnit> getAVIActions(int pageNumber) {
        return mOfdViewCore.getAVIActions(pageNumber);
    }

    /**
     * 根据文档id 返回从0开始 页码. 如果底层没有实现资源管理,则永远返回0;
     *
     * @param pageID
     * @return
     */
    @Override
    public int getPageIndexByPageID(int pageID) {
        // Converts a page ID into a page index through the core.
        return mOfdViewCore.getPageIndexByPageID(pageID);
    }


    @Override
    public void selectOFDAnnotation(OFDAnnotation annotation) {
        mOfdViewCore.selectOFDAnnotation(annotation);
    }

    /**
     * 获取单页批注个数(画笔批注预留)
     *
     * @param pageNumber
     * @return ShowInfo 提示信息
     * @InfoCount 批注数
     */
    @Override
    public int getOFDAnnotationCount(int pageNumber) {
        // Count, per-page list and index lookup are three separate core queries for one page.
        return mOfdViewCore.getOFDAnnotationCount( pageNumber);
    }


    @Override
    public List<OFDAnnotation> getOFDAnnotationByPage(int pageNumber) {
        return mOfdViewCore.getOFDAnnotationByPage( pageNumber);
    }


    @Override
    public OFDAnnotation getOFDAnnotationByIndex(int pageNumber, int index) {
        return mOfdViewCore.getOFDAnnotationByIndex( pageNumber, index);
    }


    /**
     * 根据nameId获取批注( 对应OFDAnnotation )
     *
     * @param nameId 批注nameId
     * @return 返回批注信息(包括画笔批注))
     */
    @Override
    public OFDAnnotation getOFDAnnotationByNameId(final String nameId) {
        // Lookup and delete by nameId both take the id as a String.
        return mOfdViewCore.getOFDAnnotationByNameId(nameId);
    }

    /**
     * 删除批注( 对应OFDAnnotation )
     *
     *
     * @return 是否成功
     */
    @Override
    public boolean deleteAnnotationByNameId(final String nameId) {
        return mOfdViewCore.deleteAnnotationByNameId(nameId);
    }


    /**
     * 根据唯一标识id 获取批注
     *
     * @param id 批注唯一标识
     */
    @Override
    public OFDAnnotation getOFDAnnotationByID(int page,long id) {
        // Lookup by page and a long id.
        return mOfdViewCore.getOFDAnnotationByID(page,id);
    }

    /**
     * 根据id 删除批注
     *
     * @param page 页码
     * @param id 批注唯一标识
     */
    @Override
    public boolean deleteAnnotation(int page,long id) {
        // The two-argument delete calls the core's own two-argument overload, not this class's
        // three-argument form, so its refresh default is the one the core sets.
        return mOfdViewCore.deleteAnnotation(page, id);
    }
    @Override
    public boolean deleteAnnotation(int page,long id,boolean refreshPage) {
        return mOfdViewCore.deleteAnnotation(page, id, refreshPage);
    }

    public boolean deleteAnnotationRecover(int page,long id) {
       // A separate core path from deleteAnnotation, taking the same page and id.
       return mOfdViewCore.deleteAnnotationRecover(page, id);
    }


    /**
     * 增加批注
     *
     * @param page 页码
     * @param ofdAnnotation  批注对象
     */
    @Override
    public long addAnnotation(int page, OFDAnnotation ofdAnnotation) {
        // Fills in true for page refresh and null for the state listener before calling the core's
        // four-argument add.
        return mOfdViewCore.addAnnotation(page,ofdAnnotation,true,null);
    }

    @Override
    public long addAnnotation(int page, OFDAnnotation ofdAnnotation, AnnotationStateListener listener){
        // Keeps the page refresh and reports through the given listener.
        return mOfdViewCore.addAnnotation(page,ofdAnnotation,true,listener);
    }

    @Override
    public long addAnnotation(int page, OFDAnnotation ofdAnnotation, boolean refreshPage) {
        // Lets the caller skip the refresh; no listener is passed.
        return mOfdViewCore.addAnnotation(page,ofdAnnotation,refreshPage,null);
    }


    /**
     * 修改批注
     *
     * @param page 页码
     * @param ofdAnnotation 批注对象
     */
    @Override
    public boolean modifyAnnotation(int page, OFDAnnotation ofdAnnotation) {
        // Same defaults as addAnnotation: refresh on and no listener. The two overloads below each
        // change one of these.
        return mOfdViewCore.modifyAnnotation(page,ofdAnnotation,true,null);
    }

    @Override
    public boolean modifyAnnotation(int page, OFDAnnotation ofdAnnotation, AnnotationStateListener listener){
        return mOfdViewCore.modifyAnnotation(page,ofdAnnotation,true,listener);
    }


    @Override
    public boolean modifyAnnotation(int page,OFDAnnotation ofdAnnotation,boolean refreshPage) {
        return mOfdViewCore.modifyAnnotation(page, ofdAnnotation, refreshPage, null);
    }

    public boolean modifyAnnotationRecover(int page,OFDAnnotation ofdAnnotation) {
        // A separate core path from modifyAnnotation, with no refresh flag or listener.
        return mOfdViewCore.modifyAnnotationRecover(page,ofdAnnotation);
    }

    /**
     * 设置画笔批注撤销恢复OFDAnnotation对应的画笔路径
     *
     * @param ebenStrokes   画笔路径
     */
    public void addUndoEbenStrock(List<EbenStroke> ebenStrokes,int nameId) {
        // The nameId here is an int, while getOFDAnnotationByNameId and deleteAnnotationByNameId
        // take a String.
        mOfdViewCore.addUndoEbenStrock(ebenStrokes,nameId);
    }

    //变换批注(移动/旋转)
    @Override
    public void transformAnnot(int page,long id, Matrix matrix){
        // The Matrix carries the whole move or rotation; the annotation is found by page and id.
        mOfdViewCore.transformAnnot( page,id, matrix);
    }
    @Override
    public void setAnnotColor(int page,long id,int color){
        mOfdViewCore.setAnnotColor(page,id, color);
    }

    @Override
    public void lookReviseRemark(int page,long id){
        mOfdViewCore.lookReviseRemark(page,id);
    }

    /**
     * 设置批注显示与隐藏,控制某些特殊批注
     */
    @Override
    public boolean setAnnotationVisible(int page,long id, boolean Visible){
        // This form relies on the core's own default for page refresh; the four-argument form
        // below lets the caller choose.
        return mOfdViewCore.setAnnotationVisible(page,id,Visible);
    }

    public boolean setAnnotationVisible(int page,long id, boolean Visible, boolean refreshPage){
        return mOfdViewCore.setAnnotationVisible(page,id,Visible,refreshPage);
    }

    /**
     * 设置批注是否填充
     */
    @Override
    public void setAnnotFill(int page,long id, boolean fill){
        // Fill, line width, picture and lock apply to one annotation, given either by page and id
        // or by an AnnotationModel.
        mOfdViewCore.setAnnotFill(page,id,fill);
    }
    @Override
    public void setAnnotLineWidth(AnnotationModel annotationModel, float linewidth){
        mOfdViewCore.setAnnotLineWidth(annotationModel,linewidth);
    }

    @Override
    public void setAnnotPic(AnnotationModel annotationModel,String path){
        mOfdViewCore.setAnnotPic(annotationModel,path);
    }

    @Override
    public void setAnnotPic(AnnotationModel annotationModel,Bitmap bitmap){
        mOfdViewCore.setAnnotPic(annotationModel,bitmap);
    }

    @Override
    public void lockAnoot(AnnotationModel annotationModel){
        mOfdViewCore.lockAnoot(annotationModel);
    }

    /**
     * 是否为单页横板填满模式(与FitScale冲突,优先这个)
     * 注意平原pdf 会自动识别为竖板
     */
    @Override
    public void setSingleLandScapeFill(boolean singleLandScapeFill) {
        mOfdViewCore.setSingleLandScapeFill(singleLandScapeFill);
    }

    @Override
    public boolean isSingleLandScapeFill(){
       // Landscape and portrait fill flags each have their own getter.
       return mOfdViewCore.isSingleLandScapeFill();
    }

    @Override
    public void setSinglePortraitFill(boolean singlePortraitFill) {
        mOfdViewCore.setSinglePortraitFill(singlePortraitFill);
    }

    @Override
    public boolean isSinglePortraitFill(){
        return mOfdViewCore.isSinglePortraitFill();
    }

    /**
     * 设置直线类型批注,虚线路径
     * @param annotationModel
     * @param linewidth
     */
    @Override
    public void setAnnotLineDashPath(AnnotationModel annotationModel, float[] linewidth){
        // The dash array is passed as given and applies to one annotation; setDashPattern sets the
        // general pattern.
        mOfdViewCore.setAnnotLineDashPath(annotationModel,linewidth);
    }
    @Override
    public void setAnnotArrowType(AnnotationModel annotationModel, int arrowType){
        mOfdViewCore.setAnnotArrowType(annotationModel,arrowType);
    }

    /**
     * 编辑OFD文档,删除单页
     * @param index
     */
    @Override
    public boolean deleteDocPage(int index) {
        // Single-page and multi-page deletions each return the core's success flag.
        return mOfdViewCore.deleteDocPage(index);
    }
    @Override
    public boolean deleteDocPages(List<Integer> pages) {
        return mOfdViewCore.deleteDocPages(pages);
    }

    /**
     * 编辑OFD文档,插入单页文档(插入位置 index:在第几页插入)
     * @param filepath
     * @param index
     * @param version
     * @return
     */
    @Override
    public boolean insertDocument(String filepath,int index,String version) {
        // Inserts the file at index with the given version; the result is the core's boolean.
        return mOfdViewCore.insertDocument(filepath,index,version);
    }

    @Override
    public boolean addCustomMetadata(Map<String,String> customDataMap) {
        // Custom metadata is written as String values, while the three metadata getters return
        // Object values from the core.
        return mOfdViewCore.addCustomMetadata(customDataMap);
    }

    @Override
    public Map<String,Object> getStandardMetadata() {
        return mOfdViewCore.getStandardMetadata();
    }

    @Override
    public Map<String,Object> getCustomMetadata() {
        return mOfdViewCore.getCustomMetadata();
    }

    @Override
    public Map<String,Object> getAllMetadata() {
        return mOfdViewCore.getAllMetadata();

    }

    @Override
    public int getAttachmentCount() {
        return mOfdViewCore.getAttachmentCount();
    }

    @Override
    public List<Attachment> getAttachmentInfo(String version) {
        // The attachment list and the export both take a version argument.
        return mOfdViewCore.getAttachmentInfo(version);
    }

    @Override
    public boolean exportAttachment(String exportPath,String version) {
        return mOfdViewCore.exportAttachment(exportPath,version);
    }

    //原路径覆盖保存
    @Override
    public boolean save() {
       // Fills in false, false and null: annotations are not limited to the current view, nothing
       // is saved server-only, and no page list is given.
       return mOfdViewCore.save(false,false,null);
    }

    /**
     *
     * @param exportCurrentOfdViewAnnotations 是否仅导出当前OFDView中的批注
     * @param saveToServer 是否仅保存至服务端
     */
    @Override
    public boolean save(boolean exportCurrentOfdViewAnnotations,boolean saveToServer){
        // Lets the caller set both flags, still with no page list.
        return mOfdViewCore.save(exportCurrentOfdViewAnnotations,saveToServer,null);
    }


    /**
     * @param exportPages  只导出指定页
     */
    @Override
    public boolean save(int[] exportPages) {
       // Same defaults as save(), limited to the listed pages.
       return mOfdViewCore.save(false,false,exportPages);
    }

    /**
     *
     * @param exportCurrentOfdViewAnnotations
     * @param saveToServer
     * @param exportPages 只导出指定页
     */
    @Override
    public boolean save(boolean exportCurrentOfdViewAnnotations,boolean saveToServer,int[] exportPages){
        // The fullest save form; the other three fill in its arguments.
        return mOfdViewCore.save(exportCurrentOfdViewAnnotations,saveToServer,exportPages);
    }

    /**
     * 另存为本地OFD (没打开过 返回false)
     *
     * @param filepath 保存路径
     * @param format OFD  PDF  PNG2STREAM:通过plugin生成PNG流
     * @return true 成功 false 失败
     */
    @Override
    public boolean saveAs(String filepath,String format) {
        // Passes false for asPNG, current-annotations-only and server-only, and null for the page
        // list.
        return mOfdViewCore.saveAs(filepath,format,false,false,false,null);
    }

    @Override
    public boolean saveAs(String filepath, String format,int[] exportPages){
        // Same defaults with a page list.
        return mOfdViewCore.saveAs(filepath,format,false,false,false,exportPages);
    }

    @Override
    public boolean saveAs(String filepath, String format,boolean asPNG) {
        // Lets the caller set asPNG; the other two flags stay false.
        return mOfdViewCore.saveAs(filepath,format,asPNG,false,false,null);
    }

    @Override
    public boolean saveAs(String filepath, String format,boolean asPNG,int[] exportPages){
        // asPNG plus a page list; the annotation and server flags stay false.
        return mOfdViewCore.saveAs(filepath,format,asPNG,false,false,exportPages);
    }

    /**
     *
     * @param filepath 保存路径
     * @param format OFD PDF PNG2STREAM(直接保存PNG流不通过plugin)'.tif'保存图片
     *
     * @param asPNG true 保存为PageIndex命名的PNG图片
     *              false 通过addAnnotation(pageIndex,refresh=true)
     *
     * @param exportCurrentOfdViewAnnotations  true 仅导出当前OFDView中的批注
     *                                         false 导出所有页面的批注
     * @param saveToServer true 仅保存至服务端
     *                     false 保存至filepath中.
     * @return
     */
    @Override
    public boolean saveAs(String filepath, String format,boolean asPNG, boolean exportCurrentOfdViewAnnotations,boolean saveToServer) {
        // Five-argument form with no page list.
        return mOfdViewCore.saveAs(filepath,format,asPNG,exportCurrentOfdViewAnnotations,saveToServer,null);
    }

    @Override
    public boolean saveAs(String filepath, String format,boolean asPNG, boolean exportCurrentOfdViewAnnotations,boolean saveToServer,int[] pages){
        // The fullest saveAs form; every other overload fills in its arguments.
        return mOfdViewCore.saveAs(filepath,format,asPNG,exportCurrentOfdViewAnnotations,saveToServer,pages);
    }

    /**
     * 当文档保存至内存注意缓存不足会抛出OOM问题
     * @return
     */
    @Override
    public byte[] saveToBuffer() {
        // Defaults to the "OFD" format, with both flags false and no page list.
        return mOfdViewCore.saveToBuffer("OFD",false,false,null);
    }

    @Override
    public byte[] saveToBuffer(int[] pages) {
        // "OFD" format for the listed pages only.
        return mOfdViewCore.saveToBuffer("OFD",false,false,pages);
    }

    /**
     * 将文档 保存成字节流
     *
     * @param type OFD  PDF  PNG(每页生成bitmap,PNG编码)
     * @return
     */
    @Override
    public byte[] saveToBuffer(final String type) {
        // The format is chosen by type; both flags are false.
        return mOfdViewCore.saveToBuffer(type,false,false,null);
    }


    @Override
    public byte[] saveToBuffer(final String type,int[] pages){
        // Chosen format plus a page list; both flags false.
        return mOfdViewCore.saveToBuffer(type,false,false,pages);
    }

    /**
     * @param type OFD  PDF  PNG2STREAM(直接保存PNG流不通过plugin)'.tif'保存图片
     * @param asPNG true 保存为PageIndex命名的PNG图片
     *              false 通过addAnnotation(pageIndex,refresh=true)
     * @param exportCurrentOfdViewAnnotations 是否仅导出当前OFDView中的批注变更(类似了增量方式)
     * @return  将文档 保存成字节流
     */
    @Override
    public byte[] saveToBuffer(final String type,boolean asPNG,boolean exportCurrentOfdViewAnnotations){
        // Adds the two flags, still with no page list.
        return mOfdViewCore.saveToBuffer(type,asPNG,exportCurrentOfdViewAnnotations,null);
    }

    @Override
    public byte[] saveToBuffer(final String type,boolean asPNG,boolean exportCurrentOfdViewAnnotations,int[] pages){
        return mOfdViewCore.saveToBuffer(type,asPNG,exportCurrentOfdViewAnnotations,pages);
    }

    @Override
    public boolean saveToStream(final OFDStream stream) {
        // Stream saves default to "OFD" just as saveToBuffer does, with both flags false and no
        // page list.
        return mOfdViewCore.saveToStream(stream,"OFD",false,false,null);
    }

    @Override
    public boolean saveToStream(final OFDStream stream,int[] pages) {
        // "OFD" format for the listed pages.
        return mOfdViewCore.saveToStream(stream,"OFD",false,false,pages);
    }

    /**
     * 将文档 保存成字节流
     *
     * @param stream 字节流
     * @param type OFD  PDF
     * @return
     */
    @Override
    public boolean saveToStream(final OFDStream stream, final String type) {
        // Caller-chosen format, both flags false, no page list.
        return mOfdViewCore.saveToStream(stream,type,false,false,null);
    }

    @Override
    public boolean saveToStream(final OFDStream stream, final String type,int[] pages){
        return mOfdViewCore.saveToStream(stream,type,false,false,pages);
    }

    @Override
    public boolean saveToStream(final OFDStream stream, final String type,boolean asPNG, boolean exportCurrentOfdViewAnnotations) {
        // Adds the two flags without a page list.
        return mOfdViewCore.saveToStream(stream,type,asPNG,exportCurrentOfdViewAnnotations,null);
    }

    @Override
    public boolean saveToStream(final OFDStream stream, final String type,boolean asPNG, boolean exportCurrentOfdViewAnnotations,int[] pages) {
        // The fullest stream form.
        return mOfdViewCore.saveToStream(stream,type,asPNG,exportCurrentOfdViewAnnotations,pages);
    }

    /**
     * 以宽为基准来进行填充 可利用 setFitEachPage(false) 来实现原图4:3模式
     * <p>
     * 1.需要先setFitEachPage(true)或者默认设置
     * 2.显示模式:如果要得到页面高度填充可用(视图宽<页宽)
     * 3.关闭滚动条 放开高度
     * 4.让当前页横向居中,不居中只能看到图片左半边.
     */
    @Override
    public void  A4Mode() {
        // The no-argument A4Mode and the autoAdapter form are separate core calls.
        mOfdViewCore.A4Mode();
    }

    @Override
    public void A4Mode(boolean autoAdapter) {
        mOfdViewCore.A4Mode(autoAdapter);
    }

    @Override
    public void  setPenToFinger(boolean penToFinger) {
        // Read back through isPenToFinger.
        mOfdViewCore.setPenToFinger(penToFinger);
    }


    @Override
    public boolean isPenToFinger() {
        return mOfdViewCore.isPenToFinger();
    }

    @Override
    public void setWriteTouchMode(int touchMode) {
        // Read back through getWriteTouchMode.
        mOfdViewCore.setWriteTouchMode(touchMode);
    }

    @Override
    public int getWriteTouchMode(){
        return mOfdViewCore.getWriteTouchMode();
    }

    @Override
    public boolean isPenWriteTouch(){
        return mOfdViewCore.isPenWriteTouch();
    }

    @Override
    public boolean isFingerWriteTouch(){
        return mOfdViewCore.isFingerWriteTouch();
    }

    @Override
    public void setEnableEraser(boolean enableEraser) {
        // Eraser enabling and erasing of saved pen strokes are two separate flags, each with its
        // own getter.
        mOfdViewCore.setEnableEraser(enableEraser);
    }

    @Override
    public boolean isEnableEraser(){
        return mOfdViewCore.isEnableEraser();
    }

    @Override
    public void setEnableEraserSavedPen(boolean enableEraserSavedPen){
        mOfdViewCore.setEnableEraserSavedPen(enableEraserSavedPen);
    }

    @Override
    public boolean isEnableEraserSavedPen(){
        return mOfdViewCore.isEnableEraserSavedPen();
    }

    @Override
    public void setSideKeyEnable(boolean SideKeyEnable) {
        mOfdViewCore.setSideKeyEnable(SideKeyEnable);
    }

    @Override
    public boolean  isDoubleTabScale(){
       return mOfdViewCore.isDoubleTabScale();
    }

    @Override
    public void setDoubleTabScale(boolean doubleTapZoom){
        // Read back through isDoubleTabScale.
        mOfdViewCore.setDoubleTabScale(doubleTapZoom);
    }

    @Override
    public boolean isReadOnlyMode(){
        return mOfdViewCore.isReadOnlyMode();
    }

    @Override
    public void setReadOnlyMode(boolean readOnlyMode){
        // Read-only state lives in the core; release() reads it and copies it onto the rebuilt pen
        // view.
        mOfdViewCore.setReadOnlyMode(readOnlyMode);
    }

    /**
     * 设置OFD改版式后的额外的自动行间距
     * ps:如果pdf转换的OFD如果存在行变大的情况,可以由此方法进行修正
     *
     * @param textLinespacing
     */
    @Override
    public void setTextLinespacing(float textLinespacing){
        // The value is passed on as a float and read back through getTextLinespacing.
        mOfdViewCore.setTextLinespacing(textLinespacing);
    }

    @Override
    public void setOperationAnnotMargin(float operationAnnotMargin){
        // Read back through getOperationAnnotMargin.
        mOfdViewCore.setOperationAnnotMargin(operationAnnotMargin);
    }

    @Override
    public void setOperationMaxRatio(float operationMaxRatio){
        mOfdViewCore.setOperationMaxRatio(operationMaxRatio);
    }


    @Override
    public float getOperationAnnotMargin(){
       return mOfdViewCore.getOperationAnnotMargin();
    }

    @Override
    public float getTextLinespacing(){
       return mOfdViewCore.getTextLinespacing();
    }

    /**
     * 是否将签名批注恢复成原写字模式
     *
     * @param autoSign
     */
    @Override
    public void setAutoSign(boolean autoSign) {
        mOfdViewCore.setAutoSign(autoSign);
    }


    @Override
    public void setSignType(String SignType) {
        // Takes the SIGN_* strings. SIGN_EMPTY is null, so passing it hands the core a null type.
        mOfdViewCore.setSignType(SignType);
    }

    @Override
    public void setEqualTextSignSizeFollow(boolean equalTextSignSizeFollow) {
        mOfdViewCore.setEqualTextSignSizeFollow(equalTextSignSizeFollow);
    }


    @Override
    public void  setSignFontColor (int fontColor) {
        // Read back through getSignFontColor.
        mOfdViewCore.setSignFontColor(fontColor);
    }

    @Override
    public int getSignFontColor() {
        return mOfdViewCore.getSignFontColor();
    }

    @Override
    public void setSignSingleLine(boolean isSingleLine) {
        // Read back through isSignSingleLine.
        mOfdViewCore.setSignSingleLine(isSingleLine);
    }

    @Override
    public boolean isSignSingleLine(){
        return mOfdViewCore.isSignSingleLine();
    }

    /**
     *
     * @return 签名类型
     */
    @Override
    public String getSignType(){
        return mOfdViewCore.getSignType();
    }

    /**
     * 添加时签名字样时,即时文字添加在左边
     *
     * @param annotationModel
     */
    @Override
    public void addSignName(AnnotationModel annotationModel){
        // addSignName takes only the model, while deleteSignName also takes the text to remove.
        mOfdViewCore.addSignName(annotationModel);
    }

    /**
     * 删除左边的字样
     */
    @Override
    public void deleteSignName(AnnotationModel annotationModel,String addSignName){
        mOfdViewCore.deleteSignName(annotationModel,addSignName);
    }

    /**
     * 签名文本自动填充
     *
     * @param typeFaceAutoScale
     */
    @Override
    public void setTextAutoScale(boolean typeFaceAutoScale) {
        mOfdViewCore.setTextAutoScale(typeFaceAutoScale);
    }
    @Override
    public boolean isTextAutoScale() {
        return mOfdViewCore.isTextAutoScale();
    }

    /**
     * 是否多行模式显示(非印章模式)
     *
     * @param isMultiLine
     */
    @Override
    public void setSignNameMultiLine(boolean isMultiLine){
        // Read back through isSignMultiLine.
        mOfdViewCore.setSignNameMultiLine(isMultiLine);
    }

    public boolean isSignMultiLine() {
        return mOfdViewCore.isSignMultiLine();
    }

    @Override
    public void setSignBitmp(Bitmap bitmap, RectF rectF) {
        // The bitmap and its RectF are set together; getSignBitmap and getSignRectF read them
        // back.
        mOfdViewCore.setSignBitmp(bitmap,rectF);
    }

    @Override
    public float getSignFontSize(){
       return mOfdViewCore.getSignFontSize();
    }

    @Override
    public void setSignTimeFormat(String timeFormat){
        mOfdViewCore.setSignTimeFormat(timeFormat);
    }

    /**
     * 设置文字签名批注等文字内容时内部靠左 靠右 居中, 默认居中
     * @param signHorizontal
     */
    @Override
    public void setSignInsideHorizontal(String signHorizontal) {
        // Takes SIGN_HORIZONTAL_LEFT, SIGN_HORIZONTAL_CENTER or SIGN_HORIZONTAL_RIGHT.
        mOfdViewCore.setSignInsideHorizontal(signHorizontal);
    }


    @Override
    public void setSignTimeIndentation(float timeIndentation) {
        // The time indentation, the sign indentation and the after-sign indentation are three
        // separate float settings.
        mOfdViewCore.setSignTimeIndentation(timeIndentation);
    }

    @Override
    public void setSignIndentation(float signIndentation) {
        mOfdViewCore.setSignIndentation(signIndentation);
    }

    @Override
    public void setSignAfterIndentation(float signAfterIndentation) {
        mOfdViewCore.setSignAfterIndentation(signAfterIndentation);
    }
    @Override
    public void setSignFontSize(float sigFontSize) {
        mOfdViewCore.setSignFontSize(sigFontSize);
    }

    /**
     * 设置框选框颜色(模式防止跟随模式而变)
     *
     * @param boxColor
     */
    @Override
    public void setBoxColor(int boxColor) {
        mOfdViewCore.setBoxColor(boxColor);
    }

    @Override
    public int getBoxColor() {
        return mOfdViewCore.getBoxColor();
    }

    /**
     * 设置框选框颜色(跟随模式而变)
     *
     * @param boxColor
     */
    @Override
    public void setTempBoxColor(int boxColor){
        mOfdViewCore.setTempBoxColor(boxColor);
    }

    @Override
    public int getTempBoxColor() {
        return mOfdViewCore.getTempBoxColor();
    }

    @Override
    public void setBoxPathEffect(PathEffect pathEffect){
        // Read back through getBoxPathEffect.
        mOfdViewCore.setBoxPathEffect(pathEffect);
    }

    @Override
    public PathEffect getBoxPathEffect(){
        return mOfdViewCore.getBoxPathEffect();
    }


    @Override
    public float[] getDashPattern(){
        return mOfdViewCore.getDashPattern();
    }

    @Override
    public void setDashPattern(float[] linewidth){
        // The array is passed as given and read back through getDashPattern.
        mOfdViewCore.setDashPattern(linewidth);
    }

    @Override
    public int getArrowType() {
        return mOfdViewCore.getArrowType();
    }


    @Override
    public void setArrowType(int arrowType) {
        // One of the ARROW_* values 0 to 5.
        mOfdViewCore.setArrowType(arrowType);
    }
    @Override
    public List<OneStroke> getPenPaths(){
        // Pen paths are read, removed and added as lists of OneStroke.
        return mOfdViewCore.getPenPaths();
    }

    @Override
    public void removePenPaths(List<OneStroke> paths) {
        mOfdViewCore.removePenPaths(paths);
    }
    @Override
    public void addPenPaths(List<OneStroke> paths) {
        mOfdViewCore.addPenPaths(paths);
    }

    /**
     * 开启关闭双击放大效果  默认开启
     *
     * @param enableDoubleTap 是否开启
     */
    @Override
    public void enableDoubleTap(boolean enableDoubleTap) {
        mOfdViewCore.enableDoubleTap(enableDoubleTap);
    }

    /**
     * 设置OFD缩放功能  默认开启,如果关闭则双击等一系列缩放功能将会失效
     * @param enableScale
     */
    @Override
    public void enabledScale(boolean enableScale){
        // Double tap and scaling are separate switches, so double tap can be on while scaling is
        // off.
        mOfdViewCore.enabledScale(enableScale);
    }


    /**
     * 锁定页面
     *
     * @param lockPage 是否锁定
     */
    @Override
    public void  lockPage(boolean lockPage){
        mOfdViewCore.lockPage(lockPage);
    }

    @Override
    public void enabledScroll(boolean enableScroll) {
        // Page lock, scrolling and the magnifier are independent flags.
        mOfdViewCore.enabledScroll(enableScroll);
    }

    @Override
    public void setEnabledMagnifier(boolean enable) {
        mOfdViewCore.setEnabledMagnifier(enable);
    }
    /**
     * 打开文件后 笔迹模式下 自动保持模式 这个选项为false
     * 笔迹模式下 正在写字的时候 保持笔模式 这个选项为true
     *
     * @param autoCleanModeOperateDone
     */
    @Override
    public void  setAutoCleanModeOperateDone(boolean autoCleanModeOperateDone) {
        // The one-argument form sets a single flag; the two-argument form below sets it for one
        // mode code.
        mOfdViewCore.setAutoCleanModeOperateDone(autoCleanModeOperateDone);
    }

    /**
     * 设置当切换模式时,是否清空之前操作
     * @param mode
     * @param change
     */
    @Override
    public void setAutoCleanModeOperateDone(int mode,boolean change) {
        mOfdViewCore.setAutoCleanModeOperateDone(mode,change);
    }


    /**
     * 调用后接下来的模式需要滑动屏幕一次才能进行修改
     * @param mode
     * @param isSilient
     */
    @Override
    public void setChangeOperate(int mode,boolean isSilient) {
        mOfdViewCore.setChangeOperate(mode,isSilient);
    }
    /**
     * 设置操作View(框)的垂直 四周内边距
     * @param margin dp
     */
    @Override
    public void setOperateViewVerticalMargin(float margin) {
        // Vertical and horizontal margins are set separately.
        mOfdViewCore.setOperateViewVerticalMargin(margin);
    }
    @Override
    public void setOperateViewHorizontalMagrin(float margin) {
        mOfdViewCore.setOperateViewHorizontalMagrin(margin);
    }
    @Override
    public void hideOperateRepeatPoint(boolean hideOperateRepeatPoint){
        mOfdViewCore.hideOperateRepeatPoint(hideOperateRepeatPoint);

    }


    /**
     * 返回一个最小缩放因子,scale在该基础上缩小多少
     *
     * @return
     */
    @Override
    public float getMinZoom() {
        // The minimum, double-tap and maximum zoom are stored in the core and read back with their
        // getters.
        return mOfdViewCore.getMinZoom();
    }

    /**
     * 设置最小缩放因子
     *
     * @param mMinScale
     */
    @Override
    public void setMinZoom(float mMinScale) {
        mOfdViewCore.setMinZoom(mMinScale);
    }

    /**
     * 返回当前缩放因子
     *
     * @return
     */
    @Override
    public float getZoom() {
        return mOfdViewCore.getZoom();
    }

    /**
     * 设置双击缩放
     */
    @Override
    public void setDoubleZoom(float doubleZoom){
        mOfdViewCore.setDoubleZoom(doubleZoom);
    }

    public float getBeforeZoom(){
        // getBeforeZoom and isZoomed report core state with no matching setter here.
        return mOfdViewCore.getBeforeZoom();
    }

    public boolean isZoomed(){
       return mOfdViewCore.isZoomed();
    }


    @Override
    public float getDoubleZoom() {
        return mOfdViewCore.getDoubleZoom();
    }


    /**
     * 返回最大缩放因子
     *
     * @return
     */
    @Override
    public float getMaxZoom() {
        return mOfdViewCore.getMaxZoom();
    }

    @Override
    public void setMaxZoom(float maxZoom) {
        mOfdViewCore.setMaxZoom(maxZoom);
    }


    @Override
    public boolean  isSwipeVertical() {
        return mOfdViewCore.isSwipeVertical();
    }

    /**
     * 设置是否竖直滑动
     *
     */
    @Override
    public void setSwipeVertical(boolean swipeVertical) {
        // Read back through isSwipeVertical.
        mOfdViewCore.setSwipeVertical(swipeVertical);
    }

    @Override
    public boolean isContentBox() {
        return mOfdViewCore.isContentBox();
    }

    @Override
    public float getContentBoxPadding() {
        return mOfdViewCore.getContentBoxPadding();
    }

    @Override
    public boolean isBoxEqualWidth() {
        return mOfdViewCore.isBoxEqualWidth();
    }

    /**
     * 是否为均衡状态
     *
     * @param isContentBox
     * @param padding 均衡时的内边距
     */
    @Override
    public void setContentBox(boolean isContentBox,float padding) {
        // isEqualWidth defaults to false in the two-argument form.
        mOfdViewCore.setContentBox(isContentBox,padding,false);
    }
    @Override
    public void setContentBox(boolean isContentBox, float padding, boolean isEqualWidth) {
        mOfdViewCore.setContentBox(isContentBox,padding,isEqualWidth);
    }
    @Override
    public void setContentBox(boolean isContentBox, boolean snap, float padding, boolean isEqualWidth) {
        // Adds the snap flag. The private setContentBoxConfig passes the same four values to a
        // different core method, setContentBoxConfig.
        mOfdViewCore.setContentBox(isContentBox,snap,padding,isEqualWidth);
    }

    /**
     * 设置均衡状态下最小缩放的显示值
     *
     * @param leftValue
     * @param topValue
     * @param rightValue
     * @param bottomValue
     */
    @Override
    public void setEqualContentBoxMinValue(float leftValue,float topValue,float rightValue,float bottomValue){
        // The four bounds are passed in left, top, right, bottom order.
        mOfdViewCore.setEqualContentBoxMinValue(leftValue, topValue, rightValue, bottomValue);
    }


    /**
     * 设置默认展示页码
     *
     * @param defaultPage
     */
    @Override
    public void setDefaultPage(int defaultPage) {
        mOfdViewCore.setDefaultPage(defaultPage);
    }

    /**
     * 设置滚动条
     *
     * @param mScrollBarView 存放滚动条的布局
     */
    @Override
    public void setScrollBar(View mScrollBarView, boolean scrollBarAutoHide) {
        // Fills in a 2000 ms auto-hide delay.
        setScrollBar(mScrollBarView, scrollBarAutoHide,2000);
    }

    @Override
    public void setScrollBar(View mScrollBarView, boolean scrollBarAutoHide, int autoHideTime) {
        // Fills in a scale ratio of 0; only the four-argument form lets the caller set it.
        mOfdViewCore.setScrollBar(mScrollBarView, scrollBarAutoHide, autoHideTime,0);
    }

    @Override
    public void setScrollBar(View mScrollBarView, boolean scrollBarAutoHide, int autoHideTime, float scaleRatio) {
        mOfdViewCore.setScrollBar(mScrollBarView, scrollBarAutoHide, autoHideTime, scaleRatio);
    }

    /**
     * 隐藏滚动条
     */
    @Override
    public void closeScrollBar() {
        // closeScrollBar is also run by recycle(), so every Configurator.load closes the scroll
        // bar.
        mOfdViewCore.closeScrollBar();
    }

    @Override
    public void hideScrollBarDelayed(){
        mOfdViewCore.hideScrollBarDelayed();
    }

    @Override
    public void setConfigurationChanged(boolean configurationChanged) {
        mOfdViewCore.setConfigurationChanged(configurationChanged);
    }

    /**
     *
     * @param scrollLeftRightDistance 1单位==1mm
     * @return 同步缩放值后的边界距离
     */
    @Override
    public float toCurrentScale(float scrollLeftRightDistance) {
       return mOfdViewCore.toCurrentScale(scrollLeftRightDistance);
    }

    /**
     * 获取控件显示的视图框的左上角渲染信息 便于体感识别
     * @return
     */
    @Override
    public RectF getContentRect() {
     // The rectangle comes from the core; setContentRect below writes the scroll, zoom and width
     // values.
     return  mOfdViewCore.getContentRect();
    }
    @Override
    public void setContentRect(float currentScrollX, float currentScrollY, float currentZoom, float currentWidth){
        mOfdViewCore.setContentRect(currentScrollX,currentScrollY,currentZoom,currentWidth);
    }

    @Override
    public float getDivider(){
        return mOfdViewCore.getDivider();
    }


    /**
     * 设置长按操作批注
     *
     * @param longPressOperateAnno 是否支持长按
     */
    @Override
    public void setLongPressOperateAnno(boolean longPressOperateAnno) {
        // Read back through isLongPressOperateAnno.
        mOfdViewCore.setLongPressOperateAnno(longPressOperateAnno);
    }

    @Override
    public boolean isLongPressOperateAnno() {
        return mOfdViewCore.isLongPressOperateAnno();
    }

    /**
     * 设置长按操作批注的振动时间
     *
     * @param longPressTimeout ms
     */
    @Override
    public void setLongPressTimeout(long longPressTimeout){
        // Read back through getLongPressTimeout.
        mOfdViewCore.setLongPressTimeout(longPressTimeout);
    }

    @Override
    public long getLongPressTimeout() {
        return mOfdViewCore.getLongPressTimeout();
    }

    @Override
    public void setPenModeEnableMove(boolean penModeEnableMove){
        // Read back through isPenModeEnableMove.
        mOfdViewCore.setPenModeEnableMove(penModeEnableMove);
    }

    @Override
    public boolean isPenModeEnableMove() {
        return mOfdViewCore.isPenModeEnableMove();
    }


    @Override
    public boolean isClickEmptySave() {
        return mOfdViewCore.isClickEmptySave();
    }


    @Override
    public void setClickEmptySave(boolean clickEmptySave) {
        // Read back through isClickEmptySave.
        mOfdViewCore.setClickEmptySave(clickEmptySave);
    }


    @Override
    public boolean isOpenRevise(){
        // The revise and text states each have a plain flag and a separate view flag.
        return mOfdViewCore.isOpenRevise();
    }

    @Override
    public boolean isOpenReviseView(){
        return mOfdViewCore.isOpenReviseView();
    }

    @Override
    public boolean isOpenText(){
        return mOfdViewCore.isOpenText();
    }

    @Override
    public boolean isOpenTextView(){
        return  mOfdViewCore.isOpenTextView();
    }

    @Override
    public Matrix getMatrix(int index) {
        return mOfdViewCore.getMatrix(index);
    }

    @Override
    public void setCachePen(boolean cachePen) {
       // The flag and the UUID are separate settings, each with its own getter.
       mOfdViewCore.setCachePen(cachePen);
    }

    @Override
    public boolean isCachePen() {
        return mOfdViewCore.isCachePen();
    }



    @Override
    public String getCachePenUUID() {
        return mOfdViewCore.getCachePenUUID();
    }

    @Override
    public void setCachePenUUID(String cachePenUUID){
        mOfdViewCore.setCachePenUUID(cachePenUUID);
    }


    @Override
    public List<OFDAnnotation> handWriteDone(final boolean isCache) {
        // Two finish calls, one with a cache flag and one without; both return the core's
        // annotation list.
        return mOfdViewCore.handWriteDone(isCache);
    }

    @Override
    public List<OFDAnnotation> handWriteDone() {
       return mOfdViewCore.handWriteDone();
    }

    /**
     * 把橡皮之前做的笔迹保存成批注
     */
    @Override
    public List<OFDAnnotation> eraserDone(boolean cacheCurrentPen) {
        // Same pair for the eraser: with and without the cache flag.
        return mOfdViewCore.eraserDone(cacheCurrentPen);
    }
    @Override
    public List<OFDAnnotation> eraserDone() {
        return mOfdViewCore.eraserDone();
    }

    /**
     * 清除出原始笔迹外的画笔路径,慎用需要理解,会导致橡皮不能直接对原始笔迹进行擦除
     */
    @Override
    public void clearPath() {
        mOfdViewCore.clearPath();
    }

    @Override
    public void clear() {
        // clear and clearPath are separate core calls.
        mOfdViewCore.clear();
    }

    @Override
    public void setProtectEye(boolean ProtectEye,int ProtectEyeColor){
        // The flag and its colour are set together; isProtectEye reads only the flag.
        mOfdViewCore.setProtectEye(ProtectEye,ProtectEyeColor);
    }

    @Override
    public boolean isProtectEye() {
        return mOfdViewCore.isProtectEye();
    }

    @Override
    public float getPageRadio(int pageIndex) {
        return mOfdViewCore.getPageRadio(pageIndex);
    }

    /**
     * 打开文件后,选择图片后插入图片批注
     *
     * @param pageIndex
     * @param startPaths
     * @param realX
     * @param realY
     * @param selectPicWidth
     * @param selectPicName
     */
    @Override
    public void addPictureUI(int pageIndex, List<Integer> startPaths, float realX, float realY, int selectPicWidth, RectF signTimeRect, String selectPicName) {
        // Picture forms take a file name or a Bitmap, each with or without a name; the forms
        // without a name pass null.
        mOfdViewCore.addPictureUI(pageIndex, startPaths, realX, realY, selectPicWidth, signTimeRect, selectPicName,null);
    }


    @Override
    public void addPictureUI(int pageIndex, List<Integer> startPaths, float realX, float realY, int selectPicWidth, RectF signTimeRect, String selectPicName, String name) {
        mOfdViewCore.addPictureUI( pageIndex, startPaths, realX, realY,selectPicWidth,signTimeRect,selectPicName,name);
    }


    @Override
    public void addPictureUI(int pageIndex, List<Integer> startPaths, float realX, float realY, int selectPicWidth, RectF signTimeRect, Bitmap photo) {
        mOfdViewCore.addPictureUI( pageIndex,  startPaths,  realX,  realY,  selectPicWidth,  signTimeRect,  photo,null);
    }


    @Override
    public void addPictureUI(int pageIndex, List<Integer> startPaths, float realX, float realY, int selectPicWidth, RectF signTimeRect, Bitmap photo, String name) {
        mOfdViewCore.addPictureUI(pageIndex, startPaths, realX, realY, selectPicWidth, signTimeRect, photo, name);
    }


    @Override
    public long addPenAnnotation(int pageIndex, List<OneStroke> startPaths) {
        return mOfdViewCore.addPenAnnotation(pageIndex, startPaths);
    }
    /**
     * 打开文件后,选择图片后插入印章批注
     *
     * @param pageIndex
     * @param startPaths
     * @param defaultX
     * @param defaultY
     * @param PicOfePHeight
     * @param defaultYPage
     * @param isQzPosition
     * @param type
     */
    @Override
    public void addStampUI(int pageIndex, List<Integer> startPaths, float defaultX, float defaultY,
                            int PicOfePHeight,RectF signTimeRect,String defaultYPage,String isQzPosition,int type) {
        // The stamp form without a name passes null as its last argument.
        mOfdViewCore.addStampUI(pageIndex, startPaths, defaultX, defaultY,
                PicOfePHeight,signTimeRect,defaultYPage,isQzPosition,type,null);
    }

    @Override
    public void addStampUI(int pageIndex, List<Integer> startPaths, float defaultX, float defaultY,
                            int PicOfePHeight,RectF signTimeRect,String defaultYPage,String isQzPosition,int type,String name) {
        mOfdViewCore.addStampUI( pageIndex, startPaths,   defaultX,   defaultY,
                 PicOfePHeight, signTimeRect, defaultYPage, isQzPosition, type, name);
    }

    @Override
    public int addTextAnnotation(int pageIndex, int createType, float realX, float realY, RectF selectEndPaths, String text, String strBackgroundColor, float textSize, int type, int fontType, boolean fontColor, boolean fontBold, boolean textCentered, boolean fontStroke) {

        // Passes null as the name.
        return mOfdViewCore.addTextAnnotation( pageIndex,  createType,  realX,  realY,  selectEndPaths,  text,  strBackgroundColor,  textSize,  type,  fontType,  fontColor,  fontBold,  textCentered,  fontStroke,null);
    }


    @Override
    public int addTextAnnotation(int pageIndex, float realX, float realY, String text, String strBackgroundColor, float textSize, int type, int fontType, boolean fontColor, boolean fontBold, boolean textCentered, boolean fontStroke) {
        // This form has no createType or selection rectangle and goes to a different core
        // overload.
        return mOfdViewCore.addTextAnnotation(pageIndex, realX, realY, text, strBackgroundColor, textSize, type, fontType, fontColor, fontBold, textCentered, fontStroke);

    }


    @Override
    public int addTextAnnotation( int pageIndex, String text,  String strBackgroundColor, float textSize, int type,  int fontType, boolean fontColor, boolean fontBold, boolean textCentered, boolean fontStroke){
        // Passes Float.NaN for both coordinates because this form takes no position, so the core
        // receives NaN rather than a point on the page.
        return mOfdViewCore.addTextAnnotation(  pageIndex, Float.NaN, Float.NaN, text,   strBackgroundColor, textSize,   type,   fontType,   fontColor,   fontBold,   textCentered,   fontStroke);
    }

    @Override
    public int addTextAnnotation(int pageIndex, int createType, float realX, float realY, RectF selectEndPaths, String text, String strBackgroundColor, float textSize, int type, int fontType, boolean fontColor, boolean fontBold, boolean textCentered, boolean fontStroke,String name) {
        // Full form with an explicit name.
        return mOfdViewCore.addTextAnnotation( pageIndex,  createType,  realX,  realY,  selectEndPaths,  text,  strBackgroundColor,  textSize,  type,  fontType,  fontColor,  fontBold,  textCentered,  fontStroke,name);
    }
    @Override
    public int modifyTextAnnotation(int pageIndex, String uuid, String text, String strBackgroundColor, float textSize, int type, int fontType, boolean fontColor, boolean fontBold, boolean textCentered, boolean fontStroke) {
        // The text annotation can be addressed by page and uuid, by an AnnotationModel with every
        // style field, by an AnnotationModel with text only, or by a note nameId with text only.
        return mOfdViewCore.modifyTextAnnotation(  pageIndex,  uuid,  text,  strBackgroundColor,  textSize,  type,  fontType,  fontColor,  fontBold,  textCentered,  fontStroke);

    }
    @Override
    public int modifyTextAnnotation(AnnotationModel annotModel, String text, String strBackgroundColor, float textSize, int type, int fontType, boolean fontColor, boolean fontBold, boolean textCentered, boolean fontStroke) {
        return mOfdViewCore.modifyTextAnnotation(  annotModel,  text,  strBackgroundColor,  textSize,  type,  fontType,  fontColor,  fontBold,  textCentered,  fontStroke);
    }

    @Override
    public int modifyTextAnnotation(AnnotationModel annotModel,String text) {
        return mOfdViewCore.modifyTextAnnotation(annotModel,text);
    }

    @Override
    public int modifyTextAnnotation(String textNoteNameId,String text) {
        return mOfdViewCore.modifyTextAnnotation(textNoteNameId,text);
    }


    @Override
    public void modifyMultiTextAnnotationByNameId(String NoteNameId, String newText) {
        // Single and batch forms; the batch map pairs each nameId with its new text.
        mOfdViewCore.modifyMultiTextAnnotationByNameId(NoteNameId,newText);
    }
    @Override
    public void modifyMultiTextAnnotation(Map<String, String> nameId2Text) {
        mOfdViewCore.modifyMultiTextAnnotation(nameId2Text);
    }


    /**
     * 通过点击触发矩形框,以最小便签宽高作为默认矩形画笔批注大小
     * @param page
     * @param x
     * @param y
     */
    @Override
    public void addPenNoteAnnot(int page, float x, float y){
        // Builds the rectangle from the tap point and the core's minimum note size. For example,
        // with x 10, y 20, minimum width 30 and minimum height 15, the corners are (10, 20) and
        // (40, 35).
        addPenNoteAnnot(page,new OFDRectF(x,y,x+mOfdViewCore.getMinPenNoteAnnotWidth(),y
                +mOfdViewCore.getMinPenNoteAnnotHeight()));
    }
    /**
     * 外部划选出一块区域 创建便签批注
     * @param page
     * @param realRectF
     */
    @Override
    public void addPenNoteAnnot(int page,OFDRectF realRectF) {
        // Takes a rectangle in page coordinates; the point form above ends here too.
        mOfdViewCore.addPenNoteAnnot(page,realRectF);
    }

    @Override
    public void setTextNoteAttibute(String title,float titleTextSize,int titleTextColor){
        // The title text, size and colour are set in one call.
        mOfdViewCore.setTextNoteAttibute(title,titleTextSize,titleTextColor);
    }


    @Override
    public void addTextNoteAnnot(int page,float x,float y,String text){
        // Same construction as addPenNoteAnnot, using the text-note minimums. With x 5, y 5, width
        // 40 and height 20, the corners are (5, 5) and (45, 25).
        addTextNoteAnnot(page,new OFDRectF(x,y,x+mOfdViewCore.getMinTextNoteAnnotWidth(),y
                +mOfdViewCore.getMinTextNoteAnnotHeight()),text);
    }
    /**
     * 外部划选出一块区域 创建便签批注
     * @param page
     * @param realRectF
     */
    @Override
    public void addTextNoteAnnot(int page,OFDRectF realRectF,String text) {
        mOfdViewCore.addTextNoteAnnot(page,realRectF,text);
    }

    @Override
    public void setNoteAnnotFold(boolean fold){
        // Sets the fold state for all notes, or for one AnnotationModel with the overload below;
        // isNoteAnnotFold reads the core's flag.
        mOfdViewCore.setNoteAnnotFold(fold);
    }

    @Override
    public void setNoteAnnotFold(AnnotationModel annotationModel,boolean fold) {
        mOfdViewCore.setNoteAnnotFold(annotationModel,fold);
    }

    @Override
    public void enableNoteButton(int type,boolean enable) {
        // Button types are the NOTE_BUTTON_* values 1 to 4.
        mOfdViewCore.enableNoteButton(type,enable);
    }

    @Override
    public void clearNoteAnnot(AnnotationModel annotationModel) {
        mOfdViewCore.clearNoteAnnot(annotationModel);
    }

    @Override
    public String getAnnotationContentByNameId(String contentNameId){
        return mOfdViewCore.getAnnotationContentByNameId(contentNameId);
    }

    @Override
    public void addStampByNameId(final String NameId, Bitmap bitmap) {
        // A stamp is placed by nameId from a Bitmap or from a name string.
        mOfdViewCore.addStampByNameId(NameId,bitmap);


    }

    @Override
    public void addStampByNameId(String NameId, String name) {
       mOfdViewCore.addStampByNameId(NameId,name);

    }

    @Override
    public int addEqualScaleTextAnnotation(int pageIndex, RectF selectEndPaths, String text, String strBackgroundColor, float textSize, int type, int fontType, boolean fontColor, boolean fontBold, boolean textCentered, boolean fontStroke)  {
        // Fills in a line spacing of 1.0F.
        return mOfdViewCore.addEqualScaleTextAnnotation(pageIndex, selectEndPaths,text, strBackgroundColor, textSize, type, fontType, fontColor, fontBold, textCentered, fontStroke,1.0F);

    }
    @Override
    public int addEqualScaleTextAnnotation(int pageIndex, RectF selectEndPaths, String text, String strBackgroundColor, float textSize, int type, int fontType, boolean fontColor, boolean fontBold, boolean textCentered, boolean fontStroke,float textLineSpace)  {
       return mOfdViewCore.addEqualScaleTextAnnotation(pageIndex, selectEndPaths,text, strBackgroundColor, textSize, type, fontType, fontColor, fontBold, textCentered, fontStroke,textLineSpace);

    }
    @Override
    public int addEqualScaleTextAnnotation(int pageIndex, float x, float y, String text, String strBackgroundColor, float textSize, int type, int fontType, boolean fontColor, boolean fontBold, boolean textCentered, boolean fontStroke) {
        // The point form also fills in 1.0F.
        return  mOfdViewCore.addEqualScaleTextAnnotation (pageIndex,  x,  y,  text,  strBackgroundColor,  textSize,  type,  fontType,  fontColor,  fontBold,  textCentered,  fontStroke,1.0F);
    }

    @Override
    public int addEqualScaleTextAnnotation(int pageIndex, float x, float y, String text, String strBackgroundColor, float textSize, int type, int fontType, boolean fontColor, boolean fontBold, boolean textCentered, boolean fontStroke,float textLineSpace) {
        return  mOfdViewCore.addEqualScaleTextAnnotation (pageIndex,  x,  y,  text,  strBackgroundColor,  textSize,  type,  fontType,  fontColor,  fontBold,  textCentered,  fontStroke,textLineSpace);
    }

    @Override
    public int addEqualScaleTextAnnotationByBookmark(String bookmark,  String text, String strBackgroundColor, float textSize, int type, int fontType, boolean fontColor, boolean fontBold, boolean textCentered, boolean fontStroke,float textLineSpace) {
        // Places the text by bookmark name instead of by page and position.
        return mOfdViewCore.addEqualScaleTextAnnotationByBookmark(bookmark,  text,strBackgroundColor, textSize, type,fontType, fontColor, fontBold,  textCentered, fontStroke,textLineSpace);
    }

    @Override
    public int modifyEqualScaleTextAnnotation(String nameId,  String text, float textSize, int type, int fontType, boolean fontColor, boolean fontBold, boolean textCentered, boolean fontStroke){
        // Modified by nameId; no page or rectangle is needed.
        return  mOfdViewCore.modifyEqualScaleTextAnnotation(nameId, text, textSize, type, fontType, fontColor, fontBold, textCentered, fontStroke);
    }

    @Override
    public int addResource(String resourceId) {
        return mOfdViewCore.addResource(resourceId);
    }

    @Override
    public void addSealPictureUI(int pageIndex, List<Integer> startPaths, float defaultX, float defaultY, String strSelectIcon, String isDrawTime, String isQzPosition) {
        mOfdViewCore.addSealPictureUI(pageIndex, startPaths, defaultX, defaultY, strSelectIcon, isDrawTime, isQzPosition);
    }

    @Override
    public List<OutLine> getOutLine() {
        return mOfdViewCore.getOutLine();
    }

    public void setScrolling(boolean scrolling) {
        // setScrolling and stopScrolling change the state that isScrolling reports.
        mOfdViewCore.setScrolling( scrolling);
    }

    @Override
    public boolean isScrolling() {
        return mOfdViewCore.isScrolling();
    }

    public void stopScrolling() {
         mOfdViewCore.stopScrolling();
    }

    @Override
    public boolean isScaleing() {
        return mOfdViewCore.isScaleing();
    }


    @Override
    public void setAnnotViewVisible(int page,boolean show){
        // Read back per page through isAnnotViewVisible.
        mOfdViewCore.setAnnotViewVisible(page,show);
    }

    @Override
    public boolean isAnnotViewVisible(int page) {
        return mOfdViewCore.isAnnotViewVisible(page);
    }

    @Override
    public void setCurrentAnnotRotate(float annotRotate) {
        mOfdViewCore.setCurrentAnnotRotate(annotRotate);
    }

    @Override
    public int saveAnnotationModel() {
        // Three save forms: none, one with the linked model, and one that adds the fromOperate and
        // draw flags; each returns the core's int.
        return mOfdViewCore.saveAnnotationModel();
    }

    @Override
    public int saveAnnotationModel(AnnotationModel connectAnnotationModel) {
        return mOfdViewCore.saveAnnotationModel( connectAnnotationModel);
    }
    @Override
    public int saveAnnotationModel(AnnotationModel connectAnnotationModel, boolean fromOperate, boolean draw){
        return mOfdViewCore.saveAnnotationModel( connectAnnotationModel,  fromOperate,  draw);
    }


    @Override
    public void clearAnnotationModel() {
       mOfdViewCore.clearAnnotationModel();
    }


    @Override
    public void openRevise(boolean openRevise, AnimationListener animationListener) {
        // openRevise toggles the revise view with an optional animation callback, and the
        // slideReviseView forms move it. openText and slideTextView follow the same pattern for
        // the text view.
        mOfdViewCore.openRevise(openRevise, animationListener);
    }


    @Override
    public void openSketch(boolean openSketch) {
        mOfdViewCore.openSketch(openSketch);
    }

    public AnnotAsyncTask getAnnotAsyncTask() {
        return mOfdViewCore.getAnnotAsyncTask();
    }

    @Override
    public void slideReviseView(boolean isOpen, AnimationListener animationListener) {
        mOfdViewCore.slideReviseView( isOpen,  animationListener);
    }

    @Override
    public void slideReviseView(AnimationListener animationListener) {
        mOfdViewCore.slideReviseView(animationListener);
    }

    @Override
    public void openText(boolean openText, AnimationListener animationListener) {
       mOfdViewCore.openText( openText,  animationListener);
    }

    @Override
    public void slideTextView(boolean isOpen, AnimationListener animationListener) {
        mOfdViewCore.slideTextView( isOpen,  animationListener);
    }

    @Override
    public void slideTextView(AnimationListener animationListener) {
        mOfdViewCore.slideTextView(animationListener);
    }

    @Override
    public int disappearAnnotationOperation() {
        // Returns the core's int result.
        return mOfdViewCore.disappearAnnotationOperation();
    }

    @Override
    public void resetRecovery() {
        // Undo and redo act on the core's recovery state. isUndoEmpty and isRedoEmpty check it in
        // general, and the two pen variants check pen strokes.
        mOfdViewCore.resetRecovery();
    }
    @Override
    public void undo() {
        mOfdViewCore.undo();
    }

    @Override
    public void clearRecoveryPenPath() {
        mOfdViewCore.clearRecoveryPenPath();
    }

    @Override
    public void undoAll() {
        mOfdViewCore.undoAll();
    }

    @Override
    public void redo() {
        mOfdViewCore.redo();
    }

    @Override
    public boolean isUndoEmpty() {
        return mOfdViewCore.isUndoEmpty();
    }

    @Override
    public boolean isRedoEmpty() {
        return mOfdViewCore.isRedoEmpty();
    }

    @Override
    public boolean isUndoPenEmpty() {
        return  mOfdViewCore.isUndoPenEmpty();
    }

    @Override
    public boolean isRedoPenEmpty() {
        return  mOfdViewCore.isRedoPenEmpty();
    }

    @Override
    public List<OperationAnnotation> getModifyQueue() {
        // Returns the core's list of queued operations.
        return mOfdViewCore.getModifyQueue();
    }

    @Override
    public void setUserName(String name) {
        // Name, ID and data tag are plain strings stored in the core.
        mOfdViewCore.setUserName(name);
    }

    @Override
    public String getUserName() {
        return mOfdViewCore.getUserName();
    }
    @Override
    public void setUserID(String userID) {
        mOfdViewCore.setUserID(userID);
    }

    @Override
    public String getUserID() {
        return mOfdViewCore.getUserID();
    }
    @Override
    public void setDataTag(String dataTag) {
        mOfdViewCore.setDataTag(dataTag);
    }

    @Override
    public String getDataTag() {
        return mOfdViewCore.getDataTag();
    }

    @Override
    public boolean  isPenNoSave(){
        // isPenNoSave and isModify are separate queries.
        return mOfdViewCore.isPenNoSave();
    }

    @Override
    public boolean isModify() {
        return mOfdViewCore.isModify();
    }
    @Override
    public void close() {
        // close is a core call only; this layout's children are left in place.
        mOfdViewCore.close();
    }

    /**
     * 专用于沉浸式手写,刷新视图
     */
    public void immerseWriteRefresh(){
        mOfdViewCore.immerseWriteRefresh();
    }




    public void setConnectAnnotationModel(AnnotationModel connectAnnotationModel,boolean isMove){
        // The isMove flag is passed with the model.
        mOfdViewCore.setConnectAnnotationModel( connectAnnotationModel, isMove);
    }

    public HashMap<Integer, List<AnnotationModel>> getMapPenAnnots(){
        return mOfdViewCore.getMapPenAnnots();
    }

    public HashMap<Integer, List<EraserPath>>  getMapEraserPaths(){
        return mOfdViewCore.getMapEraserPaths();
    }

    private void setContentBoxConfig(boolean mCreateContentBox,boolean snap, float padding, boolean equalWidth){
        // Used by Configurator.contentBox. It reaches setContentBoxConfig on the core, not the
        // setContentBox that the public API uses.
        mOfdViewCore.setContentBoxConfig(mCreateContentBox,snap,padding,equalWidth);
    }

    public Bitmap getSignBitmap() {
        return mOfdViewCore.getSignBitmap();
    }

    public RectF getSignRectF() {
        return mOfdViewCore.getSignRectF();
    }

    public String getSignFormat() {
        return mOfdViewCore.getSignFormat();
    }

    public List<Integer> getVisiblePages() {
       return mOfdViewCore.getVisiblePages();
    }

    public AnnotationModel getReviseMoveAnnot(){
       return mOfdViewCore.getReviseMoveAnnot();
    }

    public void setReviseMoveAnnot(AnnotationModel annotationModel){
        mOfdViewCore.setReviseMoveAnnot(annotationModel);
    }

    public boolean isPenWidthFollow(){
       return mOfdViewCore.isPenWidthFollow();
    }

    public float[] getZoomXYPage(int page,float realX,float realY) {
        // Converts page coordinates to zoomed coordinates for one page.
        return mOfdViewCore.getZoomXYPage( page, realX, realY);
    }
    public void setOperateView(View operateView) {
        mOfdViewCore.setOperateView( operateView);
    }

    public void getReviseAnnotation() {
        mOfdViewCore.getReviseAnnotation();
    }
    public List<AnnotationModel> getReviseAnnotationList() {
        return mOfdViewCore.getReviseAnnotationList();
    }
    public View getOperateView() {
        return mOfdViewCore.getOperateView();
    }

    public void setAnnotationModel(AnnotationModel annotationModel){
        mOfdViewCore.setAnnotationModel(annotationModel);
    }

    public void setRotateDegreeModel(RotateDegreeModel rotateDegreeModel) {
       mOfdViewCore.setRotateDegreeModel( rotateDegreeModel);
    }

    public AnnotationModel getAnnotationModel() {
        return mOfdViewCore.getAnnotationModel();
    }

    public Paint getImageAnnotPaint() {
       return mOfdViewCore.getImageAnnotPaint();
    }

    public void updateMultiBoundary(List<Integer> pages) {
        mOfdViewCore.updateMultiBoundary(pages);
    }
    public void updateMultiBoundary(List<Integer> pages,int fromIndex) {
        // The fromIndex form adds a start index to the page list.
        mOfdViewCore.updateMultiBoundary(pages,fromIndex);
    }


    public void setOfdTextList(List<SearchText> ofdTextList) {
        mOfdViewCore.setOfdTextList( ofdTextList);
    }

    public int getReviseMaxWidth() {
        return mOfdViewCore.getReviseMaxWidth();
    }
    public void setReviseMaxWidth(int reviseMaxWidth){
        mOfdViewCore.setReviseMaxWidth(reviseMaxWidth);
    }
    public void clearOfdTextList() {
        mOfdViewCore.clearOfdTextList();
    }
    public void jumpToOfdText(SearchText searchText) {
        // Jumps to a search result or to an exact point on a page.
        mOfdViewCore.jumpToOfdText(searchText);
    }

    public void jumpToPosition(int page, float realX, float realY) {
        mOfdViewCore.jumpToPosition( page,  realX,  realY);
    }
    /**
     * 更新页面边界批注
     * @param boundary 边界
     * @param pageIndex 页面
     * @param EqualAnnotNewVersion
     */
    @Override
    public void updateBoundary(final OFDRectF boundary, final int pageIndex, final boolean EqualAnnotNewVersion) {
       // Passes null as the fourth argument.
       mOfdViewCore.updateBoundary(boundary, pageIndex, EqualAnnotNewVersion,null);
    }

    @Override
    public void updatePageView() {
        mOfdViewCore.updatePageView();
    }

    public void onPenBitmapRendered(PagePart part,boolean forceRefresh) {
        mOfdViewCore.onPenBitmapRendered(part,forceRefresh);
    }

    public void onNoteBitmapRendered(PagePart part,boolean forceRefresh) {
        mOfdViewCore.onNoteBitmapRendered(part,forceRefresh);
    }

    public void moveRelativeTo(float dx, float dy) {
        // The form without the flag goes to the core's two-argument overload.
        mOfdViewCore.moveRelativeTo(dx,dy);
    }
    @Override
    public void moveRelativeTo(float dx, float dy,boolean refershAnim) {
        mOfdViewCore.moveRelativeTo(dx, dy, refershAnim);
    }

    @Override
    public void setPadding(final int leftPad, final int topPad, final int rightPad, final int bottomPad) {
        // Overrides View.setPadding, but only the core receives the values; super.setPadding is
        // never called, so this FrameLayout's own padding is left unchanged.
        mOfdViewCore.setPadding(leftPad, topPad, rightPad, bottomPad);
    }

    public boolean moveTo(float offsetX, float offsetY,boolean notObserver) {
       // The boolean form returns the core's result, while the recyclePen form returns nothing.
       return mOfdViewCore.moveTo( offsetX,  offsetY,  notObserver);
    }

    public void moveTo(final float offsetX, final float offsetY,final boolean recyclePen,final boolean notObserver) {
        mOfdViewCore.moveTo( offsetX,  offsetY,  recyclePen,  notObserver);
    }
    @Override
    public void moveTo(final int page,final float offsetX,final float offsetY) {
        // Moves by page and offsets.
        mOfdViewCore.moveTo(page,offsetX,offsetY);
    }

    public void updatePenPath(List<Integer> list) {
        mOfdViewCore.updatePenPath(list);
    }

    public Map<Integer, float[]> getMapPagesWH() {
        // Page sizes and note maps come straight from the core; nothing is cached here.
        return mOfdViewCore.getMapPagesWH();
    }

    public Map<Integer, float[]> getMapOptimalPagesWH() {
        return mOfdViewCore.getMapOptimalPagesWH();
    }

    public Map<Integer, PageWH> getPageInfoMap() {
        return mOfdViewCore.getPageInfoMap();
    }

    public Map<Integer, List<AnnotationModel>> getMapNotes() {
        return mOfdViewCore.getMapNotes();
    }

    public ExecutorService getExecutorService() {
        // The executor and cache manager returned belong to the core.
        return mOfdViewCore.getExecutorService();
    }

    public CacheManager getCacheManager() {
        return mOfdViewCore.getCacheManager();
    }

    @Override
    public void resetZoomWithAnimation() {
        mOfdViewCore.resetZoomWithAnimation();
    }
    public void enableAnnotationRendering(boolean render){
        mOfdViewCore.enableAnnotationRendering( render);
    }
    public void startXAnimation(float xFrom, float xTo, AnimationListener clazz) {
        // The animation helpers pass their start and end values straight to the core. The
        // cannotDelay, forceOnNextPage, refreshPen and translate variants only add flags.
        mOfdViewCore.startXAnimation(xFrom,xTo,clazz);
    }
    public void startXAnimation(float xFrom, float xTo, AnimationListener clazz, boolean cannotDelay) {
        mOfdViewCore.startXAnimation( xFrom,  xTo,  clazz,  cannotDelay);
    }

    public void startYAnimation(float yFrom, float yTo, AnimationListener clazz) {
        mOfdViewCore.startYAnimation( yFrom,  yTo,  clazz);
    }
    public void startYAnimation(float yFrom, float yTo, final AnimationListener clazz, boolean forceOnNextPage) {
        mOfdViewCore.startYAnimation( yFrom,  yTo,  clazz,  forceOnNextPage);
    }
    public void startYAnimation(float yFrom, float yTo, AnimationListener clazz, boolean refreshPen, boolean cannotDelay) {
        mOfdViewCore.startYAnimation( yFrom,  yTo,  clazz,  refreshPen,  cannotDelay);
    }


    public void startXYAnimation(float xFrom, float yFrom, float xTo, float yTo, boolean cannotDelay) {
        mOfdViewCore.startXYAnimation( xFrom,  yFrom,  xTo, yTo,  cannotDelay);
    }
    public void startXYAnimation(float xFrom, float yFrom, float xTo, float yTo, boolean cannotDelay, boolean translate) {
        mOfdViewCore.startXYAnimation( xFrom,  yFrom,  xTo, yTo,  cannotDelay,  translate);
    }

    public void startZoomAnimation(float centerX, float centerY, float zoom) {
        // The zoom animation takes a center point and a target zoom.
        mOfdViewCore.startZoomAnimation( centerX,  centerY,  zoom);
    }

    public void startFlingAnimation(final int xVelocity, final int yVelocity, final int startX, final int maxX, final int startY, final int maxY, final int minX, final int minY) {
        // The fling arguments are passed in the order velocity, start and max for x and y, then
        // the two minimums.
        mOfdViewCore.startFlingAnimation(xVelocity, yVelocity, startX, maxX, startY, maxY, minX, minY);
    }

    public void startFlingReviseAnimation(final int startX, final int startY, final int velocityX, final int velocityY) {
        mOfdViewCore.startFlingReviseAnimation(startX, startY, velocityX, velocityY);
    }

    public void stopAll() {
       // stopAll and stopFling are separate core calls.
       mOfdViewCore.stopAll();
    }



    public void stopFling() {
        mOfdViewCore.stopFling();
    }

    public boolean isEnabledMultipleFingers(){
        return mOfdViewCore.isEnabledMultipleFingers();
    }

    public void setOFDViewOffsetXY(float currentXOffset,float currentYOffset){
        // Sets the view offsets directly; setReviseOffsetXY does the same for the revise view.
        mOfdViewCore.setOFDViewOffsetXY(currentXOffset,currentYOffset);

    }


    public void setReviseOffsetXY(float xOffset,float yOffset){
        mOfdViewCore.setReviseOffsetXY(xOffset,yOffset);
    }

    public void startMoveSignView(float realX, float realY) {
        mOfdViewCore.startMoveSignView( realX,  realY);
    }

    public void setTextMode(boolean textMode){
        mOfdViewCore.setTextMode(textMode);
    }
    public Paint getEraserPaint() {
        return mOfdViewCore.getEraserPaint();
    }


    public float getDpi() {
        return mOfdViewCore.getDpi();
    }

    public float getVerticalPageTop(int page) {
        // Page top in the vertical layout, at the current zoom or at a given one.
        return mOfdViewCore.getVerticalPageTop( page);
    }
    public float getVerticalPageTop(int page, float zoom) {
        return mOfdViewCore.getVerticalPageTop( page,  zoom);
    }

    public float getHorizontalPageLeft(int page) {
        // The same pair for the page left edge in the horizontal layout.
        return mOfdViewCore.getHorizontalPageLeft( page);
    }
    public float getHorizontalPageLeft(int page, float zoom) {
        return mOfdViewCore.getHorizontalPageLeft( page,  zoom);
    }

    /**
     *
     * @param zoom 放大倍数
     * @param e 触摸点
     */
    public void zoomCenteredRelativeTo(float zoom,PointF e){
        mOfdViewCore.zoomCenteredRelativeTo(zoom,e);
    }

    public int getOfdViewBackgroundColor(){
       return mOfdViewCore.getOfdViewBackgroundColor();
    }

    public float calculateGabW(int page, boolean vertical) {
       // The three-argument form adds an explicit optimal width.
       return mOfdViewCore.calculateGabW(page,vertical);
    }

    public boolean isIflyetkWrite() {
        // The three write-view checks ask the core which pen plugin is active.
        return mOfdViewCore.isIflyetkWrite();
    }

    public boolean isEbenWrite() {
        return mOfdViewCore.isEbenWrite();
    }
    public boolean isHWPaperWrite() {
        return mOfdViewCore.isHWPaperWrite();
    }

    public void penMotionEvent(MotionEvent event) {
        // Lets pen and eraser MotionEvents be fed into the core from outside its own touch
        // handling.
        mOfdViewCore.penMotionEvent(event);
    }

    public void eraserMotionEvent(MotionEvent event) {
        mOfdViewCore.eraserMotionEvent(event);
   }

    public boolean isWriteMode(int mode){
      return  mOfdViewCore.isWriteMode(mode);
    }

    public float calculateGabW(int pageIndex, float optimalWidth, boolean vertical) {
        return mOfdViewCore.calculateGabW( pageIndex, optimalWidth, vertical);
    }

    public int getXYPage(float realX ,float realY,boolean getInterval){
        // Converts a point to a page number, with an interval flag.
        return mOfdViewCore.getXYPage(realX, realY, getInterval);
    }

    public float[] getRealXYPage(float xPage, float yOffSet){
        // The page form adds an explicit page to the conversion.
        return mOfdViewCore.getRealXYPage(xPage,yOffSet);
    }

    public float[] getRealXYPage(float xPage, float yOffSet, int page){
        return mOfdViewCore.getRealXYPage(xPage, yOffSet, page);
    }

    public void setTypeface(String typeFaceName){
        mOfdViewCore.setTypeface(typeFaceName);
    }

    public int getPagePivotX(float pageX) {
       // Page-to-pivot conversions, at the current zoom or a given one, returned as int.
       return mOfdViewCore.getPagePivotX(pageX);
    }
    public int getPagePivotX(float pageX,float zoom) {
       return mOfdViewCore.getPagePivotX(pageX, zoom);
    }


    public int getPagePivotY(float pageY) {
       return mOfdViewCore.getPagePivotY(pageY);
    }

    public int getPagePivotY(float pageY,float zoom) {
       return mOfdViewCore.getPagePivotY(pageY, zoom);
    }

    public void useBestQuality(boolean betterQuality) {
        // Read back through isBestQuality.
        mOfdViewCore.useBestQuality( betterQuality);
    }

    public boolean isBestQuality(){
       return  mOfdViewCore.isBestQuality();
    }

    public void setRefrshPen(boolean refrshPen) {
        mOfdViewCore.setRefrshPen( refrshPen);
    }

    public float getCurrentXOffset() {
        // The current x and y offsets come from the core.
        return mOfdViewCore.getCurrentXOffset();
    }

    public float getCurrentYOffset() {
        return mOfdViewCore.getCurrentYOffset();
    }



    public void setPageBackgroundColor(int pageBackgroundColor) {
        mOfdViewCore.setPageBackgroundColor( pageBackgroundColor);
    }

    public boolean clickOperatePoint(MotionEvent e, boolean fromMove) {
        // These three touch checks take a MotionEvent and return the core's answer.
        return mOfdViewCore.clickOperatePoint(e, fromMove);
    }

    public boolean clickNoteButton(MotionEvent e,boolean fromMove) {
        return mOfdViewCore.clickNoteButton(e,fromMove);
    }

    public boolean judgeAnnotationOperationPoint(MotionEvent e) {
        return mOfdViewCore.judgeAnnotationOperationPoint(e);
    }

    /**
     * Rebuilds the pen view after the core releases its resources, so the layout again has a pen
     * layer of the same kind.
     */
    public void release(){
        // Read before release so the same plugin kind can be rebuilt afterwards.
        int type = mOfdViewCore.getWritePlugin();
        mOfdViewCore.release();
        // Read after release and reapplied at the end to whichever pen view is then current.
        boolean readOnlyMode = isReadOnlyMode();
        // Types 0 to 4 map to initOriginalView and the four other init*View methods in declaration
        // order. Any other value rebuilds nothing, and the existing pen view stays in place.
        if(type==0){
            initOriginalView();
        }else if(type==1){
            initEbenView();
        }else if(type==2){
            initIflytekView();
        }else if(type==3){
            initHuaweiPaperView();
        }else if(type==4){
            initHanwangView();
        }
        // Runs even when no view was rebuilt, so the flag is then applied to the existing view.
        if(penWriteView!=null){
            penWriteView.setReadOnlyMode(readOnlyMode);
        }

    }

    /**
     * 重置OFDView信息,但保留笔迹批注
     */
    public void recycle() {
        // Besides the core's recycle, it closes the scroll bar; Configurator.load calls this
        // before every new load.
        mOfdViewCore.recycle();
        closeScrollBar();
    }

    public void deleteRenderCanche() {
        mOfdViewCore.deleteRenderCanche();
    }

    public void reset() {
        // Unlike recycle, this does not close the scroll bar.
        mOfdViewCore.reset();
    }



    public float getReviseWidth() {
       return mOfdViewCore.getReviseWidth();
    }

    public boolean isRecycled() {
       // The recycled flag comes from the core.
       return mOfdViewCore.isRecycled();
    }

    public boolean isNoteAnnotFold() {
        return mOfdViewCore.isNoteAnnotFold();
    }

    public OnFullscreenListener getOnFullscreenListener() {
        return mOfdViewCore.getOnFullscreenListener();
    }

    public void onPageChanged(int oldPageChange, int changePage) {
        // Page-change and scale begin, progress and end events can be triggered from outside; each
        // goes to the core handler with the same name.
        mOfdViewCore.onPageChanged(oldPageChange, changePage);

    }

    public void onScaleBegin(PointF pointF) {
       mOfdViewCore.onScaleBegin(pointF);
    }


    public void onScale(PointF pointF, float xPage) {
        mOfdViewCore.onScale(pointF,  xPage);

    }

    public RecoverManager getRecoverManager() {
       // Returns the core's RecoverManager, which holds the state behind undo and redo.
       return mOfdViewCore.getRecoverManager();
    }
    public void onScaleEnd(PointF pointF) {
        mOfdViewCore.onScaleEnd(pointF);

    }

    public float getNormalQuality() {
       return mOfdViewCore.getNormalQuality();
    }

    public boolean documentFitsView() {
        return mOfdViewCore.documentFitsView();
    }

    public Paint getReviseLinePaint(boolean revise) {
        return mOfdViewCore.getReviseLinePaint(revise);
    }

    public AnnotationModel getConnectAnnotationModel(){
        // Returns the model set through setConnectAnnotationModel or by the core itself.
        return mOfdViewCore.getConnectAnnotationModel();
    }
    public void setOnFullscreenListener(OnFullscreenListener onFullscreenListener){
        // Listener setters store only in the core, and the getters return whatever the core holds,
        // since this view keeps no listener references.
        mOfdViewCore.setOnFullscreenListener(onFullscreenListener);
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener){
        mOfdViewCore.setOnPageChangeListener(onPageChangeListener);
    }

    public OnSingleTouchListener getOnSingleTouchListener() {
        return mOfdViewCore.getOnSingleTouchListener();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener){
        mOfdViewCore.setOnSingleTouchListener(onSingleTouchListener);
    }

    public OnDoubleTouchListener getOnDoubleTouchListener() {
        return mOfdViewCore.getOnDoubleTouchListener();
    }

    public void setOnDoubleTouchListener(OnDoubleTouchListener onDoubleTouchListener) {
        mOfdViewCore.setOnDoubleTouchListener(onDoubleTouchListener);
    }

    public OnThumbnailChangedListener getOnThumbnailChangedListener() {
        return mOfdViewCore.getOnThumbnailChangedListener();
    }

    public void setOnThumbnailChangedListener(OnThumbnailChangedListener onThumbnailChangedListener) {
        mOfdViewCore.setOnThumbnailChangedListener(onThumbnailChangedListener);
    }

    public void setOffsetChangeListener(OffsetChangeListener offsetChangeListener) {
        mOfdViewCore.setOffsetChangeListener( offsetChangeListener);
    }

    public OffsetChangeListener getOffsetChangeListener() {
        return mOfdViewCore.getOffsetChangeListener();
    }
    public void setOnScaleListener(OnScaleListener onScaleListener) {
        // No getter is offered for the scale listener.
        mOfdViewCore.setOnScaleListener(onScaleListener);
    }


    public OnTouchScrollListener getOnTouchScrollListener() {
        return mOfdViewCore.getOnTouchScrollListener();
    }
    public void setOnTouchScrollListener(OnTouchScrollListener onTouchScrollListener){
        mOfdViewCore.setOnTouchScrollListener(onTouchScrollListener);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener){
        // The scroll listener is separate from the touch-scroll listener above.
        mOfdViewCore.setOnScrollListener(onScrollListener);
    }



    public OnPageScrollListener getOnPageScrollListener() {
        return mOfdViewCore.getOnPageScrollListener();
    }
    public void setOnModeListener(OnModeListener onModeListener){
        mOfdViewCore.setOnModeListener(onModeListener);
    }
    public void setOnPenAnnotationChangeListener(OnPenAnnotationChangeListener onPenAnnotationChangeListener){
        mOfdViewCore.setOnPenAnnotationChangeListener(onPenAnnotationChangeListener);
    }

    public OnPenAnnotationChangeListener getOnPenAnnotationChangeListener(){
        return mOfdViewCore.getOnPenAnnotationChangeListener();
    }

    public void setOnAnnotationChangeListener(OnAnnotationChangeListener onAnnotationChangeListener){
        mOfdViewCore.setOnAnnotationChangeListener(onAnnotationChangeListener);
    }


    public void onAnnotationChange(int page,int ant,long annotID){
        // Raises the annotation-change notification from outside. The ANNOT_ADD, ANNOT_DELETE and
        // ANNOT_MODIFY constants are the change codes defined in this class for the ant argument.
        mOfdViewCore.onAnnotationChange( page, ant, annotID);
    }



    public OnModeListener getOnModeListener() {
       return mOfdViewCore.getOnModeListener();
    }
    public void startNestedScroll(float[] position){
        // The position array is passed on unchanged.
        mOfdViewCore.startNestedScroll(position);
    }

   public void setOnNestedScrollingListener(OnNestedScrollingListener onNestedScrollingListener){
       mOfdViewCore.setOnNestedScrollingListener(onNestedScrollingListener);
   }


   public void setOnWriteListener(OnWriteListener onWriteListener){
       // Write, pen-write and one-stroke listeners are three separate registrations.
       mOfdViewCore.setOnWriteListener(onWriteListener);
   }
    public void setOnPenWriteListener(OnPenWriteListener onPenWriteListener){
        mOfdViewCore.setOnPenWriteListener(onPenWriteListener);
    }

   public void setOneStrokeChangeListener(OneStrokeChangeListener onPenListener){
       mOfdViewCore.setOneStrokeChangeListener(onPenListener);
   }
    public void setOnEraserListener(OnEraserListener onEraserListener){
        mOfdViewCore.setOnEraserListener(onEraserListener);
    }

    public void setOnOFDViewTouchListener(OnOFDViewTouchListener onOFDViewTouchListener){
        mOfdViewCore.setOnOFDViewTouchListener(onOFDViewTouchListener);
    }

    public void setOnRecoveryChangeListener(OnRecoveryChangeListener onRecoveryChangeListener){
        // Read back through getOnRecoveryChangeListener.
        mOfdViewCore.setOnRecoveryChangeListener(onRecoveryChangeListener);
    }
    public OnRecoveryChangeListener getOnRecoveryChangeListener(){
        return mOfdViewCore.getOnRecoveryChangeListener();
    }

    public void setOnCustomOperationViewListener(OnCustomOperationViewListener onCustomOperationViewListener){
        mOfdViewCore.setOnCustomOperationViewListener(onCustomOperationViewListener);
    }


    public void setAreaAutoTextCompareCallback(AreaAutoTextCompareCallback areaAutoTextCompareCallback){
        // The callback is read back through getAreaAutoTextCompareCallback.
        mOfdViewCore.setAreaAutoTextCompareCallback( areaAutoTextCompareCallback);
    }
    public AreaAutoTextCompareCallback getAreaAutoTextCompareCallback() {
        return mOfdViewCore.getAreaAutoTextCompareCallback();
    }

    public OnEraserAnnotationListener getOnEraserAnnotationListener() {
        return mOfdViewCore.getOnEraserAnnotationListener();
    }
    public void setOnEraserAnnotationListener(OnEraserAnnotationListener onEraserAnnotationListener){
        mOfdViewCore.setOnEraserAnnotationListener(onEraserAnnotationListener);
    }
    public OnEbenStrokeRecognizerListener getOnEbenStrokeRecognizerListener() {
        return mOfdViewCore.getOnEbenStrokeRecognizerListener();
    }
    public void setOnEbenStrokeRecognizerListener(OnEbenStrokeRecognizerListener onEbenStrokeRecognizerListener){
        mOfdViewCore.setOnEbenStrokeRecognizerListener(onEbenStrokeRecognizerListener);
    }
    public OnSignListener getOnSignListener(){
        return mOfdViewCore.getOnSignListener();
    }

    public void setOnSignListener(OnSignListener onSignListener){
        // Read back through getOnSignListener.
        mOfdViewCore.setOnSignListener(onSignListener);
    }
    public OnClearAnnotationModelListener getOnClearAnnotationModelListener() {
        return mOfdViewCore.getOnClearAnnotationModelListener();
    }

    public void setOnClearAnnotationModelListener(OnClearAnnotationModelListener onClearAnnotationModelListener) {
        mOfdViewCore.setOnClearAnnotationModelListener(onClearAnnotationModelListener);
    }

    public void setOnPenCacheListener(OnPenCacheListener onPenCacheListener) {
        // Read back through getOnPenCacheListener.
        mOfdViewCore.setOnPenCacheListener(onPenCacheListener);
    }

    public void setOnClickScrollBarListener(OnClickScrollBarListener onClickScrollBarListener){
        mOfdViewCore.setOnClickScrollBarListener( onClickScrollBarListener);
    }



    public OnPenCacheListener getOnPenCacheListener() {
        return mOfdViewCore.getOnPenCacheListener();
    }

    public int getDocOrderNumber() {
        // The order number is an int kept in the core and set with setDocOrderNumber.
        return mOfdViewCore.getDocOrderNumber();
    }

    public void setDocOrderNumber(int index){
        mOfdViewCore.setDocOrderNumber(index);
    }












}
