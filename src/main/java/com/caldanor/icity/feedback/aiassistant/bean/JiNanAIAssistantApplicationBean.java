package com.caldanor.icity.feedback.aiassistant.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldanor.icity.feedback.aiassistant.ListAssistantTypeFactory;
import com.caldanor.icity.feedback.aiassistant.Visitable;

import java.util.List;

/**
 * 以应用作答：点击后打开该应用
 */
public class JiNanAIAssistantApplicationBean implements Visitable {
    private AnswerBean answer;
    private List<JiNanAIAssistantResponseBean.Label> labels;

    public AnswerBean getAnswer() {
        return answer;
    }

    public List<JiNanAIAssistantResponseBean.Label> getLabels() {
        return labels;
    }

    @Override
    public int type(ListAssistantTypeFactory typeFactory) {
        return typeFactory.type(this);
    }

    public static class AnswerBean implements Parcelable {
        private String appName;
        private String gotoUrl;

        public AnswerBean() {
        }

        protected AnswerBean(Parcel in) {
            appName = in.readString();
            gotoUrl = in.readString();
        }

        public String getAppName() {
            return appName;
        }

        public String getGotoUrl() {
            return gotoUrl;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appName);
            dest.writeString(gotoUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AnswerBean> CREATOR = new Creator<AnswerBean>() {
            @Override
            public AnswerBean createFromParcel(Parcel in) {
                return new AnswerBean(in);
            }

            @Override
            public AnswerBean[] newArray(int size) {
                return new AnswerBean[size];
            }
        };
    }
}
