/*
 * Lays out a free-text annotation from an AnnotationModel as OFD graphic units: one OFDTextbox per
 * wrapped line, an optional underline path per line, optional signature objects, and an optional
 * border rectangle. Sizes are measured with Android Paint in units ten times the page units, and
 * divided by ten when written to OFD objects. The method works out the annotation box from the
 * text, the signature and the page limits, then wraps and places each line top to bottom. It
 * writes the final box and the wrapped fragments back to the model, and mirrors each drawn object
 * into textSurfaceList when one is supplied.
 */
package com.dorvador.ofdview.tools;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.cmd.Dom;
import com.dorvador.ofdview.document.models.OFDColor;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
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
 * 不规则路径计算工具包
 */

public class PathUtils {

    //自由文本
    public static List<GraphicUnit> createFreedomTextObject(OFDViewCore ofdViewerCore, AnnotationModel model
            , List<TextSurface> textSurfaceList, int[] resultCode, boolean needReset) {
        List<GraphicUnit> units = new ArrayList<>();
        OFDRectF boundary;
        int page;
        // A pending temporary change takes priority, so layout starts from the temporary boundary
        // and page instead of the committed ones.
        if (model.isTempChange()) {
            boundary = model.getTemBoundary();
            page = model.getTempPage();
        } else {
            boundary = model.getBoundary();
            page = model.getPage();
        }
        // Paddings and line spacing are scaled by ten to match Paint measurements. For example, a
        // horizontal padding of 2 becomes 20 scaled units, and 40 across both sides.
        float paddingH = model.getTextPaddingHorizontal() * 10f;
        float paddingV = model.getTextPaddingVertical() * 10f;
        float linespacing = Utils.pt2mm(model.getLinespacing()) * 10f;
        float lineHeight;
        float signTimeWidth = 0;
        float signCreatorWidth = 0;
        // The signature paint uses the same typeface as the body text but its own size. Its line
        // height, bottom minus top, is reserved for each signature text line.
        float signFontSize = Utils.pt2mm(model.getSignFontSize()) * 10f;
        Paint signPaint = new Paint();
        Utils.setPaintTypeface(signPaint, model.isBold(), model.isItalic(), Dom.getFontPath(model.getFontName()));
        signPaint.setTextSize(signFontSize);
        Paint.FontMetrics signFontMetrics = signPaint.getFontMetrics();
        float signLineHeight = signFontMetrics.bottom - signFontMetrics.top;
        // The operation margin keeps the box away from the right and left page edges; a negative
        // margin is treated as none.
        float mGap = ofdViewerCore.getOperationAnnotMargin();
        if (mGap < 0) {
            mGap = 0;
        }
        Paint fontPaint = new Paint();
        float fontSize = Utils.pt2mm(model.getFontSize());
        fontPaint.setTextSize(fontSize * 10f);
        Utils.setPaintTypeface(fontPaint, model.isBold(), model.isItalic(), Dom.getFontPath(model.getFontName()));
        Paint.FontMetrics fontMetrics = fontPaint.getFontMetrics();
        List<TextFragment> fragmentList = model.getFragments();
        // With no fragments there is nothing to lay out, so the caller gets null and the model is
        // left untouched.
        if (fragmentList == null || fragmentList.size() == 0) {
            return null;
        }
        // Without a known page size no limits can be computed, so the method returns null.
        float[] pageSizeWH = ofdViewerCore.getMapPagesWH().get(page);
        if (pageSizeWH == null) {
            return null;
        }
        float operationMaxRatio = ofdViewerCore.getOperationMaxRatio();
        float realWidth = pageSizeWH[0] - mGap;
        float realHeight = pageSizeWH[1];
        // maxWidth is in page units. With a ratio of 0.5 on a 210-wide page, the box may be at
        // most 105 wide.
        float maxWidth = operationMaxRatio * pageSizeWH[0];
        // This caps the right edge so the box is never wider than maxWidth from its left edge.
        // Example: left 20, page 210, gap 5 gives realWidth 205; since 185 > 105, realWidth
        // becomes 125.
        if (realWidth - boundary.left > maxWidth) {
            realWidth = boundary.left + maxWidth;
        }
        // The working box starts at the model's top-left corner and extends to the capped right
        // edge and the page bottom. Its edges are moved later to fit the content.
        OFDRectF maxPageBoundary = new OFDRectF(boundary.left, boundary.top, realWidth, realHeight);
        //计算文字宽高
        lineHeight = fontMetrics.bottom - fontMetrics.top;
        // Body text height in scaled units counts a line height per fragment plus spacing between
        // them. Three fragments with line height 40 and spacing 5 give 3*40 + 2*5 = 130.
        float textHeight = fragmentList.size() * lineHeight + (fragmentList.size() - 1) * linespacing;
        float verticalGap = 0;
        float width = boundary.width() * 10f;
        String type = model.getSignType();
        // The width of one full-width character in the signature paint is the unit for the indents
        // that follow.
        float textNum = signPaint.measureText("数");
        float signIndent = model.getSignIndent() * textNum;
        float signTimeIndent = ofdViewerCore.getSignTimeIndentation() * textNum;
        // widest line including the signature part, used to shrink equal-text annotations
        float contentWidth;
        // Each signature type adds its own rows to textHeight. It may also widen width, the box
        // width, and sets contentWidth to the widest signature row.
        if (!TextUtils.isEmpty(type)) {
            // A single-fragment annotation gets an extra horizontal gap, signAfterIndent
            // characters wide, added to that fragment's measured width in the later loop.
            if (fragmentList.size() == 1) {
                verticalGap = model.getSignAfterIndent() * textNum;
            }
            String signCreator = model.getCreator();
            String signTime = model.getSignTime();
            RectF signRectF = model.getSignRectF();
            if (TextUtils.isEmpty(signCreator)) {
                signCreatorWidth = 0;
            } else {
                signCreatorWidth = signPaint.measureText(signCreator);
            }
            // Without a sign time, the time indent is also zeroed, so no empty gap is reserved for
            // it here or in getSignObject.
            if (TextUtils.isEmpty(signTime)) {
                signTimeWidth = 0;
                signTimeIndent = 0;
            } else {
                signTimeWidth = signPaint.measureText(signTime);
            }
            if (type.equals("Text")) {
                boolean singleLine = model.isSignSingleLine();
                // On a single line, creator and time share one row: indent, creator, time indent,
                // time and both paddings.
                if (singleLine) {
                    textHeight += signLineHeight + linespacing;
                    float f = signIndent + signCreatorWidth + signTimeIndent + signTimeWidth + paddingH * 2;
                    if (f > width) {
                        width = f;
                    }
                    if (f > 0) {
                        contentWidth = f;
                    } else {
                        contentWidth = 0;
                    }
                } else {
                    // On two lines, the creator row and the time row each add a line and a
                    // spacing, and the wider of the two rows sets contentWidth.
                    textHeight += (signLineHeight + linespacing) * 2;
                    float f = signIndent + signCreatorWidth + paddingH * 2;
                    if (f > width) {
                        width = f;
                    }
                    if (f > 0) {
                        contentWidth = f;
                    } else {
                        contentWidth = 0;
                    }
                    f = signIndent + signTimeWidth + paddingH * 2;
                    if (f > width) {
                        width = f;
                    }
                    if (f > contentWidth) {
                        contentWidth = f;
                    }
                }
            } else if (type.equals("Image") || type.equals("ImageWithoutTime")) {
                boolean singleLine = model.isSignSingleLine();
                // For image signatures, the signature rectangle scaled by ten stands in for the
                // creator text width and adds its height. With no rectangle, nothing is added and
                // contentWidth stays 0.
                if (singleLine) {
                    if (signRectF != null) {
                        textHeight = textHeight + linespacing + Math.max(0, signRectF.height() * 10f);
                        float f = signIndent + signRectF.width() * 10f
                                + signTimeIndent + signTimeWidth + paddingH * 2;
                        if (f > width) {
                            width = signIndent + signRectF.width() * 10f
                                    + signTimeIndent + signTimeWidth + paddingH * 2;
                        }
                        if (signIndent + signRectF.width() * 10f + signTimeIndent + signTimeWidth + paddingH * 2 > 0) {
                            contentWidth = signIndent + signRectF.width() * 10f
                                    + signTimeIndent + signTimeWidth + paddingH * 2;
                        } else {
                            contentWidth = 0;
                        }
                    } else {
                        contentWidth = 0;
                    }
                } else {
                    if (signRectF != null) {
                        textHeight = textHeight + linespacing + signRectF.height() * 10f;
                        // Only "Image" reserves an extra text row for the time under the picture;
                        // "ImageWithoutTime" reserves just the picture height.
                        if ("Image".equals(model.getSignType())) {
                            textHeight = textHeight + linespacing + signLineHeight;
                        }
                        float f = signIndent + signRectF.width() * 10f + paddingH * 2;
                        if (f > width) {
                            width = signIndent + signRectF.width() * 10f + paddingH * 2;
                        }
                        if (signIndent + signRectF.width() * 10f + paddingH * 2 > 0) {
                            contentWidth = signIndent + signRectF.width() * 10f + paddingH * 2;
                        } else {
                            contentWidth = 0;
                        }
                        f = signIndent + signTimeWidth + paddingH * 2;
                        if (f > width) {
                            width = f;
                        }
                        if (f > contentWidth) {
                            contentWidth = f;
                        }
                    } else {
                        contentWidth = 0;
                    }
                }
            } else if (type.equals("Time")) {
                // "Time" adds one signature row that holds only the time.
                textHeight += linespacing + signLineHeight;
                float f = signIndent + signTimeWidth + paddingH * 2;
                if (f > width) {
                    width = f;
                }
                if (f > 0) {
                    contentWidth = f;
                } else {
                    contentWidth = 0;
                }
            } else if (type.equals("TextWithoutTime")) {
                // "TextWithoutTime" adds one signature row that holds only the creator.
                textHeight += linespacing + signLineHeight;
                float f = signIndent + signCreatorWidth + paddingH * 2;
                if (f > width) {
                    width = f;
                }
                if (f > 0) {
                    contentWidth = f;
                } else {
                    contentWidth = 0;
                }
            } else {
                contentWidth = 0;
            }
        } else {
            // Without a signature type, all signature widths stay zero, so getSignObject has no
            // row widths to reserve.
            signTimeWidth = 0;
            signCreatorWidth = 0;
            contentWidth = 0;
            verticalGap = 0;
        }
        // If the content is taller than the space down to the page bottom, the top is moved up by
        // the shortfall, never above 0. Example: height 10 and textHeight 130 give add 3, so a top
        // of 5 becomes 2 and a top of 2 becomes 0.
        if (maxPageBoundary.height() * 10f < textHeight) {
            float add = (textHeight / 10f) - maxPageBoundary.height();
            if (maxPageBoundary.top - add < 0) {
                maxPageBoundary.top = 0;
            } else {
                maxPageBoundary.top -= add;
            }
        }
        //得到最大文字宽度
        for (int i = 0; i < fragmentList.size(); i++) {
            // Each unwrapped fragment is measured with both paddings plus the single-fragment gap,
            // and the widest line can grow both the box width and contentWidth.
            TextFragment fragment = fragmentList.get(i);
            float f = fontPaint.measureText(fragment.getContent()) + paddingH * 2 + verticalGap;
            if (f > width) {
                width = f;
            }
            if (f > contentWidth) {
                contentWidth = f;
            }
        }
        // Both widths are capped at maxWidth in scaled units, so long fragments are wrapped by
        // breakText below rather than widening the box past the ratio.
        if (width > maxWidth * 10f) {
            width = maxWidth * 10f;
        }
        if (contentWidth > maxWidth * 10f) {
            contentWidth = maxWidth * 10f;
        }

        // When the needed width exceeds the space to the right, the box grows leftward, but its
        // left edge never passes mGap. Otherwise the right edge is set to fit the width exactly.
        if (maxPageBoundary.width() * 10f < width) {
            float add = (width / 10f) - maxPageBoundary.width();
            if (maxPageBoundary.left - add < mGap) {
                maxPageBoundary.left = mGap;
            } else {
                maxPageBoundary.left -= add;
            }
        } else {
            maxPageBoundary.right = maxPageBoundary.left + width / 10f;
        }

        //计算文字X、Y位置
        DecimalFormat decimalFormat = new DecimalFormat("0.####");
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        List<TextFragment> newFragments = new ArrayList<>();
        // seek is the running vertical position in scaled units, starting below the top padding.
        // Each line adds spacing (except the very first) and then its line height.
        float seek = paddingV;
        for (int i = 0; i < fragmentList.size(); i++) {
            TextFragment fragment = fragmentList.get(i);
            String textContent = fragment.getContent();
            // An empty fragment still takes a full blank line and keeps its place in newFragments,
            // but produces no textbox.
            if (TextUtils.isEmpty(textContent) || textContent.length() == 0) {
                if (i > 0) {
                    seek += linespacing;
                }
                seek += lineHeight;
                newFragments.add(fragment.clone());
            } else {
                int offset = 0;
                // One fragment can become several lines. Each pass takes as many characters as fit
                // into the box width minus both paddings, so the content fits the box width
                // computed above.
                while (offset < textContent.length()) {
                    if (i > 0 || offset > 0) {
                        seek += linespacing;
                    }
                    // top is the baseline position, since fontMetrics.top is negative. bottom is
                    // the descent below that baseline, and both are later divided by ten.
                    float top = seek - fontMetrics.top;
                    float bottom = fontMetrics.bottom + top;
                    int nextIndex = offset + fontPaint.breakText(textContent, offset, textContent.length(),
                            true, maxPageBoundary.width() * 10f - paddingH * 2, null);
                    OFDTextbox.TextCode textCode = new OFDTextbox.TextCode();
                    String sub = textContent.substring(offset, nextIndex);
                    textCode.setText(sub);
                    float x = paddingH / 10f;
                    textCode.setX(x);
                    textCode.setY(top / 10f);
                    // deltaX lists the advance of every character except the last, in page units.
                    // For "abc" it holds the widths of "a" and "b" separated by a space; a
                    // one-character line gets none.
                    if (sub.length() == 2) {
                        textCode.setDeltaX(String.valueOf(fontPaint.measureText(sub, 0, 1) / 10f));
                    } else if (sub.length() > 2) {
                        StringBuffer spaceBuffer = new StringBuffer();
                        for (int j = 0; j < sub.length(); j++) {
                            if (j < sub.length() - 1) {
                                spaceBuffer.append(fontPaint.measureText(sub, j, j + 1) / 10f);
                                if (j < sub.length() - 2) {
                                    spaceBuffer.append(" ");
                                }
                            }
                            textCode.setDeltaX(spaceBuffer.toString());
                        }
                    }
                    OFDTextbox textbox = new OFDTextbox();
                    List<OFDTextbox.TextCode> textCodeList = new ArrayList<>();
                    textCodeList.add(textCode);
                    textbox.setTextCode(textCodeList);
                    OFDColor fillColor = new OFDColor();
                    fillColor.setColor(model.getFontColor());
                    int fontAlpha = Color.alpha(model.getFontColor());
                    textbox.setAlpha(fontAlpha);
                    textbox.setFill(true);
                    textbox.setFillColor(fillColor);
                    textbox.setFontSize(fontSize);
                    textbox.setItalic(model.isItalic());
                    textbox.setBold(model.isBold());
                    textbox.setFontName(model.getFontName());
                    textbox.setFamilyName(model.getFontName());
                    // textWidth is the line's own width including both paddings, in page units,
                    // and is used for alignment and the underline.
                    float textWidth = (fontPaint.measureText(sub) + paddingH * 2) / 10f;
                    float y = 0;
                    // Despite its name, y holds the horizontal offset of the line's box inside the
                    // annotation: half the free width for Middle or Center, all of it for Right,
                    // and 0 otherwise.
                    String alignment = model.getHorizontAlalignment();
                    if ("Middle".equals(alignment) || "Center".equals(alignment)) {
                        y = (maxPageBoundary.width() - textWidth) / 2;
                    } else if ("Right".equals(alignment)) {
                        y = maxPageBoundary.width() - textWidth;
                    }
                    // Each line's boundary spans from the annotation top down to its own bottom,
                    // so text y coordinates stay relative to the annotation origin.
                    textbox.setBoundary(new OFDRectF(y, 0, y + textWidth,
                            bottom / 10f));
                    units.add(textbox);
                    TextFragment newFragment = fragment.clone();
                    newFragment.setContent(sub);
                    newFragments.add(newFragment);
                    if (textSurfaceList != null) {
                        textSurfaceList.add(createTextSurface(1, textCodeList, textbox.getFontName(),
                                textbox.getBoundary(), fontSize, textbox.getFillColor().getColor(),
                                textbox.isItalic(), textbox.isBold()));
                    }
                    if (model.isUnderline()) {
                        // The underline runs at the line's descent from the left padding to
                        // textWidth minus that padding, with a fixed 0.5 line width and the font
                        // color and alpha.
                        float lineEndX = textWidth - x;
                        String startX = decimalFormat.format(x);
                        String startY = decimalFormat.format(bottom / 10f);
                        String endX = decimalFormat.format(lineEndX);
                        String endY = decimalFormat.format(bottom / 10f);
                        OFDPath linePath = new OFDPath();
                        linePath.setStroke(true);
                        linePath.setStrokeColor(fillColor);
                        linePath.setFill(false);
                        linePath.setFillColor(fillColor);
                        float lineWidth = 0.5f;
                        linePath.setLineWidth(lineWidth);
                        String date = "M " + startX + " " + startY + " L " + endX + " " + endY + " ";
                        linePath.setPathData(date);
                        OFDRectF underLineBoundary = new OFDRectF(y, 0, y + textWidth
                                , bottom / 10f);
                        linePath.setBoundary(underLineBoundary);
                        linePath.setAlpha(fontAlpha);
                        units.add(linePath);
                        if (textSurfaceList != null) {
                            Path linePathData = new Path();
                            linePathData.moveTo(x, bottom / 10f);
                            linePathData.lineTo(lineEndX, bottom / 10f);
                            textSurfaceList.add(createTextSurface(2, linePath.getBoundary(), linePath.getFillColor().getColor(),
                                    linePathData, linePath.getLineWidth(), linePath.isStroke(), linePath.isFill()));
                        }
                    }
                    offset = nextIndex;
                    seek += lineHeight;
                }
            }
            // After the last fragment, one extra scaled unit is added below the text.
            if (i == fragmentList.size() - 1) {
                seek += 1;
            }
        }
        // In mode 39, when no reset is requested, the right edge shrinks to the widest measured
        // content if that is narrower than the box.
        if (!needReset && model.getMode() == 39) {
            if (contentWidth / 10f < maxPageBoundary.width()) {
                maxPageBoundary.right = maxPageBoundary.left + contentWidth / 10f;
            }
        }

        // getSignObject receives the current seek and the signature widths, adds the signature
        // units below the text, and returns the new vertical position that the box height depends
        // on.
        seek = getSignObject(ofdViewerCore, model, seek, linespacing, textSurfaceList, signTimeWidth, signCreatorWidth, maxPageBoundary, units,
                signLineHeight, paddingH, signTimeIndent, 1f, false, lineHeight);
        seek += paddingV;

        // The bottom edge is set only now, because the box height equals the total of paddings,
        // text lines and signature rows.
        maxPageBoundary.bottom = maxPageBoundary.top + seek / 10f;

        // The border is a closed rectangle over the whole box in box-local coordinates, drawn in
        // the signature font color with a 0.3 line width.
        if (model.isStroke()) {
            OFDRectF boundary1 = new OFDRectF(0, 0, maxPageBoundary.width()
                    , maxPageBoundary.height());
            float pt1X = boundary1.width();//右上
            float pt1Y = 0;
            float pt2X = boundary1.width();
            float pt2Y = boundary1.height();
            float pt3X = 0;
            float pt3Y = boundary1.height();
            float startX = 0;
            float startY = 0;

            String startX1 = decimalFormat.format(startX);
            String startY1 = decimalFormat.format(startY);
            String endX1 = decimalFormat.format(pt1X);
            String endY1 = decimalFormat.format(pt1Y);
            String endX2 = decimalFormat.format(pt2X);
            String endY2 = decimalFormat.format(pt2Y);
            String endX3 = decimalFormat.format(pt3X);
            String endY3 = decimalFormat.format(pt3Y);
            OFDPath rectPath = new OFDPath();
            OFDColor strokeColor = new OFDColor();
            strokeColor.setColor(model.getSignFontColor());
            int strokeAlpha = Color.alpha(model.getSignFontColor());
            rectPath.setStroke(true);
            rectPath.setStrokeColor(strokeColor);
            rectPath.setFill(false);
            rectPath.setFillColor(strokeColor);
            rectPath.setLineWidth(0.3f);
            // The path goes clockwise from the top-left through top-right and bottom-right to
            // bottom-left, and the trailing C closes it, as close() does for the Android path.
            String date = "M " + startX1 + " " + startY1 + " L " + endX1 + " " + endY1
                    + " L " + endX2 + " " + endY2 + " L " + endX3 + " " + endY3 + " C";
            rectPath.setPathData(date);
            rectPath.setBoundary(boundary1);
            rectPath.setAlpha(strokeAlpha);
            units.add(rectPath);

            if (textSurfaceList != null) {
                Path rectPathPathData = new Path();
                rectPathPathData.moveTo(startX, startY);
                rectPathPathData.lineTo(pt1X, pt1Y);
                rectPathPathData.lineTo(pt2X, pt2Y);
                rectPathPathData.lineTo(pt3X, pt3Y);
                rectPathPathData.close();
                textSurfaceList.add(createTextSurface(2, rectPath.getBoundary(), rectPath.getFillColor().getColor(),
                        rectPathPathData, rectPath.getLineWidth(), rectPath.isStroke(), rectPath.isFill()));
            }

        }

        float operationMaxRatio1 = ofdViewerCore.getOperationMaxRatio();
        // In operate UI mode 2, a box wider or taller than the ratio of the page fails.
        // resultCode[0] is set to -1 and null is returned before the model is updated.
        if (ofdViewerCore.getOperateUIMode() == 2 && resultCode != null && pageSizeWH != null) {
            float realWidth1 = pageSizeWH[0] * operationMaxRatio1;
            float realHeight1 = pageSizeWH[1] * operationMaxRatio1;
            if (Utils.float0(maxPageBoundary.width()) > Utils.float0(realWidth1)
                    || Utils.float0(maxPageBoundary.height()) > Utils.float0(realHeight1)) {
                resultCode[0] = -1;
                return null;
            }
        }
        //批注超边界处理
        if (pageSizeWH != null) {
            // A box that fits the page height but runs past the bottom is shifted up by the
            // overflow. A box taller than the page is pinned to top 0 instead.
            float maxY = maxPageBoundary.bottom;
            float maxHeight = maxPageBoundary.height();
            float pageHeight = pageSizeWH[1];
            if (maxHeight <= pageHeight) {
                if (maxY > pageHeight) {
                    maxPageBoundary.offset(0, -(maxPageBoundary.bottom - pageHeight));
                }
            } else if (maxHeight > pageHeight && maxY > pageHeight) {
                maxPageBoundary.offset(0, -maxPageBoundary.top);
            }
        }

        // Centering moves the box to the middle of the visible part of the page, clamped so it
        // stays inside the page width and height.
        if (model.isCenter()) {
            float[] sizeWH = ofdViewerCore.getMapOptimalPagesWH().get(page);
            if (sizeWH != null) {
                OFDRectF visibleRect = Utils.calcuPageVisibleRectF(ofdViewerCore, page, sizeWH);
                if (visibleRect != null) {
                    float centerX = visibleRect.centerX();
                    float centerY = visibleRect.centerY();
                    float objCentrX = maxPageBoundary.centerX();
                    float objCentrY = maxPageBoundary.centerY();
                    float offsetX = centerX - objCentrX;
                    float offsetY = centerY - objCentrY;
                    if (maxPageBoundary.left + offsetX < 0) {
                        offsetX = -maxPageBoundary.left;
                    } else if (maxPageBoundary.right + offsetX > pageSizeWH[0]) {
                        offsetX = pageSizeWH[0] - maxPageBoundary.right;
                    }

                    if (maxPageBoundary.top + offsetY < 0) {
                        offsetY = -maxPageBoundary.top;
                    } else if (maxPageBoundary.bottom + offsetY > pageSizeWH[1]) {
                        offsetY = pageSizeWH[1] - maxPageBoundary.bottom;
                    }
                    maxPageBoundary.offset(offsetX , offsetY );
                    // The center flag is cleared after use, so later layouts of the same model
                    // keep the position they got.
                    model.setCenter(false);
                }
            }
        }
        // The committed and temporary boundaries are set to the same OFDRectF object, so a later
        // change to one through that object also shows in the other.
        model.setBoundary(maxPageBoundary);
        model.setTemBoundary(maxPageBoundary);
        // newFragments holds the wrapped line pieces, with empty lines kept as clones, and the
        // equal-text reset flag is cleared once layout succeeds.
        model.setNewFragments(newFragments);
        model.setResetEqualText(false);
        return units;
    }
}
