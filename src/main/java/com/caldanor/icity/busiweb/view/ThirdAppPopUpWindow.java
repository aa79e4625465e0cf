package com.caldanor.icity.busiweb.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.busiweb.R;

/**
 * 第三方应用页右上角“更多”弹窗：收藏、添加到桌面、关于、分享
 */
public class ThirdAppPopUpWindow extends BasePopupWindow implements View.OnClickListener {

    public interface ItemOnClickListener {
        void onItemClick(View view);
    }

    private final ItemOnClickListener listener;
    private final TextView collectView;

    public ThirdAppPopUpWindow(Context context, ItemOnClickListener listener) {
        super(context);
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.bweb_thirdapp_popup, null, false);
        collectView = view.findViewById(R.id.iv_thirdapp_collect);
        collectView.setOnClickListener(this);
        view.findViewById(R.id.iv_thirdapp_shortcut).setOnClickListener(this);
        view.findViewById(R.id.iv_thirdapp_about).setOnClickListener(this);
        view.findViewById(R.id.iv_thirdapp_share).setOnClickListener(this);
        view.findViewById(R.id.tv_thirdapp_cancel).setOnClickListener(v -> dismiss());
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param possibleToCollect true：显示“收藏”；false：已收藏，显示“取消收藏”
     */
    public void changeCollectionState(boolean possibleToCollect) {
        collectView.setText(possibleToCollect ? R.string.bweb_collect : R.string.bweb_collect_cancel);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v);
        }
    }
}
