/*
 * Lays out an annotation's text fragments as OFD graphic objects and fits the annotation's box to
 * them. Fonts are measured with an Android Paint whose text size is millimetres times ten, so all
 * measuring works in tenths of a millimetre and is divided by ten for the page. The box is first
 * widened to fit at least one glyph and any signature content. Each fragment is then wrapped into
 * one textbox per line, with optional underline paths, and getSignObject appends the signature and
 * returns the total height. The box height is then fixed, the box is optionally centred on the
 * visible page and given a border, and the resulting boundary, wrapped fragments and optional
 * TextSurface mirrors are written back.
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
 * 坐标计算工具
 */
@SuppressWarnings("ALL")
public class PathUtils {
    /**
     * 创建区域文本注释
     *
     * @param operateAnnot      标注
     * @param textSurfaces      新的文本注释坐标信息
     * @param error             超出最大尺寸时 error[0] 置为 -1
     * @param maxWidth          为 true 时不按内容收缩宽度
     * @param signLocationFixed 列末尾签名时，所在行的x位置是否跟随行末端
     */
    private static List<GraphicUnit> createAreaTextObject(OFDViewCore core,
                                                          AnnotationModel operateAnnot,
                                                          List<TextSurface> textSurfaces,
                                                          int[] error,
                                                          boolean maxWidth,
                                                          boolean signLocationFixed) {
        // Collects line textboxes, underlines, signature objects and the border, in drawing order;
        // this list is what the method returns.
        List<GraphicUnit> graphicUnitList = new ArrayList<>();
        int pageIndex;
        // Mode 38 reads the note box and any other mode reads the annotation box; the temporary
        // copies are used while isTempChange is set, so the in-progress box is laid out rather
        // than the committed one.
        OFDRectF boundary;
        /* 按模式取不同的外框大小 */
        if (operateAnnot.getMode() == 38) {
            if (operateAnnot.isTempChange()) {
                boundary = operateAnnot.getTemNoteBoundary();
                pageIndex = operateAnnot.getTempPage();
            } else {
                boundary = operateAnnot.getNoteBoundary();
                pageIndex = operateAnnot.getPage();
            }
        } else {
            if (operateAnnot.isTempChange()) {
                boundary = operateAnnot.getTemBoundary();
                pageIndex = operateAnnot.getTempPage();
            } else {
                boundary = operateAnnot.getBoundary();
                pageIndex = operateAnnot.getPage();
            }
        }

        // Padding is scaled by ten into the same tenths-of-a-millimetre unit that the Paint
        // objects measure in, because their text size is set to millimetres times ten.
        float paddingH = operateAnnot.getTextPaddingHorizontal() * 10;
        float paddingV = operateAnnot.getTextPaddingVertical() * 10;
        // A negative margin counts as zero, so the page-edge clamps below never place the box
        // beyond the page edge.
        float annotMargin = core.getOperationAnnotMargin();
        if (annotMargin < 0) {
            annotMargin = 0;
        }

        Paint signPaint = new Paint();
        float signFontSize = operateAnnot.getSignFontSize();
        float signFontSize_mm = Utils.pt2mm(signFontSize);
        signPaint.setTextSize(signFontSize_mm * 10);
        String signFont = Dom.getFontPath(operateAnnot.getFontName());
        Utils.setPaintTypeface(signPaint, operateAnnot.isBold(), operateAnnot.isItalic(), signFont);
        Paint.FontMetrics signFontMetrics = signPaint.getFontMetrics();
        // FontMetrics.top is negative, so the full glyph height is -top + bottom; for example, top
        // -46 and bottom 12 give 58 units, which is 5.8 mm.
        float signFontHeight = 0 - signFontMetrics.top + signFontMetrics.bottom - 0;

        // Line spacing is converted into the same tenths-of-a-millimetre unit, because it is added
        // directly to wY.
        float linespacing = Utils.pt2mm(operateAnnot.getLinespacing()) * 10;

        //计算每行最大字符数
        Paint paint = new Paint();
        //字体转换 单位毫米
        float fontSize = Utils.pt2mm(operateAnnot.getFontSize());
        paint.setTextSize(fontSize * 10);
        String font = Dom.getFontPath(operateAnnot.getFontName());
        Utils.setPaintTypeface(paint, operateAnnot.isBold(), operateAnnot.isItalic(), font);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        List<TextFragment> textFragments = operateAnnot.getFragments();
        // With no fragments, or with no page size for the page (checked next), the method returns
        // null before it changes the annotation.
        if (textFragments == null || textFragments.size() == 0) {
            return null;
        }
        int size = textFragments.size();
        float[] pageWH_mm = core.getMapPagesWH().get(pageIndex);

        if (pageWH_mm == null) {//解析页失败
            return null;
        }
        // One line's vertical advance; wY grows by this after every line, including blank ones.
        float fontHeight = 0 - fontMetrics.top + fontMetrics.bottom - 0;
        /*承载文字的矩形，单位毫米*/
        OFDRectF cRectF;
        float textMaxWidth;
        /*如果是批注模式，设置矩形初始大小*/
        if (operateAnnot.getMode() == 38) {
            // In mode 38 the text rectangle is inset by half the border width on every side, which
            // the end of the method undoes. The minimum width is then one glyph plus both paddings
            // plus the border width.
            float width = operateAnnot.getWidth();
            float noteWidth = width / 2;
            cRectF = new OFDRectF(boundary.left + noteWidth, boundary.top + noteWidth,
                    boundary.right - noteWidth, boundary.bottom - noteWidth);
            textMaxWidth = paint.measureText("数") + paddingH * 2 + width * 10;
        } else {
            float left = boundary.left;
            float right = boundary.right;
            // Outside mode 38, both horizontal edges are clamped inside the page margins before
            // any widening.
            if (boundary.left < annotMargin) {
                left = annotMargin;
            }
            if (boundary.right > pageWH_mm[0] - annotMargin) {
                right = pageWH_mm[0] - annotMargin;
            }
            cRectF = new OFDRectF(left, boundary.top, right, boundary.bottom);
            textMaxWidth = paddingH * 2 + paint.measureText("数");
        }

        float creatorTextL = 0;
        float timeTextL = 0;
        float signAfterTextL = 0;
        /*签名类型 Text：文本签名 Time:时间戳 Image：图片签名*/
        String signType = operateAnnot.getSignType();
        // Signature indents are given as multiples of this single-glyph width at the signature
        // font size.
        float indent = signPaint.measureText("数");
        float sign = operateAnnot.getSignIndent() * indent;
        float spaceL = core.getSignTimeIndentation() * indent;
        // Width grows only for the known signature types; any other non-empty type leaves
        // textMaxWidth unchanged.
        if (!TextUtils.isEmpty(signType)) {
            /*签名后缩进量，仅单段文本时有效*/
            if (size == 1) {
                // The indent after the signature counts only when there is exactly one fragment;
                // otherwise it stays 0 and the widening block further down is skipped.
                signAfterTextL = indent * operateAnnot.getSignAfterIndent();
            }
            String creatorText = operateAnnot.getCreator();
            String timeText = operateAnnot.getSignTime();
            RectF signRectF = operateAnnot.getSignRectF();
            if (!TextUtils.isEmpty(creatorText)) {
                creatorTextL = signPaint.measureText(creatorText);
            }
            if (!TextUtils.isEmpty(timeText)) {
                timeTextL = signPaint.measureText(timeText);
            } else {
                // Without a time string the gap between creator and time is dropped, so
                // single-line widths are not padded for an absent timestamp.
                spaceL = 0;
            }
            /*签名文本*/
            if (signType.equals("Text")) {
                // On separate lines the width must hold the wider of creator and time; on a single
                // line it must hold their sum plus the gap.
                if (!operateAnnot.isSignSingleLine()) {
                    float textMaxWidthTemp = sign + creatorTextL + paddingH * 2;
                    if (textMaxWidthTemp > textMaxWidth) {
                        textMaxWidth = textMaxWidthTemp;
                    }
                    textMaxWidthTemp = sign + timeTextL + paddingH * 2;
                    if (textMaxWidthTemp > textMaxWidth) {
                        textMaxWidth = textMaxWidthTemp;
                    }
                } else {
                    /*将签名放置在元素同一行*/
                    float textMaxWidthTemp = sign + creatorTextL + spaceL + timeTextL + paddingH * 2;
                    if (textMaxWidthTemp > textMaxWidth) {
                        textMaxWidth = textMaxWidthTemp;
                    }
                }
            }    /*签名和时间戳图片*/
            else if (signType.equals("Image") || signType.equals("ImageWithoutTime")) {
                // The image rectangle is in millimetres, so it is scaled by ten. With no
                // rectangle, neither image branch widens the box.
                if (operateAnnot.isSignSingleLine()) {
                    if (signRectF != null) {
                        float textMaxWidthTemp = sign + signRectF.width() * 10 + spaceL + timeTextL + paddingH * 2;
                        if (textMaxWidthTemp > textMaxWidth) {
                            textMaxWidth = sign + signRectF.width() * 10 + spaceL + timeTextL + paddingH * 2;
                        }
                    }
                } else {
                    if (signRectF != null) {
                        float textMaxWidthTemp = sign + signRectF.width() * 10 + paddingH * 2;
                        if (textMaxWidthTemp > textMaxWidth)
                            textMaxWidth = sign + signRectF.width() * 10 + paddingH * 2;

                        textMaxWidthTemp = sign + timeTextL + paddingH * 2;
                        if (textMaxWidthTemp > textMaxWidth) {
                            textMaxWidth = textMaxWidthTemp;
                        }
                    }
                }
            }
            /*仅签名*/
            else if (signType.equals("TextWithoutTime")) {
                float textMaxWidthTemp = sign + creatorTextL + paddingH * 2;
                if (textMaxWidthTemp > textMaxWidth) {
                    textMaxWidth = textMaxWidthTemp;
                }
            }
            /*仅时间戳*/
            else if (signType.equals("Time")) {
                float textMaxWidthTemp = sign + timeTextL + paddingH * 2;
                if (textMaxWidthTemp > textMaxWidth) {
                    textMaxWidth = textMaxWidthTemp;
                }
            }
        }
        /*获取文本矩形宽度*/
        float widthOfd = textMaxWidth / 10;

        // A box that is too narrow grows rightwards if it still fits inside the margin, or else is
        // pinned to the right margin and grows leftwards. For example, with page width 210, margin
        // 5, left 190 and widthOfd 20.3, right becomes 205 and left becomes 205 - 21 = 184.
        if (cRectF.width() < widthOfd) {
            if (cRectF.left + widthOfd < pageWH_mm[0] - annotMargin) {
                cRectF.right = (float) (cRectF.left + Math.ceil(widthOfd));
            } else {
                cRectF.right = pageWH_mm[0] - annotMargin;
                cRectF.left = (float) (cRectF.right - Math.ceil(widthOfd));
            }
        }
        //文本最后一行有签名的情况，宽度加上签名后缩进
        if (signLocationFixed && size == 1 && signAfterTextL != 0) {
            TextFragment textFragment = textFragments.get(0);
            String pdfText = textFragment.getContent();
            float v = paint.measureText(pdfText);
            if ((v + paddingH * 2) / 10 < cRectF.width()) {
                float newWidth = (v + paddingH * 2) / 10 + signAfterTextL / 10;
                if (newWidth > widthOfd) {
                    widthOfd = newWidth;
                }
                if (widthOfd > cRectF.width()) {
                    // When the needed width is wider than the page minus both margins, the right
                    // edge is pinned and the left edge may pass the left margin.
                    if (widthOfd > pageWH_mm[0] - annotMargin * 2) {
                        cRectF.right = pageWH_mm[0] - annotMargin;
                        cRectF.left = (float) (cRectF.right - Math.ceil(widthOfd));
                    } else if (cRectF.left + widthOfd < pageWH_mm[0] - annotMargin) {
                        cRectF.right = (float) (cRectF.left + Math.ceil(widthOfd));
                    } else {
                        cRectF.right = pageWH_mm[0] - annotMargin;
                        cRectF.left = (float) (cRectF.right - Math.ceil(widthOfd));
                    }
                }
            }
        }
        // Receives one clone per laid-out line, so the fragments saved at the end reflect the
        // wrapping rather than the input paragraphs.
        List<TextFragment> textFragments1 = new ArrayList<>();
        // The running vertical offset from the box top, in tenths of a millimetre, starting below
        // the top padding.
        float wY = paddingV;
        // 0.#### 形式,最多4位小数，舍弃后面多余的0
        DecimalFormat decimalFormat = new DecimalFormat("0.####");
        //禁用分组
        decimalFormat.setGroupingUsed(false);
        //数字转文本，四舍五入
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        for (int j = 0; j < textFragments.size(); j++) {

            TextFragment fragment = textFragments.get(j);
            String pdfText = fragment.getContent();

            // An empty fragment produces no textbox but is still kept as a blank line, advancing
            // wY by one line height plus spacing when it is not the first fragment.
            if (TextUtils.isEmpty(pdfText) || pdfText.length() == 0) {
                if (j > 0) {
                    wY += linespacing;
                }
                wY += fontHeight;
                textFragments1.add(fragment.clone());
                continue;
            }
            // Wraps one fragment: each pass takes the characters that fit and then moves begin
            // past them.
            for (int begin = 0; begin < pdfText.length(); ) {
                // Spacing goes before every line except the very first line of the first fragment.
                if (j > 0 || begin > 0) {
                    wY += linespacing;
                }
                // topP is the baseline, one ascent below the line top, because top is negative;
                // bottomP is that baseline plus the descent.
                float topP = wY - fontMetrics.top;
                float bottomP = fontMetrics.bottom + topP;

                // breakText counts how many characters from begin fit into the box width minus
                // both paddings, in Paint units.
                int count = paint.breakText(pdfText, begin, pdfText.length(), true, cRectF.width() * 10 - paddingH * 2, null);
                OFDTextbox.TextCode textCode = new OFDTextbox.TextCode();
                int end = begin + count;
                String text = pdfText.substring(begin, end);
                textCode.setText(text);

                // Positions are in millimetres: x is the left padding and y is the baseline
                // measured from the box top.
                float textX = paddingH / 10;
                textCode.setX(textX);
                textCode.setY(topP / 10);

                /*需要横向排版,计算每个实体字符的偏移量*/
                if (text.length() == 2) {
                    float width_tmp = paint.measureText(text, 0, 1);
                    textCode.setDeltaX(String.valueOf(width_tmp / 10));
                } else if (text.length() > 2) {
                    StringBuffer sb = new StringBuffer();
                    for (int tmp = 0; tmp < text.length(); tmp++) {
                        if (tmp < text.length() - 1) {
                            float width_tmp = paint.measureText(text, tmp, tmp + 1);
                            sb.append(width_tmp / 10);
                            if (tmp < text.length() - 2) {
                                sb.append(" ");
                            }
                        }
                        // This is called on every pass, so the last call leaves the full list.
                        textCode.setDeltaX(sb.toString());//转换为位置间距
                    }
                }

                OFDTextbox ofdTextbox = new OFDTextbox();
                List<OFDTextbox.TextCode> textCodeList = new ArrayList<>();
                textCodeList.add(textCode);
                ofdTextbox.setTextCode(textCodeList);

                OFDColor color = new OFDColor();
                color.setColor(operateAnnot.getFontColor());
                // Text opacity comes from the alpha channel of the font colour.
                int alpha = Color.alpha(operateAnnot.getFontColor());
                ofdTextbox.setAlpha(alpha);
                ofdTextbox.setFill(true);
                ofdTextbox.setFillColor(color);
                ofdTextbox.setItalic(operateAnnot.isItalic());
                ofdTextbox.setBold(operateAnnot.isBold());

                ofdTextbox.setFontSize(fontSize);
                ofdTextbox.setFontName(operateAnnot.getFontName());
                /*注意：此处名称需和文档字体名一致*/
                ofdTextbox.setFamilyName(operateAnnot.getFontName());

                // The line width plus both paddings, in millimetres. widthOfd tracks the widest
                // line and is used below when the box shrinks to fit its text.
                float textWidth = (paint.measureText(text) + paddingH * 2) / 10;
                widthOfd = Math.max(widthOfd, textWidth);

                String horizontAlalignment = operateAnnot.getHorizontAlalignment();
                float moveX = 0.0f;
                if ("Middle".equals(horizontAlalignment) || "Center".equals(horizontAlalignment)) {
                    moveX = (cRectF.width() - textWidth) / 2;
                } else if ("Right".equals(horizontAlalignment)) {
                    moveX = cRectF.width() - textWidth;
                }
                float right = moveX + textWidth;
                float bottom = bottomP / 10;
                // Every line's boundary starts at 0 vertically and ends at the line's descent, so
                // the line's place comes from the TextCode's y rather than from the boundary top.
                ofdTextbox.setBoundary(new OFDRectF(moveX, 0, right, bottom));
                graphicUnitList.add(ofdTextbox);
                TextFragment fragment_new = fragment.clone();
                fragment_new.setContent(text);
                textFragments1.add(fragment_new);
                // The surface list mirrors each created object; text entries are created with type
                // 1 and path entries with type 2.
                if (textSurfaces != null) {
                    TextSurface surface = createTextSurface(1, textCodeList, ofdTextbox.getFontName(), ofdTextbox.getBoundary(), fontSize,
                            ofdTextbox.getFillColor().getColor(), ofdTextbox.isItalic(), ofdTextbox.isBold());
                    textSurfaces.add(surface);
                }
                //文字下划线
                if (operateAnnot.isUnderline()) {
                    // Since textWidth includes both paddings, textWidth - textX is exactly where
                    // the measured text ends, so the underline covers the glyphs only and sits at
                    // the descent line.
                    float lineEndX = textWidth - textX;
                    String startX = decimalFormat.format(textX);
                    String startY = decimalFormat.format(bottom);
                    String endX = decimalFormat.format(lineEndX);
                    String endY = decimalFormat.format(bottom);

                    OFDPath ofdPath = new OFDPath();

                    ofdPath.setStroke(true);
                    ofdPath.setStrokeColor(color);
                    ofdPath.setFill(false);
                    ofdPath.setFillColor(color);
                    float lineWidth = 0.5F;
                    ofdPath.setLineWidth(lineWidth);
                    // The path is a move followed by one line segment, with coordinates relative
                    // to the shared boundary.
                    String strID = "M " + startX + " " + startY + " L " + endX + " " + endY + " ";
                    ofdPath.setPathData(strID);
                    /*直线外框和文本一样*/
                    ofdPath.setBoundary(new OFDRectF(moveX, 0, right, bottom));
                    ofdPath.setAlpha(alpha);
                    graphicUnitList.add(ofdPath);
                    if (textSurfaces != null) {
                        // An Android Path with the same two points, for the surface mirror.
                        Path path = new Path();
                        // 是基于图形左上角的坐标
                        path.moveTo(textX, bottom);
                        path.lineTo(lineEndX, bottom);
                        TextSurface surface = createTextSurface(2, ofdPath.getBoundary(), ofdPath.getFillColor().getColor(), path,
                                ofdPath.getLineWidth(), ofdPath.isStroke(), ofdPath.isFill());
                        textSurfaces.add(surface);
                    }
                }
                // Moves to the first unplaced character and advances wY by one line height before
                // the next line adds its spacing.
                begin = end;
                wY += fontHeight;
            }

        }
        if (!maxWidth) {
            // Unless maxWidth is set, the right edge shrinks to the widest line when the box is
            // centred, or in mode 39 when that line is narrower than the box.
            if (operateAnnot.isCenter() || (operateAnnot.getMode() == 39 && widthOfd < cRectF.width())) {
                cRectF.right = cRectF.left + widthOfd;
            }
        }

        /*在最后一行末尾添加签名信息*/
        float height2 = getSignObject(core, operateAnnot, wY, linespacing, textSurfaces, timeTextL, creatorTextL, cRectF,
                graphicUnitList, signFontHeight, paddingH, spaceL, 1.0f, false, fontHeight) + paddingV;

        // getSignObject is given wY and returns the content height including the signature; adding
        // the bottom padding and dividing by ten gives the box height in millimetres.
        float h = height2 / 10;
        // The bottom always follows the content height, so the box can shrink as well as grow.
        cRectF.bottom = cRectF.top + h;
        if (cRectF.height() < h) {
            // A box that would run past the page bottom is moved up to end at the page bottom; if
            // it is taller than the page, it starts at the top and overflows.
            if (cRectF.top + h < pageWH_mm[1]) {
                cRectF.bottom = cRectF.top + h;
            } else {
                if (h > pageWH_mm[1]) {
                    cRectF.top = 0;
                    cRectF.bottom = cRectF.top + h;
                } else {
                    cRectF.bottom = pageWH_mm[1];
                    cRectF.top = pageWH_mm[1] - h;
                }
            }
        }
        /*居中创建*/
        if (operateAnnot.isCenter()) {
            // Centring moves the box centre to the centre of the visible page area and then clamps
            // the move so the box stays on the page. For example, a visible centre x of 105 and a
            // box centre of 60 give translateX 45.
            float[] pageWH_OPTIMAL = core.getMapOptimalPagesWH().get(pageIndex);
            if (pageWH_OPTIMAL != null) {
                OFDRectF ofdRectF = Utils.calcuPageVisibleRectF(core, pageIndex, pageWH_OPTIMAL);
                if (ofdRectF != null) {
                    float centerX = ofdRectF.centerX();
                    float centerY = ofdRectF.centerY();

                    float centerX_oper = cRectF.centerX();
                    float centerY_oper = cRectF.centerY();

                    float translateX = centerX - centerX_oper;
                    float translateY = centerY - centerY_oper;

                    if (cRectF.left + translateX < 0) {
                        translateX = -cRectF.left;
                    } else if (cRectF.right + translateX > pageWH_mm[0]) {
                        translateX = pageWH_mm[0] - cRectF.right;
                    }
                    if (cRectF.top + translateY < 0) {
                        translateY = -cRectF.top;
                    } else if (cRectF.bottom + translateY > pageWH_mm[1]) {
                        translateY = pageWH_mm[1] - cRectF.bottom;
                    }
                    cRectF.offset(translateX, translateY);
                    // The flag is cleared after centring, so later layouts keep the box where it
                    // was placed.
                    operateAnnot.setCenter(false);
                }

            }

        }
        /*创建边框*/
        if (operateAnnot.isStroke()) {
            // The border is drawn in box-local coordinates with the font colour and opacity and a
            // 0.3 line width, and it closes back to its start.
            OFDRectF roundRect = new OFDRectF(0, 0, cRectF.width(), cRectF.height());
            float w = roundRect.width();
            float h_2 = roundRect.height();
            String startX = decimalFormat.format(0.0);
            String startY = decimalFormat.format(0.0);
            String endX = decimalFormat.format(w);
            String endY = decimalFormat.format(0.0);
            String endX2 = decimalFormat.format(w);
            String endY2 = decimalFormat.format(h_2);
            String endX3 = decimalFormat.format(0.0);
            String endY3 = decimalFormat.format(h_2);
            OFDPath ofdPathStroke = new OFDPath();
            OFDColor color = new OFDColor();
            color.setColor(operateAnnot.getFontColor());
            int alpha = Color.alpha(operateAnnot.getFontColor());
            ofdPathStroke.setStroke(true);
            ofdPathStroke.setStrokeColor(color);
            ofdPathStroke.setFill(false);
            ofdPathStroke.setFillColor(color);
            float lineWidth = 0.3f;
            ofdPathStroke.setLineWidth(lineWidth);
            // For a 50 by 20 box this yields "M 0 0 L 50 0 L 50 20 L 0 20 C".
            String strID = "M " + startX + " " + startY + " L " + endX + " " + endY + " L " + endX2 + " " + endY2 + " L " + endX3 + " " + endY3 + " C";
            ofdPathStroke.setPathData(strID);
            ofdPathStroke.setBoundary(roundRect);
            ofdPathStroke.setAlpha(alpha);
            graphicUnitList.add(ofdPathStroke);

            if (textSurfaces != null) {
                Path pathStroke = new Path();
                pathStroke.moveTo(0, 0);
                pathStroke.lineTo(w, 0);
                pathStroke.lineTo(w, h_2);
                pathStroke.lineTo(0, h_2);
                pathStroke.close();
                TextSurface surface = createTextSurface(2, ofdPathStroke.getBoundary(), ofdPathStroke.getFillColor().getColor(), pathStroke,
                        ofdPathStroke.getLineWidth(), ofdPathStroke.isStroke(), ofdPathStroke.isFill());
                textSurfaces.add(surface);
            }

        }
        if (operateAnnot.getMode() == 38) {
            // The note box is rebuilt by growing the content rectangle by half the border width,
            // undoing the earlier inset, and is stored as both committed and temporary. After
            // calcuNoteBoxAnnotation updates the boundary, every object is shifted by the offset
            // from that boundary to the note box.
            float sub = operateAnnot.getWidth() / 2;
            OFDRectF noteRectF_temp = new OFDRectF(cRectF.left - sub, cRectF.top - sub, cRectF.right + sub, cRectF.bottom + sub);
            operateAnnot.setNoteBoundary(noteRectF_temp);
            operateAnnot.setTemNoteBoundary(noteRectF_temp);
            operateAnnot.exitTemp();
            Utils.calcuNoteBoxAnnotation(operateAnnot);
            operateAnnot.setTemBoundary(operateAnnot.getBoundary());
            float moveD_X = noteRectF_temp.left - operateAnnot.getBoundary().left;
            float moveD_Y = noteRectF_temp.top - operateAnnot.getBoundary().top;
            for (int j = 0; j < graphicUnitList.size(); j++) {
                GraphicUnit graphicUnit = graphicUnitList.get(j);
                graphicUnit.getBoundary().offset(moveD_X, moveD_Y);
            }
        }
        /*验证大小是否超标*/
        else {
            // The size limit applies only in UI mode 2 with an error array. If the box is wider or
            // taller than the page scaled by the max ratio, error[0] becomes -1 and the original
            // boundary is restored, but the objects are still returned.
            float suo = core.getOperationMaxRatio();
            if (core.getOperateUIMode() == 2 && error != null) {
                if (pageWH_mm != null) {
                    float pageW2 = pageWH_mm[0] * suo;
                    float pageH2 = pageWH_mm[1] * suo;
                    if (Utils.float0(cRectF.width()) > Utils.float0(pageW2) || Utils.float0(cRectF.height()) > Utils.float0(pageH2)) {
                        error[0] = -1;
                        operateAnnot.setBoundary(boundary);
                        operateAnnot.setTemBoundary(boundary);
                    } else {
                        operateAnnot.setBoundary(cRectF);
                        operateAnnot.setTemBoundary(cRectF);
                    }
                }
            } else {
                // Without the limit check, the laid-out box always becomes both committed and
                // temporary boundary.
                operateAnnot.setBoundary(cRectF);
                operateAnnot.setTemBoundary(cRectF);
            }
        }
        // The wrapped line fragments replace the annotation's new fragments whether or not the
        // size check failed.
        operateAnnot.setNewFragments(textFragments1);
        operateAnnot.setResetEqualText(false);
        return graphicUnitList;
    }

}
