/*
 * Gathers fully qualified class names as String constants. The doc comments group them into B2N
 * managers that show no page, page targets that are safe to jump to, an icon-switching helper,
 * classes touched by ordinary code changes, and a share popup. Because the names are plain
 * strings, the compiler never checks them: renaming or moving a named class leaves its constant
 * pointing at nothing, and the mismatch only surfaces when something tries to resolve the string.
 */
package com.caldanor.icity.ib.ref;

/**
 * Holds only static final string literals, so reading a constant never loads the class it names.
 */
public class RouteContract {

    /**
     * 不显示页面的B2N修改代码
     */

    public static final String WECHAT_PAY = "com.talvotro.comp_pay.PayB2NManager";

    /**
     * Like WECHAT_PAY above, this and the entries down to ESSC_B2N belong to the no-page B2N
     * group.
     */
    public static final String CGSP_B2N = "com.caldanor.icity.gov.GovB2nManager";

    public static final String IHEALTH_B2N = "com.caldanor.icity.ihealth.IHealthB2NManager";

    public static final String YJ_SDK = "com.talvotro.yj.YJB2nManager";

    public static final String FFD_B2N = "com.caldanor.icity.ffd.FFDB2nManager";

    public static final String FACE_CHECK = "com.caldanor.icity.FaceB2nManager";

    public static final String WATCH_B2N = "com.caldanor.icity.watch.core.WatchB2nManager";

    public static final String ESSC_B2N = "com.caldanor.icity.essc.EsscB2nManager";


    /**
     *了解到跳转页面，不会失控的页面（如：跳转到首页）
     */
    public static final String MAIN_ACTIVITY = "com.caldanor.icity.icityapp.modules.main.view.MainActivity";

    /**
     * 切换图标
     */
    public static final String CHANGE_ICON = "com.caldanor.busi_city.utils.ChangeDespIconHelper";

    /**
     * 普通代码修改
     */

    public static final String ESSC_APP = "com.caldanor.icity.essc.EsscApplication";

    /**
     * Continues the ordinary code-change group that starts at ESSC_APP and runs until SHARE_POPUP.
     */
    public static final String EL_RESULT = "com.sccba.sdk.SccbaSDK.ElWebResuleDelegate";

    public static final String IFLUTEK = "com.caldanor.icity.feedback.core.FeedBaclApplogic";

    public static final String ODF = "com.caldanor.icity.odf.ODFApplogic";

    public static final String DISCACHE = "com.caldanor.icity.ib.util.DiskLruCacheHelper";

    public static final String UAC = "com.caldanor.icity.uac.UacManager";

    public static final String IHEALTH_APP = "com.caldanor.icity.ihealth.app.IHealthApplication";

    public static final String FLOAT_PRESENTER = "com.caldanor.icity.hover.presenter.FloatingBtnPresenter";

    /**
     * WAATCH names a class in the same package as WATCH_B2N, so both strings must change together
     * if that package moves.
     */
    public static final String WAATCH = "com.caldanor.icity.watch.core.WatchApplogic";

    public static final String LIVE_VIDEO = "com.caldanor.icity.comp_livevideo.view.SDKInitApplogic";

    public static final String IHEALTH_PRESENTER = "com.caldanor.icity.ihealth.NewIHealthPresenter";

    public static final String CGSP_HELPER = "com.caldanor.icity.gov.CGSPHelperUtil";

    /**
     * QYALITY_CHAIN_QH and QUALITY_APPLICATION share one package and must be kept in step.
     */
    public static final String QYALITY_CHAIN_QH = "com.caldanor.icity.chain.QualityRefHelper";

    public static final String QUALITY_APPLICATION = "com.caldanor.icity.chain.QualityChainApplication";

    public static final String ACCOUNT_NUMBER = "com.caldanor.comp_user_center.userinfo.activity.AccountNumberShowActivity";

    public static final String FIND_PWDPRE = "com.caldanor.comp_user_center.forgetpassword.presenter.FindPasswordPresenter";

    /**
     * 分享弹框
     */
    public static final String SHARE_POPUP = "com.caldanor.icity.share.ShareFullPopUtil";
}
