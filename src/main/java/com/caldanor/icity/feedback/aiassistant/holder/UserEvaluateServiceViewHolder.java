/*
 * Binds a chat-list row asking whether the user's issue was resolved, with two choices whose icon
 * tint and text colour show the bean's evaluation state. onBindViewHolder casts the list item and
 * paints that state through setEvaluateStatus. It then wires both choices to send a local
 * broadcast carrying a choice code and the bean's own position, but only while the bean is still
 * unevaluated. The holder only reads the bean's state and never changes it.
 */
package com.caldanor.icity.feedback.aiassistant.holder;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.feedback.R;
import com.caldanor.icity.feedback.aiassistant.Visitable;
import com.caldanor.icity.feedback.aiassistant.bean.UserEvaluateServiceBean;

import java.util.List;

public class UserEvaluateServiceViewHolder extends BaseViewHolder{
    LinearLayout llResolved;
    ImageView ivResolved;
    TextView tvResolved;
    LinearLayout llUnSolved;
    ImageView ivUnSolved;
    TextView tvUnSolved;
    View vLine;

    public UserEvaluateServiceViewHolder(View itemView) {
        super(itemView);
        llResolved = itemView.findViewById(R.id.ll_ai_assistant_resolved);
        ivResolved = itemView.findViewById(R.id.iv_item_ai_assistant_evaluate_resolved);
        tvResolved = itemView.findViewById(R.id.tv_item_ai_assistant_evaluate_resolved);
        llUnSolved = itemView.findViewById(R.id.ll_ai_assistant_unsolved);
        ivUnSolved = itemView.findViewById(R.id.iv_item_ai_assistant_evaluate_unsolved);
        tvUnSolved = itemView.findViewById(R.id.tv_item_ai_assistant_evaluate_unsolved);
        vLine = itemView.findViewById(R.id.view_item_ai_assistant_left_evaluate_line);
        vLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onBindViewHolder(List<Visitable> list, int position) {
        // The cast assumes only UserEvaluateServiceBean items reach this holder; any other
        // Visitable at this position throws ClassCastException.
        UserEvaluateServiceBean bean = (UserEvaluateServiceBean) list.get(position);
        setEvaluateStatus(bean.getIsEvaluate());
        llResolved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at click time, not at bind time, so a bean marked evaluated
                // later stops sending broadcasts even without a rebind. Code 1 is the same value
                // that setEvaluateStatus highlights on the resolved side.
                if(bean.getIsEvaluate()==0){
                    Intent intent = new Intent("ai_assistant_evaluate");
                    intent.putExtra("ai_assistant_evaluate",1);
                    // The row is identified by the bean's stored position, not by the adapter
                    // position passed to onBindViewHolder.
                    intent.putExtra("ai_assistant_evaluate_position",bean.getPosition());
                    LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
                }
            }
        });

        llUnSolved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bean.getIsEvaluate()==0){
                    Intent intent = new Intent("ai_assistant_evaluate");
                    // Code 2 matches the status that tints the unsolved side.
                    intent.putExtra("ai_assistant_evaluate",2);
                    intent.putExtra("ai_assistant_evaluate_position",bean.getPosition());
                    LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
                }
            }
        });
        // 39 dp converted to pixels, for example 117 px at a density of 3.
        int dimens = DeviceUtil.dp2px(llUnSolved.getContext(),39);
        // Padding is cleared on every bind because holders are recycled; without this, a holder
        // reused from the last row would keep its bottom gap.
        itemView.setPadding(0,0,0,0);
        // Only the final row gets the gap, and only when the user's city code equals this exact
        // value; an empty or null code skips it.
        if (position == list.size()-1 ){
            String type = BaseApplication.getUserInfo().getCityCode();
            if(!TextUtils.isEmpty(type) && type.equals("370100")){
                itemView.setPadding(0,0,0,dimens);
            }
        }
    }

    /**
     * 0 leaves both choices neutral, 1 tints the resolved choice and 2 the unsolved one. Each
     * branch sets all four views so that no colour from an earlier bind survives.
     */
    private void setEvaluateStatus(int status){
        if(status == 0){
            ivResolved.setColorFilter(null);
            tvResolved.setTextColor(ResourcesUtil.getColor(BaseApplication.getInstance(),R.color.color_333333));
            ivUnSolved.setColorFilter(null);
            tvUnSolved.setTextColor(ResourcesUtil.getColor(BaseApplication.getInstance(),R.color.color_333333));
        }else if(status == 1){
            ivResolved.setColorFilter(Color.parseColor("#fe952c"));
            tvResolved.setTextColor(ResourcesUtil.getColor(BaseApplication.getInstance(),R.color.color_FE952C));
            ivUnSolved.setColorFilter(null);
            tvUnSolved.setTextColor(ResourcesUtil.getColor(BaseApplication.getInstance(),R.color.color_333333));
        }else if(status == 2){
            ivResolved.setColorFilter(null);
            tvResolved.setTextColor(ResourcesUtil.getColor(BaseApplication.getInstance(),R.color.color_333333));
            ivUnSolved.setColorFilter(Color.parseColor("#fe952c"));
            tvUnSolved.setTextColor(ResourcesUtil.getColor(BaseApplication.getInstance(),R.color.color_FE952C));
        }
    }
}
