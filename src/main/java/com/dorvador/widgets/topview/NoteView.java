/*
 * Hosts the editor for one note annotation over an OFD page: either a handwriting view or a
 * scrolling text editor, added as a child by addHandWriteView or addTextView depending on the
 * annotation's mode. onDraw paints the annotation itself through NoteDrawTools, mapped from page
 * coordinates by the page ratio OFDView reports. The text editor's length is kept in textLength
 * and passed to that drawing call, so each edit triggers a redraw. Readers such as getTextNoteList
 * and getPenNoteBitmap pull content back out of the child views and return empty or null results
 * when the matching child was never added.
 */
package com.dorvador.widgets.topview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.cmd.Dom;
import com.dorvador.ofdview.interfaces.OnPenWriteListener;
import com.dorvador.ofdview.interfaces.OnRecoveryChangeListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.TextFragment;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.HandWriteView;
import com.dorvador.widgets.note.NoteDrawTools;
import com.dorvador.widgets.text.SWEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Description ：NoteView
 */
public class NoteView extends FrameLayout {

    private OFDView mOFDView;
    private HandWriteView mHandWriteView;
    /**
     * The annotation being edited; its mode decides which child view can be added, and its font
     * settings style every exported text fragment.
     */
    private AnnotationModel annotationModel;
    /**
     * 1:text
     * 0:handWrite
     */
    private int type = -1;
    /**
     * Non-null only after addTextView got past its mode check for a mode-51 annotation.
     */
    private SWEditText mSWEditText;
    /**
     * Adds anti-aliasing and bitmap filtering to everything drawn in onDraw, including the
     * annotation rendered by NoteDrawTools.
     */
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private Paint mPaint;
    /**
     * View update according to this parameter.
     */
    private int textLength = -1;

    public NoteView(Context context, OFDView mOFDView, AnnotationModel annotationModel) {
        this(context, mOFDView, null, annotationModel);
    }

    public NoteView(Context context, OFDView mOFDView, AttributeSet attrs, AnnotationModel annotationModel) {
        this(context, mOFDView, attrs, 0, annotationModel);
    }

    public NoteView(Context context, OFDView mOFDView, AttributeSet attrs, int defStyleAttr, AnnotationModel annotationModel) {
        super(context, attrs, defStyleAttr);

        this.annotationModel = annotationModel;

        this.mOFDView = mOFDView;

        initView();
    }


    private void initView() {

        // FrameLayout skips onDraw by default; without this the annotation would never be painted.
        setWillNotDraw(false);

        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Switches focusability on the text editor so it cannot take keyboard input while read-only,
     * and forwards the flag to the handwriting view; a child that does not exist is skipped. Both
     * add methods call this right after creating their child, so the new child picks up OFDView's
     * current mode.
     */
    public void setReadOnlyMode(boolean readOnly) {
        if (readOnly) {
            if (mSWEditText != null) {
                mSWEditText.getEditText().setFocusable(false);
                mSWEditText.getEditText().setFocusableInTouchMode(false);
            }
        } else {
            if (mSWEditText != null) {
                mSWEditText.getEditText().setFocusable(true);
                mSWEditText.getEditText().setFocusableInTouchMode(true);
            }
        }

        if (mHandWriteView != null) {
            mHandWriteView.setReadOnlyMode(readOnly);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        if (annotationModel != null) {
            drawNoteAnnotation(canvas, annotationModel);
        }
    }


    private void drawNoteAnnotation(Canvas canvas, AnnotationModel model) {
        if (model == null) {
            return;
        }

        // The same page ratio converts the annotation's page units into view pixels here and in
        // the child layouts below.
        float pageRadio = mOFDView.getPageRadio(model.getPage());
        Matrix mMatrix = new Matrix();
        // Moves the sticky boundary's top-left corner to the view origin, then scales: with left
        // 100, top 50 and ratio 2, page point (110, 60) becomes (10, 10) and then (20, 20).
        mMatrix.setTranslate(-model.getStickyBoundary().left, -model.getStickyBoundary().top);
        mMatrix.postScale(pageRadio, pageRadio);

        // textLength is -1 until addTextView runs, and afterwards follows the editor's current
        // length.
        NoteDrawTools.getInstance(mOFDView.getContext()).drawNoteAnnotation(
                canvas,
                model,
                mPaint,
                mMatrix,
                pageRadio,
                null,
                false,
                false,
                true,
                textLength
        );
    }

    public void setMode(int mode) {
        if (mHandWriteView != null) {
            mHandWriteView.setMode(mode);
        }
    }

    public Bitmap getPenNoteBitmap() {
        if (mHandWriteView != null) {
            // Exports the whole handwriting surface, from (0, 0) to the view's current size.
            return mHandWriteView.exportBitmap(new RectF(0, 0, mHandWriteView.getWidth(), mHandWriteView.getHeight()), 0);
        }

        return null;
    }

    public RectF getPenRect() {
        if (mHandWriteView != null) {
            return mHandWriteView.getPenRect();
        }

        return null;
    }

    public void initPenNoteCanvas() {
        if (mHandWriteView != null) {
            mHandWriteView.initPenNoteCanvas();
        }
    }

    /**
     * Builds one fragment per laid-out line of the editor, so soft-wrapped text is split where it
     * wraps on screen; without an editor the list is empty.
     */
    public List<TextFragment> getTextNoteList() {
        List<TextFragment> list = new ArrayList<>();

        if (mSWEditText == null || mSWEditText.getEditText() == null) {
            return list;
        }

        String content = mSWEditText.getEditText().getText().toString();

        // An empty editor still yields one empty fragment with block index 0, so callers get at
        // least one entry whenever the editor exists.
        if (TextUtils.isEmpty(content)) {
            TextFragment mTextFragment = createFragment("", 0);
            list.add(mTextFragment);
        } else {
            int lineCount = mSWEditText.getEditText().getLineCount();

            if (lineCount > 0) {
                int mIndex = 0;

                for (int i = 0; i < lineCount; i++) {
                    // Line boundaries come from the editor's Layout, so each wrapped piece becomes
                    // its own fragment.
                    String subContentLine = content.substring(mSWEditText.getEditText().getLayout().getLineStart(i), mSWEditText.getEditText().getLayout().getLineEnd(i));

                    TextFragment mTextFragment = createFragment(subContentLine.replaceAll("\n", ""), mIndex);

                    list.add(mTextFragment);
                    // mIndex only advances after a line that ends in a newline, so wrapped pieces
                    // of one paragraph share a block index: "hello world\nhi" laid out as "hello
                    // ", "world\n", "hi" gives indexes 0, 0, 1, with the newline stripped from
                    // "world".
                    if (subContentLine.endsWith("\n")) {
                        mIndex++;
                    }
                }
            }
        }

        return list;
    }

    /**
     * Copies the annotation's font, colour, stroke and background settings onto a new fragment;
     * fragments of one note differ only in content and block index.
     */
    private TextFragment createFragment(String content, int mIndex) {
        TextFragment mTextFragment = new TextFragment();
        mTextFragment.setContent(content);
        mTextFragment.setFontSize(annotationModel.getFontSize());
        mTextFragment.setFontBold(annotationModel.isBold());
        mTextFragment.setBlockIndex(mIndex);
        mTextFragment.setFontUnderline(annotationModel.isUnderline());
        mTextFragment.setFontItalic(annotationModel.isItalic());
        mTextFragment.setFontColor(annotationModel.getFontColor());
        mTextFragment.setStorke(annotationModel.isStroke());
        mTextFragment.setBackgroundColor(annotationModel.getBgColor());
        mTextFragment.setFontName(annotationModel.getFontName());

        return mTextFragment;
    }

    /**
     * Builds one fragment per newline-separated paragraph, ignoring on-screen wrapping, with block
     * indexes 0, 1, 2 in order.
     */
    public List<TextFragment> getTextNoteParaList() {

        List<TextFragment> list = new ArrayList<>();

        if (mSWEditText == null || mSWEditText.getEditText() == null) {
            return list;
        }

        String content = mSWEditText.getEditText().getText().toString();

        if (TextUtils.isEmpty(content)) {
            TextFragment mTextFragment = createFragment("", 0);
            list.add(mTextFragment);
        } else {
            // String.split drops trailing empty strings, so "a\n\n" gives one fragment while
            // "a\n\nb" gives three, the middle one empty.
            String[] contentArray = content.split("\n");

            int mIndex = 0;
            for (String line : contentArray) {

                // Filled with the same settings createFragment applies.
                TextFragment mTextFragment = new TextFragment();
                mTextFragment.setContent(line.replaceAll("\n", ""));
                mTextFragment.setFontSize(annotationModel.getFontSize());
                mTextFragment.setFontBold(annotationModel.isBold());
                mTextFragment.setBlockIndex(mIndex);
                mTextFragment.setFontUnderline(annotationModel.isUnderline());
                mTextFragment.setFontItalic(annotationModel.isItalic());
                mTextFragment.setFontColor(annotationModel.getFontColor());
                mTextFragment.setStorke(annotationModel.isStroke());
                mTextFragment.setBackgroundColor(annotationModel.getBgColor());
                mTextFragment.setFontName(annotationModel.getFontName());

                list.add(mTextFragment);

                mIndex++;
            }
        }

        return list;
    }

    public void addHandWriteView() {
        // Set before the checks below, so getType reports handwriting even when this method
        // returns without adding a view.
        type = 0;
        try {
            if (annotationModel == null) {
                return;
            }

            if (annotationModel.getMode() != OFDView.MODE_NOTE_PEN) {
                return;
            }

            // Removing the earlier instance keeps repeated calls from stacking several handwriting
            // children.
            if (mHandWriteView != null && mHandWriteView.getParent() != null) {
                removeView(mHandWriteView);
            }
            mHandWriteView = new HandWriteView(getContext());
            // Runs after the new view is assigned so that view receives the read-only state.
            setReadOnlyMode(mOFDView.isReadOnlyMode());
            mHandWriteView.setPXEraser(true);
            // Copies OFDView's current stroke width for each paint type onto the new view; type 12
            // gets a width but no colour below.
            mHandWriteView.setPaintWidth(HandWriteView.MODE_PEN, mOFDView.getPaintWidth(OFDView.MODE_PEN));
            mHandWriteView.setPaintWidth(HandWriteView.MODE_PENCIL, mOFDView.getPaintWidth(OFDView.MODE_PENCIL));
            mHandWriteView.setPaintWidth(HandWriteView.MODE_WATER_PEN, mOFDView.getPaintWidth(OFDView.MODE_WATER_PEN));
            mHandWriteView.setPaintWidth(HandWriteView.MODE_BRUSH, mOFDView.getPaintWidth(OFDView.MODE_BRUSH));
            mHandWriteView.setPaintWidth(HandWriteView.MODE_ERASER, mOFDView.getPaintWidth(OFDView.MODE_ERASER));

            mHandWriteView.setPaintColor(HandWriteView.MODE_PEN, mOFDView.getPaintColor(OFDView.MODE_PEN));
            mHandWriteView.setPaintColor(HandWriteView.MODE_PENCIL, mOFDView.getPaintColor(OFDView.MODE_PENCIL));
            mHandWriteView.setPaintColor(HandWriteView.MODE_WATER_PEN, mOFDView.getPaintColor(OFDView.MODE_WATER_PEN));
            mHandWriteView.setPaintColor(HandWriteView.MODE_BRUSH, mOFDView.getPaintColor(OFDView.MODE_BRUSH));
            mHandWriteView.setWriteTouchMode(mOFDView.getWriteTouchMode());

            LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Top and bottom margins scale with the page: a ratio of 2 gives 18 px on each side.
            mLayoutParams.bottomMargin = mLayoutParams.topMargin = (int) (9 * mOFDView.getPageRadio(annotationModel.getPage()));

            addView(mHandWriteView, mLayoutParams);

            mHandWriteView.setOnRecoveryChangeListener(new OnRecoveryChangeListener() {
                @Override
                public void onRecoveryChange() {
                    // With an empty undo history nothing changes; otherwise the note is flagged
                    // modified and its stored sticky resource id and bitmap are cleared.
                    if (mHandWriteView.isEmptyUndo()) {
                        return;
                    }

                    annotationModel.setModify(true);

                    annotationModel.setStickyResourceId(0L);

                    annotationModel.setStickyNoteBitmap(null);
                }
            });

            mHandWriteView.setOnPenWriteListener(new OnPenWriteListener() {
                @Override
                public void penWriteDown(long time, Circle circle) {

                }

                @Override
                public void penWriteMove(Circle circle) {

                }

                @Override
                public void penWriteUp() {
                    RectF mRectF = getPenRect();

                    if (mRectF != null) {
                        // Maps the pen's extent onto the annotation: pen rect right 150 in a 300
                        // px wide view with a boundary width of 80 gives w = 80 × 0.5 = 40.
                        float w_ratio = mRectF.right / mHandWriteView.getWidth();
                        float h_ratio = mRectF.bottom / mHandWriteView.getHeight();

                        float w = annotationModel.getBoundary().width() * w_ratio;
                        float h = annotationModel.getBoundary().height() * h_ratio;

                        // Minimums only grow, so a later stroke with a smaller extent leaves them
                        // unchanged.
                        if (w > annotationModel.getMinWidth()) {
                            annotationModel.setMinWidth(w);
                        }

                        if (h > annotationModel.getMinHeight()) {
                            annotationModel.setMinHeight(h);
                        }
                    }
                }
            });
        } catch (Exception | OutOfMemoryError e) {
            // Any exception or out-of-memory error is only logged; children and settings applied
            // before the failure stay in place.
            e.printStackTrace();
        }
    }


    public void addTextView() {
        // Set before the checks below, so getType reports text even when no editor is added.
        type = 1;

        try {
            if (annotationModel == null) {
                return;
            }

            if (annotationModel.getMode() != OFDView.MODE_NOTE_TEXT) {
                return;
            }

            // Removing the earlier editor keeps repeated calls from stacking several text
            // children.
            if (mSWEditText != null && mSWEditText.getParent() != null) {
                removeView(mSWEditText);
            }

            mSWEditText = new SWEditText(getContext());

            setReadOnlyMode(mOFDView.isReadOnlyMode());

            float radio = mOFDView.getPageRadio(annotationModel.getPage());

            // Padding scales with the page and is truncated: a ratio of 2 gives 5.08, so 5 px on
            // every side.
            int padding = (int) (radio * 2.54f);

            mSWEditText.setPadding(padding, padding, padding, padding);

            mSWEditText.setScrollbarFadingEnabled(false);
            mSWEditText.setScrollBarFadeDuration(0);
            mSWEditText.getEditText().setTextColor(annotationModel.getFontColor());
            // The pixel size is the annotation's font size passed through Utils.pt2mm and then
            // multiplied by the page ratio.
            mSWEditText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.pt2mm(annotationModel.getFontSize()) * radio);

            // The typeface is replaced only when Dom returns a path and that file yields a
            // typeface; otherwise the editor keeps its default.
            String path = Dom.getFontPath(annotationModel.getFontName());
            if (!TextUtils.isEmpty(path)) {
                Typeface mTypeface = Utils.getFontTypefaceByPath(path);
                if (mTypeface != null) {
                    mSWEditText.getEditText().setTypeface(mTypeface);
                }
            }

            mSWEditText.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
            String text = annotationModel.getTextContent();
            mSWEditText.getEditText().setText(text);
            // Puts the cursor after the loaded text.
            mSWEditText.getEditText().setSelection(mSWEditText.getEditText().getText().length());
            // Seeded here because the watcher is attached later and loading the text does not pass
            // through it.
            textLength = mSWEditText.getEditText().getText().length();

            LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mLayoutParams.bottomMargin = mLayoutParams.topMargin = (int) (9 * mOFDView.getPageRadio(annotationModel.getPage()));

            addView(mSWEditText, mLayoutParams);

            // Installed after setText, so the 200-character cap limits later edits but does not
            // cut the loaded text.
            mSWEditText.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

            // Registered after the initial setText, so loading does not flag the annotation as
            // modified.
            mSWEditText.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    annotationModel.setModify(true);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Storing the length and invalidating makes the next onDraw pass the new
                    // length to NoteDrawTools.
                    textLength = s.length();
                    invalidate();
                }
            });
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 before either add method runs, 0 after addHandWriteView, 1 after addTextView, whether or
     * not a child was actually added.
     */
    public int getType() {
        return type;
    }

    public void setNoteBitmap(Bitmap mBitmap, RectF mRectF) {
        // Expects addHandWriteView to have created the handwriting view first.
        mHandWriteView.setNoteBitmap(mBitmap, mRectF);
    }

    public void setPaintWidth(int paintType, float strokeWidth) {
        // This and the two setters below only forward to the handwriting view and do nothing while
        // it does not exist.
        if (mHandWriteView != null) {
            mHandWriteView.setPaintWidth(paintType, strokeWidth);
        }
    }

    public void setPaintColor(int paintType, int color) {
        if (mHandWriteView != null) {
            mHandWriteView.setPaintColor(paintType, color);
        }
    }

    public void setWriteTouchMode(int mode) {
        if (mHandWriteView != null) {
            mHandWriteView.setWriteTouchMode(mode);
        }
    }
}
