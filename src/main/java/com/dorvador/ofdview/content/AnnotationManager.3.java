package com.dorvador.ofdview.content;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDAction;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.document.models.SealImage;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.TextSurface;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.PathUtils;
import com.dorvador.ofdview.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * OFD批注相关管理类，负责OFD批注绘画、修改以及保存
 */
class AnnotationManager {

    private OFDViewCore mOfdViewCore;

    private boolean judgeActionEvent(OFDAction action) {
        if (action == null) {
            return false;
        }
        if (!mOfdViewCore.onClickAction(action)) {
            if ("GOTO".equals(action.getActionType())) {
                OFDAction.GoTo goTo = (OFDAction.GoTo) action.getAction();
                if (goTo != null) {
                    int pageIndex = mOfdViewCore.getPageIndexByPageID(goTo.getPageID());
                    if (pageIndex >= 0) {
                        mOfdViewCore.jumpTo(pageIndex, false);
                        return true;
                    }
                }
                return false;
            } else if ("URI".equals(action.getActionType())) {
                OFDAction.OFDURI ofduri = (OFDAction.OFDURI) action.getAction();
                if (ofduri != null) {
                    String base = ofduri.getBase();
                    String uri = ofduri.getURI();
                    Uri url;
                    if (!TextUtils.isEmpty(base)) {
                        url = Uri.parse(base + "/" + uri);
                    } else {
                        url = Uri.parse(uri);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    mOfdViewCore.getContext().startActivity(intent);
                    return true;
                }
                return false;
            } else if ("SOUND".equals(action.getActionType())) {
                // 声音动作暂不处理
            } else if ("MOVIE".equals(action.getActionType())) {
                // 视频动作暂不处理
            }
        }
        return true;
    }

    private boolean isLineClickOFDRect(float sx, float sy, float ex, float ey, PointF point) {
        float W = 10;
        Path path = new Path();
        path.moveTo(sx, sy);
        path.lineTo(ex, ey);
        PathMeasure pm = new PathMeasure(path, false);
        float length = pm.getLength();
        float[] pos = new float[2];
        float[] tan = new float[2];
        pm.getPosTan(length, pos, tan);
        double atan2 = Math.atan2(tan[1], tan[0]);
        float dx = (float) (W * Math.sin(atan2));
        float dy = (float) (W * Math.cos(atan2));
        Path p1 = new Path();
        p1.moveTo(sx + dx, sy - dy);
        p1.lineTo(sx - dx, sy + dy);
        p1.lineTo(ex - dx, ey + dy);
        p1.lineTo(ex + dx, ey - dy);
        p1.close();

        RectF rectF = new RectF();
        p1.computeBounds(rectF, true);
        Region rgn = new Region();
        rgn.setPath(p1, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return rgn.contains((int) point.x, (int) point.y);
    }

    private int getPageIndex(float px, float py) {
        return mOfdViewCore.getXYPage(px, py, false);
    }

    /**
     * 保存批注UI
     *
     * @param sn 墨迹
     */
    public long savePageAnnotationToVector(int pageIndex, List<OneStroke> sn) {

        if (sn == null) {
            return 0;
        }
        Utils.calcuTangent(sn);
        OFDRectF boundary = new OFDRectF();
        ArrayList<GraphicUnit> arrays = PathUtils.pensToString(sn, boundary);
        if (arrays == null) {
            return 0;
        }
        OFDAnnotation annotation = new OFDAnnotation();
        annotation.setType("Path");
        annotation.setSubtype("Pencil");
        annotation.setBoundary(boundary);
        annotation.setPage(pageIndex);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        annotation.setLastModDate(simpleDateFormat.format(new Date(System.currentTimeMillis())));
        annotation.setAppearance(arrays);

        long nameId = mOfdViewCore.addAnnotation(pageIndex, annotation, true, null);
        annotation.setId(nameId);
        Logger.i("AnnotationManager", "savePageAnnotation: " + nameId);
        if (nameId > 0 && mOfdViewCore.getOnPenAnnotationChangeListener() != null) {
            mOfdViewCore.getOnPenAnnotationChangeListener().addPenAnnot(sn, annotation);
        }
        return nameId;
    }

    /**
     * 添加图片
     *
     * @param eventType    标注类型
     * @param pageIndex    添加图片的页码
     * @param x            图片x坐标
     * @param y            图片y坐标
     * @param opacity      透明度
     * @param oFDRect      ofd坐标系下的矩形
     * @param sealBitmap   bitmap
     * @param watermarkTxt 印章类型
     * @param watermarkWH  印章序号
     * @param nameID       对象标识
     */
    public void addPictureUI(int eventType, List<Integer> pageIndex, float x, float y, int opacity, RectF oFDRect, Bitmap sealBitmap, String watermarkTxt, int watermarkWH, String nameID) {
        OFDRectF oFDOriginRect = new OFDRectF(oFDRect);
        if (sealBitmap == null || sealBitmap.isRecycled()) {
            return;
        }

        if (pageIndex == null || pageIndex.size() == 0) {
            pageIndex = new ArrayList<>();
            for (int i = 0; i < mOfdViewCore.getPageCount(); i++) {
                pageIndex.add(i);
            }
        }

        float left = 0f, top = 0f, right = 0f, bottom = 0f;
        float scaleBit = (float) sealBitmap.getWidth() / sealBitmap.getHeight();
        float scaleRect = (float) oFDOriginRect.width() / oFDOriginRect.height();
        if (scaleBit > scaleRect) {
            right = oFDOriginRect.width();
            bottom = right / scaleBit;
            left = oFDOriginRect.left;
            if (y <= oFDOriginRect.top + bottom / 2) {
                top = oFDOriginRect.top;
            } else if (y > oFDOriginRect.top + bottom / 2 && y < oFDOriginRect.bottom - bottom / 2) {
                top = y - bottom / 2;
            } else {
                top = oFDOriginRect.bottom - bottom;
            }
        } else if (scaleBit == scaleRect) {
            left = oFDOriginRect.left;
            top = oFDOriginRect.top;
            right = oFDOriginRect.width();
            bottom = oFDOriginRect.height();
        } else if (scaleBit < scaleRect) {
            bottom = oFDOriginRect.height();
            right = bottom * scaleBit;
            if (x <= oFDOriginRect.left + right / 2) {
                left = oFDOriginRect.left;
            } else if (x > oFDOriginRect.left + right / 2 && x < oFDOriginRect.right - right / 2) {
                left = x - right / 2;
            } else {
                left = oFDOriginRect.right - right;
            }
            top = oFDOriginRect.top;
        }

        OFDRectF ofdRect = new OFDRectF(left, top, right + left, bottom + top);

        int currentPage = pageIndex.get(0);
        float radio = mOfdViewCore.getPageRadio(currentPage);
        AnnotationModel annotationModel = new AnnotationModel(currentPage,
                eventType, mOfdViewCore.getPaintColor(eventType), 0, radio, mOfdViewCore.getUserName(),
                mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());

        annotationModel.setBitmap(sealBitmap);
        // 26、28、29 为印章类标注，31 为水印
        if (eventType == 26 || eventType == 28 || eventType == 29) {
            annotationModel.setType("Stamp");
        } else if (eventType == 31) {
            annotationModel.setType("Watermark");
        }
        annotationModel.setPointX(x);
        annotationModel.setNameID(nameID);
        annotationModel.setPointY(y);
        annotationModel.setPages(pageIndex);
        annotationModel.setBoundary(ofdRect);
        RectF rectF = Utils.ofdRectToRectf(ofdRect);
        if (mOfdViewCore.isContentBox()) {
            PageWH pageRect = mOfdViewCore.getPageInfoMap().get(currentPage);
            if (pageRect != null) {
                rectF.offset(-pageRect.getContentBox().left, -pageRect.getContentBox().top);
            }
        }
        float[] xyPage = mOfdViewCore.getZoomXYPage(currentPage, rectF.centerX(), rectF.centerY());
        annotationModel.setRotateCenterX(xyPage[0]);
        annotationModel.setRotateCenterY(xyPage[1]);
        annotationModel.setOpacity(opacity);
        annotationModel.setDrawBox(true);
        annotationModel.setStampType(watermarkTxt);
        annotationModel.setStampIndex(watermarkWH);
        View currentView = getAnnotationAttributeView(annotationModel, currentPage);
        annotationModel.setView(currentView);
        mOfdViewCore.setAnnotationModel(annotationModel);
        mOfdViewCore.setOperateView(currentView);
    }


    /**
     * 添加印章图片
     *
     * @param eventType 标注类型
     * @param pageIndex 添加图片的页码
     * @param x         图片x坐标
     * @param y         图片y坐标
     * @param oesName   印章数据包名
     * @param esealId   印章id
     * @param password  印章密码
     */
    public void addSealPictureUI(int eventType, List<Integer> pageIndex, float x, float y, String oesName, String esealId, String password) {
        if (TextUtils.isEmpty(oesName) || TextUtils.isEmpty(esealId) || TextUtils.isEmpty(password)) {
            return;
        }
        if (pageIndex == null || pageIndex.size() == 0) {
            pageIndex = new ArrayList<>();
            for (int i = 0; i < mOfdViewCore.getPageCount(); i++) {
                pageIndex.add(i);
            }
        }
        SealImage sealImage = mOfdViewCore.getDocument().getSealImage(oesName, esealId, password);
        Bitmap sealBitmap = null;
        try {
            sealBitmap = Utils.decodeBitmapByBase64(mOfdViewCore.getContext(), sealImage.getImageBase64(), sealImage.getImageType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sealBitmap == null) {
            return;
        }
        float width = (float) sealImage.getImageWidth();
        float height = (float) sealImage.getImageHeight();


        if (eventType == 30) {
            float left = x - width / 2;
            float top = y - height / 2;
            OFDRectF ofdRect = new OFDRectF(left, top, width + left, height + top);

            int currentPage = pageIndex.get(0);
            float radio = mOfdViewCore.getPageRadio(currentPage);
            AnnotationModel annotationModel = new AnnotationModel(currentPage,
                    eventType, mOfdViewCore.getPaintColor(eventType), mOfdViewCore.getPaintWidth(eventType), radio, mOfdViewCore.getUserName(),
                    mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());

            annotationModel.setBitmap(sealBitmap);
            annotationModel.setType("Stamp");

            annotationModel.setPointX(x);
            annotationModel.setPointY(y);
            annotationModel.setPages(pageIndex);
            annotationModel.setOesName(oesName);
            annotationModel.setSealId(esealId);
            annotationModel.setPassword(password);
            annotationModel.setBoundary(ofdRect);
            RectF rectF = Utils.ofdRectToRectf(ofdRect);
            if (mOfdViewCore.isContentBox()) {
                PageWH pageRect = mOfdViewCore.getPageInfoMap().get(currentPage);
                if (pageRect != null) {
                    rectF.offset(-pageRect.getContentBox().left, -pageRect.getContentBox().top);
                }
            }
            float[] xyPage = mOfdViewCore.getZoomXYPage(currentPage, rectF.centerX(), rectF.centerY());
            annotationModel.setRotateCenterX(xyPage[0]);
            annotationModel.setRotateCenterY(xyPage[1]);
            annotationModel.setDrawBox(true);
            View currentView = getAnnotationAttributeView(annotationModel, currentPage);
            annotationModel.setView(currentView);
            mOfdViewCore.setAnnotationModel(annotationModel);
            mOfdViewCore.setOperateView(currentView);
        }

    }

    /**
     * 添加文字
     *
     * @param pageIdex         批注页码
     * @param eventType        文字模式
     * @param x                x坐标
     * @param y                y坐标
     * @param oFDRect          ofd坐标系下的矩形
     * @param text             文字内容
     * @param font             字体
     * @param size             字号
     * @param color            字体颜色
     * @param nameID           对象标识
     * @param isEnterLineAdded 是否以坐标为中心放置
     */
    public int addTextAnnotation(int pageIdex, int eventType, float x, float y, RectF oFDRect, String text, String font, float size, int color,
                                 int auditType, boolean bold, boolean italic, boolean underline, boolean strike,
                                 String nameID, boolean isEnterLineAdded) {
        if (pageIdex == -1 || pageIdex >= mOfdViewCore.getPageCount()) {
            return 0;
        }
        // 文字模式 2 为签批（33），其余为普通文字（27）
        int eventTypeRead = 27;
        if (eventType == 1 || eventType == 0) {
            if (TextUtils.isEmpty(text)) {
                Logger.e("AnnotationManager", "文字不存在！");
                return 0;
            }
        } else if (eventType == 2) {
            eventTypeRead = 33;
        }

        OFDRectF currentRectF = null;
        float[] pageWH = mOfdViewCore.getMapPagesWH().get(0);
        float[] optimalZoomWH = mOfdViewCore.getMapOptimalPagesWH().get(0);
        if (pageWH == null || optimalZoomWH == null) {
            return 0;
        }

        float scale = mOfdViewCore.toCurrentScale(optimalZoomWH[0]) / pageWH[0];
        if (oFDRect == null) {
            if (!Float.isNaN(x) && !Float.isNaN(y)) {
                currentRectF = new OFDRectF(x, y, x + 1, y + 1);
            } else {
                currentRectF = new OFDRectF(0, 0, x + 1, y + 1);
            }
        } else {
            currentRectF = new OFDRectF(oFDRect);
        }

        AnnotationModel annotationModel = new AnnotationModel(pageIdex,
                eventTypeRead, 0, 0, scale, mOfdViewCore.getUserName(),
                mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());

        if (eventTypeRead == 33) {
            annotationModel.setMultisign(1);
            annotationModel.setFixPosition(1);
            annotationModel.setFixSize(1);
        }

        annotationModel.setNoSave(false);
        annotationModel.setDrawBox(true);
        annotationModel.setBoundary(currentRectF);
        annotationModel.setCenter(isEnterLineAdded);
        annotationModel.setTextContent(text, font, size, color, auditType, bold, italic, underline, strike);
        annotationModel.setNameID(nameID);
        annotationModel.setTextMode(eventType);
        mOfdViewCore.addSignName(annotationModel);
        annotationModel.setLinespacing(mOfdViewCore.getTextLinespacing());

        View currentView = getAnnotationAttributeView(annotationModel, pageIdex);
        annotationModel.setView(currentView);
        if (isEnterLineAdded) {
            ArrayList<TextSurface> surfaces = new ArrayList<>();
            PathUtils.createFreedomTextObject(mOfdViewCore, annotationModel, surfaces, null, false);
            if (!Float.isNaN(x) && !Float.isNaN(y)) {
                // 以坐标为中心移动文字框，并限制在页面范围内
                OFDRectF boundary = annotationModel.getBoundary();
                float px = boundary.centerX();
                float py = boundary.centerY();
                float dx = x - px;
                float dy = y - py;

                if (boundary.left + dx < 0) {
                    dx = -boundary.left;
                } else if (boundary.right + dx > pageWH[0]) {
                    dx = pageWH[0] - boundary.right;
                }
                if (boundary.top + dy < 0) {
                    dy = -boundary.top;
                } else if (boundary.bottom + dy > pageWH[1]) {
                    dy = pageWH[1] - boundary.bottom;
                }
                boundary.offset(dx, dy);
            }
        }
        mOfdViewCore.setAnnotationModel(annotationModel);
        mOfdViewCore.setOperateView(currentView);
        int save = mOfdViewCore.saveAnnotationModel();
        if (save != 1) {
            mOfdViewCore.clearAnnotationModel();
        }
        return save;
    }

    /**
     * 修改文字
     */
    public int modifyTextAnnotation(int pageIndex, String nameId, String text, String font, float size, int color, int auditType, boolean bold, boolean italic, boolean underline, boolean strik) {
        OFDAnnotation annotation = mOfdViewCore.getOFDAnnotationByNameId(nameId);
        if (annotation == null) {
            return 0;
        }
        AnnotationModel annotationModel = DataWrapper.getAnnotationModelInside(mOfdViewCore, annotation);
        if (annotationModel == null) {
            return 0;
        }
        annotationModel.setTextContent(mOfdViewCore.getUserID(), text, font, size, color, auditType, bold, italic, underline, strik);
        annotationModel.setSignType(mOfdViewCore.getUserID(), mOfdViewCore.getSignType());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mOfdViewCore.getSignFormat());
        String currentDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        annotationModel.setSignName(mOfdViewCore.getUserID(), mOfdViewCore.getUserName());
        annotationModel.setSignTime(mOfdViewCore.getUserID(), currentDate);
        annotationModel.setSignFontSize(mOfdViewCore.getUserID(), mOfdViewCore.getSignFontSize());
        annotationModel.setSignFontColor(mOfdViewCore.getUserID(), mOfdViewCore.getSignFontColor());

        Bitmap sealBitmap = mOfdViewCore.getSignBitmap();
        RectF sealRectF = mOfdViewCore.getSignRectF();

        if (("Image".equals(mOfdViewCore.getSignType())
                || "ImageWithoutTime".equals(mOfdViewCore.getSignType()))
                && sealBitmap != null && !sealBitmap.isRecycled() && sealRectF != null) {
            float x = 0f, y = 0f, right = 0f, bottom = 0f;
            float scaleBit = (float) sealBitmap.getWidth() / sealBitmap.getHeight();
            float scaleRect = sealRectF.width() / sealRectF.height();
            if (scaleBit > scaleRect) {
                right = sealRectF.width();
                bottom = right / scaleBit;
            } else if (scaleBit == scaleRect) {
                right = sealRectF.width();
                bottom = sealRectF.height();
            } else if (scaleBit < scaleRect) {
                bottom = sealRectF.height();
                right = bottom * scaleBit;
            }

            RectF rectF = new RectF(x, y, right, bottom);
            annotationModel.setSignPic(mOfdViewCore.getUserID(), sealBitmap);
            annotationModel.setSignRectF(mOfdViewCore.getUserID(), rectF);
        }
        annotationModel.setModify(true);
        View currentView = getAnnotationAttributeView(annotationModel, pageIndex);
        annotationModel.setView(currentView);
        mOfdViewCore.setAnnotationModel(annotationModel);
        mOfdViewCore.setOperateView(currentView);
        int save = mOfdViewCore.saveAnnotationModel();
        mOfdViewCore.clearAnnotationModel();
        return save;
    }

    /**
     * 修改文字
     */
    public int modifyTextAnnotation(String nameId, String text) {
        OFDAnnotation annotation = mOfdViewCore.getOFDAnnotationByNameId(nameId);
        if (annotation == null) {
            return 0;
        }
        AnnotationModel annotationModel = DataWrapper.getAnnotationModelInside(mOfdViewCore, annotation);
        return modifyTextAnnotation(annotationModel, text);
    }

}
