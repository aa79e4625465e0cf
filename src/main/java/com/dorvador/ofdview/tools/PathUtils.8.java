/*
 * Builds OFD graphic units for annotation content. createNoteTextObject turns each text fragment
 * of a note into a positioned OFDTextbox, one per line. getSignObject places a signer's stamp
 * image or creator text plus signing time inside the note box, starting from a given vertical
 * position, and returns the position after it so several signatures can be chained. getEmptyPath
 * adds an invisible rectangle covering a boundary. Layout math works on values from Utils.pt2mm
 * multiplied by 10, and every coordinate is divided by 10 again before it is stored. All boxes are
 * relative to the annotation box, with x = 0 at its left edge and y growing downward.
 */
package com.dorvador.ofdview.tools;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.cmd.Dom;
import com.dorvador.ofdview.document.models.OFDColor;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.document.models.graphic.OFDImage;
import com.dorvador.ofdview.document.models.graphic.OFDPath;
import com.dorvador.ofdview.document.models.graphic.OFDTextbox;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.TextFragment;
import com.dorvador.ofdview.models.TextSurface;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; every method works only on its arguments and on the objects it creates.
 */
public class PathUtils {

    //创建批注中的文字对象
    private static List<GraphicUnit> createNoteTextObject(OFDViewCore ofdViewCore, AnnotationModel data) {
        // Returns one textbox per fragment in fragment order, or null (not an empty list) when
        // there are no fragments or the page has no entry in the page size map.
        List<GraphicUnit> graphicUnitList = new ArrayList<>();
        // 批注水平居中和行间距
        float horizontalCenterOffset;
        float pageWidth;
        OFDRectF boundary;
        // During a temporary change the pending boundary, and below the pending page, are used, so
        // a box being moved is laid out at its new position.
        if(data.isTempChange()){
            boundary = data.getTemBoundary();
        }else{
            boundary = data.getBoundary();
        }
        // Spacing and font size are scaled by 10 so that Paint measures in the same units as
        // drawTextY; for example a pt2mm result of 4.2 gives a text size of 42, and a measured
        // width of 84 is stored as 8.4.
        float lineWidth = Utils.pt2mm(data.getLinespacing()) * 10;
        Paint paint = new Paint();
        paint.setTextSize(Utils.pt2mm(data.getFontSize()) * 10);
        String family = Dom.getFontPath(data.getFontName());
        // The typeface must carry the same bold and italic flags as the textboxes, or the measured
        // widths used for alignment and DeltaX would not match what is drawn.
        Utils.setPaintTypeface(paint, data.isBold(), data.isItalic(), family);
        // fm.top is negative (above the baseline) and fm.bottom positive; both feed the baseline
        // and height math below.
        Paint.FontMetrics fm = paint.getFontMetrics();   // 获取尺寸，用于设置注释框高度

        List<TextFragment> fragments = data.getNewFragments();
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        int pageNum = data.isTempChange() ?  data.getTempPage() : data.getPage();
        // Only the presence of the entry matters here; a missing page makes the whole method
        // return null.
        float[] pageSize = (float[]) ofdViewCore.getMapPagesWH().get(pageNum);
        if (pageSize == null) {
            return null;
        }

        // 单行文字高度
        float lineHeight = 0 - fm.top  + fm.bottom - 0;
        // 去掉 2.54mm 内边距后的文字区域
        OFDRectF textRect = new OFDRectF(boundary.left + 2.54f, boundary.top + 2.54f,
                boundary.right - 2.54f, boundary.bottom - 2.54f);
        // DecimalFormat writes at most four decimals, rounded half up, without grouping
        // separators.
        DecimalFormat decimalFormat = new DecimalFormat("0.####");
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // The first line starts at 25.4 scaled units, which is 2.54 after division by 10, the same
        // inset used for textRect.
        float drawTextY = 25.4f;
        // Each line advances y by lineHeight after it and by lineWidth before it, except the
        // first; with lineHeight 50 and lineWidth 20 the lines start at 25.4, 95.4, 165.4.
        for (int i = 0; i < fragments.size(); i++) {
            String text = fragments.get(i).getContent();
            // Replacing an empty line with a space keeps a textbox for it, so blank lines still
            // take up vertical space.
            if(TextUtils.isEmpty(text)){
                //防止空行被忽略
                text = " ";
            }
            if (i > 0) {
                drawTextY += lineWidth;
            }
            //DrawText的基准点是左下角，解析使用的是左上角
            float countDrawY = drawTextY - fm.top;
            // height is the distance from the box top to the bottom of this line's glyphs, not the
            // height of the line alone.
            float height = fm.bottom + countDrawY;
            OFDTextbox.TextCode textCode = new OFDTextbox.TextCode();
            textCode.setText(text);
            textCode.setX(0);
            textCode.setY(countDrawY / 10);

            //设置每个文字的偏移 start
            if (text.length() == 2) {
                textCode.setDeltaX(String.valueOf(paint.measureText(text, 0, 1)/10));
            } else if (text.length() > 2) {
                // For "abc" with widths 10 and 12 the result is "1.0 1.2": space-separated, with
                // no trailing separator after the second-to-last character.
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < text.length(); j++) {
                    if (j < text.length() - 1) {
                        sb.append(paint.measureText(text, j, j + 1)/10);
                        if (j < text.length() - 2) {
                            sb.append(" ");
                        }
                    }
                }
                textCode.setDeltaX(sb.toString());
            }

            //设置每个文字的偏移 end
            List<OFDTextbox.TextCode> list = new ArrayList<>();
            list.add(textCode);

            OFDTextbox textbox = new OFDTextbox();
            textbox.setTextCode(list);
            OFDColor colorSetColor = new OFDColor();
            colorSetColor.setColor(data.getFontColor());
            // Alpha is taken from the same ARGB int as the fill color, so a translucent font color
            // stays translucent.
            textbox.setAlpha(Color.alpha(data.getFontColor()));
            textbox.setFill(true);
            textbox.setFillColor(colorSetColor);

            textbox.setItalic(data.isItalic());
            textbox.setBold(data.isBold());
            // The font size is stored unscaled, in the same units as the coordinates divided by
            // 10.
            textbox.setFontSize(Utils.pt2mm(data.getFontSize()));
            String fontName = data.getFontName();
            textbox.setFontName(fontName);
            textbox.setFamilyName(fontName);

            OFDRectF boundaryMm; //相对于批注框的boundary
            if (!TextUtils.isEmpty(text)) {
                // pageWidth holds this line's measured width, not the page's.
                pageWidth = paint.measureText(text) / 10;
                // 水平方向,Middle or Center,Left,Right
                String horziontAlalignment = data.getHorizontAlalignment();
                if ("Middle".equals(horziontAlalignment) || "Center".equals(horziontAlalignment)) {
                    // 水平居中
                    horizontalCenterOffset = (textRect.width() - pageWidth) / 2.f;
                    // Every box starts at y = 0; the line's vertical place comes only from the
                    // TextCode Y set above.
                    boundaryMm = new OFDRectF(2.54f + horizontalCenterOffset, 0,
                            2.54f + horizontalCenterOffset + pageWidth , height / 10);
                } else if ("Right".equals(horziontAlalignment)) {
                    // 水平居右
                    horizontalCenterOffset = textRect.width() - pageWidth;
                    boundaryMm = new OFDRectF(2.54f + horizontalCenterOffset, 0,
                            2.54f + horizontalCenterOffset + pageWidth , height / 10);
                } else {
                    boundaryMm = new OFDRectF(2.54f, 0,
                            2.54f + pageWidth, height / 10);
                }

            } else {
                boundaryMm = new OFDRectF(0, 0, boundary.width(), boundary.height());
            }

            textbox.setBoundary(boundaryMm);

            graphicUnitList.add(textbox);
            // lineHeight here is fm.bottom - fm.top, so with top -40 and bottom 10 each line takes
            // 50 scaled units before spacing.
            drawTextY += lineHeight;
        }
        return graphicUnitList;
    }

    /**
     * Lays out one signature and returns the advanced countDrawY in scaled units. textWidth is the
     * width of the signing-time text, otherSignTextWidth that of the creator text, and
     * firstSignLeftOffset and signTextPadding are scaled. signOriginSize is unscaled and is
     * multiplied by signScale. X positions are measured back from the right edge as
     * boundary.width() - firstSignLeftOffset / 10 - .... Each unit is appended to graphicUnitList,
     * and a matching TextSurface is appended when textSurfaceList is not null.
     */
    private static float getSignObject(OFDViewCore ofdViewCore, AnnotationModel signData, float countDrawY, float lineWidth,
                                       List<TextSurface> textSurfaceList, float textWidth, float otherSignTextWidth,
                                       OFDRectF boundary, List<GraphicUnit> graphicUnitList, float textHeight,
                                       float firstSignLeftOffset, float signTextPadding, float signScale, boolean firstSign, float signTextEmptyHeight) {
        // text1 is the creator line and text2 the signing time; either may be empty, which skips
        // its row.
        String text1 = signData.getCreator();
        String text2 = signData.getSignTime();

        String signType = signData.getSignType();
        RectF signOriginSize = signData.getSignRectF();
        // 不同行时创建者/印章与签名时间中较宽者的宽度，签名时间对齐时使用
        float maxWidth = 0;

        // isSingleRow becomes true only in the same-line branches; it decides where the time row
        // goes. For images it is set only when signOriginSize is non-null.
        boolean isSingleRow = false;
        // 印章类型为：图片、无时间图片、文字、无时间文字
        if ("Image".equals(signType) || "ImageWithoutTime".equals(signType)) {
            // Zeroing the time size makes the stamp sit flush right with no room kept for the
            // time, and makes the row height come from the stamp alone.
            if ("ImageWithoutTime".equals(signType)) {
                textHeight = 0;
                textWidth = 0;
            }
            //  印章宽高
            if (signOriginSize != null && (signData.getSignResId() != 0 || textSurfaceList != null)) {
                if (signData.isSignSingleLine()) {
                    // 同行
                    isSingleRow = true;
                    float rowDrawY = countDrawY + lineWidth;

                    // 印章需要的高度和宽度
                    float signActualHeight = signOriginSize.height() * 10 * signScale;
                    float allTextHeight = Math.max(signActualHeight, textHeight);

                    // 印章在行内垂直居中
                    float signDrawY = rowDrawY;
                    // A stamp shorter than the text is centred vertically; a 100 stamp in a 140
                    // row drops by 20.
                    if (signActualHeight < allTextHeight) {
                        signDrawY += (allTextHeight - signActualHeight) / 2f;
                    }
                    // 画印章图片
                    float signDrawX;
                    if ("Image".equals(signType)) {
                        // The stamp sits left of the time text with padding; for width 60, offset
                        // 20, stamp 10, padding 30 and time 150, x = 60 - 2 - 10 - 3 - 15 = 30.
                        signDrawX = boundary.width() - firstSignLeftOffset / 10 - signOriginSize.width() * signScale - signTextPadding / 10 - textWidth / 10;
                    } else {
                        signDrawX = boundary.width() - firstSignLeftOffset / 10 - signOriginSize.width() * signScale;
                    }
                    OFDImage ofdImage = createSignImage(signOriginSize, signData.getSignResId(), signDrawX,
                            signDrawY / 10, signData.getSignFontColor(), signScale);
                    graphicUnitList.add(ofdImage);

                    if (textSurfaceList != null) {
                        // 3：图片类型
                        TextSurface signTextSurface = createTextSurface(3, ofdImage.getBoundary(), signData.getSignPic());
                        textSurfaceList.add(signTextSurface);
                    }
                    // 没有文字时按印章高度换行
                    countDrawY = textHeight == 0 ? rowDrawY + signOriginSize.height() * signScale * 10 : rowDrawY;
                } else {
                    // 不同行
                    countDrawY += lineWidth;
                    float countDrawX;
                    if ("Image".equals(signType)) {
                        // maxWidth is the wider of stamp and time, unscaled, so both rows can
                        // align to a common block.
                        maxWidth = Math.max(signOriginSize.width() * signScale, textWidth / 10);
                        // x坐标：批注框最左边为0，向右方向为 + 方向
                        if ("Left".equalsIgnoreCase(ofdViewCore.getSignInsideHorizontal())) {//左对齐
                            countDrawX = boundary.width() - firstSignLeftOffset / 10 - maxWidth;
                        } else if ("Center".equalsIgnoreCase(ofdViewCore.getSignInsideHorizontal())) {//居中对齐
                            // Centre places the stamp's middle at the block's middle; with
                            // maxWidth 15 and stamp 10, x = W - o - 12.5, so the stamp spans to W
                            // - o - 2.5.
                            countDrawX = (boundary.width() - firstSignLeftOffset / 10
                                    - (maxWidth + signOriginSize.width() * signScale) / 2);
                        } else {//右对齐
                            countDrawX = boundary.width() - firstSignLeftOffset / 10 - signOriginSize.width() * signScale;
                        }
                    } else {
                        // A stamp without time is always flush right.
                        countDrawX = boundary.width() - firstSignLeftOffset / 10 - signOriginSize.width() * signScale;
                    }
                    OFDImage ofdImage = createSignImage(signOriginSize, signData.getSignResId(), countDrawX,
                            countDrawY / 10, signData.getSignFontColor(), signScale);
                    graphicUnitList.add(ofdImage);
                    if (textSurfaceList != null) {
                        // 3：图片类型
                        TextSurface signTextSurface = createTextSurface(3,
                                ofdImage.getBoundary(), signData.getSignPic());

                        textSurfaceList.add(signTextSurface);
                    }
                    countDrawY += (signOriginSize.height() * signScale) * 10;
                }
            }
        } else if ("Text".equals(signType) || "TextWithoutTime".equals(signType)) {
            // 文字印章
            if (signData.isSignSingleLine()) {
                // 同行
                isSingleRow = true;
                countDrawY += lineWidth;
                // Without time, the creator text moves fully to the right edge.
                if ("TextWithoutTime".equals(signType)) {
                    textWidth = 0;
                }
                // 第一行处理，只有创建者
                if (!TextUtils.isEmpty(text1)) {
                    // The creator sits left of the time text: x = W - o - time - padding -
                    // creator.
                    float xStart = boundary.width() - firstSignLeftOffset / 10 - textWidth / 10 - signTextPadding / 10 - otherSignTextWidth / 10;

                    OFDTextbox textbox1 = createSignText(signData, text1,
                            new OFDRectF(xStart, (countDrawY) / 10, otherSignTextWidth / 10 + xStart, (countDrawY) / 10 + textHeight / 10), signScale);

                    graphicUnitList.add(textbox1);

                    if (textSurfaceList != null) {
                        // 1：文字类型
                        TextSurface signTextSurface = createTextSurface(1,
                                textbox1.getTextCode(), textbox1.getFontName(), textbox1.getBoundary(),
                                textbox1.getFontSize(), textbox1.getFillColor().getColor(),
                                textbox1.isItalic(), textbox1.isBold());

                        textSurfaceList.add(signTextSurface);
                    }
                    // Only the no-time variant moves down here; for "Text" the time is drawn on
                    // this same row, starting from the same y.
                    if ("TextWithoutTime".equals(signType)) {
                        countDrawY += textHeight;
                    }
                } else if(firstSign){
                    countDrawY += signTextEmptyHeight;
                }
            } else {
                // 不同行
                countDrawY += lineWidth;
                // 第一行处理，只有创建者
                if (!TextUtils.isEmpty(text1)) {
                    float xStart;
                    if ("Text".equals(signType)) {
                        // 不同行情况下，以创建者和签名时间中较长的长度作为起始坐标，两者居中对齐
                        maxWidth = Math.max(otherSignTextWidth / 10, textWidth / 10);
                        // x坐标：批注框最左边为0，向右方向为 + 方向
                        if ("Left".equalsIgnoreCase(ofdViewCore.getSignInsideHorizontal())) {//左对齐
                            xStart = boundary.width() - firstSignLeftOffset / 10 - maxWidth;
                        } else if ("Center".equalsIgnoreCase(ofdViewCore.getSignInsideHorizontal())) {//居中对齐
                            // Centres the creator under the middle of the wider of creator and
                            // time, as the image branch does for the stamp.
                            xStart = boundary.width() - firstSignLeftOffset / 10 - (otherSignTextWidth / 10 + maxWidth) / 2;
                        } else {//右对齐
                            xStart = boundary.width() - firstSignLeftOffset / 10 - otherSignTextWidth / 10;
                        }
                    } else {//"TextWithoutTime".equals(signType)，无时间的直接右对齐
                        xStart = boundary.width() - firstSignLeftOffset / 10 - otherSignTextWidth / 10 ;
                    }

                    OFDTextbox textbox1 = createSignText(signData, text1, new OFDRectF(xStart, (countDrawY) / 10,
                            xStart + otherSignTextWidth / 10, textHeight / 10 + (countDrawY) / 10), signScale);

                    graphicUnitList.add(textbox1);
                    if (textSurfaceList != null) {
                        // 1：文字类型
                        TextSurface signTextSurface = createTextSurface(1,
                                textbox1.getTextCode(), textbox1.getFontName(), textbox1.getBoundary(),
                                textbox1.getFontSize(), textbox1.getFillColor().getColor(),
                                textbox1.isItalic(), textbox1.isBold());

                        textSurfaceList.add(signTextSurface);
                    }
                    countDrawY += textHeight;
                } else if (firstSign){
                    countDrawY += signTextEmptyHeight;
                }
            }
        }

        // "Time" reaches only this block; it starts a new row and is always right aligned, since
        // maxWidth stays 0 for it.
        if ("Image".equals(signType) || "Text".equals(signType) || "Time".equals(signType)) { // 第二行处理，只有签名时间
            if (!TextUtils.isEmpty(text2)) {
                float xStart;
                float timeDrawY;
                float timeRowHeight;
                if(!isSingleRow){
                    countDrawY += lineWidth;
                    timeDrawY = countDrawY;
                    timeRowHeight = textHeight;
                } else if ("Image".equals(signType)) {
                    // 同行时签名时间与印章底部对齐
                    timeRowHeight = Math.max(signOriginSize.height() * signScale * 10, textHeight);
                    timeDrawY = textHeight < timeRowHeight ? timeRowHeight - textHeight + countDrawY : countDrawY;
                } else {
                    timeDrawY = countDrawY;
                    timeRowHeight = textHeight;
                }
                // For separate rows the time uses the same alignment and maxWidth as the stamp or
                // creator row above, so both stay aligned.
                if (("Text".equals(signType) || "Image".equals(signType)) && !signData.isSignSingleLine()) {
                    if ("Left".equalsIgnoreCase(ofdViewCore.getSignInsideHorizontal())) {//左对齐
                        xStart = boundary.width() - firstSignLeftOffset / 10 - maxWidth;
                    } else if ("Center".equalsIgnoreCase(ofdViewCore.getSignInsideHorizontal())) {//居中对齐
                        xStart = boundary.width() - firstSignLeftOffset / 10
                                - (maxWidth + textWidth / 10) / 2;
                    } else {//右对齐
                        xStart = boundary.width() - textWidth / 10 - firstSignLeftOffset / 10;
                    }
                } else {
                    xStart = boundary.width() - textWidth / 10 - firstSignLeftOffset / 10;
                }

                OFDTextbox textbox2 = createSignText(signData, text2, new OFDRectF(xStart, (timeDrawY) / 10,
                        textWidth / 10 + xStart, textHeight / 10 + (timeDrawY) / 10), signScale);

                graphicUnitList.add(textbox2);
                if (textSurfaceList != null) {
                    // 1：文字类型
                    TextSurface signTextSurface = createTextSurface(1,
                            textbox2.getTextCode(), textbox2.getFontName(), textbox2.getBoundary(),
                            textbox2.getFontSize(), textbox2.getFillColor().getColor(),
                            textbox2.isItalic(), textbox2.isBold());

                    textSurfaceList.add(signTextSurface);
                }
                // The advance is the full row height, so a shared image row moves past whichever
                // of stamp and text is taller.
                countDrawY += timeRowHeight;
            }
        }
        return countDrawY;
    }

    /**
     * Appends to the caller's list a zero-alpha, unfilled, transparent-stroked rectangle from
     * (0,0) to the boundary's width and height. Only the boundary's size is used. The path data
     * reads "M 0 0 L w 0 L w h L 0 h C", so 12.34567 is written as 12.3457 and 10.0 as 10.
     */
    public static void getEmptyPath(OFDRectF boundary, List<GraphicUnit> pathList) {

        DecimalFormat decimalFormat = new DecimalFormat("0.####");
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        String startX = decimalFormat.format(0);
        String startY = decimalFormat.format(0);

        String firstPointX = decimalFormat.format(boundary.width());
        String firstPointY = decimalFormat.format(0);

        String secondPointX = decimalFormat.format(boundary.width());
        String secondPointY = decimalFormat.format(boundary.height());

        String thirdPointX = decimalFormat.format(0);
        String thirdPointY = decimalFormat.format(boundary.height());

        OFDPath path = new OFDPath();

        path.setStroke(true);
        OFDColor color = new OFDColor();
        color.setColor(Color.TRANSPARENT);

        path.setStrokeColor(color);
        path.setFill(false);
        path.setFillColor(color);
        path.setLineWidth(0.1f);
        StringBuilder data = new StringBuilder("M ").append(startX).append(" ").append(startY)
                .append(" L ").append(firstPointX).append(" ").append(firstPointY)
                .append(" L ").append(secondPointX).append(" ").append(secondPointY)
                .append(" L ").append(thirdPointX).append(" ").append(thirdPointY)
                .append(" C");
        path.setPathData(data.toString());

        OFDRectF boundaryMm = new OFDRectF(0, 0, boundary.width(), boundary.height());

        path.setBoundary(boundaryMm);
        path.setAlpha(0);
        pathList.add(path);
    }

}
