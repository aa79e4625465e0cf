/*
 * Builds the drawable content of a text-style annotation as OFD graphic units: text boxes and line
 * paths, plus an optional border and a signature block. createEqualTextObject lays the
 * annotation's fragments out one per line using Paint metrics, adds the signature lines through
 * getSignObject, and then resizes or moves the annotation boundary to fit the result. It also
 * writes the new boundary and fragment list back into the AnnotationModel, and can report an
 * oversize result through status[0]. createAreaAutoTextObject works the other way round: the area
 * stays fixed, and the text of one annotation, or of each signer child, is laid out by
 * calcuMultiText at a shrinking scale ratio until isAgainCompress says it fits. Lengths are
 * multiplied by 10 for Paint measurement and divided by 10 to get back to boundary units.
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
import com.dorvador.ofdview.document.models.graphic.OFDPath;
import com.dorvador.ofdview.document.models.graphic.OFDTextbox;
import com.dorvador.ofdview.interfaces.AreaAutoTextCompareCallback;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.TextFragment;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * path辅助类
 */
public class PathUtils {

    //多行文字
    private static List<GraphicUnit> createEqualTextObject(OFDViewCore delegate, AnnotationModel annotModel, int[] status) {
        // Collects units in drawing order. Each unit's boundary is placed relative to the content
        // box, with top 0, not in page coordinates.
        List<GraphicUnit> pathList = new ArrayList<>();
        OFDRectF boundary;
        int page;
        // During an in-progress edit, the temporary boundary and page are used, so the layout
        // follows the edit rather than the committed position.
        if (annotModel.isTempChange()) {
            boundary = annotModel.getTemBoundary();
            page = annotModel.getTempPage();
        } else {
            boundary = annotModel.getBoundary();
            page = annotModel.getPage();
        }
        // Paddings are scaled by 10 like the font sizes, so every length in the layout loop is in
        // Paint measurement units. Dividing by 10 returns to boundary units; a padding of 2
        // becomes 20 while measuring and 2 again in the boundary.
        float annotationTextPaddingHorizontal = annotModel.getTextPaddingHorizontal() * 10;
        float annotationTextPaddingVertical = annotModel.getTextPaddingVertical() * 10;
        // A negative margin is treated as 0, so clamping against the page edges never places the
        // box outside the page.
        float margin = delegate.getOperationAnnotMargin();
        if (margin < 0) {
            margin = 0;
        }

        //签名字体信息
        Paint signPaint = new Paint();
        // The font size is converted from points to mm and scaled by 10. The sign line height is
        // -top + bottom of the font metrics, because top is negative above the baseline.
        float signFontSize = Utils.pt2mm(annotModel.getSignFontSize()) * 10;
        signPaint.setTextSize(signFontSize);
        Utils.setPaintTypeface(signPaint, annotModel.isBold(), annotModel.isItalic(),
                Dom.getFontPath(annotModel.getFontName()));
        Paint.FontMetrics signFm = signPaint.getFontMetrics();
        float signFontHeight = -signFm.top + signFm.bottom - 0;
        //行间距
        float lineSpace = Utils.pt2mm(annotModel.getLinespacing()) * 10;

        Paint pain = new Paint();
        float annotationFontSize = Utils.pt2mm(annotModel.getFontSize());
        pain.setTextSize(annotationFontSize * 10);
        Utils.setPaintTypeface(pain, annotModel.isBold(), annotModel.isItalic(),
                Dom.getFontPath(annotModel.getFontName()));
        Paint.FontMetrics fm = pain.getFontMetrics();
        //文字列表
        List<TextFragment> fragments = annotModel.getNewFragments();
        // With no fragments, or no known size for the page, null is returned before the model is
        // touched, so callers must handle null.
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        //页宽高
        float[] pageWH = delegate.getMapPagesWH().get(page);
        if (pageWH == null) {
            return null;
        }
        // Full line box height, for example top -9.3 and bottom 2.4 give 11.7 measurement units
        // per line.
        float singleTextHeight = -fm.top + fm.bottom - 0;//单行文字高度
        float contentHeight = 0;//内容高度
        float contentWidth;//非签章区域内容宽度
        float contentWidth2;//签章区域内容宽度
        float contentWidth3;//文本内容区域宽度
        OFDRectF contentBoundary;

        //如果是文本注释去除宽高，默认该注释宽度
        if (annotModel.getMode() == 38) {
            float strokeWidth = annotModel.getWidth();
            float strokeWidth2 = strokeWidth / 2;
            contentBoundary = new OFDRectF(boundary.left + strokeWidth2, boundary.top + strokeWidth2,
                    boundary.right - strokeWidth2, boundary.bottom - strokeWidth2);
            contentWidth = pain.measureText("数") + annotationTextPaddingHorizontal * 2 + strokeWidth * 10;
            contentWidth2 = contentWidth;
        } else {
            // In other modes, left and right are clamped into [margin, page width - margin].
            float left = boundary.left;
            float right = boundary.right;
            if (boundary.left < margin) {
                left = margin;
            }
            if (boundary.right > pageWH[0] - margin) {
                right = pageWH[0] - margin;
            }

            contentBoundary = new OFDRectF(left, boundary.top, right, boundary.bottom);
            //最小宽度为2倍annotationTextPaddingHorizontal + 一个字的宽度
            contentWidth = annotationTextPaddingHorizontal * 2 + pain.measureText("数");
            contentWidth2 = contentWidth;

        }

        //单个签名的宽度
        float signWidth = 0;
        //签名人宽度
        float creatorWidth = 0;
        //签名时间宽度
        float signTimeWidth = 0;
        // Sign widths are measured with the sign font. One measured glyph is the indentation unit,
        // so an indent of 2 equals two glyph widths. The time indentation is dropped when there is
        // no sign time.
        String signType = annotModel.getSignType();
        float spaceWidth = signPaint.measureText("数");
        float signSpaceIndentation = annotModel.getSignIndent() * spaceWidth;//标题缩进
        float signTimeIndentation = delegate.getSignTimeIndentation() * spaceWidth;//时间缩进
        if (!TextUtils.isEmpty(signType)) {
            String creator = annotModel.getCreator();
            String signTime = annotModel.getSignTime();
            RectF signRectF = annotModel.getSignRectF();
            if (!TextUtils.isEmpty(creator)) {
                creatorWidth = signPaint.measureText(creator);
            }
            if (!TextUtils.isEmpty(signTime)) {
                signTimeWidth = signPaint.measureText(signTime);
            } else {
                signTimeIndentation = 0;
            }
            // For "Text", a two-line layout needs the wider of creator and time, each plus indent
            // and paddings. Single-line adds creator, time indent and time together. contentWidth2
            // only ever grows.
            if (signType.equals("Text")) {
                if (!annotModel.isSignSingleLine()) {
                    signWidth = signSpaceIndentation + creatorWidth + 2 * annotationTextPaddingHorizontal;
                    if (signWidth > contentWidth2) {
                        contentWidth2 = signWidth;
                    }

                    signWidth = signSpaceIndentation + signTimeWidth + 2 * annotationTextPaddingHorizontal;
                    if (signWidth > contentWidth2) {
                        contentWidth2 = signWidth;
                    }
                } else {
                    signWidth = signSpaceIndentation + creatorWidth + signTimeIndentation + signTimeWidth + 2 * annotationTextPaddingHorizontal;
                    if (signWidth > contentWidth2) {
                        contentWidth2 = signWidth;
                    }
                }
            } else if (signType.equals("Image") || signType.equals("ImageWithoutTime")) {
                if (annotModel.isSignSingleLine()) {
                    if (signRectF != null) {
                        signWidth = signSpaceIndentation + signRectF.width() * 10 + signTimeIndentation + signTimeWidth + 2 * annotationTextPaddingHorizontal;
                        if (signWidth > contentWidth2) {
                            contentWidth2 = signSpaceIndentation + signRectF.width() * 10 + signTimeIndentation + signTimeWidth + 2 * annotationTextPaddingHorizontal;
                        }
                    }

                } else {
                    if (signRectF != null) {
                        signWidth = signSpaceIndentation + signRectF.width() * 10 + 2 * annotationTextPaddingHorizontal;
                        if (signWidth > contentWidth2) {
                            contentWidth2 = signSpaceIndentation + signRectF.width() * 10 + 2 * annotationTextPaddingHorizontal;
                        }
                        signWidth = signSpaceIndentation + signTimeWidth + 2 * annotationTextPaddingHorizontal;
                        if (signWidth > contentWidth2) {
                            contentWidth2 = signWidth;
                        }
                    }
                }
            } else if (signType.equals("TextWithoutTime")) {
                signWidth = signSpaceIndentation + creatorWidth + 2 * annotationTextPaddingHorizontal;
                if (signWidth > contentWidth2) {
                    contentWidth2 = signWidth;
                }
            } else if (signType.equals("Time")) {
                signWidth = signSpaceIndentation + signTimeWidth + 2 * annotationTextPaddingHorizontal;
                if (signWidth > contentWidth2) {
                    contentWidth2 = signWidth;
                }
            }
        }
        // Minimum content width converted back to boundary units.
        contentWidth3 = contentWidth2 / 10;

        //退化问题 当前宽高设置为签名宽高
        if (contentBoundary.width() < contentWidth3) {
            if (contentBoundary.left + contentWidth3 < pageWH[0] - margin) {
                contentBoundary.right = (float) (contentBoundary.left + Math.ceil(contentWidth3));
            } else {
                contentBoundary.right = (pageWH[0] - margin);
                contentBoundary.left = (float) (contentBoundary.right - Math.ceil(contentWidth3));
            }
        }

        // Path coordinates are printed with at most four decimals, HALF_UP, and no grouping
        // separators, so 1234.56789 becomes "1234.5679".
        DecimalFormat decimalFormat = new DecimalFormat("0.####");
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        //新段落+新行
        List<TextFragment> finalFragments = new ArrayList<>();

        // contentHeight is the running y position in measurement units. Line spacing goes before
        // every line except the first. Empty fragments take a full line height and are kept as
        // clones, but produce no units.
        for (int i = 0; i < fragments.size(); i++) {
            TextFragment textFragment = fragments.get(i);
            String lineText = textFragment.getContent();
            if (TextUtils.isEmpty(lineText) || lineText.length() == 0) {
                if (i > 0) {
                    contentHeight += lineSpace;//行距
                }
                contentHeight += singleTextHeight;

                //空行
                finalFragments.add(textFragment.clone());
                continue;
            }

            if (i > 0) {
                contentHeight += lineSpace;//行距
            }

            // The baseline is placed at contentHeight - fm.top, so the glyph top meets the current
            // y; lineTextBottom is the lowest point of the line.
            float baseLine = contentHeight - fm.top;
            float lineTextBottom = baseLine + fm.bottom;

            OFDTextbox.TextCode textCode = new OFDTextbox.TextCode();
            textCode.setText(lineText);
            // X sits at the left padding and Y at the baseline, both converted back to boundary
            // units inside the text box's own boundary.
            textCode.setX(annotationTextPaddingHorizontal / 10);
            textCode.setY(baseLine / 10);
            // DeltaX lists the advance after each character except the last, because the last
            // character has no following gap. Two characters give one value; "abc" gives "wa wb".
            // Each character is measured on its own.
            if (lineText.length() == 2) {
                String delta = String.valueOf((pain.measureText(lineText, 0, 1)) / 10);
                textCode.setDeltaX(delta);
            } else if (lineText.length() > 2) {
                StringBuffer text = new StringBuffer();
                for (int j = 0; j < lineText.length(); j++) {
                    if (j < lineText.length() - 1) {
                        float width = pain.measureText(lineText, j, j + 1);
                        text = text.append(width / 10);
                        if (j < lineText.length() - 2) {
                            text.append(" ");
                        }
                    }
                    String delta = text.toString();
                    textCode.setDeltaX(delta);
                }
            }

            OFDTextbox textbox = new OFDTextbox();
            List<OFDTextbox.TextCode> strings = new ArrayList<>();
            strings.add(textCode);
            textbox.setTextCode(strings);

            OFDColor ofdColor = new OFDColor();
            ofdColor.setColor(annotModel.getFontColor());

            // The alpha comes from the ARGB font colour and is shared by the text and its
            // underline.
            int alpha = Color.alpha(annotModel.getFontColor());

            textbox.setAlpha(alpha);
            textbox.setFill(true);
            textbox.setFillColor(ofdColor);
            textbox.setItalic(annotModel.isItalic());
            textbox.setBold(annotModel.isBold());
            textbox.setFontSize(annotationFontSize);
            textbox.setFontName(annotModel.getFontName());
            textbox.setFamilyName(annotModel.getFontName());

            // The line width includes both paddings and is in boundary units.
            float lineWidth = pain.measureText(lineText);
            lineWidth = (lineWidth + 2 * annotationTextPaddingHorizontal) / 10;//长宽同步延伸
            contentWidth = Math.max(contentWidth3, lineWidth);

            float left = 0;
            String horizontAlalignment = annotModel.getHorizontAlalignment();
            if ("Middle".equals(horizontAlalignment) || "Center".equals(horizontAlalignment)) {
                left = (contentBoundary.width() - lineWidth) / 2;
            } else if ("Right".equals(horizontAlalignment)) {
                left = contentBoundary.width() - lineWidth;
            }
            // Every text box starts at top 0 and extends to its line's bottom, so later lines get
            // taller boundaries; the line's position comes from Y inside the box.
            textbox.setBoundary(new OFDRectF(left, 0, left + lineWidth, lineTextBottom / 10));

            pathList.add(textbox);

            // Clones go into finalFragments, which replaces the model's fragments at the end.
            TextFragment newTf = textFragment.clone();
            newTf.setContent(lineText);
            finalFragments.add(newTf);

            // The underline runs along the line bottom from the left padding to lineWidth minus
            // the padding, in the same local coordinates and boundary as its text box.
            if (annotModel.isUnderline()) {
                String startX = decimalFormat.format(annotationTextPaddingHorizontal / 10);
                String startY = decimalFormat.format(lineTextBottom / 10);
                String endX = decimalFormat.format((lineWidth - annotationTextPaddingHorizontal / 10));
                String endY = decimalFormat.format(lineTextBottom / 10);

                OFDPath line = new OFDPath();
                line.setStroke(true);
                line.setStrokeColor(ofdColor);
                line.setFill(false);
                line.setFillColor(ofdColor);
                line.setLineWidth(0.5F);

                line.setPathData("M " + startX + " " + startY + " L " + endX + " " + endY + " ");
                line.setBoundary(new OFDRectF(left, 0, left + lineWidth, lineTextBottom / 10));
                line.setAlpha(alpha);
                pathList.add(line);
            }
            // The y position moves past this line only after its units are built, so the baseline
            // above used the line's top.
            contentHeight += singleTextHeight;
        }

        //处理签名
        contentHeight = getSignObject(delegate, annotModel, contentHeight, lineSpace, null, signTimeWidth, creatorWidth, contentBoundary, pathList,
                signFontHeight, annotationTextPaddingHorizontal, signTimeIndentation, 1.0F, false, singleTextHeight);

        // Vertical padding is added once, after the text and the signature block.
        contentHeight += annotationTextPaddingVertical * 1;

        // The box height is set to exactly the content height, whether that grows or shrinks it.
        contentBoundary.bottom = contentBoundary.top + contentHeight / 10;

        //退化问题 当前宽高设置为签名宽高
        if (contentBoundary.height() < contentHeight / 10) {
            // If the box fits under the page height it keeps its top. If the content is taller
            // than the page it starts at 0. Otherwise its bottom is pinned to the page bottom.
            if (contentBoundary.top + contentHeight / 10 < pageWH[1]) {
                contentBoundary.bottom = contentBoundary.top + contentHeight / 10;
            } else if (contentHeight / 10 > pageWH[1]) {
                contentBoundary.top = 0;
                contentBoundary.bottom = contentBoundary.top + contentHeight / 10;
            } else {
                contentBoundary.bottom = pageWH[1];
                contentBoundary.top = pageWH[1] - contentHeight / 10;
            }
        }

        //获取页面中心点
        if (annotModel.isCenter()) {
            // Centring moves the box centre to the centre of the page's visible rectangle, clamped
            // so it stays within the page width and height. The flag is then cleared, so this
            // happens once. Visible centre 100, box 40..80 gives an offset of 40.
            float[] pageWH1 = delegate.getMapOptimalPagesWH().get(page);
            if (pageWH1 != null) {
                OFDRectF pageRect = Utils.calcuPageVisibleRectF(delegate, page, pageWH1);
                if (pageRect != null) {
                    float centerX = pageRect.centerX();
                    float centerY = pageRect.centerY();
                    float centerX1 = contentBoundary.centerX();
                    float centerY1 = contentBoundary.centerY();
                    float offsetX = centerX - centerX1;
                    float offsetY = centerY - centerY1;
                    if (contentBoundary.left + offsetX < 0) {
                        offsetX = -contentBoundary.left;
                    } else if (contentBoundary.right + offsetX > pageWH[0]) {
                        offsetX = pageWH[0] - contentBoundary.right;
                    }
                    if (contentBoundary.top + offsetY < 0) {
                        offsetY = -contentBoundary.top;
                    } else if (contentBoundary.bottom + offsetY > pageWH[1]) {
                        offsetY = pageWH[1] - contentBoundary.bottom;
                    }
                    contentBoundary.offset(offsetX, offsetY);
                    annotModel.setCenter(false);
                }
            }
        }

        // The border is a rectangle in local coordinates from (0,0) to the box width and height,
        // drawn as three L segments closed by C, using the font colour.
        if (annotModel.isStroke()) {
            OFDRectF newContentBoundary = new OFDRectF(0, 0, contentBoundary.width(), contentBoundary.height());
            //边框信息
            float left = newContentBoundary.left;
            float top = newContentBoundary.top;
            float right = newContentBoundary.right;
            float bottom = newContentBoundary.bottom;

            String startX = decimalFormat.format(left);
            String startY = decimalFormat.format(top);
            String endX = decimalFormat.format(right);
            String endY = decimalFormat.format(top);

            String endX1 = decimalFormat.format(right);
            String endY1 = decimalFormat.format(bottom);

            String startX1 = decimalFormat.format(left);
            String startY1 = decimalFormat.format(bottom);

            OFDPath border = new OFDPath();
            OFDColor borderColor = new OFDColor();
            borderColor.setColor(annotModel.getFontColor());

            int alpha1 = Color.alpha(annotModel.getFontColor());
            border.setStroke(true);
            border.setStrokeColor(borderColor);
            border.setFill(false);
            border.setFillColor(borderColor);
            border.setLineWidth(0.3F);
            border.setPathData("M " + startX + " " + startY + " L " + endX + " " + endY + " L " + endX1 + " " + endY1 + " L " + startX1 + " " + startY1 + " C");
            border.setBoundary(newContentBoundary);
            border.setAlpha(alpha1);
            pathList.add(border);
        }
        // For mode 38 the note box expands by half the stroke width, undoing the earlier inset.
        // exitTemp must run before calcuNoteBoxAnnotation, and only afterwards is the temp
        // boundary copied. Units are shifted by the difference between the note box and the
        // recomputed boundary.
        if(annotModel.getMode() == 38) {
            float strokeWidth = annotModel.getWidth();
            float strokeWidth2 = strokeWidth / 2;
            OFDRectF noteBoundary = new OFDRectF(contentBoundary.left - strokeWidth2, contentBoundary.top - strokeWidth2,
                    contentBoundary.right + strokeWidth2, contentBoundary.bottom + strokeWidth2);

            annotModel.setNoteBoundary(noteBoundary);
            annotModel.setTemNoteBoundary(noteBoundary);

            annotModel.exitTemp();
            Utils.calcuNoteBoxAnnotation(annotModel);
            annotModel.setTemBoundary(annotModel.getBoundary());

            float offsetX = noteBoundary.left - annotModel.getBoundary().left;
            float offsetY = noteBoundary.top - annotModel.getBoundary().top;
            for (int i = 0; i < pathList.size(); i++) {
                GraphicUnit graphicUnit = pathList.get(i);
                graphicUnit.getBoundary().offset(offsetX, offsetY);
            }
        } else {
            //超出最大比例时还原原边界
            float maxRatio = delegate.getOperationMaxRatio();
            // In operate UI mode 2 with a status array, a box larger than maxRatio of the page in
            // either dimension sets status[0] to -1 and restores the original boundary. Page
            // 210×297 with ratio 0.5 allows at most 105×148.5.
            if (delegate.getOperateUIMode() == 2 && status != null) {
                if (pageWH != null) {
                    float maxWidth = pageWH[0] * maxRatio;
                    float maxHeight = pageWH[1] * maxRatio;
                    if (Utils.float0(contentBoundary.width()) > Utils.float0(maxWidth) || Utils.float0(contentBoundary.height()) > Utils.float0(maxHeight)) {
                        status[0] = -1;
                        annotModel.setBoundary(boundary);
                        annotModel.setTemBoundary(boundary);
                    } else {
                        annotModel.setBoundary(contentBoundary);
                        annotModel.setTemBoundary(contentBoundary);
                    }
                }
            } else {
                annotModel.setBoundary(contentBoundary);
                annotModel.setTemBoundary(contentBoundary);
            }
        }
        // The model's fragments are replaced by the clones, including empty lines.
        annotModel.setNewFragments(finalFragments);
        return pathList;
    }

    //创建区域内的AutoText
    private static List<GraphicUnit> createAreaAutoTextObject(OFDViewCore delegate, AnnotationModel annotModel, int[] status) {
        // Units for every signer are appended here, so the list holds all entries in layout order.
        List<GraphicUnit> pathList = new ArrayList<>();
        OFDRectF boundary;
        if (annotModel.isTempChange()) {
            boundary = annotModel.getTemBoundary();
        } else {
            boundary = annotModel.getBoundary();
        }
        // Works on a copy with swapped edges when the area was dragged backwards, so left 50 and
        // right 20 become 20..50. The model boundary is not changed here.
        OFDRectF newBoundary = new OFDRectF(boundary);

        if (boundary.height() < 0) {
            newBoundary.top = boundary.bottom;
            newBoundary.bottom = boundary.top;
        }
        if (boundary.width() < 0) {
            newBoundary.left = boundary.right;
            newBoundary.right = boundary.left;
        }

        // Paddings and line spacing use the same ×10 measurement scale as the first method.
        float annotationTextPaddingHorizontal = annotModel.getTextPaddingHorizontal() * 10;
        float annotationTextPaddingVertical = annotModel.getTextPaddingVertical() * 10;
        //行间距
        float linespacing = Utils.pt2mm(annotModel.getLinespacing()) * 10;

        List<AnnotationModel> annotedList = new ArrayList<>();

        //多签支持
        if (annotModel.getMultisign() == 1) {
            annotedList.addAll(annotModel.getSignChilds());
        } else {
            annotedList.add(annotModel);
        }

        if (annotedList.size() <= 0) {
            getEmptyPath(newBoundary, pathList);
            return pathList;
        }

        // An optional comparator from the view orders the entries. If it throws, the error is
        // logged and layout continues with the list as the sort left it.
        AreaAutoTextCompareCallback areaAutoTextCompareCallback = delegate.getAreaAutoTextCompareCallback();
        if (areaAutoTextCompareCallback != null) {
            try {
                Collections.sort(annotedList, new Comparator<AnnotationModel>() {
                    @Override
                    public int compare(AnnotationModel annotationModel, AnnotationModel t1) {
                        return areaAutoTextCompareCallback.compare(annotationModel, t1);
                    }

                });
            } catch (Exception e) {
                Logger.e("PathUtils", e.getMessage());
            }
        }

        // currentRatio starts at 1 and falls by minRatio, 0.02, on each retry, scaling paddings
        // and spacing and passed to calcuMultiText.
        boolean isAgainCompress = true;
        float maxRatio = 1F;
        float currentRatio = maxRatio;
        float minRatio = 0.02F;

        //乘以缩放系数
        float annotationTextPaddingHorizontalRatio;
        float annotationTextPaddingVerticalRatio;
        //行间距
        float lineSpaceRatio;

        // Both paints only get a typeface here. The same instances are reused for every entry and
        // every pass.
        Paint pain = new Paint();
        Utils.setPaintTypeface(pain, annotModel.isBold(), annotModel.isItalic(),
                Dom.getFontPath(annotModel.getFontName()));

        Paint signPaint = new Paint();
        Utils.setPaintTypeface(signPaint, annotModel.isBold(), annotModel.isItalic(),
                Dom.getFontPath(annotModel.getFontName()));

        //文本内容高度
        float contentHeight = annotationTextPaddingVerticalRatio = annotationTextPaddingVertical * currentRatio;
        //非签章区域内容最大宽度
        float contentWidth = 0;

        //开始循环压缩处理
        while (isAgainCompress) {
            //重置文本内容高度
            if (contentHeight > newBoundary.height() * 10 || contentWidth > newBoundary.width() * 10) {
                // An overflow in height or width, compared ×10, discards this pass's units and
                // resets height to the top padding at the old ratio and width to 0. The ratio then
                // drops, for example from 1 to 0.98.
                pathList.clear();
                contentHeight = annotationTextPaddingVerticalRatio = annotationTextPaddingVertical * currentRatio;
                contentWidth = 0;
                currentRatio = currentRatio - minRatio;
            }
            //重新计算一遍ratio
            annotationTextPaddingVerticalRatio = annotationTextPaddingVertical * currentRatio;
            lineSpaceRatio = linespacing * currentRatio;
            annotationTextPaddingHorizontalRatio = annotationTextPaddingHorizontal * currentRatio;

            // Entries are stacked: each call receives the height and width left by the previous
            // one and returns them in countMulti[0] and [1]. A null result aborts the whole method
            // with null.
            for (int k = 0; k < annotedList.size(); k++) {
                AnnotationModel annotationModel = annotedList.get(k);
                //文字列表
                List<TextFragment> textFragments = annotationModel.getFragments();
                if (textFragments == null || textFragments.size() == 0) {
                    continue;
                }

                ArrayList<GraphicUnit> multiPath = new ArrayList<>();

                float[] countMulti = calcuMultiText(annotationModel, multiPath, contentWidth, newBoundary, delegate,
                        annotationTextPaddingHorizontalRatio, annotationTextPaddingVerticalRatio, textFragments,
                        currentRatio, minRatio, pain, contentHeight, lineSpaceRatio, signPaint);
                if (countMulti == null) {
                    return null;
                }
                pathList.addAll(multiPath);
                // Each entry also keeps its own units as its appearance, separate from the
                // combined list.
                annotationModel.setAppearance(multiPath);

                contentHeight = countMulti[0];
                contentWidth = countMulti[1];
                // As soon as isAgainCompress asks for another pass, the remaining entries are
                // skipped, and the while loop restarts at a smaller ratio.
                isAgainCompress = isAgainCompress(delegate, currentRatio, minRatio, contentHeight, contentWidth, newBoundary);
                if (isAgainCompress) {
                    break;
                }
            }
            // Re-evaluated after all entries so the while loop knows whether the final pass fits.
            isAgainCompress = isAgainCompress(delegate, currentRatio, minRatio, contentHeight, contentWidth, newBoundary);
            if (!isAgainCompress) {
                //如果不需要继续缩放，则计算一次垂直方向偏移量
                float dy = 0;//绘制偏移
                //偏移
                String verticalAlignment = annotModel.getVerticalAlignment();
                // The vertical offset uses the unused height: an area 100 high with content 600
                // measurement units (60) gives dy 20 for Middle or Center and 40 for Bottom.
                if ("Middle".equals(verticalAlignment) || "Center".equals(verticalAlignment)) {
                    dy = (newBoundary.height() - contentHeight / 10) / 2;
                } else if ("Bottom".equals(verticalAlignment)) {
                    dy = newBoundary.height() - contentHeight / 10;
                }
                if (dy != 0) {
                    for (GraphicUnit path : pathList) {
                        path.getBoundary().offset(0, dy);
                    }
                }
            }
        }
        // Only in multisign mode are units shifted by the normalised area's left and top corner.
        if (annotModel.getMultisign() == 1) {//多签偏移
            for (GraphicUnit path : pathList) {
                path.getBoundary().offset(newBoundary.left, newBoundary.top);
            }
        }
        return pathList;
    }

}
