package cn.velvirio.sc_uni_app.view.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.jaldevel.sc_sip.SipContext;

/**
 * The task web page: a photo the user takes for the page is handed to it under the local image
 * scheme, and the page loads it through that scheme; the scheme serves the app's media folders,
 * not the files the app keeps for itself. A video the page asks for is recorded into a content uri.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WebViewActivityTest {

    @After
    public void tearDown() {
        SipManager.sipContext = null;
    }

    @Test
    public void takenPhotoIsServedToThePageAndAppFilesAreNot() throws Exception {
        SipManager.sipContext = new SipContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent().putExtra(WebViewActivity.EXTRA_LOAD_URL, "http://127.0.0.1:1/task.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.fl_container);

        // the page asks for a photo; the camera writes it to the file the app named
        page.takePhoto(0);
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(page).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(new File(page.getExternalFilesDir(null), "picture"), output.getLastPathSegment()))) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff});
        }
        Shadows.shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String js = Shadows.shadowOf((android.webkit.WebView) web.getView()).getLastEvaluatedJavascript();
        Matcher src = Pattern.compile("getPhotoSrc\\('([^']+)'\\)").matcher(String.valueOf(js));
        assertTrue(js, src.find());

        WebViewClient client = web.getWebViewClient();
        assertNotNull("the photo", client.shouldInterceptRequest(web, src.group(1)));
        File own = new File(page.getFilesDir(), "account.txt");
        try (FileOutputStream out = new FileOutputStream(own)) {
            out.write('1');
        }
        assertNull("an app file", client.shouldInterceptRequest(web, JavascriptHelper.SCHEME_LOCAL_IMAGE + own.getPath()));

        // a video it asks for goes to the camera as a content uri: Android 7 and later refuse a file uri
        page.takeVideo(0);
        Uri video = Shadows.shadowOf(page).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", video.getScheme());
    }
}
