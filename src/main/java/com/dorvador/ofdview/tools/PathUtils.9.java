/*
 * Turns text-style annotation data into OFD graphic units and reads such units back into an
 * AnnotationModel. calcuMultiText wraps formatted text fragments into line text boxes and
 * underline paths, then sizes a signature block. While laying out, it asks isAgainCompress after
 * every line whether the caller should retry at a smaller scale. createNoteBoxPath adds a frame
 * and a callout path to the list from createAreaTextObject, using note points that
 * parseTextAnnotAttr partly fills from the "Vertices" parameter. analyseAppearance and
 * parseTextAnnotAttr copy stroke, image, fragment and vertex data from an OFDAnnotation into the
 * model.
 */
package com.dorvador.ofdview.tools;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.cmd.Dom;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDColor;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.document.models.graphic.OFDImage;
import com.dorvador.ofdview.document.models.graphic.OFDPath;
import com.dorvador.ofdview.document.models.graphic.OFDTextbox;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.TextFragment;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields, so each call works on its arguments alone.
 */
public class PathUtils {
    /**
     * Heights and widths here are in tenfold units (annoRect sides are multiplied by 10 to
     * compare), and signTotalHeight is the running top of the next line. It returns null when one
     * wide glyph plus both paddings cannot fit the width. It returns {height so far,
     * crutchNoScale} as soon as isAgainCompress reports overflow. Otherwise it returns {final
     * height, signature extent}. Text boxes and underline paths are appended to objectList as they
     * are made, so the list keeps them even after an early return.
     */
    private static float[] calcuMultiText(AnnotationModel model, List<GraphicUnit> objectList, float crutchNoScale, OFDRectF annoRect, OFDViewCore miaokeOfdView, float crutchConst_5, float firstLineFontAscender, List<TextFragment> fragments, float scale, float repeatCountSub, Paint mPain, float signTotalHeight, float lineSpace, Paint crutchTimePaint) {
        // Holds the width of the most recent laid-out line, reset to 0 by an empty fragment; after
        // the loop it feeds the remaining-width check at the signature step.
        float signTextWidth = 0;
        float signTimeWidth = 0;//签章时间
        float signCreatorWidth = 0;//标注人
        // Keeps the line height of the last processed fragment, which is later handed to
        // getSignObject.
        float lineHeight = 0;
        // One clone per wrapped line or per empty fragment. It is stored on the model only when
        // the method runs to the end, so a null or early return leaves the model's previous
        // fragments in place.
        List<TextFragment> newFragments = new ArrayList<>();
        for (int fagmentIndex = 0; fagmentIndex < fragments.size(); fagmentIndex++) {
            TextFragment mTextFragment = fragments.get(fagmentIndex);
            // The paint size is ten times the converted font size, so measured widths are already
            // in the same tenfold units as annoRect.width() * 10; positions are divided by 10 when
            // stored.
            float fontSize = Utils.pt2mm(mTextFragment.getFontSize()) * scale;
            float realFontSize = fontSize;
            mPain.setTextSize(fontSize * 10);
            int aNumberCharacter = '数';//数
            float aNumberFontWidth = mPain.measureText((char) aNumberCharacter + "");//字符对应的宽度
            // Example: annoRect width 5 gives 50 units; a glyph measuring 45 with crutchConst_5 of
            // 5 needs 55, so the method gives up with null and the caller must handle that.
            if ((annoRect.width() * 10) < (aNumberFontWidth + 2 * crutchConst_5)) {
                return null;
            }

            Paint.FontMetrics lineDraPaintMetrics = mPain.getFontMetrics();

            String str = mTextFragment.getContent();
            // Bottom minus top covers the full glyph extent including descent, which is more than
            // the font size alone.
            lineHeight = lineDraPaintMetrics.bottom - lineDraPaintMetrics.top;
            int begin = 0; //换行后子段字符串的起点

            // Formats path coordinates with at most four decimals, no grouping and half-up
            // rounding, e.g. 1.23456 becomes "1.2346".
            DecimalFormat df = new DecimalFormat("0.####");
            df.setGroupingUsed(false);
            df.setRoundingMode(RoundingMode.HALF_UP);
            // An empty fragment still takes one line height (plus spacing when it is not the first
            // fragment), so blank lines keep their vertical space, and it is cloned unchanged into
            // newFragments.
            if (TextUtils.isEmpty(str) || str.length() == 0) {
                if (fagmentIndex > 0) signTotalHeight += lineSpace;
                signTotalHeight += lineHeight;

                // The overflow check also runs after blank lines, since they grow the height too.
                boolean isAuto = isAgainCompress(miaokeOfdView, scale, repeatCountSub, signTotalHeight, crutchNoScale, annoRect);
                if (isAuto) {
                    float[] result = {signTotalHeight, crutchNoScale};
                    return result;
                }
                newFragments.add(mTextFragment.clone());
                signTextWidth = 0;
                continue;
            }

            // Each pass emits one wrapped line, and begin moves past the characters that fit.
            while (begin < str.length()) {
                // Line spacing goes before every line except the very first line of the first
                // fragment.
                if (fagmentIndex > 0 || begin > 0) signTotalHeight += lineSpace;
                float leftTop_x = crutchConst_5;
                // metrics.top is negative, so the baseline lies below the current top by the
                // ascent; e.g. running height 0 and top -30 give baseline 30.
                float baseLineY = signTotalHeight - lineDraPaintMetrics.top;
                float baseLineY_bottom_for_annadata = baseLineY + lineDraPaintMetrics.bottom;

                int t = begin;
                // breakText counts how many characters from begin fit in the width minus left and
                // right padding, measuring forward.
                begin = begin + mPain.breakText(str, begin, str.length(), true, (annoRect.width() * 10) - 2 * crutchConst_5, null);
                String data = str.substring(t, begin);

                OFDTextbox.TextCode textCode = new OFDTextbox.TextCode();
                textCode.setText(data);
                // Coordinates go back to model units by dividing by 10; x is the left padding.
                textCode.setX(leftTop_x / 10);
                textCode.setY(baseLineY / 10);
                // DeltaX lists the advance of every character except the last, space-separated.
                // For "abc" with widths 10 and 12 it becomes "1.0 1.2", a two-character line gets
                // one value, and a single character gets none.
                if (data.length() == 2) {
                    textCode.setDeltaX(String.valueOf(mPain.measureText(data, 0, 1) / 10));
                } else if (data.length() > 2) {
                    StringBuffer deltax = new StringBuffer();
                    for (int j = 0; j < data.length(); j++) {
                        if (j < data.length() - 1) {
                            deltax.append(mPain.measureText(data, j, j + 1) / 10);
                            if (j < data.length() - 2) {
                                deltax.append(" ");
                            }
                        }
                        textCode.setDeltaX(deltax.toString());
                    }
                }

                OFDTextbox textObj = new OFDTextbox();
                List<OFDTextbox.TextCode> templates = new ArrayList<OFDTextbox.TextCode>();
                templates.add(textCode);
                textObj.setTextCode(templates);

                OFDColor anoFontColor = new OFDColor();
                anoFontColor.setColor(mTextFragment.getFontColor());
                // The text box opacity comes from the alpha channel of the fragment's font color.
                int alpha = Color.alpha(mTextFragment.getFontColor());
                textObj.setAlpha(alpha);

                textObj.setFill(true);
                textObj.setFillColor(anoFontColor);

                textObj.setItalic(mTextFragment.isFontItalic());
                textObj.setBold(mTextFragment.isFontBold());
                // The stored font size is the converted and scaled size, not the tenfold paint
                // size.
                textObj.setFontSize(realFontSize);
                textObj.setFontName(model.getFontName());
                textObj.setFamilyName(model.getFontName());

                // This is the last line's width when the loop ends, which the signature step adds
                // to its width check.
                signTextWidth = mPain.measureText(data);
                // Width includes both paddings and is converted to model units.
                float objectWidth = signTextWidth + 2 * crutchConst_5;
                objectWidth /= 10;

                OFDRectF annRect = null;
                float objectLeft = 0;
                // "Middle" or "Center" centers the box and "Right" pushes it to the right edge;
                // any other value, including null, keeps it at 0. Example: rect width 40 and
                // object width 30 give left 5 centered or 10 right-aligned.
                String horizon = model.getHorizontAlalignment();
                if ("Middle".equals(horizon) || "Center".equals(horizon)) {//居中
                    objectLeft = (annoRect.width() - objectWidth) / 2;
                } else if ("Right".equals(horizon)) {//居右
                    objectLeft = annoRect.width() - objectWidth;
                }
                // The boundary starts at top 0 and reaches the line's bottom, because the TextCode
                // baseline is already measured from the top of the text block.
                annRect = new OFDRectF(objectLeft, 0, objectLeft + objectWidth, baseLineY_bottom_for_annadata / 10);
                textObj.setBoundary(annRect);
                objectList.add(textObj);

                //保存换行之后的Framents
                TextFragment newFragment = mTextFragment.clone();
                // The clone carries only this line's substring, so the model ends up with one
                // fragment per drawn line.
                newFragment.setContent(data);
                newFragments.add(newFragment);

                // The underline runs along the bottom of the line box, from the left padding to
                // the object width minus that padding, in model units.
                if (mTextFragment.isFontUnderline()) {
                    String start_x = df.format(leftTop_x / 10);
                    String start_y = df.format(baseLineY_bottom_for_annadata / 10);
                    String end_x = df.format(objectWidth - leftTop_x / 10);
                    String end_y = df.format(baseLineY_bottom_for_annadata / 10);
                    OFDPath objectPath = new OFDPath();
                    //set strock color , same with text color
                    objectPath.setStroke(true);
                    objectPath.setStrokeColor(anoFontColor);
                    //set fill color
                    objectPath.setFill(false);
                    objectPath.setFillColor(anoFontColor);
                    // The stroke width follows the layout scale.
                    objectPath.setLineWidth(0.5f * scale);
                    // The path uses the OFD abbreviated syntax: move to the start, then a line to
                    // the end.
                    objectPath.setPathData("M " + start_x + " " + start_y + " L " + end_x + " " + end_y + " ");
                    objectPath.setBoundary(new OFDRectF(objectLeft, 0, objectLeft + objectWidth, baseLineY_bottom_for_annadata / 10));
                    objectPath.setAlpha(alpha);
                    objectList.add(objectPath);
                }

                // Height grows after the line is emitted, so the next line's top starts below it.
                signTotalHeight += lineHeight;

                // Checked after every line, so layout stops at the first line that overflows.
                boolean isAuto = isAgainCompress(miaokeOfdView, scale, repeatCountSub, signTotalHeight, crutchNoScale, annoRect);
                if (isAuto) {
                    float[] result = {signTotalHeight, crutchNoScale};
                    return result;
                }

            }

        }//fagmentindex

        // Signature text uses its own paint, sized from the sign font size in the same tenfold
        // units.
        crutchTimePaint.setTextSize(Utils.pt2mm(model.getSignFontSize()) * scale * 10);  //印章的字体大小
        Paint.FontMetrics crutchTimePaintMetrics = crutchTimePaint.getFontMetrics();
        // signLineHeight is the full height of one signature row, passed on to getSignObject.
        float signLineHeight = crutchTimePaintMetrics.bottom - crutchTimePaintMetrics.top;

        int aNumberCharacter = '数';//数
        float aNumberFontWidth = crutchTimePaint.measureText((char) aNumberCharacter + "");//字符对应的宽度
        // Indents are given in counts of one wide glyph; e.g. indent 2 with a glyph width of 40
        // gives 80 units.
        float STAMP_SignCreatorIndent = model.getSignIndent() * aNumberFontWidth;
        float STAMP_SignTimeIndent = miaokeOfdView.getSignTimeIndentation() * aNumberFontWidth;

        // crutchNoScale serves as the minimum for every signature extent computed below.
        float sigHeight = crutchNoScale;
        //签章宽度
        String signType = model.getSignType();
        // The signature block is measured and added only when a sign type is set; otherwise the
        // text height is returned with crutchNoScale.
        if (!TextUtils.isEmpty(signType)) {
            String creator = model.getCreator();
            String signTime = model.getSignTime();
            signCreatorWidth = 0;
            signTimeWidth = 0;
            if (!TextUtils.isEmpty(creator)) {
                signCreatorWidth = crutchTimePaint.measureText(creator); //标注人
            }
            if (!TextUtils.isEmpty(signTime)) {
                signTimeWidth = crutchTimePaint.measureText(signTime); //签章时间
            } else {
                STAMP_SignTimeIndent = 0;
            }


            // Single line: creator indent + creator + time indent + time + both paddings, floored
            // at crutchNoScale; e.g. 0 + 100 + 40 + 200 + 10 = 350 beats a floor of 300.
            if (signType.equals("Text")) {
                if (model.isSignSingleLine()) {
                    //单行
                    float doubleSubCrutch = crutchConst_5 * 2;
                    sigHeight = STAMP_SignCreatorIndent + signCreatorWidth + STAMP_SignTimeIndent + signTimeWidth + doubleSubCrutch;
                    if (sigHeight <= crutchNoScale) {
                        sigHeight = crutchNoScale;
                    }
                } else {
                    //多行
                    float doubleSubCrutch = crutchConst_5 * 2;
                    //签名
                    sigHeight = STAMP_SignCreatorIndent + signCreatorWidth + doubleSubCrutch;
                    if (sigHeight <= crutchNoScale) {
                        sigHeight = crutchNoScale;
                    }
                    //签章时间
                    float signTimeHeight = STAMP_SignCreatorIndent + signTimeWidth + doubleSubCrutch;
                    if (signTimeHeight <= sigHeight) {
                        signTimeHeight = sigHeight;
                    }
                    sigHeight = signTimeHeight;
                }
            } else if (signType.equals("Image") || signType.equals("ImageWithoutTime")) { //如果是图片的签章
                if (model.isSignSingleLine()) {
                    //单行
                    if (model.getSignRectF() == null) {
                        sigHeight = crutchNoScale;
                    } else {
                        float doubleSubCrutch = crutchConst_5 * 2;
                        float signHeight = model.getSignRectF().width() * scale * 10;
                        sigHeight = STAMP_SignCreatorIndent +
                                signHeight + STAMP_SignTimeIndent + signTimeWidth + doubleSubCrutch;
                        if (sigHeight <= crutchNoScale) {
                            sigHeight = crutchNoScale;
                        }
                    }
                } else {
                    //多行
                    if (model.getSignRectF() == null) {
                        sigHeight = crutchNoScale;
                    } else {
                        float signHeight = model.getSignRectF().width() * scale * 10; //签名
                        float doubleSubCrutch = crutchConst_5 * 2;
                        sigHeight = STAMP_SignCreatorIndent + signHeight + doubleSubCrutch;
                        if (sigHeight <= crutchNoScale) { //最终得到的高度，与自动压缩高度对比，得到最终结果
                            sigHeight = crutchNoScale;
                        }
                        //签章时间
                        float signTimeHeight = STAMP_SignCreatorIndent + signTimeWidth + doubleSubCrutch;
                        if (signTimeHeight <= sigHeight) {
                            signTimeHeight = sigHeight;
                        }
                        sigHeight = signTimeHeight;
                    }
                }
            } else if (signType.equals("TextWithoutTime")) {

                // Only the creator row is measured for this type.
                float doubleSubCrutch = crutchConst_5 * 2;
                //签名
                sigHeight = STAMP_SignCreatorIndent + signCreatorWidth + doubleSubCrutch;
                if (sigHeight <= crutchNoScale) {
                    sigHeight = crutchNoScale;
                }

            } else if (signType.equals("Time")) {

                // Only the time row is measured for this type, with the creator indent in front.
                float doubleSubCrutch = crutchConst_5 * 2;
                //签章时间
                sigHeight = STAMP_SignCreatorIndent + signTimeWidth + doubleSubCrutch;
                if (sigHeight <= crutchNoScale) {
                    sigHeight = crutchNoScale;
                }
            }

            float sigHeightWithtoutSub = sigHeight + signTextWidth + 2 * crutchConst_5;
            if (sigHeightWithtoutSub < annoRect.width() * 10) {
                //当宽度还有剩余的时候
                miaokeOfdView.isSignMultiLine();
            }

            // The value returned by getSignObject becomes the new total height, so signature rows
            // add to the text height.
            float signheight = getSignObject(miaokeOfdView, model, signTotalHeight, lineSpace, null, signTimeWidth, signCreatorWidth, annoRect, objectList, signLineHeight, crutchConst_5, STAMP_SignTimeIndent, scale, false, lineHeight);
            signTotalHeight = signheight;
        }

        // The second element is the signature extent, never below crutchNoScale when a sign type
        // was processed.
        float[] result = {signTotalHeight, sigHeight};
        // newFragments replaces the model's wrapped fragments only on this path.
        model.setNewFragments(newFragments);
        return result;
    }

    /**
     * True only when auto scale is on, scale is still above repeatCountSub so shrinking is still
     * possible, and either the height exceeds annoRect height × 10 or a positive crutchNoScale
     * exceeds width × 10. Example: scale 1, step 0.1, height 520 against a rect height of 50 (500)
     * gives true.
     */
    private static boolean isAgainCompress(OFDViewCore miaokeOfdView, float scale, float repeatCountSub, float signTotalHeight, float crutchNoScale, OFDRectF annoRect) {
        if (miaokeOfdView.isTextAutoScale()) {
            if (scale - repeatCountSub > 0 && //压缩有效
                    (signTotalHeight > annoRect.height() * 10 || (crutchNoScale > 0 && crutchNoScale > annoRect.width() * 10))) { //压缩有效的还是  默认高度 > 水印的高度
                return true;
            }
        }
        return false;
    }


    /**
     * Starts from the list built by createAreaTextObject and returns null when that list is null.
     * It then appends a frame path, and a callout path when all four note points are set.
     */
    private static List<GraphicUnit> createNoteBoxPath(OFDViewCore miaokeOfdView, AnnotationModel model) {
        List<GraphicUnit> noteBoxObjects = null;
        //上半部分
        noteBoxObjects = createAreaTextObject(miaokeOfdView, model, null, null, false, true);

        if (noteBoxObjects == null)
        {
            return null;
        }

        int newColor = model.getFrameColor(); //边框颜色
        float plineWidth = model.getFramewidth();
        OFDRectF nboundary = model.getBoundary(); //父边界对应的边界
        OFDRectF annoRect = model.getNoteBoundary(); //注释的内部边界

        DecimalFormat df = new DecimalFormat("0.####");
        df.setGroupingUsed(false);
        df.setRoundingMode(RoundingMode.HALF_UP);

        //左上角顶点,而非边框的顶点
        String static_x0, static_y0, static_x1, static_y1, static_x2, static_y2, static_x3, static_y3, static_x4, static_y4;

        // A stroke is centered on its path, so each frame vertex is inset by half the line width
        // to keep the stroke inside the note rect; e.g. width 40 and line width 2 give x from 1 to
        // 39.
        static_x0 = df.format(0 + plineWidth / 2); //0->1
        static_y0 = df.format(0 + plineWidth / 2);
        static_x1 = df.format(annoRect.width() - plineWidth / 2); //1-2
        static_y1 = df.format(0 + plineWidth / 2);
        static_x2 = df.format(annoRect.width() - plineWidth / 2);  //2-3
        // Vertex 2 is the midpoint of the right edge, so the frame has five points running
        // clockwise from the top-left.
        static_y2 = df.format(annoRect.height() / 2);
        static_x3 = df.format(annoRect.width() - plineWidth / 2); //3-4
        static_y3 = df.format(annoRect.height() - plineWidth / 2);
        static_x4 = df.format(0 + plineWidth / 2);  //4-0
        static_y4 = df.format(annoRect.height() - plineWidth / 2);

        //边框
        OFDPath objectPath = new OFDPath();
        objectPath.setStroke(true);
        OFDColor anoFontColor = new OFDColor();
        anoFontColor.setColor(newColor);
        objectPath.setStrokeColor(anoFontColor);
        objectPath.setFill(false);
        objectPath.setFillColor(anoFontColor);
        objectPath.setLineWidth(plineWidth);
        int alpha = 255;

        objectPath.setPathData("M " +
                static_x0 + " " + static_y0 + " " +
                "L " + static_x1 + " " + static_y1 + " " + "" +
                "L " + static_x2 + " " + static_y2 + " " +
                "L " + static_x3 + " " + static_y3 + " " +
                "L " + static_x4 + " " + static_y4 + " " +
                "C ");


        float ToBaseLeft_X_Width = 0, ToBaseLeft_Y_Height = 0;
        // The frame boundary sits at the note rect's offset from the model boundary; e.g. boundary
        // left 100 and note left 110 give 10.
        ToBaseLeft_X_Width = annoRect.left - model.getBoundary().left;
        ToBaseLeft_Y_Height = annoRect.top - model.getBoundary().top;
        //相对父边界的高度

        OFDRectF objectRect = new OFDRectF(ToBaseLeft_X_Width, ToBaseLeft_Y_Height, //确定主要是确定 tx ty
                ToBaseLeft_X_Width + annoRect.width(), ToBaseLeft_Y_Height + annoRect.height());
        objectPath.setBoundary(objectRect);
        objectPath.setAlpha(alpha);

        noteBoxObjects.add(objectPath);


        //下部分
        PointF noteTriPoint1 = model.getNoteTriPointf1();
        PointF noteTriPoint2 = model.getNoteTriPointf2();
        PointF noteBoxCenter = model.getNoteBoxCenter();
        PointF noteBoxStart = model.getNoteBoxStart();
        float pointX = model.getPointX(); //尖点的地方
        float pointY = model.getPointY(); //尖点的地方

        // Without any of the four note points, only the frame is drawn.
        if (noteTriPoint1 == null || noteTriPoint2 == null || noteBoxCenter == null || noteBoxStart == null) {
            return noteBoxObjects;
        }

        // Callout points are made relative to the parent boundary's top-left, which is why this
        // path's boundary covers the whole parent at 0,0.
        String tri_p1_x = df.format(noteTriPoint1.x - nboundary.left);
        String tri_p1_y = df.format(noteTriPoint1.y - nboundary.top);
        String tri_p2_x = df.format(pointX - nboundary.left);//相对父边界的点
        String tri_p2_y = df.format(pointY - nboundary.top);
        String tri_p3_x = df.format(noteTriPoint2.x - nboundary.left);
        String tri_p3_y = df.format(noteTriPoint2.y - nboundary.top);

        String first_start_p2_x = df.format(pointX - nboundary.left);//相对父边界的点
        String first_start_p2_y = df.format(pointY - nboundary.top);

        String first_start_p3_x = df.format(noteBoxCenter.x - nboundary.left);//相对父边界的点
        String first_start_p3_y = df.format(noteBoxCenter.y - nboundary.top);

        String second_start_p1_x = df.format(noteBoxStart.x - nboundary.left);//相对父边界的点
        String second_start_p1_y = df.format(noteBoxStart.y - nboundary.top);

        objectPath = new OFDPath();
        objectPath.setStroke(true);
        objectPath.setStrokeColor(anoFontColor);
        objectPath.setFill(false);
        objectPath.setFillColor(anoFontColor);
        objectPath.setLineWidth(plineWidth);

        // Two subpaths: a triangle outline from point 1 to the tip to point 2, then a second
        // stroke from the tip through the box center to the box start.
        objectPath.setPathData("M " +
                tri_p1_x + " " + tri_p1_y + " " +
                "L " + tri_p2_x + " " + tri_p2_y + " " + "" +
                "L " + tri_p3_x + " " + tri_p3_y + " " +
                "M " + first_start_p2_x + " " + first_start_p2_y + " " +
                "L " + first_start_p3_x + " " + first_start_p3_y + " " +
                "L " + second_start_p1_x + " " + second_start_p1_y + " "
        );

        objectRect = new OFDRectF(0, 0, nboundary.width(), nboundary.height());//直接贴图 ，不需要偏移
        objectPath.setBoundary(objectRect);
        objectPath.setAlpha(alpha);
        noteBoxObjects.add(objectPath);

        return noteBoxObjects;
    }


    /**
     * Builds a single-line text box with no wrapping: x is 0, the baseline sits one ascent below
     * the top, and the boundary is annotRect as given. signCreator must be non-null because its
     * length is read.
     */
    public static OFDTextbox createSignText(AnnotationModel model, String signCreator, OFDRectF annotRect, float scale) {
        Paint mPain = new Paint();
        float fontSize = Utils.pt2mm(model.getSignFontSize()) * scale;
        float realFontSize = fontSize;
        mPain.setTextSize(fontSize * 10);
        // The typeface is set before reading metrics and widths so that they match the chosen
        // font.
        Utils.setPaintTypeface(mPain, model.isBold(), model.isItalic(), Dom.getFontPath(model.getFontName()));

        Paint.FontMetrics lineDraPaintMetrics = mPain.getFontMetrics();

        float signTotalHeight = 0;
        float leftTop_x = 0;
        // With the running height at 0, the baseline equals the ascent (minus a negative top).
        float baseLineY = signTotalHeight - lineDraPaintMetrics.top;


        OFDTextbox.TextCode textCode = new OFDTextbox.TextCode();
        textCode.setText(signCreator);
        textCode.setX(leftTop_x);
        textCode.setY(baseLineY / 10);
        // DeltaX follows the same rule as in calcuMultiText: advances of all characters but the
        // last, in model units.
        if (signCreator.length() == 2) {
            textCode.setDeltaX(String.valueOf(mPain.measureText(signCreator, 0, 1) / 10));
        } else if (signCreator.length() > 2) {
            StringBuffer deltax = new StringBuffer();
            for (int j = 0; j < signCreator.length(); j++) {
                if (j < signCreator.length() - 1) {
                    deltax.append(mPain.measureText(signCreator, j, j + 1) / 10);
                    if (j < signCreator.length() - 2) {
                        deltax.append(" ");
                    }
                }
                textCode.setDeltaX(deltax.toString());
            }
        }

        OFDTextbox textObj = new OFDTextbox();
        List<OFDTextbox.TextCode> templates = new ArrayList<OFDTextbox.TextCode>();
        templates.add(textCode);
        textObj.setTextCode(templates);

        OFDColor anoFontColor = new OFDColor();
        anoFontColor.setColor(model.getSignFontColor());
        // Opacity comes from the alpha channel of the sign font color.
        int alpha = Color.alpha(model.getSignFontColor());
        textObj.setAlpha(alpha);

        textObj.setFill(true);
        textObj.setFillColor(anoFontColor);

        textObj.setItalic(model.isItalic());
        textObj.setBold(model.isBold());
        textObj.setFontSize(realFontSize);
        textObj.setBoundary(annotRect);
        textObj.setFontName(model.getFontName());
        textObj.setFamilyName(model.getFontName());

        return textObj;
    }


    /**
     * 生成签章图片对象
     *
     * @param signRect 签章的原始范围
     * @param signBase 签章资源在ofd中的id
     * @param left     签章的left
     * @param lastDY   签章的top
     * @param signAro  取其透明度的颜色
     * @param scale    缩放因子
     */
    public static OFDImage createSignImage(RectF signRect, long signBase, float left, float lastDY, int signAro, float scale) {
        OFDImage pathObject = new OFDImage();

        int alpha = Color.alpha(signAro);
        pathObject.setAlpha(alpha);
        Matrix mMatrixTemp = new Matrix();
        mMatrixTemp.setScale(signRect.width() * scale, signRect.height() * scale);
        pathObject.setBoundary(new OFDRectF(left, lastDY, left + signRect.width() * scale, lastDY + signRect.height() * scale));
        pathObject.setCTM(MatrixUitls.matrixToCTM(mMatrixTemp));
        pathObject.setResourceID(signBase);
        return pathObject;
    }

    /**
     * Reads only the first appearance unit. A path supplies color, width, type, fill and stroke
     * flags and dash lengths; an image supplies resource id, mask and a color. A missing or
     * untyped first unit sets mode 100.
     */
    public static void analyseAppearance(OFDAnnotation annoation, AnnotationModel model) {
        List<GraphicUnit> templates = annoation.getAppearance();

        // With no appearance, mode 33 falls through both blocks and leaves the model unchanged;
        // any other mode becomes 100.
        if ((templates == null || templates.size() == 0) && model.getMode() != 33) {
            model.setMode(100);
            return;
        }

        if (templates != null && templates.size() > 0) {
            GraphicUnit templateObject = templates.get(0);
            if (templateObject != null && !TextUtils.isEmpty(templateObject.getType())) {
                if (templateObject instanceof OFDPath) {
                    OFDPath ofdPath = (OFDPath) templateObject;
                    OFDColor color = ofdPath.getStrokeColor();
                    int coloInt = color.getColor();
                    // The color's RGB is kept but the alpha comes from the path unit itself.
                    int newColor = Color.argb(ofdPath.getAlpha(), Color.red(coloInt), Color.green(coloInt), Color.blue(coloInt));

                    model.setColor(newColor);
                    model.setWidth(ofdPath.getLineWidth());
                    model.setType(ofdPath.getType());
                    model.setPathFill(ofdPath.isFill());
                    model.setPathStrock(ofdPath.isStroke());

                    model.setAppearance(annoation.getAppearance());

                    String dashPath = ofdPath.getDashPattern();
                    if (!TextUtils.isEmpty(dashPath)) {

                        // Dash entries are split on single spaces, e.g. "3 2" gives {3.0, 2.0}; a
                        // non-numeric entry throws NumberFormatException out of this method.
                        String[] array = dashPath.split(" ");
                        if (array != null) {
                            float[] newDashPath = new float[array.length];
                            for (int index = 0; index < array.length; index++) {
                                newDashPath[index] = Float.parseFloat(array[index]);
                            }
                            model.setDashPath(newDashPath);
                        }
                    }
                } else if (templateObject instanceof OFDImage) {
                    OFDImage ofdImage = (OFDImage) templateObject;
                    // Image units get a fixed RGB, and only the alpha is taken from the unit.
                    int objectColor = Color.parseColor("#" + "FF0000FF");
                    int alpha = templateObject.getAlpha();
                    objectColor = Color.argb(alpha, Color.red(objectColor), Color.green(objectColor), Color.blue(objectColor));

                    model.setResourceId(ofdImage.getResourceID());
                    model.setImageMask(ofdImage.getImageMask());
                    model.setColor(objectColor);

                }

            } else
            {
                model.setMode(100);
                return;
            }
        }
    }

    /**
     * 解析文本类批注的格式文本与顶点参数
     *
     * @param annoation 原始annoation对应的数据
     * @param model     上层对应的业务数据
     */

    public static void parseTextAnnotAttr(OFDAnnotation annoation, AnnotationModel model) {
        // Only modes 27, 33, 38, 39 and 51 are processed; all others return at once.
        int anoType = model.getMode();
        if (anoType != 27 && anoType != 33
                && anoType != 38
                && anoType != 39
                && anoType != 51
        )
        {
            return;
        }
        //fragment字段
        List<TextFragment> fragments = null;
        Map paraters = annoation.getParameters();
        if (paraters == null) {
            return;
        }
        // The format text is parsed by parseXMLWithPull, which leaves its fragments on the model
        // for the size check below.
        String formattext = (String) paraters.get("formattext");

        try {
            if (!TextUtils.isEmpty(formattext)) {
                parseXMLWithPull(formattext, model);
                fragments = model.getFragments();

                if (fragments != null && fragments.size() > 0)
                {
                    List<GraphicUnit> objects = annoation.getAppearance();
                    if (objects != null && objects.size() > 0) {
                        // Two lists of distinct sizes are collected: fragment sizes plus the
                        // nonzero sign font size, and the font sizes of text boxes in the
                        // appearance.
                        List<Float> fontSizeSetList = new ArrayList<Float>();
                        List<Float> objectSizeSetList = new ArrayList<Float>();
                        for (int i = 0; i < fragments.size(); i++) {
                            TextFragment fragment = fragments.get(i);
                            float fontSize = fragment.getFontSize();
                            if (!fontSizeSetList.contains(fontSize)) {
                                fontSizeSetList.add(fontSize);
                            }

                            float signFontSize = model.getSignFontSize();
                            if (signFontSize != 0 && !fontSizeSetList.contains(signFontSize)) {
                                fontSizeSetList.add(signFontSize);
                            }
                        }

                        for (int i = 0; i < objects.size(); i++) {
                            GraphicUnit object = objects.get(i);
                            if (object != null && object instanceof OFDTextbox) {
                                OFDTextbox ofdTextbox = (OFDTextbox) object;
                                float fontSize = ofdTextbox.getFontSize();
                                if (!objectSizeSetList.contains(fontSize)) {
                                    objectSizeSetList.add(fontSize);
                                }
                            }
                        }
                        // A single shared size between the two lists is enough to convert every
                        // fragment. Example: a fragment size 5 and a text box size 5 make every
                        // fragment's size mm2pt of its old value.
                        int isAnother = -1;
                        for (int index = 0; index < fontSizeSetList.size(); index++) {
                            float fontSize = fontSizeSetList.get(index);
                            if (objectSizeSetList.contains(fontSize)) {
                                //片段字号与外观字号一致时，片段字号为毫米单位
                                isAnother = 1;
                                break;
                            }
                        }
                        if (isAnother == 1) {
                            for (int i = 0; i < fragments.size(); i++) {
                                TextFragment fragment = fragments.get(i);
                                float fragFontSize = fragment.getFontSize();
                                float mmFontSize = Utils.mm2pt(fragFontSize);
                                fragment.setFontSize(mmFontSize);
                                // The model font size is rewritten for each fragment, so the last
                                // fragment's value is what remains.
                                model.setFontSize(Utils.mm2pt(fragment.getFontSize()));
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any parse or conversion error is printed and swallowed, and the Vertices step still
            // runs.
            e.printStackTrace();
        }
        //Vertices 字段
        if (anoType == 38) {
            // Only mode 38 reads the Vertices parameter.
            try {
                String vertices = (String) paraters.get("Vertices");
                if (!TextUtils.isEmpty(vertices)) {
                    String[] vertices_array = vertices.split(" ");
                    // Exactly 22 space-separated numbers are required; any other count is ignored.
                    // Indices 0–1 give the tip, 2–3 the box center, 4–5 the box start, and 6, 7,
                    // 10 and 15 are passed in that order to OFDRectF.
                    if (vertices_array.length == 22) {
                        float pointX = Float.valueOf(vertices_array[0]);
                        float pointY = Float.valueOf(vertices_array[1]);
                        model.setPointX(pointX);
                        model.setPointY(pointY);
                        model.setNoteBoxCenter(new PointF(Float.valueOf(vertices_array[2]), Float.valueOf(vertices_array[3])));
                        model.setNoteBoxStart(new PointF(Float.valueOf(vertices_array[4]), Float.valueOf(vertices_array[5])));

                        float boundaryX = Float.valueOf(vertices_array[6]);
                        float boundaryY = Float.valueOf(vertices_array[7]);
                        float boundaryWidth = Float.valueOf(vertices_array[10]);
                        float boundaryHeight = Float.valueOf(vertices_array[15]);
                        model.setNoteBoundary(new OFDRectF(boundaryX, boundaryY, boundaryWidth, boundaryHeight));
                    }
                }
            } catch (Exception e) {
                // A non-numeric vertex throws out of Float.valueOf; it is caught here and the
                // model keeps whatever was set before the failure.
                e.printStackTrace();
            }


        }
    }

}
