/*
 * Converts an in-editor annotation model into an OFDAnnotation record. The model's mode picks an
 * annotation type and subtype, a boundary, and a map of string parameters. When requested, it also
 * builds a drawn appearance through PathUtils using the shared mOFDViewCore. A model flagged as
 * temp-changed supplies its temp page, boundary and theta instead of its committed ones. After the
 * mode switch, a common tail rejects a missing boundary, fills in a default appearance, passes the
 * boundary through a theta-based rotation helper, and copies id, remark, visibility, page,
 * parameters and user info onto the result. Some modes write back into the model, so a call
 * changes more than its return value.
 */
package com.dorvador.ofdview.content;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.tools.PathUtils;
import com.dorvador.ofdview.tools.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentDrawTools {
    /**
     * View core shared by every conversion; it is handed to PathUtils.createPath when an
     * appearance is built, and modes 48 and 49 read page matrix, ratio and width/height from it.
     */
    private OFDViewCore mOFDViewCore;

    /**
     * 根据注解模型生成 OFDAnnotation，不支持的模式返回 null。
     *
     * @param path 是否包含轨迹
     * @param indexs 生成轨迹时使用的元素下标，首个为 -1 时返回 null
     */
    private OFDAnnotation getOFDAnnotation(AnnotationModel targetModel, boolean path, int[] indexs) {
        // Every later decision keys on this value; a mode with no case below reaches default and
        // returns null before any parameter or boundary is used.
        int mode = targetModel.getMode();
        // The page written onto the result follows the same temp-change flag as the boundary and
        // theta chosen just below, so a pending move reports its temporary page.
        int pageIndex = targetModel.isTempChange() ? targetModel.getTempPage() : targetModel.getPage() ;
        String subtype = "";

        OFDRectF mTempBoundary = null;
        List<GraphicUnit> mTempAppearance = null;
        double mTempTheta = 0d;
        // All parameter values are strings; numbers and booleans go through String.valueOf, so
        // true becomes "true" and a theta of 30.0 becomes "30.0".
        HashMap<String, String> mParameters = new HashMap<>();
        String mTempType = "";
        if (targetModel.isTempChange()) {
            mTempBoundary = targetModel.getTemBoundary();
            mTempTheta = targetModel.getTempTheta();
        } else {
            mTempBoundary = targetModel.getBoundary();
            mTempTheta = targetModel.getTheta();
        }

        switch (mode) {
            // Modes 7 and 41 fall through to one branch and yield the same Stamp/Pencil record;
            // Vertices is computed from the boundary chosen above, so it reflects the temp
            // boundary whenever a temp change is pending.
            case 7:
            case 41:
                mTempType = "Stamp";
                subtype = "Pencil";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                break;
            case 34:
                mTempType = "Path";
                subtype = "Pencil";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                break;
            case 8:
                mTempType = "Path";
                subtype = "Rectangle";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("shape", "0");
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                break;
            case 9:
                mTempType = "Path";
                subtype = "Oval";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("shape", "1");
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                break;
            case 10:
                mTempType = "Path";
                subtype = "Line";
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                // Line and arrow modes build their appearance here whether or not path is set, so
                // the fallback after the switch does not build a second one; Vertices was already
                // taken from the earlier boundary, and only after that is the boundary replaced by
                // getTemBoundary, regardless of the temp-change flag.
                mTempAppearance = PathUtils.createPath(mOFDViewCore, targetModel);
                mTempBoundary = targetModel.getTemBoundary();
                break;
            case 11:
                mTempType = "Path";
                subtype = "Arrow";
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                // The arrow type is stored as its integer text, for example 2 becomes "2".
                mParameters.put("arrowType", String.valueOf(targetModel.getArrowType()));
                mTempAppearance = PathUtils.createPath(mOFDViewCore, targetModel);
                mTempBoundary = targetModel.getTemBoundary();
                break;
            case 1:
                subtype = "Highlight";
                mTempType = "Highlight";
                // Text-markup modes take their boundary from getTextAnnotBoundary rather than from
                // the model's rectangle, and they add no parameters of their own.
                mTempBoundary = getTextAnnotBoundary(targetModel);
                break;

            case 2:
                subtype = "Underline";
                mTempType = "Underline";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                break;
            case 3:
                subtype = "Strikeout";
                mTempType = "Strikeout";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                break;
            case 4:
                subtype = "Squiggly";
                mTempType = "Squiggly";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                break;
            case 30:
                // Mode 30 sets only the Stamp type with an empty subtype and keeps the boundary
                // chosen at the top; any appearance comes from the fallback after the switch.
                subtype = "";
                mTempType = "Stamp";
                break;
            case 16:
                subtype = "RectHighlight";
                mTempType = "Highlight";
                StringBuffer rectBuffer = new StringBuffer();
                // The key point sits half a unit beyond the lower-right corner: right 100 and
                // bottom 50 give "100.5 50.5".
                rectBuffer.append(mTempBoundary.right + 0.5f).append(" ").append(mTempBoundary.bottom + 0.5f);
                //框选高亮关键点
                mParameters.put("keyPoint", rectBuffer.toString());
                // The hide flag is stored as "true" or "false".
                mParameters.put("hide", String.valueOf(targetModel.isHide()));
                break;

            case 33:
                mParameters.put("showuserinfo", String.valueOf(targetModel.getShowuserinfo()));
                boolean stroke1 = targetModel.isStroke(null);
                int frameColor1 = targetModel.getBgColor(null);
                mParameters.put("linespacing", "" + targetModel.getLinespacing());
                mParameters.put("signpicSingleline", String.valueOf(targetModel.isSignSingleLine()));
                mParameters.put("text", targetModel.getTextContent());
                mParameters.put("transparent", "0"); //透明度
                mParameters.put("stroke", String.valueOf(stroke1));
                mParameters.put("horizontalalignment", targetModel.getHorizontAlalignment());
                mParameters.put("verticalalignment", targetModel.getVerticalAlignment());
                mParameters.put("framestyle", "0");
                mParameters.put("fixsize", String.valueOf(targetModel.getFixSize()));
                mParameters.put("fixposition", String.valueOf(targetModel.getFixPosition()));
                mParameters.put("multisign", String.valueOf(targetModel.getMultisign()));
                mParameters.put("framewidth", "0");
                // Colors are written as #AARRGGBB in lowercase hex from the background color;
                // opaque red (0xFFFF0000) becomes "#ffff0000".
                mParameters.put("framecolor", String.format("#%02x%02x%02x%02x",
                        Color.alpha(frameColor1),
                        Color.red(frameColor1),
                        Color.green(frameColor1),
                        Color.blue(frameColor1)));
                subtype = "FreeText";
                mTempType = "Stamp";
                // This appearance is built only when path is requested; with path false the record
                // carries parameters and boundary only.
                if (path) {
                    mTempAppearance = PathUtils.createPath(mOFDViewCore, targetModel);
                }
                break;
            case 27:
            case 39:
                int signFrameColor = targetModel.getBgColor(null);
                mParameters.put("text", targetModel.getTextContent());
                mParameters.put("transparent", "0"); //透明度
                mParameters.put("stroke", String.valueOf(targetModel.isStroke(null)));
                // Mode 39 always records scaleText with the model's scale ratio, while mode 27
                // records "freedom" only when the model's text mode is 0 and an empty string
                // otherwise.
                if (mode == 39) {
                    mParameters.put("textmode", "scaleText");
                    mParameters.put("scaleratio", String.valueOf(targetModel.getScaleRatio()));
                } else {
                    // The text mode is read here before it is reset to 1 at the end of this case,
                    // so the first conversion of a mode-27 model can record "freedom", while any
                    // later conversion of the same model records an empty string.
                    mParameters.put("textmode", targetModel.getTextMode() == 0 ? "freedom" : "");
                }
                mParameters.put("signName", Utils.getStringWithoutNull(targetModel.getSignName()));
                //设置签章字体大小
                mParameters.put("signFontSize", String.valueOf(targetModel.getSignFontSize()));
                mParameters.put("signType", Utils.getStringWithoutNull(targetModel.getSignType()));
                mParameters.put("signTime", Utils.getStringWithoutNull(targetModel.getSignTime()));
                //签名的ResourceID
                mParameters.put("signResourceId", String.valueOf(targetModel.getSignResId()));
                mParameters.put("fixsize", String.valueOf(targetModel.getFixSize()));
                mParameters.put("showuserinfo", String.valueOf(targetModel.getShowuserinfo()));
                mParameters.put("textPaddingVertical", String.valueOf(targetModel.getTextPaddingVertical()));
                mParameters.put("signIndent", String.valueOf(targetModel.getSignIndent()));
                mParameters.put("signAfterIndent", String.valueOf(targetModel.getSignAfterIndent()));

                int signFontColor = targetModel.getSignFontColor();
                //签名字体颜色
                mParameters.put("signFontColor", String.format("#%02x%02x%02x%02x",
                        Color.alpha(signFontColor),
                        Color.red(signFontColor),
                        Color.green(signFontColor),
                        Color.blue(signFontColor)));
                mParameters.put("fixposition", String.valueOf(targetModel.getFixPosition()));
                RectF signImageRectF = targetModel.getSignRectF();
                if (null != signImageRectF) {
                    // Unlike itemrect further down, this string carries width and height rather
                    // than right and bottom: left 10, top 20, right 110, bottom 70 give
                    // "10.0,20.0,100.0,50.0".
                    mParameters.put("signImageBoundary", signImageRectF.left + "," + signImageRectF.top + "," + signImageRectF.width() + "," + signImageRectF.height());
                }
                //签名行间距
                mParameters.put("linespacing", "" + targetModel.getLinespacing());
                mParameters.put("signpicSingleline", String.valueOf(targetModel.isSignSingleLine()));
                mParameters.put("horizontalalignment", targetModel.getHorizontAlalignment());
                mParameters.put("verticalalignment", targetModel.getVerticalAlignment());
                mParameters.put("framestyle", "0");
                //签章图形边框默认为0
                mParameters.put("framewidth", "0");
                // The frame color comes from the background color, while framewidth is always "0"
                // for these modes.
                mParameters.put("framecolor", String.format("#%02x%02x%02x%02x",
                        Color.alpha(signFrameColor),
                        Color.red(signFrameColor),
                        Color.green(signFrameColor),
                        Color.blue(signFrameColor)));
                mTempType = "Stamp";
                subtype = "FreeText";
                if (path) {
                    // This overload also receives indexs, the element indices used when building
                    // the path.
                    mTempAppearance = PathUtils.createPath(mOFDViewCore, targetModel, indexs);
                    // The check runs after createPath, so a -1 in the first slot makes the whole
                    // conversion return null, whether it was there before the call or was placed
                    // by it; a null or empty array never triggers it.
                    if(indexs != null && indexs.length > 0 && indexs[0] == -1){
                        return null;
                    }
                }
                // As with lines and arrows, the boundary is replaced by the temp boundary after
                // the appearance is built, whatever the temp-change flag says.
                mTempBoundary = targetModel.getTemBoundary();
                // Writes back into the model, which affects later conversions as described for the
                // textmode parameter above.
                targetModel.setTextMode(1);
                break;
            case 38:
                subtype = "NoteBox";
                mTempType = "Stamp";
                mParameters.put("text", targetModel.getTextContent());
                mParameters.put("linespacing", "" + targetModel.getLinespacing());
                mParameters.put("signpicSingleline", String.valueOf(targetModel.isSignSingleLine()));
                mParameters.put("transparent", "0"); //透明度
                mParameters.put("stroke", String.valueOf(targetModel.isStroke(null)));
                mParameters.put("textmode", targetModel.getTextMode() == 0 ? "freedom" : "");
                mParameters.put("showuserinfo", String.valueOf(targetModel.getShowuserinfo()));
                mParameters.put("horizontalalignment", targetModel.getHorizontAlalignment());
                mParameters.put("verticalalignment", targetModel.getVerticalAlignment());
                mParameters.put("framestyle", "0");
                // NoteBox takes frame width and frame color from the model's own frame settings,
                // whereas modes 27, 33 and 39 fix framewidth at "0" and color the frame from the
                // background color.
                mParameters.put("framewidth", String.valueOf(targetModel.getFramewidth()));
                int frameColor = targetModel.getFrameColor();
                mParameters.put("framecolor", String.format("#%02x%02x%02x%02x",
                        Color.alpha(frameColor),
                        Color.red(frameColor),
                        Color.green(frameColor),
                        Color.blue(frameColor)));
                if (path) {
                    mTempAppearance = PathUtils.createPath(mOFDViewCore, targetModel);
                }
                // Vertices for this mode comes from the whole model via getNoteVertices, not from
                // the boundary, and is added after the appearance is built.
                mParameters.put("Vertices", Utils.getNoteVertices(targetModel));
                mTempBoundary = targetModel.getTemBoundary();
                break;
            case 28:
                subtype = "Chapter";
                mTempType = "Stamp";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                // Stamp type is stored as given, and the stamp index goes through string
                // concatenation, so 3 becomes "3".
                mParameters.put("stampType", targetModel.getStampType());
                mParameters.put("stampIndex", "" + targetModel.getStampIndex());
                break;
            case 25:
                subtype = "SignName";
                mTempType = "Stamp";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                break;
            case 26:
                subtype = "Picture";
                mTempType = "Stamp";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                // The horizontal and vertical flip states are stored as "true"/"false" pairs
                // alongside theta and Vertices.
                mParameters.put("flipHorizontal", String.valueOf(targetModel.isHorizontalRotate()));
                mParameters.put("flipVertical", String.valueOf(targetModel.isVerticalRotate()));
                break;

            case 29:
                // Mode 29 produces exactly the same record shape as mode 25.
                subtype = "SignName";
                mTempType = "Stamp";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                break;
            case 42:
                subtype = "Stamp";
                mTempType = "Stamp";
                mParameters.put("theta", String.valueOf(mTempTheta));
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                break;
            case 50: //便签
                subtype = "StickyNote";
                mTempType = "Stamp";
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                // The Boundary parameter always comes from the committed boundary through
                // stickyBoundaryToStr, even when Vertices was built from a temp boundary.
                mParameters.put("NoteType", "HandWritten");
                mParameters.put("ResourceId", "" + targetModel.getStickyResourceId());
                mParameters.put("Boundary", Utils.stickyBoundaryToStr(targetModel.getBoundary()));
                break;
            case 51: //便签
                subtype = "StickyNote";
                mTempType = "Stamp";
                mParameters.put("Vertices", Utils.getVertices(mode, mTempBoundary));
                mParameters.put("NoteType", "TextInput");
                // Copies the typed text into the model's remark before setRemark on the result
                // reads getRemark further down, so a text-input sticky note carries its content as
                // the annotation remark.
                targetModel.setRemark(targetModel.getTextContent());
                mParameters.put("Boundary", Utils.stickyBoundaryToStr(targetModel.getBoundary()));
                if (path) {
                    mTempAppearance = PathUtils.createPath(mOFDViewCore, targetModel);
                }
                break;
            case 46:
                subtype = "Exchange";
                mTempType = "Path";
                mParameters.put("exsubtype", "exchange");
                // With no operate points the Vertices key is left out entirely rather than written
                // empty.
                if (targetModel.getOperatePoints() != null) {
                    StringBuffer buffer = new StringBuffer();
                    for (PointF point : targetModel.getOperatePoints()) {
                        // Points are written as space-separated x y pairs with a trailing space:
                        // (1,2) and (3,4) give "1.0 2.0 3.0 4.0 ".
                        buffer.append(point.x).append(" ");
                        buffer.append(point.y).append(" ");
                    }
                    mParameters.put("Vertices", buffer.toString());
                }
                break;
            case 47:
                subtype = "Exchange";
                mTempType = "Path";
                mParameters.put("exsubtype", "nolinkexchange");
                if (targetModel.getOperatePoints() != null) {
                    StringBuffer buffer = new StringBuffer();
                    for (PointF point : targetModel.getOperatePoints()) {
                        buffer.append(point.x).append(" ");
                        buffer.append(point.y).append(" ");
                    }
                    mParameters.put("Vertices", buffer.toString());
                }
                break;
            case 48:
                // Matrix, ratio and size are looked up by the committed page, not by the temp page
                // chosen at the top.
                Matrix matrix = mOFDViewCore.getMatrix(targetModel.getPage());
                float ratio2 = mOFDViewCore.getPageRadio(targetModel.getPage());
                float[] wh = mOFDViewCore.getPageWH(targetModel.getPage());
                if (wh != null) {
                    // drawText runs only when the page size is known, and it runs before the
                    // remark font values and points are read below.
                    StetchManager.drawText(targetModel, null, matrix, ratio2, wh);
                }
                subtype = "Replace";
                mTempType = "Path";
                mParameters.put("remarkfontsize", String.valueOf(targetModel.getRemarkFontsize()));
                mParameters.put("remarkfontname", targetModel.getRemarkFontname());
                mParameters.put("remarkfontbold", String.valueOf(targetModel.isRemarkFontbold()));
                mParameters.put("remarkfontitaly", String.valueOf(targetModel.isRemarkFontitaly()));
                int cFontColor = targetModel.getRemarkFontcolor();
                // The remark font color uses the same #AARRGGBB form; black (0xFF000000) becomes
                // "#ff000000".
                mParameters.put("remarkfontcolor", String.format("#%02x%02x%02x%02x",
                        Color.alpha(cFontColor),
                        Color.red(cFontColor),
                        Color.green(cFontColor),
                        Color.blue(cFontColor)));
                // Both operate points and key point must be present; if either is null, keyPoint,
                // Vertices and itemrect are all omitted.
                if (targetModel.getOperatePoints() != null && targetModel.getKeyPoint() != null) {
                    mParameters.put("keyPoint", targetModel.getKeyPoint().x + " " + targetModel.getKeyPoint().y);
                    StringBuffer buffer = new StringBuffer();
                    for (PointF point : targetModel.getOperatePoints()) {
                        buffer.append(point.x).append(" ");
                        buffer.append(point.y).append(" ");
                    }
                    mParameters.put("Vertices", buffer.toString());
                    //当前注解框
                    OFDRectF rectF = targetModel.getNoteBoundary();
                    if (rectF != null) {
                        StringBuffer bufferRect = new StringBuffer();
                        // itemrect is written as left,top,right,bottom: left 5, top 6, right 50,
                        // bottom 16 give "5.0,6.0,50.0,16.0".
                        bufferRect.append(rectF.left).append(",");
                        bufferRect.append(rectF.top).append(",");
                        bufferRect.append(rectF.right).append(",");
                        bufferRect.append(rectF.bottom);
                        mParameters.put("itemrect", bufferRect.toString());
                    }
                }

                //原文字取第一个
                List<OFDText> ofdTexts = targetModel.getOfdTexts();
                // Only the first text is recorded as pretext; with a null or empty list no pretext
                // key is written.
                if (ofdTexts != null && ofdTexts.size() > 0) {
                    mParameters.put("pretext", ofdTexts.get(0).getText());
                }
                break;
            case 49:
                Matrix lineMatrix = mOFDViewCore.getMatrix(targetModel.getPage());
                float lineRatio = mOFDViewCore.getPageRadio(targetModel.getPage());
                float[] lineWh = mOFDViewCore.getPageWH(targetModel.getPage());
                if (lineWh != null) {
                    // Same sequence as mode 48, but this mode records no pretext.
                    StetchManager.drawText(targetModel, null, lineMatrix, lineRatio, lineWh);
                }
                subtype = "InsertLine";
                mTempType = "Path";
                mParameters.put("remarkfontsize", String.valueOf(targetModel.getRemarkFontsize()));
                mParameters.put("remarkfontname", targetModel.getRemarkFontname());
                mParameters.put("remarkfontbold", String.valueOf(targetModel.isRemarkFontbold()));
                mParameters.put("remarkfontitaly", String.valueOf(targetModel.isRemarkFontitaly()));
                int fontColor = targetModel.getRemarkFontcolor();
                mParameters.put("remarkfontcolor", String.format("#%02x%02x%02x%02x",
                        Color.alpha(fontColor),
                        Color.red(fontColor),
                        Color.green(fontColor),
                        Color.blue(fontColor)));
                if (targetModel.getOperatePoints() != null && targetModel.getKeyPoint() != null) {
                    mParameters.put("keyPoint", targetModel.getKeyPoint().x + " " + targetModel.getKeyPoint().y);
                    StringBuffer buffer = new StringBuffer();
                    for (PointF point : targetModel.getOperatePoints()) {
                        buffer.append(point.x).append(" ");
                        buffer.append(point.y).append(" ");
                    }
                    mParameters.put("Vertices", buffer.toString());
                    //当前注解框
                    OFDRectF rectF = targetModel.getNoteBoundary();
                    if (rectF != null) {
                        StringBuffer bufferRect = new StringBuffer();
                        bufferRect.append(rectF.left).append(",");
                        bufferRect.append(rectF.top).append(",");
                        bufferRect.append(rectF.right).append(",");
                        bufferRect.append(rectF.bottom);
                        mParameters.put("itemrect", bufferRect.toString());
                    }
                }
                break;
            case 21:
                subtype = "Movedout";
                mTempType = "Path";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                // Assigned here before use, since the value from case 48 is not available on this
                // path.
                ofdTexts = targetModel.getOfdTexts();
                if (ofdTexts != null && ofdTexts.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    // The key point is taken from the last text's boundary, half a unit past its
                    // lower-right corner: right 40 and bottom 12 give "40.5 12.5".
                    OFDRectF rectF = ofdTexts.get(ofdTexts.size() - 1).getBoundary();
                    mParameters.put("keyPoint", buffer.append(rectF.right + 0.5f).append(" ").append(rectF.bottom + 0.5f).toString());
                }
                mParameters.put("hide", String.valueOf(targetModel.isHide()));
                // The model's index is stored as text alongside the hide flag.
                mParameters.put("index", String.valueOf(targetModel.getIndex()));
                break;
            case 22:
                subtype = "MovedIn";
                mTempType = "Path";
                mTempBoundary = targetModel.getBoundary();
                StringBuffer moveInBuffer = new StringBuffer();
                // The key point sits a quarter unit inside the committed boundary's lower-right
                // corner: right 10 and bottom 20 give "9.75 19.75".
                moveInBuffer.append(mTempBoundary.right - 0.25d).append(" ").append(mTempBoundary.bottom - 0.25d);
                mParameters.put("keyPoint", moveInBuffer.toString());
                mParameters.put("hide", String.valueOf(targetModel.isHide()));
                mParameters.put("index", String.valueOf(targetModel.getIndex()));
                // The connect id is stored as text so the moved-in record can be matched with its
                // counterpart by that value.
                mParameters.put("ConnectID", String.valueOf(targetModel.getConnectID()));
                break;
            case 17:
                subtype = "AddRevisions";
                mTempType = "Highlight";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                ofdTexts = targetModel.getOfdTexts();
                if (ofdTexts != null && ofdTexts.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    OFDRectF rectF = ofdTexts.get(ofdTexts.size() - 1).getBoundary();
                    // Same last-text key point rule as mode 21, but no index is stored.
                    mParameters.put("keyPoint", buffer.append(rectF.right + 0.5f).append(" ").append(rectF.bottom + 0.5f).toString());
                }
                mParameters.put("hide", String.valueOf(targetModel.isHide()));
                break;
            case 18:
                subtype = "DelRevisions";
                mTempType = "Strikeout";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                //获取关键点
                ofdTexts = targetModel.getOfdTexts();
                if (ofdTexts != null && ofdTexts.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    OFDRectF rectF = ofdTexts.get(ofdTexts.size() - 1).getBoundary();
                    // Same last-text key point rule, paired with the Strikeout type.
                    mParameters.put("keyPoint", buffer.append(rectF.right + 0.5f).append(" ").append(rectF.bottom + 0.5f).toString());
                }
                mParameters.put("hide", String.valueOf(targetModel.isHide()));
                break;
            case 20:
                subtype = "Replace";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                mTempType = "Strikeout";
                ofdTexts = targetModel.getOfdTexts();
                if (ofdTexts != null && ofdTexts.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    OFDRectF rectF = ofdTexts.get(ofdTexts.size() - 1).getBoundary();
                    // This key point has no horizontal offset and drops 1.5 below the last text:
                    // right 40 and bottom 12 give "40.0 13.5".
                    mParameters.put("keyPoint", buffer.append(rectF.right).append(" ").append(rectF.bottom + 1.5f).toString());
                }
                mParameters.put("hide", String.valueOf(targetModel.isHide()));
                break;
            case 19:
                subtype = "InsertLine";
                mTempType = "Path";
                mTempBoundary = targetModel.getBoundary();
                StringBuffer insertBuffer = new StringBuffer();
                // Same quarter-unit inset as mode 22, computed from the committed boundary.
                insertBuffer.append(mTempBoundary.right - 0.25d).append(" ").append(mTempBoundary.bottom - 0.25d);
                mParameters.put("keyPoint", insertBuffer.toString());
                mParameters.put("hide", String.valueOf(targetModel.isHide()));
                break;
            case 40:
                // Link records keep an empty subtype and add no parameters.
                mTempType = "Link";
                mTempBoundary = getTextAnnotBoundary(targetModel);
                break;
            default:
                return null;
        }

        // When an appearance is wanted, a missing boundary aborts the conversion with null rather
        // than producing a record without one.
        if (path && mTempBoundary == null) {
            return null;
        }

        // Modes that did not build an appearance in their case get the default createPath result
        // here; this runs only when path is set.
        if (mTempAppearance == null && path) {
            mTempAppearance = PathUtils.createPath(mOFDViewCore, targetModel);
        }

        if (path) {
            // The boundary is passed with theta to getMinOFDRectRotate only when path is set; when
            // path is false the boundary stays as chosen in the switch.
            mTempBoundary = Utils.getMinOFDRectRotate(mTempBoundary, mTempTheta);
            if (targetModel.getNewFragments() != null) {
                // formattext is added only when the model has new fragments and only on the path
                // branch.
                mParameters.put("formattext", Utils.getTextFragmentlist(targetModel));
            }
        }
        if (mode == 50) {
            // The sticky note's minimum size is taken from the computed boundary, after the
            // rotation step when path is set, even though the record itself uses the folded
            // boundary below.
            targetModel.setMinWidth(mTempBoundary.width());
            targetModel.setMinHeight(mTempBoundary.height());
        }
        // TextUtils.isEmpty treats null and zero-length alike, so the name key appears only for a
        // model that has a non-empty name id.
        if (!TextUtils.isEmpty(targetModel.getNameID())) {
            mParameters.put("name", targetModel.getNameID());
        }
        OFDAnnotation ofdAnnotation = new OFDAnnotation();
        // The record takes the model's id and current remark, which for mode 51 was just
        // overwritten with the text content.
        ofdAnnotation.setId(targetModel.getId());
        ofdAnnotation.setType(mTempType);
        ofdAnnotation.setRemark(targetModel.getRemark());
        ofdAnnotation.setSubtype(subtype);
        //便签使用折叠后的边界
        if (mode != 51 &&
                mode != 50) {
            // Every mode other than 50 and 51 stores the boundary computed above.
            ofdAnnotation.setBoundary(mTempBoundary);
        } else {
            // A new OFDRectF is built from the folded boundary rather than storing that object
            // directly.
            ofdAnnotation.setBoundary(new OFDRectF(targetModel.getStickyFoldBoundary()));
        }
        ofdAnnotation.setVisible(targetModel.isVisible());
        // The page is the one chosen at the top, so a temp-changed model is recorded on its temp
        // page.
        ofdAnnotation.setPage(pageIndex);
        ofdAnnotation.setParameters(mParameters);
        if (path) {
            // The appearance is attached only when path is set; without it the record has
            // parameters and boundary only.
            ofdAnnotation.setAppearance((ArrayList<GraphicUnit>) mTempAppearance);
        }
        // User info is applied after all other fields are set, just before the record is returned.
        Utils.setUserInfo(targetModel, ofdAnnotation);
        return ofdAnnotation;
    }

}
