/*
 * Wraps text at character boundaries using the view's own Paint, inserting line breaks wherever a
 * line would exceed the width inside the padding. setAdaptiveText shows the raw text first, then
 * posts the wrapping so it runs once the view has been laid out and has a real width.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class SDAdaptiveTextView extends TextView{

	public SDAdaptiveTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SDAdaptiveTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SDAdaptiveTextView(Context context) {
		super(context);
	}
	
	public void setAdaptiveText(String text){
		setText(text);
		// Posted because getWidth is zero before layout, and with zero width adaptiveText returns
		// the text unchanged.
		post(new Runnable() {
			@Override
			public void run() {
				setText(adaptiveText(SDAdaptiveTextView.this));
			}
		});
	}	
	
    private String adaptiveText(TextView view) {
    	String str = view.getText().toString();
        Paint textPaintWidth = view.getPaint();//计算长度的参照类
        float textViewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        /* 若宽度为零返回str*/
        if (textViewWidth <= 0) {
                return str;
        }
        // Carriage returns are dropped so that only newline splits the text into lines.
        str= str.replaceAll("\r","");
        String[] tmpStrArr=str.split("\n");
        StringBuilder builder = new StringBuilder();
        float esp = 0;
        char word = 0;
        for(String tmpStr :tmpStrArr){
        	
        	if (textPaintWidth.measureText(tmpStr) <= textViewWidth) {
        		// A line that already fits is appended as is, without measuring each character.
        		builder.append(tmpStr);
        	}else{
        		esp = 0;
        		for (int i = 0; i != tmpStr.length(); i++) {
        			word = tmpStr.charAt(i);
        			// Widths are summed per character, so breaks can fall in the middle of a word.
        			esp += textPaintWidth.measureText(String.valueOf(word));
        			if (esp <= textViewWidth || esp == textPaintWidth.measureText(String.valueOf(word)))
        				builder.append(word);
        			else {
        				builder.append("\n");
        				// Steps back so the overflowing character is retried at the start of the
        				// new line with the width reset. With 100 px available and 30 px
        				// characters, three fit (90), the fourth makes 120, a newline is added,
        				// and the fourth is placed again.
        				i--;
        				esp = 0;
        			}
        		}
        	}
        	builder.append("\n");
        }
        builder.setLength(Math.max(0, builder.length() - 1));
        return builder.toString();
    }
}
