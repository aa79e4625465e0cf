/*
 * Edits existing annotations and creates new ones on the document held by a shared OFDViewCore. It
 * rewrites the text and signature of a model, refills multi-text annotations from JSON, places pen
 * and text sticky notes, and attaches stamp images. Existing annotations are looked up on the core
 * by name or name ID and turned into an AnnotationModel by DataWrapper. They are then edited and
 * passed back to the core's save methods. New notes go into the core's per-page note map and
 * become the core's active model and operate view.
 */
package com.dorvador.ofdview.content;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.document.models.graphic.OFDImage;
import com.dorvador.ofdview.document.models.graphic.OFDTextbox;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.MultiText;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.GsonUtil;
import com.dorvador.ofdview.tools.PathUtils;
import com.dorvador.ofdview.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no state of its own apart from the core reference, so every result depends on the core's
 * current user, sign settings and active model.
 */
class AnnotationManager {
    /**
     * Every method reads user, sign and page settings from this core and writes models, views and
     * document changes back through it.
     */
    private OFDViewCore mOfdViewCore;

    /**
     * Returns 0 for a null model, otherwise whatever the no-argument saveAnnotationModel returns;
     * every field is written under the core's current user ID.
     */
    public int modifyTextAnnotation(AnnotationModel aModel, String text) {
        if (aModel == null) {
            return 0;
        }
        aModel.setTextContent(mOfdViewCore.getUserID(), text);
        aModel.setSignType(mOfdViewCore.getUserID(), mOfdViewCore.getSignType());
        // The sign time is the current moment formatted with the core's sign format pattern.
        String mSignTimeTemp = new SimpleDateFormat(mOfdViewCore.getSignFormat()).format(new Date(System.currentTimeMillis()));
        aModel.setSignName(mOfdViewCore.getUserID(), mOfdViewCore.getUserName());
        aModel.setSignTime(mOfdViewCore.getUserID(), mSignTimeTemp);
        aModel.setSignFontSize(mOfdViewCore.getUserID(), mOfdViewCore.getSignFontSize());
        aModel.setSignFontColor(mOfdViewCore.getUserID(), mOfdViewCore.getSignFontColor());
        Bitmap bitmap = mOfdViewCore.getSignBitmap();
        RectF rect = mOfdViewCore.getSignRectF();
        // The signature picture is only replaced for the two image sign types, and only when a
        // live bitmap and a target rectangle are both available; otherwise the model keeps its
        // earlier picture.
        if (("Image".equals(mOfdViewCore.getSignType()) || "ImageWithoutTime".equals(mOfdViewCore.getSignType())) && bitmap != null && !bitmap.isRecycled() && rect != null) {
            float scaleBitmap;
            float w = 0;
            float h = 0;
            // Fits the bitmap inside the sign rectangle while keeping its aspect ratio: a 200x100
            // bitmap (ratio 2) in a 100x100 rectangle (ratio 1) takes the first branch, giving w =
            // 100 and h = 50.
            scaleBitmap = (float) bitmap.getWidth() / bitmap.getHeight();
            float scaleRect = rect.width() / rect.height();
            if (scaleBitmap > scaleRect) {
                w = rect.width();
                h = w / scaleBitmap;
            } else if (scaleBitmap == scaleRect) {
                w = rect.width();
                h = rect.height();
            } else if (scaleBitmap < scaleRect) {
                w = scaleBitmap * rect.height();
                h = rect.height();
            }
            rect = new RectF(0, 0, w, h);// 按图片比例缩放后的签章区域
            aModel.setSignPic(mOfdViewCore.getUserID(), bitmap);
            aModel.setSignRectF(mOfdViewCore.getUserID(), rect);
        }
        // The model and its view are registered on the core before the no-argument save and
        // cleared right after, so the core holds this model only for the duration of the save.
        aModel.setModify(true);
        View view = getAnnotationAttributeView(aModel, aModel.getPage());
        aModel.setView(view);
        mOfdViewCore.setAnnotationModel(aModel);
        mOfdViewCore.setOperateView(view);
        int result = mOfdViewCore.saveAnnotationModel();
        mOfdViewCore.clearAnnotationModel();
        return result;
    }

    /**
     * For each entry the annotation list is scanned in order; the first annotation whose "name"
     * parameter matches the key by Utils.isTextMatch is rewritten with the entry's value and the
     * scan stops, so later annotations with the same name are left alone. Annotations without
     * parameters are skipped, and a null map or an empty list does nothing.
     */
    public void modifyMultiTextAnnotation(Map<String, String> map) {
        if (map == null) {
            return;
        }
        List<OFDAnnotation> list = mOfdViewCore.getOFDAnnotationByPages(null);
        if (list == null || list.size() == 0) {
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            for (OFDAnnotation ofdAnnotation : list) {
                Map<String, String> pms = ofdAnnotation.getParameters();
                if (pms == null) {
                    continue;
                }
                String name = pms.get("name");// name -> 'key'
                if (Utils.isTextMatch(name, entry.getKey())) {
                    modifyMultiTextAnnotation(ofdAnnotation, entry.getValue());
                    break;
                }
            }
        }
    }

    /**
     * 通过唯一标识修改单个注释数据
     * @param nameId 注释唯一标识
     * @param text 注释数据 <MultiText...>
     */
    public void modifyMultiTextAnnotationByNameId(String nameId, String text) {
        // An unknown name ID returns silently with nothing changed.
        OFDAnnotation ofdAnnotation = mOfdViewCore.getOFDAnnotationByNameId(nameId);
        if (ofdAnnotation == null) {
            return;
        }
        modifyMultiTextAnnotation(ofdAnnotation, text);
    }

    /**
     * 修改单个Annotation
     */
    public void modifyMultiTextAnnotation(OFDAnnotation ofdAnnotation, String text) {

        // Strips the text and image appearance and any child annotations, then rebuilds the
        // content from the JSON text. When multisign is 1, each entry becomes a child entry on the
        // model. Otherwise only the first entry is used as the annotation's own text.
        AnnotationModel annotationModel = DataWrapper.getAnnotationModelInside(mOfdViewCore, ofdAnnotation);
        if (annotationModel == null) {
            return;
        }
        annotationModel.setNoRecovery(true);
        // OFDAnnotation 清除原有文本和图片外观
        List<GraphicUnit> list = ofdAnnotation.getAppearance();
        if (list != null) {
            List<GraphicUnit> removeList = new ArrayList<>();
            // Matches are collected first and removed in one step, so the index loop never runs
            // over a list that shrinks under it; all other graphic units stay in the appearance.
            for (int i = 0; i < list.size(); i++) {
                GraphicUnit unit = list.get(i);
                if (unit instanceof OFDTextbox || unit instanceof OFDImage) {
                    removeList.add(unit);
                }
            }
            list.removeAll(removeList);
        }
        // The reduced appearance is written back to the document even when the annotation had
        // none.
        mOfdViewCore.getDocument().setAnnotAppearance(ofdAnnotation.getPage(), ofdAnnotation.getId(), list);
        // 清除原有子批注
        List<Long> listIds = annotationModel.getSignsid();
        if (listIds != null && listIds.size() > 0) {
            for (int i = 0; i < listIds.size(); i++) {
                // Each old child annotation is deleted from the page of the parent model.
                mOfdViewCore.getDocument().deleteAnnotation(annotationModel.getPage(), listIds.get(i));
            }
        }
        // 清除原有子区域保存
        annotationModel.getSignChilds().clear();

        // 开始添加子批注
        List<MultiText> multiTextList = (List<MultiText>) GsonUtil.toArrayList(text, MultiText[].class);

        if (annotationModel.getMultisign() == 1) {// 使用子批注模式

            // An empty or unparsable text stops here, after the old appearance and children have
            // already been removed and before anything is saved.
            if (multiTextList == null || multiTextList.size() <= 0) {
                return;
            }

            // Every entry gets its own sign info and text but reuses the parent model's font,
            // colors and style flags, so all children look alike.
            for (int i = 0; i < multiTextList.size(); i++) {
                MultiText multiText = multiTextList.get(i);
                // 设置每个子批注的内容
                annotationModel.setOwnerTextContentMulti(multiText.getSignInfo(), multiText.getText(),
                        annotationModel.getFontName(), annotationModel.getFontSize(),
                        annotationModel.getFontColor(), annotationModel.getBgColor(),
                        annotationModel.isStroke(), annotationModel.isItalic(),
                        annotationModel.isBold(), annotationModel.isUnderline());
            }
            annotationModel.setLinespacing(mOfdViewCore.getTextLinespacing());
            annotationModel.setModify(true);
            mOfdViewCore.saveAnnotationModel(annotationModel, false, false);

            if (ofdAnnotation == null) {
                return;
            }

            HashMap<String, String> pms = ofdAnnotation.getParameters();
            if (pms == null) {
                pms = new HashMap<>();
                ofdAnnotation.setParameters(pms);
            }

            // Child IDs are joined with commas, e.g. IDs 12, 15 and 20 give "12,15,20"; an empty
            // list leaves the buffer null, so the existing "signsid" value is not overwritten.
            List<Long> childsList = annotationModel.getSignsid();
            if(childsList != null){
                StringBuffer stringBuffer = null;
                for (int i = 0; i < childsList.size(); i++) {
                    if(stringBuffer == null){
                        stringBuffer = new StringBuffer();
                        stringBuffer.append(childsList.get(i));
                    }else {
                        stringBuffer.append(",");
                        stringBuffer.append(childsList.get(i));
                    }
                }
                if(stringBuffer != null) {
                    pms.put("signsid", stringBuffer.toString());
                }
            }
            // These parameters record the child mode and the text fragments on the stored
            // annotation itself, alongside the child IDs.
            pms.put("multisign", "1");
            pms.put("formattext", Utils.getTextFragmentlist(annotationModel.getFragments()));
            //清除原有批注区域的缓存
            List<GraphicUnit> appearance = new ArrayList<>();
            // The stored appearance is replaced by what PathUtils.getEmptyPath builds for the
            // boundary before the annotation is written back with modifyAnnotation.
            PathUtils.getEmptyPath(ofdAnnotation.getBoundary(), appearance);
            ofdAnnotation.setAppearance(appearance);
            mOfdViewCore.getDocument().modifyAnnotation(ofdAnnotation.getPage(), ofdAnnotation);
            mOfdViewCore.clearAnnotationModel();
        } else {//不使用子批注模式
            // Entries after the first are ignored; a non-empty sign info switches the sign type to
            // "Time" and uses that info as the sign time.
            if (multiTextList != null && multiTextList.size() > 0) {
                MultiText mutltiText = multiTextList.get(0);
                annotationModel.setTextContent(null, mutltiText.getText());
                if(!TextUtils.isEmpty(mutltiText.getSignInfo())) {
                    annotationModel.setSignType("Time");
                    annotationModel.setSignTime(mutltiText.getSignInfo());
                }
                // The signature text takes the annotation's own font size and color rather than
                // the core's sign settings.
                annotationModel.setSignFontSize(annotationModel.getFontSize());
                annotationModel.setSignFontColor(annotationModel.getFontColor());
                annotationModel.setAutoSign(false);
                mOfdViewCore.saveAnnotationModel(annotationModel, false, true);
            }
        }
    }

    /**
     * 添加画笔便签
     *
     * @param page   页码
     * @param dstRectF 注释位置，传null时在页面中央产生
     */
    public void addPenNoteAnnot(int page, OFDRectF dstRectF) {

        // In read-only mode nothing is created; an annotation already being operated on is hidden
        // first so that only the new note is active.
        if (mOfdViewCore.isReadOnlyMode()) {
            return;
        }

        if (mOfdViewCore.getAnnotationModel() != null) {
            // 隐藏控件
            mOfdViewCore.disappearAnnotationOperation();
        }

        // 获取页面比例
        float lineWidth = mOfdViewCore.getPageRadio(page);
        // 获取画笔颜色
        int lineColor = mOfdViewCore.getPaintColor(50);

        // 获取页面宽高
        float[] pageWH = mOfdViewCore.getPageWH(page);
        if (pageWH == null) {
            return;
        }

        // 无位置，在页面中央画
        if (dstRectF == null) {
            // Centers a note of the minimum size: on a 600x800 page with a 200x100 minimum this
            // gives left 200, right 400, top 350, bottom 450.
            float left = (pageWH[0] - mOfdViewCore.getMinPenNoteAnnotWidth()) / 2;
            float top = (pageWH[1] - mOfdViewCore.getMinPenNoteAnnotHeight()) / 2;
            float right = (pageWH[0] + mOfdViewCore.getMinPenNoteAnnotWidth()) / 2;
            float bottom = (pageWH[1] + mOfdViewCore.getMinPenNoteAnnotHeight()) / 2;
            dstRectF = new OFDRectF(left, top, right, bottom);
        }

        // 重新计算注释位置，平移到可见区域
        float offsetX, offsetY;

        // 矫正
        if (dstRectF.right > pageWH[0]) {
            // Only the right and bottom edges are pulled back onto the page: a right edge at 650
            // on a 600-wide page shifts the note by -50. A rectangle that starts left of or above
            // zero is left unchanged.
            offsetX = pageWH[0] - dstRectF.right;
            dstRectF.offset(offsetX, 0);
        }
        // 矫正
        if (dstRectF.bottom > pageWH[1]) {
            offsetY = pageWH[1] - dstRectF.bottom;
            dstRectF.offset(0, offsetY);
        }

        // 可移动区域
        OFDRectF validRect = new OFDRectF(
                dstRectF.left,
                dstRectF.top + 9.0F,
                dstRectF.right,
                dstRectF.bottom - 9.0F);

        // The same 50 is passed to the constructor and to every color getter, so the note's colors
        // all come from the core's settings for that value.
        AnnotationModel pAnnotationModel = new AnnotationModel(page, 50, lineColor, 0, lineWidth, mOfdViewCore.getUserName(), mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());
        // 设置可移动区域
        pAnnotationModel.setBoundary(validRect);
        pAnnotationModel.setNoteBgColor(mOfdViewCore.getAnnotBgColor(50));
        pAnnotationModel.setNoteTitleBgColor(mOfdViewCore.getAnnotTitleBgColor(50));
        pAnnotationModel.setNoteStrokeColor(mOfdViewCore.getAnnotNoteStrokeColor(50));
        pAnnotationModel.setNoteStrokeSelectColor(mOfdViewCore.getAnnotNoteStrokeSelectColor(50));
        pAnnotationModel.setDrawBox(true);
        // The inset rectangle's size becomes the minimum: a note from top 350 to bottom 450 gets a
        // boundary from 359 to 441, so its minimum height is 82.
        pAnnotationModel.setMinHeight(validRect.height());
        pAnnotationModel.setMinWidth(validRect.width());
        pAnnotationModel.setType("Stamp");
        View view = getAnnotationAttributeView(pAnnotationModel, page);
        pAnnotationModel.setView(view);

        // 添加注释到列表
        List<AnnotationModel> mapLine = mOfdViewCore.getMapNotes().get(page);
        // The page's note list is created on first use, so the first note on a page also registers
        // the list in the core's map.
        if (mapLine == null) {
            mapLine = new ArrayList<>();
            mOfdViewCore.getMapNotes().put(page, mapLine);
        }
        mapLine.add(pAnnotationModel);

        // 激活添加的注释
        mOfdViewCore.setAnnotationModel(pAnnotationModel);
        mOfdViewCore.setOperateView(view);
    }

    /**
     * 添加便签注释
     *
     * @param page   页码
     * @param dstRectF 注释位置，传null时在页面中央产生
     * @param defText 默认文本内容
     */
    public void addTextNoteAnnot(int page, OFDRectF dstRectF, String defText) {

        // Follows the same placement steps as the pen note, but uses 51 for the mode and colors
        // and the text-note minimum size.
        if (mOfdViewCore.isReadOnlyMode()) {
            return;
        }

        if (mOfdViewCore.getAnnotationModel() != null) {
            // 隐藏控件
            mOfdViewCore.disappearAnnotationOperation();
        }

        // 获取页面比例
        float lineWidth = mOfdViewCore.getPageRadio(page);
        // 获取画笔颜色
        int lineColor = mOfdViewCore.getPaintColor(51);

        // 获取页面宽高
        float[] pageWH = mOfdViewCore.getPageWH(page);
        if (pageWH == null) {
            return;
        }

        // 无位置，在页面中央画
        if (dstRectF == null) {
            float left = (pageWH[0] - mOfdViewCore.getMinTextNoteAnnotWidth()) / 2;
            float top = (pageWH[1] - mOfdViewCore.getMinTextNoteAnnotHeight()) / 2;
            float right = (pageWH[0] + mOfdViewCore.getMinTextNoteAnnotWidth()) / 2;
            float bottom = (pageWH[1] + mOfdViewCore.getMinTextNoteAnnotHeight()) / 2;
            dstRectF = new OFDRectF(left, top, right, bottom);
        }

        // 重新计算注释位置，平移到可见区域
        float offsetX, offsetY;

        // 矫正
        if (dstRectF.right > pageWH[0]) {
            offsetX = pageWH[0] - dstRectF.right;
            dstRectF.offset(offsetX, 0);
        }
        // 矫正
        if (dstRectF.bottom > pageWH[1]) {
            offsetY = pageWH[1] - dstRectF.bottom;
            dstRectF.offset(0, offsetY);
        }

        // 可移动区域
        OFDRectF validRect = new OFDRectF(
                dstRectF.left,
                dstRectF.top + 9.0F,
                dstRectF.right,
                dstRectF.bottom - 9.0F);

        AnnotationModel pAnnotationModel = new AnnotationModel(page, 51, lineColor, 0, lineWidth, mOfdViewCore.getUserName(), mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());
        // 设置可移动区域
        pAnnotationModel.setBoundary(validRect);
        // 设置默认文本字体样式
        pAnnotationModel.setFontName(mOfdViewCore.getStickyFontName());
        // Font name, size and color come from the core's sticky-note settings, and the given
        // default text becomes the initial content.
        pAnnotationModel.setFontSize(mOfdViewCore.getStickyFontSize());
        pAnnotationModel.setFontColor(mOfdViewCore.getStickyFontColor());
        pAnnotationModel.setTextContent(null, defText);// 设置默认的内容
        pAnnotationModel.setNoteBgColor(mOfdViewCore.getAnnotBgColor(51));
        pAnnotationModel.setNoteTitleBgColor(mOfdViewCore.getAnnotTitleBgColor(51));
        pAnnotationModel.setNoteStrokeColor(mOfdViewCore.getAnnotNoteStrokeColor(51));
        pAnnotationModel.setNoteStrokeSelectColor(mOfdViewCore.getAnnotNoteStrokeSelectColor(51));
        pAnnotationModel.setDrawBox(true);
        pAnnotationModel.setMinHeight(validRect.height());
        pAnnotationModel.setMinWidth(validRect.width());
        pAnnotationModel.setType("Stamp");
        View view = getAnnotationAttributeView(pAnnotationModel, page);
        pAnnotationModel.setView(view);
        // 添加注释到列表
        List<AnnotationModel> mapLine = mOfdViewCore.getMapNotes().get(page);
        if (mapLine == null) {
            mapLine = new ArrayList<>();
            mOfdViewCore.getMapNotes().put(page, mapLine);
        }
        mapLine.add(pAnnotationModel);

        // 激活添加的注释
        mOfdViewCore.setAnnotationModel(pAnnotationModel);
        mOfdViewCore.setOperateView(view);
    }

    /**
     * A null or recycled bitmap, an unknown name ID or an annotation that yields no model each
     * return without a change.
     */
    public void addStampByNameId(String nameId, Bitmap bitmap) {

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        OFDAnnotation ofdAnnotation = mOfdViewCore.getOFDAnnotationByNameId(nameId);
        if (ofdAnnotation == null) {
            return;
        }
        AnnotationModel model = DataWrapper.getAnnotationModelInside(mOfdViewCore, ofdAnnotation);
        if (model == null) {
            return;
        }
        mOfdViewCore.setAnnotPic(model, bitmap);
    }

    /**
     * The image path is only applied to a model whose mode is 42; models of any other mode are
     * left unchanged.
     */
    public void addStampByNameId(String nameId, String stampSourcePath) {

        if (stampSourcePath == null) {
            return;
        }

        OFDAnnotation ofdAnnotation = mOfdViewCore.getOFDAnnotationByNameId(nameId);
        if (ofdAnnotation == null) {
            return;
        }
        AnnotationModel model = DataWrapper.getAnnotationModelInside(mOfdViewCore, ofdAnnotation);
        if (model != null) {
            if (model.getMode() == 42) {
                mOfdViewCore.setAnnotPic(model, stampSourcePath);
            }
        }
    }

    /**
     * @param page     注释所在页
     * @param text     内容
     * @param fontName 字体
     * @param fontSize 字号
     * @param rect     所占区域
     */
    public int addEqualScaleTextAnnotation(int page, RectF rect, String text, String fontName, float fontSize, int fontColor, int bgColor, boolean isStroke, boolean isItalic, boolean isBold, boolean isUnderline, float lineSpacing) {
        // Forwards to the longer overload with null and two zeros for its extra arguments; the
        // other values are passed through as given.
        return addEqualScaleTextAnnotation(page, null, 0, 0, rect, text, fontName, fontSize, fontColor, bgColor, isStroke, isItalic, isBold, isUnderline, lineSpacing);
    }

}
