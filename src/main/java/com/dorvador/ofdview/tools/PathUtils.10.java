/*
 * Turns a text annotation into drawable data and back. createEqualScaleTextBitmap paints an
 * annotation's text runs, stroked paths and sign images into one bitmap sized from the annotation
 * boundary at the current page ratio and zoom. parseXMLWithPull reads fragment XML into
 * TextFragment lists. Fragments that carry an owner are grouped into per-owner child models, and
 * the rest go on the annotation itself. changeBlockIndex runs once after parsing to number blocks,
 * with a trailing newline closing a block. analyzePenPathDate pulls end points out of a path
 * command string, and analyseOFDTexts collects document text lying under an annotation's path
 * units.
 */
package com.dorvador.ofdview.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.cmd.Dom;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.document.models.graphic.OFDPath;
import com.dorvador.ofdview.document.models.graphic.OFDTextbox;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.TextFragment;
import com.dorvador.ofdview.models.TextSurface;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PathUtils {
    /**
     * centerDlg picks which builder receives the empty surfaces list, and whatever that list holds
     * afterwards is drawn in order. Surface boundaries, text positions, font sizes, line widths
     * and paths are all in annotation units and are multiplied by one scale factor. The result is
     * null if the bitmap could not be allocated.
     */
    public static Bitmap createEqualScaleTextBitmap(OFDViewCore ofdViewCore, AnnotationModel annot, int[] bounds, boolean centerDlg, boolean newTextEdit, boolean signEdit) {
        List<TextSurface> surfaces = new ArrayList<>();
        if (centerDlg) {
            createAreaTextObject(ofdViewCore, annot, surfaces, bounds, newTextEdit, signEdit);
        } else {
            createFreedomTextObject(ofdViewCore, annot, surfaces, bounds, newTextEdit);
        }

        OFDRectF rectF;
        // While a temporary change is in progress, the temporary boundary sizes the bitmap instead
        // of the stored one.
        if (annot.isTempChange()) {
            rectF = annot.getTemBoundary();
        } else {
            rectF = annot.getBoundary();
        }
        // Page units become bitmap pixels through this factor. For example, a page ratio of 2 at
        // zoom 1 gives a scale of 2, so a boundary 100 wide yields a 200-pixel bitmap.
        float scale = ofdViewCore.getPageRadio(annot.getPage()) / ofdViewCore.getZoom();
        Paint mPaint = new Paint();
        Bitmap bitmap = null;
        // Only OutOfMemoryError is caught. The scaled boundary must be at least one pixel each
        // way, because Bitmap.createBitmap rejects zero or negative sizes and that exception
        // reaches the caller.
        try {
            bitmap = Bitmap.createBitmap((int) (rectF.width() * scale), (int) (rectF.height() * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The filter turns on anti-aliasing and bitmap filtering for every draw call on this
            // canvas, so glyph and path edges come out smooth.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            for (int i = 0; i < surfaces.size(); i++) {
                // The single Paint is reused, so it is reset for each surface and one surface's
                // style, colour or typeface cannot leak into the next.
                mPaint.reset();
                TextSurface textObject = surfaces.get(i);
                OFDRectF objBoundary = textObject.getBoundary();
                // Each surface draws in its own local coordinates. The canvas is moved to the
                // surface's top-left corner here and moved back at the end of the loop body, and
                // both moves must stay paired.
                canvas.translate(objBoundary.left * scale, objBoundary.top * scale);
                if (textObject.getType() == 1) {
                    List<OFDTextbox.TextCode> codes = textObject.getTextCodes();
                    mPaint.setColor(textObject.getColor());
                    Utils.setPaintTypeface(mPaint, textObject.isBold(), textObject.isItalic(), Dom.getFontPath(textObject.getFontName()));
                    // Font size is scaled like the positions. A 12-unit font at scale 2 is drawn
                    // at 24 pixels.
                    mPaint.setTextSize(textObject.getFontSize() * scale);
                    if (codes != null) {
                        for (int j = 0; j < codes.size(); j++) {
                            OFDTextbox.TextCode code = codes.get(j);
                            // Code x and y are relative to the surface corner, and y is used as
                            // the text baseline by drawText.
                            canvas.drawText(code.getText(), code.getX() * scale, code.getY() * scale, mPaint);
                        }
                    }
                } else if (textObject.getType() == 2) {
                    mPaint.setStrokeWidth(textObject.getLineWidth() * scale);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(textObject.getColor());
                    Matrix matrix1 = new Matrix();
                    matrix1.setScale(scale, scale);
                    Path path = new Path();
                    // The surface path is copied into a fresh Path before it is transformed, so
                    // the scale matrix changes only the copy and the surface keeps its unscaled
                    // geometry.
                    path.set(textObject.getPath());
                    path.transform(matrix1);
                    canvas.drawPath(path, mPaint);
                } else if (textObject.getType() == 3) {
                    Bitmap signBit = textObject.getBitmap();
                    // A missing or recycled sign bitmap is skipped, because drawing a recycled
                    // bitmap throws.
                    if (signBit != null && !signBit.isRecycled()) {
                        Rect rectSrc = new Rect(0, 0, signBit.getWidth(), signBit.getHeight());
                        // The whole sign bitmap is stretched to the surface's scaled boundary, so
                        // its own aspect ratio is not kept.
                        RectF strF = new RectF(0, 0, (objBoundary.width() * scale), (objBoundary.height() * scale));
                        canvas.drawBitmap(textObject.getBitmap(), rectSrc, strF, null);
                    }
                }
                canvas.translate(-objBoundary.left * scale, -objBoundary.top * scale);
            }

        } catch (OutOfMemoryError e) {
            // On failure the bitmap may be null or only partly drawn, and it is returned either
            // way.
            Logger.e("PathUtils", e.getMessage());
        }
        return bitmap;
    }

    /**
     * Walks the XML with a pull parser and turns each fragment element into a TextFragment. The
     * i-th fragment element is paired with the i-th OFDTextbox in the annotation's appearance to
     * repair line-break text. Owned fragments create or extend child models in signChilds, and
     * unowned ones update the annotation's own font and sign settings. The annotation is filled in
     * and returned. An unparsable fontColor or signFontColor makes Color.parseColor throw, and
     * that exception leaves this method.
     */
    public static AnnotationModel parseXMLWithPull(String fragmentContent, AnnotationModel annot) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(fragmentContent));
        int event = parser.getEventType();
        List<TextFragment> fragments = new ArrayList<>();


        ArrayList<TextFragment> newFragments = new ArrayList<>();

        List<AnnotationModel> signChilds = new ArrayList<>();
        // Only OFDTextbox units are kept, in appearance order, so that they line up by position
        // with fragment elements.
        List<GraphicUnit> textObjs = annot.getAppearance();
        List<OFDTextbox> ofdTextboxs = new ArrayList<>();
        if (textObjs != null) {
            for (int k = 0; k < textObjs.size(); k++) {
                GraphicUnit textObj = textObjs.get(k);
                if (textObj instanceof OFDTextbox) {
                    ofdTextboxs.add((OFDTextbox) textObj);
                }
            }
        }
        // Advances once per fragment element, whether or not a matching textbox exists.
        int ofdTextboxIndex = 0;
        while (event != XmlPullParser.END_DOCUMENT) {
            String nodeName = parser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("fragment".equals(nodeName)) {
                        TextFragment fragment = new TextFragment();
                        String owner = parser.getAttributeValue("", "owner");
                        String text = parser.getAttributeValue("", "content");
                        String fontUnderline = parser.getAttributeValue("", "fontUnderline");
                        String fontBold = parser.getAttributeValue("", "fontBold");
                        String fontItalic = parser.getAttributeValue("", "fontItalic");
                        String fontName = parser.getAttributeValue("", "fontName");
                        String fontColor = parser.getAttributeValue("", "fontColor");
                        String backgroundColor = parser.getAttributeValue("", "backgroundColor");
                        String fontSize = parser.getAttributeValue("", "fontSize");
                        String blockIndex = parser.getAttributeValue("", "blockIndex");
                        String signFontColor = parser.getAttributeValue("", "signFontColor");
                        String signFontSize = parser.getAttributeValue("", "signFontSize");
                        String signType = parser.getAttributeValue("", "signType");
                        String signName = parser.getAttributeValue("", "signName");
                        String signTime = parser.getAttributeValue("", "signTime");
                        String signResId = parser.getAttributeValue("", "signResourceId");
                        String signImageBoundary = parser.getAttributeValue("", "signImageBoundary");
                        boolean isFontUnderline = false;
                        boolean isFontBold = false;
                        boolean isFontItalic = false;
                        // With no fontColor attribute the text falls back to black. Bold,
                        // underline and italic fall back to false.
                        int color = Color.BLACK;
                        if (!TextUtils.isEmpty(fontBold)) {
                            // Boolean.parseBoolean yields true only for "true", ignoring case. Any
                            // other value counts as false.
                            isFontBold = Boolean.parseBoolean(fontBold);
                        }
                        if (!TextUtils.isEmpty(fontColor)) {
                            color = Color.parseColor(fontColor);
                        }
                        // The textbox at the same position is read only to compare its joined text
                        // with this fragment's content. Extra fragment elements beyond the textbox
                        // count skip this step.
                        if (ofdTextboxs.size() > ofdTextboxIndex) {
                            OFDTextbox textObj = ofdTextboxs.get(ofdTextboxIndex);
                            StringBuilder builder = new StringBuilder();
                            List<OFDTextbox.TextCode> textCodes = textObj.getTextCode();
                            if (textCodes != null) {
                                for (int i = 0; i < textCodes.size(); i++) {
                                    OFDTextbox.TextCode code = textCodes.get(i);
                                    builder.append(code.getText());
                                }
                            }
                            String code = builder.toString();
                            // a trailing U+2028 line separator stands for a line break in the content
                            if (!TextUtils.isEmpty(code) && code.length() >= 1) {
                                String codeNum = Integer.toHexString(code.charAt(code.length() - 1));
                                if ("2028".equalsIgnoreCase(codeNum)) {
                                    code = code.substring(0, code.length() - 1);
                                    // The content is rewritten to end in a newline only when it
                                    // equals the joined textbox text, without its separator,
                                    // followed by one extra character "?". That newline later
                                    // marks the end of a block.
                                    if ((code + "?").equals(text)) {
                                        text = code + "\n";
                                    }
                                }
                            }

                        }
                        ofdTextboxIndex++;
                        fragment.setContent(text);
                        fragment.setFontSize(getFloat(fontSize));
                        fragment.setFontBold(isFontBold);
                        // A missing or non-numeric blockIndex becomes 0 through getInteger.
                        fragment.setBlockIndex(getInteger(blockIndex));
                        if (!TextUtils.isEmpty(fontUnderline)) {
                            isFontUnderline = getBoolean(fontUnderline);
                        }
                        fragment.setFontUnderline(isFontUnderline);
                        if (!TextUtils.isEmpty(fontItalic)) {
                            isFontItalic = getBoolean(fontItalic);
                        }
                        fragment.setFontItalic(isFontItalic);
                        fragment.setFontColor(color);

                        // Background colour is parsed inside its own try, so a bad backgroundColor
                        // only leaves the fragment's default background.
                        try {
                            if (!TextUtils.isEmpty(backgroundColor)) {
                                fragment.setBackgroundColor(Color.parseColor(backgroundColor));
                            } else {
                                fragment.setBackgroundColor(Color.TRANSPARENT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        fragment.setFontName(fontName);
                        // A non-empty owner marks the fragment as belonging to a child model
                        // rather than to the annotation itself.
                        if (!TextUtils.isEmpty(owner)) {
                            AnnotationModel signModel = null;
                            for (int i = 0; i < signChilds.size(); i++) {
                                AnnotationModel signage = signChilds.get(i);
                                // Owners are matched against the userId of children already
                                // created in this parse, so each owner gets exactly one child.
                                if (Utils.isTextMatch(owner, signage.getUserId())) {
                                    signModel = signage;
                                    break;
                                }
                            }
                            // Only the first fragment seen for an owner supplies the child's font,
                            // colour, size and sign settings. Later fragments of that owner only
                            // merge their text.
                            if (signModel == null) {
                                signModel = new AnnotationModel(annot.getPage(), 27, 0, 0,
                                        annot.getRadio(), null, owner, null);
                                signModel.setFontName(fontName);
                                signModel.setFontColor(color);
                                signModel.setBold(isFontBold);
                                signModel.setFontSize(getFloat(fontSize));
                                signModel.setParentAnnot(annot);
                                if (!TextUtils.isEmpty(signType)) {
                                    signModel.setSignType(null, signType);
                                    signModel.setSignFontSize(null, getFloat(signFontSize));
                                    signModel.setSignName(null, signName);
                                    int signColor = Color.BLACK;
                                    if (!TextUtils.isEmpty(signFontColor)) {
                                        signColor = Color.parseColor(signFontColor);
                                    }
                                    signModel.setSignFontColor(null, signColor);
                                    signModel.setSignTime(null, signTime);
                                    signModel.setSignResId(null, getLong(signResId));
                                    if (!TextUtils.isEmpty(signImageBoundary)) {
                                        // signImageBoundary is read as left,top,width,height and
                                        // converted to a RectF with right and bottom. For example,
                                        // "10,20,30,40" gives (10,20,40,60). Any count other than
                                        // four parts is ignored.
                                        String[] signImageBoundarys = signImageBoundary.split(",");
                                        if (signImageBoundarys.length == 4) {
                                            float left = getFloat(signImageBoundarys[0]);
                                            float top = getFloat(signImageBoundarys[1]);
                                            float width = getFloat(signImageBoundarys[2]);
                                            float height = getFloat(signImageBoundarys[3]);
                                            signModel.setSignRectF(null, new RectF(left, top,
                                                    left + width, top + height));
                                        }
                                    }
                                }
                                signChilds.add(signModel);
                            }
                            // Owned text is merged into the child's own fragment list.
                            // getFragments is expected to return a list, because a null list there
                            // would mean the text is kept nowhere.
                            mergeTextFragment(signModel.getFragments(), fragment, false);
                            // The annotation's own list receives only the first owned fragment of
                            // the whole parse, and only if no fragment was added before it.
                            if (fragments.size() == 0) {
                                fragments.add(fragment);
                            }
                        } else {
                            // Each unowned fragment overwrites the annotation's font settings, so
                            // the last unowned fragment decides them.
                            annot.setFontName(fontName);
                            annot.setFontColor(color);
                            annot.setBold(isFontBold);
                            annot.setFontSize(getFloat(fontSize));
                            if (!TextUtils.isEmpty(signType)) {
                                annot.setSignType(null, signType);
                                annot.setSignFontSize(null, getFloat(signFontSize));
                                annot.setSignName(null, signName);
                                int signColor = Color.BLACK;
                                if (!TextUtils.isEmpty(signFontColor)) {
                                    signColor = Color.parseColor(signFontColor);
                                }
                                annot.setSignFontColor(null, signColor);
                                annot.setSignTime(null, signTime);
                                annot.setSignResId(null, getLong(signResId));
                                if (!TextUtils.isEmpty(signImageBoundary)) {
                                    String[] signImageBoundarys = signImageBoundary.split(",");
                                    if (signImageBoundarys.length == 4) {
                                        float left = getFloat(signImageBoundarys[0]);
                                        float top = getFloat(signImageBoundarys[1]);
                                        float width = getFloat(signImageBoundarys[2]);
                                        float height = getFloat(signImageBoundarys[3]);
                                        annot.setSignRectF(null, new RectF(left, top,
                                                left + width, top + height));
                                    }
                                }
                            }
                            // For modes 39 and 51, a clone of every unowned fragment is appended
                            // unmerged to newFragments, before the original may be merged into a
                            // previous block. This keeps the fragment-by-fragment view.
                            if (annot.getMode() == 39
                                    || annot.getMode() == 51) {
                                mergeTextFragment(newFragments, fragment.clone(), true);
                            }
                            mergeTextFragment(fragments, fragment, false);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            event = parser.next();
        }
        // Block renumbering and newline stripping apply only to the main list. newFragments and
        // the children's lists keep their raw content.
        changeBlockIndex(fragments);
        // When any owned fragment exists, newFragments is not stored even in modes 39 and 51.
        if (signChilds.size() > 0) {
            annot.setSignChilds(signChilds);
            annot.setFragments(fragments);
        } else {
            annot.setFragments(fragments);
            if (annot.getMode() == 39
                    || annot.getMode() == 51) {
                annot.setNewFragments(newFragments);
                annot.setResetEqualText(false);
            }
        }
        return annot;
    }

    /**
     * Makes block indices non-decreasing and starts a new block after each fragment that ends in a
     * newline, removing that newline. For example, indices 0 "ab\n", 0 "cd", 2 "ef" become 0 "ab",
     * 1 "cd", 2 "ef": the newline pushes the next block to 1, and the larger stored index 2 is
     * then kept.
     */
    private static void changeBlockIndex(List<TextFragment> fragments) {
        if (fragments != null) {
            int newBlockIndex = 0;
            for (int i = 0; i < fragments.size(); i++) {
                TextFragment fragment = fragments.get(i);
                String content = fragment.getContent();
                int blockIndex = fragment.getBlockIndex();
                // A stored index is only ever raised to the running value, never lowered, so a
                // fragment cannot land in an earlier block than the one before it.
                if (newBlockIndex < blockIndex) {
                    newBlockIndex = blockIndex;
                }
                fragment.setBlockIndex(newBlockIndex);
                if (!TextUtils.isEmpty(content) && content.endsWith("\n")) {
                    fragment.setContent(content.substring(0, content.length() - 1));
                    newBlockIndex++;
                }
            }
        }
    }

    /**
     * Appends a fragment, or adds its text to the first existing fragment with the same block
     * index. The fragment is always appended when the list is empty or isNewFragments is set. If
     * the last fragment ends in a newline, that block is closed and the new fragment is appended
     * even when an earlier fragment has the same index. For example, "ab" in block 0 plus "cd" in
     * block 0 gives one fragment "abcd".
     */
    private static void mergeTextFragment(List<TextFragment> fragments, TextFragment fragment, boolean isNewFragments) {
        // The new list replaces only the local parameter, so the caller never sees a fragment
        // added to it.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        if (fragments.size() == 0 || isNewFragments) {
            fragments.add(fragment);
        } else {
            boolean isBlockMerge = false;
            boolean isBlockEnd = false;
            if (fragments.size() > 0) {
                TextFragment lastFragment = fragments.get(fragments.size() - 1);
                if ((!TextUtils.isEmpty(lastFragment.getContent()))
                        && (lastFragment.getContent().endsWith("\n"))) {
                    isBlockEnd = true;
                }
            }
            if (!isBlockEnd) {
                // The search starts at the front, so text joins the earliest fragment with the
                // same index, not necessarily the last one.
                for (int j = 0; j < fragments.size(); j++) {
                    TextFragment baseFragment = fragments.get(j);
                    if (baseFragment.getBlockIndex() == fragment.getBlockIndex()) {
                        baseFragment.addContent(fragment.getContent());
                        isBlockMerge = true;
                        break;
                    }
                }
            }
            if (!isBlockMerge) {
                fragments.add(fragment);
            }
        }
    }

    /**
     * Scans the XML only until the first fragment element with a non-empty owner, returning true
     * there. Empty input, or input with no owned fragment, gives false. Malformed XML throws from
     * the parser.
     */
    public static boolean isMultiText(String fragmentContent) throws Exception {
        if (TextUtils.isEmpty(fragmentContent)) {
            return false;
        }
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(fragmentContent));
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String nodeName = parser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("fragment".equals(nodeName)) {
                        String owner = parser.getAttributeValue("", "owner");
                        if (!TextUtils.isEmpty(owner)) {
                            return true;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            event = parser.next();
        }
        return false;
    }

    /**
     * Any null, empty or non-numeric input gives 0, including the NullPointerException thrown for
     * null. Missing attributes therefore quietly become zero.
     */
    private static float getFloat(String data) {
        float value;
        try {
            value = Float.parseFloat(data);
        } catch (Exception e) {
            value = 0.0f;
        }
        return value;
    }

    /**
     * Null or non-integer input, including "1.5", gives 0.
     */
    private static int getInteger(String data) {
        int value;
        try {
            value = Integer.parseInt(data);
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    /**
     * Null or non-numeric input gives 0, which is also what a missing sign resource id becomes.
     */
    private static long getLong(String data) {
        long value;
        try {
            value = Long.parseLong(data);
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    /**
     * Boolean.parseBoolean does not throw, so this gives true only for "true", ignoring case, and
     * false for null and everything else.
     */
    private static boolean getBoolean(String data) {
        boolean value;
        try {
            value = Boolean.parseBoolean(data);
        } catch (Exception e) {
            value = false;
        }
        return value;
    }

    /**
     * Returns null when the annotation has no boundary. Otherwise it returns a list, possibly
     * empty, of the document text found inside each path unit of the appearance that has a
     * non-empty type.
     */
    public static List<OFDText> analyseOFDTexts(Document document, OFDAnnotation annot) {
        List<GraphicUnit> appearanceList = annot.getAppearance();
        OFDRectF annotBoundary = annot.getBoundary();
        if (annotBoundary == null) {
            return null;
        }
        List<OFDText> ofdTexts = new ArrayList<>();
        if (appearanceList != null && appearanceList.size() > 0) {
            for (int i = 0; i < appearanceList.size(); i++) {
                GraphicUnit unit = appearanceList.get(i);
                if (!TextUtils.isEmpty(unit.getType()) && unit instanceof OFDPath) {
                    OFDPath path = (OFDPath) unit;
                    OFDRectF objectBoundary = path.getBoundary();
                    // Path boundaries are relative to the annotation, so they are shifted by the
                    // annotation's top-left corner before the page text query.
                    objectBoundary.offset(annotBoundary.left, annotBoundary.top);
                    List<OFDText> ofdTextList = document.getDocumentTextInfo(annot.getPage(), objectBoundary, 1);
                    if (ofdTextList != null) {
                        ofdTexts.addAll(ofdTextList);
                    }
                }
            }
        }
        return ofdTexts;
    }

    /**
     * Scans the command string one character at a time. A letter sets the current command and
     * numbers collect until the command has enough of them. M, L and S take two numbers each and
     * yield that point. Q and B yield their last pair after four and six numbers. A consumes seven
     * numbers and C consumes one, and both yield nothing. For example, "M 10 20 L 30 40" gives
     * (10,20) and (30,40). Empty input gives an empty list.
     */
    public static List<PointF> analyzePenPathDate(String path) {
        List<PointF> pointFList = new ArrayList<>();
        if (TextUtils.isEmpty(path)) {
            return pointFList;
        }
        char[] charArray = path.toCharArray();
        String last = null;
        List<Float> numberList = new ArrayList<>();
        StringBuilder number = null;
        for (int i = 0; i < charArray.length; i++) {
            char element = charArray[i];
            String elementStr = String.valueOf(element);
            // A number ends at a letter, a space or the end of the string. Other characters, such
            // as commas, are skipped without ending the number.
            if (isEnglish(element) || isSpace(element) || i == charArray.length - 1) {
                // the final character still belongs to the last number
                if (i == charArray.length - 1 && (isNumber(element) || isDecimal(element) || isMinusSign(element))) {
                    if (number == null) {
                        number = new StringBuilder();
                    }
                    number.append(elementStr);
                }
                if (number != null && !TextUtils.isEmpty(number.toString()) && !TextUtils.isEmpty(last)) {
                    // Float.valueOf throws on a malformed token such as "1.2.3" or a lone "-", and
                    // that exception is not caught here.
                    numberList.add(Float.valueOf(number.toString()));
                    // true while the current command still waits for more numbers
                    boolean isPending = false;
                    if ("M".equalsIgnoreCase(last) && numberList.size() == 2) {
                        pointFList.add(new PointF(numberList.get(0), numberList.get(1)));
                        numberList.clear();
                    } else if ("L".equalsIgnoreCase(last) && numberList.size() == 2) {
                        pointFList.add(new PointF(numberList.get(0), numberList.get(1)));
                        numberList.clear();
                    } else if ("S".equalsIgnoreCase(last) && numberList.size() == 2) {
                        pointFList.add(new PointF(numberList.get(0), numberList.get(1)));
                        numberList.clear();
                    } else if ("Q".equalsIgnoreCase(last) && numberList.size() == 4) {
                        pointFList.add(new PointF(numberList.get(2), numberList.get(3)));
                        numberList.clear();
                    } else if ("B".equalsIgnoreCase(last) && numberList.size() == 6) {
                        pointFList.add(new PointF(numberList.get(4), numberList.get(5)));
                        numberList.clear();
                    } else if ("A".equalsIgnoreCase(last) && numberList.size() == 7) {
                        numberList.clear();
                    } else if ("C".equalsIgnoreCase(last)) {
                        numberList.clear();
                    } else {
                        // An unknown command, or one that still needs more numbers, keeps the
                        // numbers collected so far and keeps the current command.
                        isPending = true;
                    }
                    number = null;
                    if (!isPending) {
                        // Once a command completes, no command is current until the next letter
                        // appears.
                        last = null;
                    }
                }
                // The letter is recorded after the pending number is handled, so "M10 20L30 40"
                // ends 20 under M before L takes over.
                if (isEnglish(element)) {
                    last = elementStr;
                }
            } else if (isNumber(element) || isDecimal(element) || isMinusSign(element)) {
                if (number == null) {
                    number = new StringBuilder();
                }
                number.append(elementStr);
            }
        }
        return pointFList;
    }

    /**
     * Only ASCII letters count. Letters from other alphabets are neither commands nor number
     * characters.
     */
    private static boolean isEnglish(char element) {
        return ((element >= 'a' && element <= 'z') || (element >= 'A' && element <= 'Z'));
    }

    private static boolean isNumber(char element) {
        return element >= '0' && element <= '9';
    }

    private static boolean isDecimal(char element) {
        return element == '.';
    }

    private static boolean isMinusSign(char element) {
        return element == '-';
    }

    private static boolean isSpace(char element) {
        return element == ' ';
    }

    /**
     * Builds a text surface of the kind the draw loop reads in its type 1 branch. Alpha is taken
     * from the colour's top byte, so 0x80FF0000 gives 128.
     */
    private static TextSurface createTextSurface(int type, List<OFDTextbox.TextCode> textCodes, String fontName, OFDRectF boundary, float fontSize, int color, boolean isItalic, boolean isBold) {
        TextSurface textObj = new TextSurface(type);
        textObj.setTextCodes(textCodes);
        textObj.setBoundary(boundary);
        textObj.setColor(color);
        textObj.setAlpha(Color.alpha(color));
        textObj.setItalic(isItalic);
        textObj.setBold(isBold);
        textObj.setFontSize(fontSize);
        textObj.setFontName(fontName);
        return textObj;
    }

    /**
     * Builds a path surface with the colour, line width and path that the draw loop's type 2
     * branch strokes.
     */
    private static TextSurface createTextSurface(int type, OFDRectF boundary, int color, Path path, float lineWidth, boolean isStroke, boolean isFill) {
        TextSurface textObj = new TextSurface(type);
        textObj.setBoundary(boundary);
        textObj.setColor(color);
        textObj.setAlpha(Color.alpha(color));
        textObj.setPath(path);
        textObj.setLineWidth(lineWidth);
        textObj.setStroke(isStroke);
        textObj.setFill(isFill);
        return textObj;
    }

    /**
     * Builds an image surface with only a boundary and a bitmap, matching the draw loop's type 3
     * branch, which stretches the bitmap to the boundary.
     */
    private static TextSurface createTextSurface(int type, OFDRectF boundary, Bitmap bitmap) {
        TextSurface textObj = new TextSurface(type);
        textObj.setBoundary(boundary);
        textObj.setBitmap(bitmap);
        return textObj;
    }
}
