/*
 * Base listener in which every method returns a default result, so a subclass overrides only the
 * hooks it needs in custom operation mode. By default nothing is customised: there is no operation
 * type, no custom view, and no handling of actions or seals. Mode events and revisions are also
 * not intercepted by default. Annotation clicks are the one exception, because they are
 * intercepted unless a subclass says otherwise.
 */
package com.dorvador.ofdview.interfaces;

import android.graphics.RectF;
import android.view.View;

import com.dorvador.ofdview.document.models.OFDAction;
import com.dorvador.ofdview.document.models.OFDSignature;
import com.dorvador.ofdview.models.AnnotationModel;

/**
 * 自定义模式响应，比较常用，其他模式一般交给OnAnnotationListener实现
 */
public class OnCustomOperationViewListener {
    /**
     *
     * @param annot
     * @return 操作类型，默认 -1
     */
    public int annotOperateType(AnnotationModel annot) {
        return -1;
    }

    /**
     * <p>Create a custom view. If there are many custom views, return an outer top layout</p>
     * <p>In the standard mode, it can be used to rotate, scale, and delete your custom view itself, similar to stamping.</p>
     * <p>In non standard mode, the parent layout containing your own controls needs to be added to the same layout of OFDView,
     * and the custom controls will not move with the movement of OFDView.</p>
     * @return custom view
     */
    public View createAnnotOperationView(AnnotationModel annot) {
        return null;
    }

    /**
     * 点击了Action信息
     * @param action
     */
    public boolean onClickAction(OFDAction action) {
        return false;
    }

    /**
     * 自定义了点击印章的操作
     * @param page
     * @param sealModel
     *
     */
    public boolean onClickSeal(int page, OFDSignature sealModel) {
        return false;
    }

    /**
     * Whether the click event of the annotation is intercepted
     * @param annot
     * @return true 不响应单击事件
     */
    public boolean onInterceptClickAnnotEvent(AnnotationModel annot) {
        // This is the only hook that defaults to true, so a subclass must override it and return
        // false for annotation clicks to be responded to.
        return true;
    }

    /**
     * <p>This method will be called before invoking the standard mode</p>
     * @return true 拦截标准模式事件
     */
    public boolean onInterceptModeEvent(int pageIndex, int modeType, RectF rectF, float angle, float scale){
        return false;
    }

    /**
     * 修改前是否拦截
     * @param annot
     *
     */
    public boolean onInterceptRevise(AnnotationModel annot){
        return false;
    }
}
