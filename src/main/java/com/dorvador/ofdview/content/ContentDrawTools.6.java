/*
 * Turns an edited AnnotationModel into document changes through the shared OFDViewCore: stamping,
 * watermarking, registering bitmaps as resources, adding, modifying or deleting annotations, and
 * redrawing eraser strokes into pen bitmaps. saveOprateAnnotation branches on the model's mode.
 * Some modes finish at once through a core call. Others first register bitmaps and store the
 * returned resource ids on the model, then build an OFDAnnotation and add it (model id 0) or
 * modify it. Mode 33 goes through saveAreaAnnotation, which may turn child models into their own
 * annotations and join their ids into the parent's "signsid" parameter. savePenEraserAnnotation
 * redraws the page's eraser paths onto the stored bitmap before it writes the annotation and
 * updates the recover manager.
 */
package com.dorvador.ofdview.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.TextFragment;
import com.dorvador.ofdview.pen.EraserPath;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.PathUtils;
import com.dorvador.ofdview.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * mOFDViewCore is the only state; every method reaches the document, resources, paints and UI
 * through it without a null check, so it must be set before any call.
 */
public class ContentDrawTools {
    private OFDViewCore mOFDViewCore;

    /**
     * Returns 1 on success, 0 when nothing could be saved (null model, no usable bitmap or
     * resource, null annotation), or -1 passed through from getOFDAnnotation. isNotify controls
     * refreshes and listeners; needParentUpdate only reaches saveAreaAnnotation.
     */
    protected int saveOprateAnnotation(AnnotationModel annotationModel, boolean isNotify, boolean needParentUpdate) {
        if (annotationModel == null) {
            return 0;
        }
        int mode = annotationModel.getMode();
        // 盖章转换为OFD数据
        if (mode == 30) {
            // Stamping uses only the boundary's top-left corner, with no width or height, and
            // builds no OFDAnnotation.
            OFDRectF pageRectF = annotationModel.getBoundary();
            mOFDViewCore.signatureSign(pageRectF.left, pageRectF.top, annotationModel.getPages(), annotationModel.getOesName(), annotationModel.getSealId(), annotationModel.getPassword());
            return 1;
        }
        // 添加水印
        if (mode == 31) {
            Bitmap bitmap = annotationModel.getBitmap();
            String path = null;
            if (bitmap != null && !bitmap.isRecycled()) {
                // The bitmap is written to a uniquely named PNG under the external cache, because
                // addWaterMark takes a file path rather than a Bitmap.
                File cacheDir = mOFDViewCore.getContext().getApplicationContext().getExternalCacheDir();
                String fileName = cacheDir.getAbsolutePath() + "/watermarkTmp/"+ UUID.randomUUID().toString() + ".png";
                path = Utils.saveBitmap(fileName, bitmap);
            }
            // path stays null when the bitmap is missing or recycled, or when saveBitmap fails.
            if (path == null) {
                return 0;
            }
            File file = new File(path);
            if (!file.exists()) {
                return 0;
            }
            OFDRectF pageRectF = annotationModel.getBoundary();
            // theta is in radians and is cut to whole degrees, e.g. 0.5 rad gives 28.65 and then
            // 28.
            int degree = (int) Math.toDegrees(annotationModel.getTheta());
            mOFDViewCore.addWaterMark(pageRectF.left, pageRectF.top, annotationModel.getOpacity(), degree, pageRectF.width(),
                    pageRectF.height(), path, annotationModel.getPages());
            // The temporary PNG is removed only after addWaterMark returns, and only on this
            // success path.
            file.delete();
            return 1;
        }

        // 判断是否需要创建ofd的图片资源
        if (mode == 26 || mode == 28 || mode == 29 || mode == 7 || mode == 25 || mode == 42 || mode == 41
                || mode == 50 || mode == 51) {
            // Other image modes register the current bitmap as a new resource. If that fails, an
            // existing resource id on the model is kept, so an unchanged annotation can still be
            // saved. The image mask is cleared only when a new resource replaces the old one.
            if (mode != 50 && mode != 51) {
                Bitmap bitmap = annotationModel.getBitmap();
                long resId = Utils.addResourceId(mOFDViewCore, bitmap);
                if (resId == 0) {
                    if (annotationModel.getResourceId() == 0L) {
                        return 0;
                    }
                } else {
                    annotationModel.setResourceId(resId);
                    annotationModel.setImageMask(0L);
                }
                if (annotationModel.getResourceId() == 0L) {
                    return 0;
                }
            } else {
                // Mode 50 regenerates the pen-note bitmap only while it has no sticky resource. A
                // failed sticky registration keeps the old id and does not abort the save.
                if (mode == 50) {
                    if (annotationModel.getStickyResourceId() == 0L) {
                        Bitmap drawPenBitmap = mOFDViewCore.getPenNoteBitmap(annotationModel);
                        if (drawPenBitmap != null) {
                            annotationModel.setStickyNoteBitmap(drawPenBitmap);
                        }
                    }
                    Bitmap bitmap = annotationModel.getStickyNoteBitmap();
                    long resId = Utils.addResourceId(mOFDViewCore, bitmap);
                    if (resId != 0) {
                        annotationModel.setStickyResourceId(resId);
                        annotationModel.setImageMask(0L);
                    }
                }
                // Modes 50 and 51 also need a main resource, the folded-note drawable, which is
                // loaded only while none exists. If the drawable cannot be loaded, the save goes
                // on with resource id 0.
                if (annotationModel.getResourceId() == 0L) {
                    Bitmap bitmap = Utils.getBitmap(mOFDViewCore.getContext(), R.drawable.dorvador_note_fold);
                    if (bitmap != null) {
                        annotationModel.setBitmap(bitmap);
                        //便签第一次
                        long resId = Utils.addResourceId(mOFDViewCore, bitmap);
                        if (resId == 0) {
                            return 0;
                        } else {
                            annotationModel.setResourceId(resId);
                            annotationModel.setImageMask(0L);
                        }
                        if (annotationModel.getResourceId() == 0L) {
                            return 0;
                        }
                    }
                }
            }
        }

        // 文本便签
        if (mode == 51) {
            // The fragments are replaced only when the paragraph list is non-null; newFragments
            // then takes textNoteList even if that is null.
            List<TextFragment> textNoteList = mOFDViewCore.getTextNoteList(annotationModel);
            List<TextFragment> textNoteParaList = mOFDViewCore.getTextNoteParaList(annotationModel);
            if (textNoteParaList != null) {
                annotationModel.setNewFragments(textNoteList);
                annotationModel.setFragments(textNoteParaList);
            }
        }

        // 设置印章的新数据
        if (annotationModel.isAutoSign()) {
            // The auto-sign flag can only be switched off here: it stays true only if the core
            // also reports auto-sign.
            annotationModel.setAutoSign(mOFDViewCore.isAutoSign());
        }
        // The signer's name is added only for auto-sign models that have showuserinfo 1 and are
        // not mode 39.
        if (annotationModel.isAutoSign() && annotationModel.getShowuserinfo() == 1 && mode != 39) {
            mOFDViewCore.addSignName(annotationModel);
        }
        // 设置印章的 Image  按照新数据重新绘制一遍  添加新的图元并获取图元id
        createSignResId(annotationModel);
        // 多人签章：为当前用户的子签章添加图元
        if (mode == 33 && annotationModel.getMultisign() == 1) {
            // Only children whose user id matches the current user get new sign image resources;
            // other signers' children are left as they are.
            List<AnnotationModel> signChilds = annotationModel.getSignChilds();
            if (signChilds != null) {
                for (int i = 0; i < signChilds.size(); i++) {
                    if (Utils.isTextMatch(signChilds.get(i).getUserId(), mOFDViewCore.getUserID())) {
                        createSignResId(signChilds.get(i));
                    }
                }
            }
        }
        // 创建要保存的annotation, 设置新的数据
        int[] state = new int[1];
        // state is a one-element out-parameter that getOFDAnnotation writes, so a cancelled
        // precondition (-1) can be told apart from a failure (0).
        OFDAnnotation annot = getOFDAnnotation(annotationModel, state);
        if (state[0] == -1) {//前置条件不满足，取消操作
            return state[0];
        }
        if (annot == null) {
            return 0;
        }
        // The page is read before any move, so later add and modify calls target the page the
        // annotation had when the save began.
        int oldPageIndex = annotationModel.getPage();
        if (annotationModel.getId() == 0L) { // 第一次
            // Mode 21 skips the async task and adds straight to the document. It then records the
            // id, clears the modified flag, stores the text-line data as the remark and registers
            // the model as the core's revise-move annotation.
            if (mode == 21) {
                // 设置签名
                Utils.setUserInfo(mOFDViewCore, annot);
                long id = mOFDViewCore.getDocument().addAnnotation(oldPageIndex, annot);
                if (isNotify) {
                    AnnotationStateListener listener = Utils.updateListener(mOFDViewCore, annotationModel);
                    // The boundary refresh carries the update listener as a one-item list.
                    mOFDViewCore.updateBoundary(annot.getBoundary(), oldPageIndex, true, Arrays.asList(listener));
                }
                annotationModel.setId(id);
                annotationModel.setModify(false);

                annotationModel.setRemark(Utils.wrapperOFDTextLineDataToString(annotationModel));
                mOFDViewCore.setReviseMoveAnnot(annotationModel);
            } else if (mode == 33) {
                saveAreaAnnotation(annotationModel, annot, isNotify, needParentUpdate);
            } else {
                if(mode == 22) {
                    // Mode 22 marks the core's current revise-move annotation as connecting before
                    // the new annotation is queued.
                    mOFDViewCore.getReviseMoveAnnot().setConnecting(true);
                }
                // Other new annotations are queued on the async task as task type 1 with the model
                // and an optional listener. If no task exists, nothing is added, yet the method
                // still returns 1 and the model id stays 0.
                if (mOFDViewCore.getAnnotAsyncTask() != null) {
                    AnnotationStateListener listener = null;
                    if (isNotify) {
                        listener = Utils.updateListener(mOFDViewCore, annotationModel);
                    }
                    mOFDViewCore.getAnnotAsyncTask().addAnnotTask(1, oldPageIndex, null, annot, annotationModel, listener, isNotify);
                }
            }
        } else { // 修改 移动、 自定义移动 、 删除
            if (mode == 33) {
                saveAreaAnnotation(annotationModel, annot, isNotify, needParentUpdate);
            } else {
                boolean isTempChange = false;
                // For modes 27, 39 and 26 with a pending temporary page change, a page move is
                // done as a delete on the old page and an add on annot's page. Both pages are
                // refreshed and the model takes the temp page and the new id. Example: page 2 with
                // tempPage 5 deletes on 2, adds on annot.getPage() and refreshes [2, that page].
                if ((mode == 27 || mode == 39 || mode == 26) && annotationModel.isTempChange()) {
                    if (annotationModel.getPage() != annotationModel.getTempPage()) {
                        mOFDViewCore.deleteAnnotation(annotationModel.getPage(), annotationModel.getId(), false);
                        long id = mOFDViewCore.addAnnotation(annot.getPage(), annot, false, null);
                        mOFDViewCore.updateMultiBoundary(Arrays.asList(annotationModel.getPage(), annot.getPage()));
                        annotationModel.setPage(annotationModel.getTempPage());
                        annotationModel.setId(id);
                        isTempChange = true;
                    }
                }
                // Without a page move the annotation is modified in place, and only modes 50 and
                // 51 pass an update listener.
                if (!isTempChange) {
                    AnnotationStateListener listener = null;
                    if (isNotify && (mode == 50 || mode == 51)) {
                        listener = Utils.updateListener(mOFDViewCore, annotationModel);
                    }
                    mOFDViewCore.modifyAnnotation(oldPageIndex, annot, isNotify, listener);
                    // 手动 update
                    if (mOFDViewCore.getOperateUIMode() == 2) {
                        // In operate UI mode 2 the model is rebuilt from the saved annotation and
                        // set back on the core.
                        AnnotationModel models = DataWrapper.getAnnotationModelInside(mOFDViewCore, annot);
                        mOFDViewCore.setAnnotationModel(models);
                    }
                }
            }
            // The modified flag is cleared on every update path, mode 33 included.
            annotationModel.setModify(false);
        }
        Logger.i("ContentDrawTools", "saveOprateAnnotation" + mode);
        return 1;
    }

    /**
     * For modes 27, 33, 38 and 39 whose sign type for the current user is "Image" or
     * "ImageWithoutTime", the sign picture is saved as a cache PNG, registered as a resource, and
     * the id is stored under the current user's id. It returns silently if the picture is missing
     * or the file was not written, leaving the previous sign resource id.
     */
    private void createSignResId(AnnotationModel annotationModel) {
        int mode = annotationModel.getMode();
        if (mode == 27 || mode == 33 || mode == 38 || mode == 39) {
            if ((("Image").equals(annotationModel.getSignType(mOFDViewCore.getUserID())))
                    || ("ImageWithoutTime").equals(annotationModel.getSignType
                    (mOFDViewCore.getUserID()))) {
                Bitmap bitmap = annotationModel.getSignPic();
                if (bitmap != null && !bitmap.isRecycled()) {
                    File cacheDir = mOFDViewCore.getContext().getApplicationContext().getExternalCacheDir();
                    String fileName = cacheDir.getAbsolutePath() + "/signPic/" + UUID.randomUUID().toString() +
                            ".png";
                    String bitmapPath = Utils.saveBitmap(fileName, bitmap);
                    if (TextUtils.isEmpty(bitmapPath) || !new File(bitmapPath).exists()) {
                        return;
                    }
                    int resId = mOFDViewCore.addResource(bitmapPath);
                    annotationModel.setSignResId(mOFDViewCore.getUserID(), resId);
                    annotationModel.setImageMask(0L);
                }
            }
        }
    }

    /**
     * 填空题/多人公章  保存&更新
     *
     * @param annotationModel  原始对象
     * @param annot            修改后对象
     * @param notify           是否刷新显示区域
     * @param needParentUpdate 是否更新主对象
     */
    private void saveAreaAnnotation(AnnotationModel annotationModel, OFDAnnotation annot, boolean notify, boolean needParentUpdate) {
        // There are three paths: first save, multisign update, and plain update. isNoRecovery
        // chooses direct document calls plus an explicit updateBoundary, instead of the core's
        // add, modify and delete wrappers.
        int oldPageIndex = annotationModel.getPage();
        if (annotationModel.getId() == 0L) { // 第一次

            long id;
            if (annotationModel.isNoRecovery()) {
                id = mOFDViewCore.getDocument().addAnnotation(oldPageIndex, annot);
                if (notify) {
                    mOFDViewCore.updateBoundary(annot.getBoundary(), oldPageIndex, true, null);
                }
            } else {
                id = mOFDViewCore.addAnnotation(oldPageIndex, annot, notify, null);
            }
            annotationModel.setId(id);
            annotationModel.setModify(false);
        } else if (annotationModel.getMultisign() == 1) {
            // 填空题   获取所有子annotationModel对象，设置新的提示文字，保存至OFDAnnotation
            List<AnnotationModel> signChilds = annotationModel.getSignChilds();

            StringBuffer buffer = null;
            // Each child that has fragments becomes its own annotation. A child without fragments
            // has any existing annotation deleted. A null child annotation aborts the whole loop,
            // so the parent update and refresh are skipped.
            for (int i = 0; i < signChilds.size(); i++) {
                OFDRectF areaBoundary = null;
                AnnotationModel anChild = signChilds.get(i);
                if (anChild.getFragments() != null && anChild.getFragments().size() != 0) {
                    OFDAnnotation annChild = getOFDAnnotation(anChild, false, null);
                    if (annChild == null) {
                        return;
                    }
                    List<GraphicUnit> appearance = anChild.getAppearance();
                    if (appearance != null && appearance.size() != 0) {
                        for (int k = 0; k < appearance.size(); k++) {
                            // The child's appearance bounds are unioned into one box, and each
                            // unit is then shifted in place to coordinates relative to that box.
                            // Example: with a union of (10,15,50,40), a unit at (25,15,50,35)
                            // becomes (15,0,40,20).
                            if (areaBoundary == null) {
                                areaBoundary = new OFDRectF();
                            }
                            areaBoundary.union(appearance.get(k).getBoundary());
                        }
                        for (int k = 0; k < appearance.size(); k++) {
                            appearance.get(k).getBoundary().offset(-areaBoundary.left, -areaBoundary.top);
                        }
                        annChild.setBoundary(areaBoundary);
                        annChild.setAppearance(appearance);

                        HashMap<String, String> hashMap = annChild.getParameters();
                        if (hashMap == null) {
                            hashMap = new HashMap<>();
                            annChild.setParameters(hashMap);
                        }

                        // The child's formatted fragments and plain text are written into its
                        // parameters before saving.
                        hashMap.put("formattext", Utils.getTextFragmentlist(anChild
                                .getNewFragments()));
                        hashMap.put("text", anChild.getTextContent());
                        if (annChild != null) {
                            // A child with id 0 is added and receives an id. Otherwise it is
                            // modified in place and keeps its id.
                            long id = annChild.getId();
                            if (id == 0L) {
                                if (annotationModel.isNoRecovery()) {
                                    id = mOFDViewCore.getDocument().addAnnotation(oldPageIndex, annChild);
                                } else {
                                    id = mOFDViewCore.addAnnotation(oldPageIndex, annChild, false, null);
                                }
                            } else {
                                if (annotationModel.isNoRecovery()) {
                                    mOFDViewCore.getDocument().modifyAnnotation(oldPageIndex, annChild);
                                } else {
                                    mOFDViewCore.modifyAnnotation(oldPageIndex, annChild, false, null);
                                }
                            }
                            // Collected ids are joined with commas, e.g. 12 and 15 give "12,15",
                            // and each id is also appended to the parent model's signsid list.
                            if (id != 0L) {
                                if (buffer == null) {
                                    buffer = new StringBuffer();
                                    buffer.append(id);
                                } else {
                                    buffer.append(",");
                                    buffer.append(id);
                                }
                                List<Long> signsid = annotationModel.getSignsid();
                                if (signsid == null) {
                                    signsid = new ArrayList<>();
                                    annotationModel.setSignsid(signsid);
                                }
                                signsid.add(id);
                            }
                        }
                    }
                } else {
                    if (anChild.getId() != 0L) {
                        if (annotationModel.isNoRecovery()) {
                            mOFDViewCore.getDocument().deleteAnnotation(oldPageIndex, anChild.getId());
                        } else {
                            mOFDViewCore.deleteAnnotation(oldPageIndex, anChild.getId(), false);
                        }
                    }
                }
            }
            // The parent is rewritten only when at least one child id was collected and
            // needParentUpdate is set. It is read back fresh by annot's id so the write starts
            // from its stored state.
            if (buffer != null && needParentUpdate) {
                OFDAnnotation parentAnn = mOFDViewCore.getOFDAnnotationByID(oldPageIndex, annot.getId());
                if (parentAnn == null) {
                    return;
                }
                HashMap<String, String> hashMap = parentAnn.getParameters();
                if (hashMap == null) {
                    hashMap = new HashMap<>();
                    parentAnn.setParameters(hashMap);
                }
                hashMap.put("signsid", buffer.toString());

                // 主对象更新svg为空
                int multiSign = Utils.getMapInt(hashMap, "multisign");
                // On the first multisign save the flag is set to "1", the parent's formatted text
                // is stored and its appearance is replaced by an empty path over its boundary.
                // Later saves only refresh signsid.
                if (multiSign == 0) {
                    hashMap.put("multisign", "1");
                    hashMap.put("formattext", Utils.getTextFragmentlist(annotationModel.getFragments
                            ()));
                    ArrayList<GraphicUnit> newUnit = new ArrayList<>();
                    PathUtils.getEmptyPath(parentAnn.getBoundary(), newUnit);
                    parentAnn.setAppearance(newUnit);
                }

                // The parent is always written directly to the document, whatever isNoRecovery
                // says.
                mOFDViewCore.getDocument().modifyAnnotation(oldPageIndex, parentAnn);
            }
            // One refresh with the parent's boundary covers all child changes.
            if (notify) {
                mOFDViewCore.updateBoundary(annot.getBoundary(), oldPageIndex, true, null);
            }
        } else {
            // A plain single annotation is modified in place.
            if (annotationModel.isNoRecovery()) {
                mOFDViewCore.getDocument().modifyAnnotation(oldPageIndex, annot);
                if (notify) {
                    mOFDViewCore.updateBoundary(annot.getBoundary(), oldPageIndex, true, null);
                }
            } else {
                mOFDViewCore.modifyAnnotation(oldPageIndex, annot, notify, null);
            }
        }
    }

    /**
     * For mode 7 the stored bitmap is reloaded, the page's eraser paths are drawn onto it, and the
     * result is re-registered or the annotation is deleted. Every mode then writes the annotation
     * directly to the document. It returns the annotation, or null on any failure or deletion.
     */
    protected OFDAnnotation savePenEraserAnnotation(AnnotationModel annotationModel) {
        int mode = annotationModel.getMode();
        if (mode == 7) {
            byte[] data = mOFDViewCore.getDocument().getResource(annotationModel.getResourceId());
            Bitmap bitmap = null;
            // Decoding skips the first 30 bytes of the resource data, so it needs more than 30
            // bytes.
            if (data != null && data.length > 30) {
                bitmap = BitmapFactory.decodeByteArray(data, 30, data.length - 30);
            }
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            // Decoded bitmaps are immutable, and Canvas needs a mutable one, hence the ARGB_8888
            // copy.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (bitmap != null && !bitmap.isRecycled()) {
                int pageIndex = annotationModel.getPage();
                List<EraserPath> eraserPathList = mOFDViewCore.getMapEraserPaths().get(pageIndex);
                if (eraserPathList != null) {
                    // A missing size entry for the page aborts with null, even though eraser paths
                    // exist.
                    float[] pagePixelWH = mOFDViewCore.getMapOptimalPagesWH().get(pageIndex);
                    if (pagePixelWH == null) {
                        return null;
                    }
                    OFDRectF eraserBound = annotationModel.getBoundary();
                    // The scales map the page-space boundary onto bitmap pixels, e.g. a 400 px
                    // bitmap over a boundary 200 wide gives xScale 2. Paths are scaled by the
                    // matrix, then the canvas translation moves (left,top) to pixel (0,0). With
                    // both scales at 2, a point at (left+10, top+5) lands at pixel (20,10).
                    float xScale = bitmap.getWidth() / eraserBound.width();
                    float yScale = bitmap.getHeight() / eraserBound.height();
                    Matrix matrix = new Matrix();
                    matrix.setScale(xScale, yScale);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.translate(-eraserBound.left * xScale, -eraserBound.top * yScale);

                    for (EraserPath eraserPath : eraserPathList) {
                        if (eraserPath != null && eraserPath.path != null) {
                            Path path = new Path(eraserPath.path);
                            path.transform(matrix);
                            // Stroke width is scaled by yScale only, and the core's shared eraser
                            // paint is changed for each path.
                            float width = eraserPath.width * yScale;
                            Paint paint = mOFDViewCore.getEraserPaint();
                            paint.setStrokeWidth(width);
                            canvas.drawPath(path, paint);
                        }
                    }
                }
                // An erased bitmap that ends up empty clears the resource id, unless the core
                // syncs with a PC client. That leads to deletion below. Otherwise the bitmap is
                // saved and registered, and any failure returns null with the old resource left on
                // the model.
                if (!mOFDViewCore.isSyncPcClient() && Utils.isBitmapEmpty(bitmap)) {
                    annotationModel.setResourceId(0L);
                    annotationModel.setImageMask(0L);
                } else {
                    File cacheDir = mOFDViewCore.getContext().getApplicationContext().getExternalCacheDir();
                    String fileName = cacheDir.getAbsolutePath() + "/pictureTmp/" + UUID.randomUUID().toString() + ".png";
                    String bitmapPath = Utils.saveBitmap(fileName, bitmap);
                    if (bitmapPath == null) {
                        return null;
                    }
                    if (!new File(bitmapPath).exists()) {
                        return null;
                    }
                    int resId = mOFDViewCore.addResource(bitmapPath);
                    if (resId == 0) {
                        return null;
                    }
                    annotationModel.setResourceId(resId);
                    annotationModel.setImageMask(0L);
                }

            }
            // With no resource left, the annotation is deleted from the document, and the
            // last-modify record is dropped only if the delete succeeded.
            if (annotationModel.getResourceId() == 0L) {
                if (mOFDViewCore.getDocument().deleteAnnotation(annotationModel.getPage(), annotationModel.getId())) {
                    mOFDViewCore.getRecoverManager().deleteLastModify(annotationModel.getId());
                }
                return null;
            }
        }

        // No state array is passed, so a precondition result cannot be reported from this path.
        OFDAnnotation annotation = getOFDAnnotation(annotationModel, null);
        if (annotation == null) {
            return null;
        }
        int pageIndex = annotationModel.getPage();

        // User info is stamped only outside admin mode for this mode.
        if (!mOFDViewCore.isAdminMode(mode)) {
            Utils.setUserInfo(mOFDViewCore, annotation);
        }
        // Only after a successful direct modify is the stored annotation read back, and the
        // recover manager either removes or updates its last-modify record, depending on PC-client
        // sync. The annotation is returned even if the modify failed.
        boolean modifyOk = mOFDViewCore.getDocument().modifyAnnotation(pageIndex, annotation);
        if (modifyOk) {
            annotationModel.setModify(false);
            OFDAnnotation oldAnnotation = mOFDViewCore.getOFDAnnotationByID(annotation.getPage(), annotation.getId());
            if (mOFDViewCore.isSyncPcClient()) {
                mOFDViewCore.getRecoverManager().removeLastModify(annotation.getId(), oldAnnotation);
            } else {
                mOFDViewCore.getRecoverManager().updateLastModify(annotation.getId(), oldAnnotation);
            }
        }
        return annotation;
    }

    /**
     * Passes true as the middle argument of the three-argument overload, which saveAreaAnnotation
     * calls with false.
     */
    private OFDAnnotation getOFDAnnotation(AnnotationModel annotationModel, int[] state) {
        return getOFDAnnotation(annotationModel, true, state);
    }
}
