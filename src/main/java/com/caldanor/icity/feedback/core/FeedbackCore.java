/*
 * Holds the endpoint constants that the feedback module sends its requests to, grouped as general
 * feedback and account checks, the customer-service case system and questionnaire lookup. As
 * interface fields they are implicitly public static final, so callers use them through the
 * interface name without implementing it.
 */
package com.caldanor.icity.feedback.core;

/**
 * 管理通用的URL
 */
public interface FeedbackCore {

    //其他相关依赖组件的业务url
    String FEED_BACK = "https://www.city-service.example:8443/operation/feedBack/feedBack";
    /**
     * Used by informationUpload for a multipart image post with a value field.
     */
    String INFORMATION_UPLOAD = "https://www.city-service.example:8443/operation/requestNote/picFeedBack";
    String CHECK_TOKEN = "https://www.city-service.example:8443/usercenter/access/checkToken.v.2.0";
    String VERIFY_PASSWORD = "https://www.city-service.example:8443/usercenter/user/checkPwdForLogout";
    /**
     * Target of photoUpload, which sends a single file under the part name file.
     */
    String FEEDBACK_UPLOAD_PHOTOS = "https://www.city-service.example:8443/aiassistant/fileupload/uploadFile";


    //======================================================客服服务系统url========
    String FEEDBACK_ADD = "https://www.city-service.example:8443/aiassistant/customerServiceCenter/addFeedback";//客服服务添加反馈
    /**
     * Used by appendFeedback, which sends the existing case number under applyId.
     */
    String FEEDBACK_APPEND = "https://www.city-service.example:8443/aiassistant/customerServiceCenter/appendFeedback";//客服问题补充
    String FEEDBACK_HISTORY = "https://www.city-service.example:8443/aiassistant/customerServiceCenter/getFeedbackHistory";//客服服务反馈列表
    String FEEDBACK_DETAIL = "https://www.city-service.example:8443/aiassistant/customerServiceCenter/getFeedbackDetail";//客服服务反馈详情

    //获取投诉建议的欢迎语
    String JINAN_WELCOME = "https://www.city-service.example:8443/aiassistant/customerServiceCenter/getIndexInfo";
    String ASK_QUESTION = "https://www.city-service.example:8443/aiassistant/customerServiceCenter/askQuestion";
    String TUCAO_QUESTION = "https://www.city-service.example:8443/aiassistant/customerServiceCenter/saveUnsatisfyQuestion";

    //======================================================考试问卷相关url========
    String GET_APPLICATION = "https://www.city-service.example:8443/icityapp/app.v.2.0/getApplicationByGotoUrl";//获取关于问卷的地址
}
