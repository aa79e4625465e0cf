/*
 * Stand-in for the ebensz pen-tablet SDK's InkView (vendor jar, ebensz tablets only): a View that
 * keeps the strokes written on it as nodes, draws them, and exports, selects and clears them. A
 * touch stroke becomes a node and is reported through the handwriting listener.
 */
package com.ebensz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ebensz.cache.Transform;
import com.ebensz.eink.data.StrokesNode;
import com.ebensz.epen.Strokes;
import com.ebensz.epen.StrokesRenderer;
import com.ebensz.epen.scrawl.Scrawl;

import java.util.ArrayList;
import java.util.List;

public class InkView extends View {

    private final List<Object> nodes = new ArrayList<>();
    private final List<Float> points = new ArrayList<>();
    private final List<Float> pressures = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();
    private final Attributes attributes = new Attributes();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Scrawl.HandwritingEventListener listener;
    private Matrix transform = new Matrix();
    private int strokeColor = 0xff000000;
    private float strokeWidth = 2f;
    private boolean selectedMode;
    private boolean earseMode;
    private boolean sideKeyEnable = true;
    private boolean modified;

    /** The canvas content as the SDK's editor exposes it. */
    public class InkEditor {
        public InkData getInkData() {
            return new InkData();
        }
    }

    public class InkData {
        public String getNodeSequence() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < nodes.size(); i++) {
                sb.append('s');
            }
            return sb.toString();
        }
    }

    public InkView(Context context) {
        this(context, null);
    }

    public InkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setHandwritingEventListener(Scrawl.HandwritingEventListener l) {
        listener = l;
    }

    public InkEditor getInkEditor() {
        return new InkEditor();
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public boolean isSelectedMode() {
        return selectedMode;
    }

    public void setSelectedMode(boolean value) {
        selectedMode = value;
    }

    public boolean isEarseMode() {
        return earseMode;
    }

    public void setEarseMode(boolean value) {
        earseMode = value;
    }

    public void setSideKeyEnable(boolean enable) {
        sideKeyEnable = enable;
    }

    public boolean isSideKeyEnable() {
        return sideKeyEnable;
    }

    public void setSelectionItemVisible(boolean a, boolean b, boolean c, boolean d) {
    }

    public boolean isSelectedStrokesNode() {
        return false;
    }

    public boolean isDataModeifed() {
        return modified;
    }

    public Object[] getCanvasGraphicsNodeData() {
        return nodes.toArray();
    }

    public void append(Object node) {
        nodes.add(node);
        modified = true;
        invalidate();
    }

    public void clear() {
        nodes.clear();
        modified = true;
        invalidate();
    }

    public void insertImage(float x, float y, Bitmap image) {
    }

    public void insertTextBlock(RectF rect) {
    }

    public void insertTextBlock(RectF rect, String text) {
    }

    public Transform getTransform() {
        return new Transform(transform);
    }

    public void setTransform(Matrix m) {
        transform = new Matrix(m);
        invalidate();
    }

    private static RectF bounds(StrokesNode node) {
        float[] p = node.getStrokeData() == null ? new float[0] : node.getStrokeData().getPoints();
        RectF r = new RectF();
        for (int i = 0; i + 1 < p.length; i += 2) {
            if (i == 0) {
                r.set(p[0], p[1], p[0], p[1]);
            } else {
                r.union(p[i], p[i + 1]);
            }
        }
        return r;
    }

    public Rect computeBounds(Rect rect) {
        RectF all = new RectF();
        for (Object n : nodes) {
            if (n instanceof StrokesNode) {
                all.union(bounds((StrokesNode) n));
            }
        }
        Rect out = rect == null ? new Rect() : rect;
        all.roundOut(out);
        return out;
    }

    /** Nodes in rect: mode 0 any overlap, 1 mostly (the centre) inside. */
    public Object[] select(RectF rect, int mode) {
        List<Object> hit = new ArrayList<>();
        for (Object n : nodes) {
            if (n instanceof StrokesNode) {
                RectF b = bounds((StrokesNode) n);
                boolean in = mode == 1 ? rect.contains(b.centerX(), b.centerY()) : RectF.intersects(rect, b);
                if (in) {
                    hit.add(n);
                }
            }
        }
        return hit.toArray();
    }

    public ExportData[] exportData(RectF rect) {
        Object[] hit = select(rect, 1);
        ExportData[] out = new ExportData[hit.length];
        for (int i = 0; i < hit.length; i++) {
            StrokesNode n = (StrokesNode) hit[i];
            Strokes s = n.getStrokeData();
            out[i] = new ExportStrokes(new Strokes(s.getPoints(), s.getPressures(), s.getEventTimes()),
                    n.getColor(), n.getWidth());
        }
        return out;
    }

    public Bitmap exportBitmap() {
        return exportBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()));
    }

    public Bitmap exportBitmap(int width, int height) {
        return exportBitmap(new Rect(0, 0, Math.max(1, getWidth()), Math.max(1, getHeight())), width, height);
    }

    public Bitmap exportBitmap(Rect rect, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(width / (float) Math.max(1, rect.width()), height / (float) Math.max(1, rect.height()));
        canvas.translate(-rect.left, -rect.top);
        drawNodes(canvas);
        return bitmap;
    }

    private void drawNodes(Canvas canvas) {
        for (Object n : nodes) {
            if (n instanceof StrokesNode && ((StrokesNode) n).getStrokeData() != null) {
                StrokesNode node = (StrokesNode) n;
                float[] p = node.getStrokeData().getPoints();
                paint.setColor(node.getColor());
                paint.setStrokeWidth(node.getWidth());
                for (int i = 2; i + 1 < p.length; i += 2) {
                    canvas.drawLine(p[i - 2], p[i - 1], p[i], p[i + 1], paint);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(transform);
        drawNodes(canvas);
        canvas.restore();
    }

    /** Collects a stroke; on lift it becomes a node and goes to the handwriting listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                pressures.clear();
                times.clear();
                if (listener != null) {
                    listener.onStrokeStart(event);
                }
                addPoint(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                addPoint(event);
                if (listener != null) {
                    listener.onPenMove(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                addPoint(event);
                float[] p = new float[points.size()];
                float[] pr = new float[pressures.size()];
                long[] t = new long[times.size()];
                for (int i = 0; i < p.length; i++) p[i] = points.get(i);
                for (int i = 0; i < pr.length; i++) pr[i] = pressures.get(i);
                for (int i = 0; i < t.length; i++) t[i] = times.get(i);
                Strokes strokes = new Strokes(p, pr, t);
                StrokesNode node = new StrokesNode();
                node.setStrokeData(strokes);
                node.setAttribute(new com.ebensz.eink.style.ForegroundColor(strokeColor));
                node.setAttribute(new com.ebensz.eink.style.StrokeWidth(strokeWidth));
                append(node);
                if (listener != null) {
                    listener.onStrokeEnd(new StrokesRenderer(strokes, strokeColor, strokeWidth));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void addPoint(MotionEvent event) {
        points.add(event.getX());
        points.add(event.getY());
        pressures.add(event.getPressure());
        times.add(event.getEventTime());
    }
}
