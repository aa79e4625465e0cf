package com.caldanor.icity.odf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.caldanor.icity.base.app.BaseApplication;
import com.dorvador.ofdview.document.cmd.Dom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The city app's "view_odf" route: the reading screen, up to the engine's licence refusal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ReadActivityTest {

    @Test
    public void openingADocumentShowsTheLicenceRefusal() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice.ofd");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
                .putExtra("path", file.getPath()).putExtra("title", "通知");
        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        View view = activity.findViewById(R.id.odf_read_view);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 640);
        TextView message = activity.findViewById(R.id.odf_read_message);
        for (int i = 0; i < 200 && message.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("通知", ((TextView) activity.findViewById(R.id.odf_read_title)).getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().toString(), message.getText().toString().contains("ofd License not set!"));
    }

    /** The bridge navigates to "/odf/ReadActivity"; the generated route group leads here. */
    @Test
    @SuppressWarnings("unchecked")
    public void routeLeadsToTheReadingScreen() throws Exception {
        java.util.Map<String, RouteMeta> routes = new java.util.HashMap<>();
        IRouteGroup group = (IRouteGroup) Class.forName("com.alibaba.android.arouter.routes.ARouter$$Group$$odf")
                .getDeclaredConstructor().newInstance();
        group.loadInto(routes);
        assertEquals(ReadActivity.class, routes.get("/odf/ReadActivity").getDestination());
    }

    @Test
    public void hostWithoutLicenceSetsNone() {
        assertFalse(ODFApplogic.setLicense(RuntimeEnvironment.getApplication()));
        assertNull(Dom.LICENSE);
    }

    @Test
    public void noPathSaysSo() {
        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)).setup().get();
        TextView message = activity.findViewById(R.id.odf_read_message);
        assertEquals(activity.getString(R.string.odf_no_document), message.getText().toString());
    }
}
