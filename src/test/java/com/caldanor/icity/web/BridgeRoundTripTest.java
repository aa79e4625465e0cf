package com.caldanor.icity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.app.NotificationManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.WebViewClient;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.busiweb.WebviewActivity;
import com.caldanor.icity.ib.BasePermissionRemindActivity;
import com.caldanor.icity.ib.ICityDbOperate;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.PermissionResult;
import com.caldanor.icity.map.busi.CircumServiceActivity;
import com.caldanor.icity.scan.ScanActivity;
import com.caldanor.icity.web.util.UriUtils;
import com.caldanor.standin.server.CityServer;
import com.talvotro.comp_pay.view.CashierActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * H5 按名字调原生，原生把结果送回页面：回调号上的回应（扫码结果、键值存储）和页面注册的 bridgeToWeb（选好的图片）；导航到坐标
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BridgeRoundTripTest {
    private static CityServer server;
    private ActivityController<WebviewActivity> pageController;
    private WebviewActivity page;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CityServer.start(0);
        System.setProperty(ICityHttpOperation.SERVER_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(ICityHttpOperation.SERVER_PROPERTY);
    }

    @Before
    public void fresh() throws Exception {
        LoginUtil.getInstance().doLogOut("");
        // 路由只初始化一次：让它在本用例的 Application 上开页面
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"),
                "mContext", RuntimeEnvironment.getApplication());
        SpHelper.getInstance().clearPreferences();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private NewBridgeWebview openPage() {
        IcityBean bean = new IcityBean();
        bean.setName("办事大厅");
        bean.setType("app");
        bean.setLevel(2);
        bean.setGotoUrl("https://www.city-app.example:8443/icity/apps/hall/index.html");
        Intent intent = new Intent(BaseApplication.getInstance(), WebviewActivity.class).putExtra("icityBean", bean);
        pageController = Robolectric.buildActivity(WebviewActivity.class, intent).setup();
        page = pageController.get();
        shadowOf(Looper.getMainLooper()).idle();
        return page.getBridgeWebView();
    }

    private static void call(NewBridgeWebview web, String type, JSONObject data, String callbackId) throws Exception {
        String payload = new JSONObject().put("type", type).put("data", data).toString();
        web.handleMessageFromWeb(new JSONObject().put("handlerName", "bridgeToNative").put("data", payload)
                .put("callbackId", callbackId).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 路由的拦截器在后台线程上跑，跳转随后回到主线程 */
    private ShadowActivity.IntentForResult nextForResult() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(page).getNextStartedActivityForResult()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return next;
    }

    private static Intent nextStarted() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return next;
    }

    /** 最近一条送进页面的消息（javascript: 调用里的 JSON） */
    private static JSONObject lastToPage(NewBridgeWebview web) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastLoadedUrl();
        String quoted = js.substring(js.indexOf("_handleMessageFromNative(") + "_handleMessageFromNative(".length(), js.lastIndexOf(");"));
        return new JSONObject(new JSONObject("{\"v\":" + quoted + "}").getString("v"));
    }

    @Test
    public void scanResultIsAnsweredOnThePagesCallback() throws Exception {
        NewBridgeWebview web = openPage();
        call(web, "scan", new JSONObject().put("type", "qr"), "cb_scan");
        // 先说明相机用途，允许后进扫码页取结果
        PermissionResult.getInstance().onPermissionResult(2, true);
        ShadowActivity.IntentForResult scan = nextForResult();
        if (BasePermissionRemindActivity.class.getName().equals(scan.intent.getComponent().getClassName())) {
            scan = nextForResult();
        }
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertTrue(scan.intent.getBooleanExtra("needResult", false));

        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scanResult", "SN-2026-0001"));
        JSONObject answer = lastToPage(web);
        assertEquals("cb_scan", answer.getString("responseId"));
        JSONObject data = new JSONObject(answer.getString("responseData"));
        assertEquals("scan", data.getString("type"));
        assertEquals("SN-2026-0001", data.getString("scanResult"));
    }

    @Test
    public void pickedPhotosAreSentToThePagesBridgeToWebHandler() throws Exception {
        NewBridgeWebview web = openPage();
        call(web, "photolib", new JSONObject().put("imgnum", "2"), "cb_photo");
        ShadowActivity.IntentForResult pick = nextForResult();
        assertNotNull(pick);
        ArrayList<String> photos = new ArrayList<>(Collections.singletonList("/sdcard/DCIM/a.jpg"));
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));
        JSONObject toPage = lastToPage(web);
        assertEquals("bridgeToWeb", toPage.getString("handlerName"));
        JSONObject message = new JSONObject(toPage.getString("data"));
        assertEquals("image", message.getString("type"));
        assertEquals("/sdcard/DCIM/a.jpg", message.getJSONObject("data").getJSONArray("img").getString(0));
    }

    @Test
    public void pageValuesAreKeptInTheLocalDatabase() throws Exception {
        // the app's start opens the local database (IcityApplication.initWorkThread)
        ICityDbOperate.getInstance().initDb(RuntimeEnvironment.getApplication());
        NewBridgeWebview web = openPage();
        call(web, "sqlite", new JSONObject().put("type", "put").put("key", "draft").put("value", "申请表草稿"), "cb_put");
        call(web, "sqlite", new JSONObject().put("type", "get").put("key", "draft"), "cb_get");
        JSONObject answer = lastToPage(web);
        assertEquals("cb_get", answer.getString("responseId"));
        assertEquals("申请表草稿", new JSONObject(answer.getString("responseData")).getJSONObject("data").getString("value"));
    }

    @Test
    public void navigatorOpensTheRouteToThePoint() throws Exception {
        NewBridgeWebview web = openPage();
        call(web, "navigator", new JSONObject().put("latitude", 31.21).put("longitude", 107.47), "cb_nav");
        Intent route = nextStarted();
        assertEquals(CircumServiceActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(31.21, route.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(107.47, route.getDoubleExtra("lng", 0), 1e-9);
    }

    @Test
    public void cameraPictureIsSentToThePage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NewBridgeWebview web = openPage();
        call(web, "cam", new JSONObject(), "cb_cam");
        ShadowActivity.IntentForResult shot = nextForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        shadowOf(page).receiveResult(shot.intent, Activity.RESULT_OK, null);
        JSONObject message = new JSONObject(lastToPage(web).getString("data"));
        assertEquals("image", message.getString("type"));
        String path = message.getJSONObject("data").getJSONArray("img").getString(0);
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(path, path.endsWith("/" + output.getLastPathSegment()));
    }

    @Test
    public void cashierResultIsAnsweredOnThePayCallback() throws Exception {
        login("13700000002");
        NewBridgeWebview web = openPage();
        call(web, "WebType_iCityPay", new JSONObject().put("total_amount", "12.50").put("trade_no", "T20261216001"), "cb_pay");
        ShadowActivity.IntentForResult cashier = nextForResult();
        assertEquals(CashierActivity.class.getName(), cashier.intent.getComponent().getClassName());
        assertEquals("T20261216001", cashier.intent.getStringExtra("pay_order"));
        shadowOf(page).receiveResult(cashier.intent, 6677, new Intent().putExtra("pay_result", "0"));
        JSONObject answer = lastToPage(web);
        assertEquals("cb_pay", answer.getString("responseId"));
        assertEquals("0", new JSONObject(answer.getString("responseData")).getString("pay_result"));
    }

    @Test
    public void loadedPageGetsTheBridgeAndCommonDataThenSetsItsTitleBar() throws Exception {
        ICityHttpOperation.getInstance().setAccessToken("tok-9");
        NewBridgeWebview web = openPage();
        String url = "https://www.city-app.example:8443/icity/apps/hall/index.html";
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        JSONObject toPage = lastToPage(web);
        assertEquals("bridgeToWeb", toPage.getString("handlerName"));
        JSONObject common = new JSONObject(toPage.getString("data"));
        assertEquals("common", common.getString("type"));
        assertEquals("tok-9", common.getJSONObject("data").getString("token"));
        assertEquals("办事大厅", common.getJSONObject("data").getString("contentName"));

        call(web, "webtitle", new JSONObject().put("title", "社保缴费"), "cb_title");
        assertEquals("社保缴费", ((TextView) page.findViewById(R.id.tv_common_title)).getText().toString());
        call(web, "hideTitleBar", new JSONObject(), "cb_bar");
        assertEquals(View.GONE, page.findViewById(R.id.title_rl).getVisibility());
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void noticePermissionIsAnsweredWhenThePageComesBackFromSettings() throws Exception {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        NewBridgeWebview web = openPage();
        call(web, "notice_permission", new JSONObject(), "cb_notice");
        DialogFragment ask = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("notif_check");
        findText(ask.getDialog().getWindow().getDecorView(), "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // 用户在系统设置里打开通知后回到页面
        shadowOf(notifications).setNotificationsEnabled(true);
        pageController.pause().resume();
        JSONObject answer = lastToPage(web);
        assertEquals("cb_notice", answer.getString("responseId"));
        JSONObject data = new JSONObject(answer.getString("responseData"));
        assertEquals("notice_permission", data.getString("type"));
        assertEquals("1", data.getString("data"));
    }

    /** 别的应用给的视频名带文件夹：复制到缓存目录下同名文件 */
    @Test
    public void pickedVideoNamedWithAFolderIsCopiedIntoTheCache() throws Exception {
        Robolectric.setupContentProvider(NamedVideoProvider.class, "com.example.gallery");
        Uri video = Uri.parse("content://com.example.gallery/video/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(video, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        File copy = UriUtils.uri2File(video);
        assertNotNull(copy);
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), copy.getParentFile());
        assertEquals("clip.mp4", copy.getName());
        assertEquals(4, copy.length());
    }

    /** 给出的视频名是 Camera/clip.mp4 */
    public static class NamedVideoProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Camera/clip.mp4"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static JSONObject post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request req = new Request.Builder().url(server.baseUrl() + path).post(form.build()).build();
        try (okhttp3.Response r = new OkHttpClient().newCall(req).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    private static void login(String phone) throws Exception {
        post("/usercenter/dazhou/sendVerificationCode", "mobilePhone", phone, "type", "register");
        String code = post("/standin/outbox", "to", phone).getJSONObject("data").getString("code");
        post("/usercenter/dazhou/userRegister", "mobilePhone", phone, "verifyCode", code, "password", "pw", "deviceToken", "t");
        LoginUtil.getInstance().doLogin(post("/usercenter/dazhou/custLogin", "mobilePhone", phone, "password", "pw"));
        assertTrue(LoginUtil.getInstance().isLogin());
    }
}
