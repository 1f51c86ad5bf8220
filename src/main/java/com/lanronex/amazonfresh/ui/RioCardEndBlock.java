/*
 * Builds a vertical, horizontally centred block of three TextImageTextView lines split by two
 * separators. It inflates rio_card_end_block into itself and exposes each piece through getters,
 * so callers can fill or hide them.
 */
package com.lanronex.amazonfresh.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanronex.freshclient.R;

public class RioCardEndBlock extends LinearLayout {

	TextImageTextView firstLine;
	TextImageTextView secondLine;
	TextImageTextView thirdLine;
	View firstSeparator;
	View secondSeparator;
	
	public RioCardEndBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextImageTextView, 0, 0);
        a.recycle();
        
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(inflater);
        li.inflate(R.layout.rio_card_end_block, this, true);
        
        // Children are taken by index, so the inflated layout must put line, separator, line,
        // separator, line at indexes 0 to 4 directly under this block. Otherwise a cast fails or a
        // getter returns null.
        firstLine = (TextImageTextView) getChildAt(0);
        firstSeparator = getChildAt(1);
        secondLine = (TextImageTextView) getChildAt(2);
        secondSeparator = getChildAt(3);
        thirdLine = (TextImageTextView) getChildAt(4);
	}
	
	public TextImageTextView getFirstLine() {
		return firstLine;
	}
	
	public TextImageTextView getSecondLine() {
		return secondLine;
	}
	
	public TextImageTextView getThirdLine() {
		return thirdLine;
	}
	
	public View getFirstSeparator() {
		return firstSeparator;
	}
	
	public View getSecondSeparator() {
		return secondSeparator;
	}

}
