/*
 * Edits the active annotation model as one touch gesture runs. On down it records the start
 * boundary and refreshes the rotation center, on move it resizes, moves, rotates or re-selects
 * text, and on up it corrects the boundary for rotation, stores or redraws the result and resets
 * the gesture state. The three phases share the instance fields. mOperationPoint and
 * mOperationFlag must be set before the down event, and mMoveX/mMoveY carry the last anchor
 * position from one move to the next. Each phase reads either the temporary copy of boundary,
 * angle, page and rotate center or the saved copy, as isTempChange says.
 */
package com.dorvador.ofdview.content;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.RotateDegreeModel;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.PathUtils;
import com.dorvador.ofdview.tools.Utils;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the state of one gesture. ACTION_UP resets mPage, mOperation, mOperationPoint,
 * mOperationFlag and the down point, but not the move anchor, the touch offsets, offsetX/offsetY
 * or mOldBoundary.
 */
class AnnotationManager {

  /**
   * Supplies the active AnnotationModel, the page geometry and the conversions between view and
   * page coordinates. Every phase reads from it or writes back to it.
   */
  private OFDViewCore mOfdViewCore;
  /**
   * 是否做了操作
   */
  public boolean mOperation;

  /**
   * 操作的点位（默认无操作）
   */
  public int mOperationPoint = -1;
  /**
   * 操作标志（默认为0）
   */
  public int mOperationFlag = 0;
  /**
   * 点击操作时的起点x
   */
  public float mMoveDownX = Float.NaN;
  /**
   * 点击操作时的起点y
   */
  public float mMoveDownY = Float.NaN;
  /**
   * 记录真正点击时手指与注解的x偏移量，实现拖动过程中手指一直对着该点
   */
  private float mTouchOffsetX;
  /**
   * 记录真正点击时手指与注解的y偏移量，实现拖动过程中手指一直对着该点
   */
  private float mTouchOffsetY;
  /**
   * 移动过程中的x和y
   */
  private float mMoveX, mMoveY;
  /**
   * 记录offsetx
   */
  private float offsetX;
  /**
   * 记录offsety
   */
  private float offsetY;

  /**
   * 在操作时改变过 位置或手柄的注解当前页
   * 完成后会进行相关渲染操作
   **/
  private int mPage = -1;
  /**
   * 按下时记录的原始边框
   */
  private OFDRectF mOldBoundary;

  /**
   * Dispatches one MotionEvent for the annotation being edited and does nothing while no
   * annotation model is active. mOperationFlag chooses the family of edit: 2 drags text-selection
   * handles, 4 has its own handle set, and any other value resizes, rotates or moves the box.
   * mOperationPoint chooses the handle: -1 and -2 move a whole box, 0 to 7 resize, 9 moves the
   * pointer point in mode 38, and 10 rotates.
   */
  private void operationPointMotionEvent(MotionEvent motionEvent) {
    AnnotationModel annotationModel = mOfdViewCore.getAnnotationModel();
    if (annotationModel == null) return;
    // This width is passed to every getChangeBoundary call, and half of it becomes the edge margin
    // when the box changes page.
    float width = annotationModel.getWidth();
    //模式38使用边框宽度
    int mode = annotationModel.getMode();
    if (mode == 38) {
      width = annotationModel.getFramewidth();
    }

    OFDRectF temBoundary;
    double temAngel;
    // mPage is reloaded from the model on every event. A page switch made during a move therefore
    // lasts only because it is also written to the model with setPage or setTempPage.
    if (annotationModel.isTempChange()) {//是否为临时移动
      temBoundary = annotationModel.getTemBoundary();
      temAngel = annotationModel.getTempTheta();
      mPage = annotationModel.getTempPage();
    } else {
      temBoundary = annotationModel.getBoundary();
      temAngel = annotationModel.getTheta();
      mPage = annotationModel.getPage();
    }
    // Only DOWN, UP and MOVE are matched here. Any other action, including CANCEL, leaves the
    // state as it is.
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        // Keeps the parent from taking over the gesture while the annotation is dragged. ACTION_UP
        // gives the events back.
        if (mOfdViewCore.getParent() != null) {
          mOfdViewCore.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // For text selection the boundary is rebuilt to span the selected texts, from the first
        // text's left/top to the last text's right/bottom. For example, a first text at
        // (10,20,30,40) and a last text at (50,60,90,80) give (10,20,90,80).
        if (mOperationFlag == 2) {
          List<OFDText> ofdTexts = annotationModel.getOfdTexts();
          if (ofdTexts != null && ofdTexts.size() > 0) {
            OFDRectF beginBoundary = ofdTexts.get(0).getBoundary();
            OFDRectF endBoundary = ofdTexts.get(ofdTexts.size() - 1).getBoundary();
            temBoundary.left = beginBoundary.left;
            temBoundary.top = beginBoundary.top;
            temBoundary.right = endBoundary.right;
            temBoundary.bottom = endBoundary.bottom;
            annotationModel.setBoundary(temBoundary);
          }
          //按下时显示放大镜
          if (mOperationPoint == 0) {
            // The magnifier sits 100 px below the finger for handle 0 and 100 px above it for
            // handle 7, so the finger does not cover it.
            mOfdViewCore.updateMagnifier(annotationModel, motionEvent.getX(),
                    motionEvent.getY() + 100);
          } else if (mOperationPoint == 7) {
            mOfdViewCore.updateMagnifier(annotationModel, motionEvent.getX(),
                    motionEvent.getY() - 100);
          }
        } else {
          // Keeps a copy of the boundary as it was at down, because ACTION_UP compares the final
          // width with it to get the mode 39 text scale.
          annotationModel.setModify(true);
          mOldBoundary = new OFDRectF(temBoundary);

          // A whole-box move or a rotation first brings the stored rotation center in line with
          // the box's current center, so the angle is applied around an up-to-date point.
          if (mOperationPoint == -1 || mOperationPoint == 10) {
            //旋转中心
            OFDRectF newRect = new OFDRectF(temBoundary);
            // The copy is shifted into content-box coordinates before the page-to-view conversion,
            // and the stored boundary stays unshifted.
            if (mOfdViewCore.isContentBox()) {
              PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mPage);
              if (pageWH != null) {
                newRect.offset(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
              }
            }
            float[] currentRotatePoint = mOfdViewCore.getZoomXYPage(mPage,
                    newRect.centerX(), newRect.centerY());
            float frxOFDCenterX = annotationModel.getRotateCenterX();
            float frxOFDCenterY = annotationModel.getRotateCenterY();
            PointF rotateCenterPoint = new PointF(frxOFDCenterX, frxOFDCenterY);

            // The box center in view pixels is turned about the rotate center by the current
            // angle. The gap between the two points, divided by pageRadio, is a distance in page
            // units that left and top are moved by. For example, a center at (200,100), a turned
            // point at (190,110) and pageRadio 2 give disx 5 and disy -5, so left drops by 5 and
            // top rises by 5.
            PointF newPoint = Utils.calcNewPoint(
                    new PointF(currentRotatePoint[0], currentRotatePoint[1]),
                    rotateCenterPoint,
                    temAngel);
            //获取当前比例
            float pageRadio = mOfdViewCore.getPageRadio(mPage);
            float disx = (currentRotatePoint[0] - newPoint.x) / pageRadio;
            float disy = (currentRotatePoint[1] - newPoint.y) / pageRadio;
            temBoundary.left -= disx;
            temBoundary.top -= disy;

            annotationModel.setRotateCenterX(newPoint.x);
            annotationModel.setRotateCenterY(newPoint.y);
            // Handle 10 also publishes the angle and the center for display while rotating.
            // ACTION_UP clears it with null.
            if (mOperationPoint == 10) {
              RotateDegreeModel model = new RotateDegreeModel(mPage, newPoint.x, newPoint.y, temAngel);
              mOfdViewCore.setRotateDegreeModel(model);
            }
          }
        }
        // Sets the anchor that the first move measures its distance from.
        mMoveX = motionEvent.getX() + offsetX;
        mMoveY = motionEvent.getY() + offsetY;
        break;
      }
      case MotionEvent.ACTION_UP: {

        if (mOfdViewCore.getParent() != null) {
          mOfdViewCore.getParent().requestDisallowInterceptTouchEvent(false);
        }
        //重新生成等比例文字图片
        if (mode == 39) {
          // Mode 39 handles 3 and 4 rebuild the text bitmap for an unsaved annotation. This is the
          // same call as during move, with its last argument true. The bitmap is kept only if it
          // is non-null and pages[0] is not -1 or the bitmap is not recycled.
          if (mOperationPoint == 3 ||
                  mOperationPoint == 4) {
            if (annotationModel.isNoSave()) {
              int[] pages = new int[1];
              Bitmap bitmap = PathUtils.createEqualScaleTextBitmap(mOfdViewCore, annotationModel, pages, true, true, true);
              if (bitmap != null && (pages[0] != -1 || !bitmap.isRecycled())) {
                annotationModel.setBitmap(bitmap);
              }
            }
          }
        }


        //特殊处理
        if (mode == 48 || mode == 49) {
          // exitTemp runs before the temporary/saved choice below, so for modes 48 and 49 that
          // choice sees the state after exitTemp.
          annotationModel.exitTemp();
        }


        //隐藏放大镜
        mOfdViewCore.updateMagnifier(null, 0, 0);
        // Clears both overlays the gesture may have shown: the magnifier and the rotation display.
        mOfdViewCore.setRotateDegreeModel(null);

        OFDRectF newBoundary;
        double newAngel;
        float newRX;
        float newRY;
        // The boundary, angle and center are read again here because the move phase may have put
        // new boundary objects on the model.
        if (annotationModel.isTempChange()) {
          newBoundary = annotationModel.getTemBoundary();
          newAngel = annotationModel.getTempTheta();
          newRX = annotationModel.getTempRotateCenterX();
          newRY = annotationModel.getTempRotateCenterY();
        } else {
          newBoundary = annotationModel.getBoundary();
          newAngel = annotationModel.getTheta();
          newRX = annotationModel.getRotateCenterX();
          newRY = annotationModel.getRotateCenterY();

        }
        // The correction is worked out on a copy so that the content-box shift does not reach the
        // stored boundary.
        OFDRectF cur = new OFDRectF(newBoundary);

        //文本自适应缩放比例
        if (mode == 39 && mOldBoundary != null) {
          // Only the corner-like handles 0, 2, 5 and 7 change the text scale, as final width /
          // width at down. For example, 150 / 100 gives 1.5. temBoundary is the boundary read when
          // this up event started.
          if (mOperationPoint == 0 || mOperationPoint == 2 || mOperationPoint == 5 || mOperationPoint == 7) {
            float scalePenXW = temBoundary.width() / mOldBoundary.width();
            annotationModel.setTextScale(scalePenXW);
          }
        }
        //按旋转中心修正边框位置
        if (mOfdViewCore.isContentBox()) {
          PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mPage);
          if (pageWH != null) {
            cur.offset(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
          }
        }
        float[] currentRotatePoint = mOfdViewCore.getZoomXYPage(mPage, cur.centerX(), cur.centerY());
        PointF rotateCenterPoint = new PointF(newRX, newRY);
        PointF newPoint = Utils.calcNewPoint(
                new PointF(currentRotatePoint[0], currentRotatePoint[1]),
                rotateCenterPoint,
                newAngel
        );
        float pageRadio = mOfdViewCore.getPageRadio(mPage);
        float v = currentRotatePoint[0] - newPoint.x;
        float disX = (float) v / pageRadio;
        float v2 = currentRotatePoint[1] - newPoint.y;
        float disY = (float) v2 / pageRadio;
        newBoundary.left -= disX;
        newBoundary.top -= disY;
        newBoundary.right -= disX;
        newBoundary.bottom -= disY;
        annotationModel.setRotateCenterX(newPoint.x);
        annotationModel.setRotateCenterY(newPoint.y);

        // Ends the manual-boundary state that every move event turns on.
        annotationModel.setChangeBoundary(false);
        // The long-press flag is read now because the model is replaced by a rebuilt one further
        // down.
        boolean isLongPress = annotationModel.isLongPress();
        // Unsaved annotations and modes 50/51 are only redrawn and nothing is stored. Mode 50
        // first sets up the pen note canvas again.
        if (annotationModel.isNoSave() || mode == 50 || mode == 51) {

          if (mode == 50) {
            mOfdViewCore.initPenNoteCanvas();
          }

          //重新全绘制一遍
          mOfdViewCore.redraw();
          mOfdViewCore.redrawNoteView();
        } else {
          // A whole-box move in modes 27, 33 or 39 writes the new boundary straight into the
          // stored annotation. All other cases go through saveAnnotationModel.
          if (mOperationPoint == -1 && (mode == 27 || mode == 33 || mode == 39)) {
            OFDRectF bd;
            if (annotationModel.isTempChange()) {
              bd = annotationModel.getTemBoundary();
            } else {
              bd = annotationModel.getBoundary();
            }
            OFDAnnotation annotation = mOfdViewCore.getOFDAnnotationByID(annotationModel.getPage(), annotationModel.getId());
            if (annotation != null) {
              annotation.setBoundary(bd);
              // The page has changed when the saved page differs from the temporary page. The old
              // entry is deleted before the copy is added on mPage. The model then takes the new
              // page and id, so the lookup below finds the moved annotation.
              if (annotationModel.getPage() != annotationModel.getTempPage()) {
                //跨页时删除旧注解并在新页添加
                annotation.setPage(mPage);
                mOfdViewCore.deleteAnnotation(annotationModel.getPage(), annotationModel.getId(), false);
                long id = mOfdViewCore.addAnnotation(mPage, annotation, false, null);
                mOfdViewCore.updateMultiBoundary(Arrays.asList(annotationModel.getPage(), mPage));
                annotationModel.setPage(mPage);
                annotationModel.setId(id);
              } else {
                // On the same page the stored annotation is changed in place and keeps its id.
                mOfdViewCore.modifyAnnotation(annotation.getPage(), annotation, true, null);
              }
            }
          } else {
            mOfdViewCore.saveAnnotationModel();
          }

          // Rebuilds the model from what was just stored on mPage, puts the long-press flag back
          // and attaches a fresh attribute view, so later edits start from the stored state.
          OFDAnnotation annotation = mOfdViewCore.getOFDAnnotationByID(mPage, annotationModel.getId());
          if (annotation != null) {
            AnnotationModel newAnnoto = DataWrapper.getAnnotationModelInside(mOfdViewCore, annotation);
            newAnnoto.setLongPress(isLongPress);
            View view = getAnnotationAttributeView(newAnnoto, mPage);
            newAnnoto.setView(view);
            mOfdViewCore.setAnnotationModel(newAnnoto);
            mOfdViewCore.setOperateView(view);
          }

        }

        // Resets the gesture state so the next down starts clean. mPage goes back to -1 and the
        // down point back to NaN.
        mPage = -1;
        mOperation = false;
        mOperationPoint = -1;
        mOperationFlag = 0;
        mMoveDownX = Float.NaN;
        mMoveDownY = Float.NaN;

        int curMode = mOfdViewCore.getMode();
        // Annotation rendering is turned on for positive view modes outside 26, 28 to 31, 38 and
        // 42. For mode 0, negative modes and the listed ones it is turned off.
        if (curMode > 0 && curMode != 26 && curMode != 30 && curMode != 31 && curMode != 29 && curMode != 28 && curMode != 42 && curMode != 38) {
          mOfdViewCore.enableAnnotationRendering(true);
        } else {
          mOfdViewCore.enableAnnotationRendering(false);
        }

        break;
      }
      case MotionEvent.ACTION_MOVE: {
        // Set on every move and cleared at up.
        annotationModel.setChangeBoundary(true);//表示手动修改了边框

        // 实时记录滑动点时的x、y
        float currentX = motionEvent.getX() + (float) offsetX;//算出锚点在页面上的位置
        // The finger position plus offsetX/offsetY is the anchor used both for distances and for
        // the page bounds below.
        float currentY = motionEvent.getY() + (float) offsetY;


        //获取当前比例
        float pageRadio = mOfdViewCore.getPageRadio(mPage);
        // 移动距离换算为页面距离
        float xDistance = (currentX - mMoveX) / pageRadio;
        // Both deltas turn view pixels into page units by dividing by pageRadio. For example, a 30
        // px drag at pageRadio 1.5 is 20 units.
        float yDistance = (currentY - mMoveY) / pageRadio;

        if (mOperationFlag == 2) {
          // Without a size for the page this event returns early. Nothing is redrawn and the
          // anchor keeps its old value.
          float[] whPage = mOfdViewCore.getMapOptimalPagesWH().get(mPage);
          if (whPage == null) return;
          float leftX;
          float rightX;
          float topY;
          float bottomY;
          // Builds the page rectangle in view pixels. In vertical layout the page top is stacked
          // and the left edge is a gap; in horizontal layout the page left is stacked and the top
          // edge is a gap.
          if (mOfdViewCore.isSwipeVertical()) {
            topY = mOfdViewCore.getVerticalPageTop(mPage);
            bottomY = mOfdViewCore.toCurrentScale(whPage[1]) + topY;
            leftX = mOfdViewCore.calculateGabW(mPage, true);
            rightX = mOfdViewCore.toCurrentScale(whPage[0]) + leftX;
          } else {
            leftX = mOfdViewCore.getHorizontalPageLeft(mPage) + mOfdViewCore.calculateGabW(mPage, true);
            topY = mOfdViewCore.calculateGabW(mPage, false);
            bottomY = topY + mOfdViewCore.toCurrentScale(whPage[1]);
            rightX = mOfdViewCore.toCurrentScale(whPage[0]) + leftX;
          }

          //手指在当前页范围内才更新选中文字
          if (currentX > leftX && currentX < rightX &&
                  currentY > topY && currentY < bottomY) {
            // The selection changes only while the finger is inside the page rectangle. Outside it
            // the texts and the boundary stay as they are.
            OFDRectF changeBoundary = getChangeBoundary(temBoundary, xDistance, yDistance, width, temAngel);
            List<OFDText> ofdTexts = mOfdViewCore.getDocumentTextInfo(mPage, changeBoundary, 0);
            // The anchor moves on only when texts were found. A drag through empty space therefore
            // adds up from the last position that gave a selection.
            if (ofdTexts != null && ofdTexts.size() != 0) {
              mMoveX = currentX;
              mMoveY = currentY;
              annotationModel.setOfdTexts(ofdTexts);
              temBoundary = changeBoundary;
            } else {
              //未取到文字时，只取手柄处的小区域
              OFDRectF handleRect = mOperationPoint == 0
                      ? new OFDRectF(temBoundary.right - 2.0f, temBoundary.bottom - 2.0f,
                      temBoundary.right, temBoundary.bottom)
                      : mOperationPoint == 7
                      ? new OFDRectF(temBoundary.left, temBoundary.top, temBoundary.left + 2.0f,
                      temBoundary.bottom + 2.0f) : null;
              // Without texts in the changed box, only a 2-unit square at the dragged handle is
              // asked for. A non-null result replaces the selection, and the boundary stays the
              // same.
              List<OFDText> handleTexts = mOfdViewCore.getDocumentTextInfo(mPage, handleRect, 0);
              if (handleTexts != null) {
                annotationModel.setOfdTexts(handleTexts);
              }
            }
            // The boundary is written to the copy this gesture read it from, temporary or saved.
            if (annotationModel.isTempChange()) {
              annotationModel.setTemBoundary(temBoundary);
            } else {
              annotationModel.setBoundary(temBoundary);
            }
            mOfdViewCore.setAnnotationModel(annotationModel);
          }

          if (mOperationFlag == 2) {
            // The page rectangle is moved back by the offsets so it can be tested against the raw
            // event point.
            RectF rectF = new RectF(leftX, topY, rightX, bottomY);
            rectF.offset(-offsetX, -offsetY);
            //移动过程中切换放大镜
            if (rectF.contains(motionEvent.getX(), motionEvent.getY())) {
              if (mOperationPoint == 0) {
                mOfdViewCore.updateMagnifier(annotationModel, motionEvent.getX(), motionEvent.getY() + 100);
              } else if (mOperationPoint == 7) {
                mOfdViewCore.updateMagnifier(annotationModel, motionEvent.getX(), motionEvent.getY() - 100);
              }
            }
          }
        } else if (mOperationFlag == 4) {
          // Flag 4 acts only on points -1, -2 and 11 to 32. Points -1, 11 to 23 and 26 to 28
          // change the main boundary. Points -2, 24, 25 and 29 to 32 change the note boundary.
          if (mOperationPoint == -1
                  || mOperationPoint == -2
                  || (mOperationPoint >= 11 && mOperationPoint <= 25)
                  || (mOperationPoint >= 26 && mOperationPoint <= 32)) {
            if (mOperationPoint != -2
                    && (mOperationPoint < 24 || mOperationPoint > 25)
                    && (mOperationPoint < 29 || mOperationPoint > 32)) {
              OFDRectF changeBoundary = getChangeBoundary(temBoundary, xDistance, yDistance, width, temAngel);
              OFDRectF newRect = new OFDRectF(changeBoundary);
              if (mOfdViewCore.isContentBox()) {
                PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mPage);
                if (pageWH != null) {
                  newRect.offset(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
                }
              }
              //更新旋转中心
              float[] rotatePoint = mOfdViewCore.getZoomXYPage(mPage, newRect.centerX(), newRect.centerY());
              if (annotationModel.isTempChange()) {
                annotationModel.setTempRotateCenterX(rotatePoint[0]);
                annotationModel.setTempRotateCenterY(rotatePoint[1]);
              } else {
                annotationModel.setRotateCenterX(rotatePoint[0]);
                annotationModel.setRotateCenterY(rotatePoint[1]);
              }
              // During a temporary change the result goes into both the temporary and the saved
              // boundary.
              if (annotationModel.isTempChange()) {
                annotationModel.setTemBoundary(changeBoundary);
                annotationModel.setBoundary(changeBoundary);
              } else {
                annotationModel.setBoundary(changeBoundary);
              }
            } else {
              OFDRectF changeBoundary = getChangeBoundary(annotationModel.isTempChange()
                      ? annotationModel.getTemNoteBoundary() : annotationModel.getNoteBoundary(),
                      xDistance, yDistance, width, temAngel);
              if (annotationModel.isTempChange()) {
                annotationModel.setTemNoteBoundary(changeBoundary);
              } else {
                annotationModel.setNoteBoundary(changeBoundary);
              }
            }
            // The anchor moves on after every change in this point set.
            mMoveX = currentX;
            mMoveY = currentY;
          }
        } else {
          if (mOperationPoint == 10) {
            //旋转手柄
            float[] realXYPage = mOfdViewCore.getRealXYPage(currentX, currentY, mPage);
            if (realXYPage[2] == mPage) {
              float centerX = temBoundary.centerX();
              float centerY = temBoundary.centerY();
              float dx = realXYPage[0] - centerX;
              float dy = realXYPage[1] - centerY;
              int operateUIMode = mOfdViewCore.getOperateUIMode();
              // Mode 0 measures the angle clockwise from straight up, in the range 0 to 2π. Finger
              // right of the center gives π/2, below gives π, and up-left at (-1,-1) gives 2π −
              // π/4 = 7π/4.
              if (operateUIMode == 0) {
                float realY = realXYPage[1];
                if (realY < centerY) {
                  if (realXYPage[0] < centerX) {
                    temAngel = 2 * Math.PI - Math.atan(dx / dy);
                  } else {
                    temAngel = -Math.atan(dx / dy);
                  }
                } else if (realY >= centerY) {
                  temAngel = Math.PI - Math.atan(dx / dy);
                }
              } else if (operateUIMode == 2) {
                // Mode 2 measures the angle against the box diagonal atan(h/w). For a square box
                // with the finger at (-1,+1) from the center, atan1 is -π/4, and the angle is π/4
                // − π/4 = 0. The 2π is added only when -atan1 is larger than the diagonal angle.
                double atan = Math.atan(temBoundary.height() / temBoundary.width());
                double atan1;
                if (realXYPage[0] <= centerX) {
                  atan1 = Math.atan(dy / dx);
                  if (!(-atan1 <= atan)) {
                    temAngel = atan + atan1 + 2 * Math.PI;
                  } else {
                    temAngel = atan + atan1;
                  }
                } else if (realXYPage[1] <= centerY) {
                  temAngel = atan + Math.PI / 2 - Math.atan(dx / dy);
                } else {
                  atan1 = Math.atan(dy / dx);
                  atan += Math.PI;
                  temAngel = atan + atan1;
                }
              }
              // Any angle whose whole degrees truncate to 0 snaps to exactly 0. For example, 0.01
              // rad (0.57°) becomes 0, but 359.5° stays.
              double angel = (int) Math.toDegrees(temAngel) == 0 ? 0.0 : temAngel;
              if (annotationModel.isTempChange()) {
                annotationModel.setTempTheta(angel);
              } else {
                annotationModel.setTheta(angel);
              }
              RotateDegreeModel model = new RotateDegreeModel(mPage,
                      annotationModel.getRotateCenterX(), annotationModel.getRotateCenterY(), angel);
              mOfdViewCore.setRotateDegreeModel(model);
            }
          } else {
            // Handles other than -1 and -2 are dragged after undoing the rotation. This case uses
            // the rotate center and the finger's page position.
            if (mOperationPoint != -1 && mOperationPoint != -2) {
              //拖动手柄
              PointF rotateCenter = new PointF(annotationModel.getRotateCenterX(),
                      annotationModel.getRotateCenterY());
              float touchX = motionEvent.getX() - mOfdViewCore.getCurrentXOffset();
              float touchY = motionEvent.getY() - mOfdViewCore.getCurrentYOffset();
              float[] touchPage = mOfdViewCore.getRealXYPage(touchX, touchY, mPage);
              PointF touchPoint = new PointF(touchPage[0], touchPage[1]);
              float[] lastPage = mOfdViewCore.getRealXYPage(mMoveX, mMoveY, mPage);
              PointF lastPoint = new PointF(lastPage[0], lastPage[1]);
              //需要将移动距离转换成未旋转之前的距离
              double reverseAngel = 2 * Math.PI - temAngel;
              PointF newPoint1 = Utils.calcNewPoint(touchPoint, rotateCenter, reverseAngel);
              PointF newPoint2 = Utils.calcNewPoint(lastPoint, rotateCenter, reverseAngel);
              float rotateXDistance = newPoint1.x - newPoint2.x;
              float rotateYDistance = newPoint1.y - newPoint2.y;
              // In mode 38, handles 0 to 7 reshape the note boundary with the plain page
              // distances, and handle 9 puts the pointer point under the finger. Both then
              // recompute the note box with calcuNoteBoxAnnotation.
              if (mode == 38) {
                if (mOperationPoint >= 0 && mOperationPoint <= 7) {
                  OFDRectF changeBoundary = getChangeBoundary(annotationModel.isTempChange()
                          ? annotationModel.getTemNoteBoundary()
                          : annotationModel.getNoteBoundary(), xDistance, yDistance, width, temAngel);
                  if (annotationModel.isTempChange()) {
                    annotationModel.setTemNoteBoundary(changeBoundary);
                  } else {
                    annotationModel.setNoteBoundary(changeBoundary);
                  }
                  Utils.calcuNoteBoxAnnotation(annotationModel);
                } else if (mOperationPoint == 9) {
                  if (annotationModel.isTempChange()) {
                    annotationModel.setTemPointX(touchPoint.x);
                    annotationModel.setTemPointY(touchPoint.y);
                  } else {
                    annotationModel.setPointX(touchPoint.x);
                    annotationModel.setPointY(touchPoint.y);
                  }
                  Utils.calcuNoteBoxAnnotation(annotationModel);
                }
              } else {
                // Other modes resize with the unrotated distances.
                OFDRectF changeBoundary = getChangeBoundary(temBoundary, rotateXDistance, rotateYDistance, width, temAngel);
                if (annotationModel.isTempChange()) {
                  annotationModel.setTemBoundary(changeBoundary);
                } else {
                  annotationModel.setBoundary(changeBoundary);
                }
                if (mode == 39) {
                  // For handles 3 and 4, an unsaved annotation gets its bitmap rebuilt at once. A
                  // saved one is only flagged with setResetEqualText.
                  if (mOperationPoint == 3 || mOperationPoint == 4) {
                    //只有当放大缩小时才会去重新进行等比例换行切换
                    if (annotationModel.isNoSave()) {
                      int[] pages = new int[1];
                      Bitmap bitmap = PathUtils.createEqualScaleTextBitmap(mOfdViewCore, annotationModel, pages, true, true, false);
                      if (bitmap != null && (pages[0] != -1 || !bitmap.isRecycled())) {
                        annotationModel.setBitmap(bitmap);
                      }
                    } else {
                      annotationModel.setResetEqualText(true);
                    }
                  }
                }
              }
            } else if (mode == 38) {
              if (mOperationPoint == -1) {
                //整体移动，同步移动指向点和文本框
                OFDRectF oldRect = new OFDRectF(temBoundary);
                OFDRectF changeBoundary = getChangeBoundary(temBoundary, xDistance, yDistance, width, temAngel);
                float moveX = changeBoundary.left - oldRect.left;
                float moveY = changeBoundary.top - oldRect.top;
                OFDRectF noteTem;
                if (annotationModel.isTempChange()) {
                  noteTem = annotationModel.getTemNoteBoundary();
                  annotationModel.setTemPointX(annotationModel.getTemPointX() + moveX);
                  annotationModel.setTemPointY(annotationModel.getTemPointY() + moveY);
                } else {
                  noteTem = annotationModel.getNoteBoundary();
                  annotationModel.setPointX(annotationModel.getPointX() + moveX);
                  annotationModel.setPointY(annotationModel.getPointY() + moveY);
                }
                noteTem.offset(moveX, moveY);
              } else if (mOperationPoint == -2) {
                OFDRectF changeBoundary = getChangeBoundary(annotationModel.isTempChange()
                        ? annotationModel.getTemNoteBoundary() : annotationModel.getNoteBoundary(),
                        xDistance, yDistance, width, temAngel);
                if (annotationModel.isTempChange()) {
                  annotationModel.setTemNoteBoundary(changeBoundary);
                } else {
                  annotationModel.setNoteBoundary(changeBoundary);
                }
              }
              // Runs for both -1 and -2 and brings the note box up to date with what moved.
              Utils.calcuNoteBoxAnnotation(annotationModel);
            } else {
              //直接整个框移动
              if (mode == 27 || mode == 39 || mode == 26) {

                // getPageIndex returns -1 when the shifted finger position is on no page, and then
                // the box stays on mPage.
                int newPage = getPageIndex(motionEvent.getX() + offsetX, motionEvent.getY() + offsetY);
                if (newPage != -1) {
                  if (newPage != mPage && mOfdViewCore.getZoomXYPage(mPage, temBoundary.left, temBoundary.top) != null) {

                    //保证手指处在注解的一个位置上
                    float[] xyPage = mOfdViewCore.getRealXYPage(motionEvent.getX(), motionEvent.getY());

                    if (xyPage != null) {
                      // The new left/top is the finger's page position minus the down point.
                      float currentMoveX = xyPage[0] - mMoveDownX;
                      float currentMoveY = xyPage[1] - mMoveDownY;
                      //发生 page 切换时防止 定位 转移至 新页面时超出可布局位置
                      //获取 两边留边的宽度
                      float croSpace = mOfdViewCore.getOperationAnnotMargin();
                      // Allowed area on the new page: croSpace inset on left and right, narrowed
                      // to the content box when that is in use.
                      PageWH pageWH = mOfdViewCore.getPageInfoMap().get(newPage);
                      float pageWidth = pageWH.getWidth() - croSpace;
                      float pageHeight = pageWH.getHeight();
                      float startX = croSpace;
                      float startY;
                      if (mOfdViewCore.isContentBox()) {
                        //采用 boundary
                        startX = pageWH.getContentBox().left + croSpace;
                        startY = pageWH.getContentBox().top;
                        pageWidth = pageWH.getContentBox().right - croSpace;
                        pageHeight = pageWH.getContentBox().bottom;
                      } else {
                        startY = 0;
                      }

                      // The box is clamped with a half-width margin. For example, with croSpace
                      // 10, width 4, page width 600 and a box 100 wide, left stays between 12 and
                      // 600 − 10 − 2 − 100 = 488.
                      float halfWm = width / 2;
                      float minX = startX + halfWm;
                      if (currentMoveX < minX) {
                        currentMoveX = minX;
                      }
                      float minY = startY + halfWm;
                      if (currentMoveY < minY) {
                        currentMoveY = minY;
                      }
                      float right = temBoundary.width() + currentMoveX;
                      if (right > pageWidth - halfWm) {
                        currentMoveX = pageWidth - halfWm - temBoundary.width();
                      }
                      float bottom = temBoundary.height() + currentMoveY;
                      if (bottom > pageHeight - halfWm) {
                        currentMoveY = pageHeight - halfWm - temBoundary.height();
                      }


                      temBoundary.set(currentMoveX, currentMoveY, currentMoveX + temBoundary.width(), currentMoveY + temBoundary.height());

                      // The finger-to-box offset is worked out again only when the new position
                      // converts to a view point and the down point is not NaN.
                      if (mOfdViewCore.getZoomXYPage(newPage, temBoundary.left, temBoundary.top) != null) {
                        if (!Float.isNaN(mMoveDownX))
                          mTouchOffsetX = xyPage[0] - temBoundary.left - mMoveDownX;
                        if (!Float.isNaN(mMoveDownY))
                          mTouchOffsetY = xyPage[1] - temBoundary.top - mMoveDownY;
                      }

                      // An unsaved annotation changes its page directly, and a saved one changes
                      // only its temporary page. mPage follows for the rest of this event.
                      if (annotationModel.isNoSave()) {
                        annotationModel.setPage(newPage);
                      } else {
                        annotationModel.setTempPage(newPage);
                      }

                      mPage = newPage;
                    }
                  }
                }
              }
              // The box moves by the page distance, and the rotate center is set again to the
              // moved center so a later rotation turns around the box.
              OFDRectF changeBoundary = getChangeBoundary(temBoundary, xDistance, yDistance, width, temAngel);
              OFDRectF newRect2 = new OFDRectF(changeBoundary);
              if (mOfdViewCore.isContentBox()) {
                PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mPage);
                if (pageWH != null) {
                  newRect2.offset(-pageWH.getContentBox().left, -pageWH.getContentBox().top);
                }
              }
              float[] rotatePoint2 = mOfdViewCore.getZoomXYPage(mPage, newRect2.centerX(), newRect2.centerY());
              if (annotationModel.isTempChange()) {
                annotationModel.setTempRotateCenterX(rotatePoint2[0]);
                annotationModel.setTempRotateCenterY(rotatePoint2[1]);
              } else {
                annotationModel.setRotateCenterX(rotatePoint2[0]);
                annotationModel.setRotateCenterY(rotatePoint2[1]);
              }
              //如果是临时操作
              if (annotationModel.isTempChange()) {
                annotationModel.setTemBoundary(changeBoundary);
              } else {
                annotationModel.setBoundary(changeBoundary);
              }
            }
            // 将滑动完毕代表移动点的坐标保存下，用于下个画面流程
            mMoveX = currentX;
            mMoveY = currentY;
          }
        }


        // Redraws after every move event, even when no branch changed the model.
        mOfdViewCore.redraw();
        mOfdViewCore.redrawNoteView();
        break;
      }
    }
  }

}
