package com.dorvador.ofdview.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.dorvador.ofdview.document.cmd.Signature;
import com.dorvador.ofdview.document.stream.SDStream;
import com.dorvador.ofdview.document.models.OFDAction;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.Range;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.stream.FileStream;
import com.dorvador.widgets.HandWriteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** Rules of the helpers the viewer's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolsTest {

    @Test
    public void pageRangeText() {
        Range range = new Range();
        range.add(0, 3);
        range.add(5);
        range.add(Integer.valueOf(7));
        range.add(9, 8);
        assertEquals("0-3,5,7", range.getRange());
    }

    @Test
    public void unionWithEmptyRectKeepsTheOther() {
        OFDRectF r = new OFDRectF();
        r.union(new OFDRectF(1, 2, 3, 4));
        r.union(new OFDRectF(5, 5, 5, 5));
        assertEquals(new OFDRectF(1, 2, 3, 4).toString(), r.toString());
    }

    @Test
    public void ctmFollowsResizeAndTurnOfTheBox() {
        float[] ctm = {1, 0, 0, 1, 2, 3};
        assertArrayEquals(ctm, MatrixUitls.matrixToCTM(MatrixUitls.CTMToMatrix(ctm)), 1e-5f);
        Matrix m = MatrixUitls.getMatrix(0, null, new OFDRectF(0, 0, 10, 10),
                new OFDRectF(0, 0, 10, 10), new OFDRectF(0, 0, 20, 10), 0, Math.PI / 2);
        float[] p = {10, 0};
        m.mapPoints(p);
        // (10,0) scales to (20,0), then turns 90° about the new centre (10,5) to (15,15)
        assertArrayEquals(new float[]{15, 15}, p, 1e-3f);
        assertTrue(MatrixUitls.isOriginalMatrix(new float[]{1, 0, 0, 1, 0, 0}));
    }

    @Test
    public void registeredWriterAndActionsByType() {
        new Signature.GetSignCount();
        assertEquals("{\"type\":\"Seal\"}", GsonUtil.toJson(Signature.Type.Seal));
        OFDAction action = GsonUtil.toBean("{\"ActionType\":\"GOTO\",\"GoTo\":{\"PageID\":12}}", OFDAction.class);
        assertEquals(12, ((OFDAction.GoTo) action.getAction()).getPageID());
        assertNull(GsonUtil.toBean("{\"ActionType\":\"SOUND\"}", OFDAction.class).getAction());
    }

    @Test
    public void fontNamesFromTheNameTable() throws Exception {
        byte[] family = "Demo Sans".getBytes(StandardCharsets.UTF_16BE);
        ByteBuffer b = ByteBuffer.allocate(12 + 16 + 6 + 12 + family.length);
        b.putInt(0x00010000).putShort((short) 1).putShort((short) 0).putInt(0);
        b.put("name".getBytes(StandardCharsets.ISO_8859_1)).putInt(0).putInt(28).putInt(18 + family.length);
        b.putShort((short) 0).putShort((short) 1).putShort((short) 18);
        b.putShort((short) 3).putShort((short) 1).putShort((short) 0x409).putShort((short) 1)
                .putShort((short) family.length).putShort((short) 0);
        b.put(family);
        File font = new File(RuntimeEnvironment.getApplication().getCacheDir(), "demo.ttf");
        try (FileOutputStream out = new FileOutputStream(font)) {
            out.write(b.array());
        }
        TTFParser parser = new TTFParser();
        parser.parse(font.getPath());
        assertEquals(Collections.singletonList("Demo Sans"), parser.getFontName());
        parser.parse(new File(font.getParent(), "missing.ttf").getPath());
        assertTrue(parser.getFontName().isEmpty());
    }

    @Test
    public void penStrokesSurviveASession() {
        Application app = RuntimeEnvironment.getApplication();
        OneStroke stroke = new OneStroke();
        stroke.setPage(2);
        stroke.getCircles().add(new Circle(2, 1f, 2f, 3f));
        ObjectSaveUtils.savePenObject(app, "doc-1", Collections.singletonList(stroke));
        List<OneStroke> back = ObjectSaveUtils.getDorvadorPenObject(app, "doc-1");
        assertEquals(2, back.get(0).getPage());
        assertEquals(3f, back.get(0).getCircles().get(0).r, 0f);
        assertTrue(back.get(0).getParts().isEmpty());
        assertNull(ObjectSaveUtils.getDorvadorPenObject(app, "doc-2"));
    }

    @Test
    public void eraserSurvivesTheFirstOfTwoFingersLifting() {
        HandWriteView view = new HandWriteView(RuntimeEnvironment.getApplication());
        view.setMode(HandWriteView.MODE_ERASER);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the first finger (pointer index 0) lifts and the second keeps moving
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_POINTER_UP, 10, 10, 0));
        assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 30, 30, 0)));
    }

    @Test
    public void streamWriteAfterReadKeepsTheRestOfTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "saved.ofd");
        Files.write(file.toPath(), "hello world".getBytes(StandardCharsets.US_ASCII));
        SDStream stream = new SDStream(app, file.getPath());
        stream.read(ByteBuffer.allocate(5));
        stream.seek(6);
        assertEquals(1, stream.write(ByteBuffer.wrap(new byte[]{'W'})));
        stream.close();
        assertEquals("hello World", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }

    @Test(expected = IllegalStateException.class)
    public void fileStreamThatCannotOpenFailsAtOnce() throws Exception {
        new FileStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone/a.ofd").getPath()).size();
    }

    @Test
    public void penLayerIsEmptyUntilAStrokeIsDrawn() {
        HandWriteView view = new HandWriteView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertTrue(view.isPenEmpty());
        view.penMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(view.isPenEmpty());
    }
}
