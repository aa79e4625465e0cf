/*
 * A compound view that inflates an image-plus-text layout into itself and reads optional drawable,
 * background, text, size and colour attributes in the constructor. Those values are only stored in
 * fields. They reach the child ImageView and TextView only when one of the init overloads is
 * called, so callers must call init after construction.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

public class TImgDTextCusView extends LinearLayout{
    private  TextView mTextView;
    private ImageView mImageView;
    private Drawable mImgSrc;
    private Drawable mImgBackground;
    private int mTextSize;
    private  int mTextColor = Color.BLACK;
    private static final int DEFAULT_TEXT_SIZE_NORMAL_SP = 14;
    private String mTextTitle;

    public static final int PADDINGLEFT = 0;
    public static final int PADDINGTOP = 1;
    public static final int PADDINGRIGHT = 2;
    public static final int PADDINGBOTTOM = 3;

    public TImgDTextCusView(Context context) {
        this(context, null);

    }

    public TImgDTextCusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public TImgDTextCusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passing true attaches the inflated views to this LinearLayout, which is what lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_timgdtextcus, this, true);
        mTextView = findViewById(R.id.tv_text);
        mImageView = findViewById(R.id.img_top);
        if (attrs != null){
            // getIndexCount covers only attributes actually given, so fields for absent attributes
            // keep their defaults of null or 0, or black for the text colour.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TImgDTextCusView, defStyle, 0);
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++){
                int attr = a.getIndex(i);
                if (attr == R.styleable.TImgDTextCusView_tidt_src){
                    mImgSrc =  a.getDrawable(attr);
                } else if (attr == R.styleable.TImgDTextCusView_tidt_background){
                    mImgBackground = a.getDrawable(attr);
                } else if (attr == R.styleable.TImgDTextCusView_tidt_text){
                    mTextTitle = a.getString(attr);
                } else if (attr == R.styleable.TImgDTextCusView_tidt_text_size){
                    // The fallback applies only if the value can't be read as a dimension. For
                    // example, 14 sp at a scaledDensity of 2.0 gives 14 * 2.0 + 0.5 = 28.5, which
                    // is cast to 28 px.
                    mTextSize =   a.getDimensionPixelSize(attr, sp2px(context, DEFAULT_TEXT_SIZE_NORMAL_SP));
                } else if (attr == R.styleable.TImgDTextCusView_tidt_text_color){
                    mTextColor =   a.getColor(attr, Color.BLACK);
                }
            }
            // The TypedArray must not be read after it is recycled.
            a.recycle();
        };
    }

    /**
     * The text size comes from the parameter, not the parsed field, and
     * TextView.setTextSize(float) treats it as sp.
     */
    public  void init(int mTextSize){
        mTextView.setText(mTextTitle);
        mTextView.setTextColor(mTextColor);
        mTextView.setTextSize(mTextSize);
        mImageView.setImageDrawable(mImgSrc);
        mImageView.setBackground(mImgBackground);
    }


    /**
     * Does the same binding as init(int), then pads the image on the side chosen by direction.
     * Each case zeroes the other three sides, and any value outside 0 to 3 leaves the padding
     * unchanged.
     */
    public  void init(int padding,int direction, int mTextSize){
        mTextView.setText(mTextTitle);
        mTextView.setTextColor(mTextColor);
        mTextView.setTextSize(mTextSize);
        mImageView.setImageDrawable(mImgSrc);
        mImageView.setBackground(mImgBackground);
        switch (direction){
            case PADDINGLEFT:
                mImageView.setPadding(padding, 0, 0, 0);
                break;
            case PADDINGTOP:
                mImageView.setPadding(0, padding, 0, 0);
                break;
            case PADDINGRIGHT:
                mImageView.setPadding(0,0,padding, 0);
                break;
            case PADDINGBOTTOM:
                mImageView.setPadding(0,0,0, padding);
                break;
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
     */
    private int sp2px(Context context, float spVal)  {
        return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    private int dp2px(Context context, float dpVal)  {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Only the visible text changes; mTextTitle is kept, so a later init call shows the attribute
     * title again.
     */
    public void setTextTitle(String title){
        mTextView.setText(title);
    }
}
