/*
 * Builds and edits equal-scale text stamp annotations for the OFD viewer, and supplies the
 * floating operation view shown over a selected annotation. addEqualScaleTextAnnotation creates an
 * unsaved AnnotationModel, renders its text to a bitmap through PathUtils, optionally moves its
 * boundary to a requested point clamped to the page, then hands the model and its operation view
 * to the core. The bookmark variant turns a named bookmark into a page, anchor point and alignment
 * and delegates to it. modifyEqualScaleTextAnnotation works on whichever model the core currently
 * holds. All shared state lives in OFDViewCore.
 */
package com.dorvador.ofdview.content;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.document.models.OFDBookMark;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.VerifyInfo;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.PathUtils;
import com.dorvador.ofdview.tools.Utils;
import java.util.List;

class AnnotationManager {

    /**
     * Viewer core that every method reads page geometry, user identity, settings and the current
     * annotation from, and writes the result back to.
     */
    private OFDViewCore mOfdViewCore;

    /**
     * Returns 1 when the model and its view are installed in the core, -1 when the bitmap renderer
     * reports -1, and 0 otherwise: page out of range, empty text, missing page size, or a null or
     * recycled bitmap.
     */
    public int addEqualScaleTextAnnotation(final int page, final String align, final float left, final float top, RectF rectF, String name,
                                           String time, final float fontSize, int fontColor, int alignMode, boolean blod, boolean italic,
                                           boolean underline, boolean linethrough, float textPaddindVertical) {
        // Any annotation already under operation is dismissed first, so the new one replaces it
        // instead of sitting beside it.
        if (mOfdViewCore.getAnnotationModel() != null) {
            mOfdViewCore.disappearAnnotationOperation();
        }
        // Vertical text padding is kept at 1 or more; 0.5 or a negative value becomes 1.
        if (textPaddindVertical < 1) {
            textPaddindVertical = 1;
        }
        // A page of -1 means no target, which is what the bookmark variant passes when no bookmark
        // name matches.
        if (page != -1 && page < mOfdViewCore.getPageCount()) {
            if (TextUtils.isEmpty(name)) {
                Logger.e("AnnotationManager", "文字不存在！");
                return 0;
            }

            // fPageWH is the page size used for all clamping below; the optimal size is only
            // required to exist.
            final float[] fPageWH = mOfdViewCore.getMapPagesWH().get(page);
            final float[] fOptimalPageWH = mOfdViewCore.getMapOptimalPagesWH().get(page);
            if (fPageWH != null && fOptimalPageWH != null) {
                float pageRadio = mOfdViewCore.getPageRadio(page);
                Boolean needInstance = false;
                // With no rectangle given, a placeholder one page-width-times-max-ratio wide and 1
                // high is used and the model is flagged as centered; a caller rectangle keeps its
                // position and the flag stays false.
                if (rectF == null) {
                    rectF = new RectF(0, 0, fPageWH[0] * mOfdViewCore.getOperationMaxRatio(), 1);
                    needInstance = true;
                }

                OFDRectF boundary = new OFDRectF(rectF);
                AnnotationModel annotationModel = new AnnotationModel(page, 39,
                        fontColor, 0, pageRadio, mOfdViewCore.getUserName(), mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());
                annotationModel.setType("Stamp");
                annotationModel.setTextPaddingVertical(textPaddindVertical);
                // The no-save flag is what the delete button and modifyEqualScaleTextAnnotation
                // test to choose between discarding or re-rendering in memory and deleting or
                // saving through the core.
                annotationModel.setNoSave(true);
                annotationModel.setDrawBox(true);
                annotationModel.setCenter(needInstance);
                annotationModel.setBoundary(boundary);
                annotationModel.setTextContent(mOfdViewCore.getUserID(), name, time, fontSize, fontColor, alignMode,
                        blod, italic, underline, linethrough);
                mOfdViewCore.addSignName(annotationModel);
                annotationModel.setLinespacing(mOfdViewCore.getTextLinespacing());
                // One-element array used as an out-parameter for the renderer's status; only -1 is
                // passed back to the caller, other codes fall through to the bitmap check.
                int[] errMsg = new int[1];
                Bitmap bitmap = PathUtils.createEqualScaleTextBitmap(mOfdViewCore, annotationModel, errMsg, true, false, true);
                int ret = errMsg[0];
                if (ret == -1) {
                    return ret;
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    annotationModel.setBitmap(bitmap);

                    // Without an align string the boundary is left where the renderer put it; with
                    // one, the requested left/top point is applied and clamped, horizontally
                    // inside the operation margin and vertically to the page edges.
                    if (!TextUtils.isEmpty(align)) {
                        float margin = mOfdViewCore.getOperationAnnotMargin();
                        OFDRectF oFDRectF = annotationModel.getBoundary();
                        float width = oFDRectF.width();
                        float height = oFDRectF.height();
                        // Example: page width 600, margin 20, box width 100. Center with left 50
                        // gives 50 < 70, so left 20; left 560 > 530 gives left 480. Left_Top with
                        // left 550 > 480 also gives 480. Any other align keeps the current left.
                        if (width < fPageWH[0] - margin * 2) {
                            if ("Center".equals(align)) {
                                if (left < margin + width / 2) {
                                    oFDRectF.left = margin;
                                } else if (left > fPageWH[0] - margin - width / 2) {
                                    oFDRectF.left = fPageWH[0] - margin - width;
                                } else {
                                    oFDRectF.left = left - width / 2;
                                }
                            } else if ("Left_Top".equals(align)) {
                                if (left > fPageWH[0] - margin - width) {
                                    oFDRectF.left = fPageWH[0] - margin - width;
                                } else {
                                    oFDRectF.left = left;
                                }
                            }
                            // Right is rebuilt from the new left so the width is unchanged.
                            oFDRectF.right = oFDRectF.left + width;
                        } else {
                            // When the box is as wide as the usable width or wider, it is shifted
                            // so its right edge sits at page width minus margin; with width 700 on
                            // a 600 page and margin 20, left becomes -120 and right 580.
                            float dis = fPageWH[0] - mOfdViewCore.getOperationAnnotMargin() - oFDRectF.width();
                            float dx = -(oFDRectF.left - dis);
                            oFDRectF.offset(dx, 0);
                        }

                        // Vertical clamping uses no margin: with page height 800 and box height
                        // 60, Center top 20 gives top 0, top 790 gives 740, and otherwise top
                        // minus 30.
                        if (oFDRectF.height() < fPageWH[1]) {
                            if ("Center".equals(align)) {
                                if (top < height / 2) {
                                    oFDRectF.top = 0;
                                } else if (top > fPageWH[1] - height / 2) {
                                    oFDRectF.top = fPageWH[1] - height;
                                } else {
                                    oFDRectF.top = top - height / 2;
                                }
                            } else if ("Left_Top".equals(align)) {
                                if (top > fPageWH[1] - height) {
                                    oFDRectF.top = fPageWH[1] - height;
                                } else {
                                    oFDRectF.top = top;
                                }
                            }
                            oFDRectF.bottom = oFDRectF.top + height;
                        } else {
                            // A box at least as tall as the page is shifted so its bottom lands on
                            // the page bottom.
                            float dy = -(oFDRectF.top - (fPageWH[1] - height));
                            oFDRectF.offset(0, dy);
                        }
                    }

                    // The view is built only after the boundary is final, then the model and view
                    // are set on the core together as the active operation.
                    View view = getAnnotationAttributeView(annotationModel, page);
                    annotationModel.setView(view);
                    mOfdViewCore.setAnnotationModel(annotationModel);
                    mOfdViewCore.setOperateView(view);
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Looks up the first bookmark whose name equals mTargetName and places the text at its
     * destination. Returns 0 for an empty name or an empty bookmark list; otherwise it returns
     * whatever the main add method returns, which is 0 when nothing matched because page stays -1.
     */
    public int addEqualScaleTextAnnotationByBookmark(String mTargetName, String mAliasSignName, String mSignTime, float fontSize, int fontColor,
                                                     int alignMode, boolean blod, boolean italic, boolean underline, boolean linethrough, float textPaddindVertical) {
        if (TextUtils.isEmpty(mTargetName)) {
            return 0;
        }

        int page = -1;
        float targetX = 0;
        float targetY = 0;
        // A bookmark with no destination, or an unknown destination type, keeps these defaults:
        // point (0,0) with top-left alignment.
        String alignMutode = "Left_Top";
        List<OFDBookMark> bookMarks = mOfdViewCore.getBookMarks();
        if (bookMarks != null && bookMarks.size() != 0) {
            for (int i = 0; i < bookMarks.size(); i++) {
                OFDBookMark bookMark = bookMarks.get(i);
                if (mTargetName.equals(bookMark.getName())) {
                    page = bookMark.getPage();
                    OFDBookMark.Region dest = bookMark.getDest();
                    if (dest != null) {
                        // XYZ anchors the box's top-left corner at the destination point; every
                        // Fit type instead centers the box on a derived point.
                        if ("XYZ".equalsIgnoreCase(dest.Type)) {
                            alignMutode = "Left_Top";
                            targetX = dest.Left;
                            targetY = dest.Top;
                        } else if ("Fit".equalsIgnoreCase(dest.Type)) {
                            float[] fPageSize = mOfdViewCore.getMapPagesWH().get(page);
                            if (fPageSize != null) {
                                targetX = fPageSize[0] / 2;
                                targetY = fPageSize[1] / 2;
                            }
                            alignMutode = "Center";
                        } else if ("FitH".equalsIgnoreCase(dest.Type)) {
                            float[] fPageSize = mOfdViewCore.getMapPagesWH().get(page);
                            if (fPageSize != null) {
                                targetX = fPageSize[0] / 2;
                            }
                            targetY = dest.Top;
                            alignMutode = "Center";
                        } else if ("FitV".equalsIgnoreCase(dest.Type)) {
                            float[] fPageSize = mOfdViewCore.getMapPagesWH().get(page);
                            targetX = dest.Left;
                            if (fPageSize != null) {
                                targetY = fPageSize[1] / 2;
                            }
                            alignMutode = "Center";
                        } else if ("FitR".equalsIgnoreCase(dest.Type)) {
                            targetX = (dest.Left + dest.Right) / 2;
                            targetY = (dest.Top + dest.Bottom) / 2;
                            alignMutode = "Center";
                        }
                    }
                    break;
                }
            }
            // A null rectangle is passed, so the placeholder box and center flag path of the main
            // add method is always taken here.
            return addEqualScaleTextAnnotation(page, alignMutode, targetX, targetY, null, mAliasSignName, mSignTime, fontSize,
                    fontColor, alignMode, blod, italic, underline, linethrough, textPaddindVertical);
        }
        return 0;
    }

    /**
     * Changes the text of the core's current annotation. Returns 0 when there is none or the
     * bitmap cannot be made, -1 on renderer error, 1 after an in-memory re-render, or the core's
     * save result for a saved annotation.
     */
    public int modifyEqualScaleTextAnnotation(String mAliasSignName, String mSignTime, float fontSize, int fontColor,
                                              int alignMode, boolean blod, boolean italic, boolean underline, boolean linethrough) {
        AnnotationModel annotationModel = mOfdViewCore.getAnnotationModel();
        if (annotationModel == null) {
            return 0;
        }
        // An unsaved stamp is re-rendered and redrawn in place; the sign name is re-added only
        // when auto-sign is on, unlike the add path, which always adds it.
        if (annotationModel.isNoSave()) {
            annotationModel.setType("Stamp");
            annotationModel.setNoSave(true);
            annotationModel.setDrawBox(true);
            annotationModel.setTextContent(mOfdViewCore.getUserID(), mAliasSignName, mSignTime, fontSize, fontColor,
                    alignMode, blod, italic, underline, linethrough);
            if (mOfdViewCore.isAutoSign()) {
                mOfdViewCore.addSignName(annotationModel);
            }
            annotationModel.setLinespacing(mOfdViewCore.getTextLinespacing());
            int[] errMsg = new int[1];
            Bitmap bitmap = PathUtils.createEqualScaleTextBitmap(mOfdViewCore, annotationModel, errMsg, false, false, true);
            int ret = errMsg[0];
            if (ret == -1) {
                return ret;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                annotationModel.setBitmap(bitmap);
                mOfdViewCore.redraw();
                return 1;
            }
        } else {
            // A saved annotation is not re-rendered here; it is flagged as modified with its
            // equal-scale text to be reset, and the core's save does the rest.
            annotationModel.setTextContent(mOfdViewCore.getUserID(), mAliasSignName, mSignTime, fontSize, fontColor,
                    alignMode, blod, italic, underline, linethrough);
            annotationModel.setModify(true);
            annotationModel.setResetEqualText(true);
            return mOfdViewCore.saveAnnotationModel();
        }
        return 0;
    }

    /**
     * Returns the operation view for an annotation, or null for a null model or, in operate UI
     * mode 2, a non-long-press annotation whose mode is not 10 or 11. A view from the core is
     * preferred for mode 0 and the listed modes; otherwise the default layout is inflated and its
     * buttons are shown by annotation kind.
     */
    public View getAnnotationAttributeView(final AnnotationModel annotationModel, final int page) {
        if (annotationModel == null) {
            return null;
        }
        int operateUIMode = mOfdViewCore.getOperateUIMode();
        Logger.i("AnnotationManager", "delete.getAnnotationAttributeView1");
        int mode = annotationModel.getMode();
        if (operateUIMode == 0 || mode == 10 || mode == 11 || mode == 38 || mode == 5) {
            View annotOperationView = mOfdViewCore.getAnnotOperationView(annotationModel);
            if (annotOperationView != null) {
                return annotOperationView;
            }
        }
        Logger.i("AnnotationManager", "delete.getAnnotationAttributeView2");
        View view = LayoutInflater.from(mOfdViewCore.getContext()).inflate(R.layout.dorvador_operation, null);
        try {
            TextView deleteView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "delete"));
            TextView shareView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "share"));
            TextView facadeView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "facade"));
            TextView copyView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "copy"));
            TextView maskView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "mask"));
            TextView editView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "edit"));
            TextView lookView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "look"));
            TextView verifyView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "verify"));
            Logger.i("AnnotationManager", "delete.getAnnotationAttributeView3" + deleteView);
            // One listener serves every button. Only delete, look and verify act; every click,
            // including share, facade, copy, mask and edit, ends by dismissing the operation view.
            // A model whose boundary is null ignores clicks entirely.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (annotationModel.getBoundary() == null) {
                        return;
                    }
                    int id = v.getId();
                    Logger.i("AnnotationManager", "delete.getAnnotationAttributeView4"
                            + (id == Utils.getResourceId(mOfdViewCore.getContext(), "delete")));
                    if (id == Utils.getResourceId(mOfdViewCore.getContext(), "delete")) {
                        // An unsaved annotation exists only in the core's current model, so it is
                        // cleared; a saved one is deleted from its page by id.
                        if (annotationModel.isNoSave()) {
                            mOfdViewCore.clearAnnotationModel();
                        } else {
                            mOfdViewCore.deleteAnnotation(page, annotationModel.getId());
                        }
                    } else if (id == Utils.getResourceId(mOfdViewCore.getContext(), "look")) {
                        mOfdViewCore.lookReviseRemark(annotationModel.getPage(), annotationModel.getId());
                    } else if (id == Utils.getResourceId(mOfdViewCore.getContext(), "verify")) {
                        VerifyInfo info = mOfdViewCore.signatureVerifyById(annotationModel.getSignatureId());
                        mOfdViewCore.disappearAnnotationOperation();
                        // Verification counts as successful only when the result's verify string
                        // equals "true"; a null result or any other string shows the failure
                        // toast.
                        if (info != null && info.getVerifyRet().equals("true")) {
                            Toast.makeText(mOfdViewCore.getContext(), "验证成功！", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mOfdViewCore.getContext(), "验证失败！", Toast.LENGTH_LONG).show();
                        }
                    }
                    mOfdViewCore.disappearAnnotationOperation();
                }
            };
            Logger.i("AnnotationManager", "delete.getAnnotationAttributeView5" + deleteView);
            deleteView.setOnClickListener(clickListener);
            shareView.setOnClickListener(clickListener);
            facadeView.setOnClickListener(clickListener);
            copyView.setOnClickListener(clickListener);
            maskView.setOnClickListener(clickListener);
            editView.setOnClickListener(clickListener);
            lookView.setOnClickListener(clickListener);
            verifyView.setOnClickListener(clickListener);
            // Buttons not made visible here keep whatever visibility the layout gives them. A
            // signed stamp shows only verify, ahead of all mode checks.
            if (mOfdViewCore.isSignStamp(annotationModel)) {
                verifyView.setVisibility(View.VISIBLE);
            } else if (operateUIMode == 2 && mode != 10 && mode != 11) {
                if (!annotationModel.isLongPress()) {
                    return null;
                }
                deleteView.setVisibility(View.VISIBLE);
            } else {
                // Modes 16 to 22 also offer look, mode 32 offers nothing, and every other mode,
                // including the add method's 39, offers only delete.
                switch (mode) {
                    case 32:
                        // no operation is offered for this mode
                        break;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        deleteView.setVisibility(View.VISIBLE);
                        lookView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        deleteView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } catch (Exception e) {
            Logger.i("AnnotationManager", "delete.getAnnotationAttributeView6" + e.getMessage());
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Builds the text-selection operation view, preferring one from the core. In the default
     * layout every button shares one listener, but only delete acts, clearing the current model;
     * delete is the only button made visible.
     */
    private View getSelectTextOperationViewNormal(AnnotationModel annotationModel) {
        View annotOperationView = mOfdViewCore.getAnnotOperationView(annotationModel);
        if (annotOperationView != null) {
            return annotOperationView;
        }
        View view = LayoutInflater.from(mOfdViewCore.getContext()).inflate(R.layout.dorvador_operation_select, null);
        try {
            TextView deleteView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "delete"));
            TextView copyView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "copy"));
            TextView shareView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "share"));
            TextView highlightView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "highlight"));
            TextView underlineView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "underline"));
            TextView lineThroughView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "lineThrough"));
            TextView remarkView = (TextView) view.findViewById(Utils.getResourceId(mOfdViewCore.getContext(), "remark"));
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == Utils.getResourceId(mOfdViewCore.getContext(), "delete")) {
                        mOfdViewCore.clearAnnotationModel();
                    }
                }
            };
            deleteView.setOnClickListener(clickListener);
            copyView.setOnClickListener(clickListener);
            shareView.setOnClickListener(clickListener);
            highlightView.setOnClickListener(clickListener);
            underlineView.setOnClickListener(clickListener);
            lineThroughView.setOnClickListener(clickListener);
            remarkView.setOnClickListener(clickListener);
            deleteView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
