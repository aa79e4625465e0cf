/*
 * Declares, as a package-private interface, everything a document view offers its callers. That
 * covers setup for several device profiles, zoom, scroll and page navigation, annotations and pen
 * input, seals and signatures, watermarks, metadata, and saving to a file, a byte array or a
 * stream. Every method is implicitly public and abstract, so the implementing class supplies all
 * behaviour and holds whatever state backs the paired setters and getters. Many operations come as
 * overload families that differ only in their trailing parameters, so the type of each argument,
 * including a bare null, decides which one a call reaches.
 */
package com.dorvador.ofdview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.dorvador.api.OFDStream;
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
import com.dorvador.ofdview.document.models.Seal;
import com.dorvador.ofdview.document.models.SealImage;
import com.dorvador.ofdview.document.models.SealInfo;
import com.dorvador.ofdview.document.models.VerifyInfo;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.interfaces.AnimationListener;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.interfaces.OnWaterViewChangeListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.OperationAnnotation;
import com.dorvador.ofdview.models.SearchText;
import com.dorvador.ofdview.models.Underline;
import com.dorvador.ofdview.pen.OneStroke;
import com.tqltech.tqlpencomm.bean.Dot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * With no access modifier, only types in com.dorvador.ofdview can name or implement this interface.
 * An implementing class must still declare every method public, because interface methods are
 * implicitly public and narrowing that access fails to compile.
 */
interface IOFDView {

    /**
     * 方法描述：initOriginalView:初始化标准版View
     */
    void initOriginalView();

    /**
     * 方法描述：initHuaweiPaperView:初始化华为电子纸模式
     */
    void initHuaweiPaperView();

    /**
     * One of five no-argument init methods beside initOriginalView and initHuaweiPaperView. None
     * of them takes configuration, so values such as zoom limits, colours or flags reach the view
     * only through the separate setters declared here.
     */
    void initIflytekView();


    void initHanwangView();

    void initEbenView();

    /**
     * 方法描述：isOpenImmerseWrite:是否打开沉浸书写模式
     */
    boolean isOpenImmerseWrite();

    /**
     * 方法描述：setTempBoxColor:设置笔迹框的颜色
     */
    void setTempBoxColor(int color);

    /**
     * 方法描述：getCurrentPage:获取当前页码
     */
    int getCurrentPage();


    /**
     * 方法描述：getTempBoxColor:获取笔迹框的颜色
     */
    int getTempBoxColor();

    /**
     * 方法描述：setMode:设置传入的模式
     */
    void setMode(int mode);

    /**
     * 方法描述：enabledScale:是否开启缩放
     */
    void enabledScale(boolean enabledScale);

    /**
     * isScaling:是否在缩放
     */
    boolean isScaleing();

    /**
     * 方法描述：enabledScroll:是否开启滚动
     */
    void enabledScroll(boolean enabledScroll);


    void enableDoubleTap(boolean isOpenDoubleTap);

    /**
     * OFD是否正在滚动
     */
    boolean isScrolling();

    /**
     * 方法描述：setConfigurationChanged:设置文档横竖屏切换
     */
    void setConfigurationChanged(boolean configurationChanged);

    /**
     * 方法描述：setDoubleTabScale:是否支持双击缩放最适合
     */
    void setDoubleTabScale(boolean isDoubleTabScale);

    /**
     * 方法描述：setDoubleZoom:自定义保留缩放到指定等级
     */
    void setDoubleZoom(float doubleZoom);


    /**
     * 方法描述：getDoubleZoom:自定义双击后的缩放值
     */
    float getDoubleZoom();

    /**
     * 方法描述：setOperationMaxRatio:设置页面在页面View中的比例
     */
    void setOperationMaxRatio(float operationMaxRatio);

    /**
     * 方法描述：resetRecovery:重置页面的位置信息
     */
    void resetRecovery();

    /**
     * 方法描述：showLicenseInfo:显示license
     */
    void showLicenseInfo(boolean showLicenseInfo);

    /**
     * 方法描述：setTextAutoScale:文字自适应，文字过长，自动回车在内容区域内
     */
    void setTextAutoScale(boolean isTextAutoScale);

    /**
     * 方法描述：isTextAutoScale:文字自适应，文字过长，自动回车在内容区域内
     */
    boolean isTextAutoScale();

    /**
     * 方法描述：lockPage:是否锁定页面
     */
    void lockPage(boolean isLock);

    /**
     * 方法描述：setBottomCoverHeight:设置方框移动后离底部的间隙
     */
    void setBottomCoverHeight(float bottomCoverHeight);

    /**
     * 方法描述：setTopCoverHeight:设置方框移动后离顶部的间隙
     */
    void setTopCoverHeight(float topCoverHeight);

    /**
     * 方法描述：getBottomCoverHeight:获取方框移动后离底部的间隙
     */
    float getBottomCoverHeight();

    /**
     * 方法描述：getTopCoverHeight:获取方框移动后离顶部的间隙
     */
    float getTopCoverHeight();

    /**
     * 方法描述：setPreLoadText:页面多线程加载文字预览
     */
    void setPreLoadText(String preLoadText);

    /**
     * 方法描述：setScrollBar:设置滚动条
     */
    void setScrollBar(View scrollBar, boolean changeSize);

    /**
     * Adds an int animationType to the two-argument setScrollBar. Each overload has a different
     * number of parameters, so the argument count alone selects the form.
     */
    void setScrollBar(View scrollBar, boolean changeSize, int animationType);

    /**
     * The four-argument form adds a float delay. An int literal such as 300 widens to float here,
     * so setScrollBar(v, true, 1, 300) compiles and reaches this overload.
     */
    void setScrollBar(View scrollBar, boolean changeSize, int animationType, float delay);

    /**
     * 方法描述：showEbenPenIconOnTaskBar:设置是否在系统状态栏显示Eben笔图标
     */
    void showEbenPenIconOnTaskBar(boolean status);

    /**
     * 方法描述：setThumbnailLoad:设置页面缩略图是否开启
     */
    void setThumbnailLoad(boolean thumbnailLoad);

    /**
     * 方法描述：setOperateUIMode:设置相关华为注释的画面模板
     */
    void setOperateUIMode(int operateUIMode);

    /**
     * Identifies the annotation by a long named annotPtr rather than an OFDAnnotation. Its type
     * matches the long annotId and centerId parameters used elsewhere in this interface, but the
     * signature alone does not tie the values together.
     */
    void lookReviseRemark(int page, long annotPtr);

    /**
     * 方法描述：setDefaultPage:设置默认加载到第几页
     */
    void setDefaultPage(int page);

    /**
     * 方法描述：dismissWriteOutSideOperate:当点击不是注释界面隐藏，隐藏沉浸书写的操作视图
     */
    void dismissWriteOutSideOperate(boolean dismissWriteOutSideOperate);

    /**
     * 方法描述：closeScrollBar:告诉View滚动条已经被被移除了
     */
    void closeScrollBar();

    /**
     * Takes no page or rectangle, unlike openImmerseWrite(int, OFDRectF). isOpenImmerseWrite is
     * the only read-back declared for this mode.
     */
    void exitImmerseWrite();

    /**
     * 方法描述：updatePageView:更新文档
     */
    void updatePageView();

    /**
     * Returns an int, the same type that setWriteTouchMode accepts. isFingerWriteTouch and
     * isPenWriteTouch are separate boolean queries and do not take this value.
     */
    int getWriteTouchMode();

    /**
     * 方法描述：setProject:设置Project
     */
    void setProject(String project);

    /**
     * 方法描述：setOperationAnnotMargin:设置相关设置框偏移的最大缩放值
     */
    void setOperationAnnotMargin(float margin);

    /**
     * 方法描述：getOperationAnnotMargin:获取相关设置框偏移的最大缩放值
     */
    float getOperationAnnotMargin();

    /**
     * 方法描述：setThirdPartWalterMark:画水印功能
     */
    void setThirdPartWalterMark(String fontDescri, int size, Typeface typef, int color, float xSpace, float ySpace);

    /**
     * Compared with the six-argument form, this form takes size as a float and drops the spacing
     * for an int rotate. A five-argument call with an int size, such as ("a", 12, tf, c, 45),
     * still lands here, because 12 widens to float and no other overload has five parameters.
     */
    void setThirdPartWalterMark(String fontDescri, float size, Typeface typef, int color, int rotate);

    /**
     * The only single-argument overload of setThirdPartWalterMark. A lone null therefore resolves
     * here without a cast.
     */
    void setThirdPartWalterMark(Bitmap bitmap);

    /**
     * Joins the rotate of the five-argument form with the xSpace and ySpace of the six-argument
     * form, and adds two path strings and a font width and height. It is the only overload with
     * eleven parameters.
     */
    void setThirdPartWalterMark(String fontDescri, float size, Typeface typef, int color, int rotate, String filepath, String fontPath, float xSpace, float ySpace, float fontWidth, float fontHeigth);

    /**
     * 方法描述：getZoom:当前OFDView的缩放值
     *
     * @return float
     */
    float getZoom();

    /**
     * 方法描述：setMinZoom:设置最小缩放
     */
    void setMinZoom(float minZoom);

    /**
     * 方法描述：setMaxZoom:设置最大缩放.
     */
    void setMaxZoom(float maxZoom);

    /**
     * 方法描述：zoomToRect:缩放到页面指定区域
     */
    void zoomToRect(int index, OFDRectF pageRect, boolean animate);

    /**
     * 方法描述：showPreLogo:显示Logo图标
     */
    void showPreLogo(boolean showPreLogo);

    /**
     * changePreLogo:修改logo图标
     */
    void changePreLogo(Bitmap preLogo);

    /**
     * 方法描述：rectifyScrollOffsetY:校正偏移的坐标位置
     */
    void rectifyScrollOffsetY(boolean isSmooth);

    /**
     * 方法描述：optimizeHuaweiNoBluetooth:优化华为Pencomm出现问题的修改
     */
    void optimizeHuaweiNoBluetooth(boolean optimizeHuaweiNoBluetooth);

    /**
     * 方法描述：isAutoValid:是否自动有效签章
     */
    boolean isAutoValid();

    /**
     * 方法描述：setAutoValid:设置自动有效签章
     */
    void setAutoValid(boolean autoValid);

    /**
     * 方法描述：setAutoVoiceLocation:设置自动语音定位
     */
    void setAutoVoiceLocation(boolean autoVoiceLocation);

    boolean isAutoVoiceLocation();

    /**
     * 是否启用平板的笔记功能
     */
    boolean isOpenRevise();

    /**
     * 方法描述：setSignType:设置签章类型
     */
    void setSignType(String signType);

    /**
     * 方法描述：getSignType:获取签章类型
     */
    String getSignType();

    /**
     * 方法描述：getUserID:获取签名用户ID
     */
    String getUserID();

    /**
     * 方法描述：setUserID:设置签名用户ID
     */
    void setUserID(String userID);

    /**
     * 方法描述：getUserName:获取签名用户名称
     */
    String getUserName();

    /**
     * 方法描述：setUserName:设置签名用户名称
     */
    void setUserName(String userName);

    /**
     * 方法描述：setSignFontSize:设置签名字号大小
     */
    void setSignFontSize(float signFontSize);

    /**
     * 方法描述：getSignFontSize:获取签名字号大小
     */
    float getSignFontSize();

    /**
     * 方法描述：setSignFontColor:设置签名字体颜色
     */
    void setSignFontColor(int signFontColor);

    /**
     * 方法描述：getSignFontColor:获取签名字体颜色
     */
    int getSignFontColor();

    /**
     * 方法描述：setSignIndentation:设置签名时缩进距离
     */
    void setSignIndentation(float signIndentation);


    /**
     * 方法描述：setSignInsideHorizontal:设置签名时内部水平对齐
     */
    void setSignInsideHorizontal(String horizontal);

    /**
     * 方法描述：setSignDate
     */
    void setSignDate(float zoom, List<Signature.SignDate.Prov> prov);

    /**
     * 方法描述：setSignAfterIndentation:设置签名时文字后面缩进距离
     */
    void setSignAfterIndentation(float indentation);

    /**
     * 方法描述：setSignTimeIndentation:设置签名时文字时间后面缩进距离
     */
    void setSignTimeIndentation(float indentation);


    /**
     * 方法描述：setDataTag:设置数据标签
     */
    void setDataTag(String tag);

    /**
     * 方法描述：setSignBitmp:设置图章信息
     */
    void setSignBitmp(Bitmap sealBitmap, RectF sealRect);

    /**
     * 方法描述：setSignTimeFormat:设置签名日期格式
     */
    void setSignTimeFormat(String format);

    /**
     * setHorizontalPageCenter:是否水平居中
     */
    void setHorizontalPageCenter(boolean horizontalPageCenter);

    /**
     * 方法描述：showPageNumber:显示页码
     */
    void showPageNumber(boolean isShowPageNumber);

    boolean isShowPageNumber();

    /**
     * 方法描述：setSelectInMode:文字选择是否仅针对高亮状态下
     */
    void setSelectInMode(boolean isTextSelectInMode);

    /**
     * 方法描述：isSelectTapInMode:文字选择点击事件是否仅针对高亮状态下
     */
    boolean isSelectTapInMode();

    /**
     * resetHorizontalTop:  注释是否始终跟随设备顶部
     */
    void resetHorizontalTop(boolean resetHorizontalTop);

    /**
     * Declared without a matching getter, so a caller cannot read this flag back through the
     * interface.
     */
    void setAutoSign(boolean autoSign);

    /**
     * isPenNoSave: 沉浸书写不保存
     */
    boolean isPenNoSave();


    /**
     * setMinPenNoteAnnotWidth: min沉浸书写框创建的宽度
     */
    void setMinPenNoteAnnotWidth(float minPenNoteAnnotWidth);

    /**
     * setMinPenNoteAnnotHeight:沉浸书写框创建的高度
     */
    void setMinPenNoteAnnotHeight(float minPenNoteAnnotheight);

    /**
     * setMinTextNoteAnnotWidth:min文字框创建的宽度
     */
    void setMinTextNoteAnnotWidth(float minTextNoteAnnotWidth);

    /**
     * setMinTextNoteAnnotHeight:文字框创建的高度
     */
    void setMinTextNoteAnnotHeight(float minTextNoteAnnotheight);

    /**
     * setMinPenExp: 配置最小的笔的压力
     */
    void setMinPenExp(float minPenExp);

    /**
     * getMatrix:获取Matrix的对象矩阵
     */
    Matrix getMatrix(int rotateHanlder);

    /**
     * getMinPenExp: 获取配置最小的笔的压力重新算最大最小压力的大小
     */
    float getMinPenExp();


    /**
     * setWriteTouchMode:是否在禁用手势的时候,禁用触屏广播
     */
    void setWriteTouchMode(int writeTouchMode);

    /**
     * isFingerWriteTouch:是否在面可用手势的时候,禁用触屏广播
     */
    boolean isFingerWriteTouch();

    /**
     * isPenWriteTouch:是否在面可用手势的时候,禁用触屏广播
     */
    boolean isPenWriteTouch();

    /**
     * Returns an int rather than void. The interface defines no constants for it, so the meaning
     * of the value comes only from the implementing class.
     */
    int disappearAnnotationOperation();

    /**
     * isSinglePortraitFill:竖屏单页填充，不配置的话，显示保持原有比例
     */
    void setSinglePortraitFill(boolean singlePortraitFill);


    /**
     * isSingleLandScapeFill:横屏单页填充，不配置的话，显示保持原有比例
     */
    void setSingleLandScapeFill(boolean isOpenSingleLandScapeFill);

    /**
     * Read side of setSinglePortraitFill. The landscape counterpart, isSingleLandScapeFill, is
     * declared separately.
     */
    boolean isSinglePortraitFill();

    /**
     * equalWidthMode: 设置缩小到最小，图文填满屏幕的宽度
     */
    void equalWidthMode();

    boolean isSingleLandScapeFill();

    /**
     * equalHeightMode: 设置缩小到最小，图文填满屏幕的高度
     */
    void equalHeightMode();

    /**
     * isDoubleTabScale:是否支持双击缩放
     */
    boolean isDoubleTabScale();

    /**
     * onResume:  开启电子纸优化的几个功能之一【去残影，不发多余广播】
     */
    void onResume();

    /**
     * onPause:  暂停电子纸优化的几个功能之一【去残影，不发多余广播】
     */
    void onPause();

    /**
     * A4Mode:设置华为电子纸需要的  A4 模式，进入文档采用A4大小显示，手动设置后模式打开后要求，缩放按钮，双击缩放都无效
     */
    void A4Mode();

    /**
     * A4Mode: A4Mode:设置华为电子纸需要的  A4 模式
     */
    void A4Mode(boolean isA4Mode);

    /**
     * jumpTo:跳转到指定页
     */
    void jumpTo(final int page, boolean animation);

    /**
     * jumpTo:跳转到指定页
     */
    void jumpTo(final int page, AnimationListener listener);

    /**
     * enabledSinglePageScaleFlip:开启单页翻页是否放大，单页模式下开启放大，翻页有效否，否则无效，保持原文档放大比例
     */
    void enabledSinglePageScaleFlip(boolean flag);

    /**
     * isEnabledSinglePageScaleFlip:是否开启单页翻页是否放大，以此改变PageBit大小
     */
    boolean isEnabledSinglePageScaleFlip();

    /**
     * getPageCount:获取总页
     */
    int getPageCount();

    /**
     * clear: 清理内存
     */
    void clear();

    /**
     * isEnabledClickAnnot:是否允许点击注释
     */
    boolean isEnabledClickAnnot();

    /**
     * enabledClickAnnot:是否允许点击注释
     */
    void enabledClickAnnot(boolean flag);

    /**
     * enabledClickWaterMark:是否允许点击水印
     */
    void enabledClickWaterMark(boolean flag);

    /**
     * isEnabledClickWaterMark:是否允许点击水印
     */
    boolean isEnabledClickWaterMark();

    /**
     * setAutoCleanModeOperateDone: 是否在电子纸模式自动清屏
     */
    void setAutoCleanModeOperateDone(boolean isAutoCleanModeOperateDone);

    /**
     * setAutoCleanModeOperateDone: 是否在电子纸模式自动清屏
     */
    void setAutoCleanModeOperateDone(int millis, boolean isAutoCleanModeOperateDone);

    /**
     * isProtectEye: 护眼模式判定，是否开启
     */
    boolean isProtectEye();

    /**
     * setEqualContentBoxMinValue:配置问题OFDBox的保护宽度,高度的宽度,高度
     */
    void setEqualContentBoxMinValue(float left, float right, float top, float bottom);

    /**
     * enabledMultipleFingers:禁用双指操作画板
     */
    void enabledMultipleFingers(boolean multipleFingers);

    /**
     * saveAs:  文档状态有批注或者涂抹的情况，另存为新的关联Id的地址
     */
    boolean saveAs(String fileId, String savePath, boolean override, boolean isSaveOriginal, boolean saveToNewFile);

    /**
     * saveToBuffer:  保存文档到缓存里
     */
    byte[] saveToBuffer(String password, boolean includeTextLayer, boolean includeEmbeddedResources, int[] pageIndexes);

    /**
     * The no-argument form names no model. Whichever annotation it saves is chosen from the
     * implementer's own state, not from the call.
     */
    int saveAnnotationModel();

    /**
     * A null argument to saveAnnotationModel resolves here. The no-argument form cannot take it,
     * and the three-argument form also needs two booleans.
     */
    int saveAnnotationModel(AnnotationModel annotationModel);

    /**
     * modifyTextAnnotation(null, "x") does not compile. It fits both this (AnnotationModel,
     * String) form and the (String, String) form, so the caller must cast the null to pick one.
     */
    int modifyTextAnnotation(AnnotationModel annotationModel, String text);

    /**
     * The ten-parameter form passes fontName before text, both as String. Swapping the two
     * compiles silently, so argument order matters here.
     */
    int modifyTextAnnotation(AnnotationModel annotationModel, String fontName, String text, float fontSize, int fontColor, int alignStyle, boolean isBold, boolean isItalic, boolean isUnderBar, boolean isDeleteLine);

    /**
     * Four addTextAnnotation overloads exist, with 10, 12, 14 and 15 parameters. Arity alone picks
     * one. This fourteen-parameter form takes both an int fontSize and a float textSize.
     */
    int addTextAnnotation(int textLineSpacing, int fontSize, float pageX, float pager, RectF boundary, String text, String fontName, float textSize, int textColor, int alignStyle, boolean isBold, boolean isItalic, boolean isUnderBar, boolean isDeleteLine);

    /**
     * Positions the text by pageIndex plus a page X and a second float. It has no boundary
     * rectangle and no line spacing, unlike the fourteen-parameter form.
     */
    int addTextAnnotation(int pageIndex, float pageX, float pager, String text, String fontName, float textSize, int textColor, int alignStyle, boolean isBold, boolean isItalic, boolean isUnderBar, boolean isDeleteLine);

    /**
     * Takes only pageIndex and styling, with no coordinates. Any placement must therefore come
     * from the implementing class.
     */
    int addTextAnnotation(int pageIndex, String text, String fontName, float textSize, int textColor, int alignStyle, boolean isBold, boolean isItalic, boolean isUnderBar, boolean isDeleteLine);

    void resetZoomWithAnimation();

    /**
     * Two empty checks exist for redo, isRedoEmpty and isRedoPenEmpty. Nothing in the interface
     * ties either one specifically to this call.
     */
    void redo();

    void setShowLastTip(boolean isShowLastTip);

    boolean isRedoPenEmpty();

    /**
     * Paired with isRedoPenEmpty, separately from isUndoEmpty and isRedoEmpty. A caller that gates
     * undo or redo controls has two pairs to choose from.
     */
    boolean isUndoPenEmpty();

    void clearSemantics();

    boolean isUndoEmpty();

    boolean isRedoEmpty();

    /**
     * Only adding takes a page index. modifyBookMark and removeBookMark find a bookmark by its
     * name alone, so the name is the key callers must keep.
     */
    boolean addBookMark(int pageIndex, String name);

    boolean modifyBookMark(String oldName, String newName);

    /**
     * Counterpart of redo. undoAll is a separate no-argument method.
     */
    void undo();

    /**
     * Takes both a single pageIndex and a List of page indexes. The same pair appears in
     * addStampUI and addPictureUI, and how the two combine is up to the implementation.
     */
    void addSealPictureUI(int pageIndex, List<Integer> pageIndexArrays, float left, float top, String filePath, String uuId, String seaName);

    /**
     * One of six signatureSign overloads. If a caller passes null where a page index goes in an
     * eleven-argument call, it resolves to the List<Integer> form, because an int parameter cannot
     * take null.
     */
    boolean signatureSign(String keyword, String sealName, float width, String sealId, int pageIndex, String password, int type, String userId, String userName, String signType, String signMethod);

    boolean removeBookMark(String name);

    void updateBookMark();

    /**
     * Returns a boolean, like most document-changing calls here. Only the add-annotation and text
     * calls return numeric results.
     */
    boolean insertDocument(String bucket, int pageIndex, String filePath);

    /**
     * The point-based forms take pageX and pageY, the RectF forms take a marginBox, and each comes
     * with or without a trailing float lineSpace. Passing an int lineSpace widens to float.
     */
    int addEqualScaleTextAnnotation(int pageIndex, float pageX, float pageY, String text, String fontName, float textSize, int textColor, int alignStyle, boolean isBold, boolean isItalic, boolean isUnderBar, boolean isDeleteLine, float lineSpace);

    int addEqualScaleTextAnnotation(int pageIndex, float pageX, float pageY, String text, String fontName, float textSize, int textColor, int alignStyle, boolean isBold, boolean isItalic, boolean isUnderBar, boolean isDeleteLine);

    /**
     * A null marginBox resolves here without a cast. The point-based overloads take floats in that
     * position, and a float cannot be null.
     */
    int addEqualScaleTextAnnotation(int pageIndex, RectF marginBox, String text, String fontName, float textSize, int textColor, int alignStyle, boolean isBold, boolean isItalic, boolean isUnderBar, boolean isDeleteLine, float lineSpace);

    int addEqualScaleTextAnnotation(int pageIndex, RectF marginBox, String text, String fontName, float textSize, int textColor, int alignStyle, boolean isBold, boolean isItalic, boolean isUnderBar, boolean isDeleteLine);

    /**
     * Four addWaterMark overloads exist. Positions are given either as float x and y or as
     * horizontal and vertical strings. Spacing and transparency are given either as boolean, int
     * and alpha values or as float xSpace and ySpace.
     */
    void addWaterMark(float x, float y, int width, int height, boolean isTrans, int xSpace, boolean isTransText, int alpha, String text, List<Integer> pageIndexArrays);

    /**
     * A boolean refresh flag in the third position selects this form. modifyAnnotation(p, a, null)
     * instead reaches the AnnotationStateListener form, because a boolean cannot be null.
     */
    boolean modifyAnnotation(int pageIndex, OFDAnnotation ofdAnnotation, boolean isRefreshCurrentPage);

    /**
     * Unlike moveTo(int, float, float), it takes no page index and adds an animation flag.
     */
    void moveRelativeTo(float x, float y, boolean isAnim);

    boolean modifyAnnotation(int pageIndex, OFDAnnotation ofdAnnotation);

    /**
     * The three-argument form ends with a String include. The two-argument form at the other
     * exportAnnotToFile starts with a String exportTypes instead of a file path.
     */
    boolean exportAnnotToFile(String filePath, List<AType> annotationTypes, String include);

    /**
     * Takes no AnnotationModel, name id or page. Its target therefore cannot come from its
     * arguments and must come from the implementer's state.
     */
    int modifyEqualScaleTextAnnotation(String fontName, String text, float fontSize, int fontColor, int alignStyle, boolean isBold, boolean isItalic, boolean isUnderBar, boolean isDeleteLine);

    /**
     * Takes an android.graphics.Matrix, which is mutable. Whether the implementation copies it or
     * keeps it is not fixed by this signature.
     */
    void transformAnnot(int pageIndex, long annotId, Matrix matrix);

    void moveTo(int pageIndex, float x, float y);

    /**
     * Has no delay parameter, unlike the four-argument setScrollBar, so any delay is chosen by the
     * implementer.
     */
    void hideScrollBarDelayed();

    boolean exportAnnotToFile(String exportTypes, List<AType> annotationType);

    float toCurrentScale(float pageIndex);

    /**
     * Changes one entry found by name id. modifyMultiTextAnnotation takes a Map<String, String> to
     * change several at once.
     */
    void modifyMultiTextAnnotationByNameId(String nameId, String text);

    int modifyTextAnnotation(String nameId, String text);

    int modifyTextAnnotation(int pageIndex, String nameId, String fontName, String text, float fontSize, int fontColor, int alignStyle, boolean isBold, boolean isItalic, boolean isUnderBar, boolean isDeleteLine);

    SealInfo getSealInfo(String encodeKey, String path, String format);

    SealImage getSealImage(String ofdPath, String seamphoreId, String format);

    /**
     * Takes the export region as int left, top, width and height, while most page geometry
     * elsewhere in this interface uses floats.
     */
    boolean exportPictuare(String pageData, String sealImage, String resourceID, String format, boolean transparent, int left, int top, int width, int height);

    void setPenModeEnableMove(boolean isEnableMove);

    void selectOFDAnnotation(OFDAnnotation ofdAnnotation);

    void setCurrentAnnotRotate(float rotate);

    float[] getDocXYPage(float x, float y);

    void setPenWidthFollowZoom(boolean isPenWidthBeFollow);


    /**
     * onReceiveDot:处理Dot数据
     */
    void onReceiveDot(Dot dot);

    /**
     * Sets an int type. getArrowType is its read-back, while setAnnotArrowType applies to a given
     * AnnotationModel.
     */
    void setArrowType(int arrowType);

    /**
     * Raw-value counterpart of onReceiveDot(Dot). Four ints are passed instead of a
     * com.tqltech.tqlpencomm Dot object, so neither form depends on the other's type.
     */
    void onReceiveDot(int drawStatus, int force, int PageID, int type);

    void openSketch(boolean openSphy);

    /**
     * setContentBox(true, 0.5f, true) reaches the three-argument form. The four-argument form
     * moves the float to third place, after a second boolean.
     */
    void setContentBox(boolean isContentBox, float contentBoxAlpha);

    void addSignName(AnnotationModel annotationModel);

    void deleteSignName(AnnotationModel annotationModel, String text);

    void clearSignDate();

    void setContentBox(boolean isContentBox, float contentBoxAlpha, boolean isEqualWidth);

    /**
     * The only setContentBox whose second parameter is a boolean. Callers porting from the shorter
     * forms must move the alpha value to third place.
     */
    void setContentBox(boolean isContentBox, boolean isEqualWidth, float contentBoxAlpha, boolean isEqualWidth1);

    /**
     * 描述：getPageRadio:获取pageIndex居页面的比例
     */
    float getPageRadio(int pageIndex);

    /**
     * 方法描述：setGestureDistance:设置手势滑动最小移动距离
     */

    void setGestureDistance(int gestureDistance, int minMultipleFinger);

    /**
     * The no-argument jumpToCurrentSemantic is a separate overload. This one adds a boolean, so
     * the two never clash.
     */
    void jumpToCurrentSemantic(boolean isMoveToCenter);

    boolean isOpenText();

    /**
     * Requires a concrete HashMap<Integer, ArrayList<GraphicUnit>>. A caller holding a plain Map
     * or List must copy it into these types first. clearSemantics takes no arguments.
     */
    void setCurrentSemantics(HashMap<Integer, ArrayList<GraphicUnit>> semantics);

    boolean isPenModeEnableMove();

    /**
     * 标注模式设置
     */
    void openText(boolean animation, AnimationListener listener);

    void enableSingleLPageFlip(boolean flag);

    /**
     * Takes an int pos and returns List<GraphicUnit>, the same element type held by the map passed
     * to setCurrentSemantics.
     */
    List<GraphicUnit> getAVIActions(int pos);

    List<Attachment> getAttachmentInfo(String path);

    void setPreLoadTextSize(float preLoadTextSize);

    void setPreLoadTextColor(int preLoadTextColor);

    void setPreLoadTextTypeface(Typeface preLoadTextTypeface);

    void setSwipeVertical(boolean swipeVertical);


    /**
     * slideTextView(null) resolves to the one-argument listener form. The two-argument form needs
     * a boolean first, so a null listener there must follow a boolean.
     */
    void slideTextView(boolean animation, AnimationListener listener);

    void setContentRect(float right, float left, float top, float bottom);

    /**
     * Takes the same (boolean, AnimationListener) pair as openText. isOpenReviseView and
     * isOpenRevise are declared as separate queries.
     */
    void openRevise(boolean animation, AnimationListener listener);

    void slideReviseView(boolean animation, AnimationListener listener);

    /**
     * Places the seal at float x and y instead of locating it by keyword. Its width is a float as
     * in the keyword form, and the parameters from sealId onward match it.
     */
    boolean signatureSign(float x, float y, float width, String sealId, int pageIndex, String password, int type, String userId, String userName, String signType, String signMethod);

    boolean isOpenReviseView();

    /**
     * Returns a List<OperationAnnotation>, a different element type from the List<OFDAnnotation>
     * returned by handWriteDone and eraserDone.
     */
    List<OperationAnnotation> getModifyQueue();

    /**
     * handWriteDone() and handWriteDone(boolean) both return List<OFDAnnotation>. eraserDone has
     * the same pair of overloads.
     */
    List<OFDAnnotation> handWriteDone();

    void setTextLinespacing(float contentRectTOP);

    List<OFDAnnotation> eraserDone();

    void setFill(boolean fill);

    String getProject();

    void setLongPressOperateAnno(boolean isLongPressOperateAnno);

    /**
     * Returns Map<String, Object>, as do getCustomMetadata and getStandardMetadata.
     * addCustomMetadata accepts only Map<String, String>, so values read back are typed wider than
     * those written.
     */
    Map<String, Object> getAllMetadata();

    int getSearchSelectColor();

    List<OFDSignature> getSignaturesInfo();

    void setClickEmptySave(boolean clickEmptySave);

    /**
     * Takes a List of page indexes where the keyword form at the first signatureSign takes one int
     * pageIndex. A null in that position always selects this overload.
     */
    boolean signatureSign(String keyword, String sealName, float width, String sealId, List<Integer> pageIndexes, String password, int type, String userId, String userName, String signType, String signMethod);

    /**
     * The two addStampUI overloads differ only by a trailing String stampId. Adding or dropping
     * that last argument switches between them.
     */
    void addStampUI(int pageIndex, List<Integer> pageIndexArrays, float left, float top, int degrees, RectF rect, String uuId, String stampPath, int type);

    /**
     * addPictureUI with a null as the eighth and last argument does not compile. It fits both the
     * Bitmap and the String picturePath forms, so the null must be cast.
     */
    void addPictureUI(int pageIndex, List<Integer> pageIndexArrays, float left, float top, int degrees, RectF rect, Bitmap bitmap, String stampName);

    int getDefaultPen();

    String getCachePenUUID();

    void slideTextView(AnimationListener listener);

    /**
     * Takes a String and returns an int. No other method here names a parameter after that result.
     */
    int addResource(String resource);

    boolean isPenToFinger();

    void slideReviseView(AnimationListener listener);

    /**
     * zoomTo(2) compiles and reaches this overload, because the int widens to float. zoomTo(2,
     * true) reaches the two-argument form.
     */
    void zoomTo(float zoom);

    void undoAll();

    void enableNoteButton(int type, boolean on);

    void addStampUI(int pageIndex, List<Integer> pageIndexArrays, float left, float top, int degrees, RectF rect, String uuId, String stampPath, int type, String stampId);

    /**
     * 方法描述：setOfdViewBackgroundColor:设置外界背景颜色
     */
    void setOfdViewBackgroundColor(int backgroundColor);

    void setSignNameMultiLine(boolean signNameMulitLines);

    boolean isDismissWriteOutSideOperate();

    void setReadOnlyMode(boolean readOnlyMode);

    boolean exportAttachment(String fileId, String uuId);

    void zoomTo(float doubleScale, boolean b);

    /**
     * The boolean-refresh overload and deleteAnnotationByNameId are the alternatives. Here the
     * annotation is found by page index and a long id.
     */
    boolean deleteAnnotation(int pageIndex, long centerId);

    List<OFDAnnotation> getOFDAnnotationByPage(int pageIndex);

    /**
     * Takes an android.graphics.PointF centre and an int newZoomType. getMaxZoom and getMinZoom
     * expose the limits set through setMaxZoom and setMinZoom.
     */
    void zoomCenteredTo(float zoom, PointF center, int newZoomType);

    float getMaxZoom();

    float getMinZoom();

    boolean addCustomMetadata(Map<String, String> customInfoMap);

    List<OFDAnnotation> handWriteDone(boolean showFlag);

    int getSignaturesCount();


    /**
     * Listener form of modifyAnnotation. A bare null as the third argument resolves here rather
     * than to the boolean form.
     */
    boolean modifyAnnotation(int pageIndex, OFDAnnotation ofdAnnotation, AnnotationStateListener listener);

    List<OFDAnnotation> eraserDone(boolean b);

    /**
     * addStampByNameId(id, null) does not compile. The String and Bitmap overloads both accept
     * null, so a cast is required.
     */
    void addStampByNameId(String nameId, String stampPath);

    /**
     * The one-argument form takes a single String. The six-argument form takes a keyword, a
     * percent string and four booleans, and both return List<SearchText>.
     */
    List<SearchText> searchText(String fileId);

    String getOriginalInfo();

    void setEnableEraser(boolean isEnableEraserPen);

    void setEnableEraserSavedPen(boolean isEnableEraserSavedPen);


    /**
     * saveAs:  文档状态有批注或者涂抹的情况，另存为新的关联Id的地址
     * isSaveOriginal : 是否保存备份
     * saveToNewFile: 是否之保存到关联路径下
     */
    boolean saveAs(String filePath, String savePath, boolean override, int[] pageIndexes);

    /**
     * Adds page indexes to the five-argument saveAs. The argument count alone separates the two.
     */
    boolean saveAs(String filePath, String savePath, boolean override, boolean isSaveOriginal, boolean saveToNewFile, int[] pageIndexes);


    /**
     * saveToBuffer(null) does not compile, because both this int[] form and the String form at
     * saveToBuffer(String) accept null. A cast picks one.
     */
    byte[] saveToBuffer(int[] pageIndexes);


    /**
     * Password plus page indexes. The four-argument form with two booleans is a different
     * overload.
     */
    byte[] saveToBuffer(String password, int[] pageIndexes);

    void setDefaultPen(int filePath);

    void setPaintColor(int arrowType, int curRotateDegree);

    /**
     * The no-argument saveToBuffer. All byte-array saves return byte[], so failure handling
     * depends on what the implementation returns.
     */
    byte[] saveToBuffer();

    /**
     * Takes a float lineWidth for one AnnotationModel. setAnnotLineDashPath takes that model
     * together with a float[] pattern.
     */
    void setAnnotLineWidth(AnnotationModel annotationModel, float lineWidth);

    void setAnnotLineDashPath(AnnotationModel annotationModel, float[] dashPath);


    void setNoteAnnotFold(boolean isNoteFold);

    void setAnnotColor(int arrowType, long who, int isConfigStickNote);

    void setHideAnnotation(boolean isHideAnnotation);

    /**
     * setAdminMode(boolean) and setAdminMode(int, boolean) coexist. isAdminMode takes an int, so
     * reading back matches only the two-argument setter's shape.
     */
    void setAdminMode(boolean is_admin_mode);

    void setAnnotBgColor(int arrowType, int connect);

    void addPenNoteAnnot(int writePenNoteStatus, float pageX, float pageY);

    /**
     * Its parameters named pageX and pageY are an int and a long. A call passing two floats will
     * not compile against this signature.
     */
    boolean setAnnotationVisible(int pageX, long pageY, boolean visible);

    void addPenNoteAnnot(int writePenNoteStatus, OFDRectF pageY);

    void setAnnotTitleBgColor(int arrowType, int isShow);

    /**
     * setPaintWidth(int, float) has a getter, getPaintWidth(int), that takes an int argument like
     * the setter's first parameter. getPaintColor, getAnnotBgColor, getAnnotNoteStrokeColor and
     * getAnnotTitleBgColor follow the same shape.
     */
    void setPaintWidth(int pageX, float pageY1);

    void setAnnotNoteStrokeColor(int type, int color);

    void setTextNoteAttibute(String fontName, float fontSize, int fontColor);

    /**
     * setAnnotPic(model, null) does not compile. It matches both this String form and the Bitmap
     * form below, so the null must be cast.
     */
    void setAnnotPic(AnnotationModel x, String y);

    void setAnnotPic(AnnotationModel x, Bitmap y);

    float getPaintWidth(int planeNotePaintWidth);

    int getPaintColor(int planeNotePaintColor);

    int getAnnotBgColor(int planePenBgColor);

    int getAnnotNoteStrokeColor(int belongPlaneNoteStrokeColor);

    void addTextNoteAnnot(int pageIndex, float pageX, float pageY, String text);

    int getAnnotTitleBgColor(int belongPlaneNoteTitleBgColor);

    void setAnnotNoteStrokeSelectColor(int belongPlaneNoteStrokeSelectColor, int pageIndex);

    void setAnnotViewVisible(int belongPlaneNoteTitleBgColor, boolean Visible);

    boolean isAnnotViewVisible(int belongPlanePenViewColor);

    void setAdminMode(int belongPlanePenViewColor, boolean a);

    void setAnnotFill(int pageIndex, long annotId, boolean isFill);

    String getAnnotationContentByNameId(String nameId);

    /**
     * Takes a page index, an OFDRectF region and an int type, and returns List<OFDText>.
     */
    List<OFDText> getDocumentTextInfo(int pageIndex, OFDRectF rectF, int type);

    /**
     * Converts an int page id to an index, so callers holding a page id use this before
     * index-based calls such as getOFDAnnotationByPage.
     */
    int getPageIndexByPageID(int realPageId);

    /**
     * save(null) resolves to save(int[]), the only single-argument save. The two- and
     * three-argument forms take booleans first.
     */
    boolean save();

    boolean save(int[] pageIndexes);

    boolean save(boolean isSaveOriginal, boolean saveToNewFile);

    /**
     * Its first parameter named ofdPath is a boolean. The call therefore needs two booleans and
     * then an int[], not a path string.
     */
    boolean save(boolean ofdPath, boolean keepSign, int[] pageIndexes);


    List<OutLine> getOutLine();

    /**
     * Returns a float[] for a page index. The array length is not fixed by this signature.
     */
    float[] getPageWH(int pageIndex);

    void enabledScrollResilience(boolean enabledScrollResilience);

    /**
     * Verifies using a String certData and returns a list. signatureVerifyById returns a single
     * VerifyInfo for an int id.
     */
    List<VerifyInfo> signatureVerify(String certData);

    List<OFDAnnotation> getOFDAnnotationByPages(List<Integer> pageIndexes);

    /**
     * Takes the same List<OneStroke> that getPenPaths returns and that addPenPaths accepts.
     */
    void removePenPaths(List<OneStroke> oneStrokes);

    void setAnnotArrowType(AnnotationModel arrowType, int connect);

    List<SearchText> searchText(String keyword, String percent, boolean noSign, boolean delete, boolean y, boolean t);

    /**
     * Takes an int position within the page, unlike getOFDAnnotationByID, which takes a long
     * annotId. getOFDAnnotationCount gives the count for the same page index.
     */
    OFDAnnotation getOFDAnnotationByIndex(int pageIndex, int index);

    void setNoteAnnotFold(AnnotationModel annotationModel, boolean isNoteFold);

    boolean isSwipeVertical();

    boolean isLongPressOperateAnno();

    void updateBoundary(OFDRectF rect, int pageIndex, boolean refresh);


    void configStickyNote(boolean configStickNote);

    void setCachePen(boolean isCachePen);

    boolean isCachePen();

    void setCachePenUUID(String mPenUUid);

    int getOFDAnnotationCount(int pageIndex);

    /**
     * addAnnotation(p, a, null) reaches the AnnotationStateListener form rather than the boolean
     * form. All three overloads return a long, the same type as the annotId parameters of
     * getOFDAnnotationByID, setAnnotFill and applySign.
     */
    long addAnnotation(int pageIndex, OFDAnnotation ofdAnnotation);

    long addAnnotation(int pageIndex, OFDAnnotation ofdAnnotation, AnnotationStateListener listener);

    long addAnnotation(int pageIndex, OFDAnnotation ofdAnnotation, boolean isRefreshCurrentPage);

    int addEqualScaleTextAnnotationByBookmark(String bookmarkName, String text, String fontName, float textSize, int textColor, int alignStyle, boolean isBold, boolean isItalic, boolean isUnderBar, boolean isDeleteLine, float lineSpace);

    /**
     * Returns a long like addAnnotation and takes the List<OneStroke> type used by addPenPaths and
     * removePenPaths.
     */
    long addPenAnnotation(int pageIndex, List<OneStroke> oneStrokes);

    void addPenPaths(List<OneStroke> oneStrokes);

    void addPictureUI(int pageIndex, List<Integer> pageIndexArrays, float left, float top, int degrees, RectF rect, Bitmap bitmap);

    void addPictureUI(int pageIndex, List<Integer> pageIndexArrays, float left, float top, int degrees, RectF rect, String picturePath);

    void addPictureUI(int pageIndex, List<Integer> pageIndexArrays, float left, float top, int degrees, RectF rect, String picturePath, String stampName);

    void addStampByNameId(String nameId, Bitmap bitmap);

    /**
     * The only addTextAnnotation with fifteen parameters. It adds a trailing String nameId to the
     * fourteen-parameter form.
     */
    int addTextAnnotation(int textLineSpacing, int fontSize, float pageX, float pager, RectF boundary, String text, String fontName, float textSize, int textColor, int alignStyle, boolean isBold, boolean isItalic, boolean isUnderBar, boolean isDeleteLine, String nameId);

    void addTextNoteAnnot(int pageIndex, OFDRectF rect, String text);

    /**
     * addWaterMark(0f, 0f, 100, 50, 5, 5, "t", pages) reaches this form. Eight arguments match
     * only it, and the int spacings widen to float.
     */
    void addWaterMark(float x, float y, int width, int height, float xSpace, float ySpace, String text, List<Integer> pageIndexArrays);

    void addWaterMark(String horizontal, String vertical, int width, int height, float xSpace, float ySpace, String text, List<Integer> pageIndexArrays);

    /**
     * Ten arguments starting with two strings select this form. A ten-argument call starting with
     * floats reaches the first addWaterMark instead.
     */
    void addWaterMark(String horizontal, String vertical, int width, int height, boolean isTrans, int xSpace, boolean isTransText, int alpha, String text, List<Integer> pageIndexArrays);

    /**
     * Takes the long annotId of an existing annotation, along with a seal id, a password and a
     * signing method, and returns a boolean.
     */
    boolean applySign(int pageIndex, long annotId, String sealId, String password, String signMethod);

    void autoAddVersion(boolean autoAddVersion);

    void bookmarkVisible(boolean visible);

    void clearAnnotationModel();

    void clearNoteAnnot(AnnotationModel annotationModel);

    void clearPath();

    void clearRecoveryPenPath();

    /**
     * Separate from clear(). Both take no arguments and return nothing, so neither reports failure
     * to the caller.
     */
    void close();

    boolean deleteAnnotation(int pageIndex, long centerId, boolean isRefreshCurrentPage);

    boolean deleteAnnotationByNameId(String nameId);

    boolean deleteDocPage(int pageIndex);

    /**
     * The list form of deleteDocPage. Both return a single boolean.
     */
    boolean deleteDocPages(List<Integer> pageIndexes);

    void enableLongPress(boolean enableLongPress);

    void enabledClickAllUserAnnot(boolean flag);

    int getAnnotNoteStrokeSelectColor(int type);

    int getArrowType();

    int getAttachmentCount();

    List<OFDBookMark> getBookMarks();

    int getBoxColor();

    PathEffect getBoxPathEffect();

    /**
     * getCertList and getSealList take the same (pluginName, password) pair. getOESPlugins
     * supplies the plugin names as List<String>.
     */
    List<OesCert> getCertList(String pluginName, String password);

    float getContentBoxPadding();

    RectF getContentRect();

    Map<String, Object> getCustomMetadata();

    float[] getDashPattern();

    String getDataTag();

    float getDivider();

    long getLongPressTimeout();

    int getMode();

    List<String> getOESPlugins();

    OFDAnnotation getOFDAnnotationByID(int pageIndex, long annotId);

    OFDAnnotation getOFDAnnotationByNameId(String nameId);

    int getOperateUIMode();

    List<OneStroke> getPenPaths();

    List<String> getPurposeAnnots();

    List<Seal> getSealList(String pluginName, String password);

    int getSearchNormalColor();

    Map<String, Object> getStandardMetadata();

    float getTextLinespacing();

    Underline getUnderline();

    RectF getVisibleRectfOfdView();

    void hideOperateRepeatPoint(boolean hide);

    boolean importAnnotToFile(String filePath, List<AType> annotationTypes, boolean keep);

    boolean isAdminMode(int type);

    boolean isAutoAddVersion();

    boolean isBoxEqualWidth();

    boolean isClickEmptySave();

    boolean isConfigStickNote();

    boolean isContentBox();

    boolean isEnableEraser();

    boolean isEnableEraserSavedPen();

    boolean isEnabledClickAllUserAnnot();

    boolean isEnabledLongPress();

    boolean isEnabledScrollResilience();

    boolean isFill();

    boolean isHideAnnotation();

    boolean isModify();

    boolean isOpenTextView();

    boolean isReadOnlyMode();

    boolean isResetHorizontalTop();

    boolean isSignSingleLine();

    /**
     * isSignStamp(null) does not compile. The OFDAnnotation and AnnotationModel overloads both
     * accept null, while the (int, long) form needs two numbers.
     */
    boolean isSignStamp(int pageIndex, long annotId);

    boolean isSignStamp(OFDAnnotation ofdAnnotation);

    boolean isSignStamp(AnnotationModel annotationModel);

    boolean isSyncPcClient();

    boolean isThumbnailLoad();

    void jumpToCurrentSemantic();

    void lockAnoot(AnnotationModel annotationModel);

    /**
     * Takes a Map<String, String> of texts. modifyMultiTextAnnotationByNameId changes one entry.
     */
    void modifyMultiTextAnnotation(Map<String, String> texts);

    void openImmerseWrite(int pageIndex, OFDRectF rect);

    void optimizePageChange(boolean optimizePageChange);

    int saveAnnotationModel(AnnotationModel annotationModel, boolean save, boolean refresh);

    boolean saveAs(String filePath, String savePath);

    boolean saveAs(String filePath, String savePath, boolean override);

    boolean saveAs(String filePath, String savePath, int[] pageIndexes);

    byte[] saveToBuffer(String password);

    byte[] saveToBuffer(String password, boolean includeTextLayer, boolean includeEmbeddedResources);

    /**
     * saveToStream(s, null) does not compile. The (OFDStream, String) and (OFDStream, int[])
     * overloads both accept null.
     */
    boolean saveToStream(OFDStream stream);

    boolean saveToStream(OFDStream stream, String password);

    boolean saveToStream(OFDStream stream, String password, boolean includeTextLayer, boolean includeEmbeddedResources);

    boolean saveToStream(OFDStream stream, String password, boolean includeTextLayer, boolean includeEmbeddedResources, int[] pageIndexes);

    boolean saveToStream(OFDStream stream, String password, int[] pageIndexes);

    boolean saveToStream(OFDStream stream, int[] pageIndexes);

    void setBoxColor(int color);

    void setBoxPathEffect(PathEffect pathEffect);

    void setChangeOperate(int type, boolean change);

    void setDashPattern(float[] dashPattern);

    void setDefaultRealXYPage(float x, float y, int pageIndex);

    void setEnabledMagnifier(boolean enabledMagnifier);

    void setEqualTextSignSizeFollow(boolean follow);

    void setLongPressTimeout(long longPressTimeout);

    void setNormalQuality(float quality);

    void setOperateViewHorizontalMagrin(float margin);

    void setOperateViewVerticalMargin(float margin);

    void setPenToFinger(boolean penToFinger);

    /**
     * Takes a colour with the flag. isProtectEye returns only the boolean, so the colour cannot be
     * read back through this interface.
     */
    void setProtectEye(boolean protectEye, int color);

    void setSearchNormalColor(int color);

    void setSearchSelectColor(int color);

    void setSideKeyEnable(boolean sideKeyEnable);

    void setSignSingleLine(boolean signSingleLine);

    void setSyncPcClient(boolean syncPcClient);

    void setUnderline(Underline underline);

    /**
     * Registers a View together with an OnWaterViewChangeListener in one call. No separate
     * listener setter is declared.
     */
    void setWaterMarkView(View waterMarkView, OnWaterViewChangeListener listener);

    /**
     * The six-argument forms take position plus one page or a list, and the seven-argument form
     * adds a keyword. A null page argument here does not compile, because the int parameter cannot
     * take null, while in the List form it does.
     */
    boolean signatureSign(float x, float y, int pageIndex, String sealId, String password, String signMethod);

    boolean signatureSign(float x, float y, List<Integer> pageIndexes, String sealId, String password, String signMethod);

    boolean signatureSign(String keyword, float x, float y, List<Integer> pageIndexes, String sealId, String password, String signMethod);

    /**
     * Takes an int signatureId. getSignaturesCount and getSignaturesInfo give the count and the
     * list of OFDSignature.
     */
    VerifyInfo signatureVerifyById(int signatureId);

}
