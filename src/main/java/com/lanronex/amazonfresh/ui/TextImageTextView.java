package com.lanronex.amazonfresh.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanronex.freshclient.R;

/**
 * A horizontal row of text, an image, then more text, configured from TextImageTextView XML
 * attributes.
 */
public class TextImageTextView extends LinearLayout {

	TextView preImageTextView;
	ImageView imageView;
	TextView postImageTextView;
	
	public TextImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextImageTextView, 0, 0);
        String preImageText = a.getString(R.styleable.TextImageTextView_preImageText);
        String postImageText = a.getString(R.styleable.TextImageTextView_postImageText);
        // With no image attribute this is 0, and setBackgroundResource(0) leaves the image with no
        // background.
        int imageDrawable = a.getResourceId(R.styleable.TextImageTextView_imageDrawable, 0);
        float textSize = a.getDimension(R.styleable.TextImageTextView_imageTextSize, this.getResources().getDimension(R.dimen.detail_title_size));
        int textColor = a.getColor(R.styleable.TextImageTextView_imageTextColor, this.getResources().getColor(android.R.color.black));
        // Every value is read before recycle, because the TypedArray must not be used after it.
        a.recycle();
        
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(inflater);
        li.inflate(R.layout.text_image_text, this, true);
        
        preImageTextView = (TextView) findViewById(R.id.preTextView);
        imageView = (ImageView) findViewById(R.id.centerImageView);
        postImageTextView = (TextView) findViewById(R.id.postTextView);
        
        preImageTextView.setText(preImageText);
        preImageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        preImageTextView.setTextColor(textColor);
        
        postImageTextView.setText(postImageText);
        postImageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        postImageTextView.setTextColor(textColor);
        
        imageView.setBackgroundResource(imageDrawable);
        
	}
	
	/**
	 * Set the text to display before the image in this view.
	 */
	public void setPreImageText(String text) {
		preImageTextView.setText(text);
	}
	
	public void setPreImageTextTypeface(Typeface tf) {
		preImageTextView.setTypeface(tf);
	}
	
	/**
	 * Takes a resolved color value, which goes straight to TextView.setTextColor.
	 */
	public void setPreImageTextColor(int colorId) {
		preImageTextView.setTextColor(colorId);
	}
	
	public void setPostImageTextColor(int colorId) {
		postImageTextView.setTextColor(colorId);
	}
	
	public void setPreImageTextSize(float size) {
		preImageTextView.setTextSize(size);
	}
	
	public void setPostImageTextSize(float size) {
		postImageTextView.setTextSize(size);
	}
	
	/**
	 * Set the text to display after the image in this view.
	 */
	public void setPostImageText(String text) {
		postImageTextView.setText(text);
	}
	
	public void setPostImageTextTypeface(Typeface tf) {
		postImageTextView.setTypeface(tf);
	}
	
	/**
	 * Set the drawable to display in this view.
	 * @param drawableId a resource id for a drawable resource
	 */
	public void setImageDrawable(int drawableId) {
		imageView.setBackgroundResource(drawableId);
	}
	
	/**
	 * Set the visibility of the pre image text, image, and post image text. If that
	 * portion of the view is not visible, it will be removed with no left over space
	 * or padding.
	 * @param showPreText true if the pre image text should be displayed 
	 * @param showImage true if the image should be displayed
	 * @param showPostText true if the post image text should be displayed
	 */
	public void setVisibility(boolean showPreText, boolean showImage, boolean showPostText) {
		// Everything is hidden first so that only the requested parts end up visible. GONE leaves
		// no space behind.
		preImageTextView.setVisibility(GONE);
		postImageTextView.setVisibility(GONE);
		imageView.setVisibility(GONE);
		
		if (showPreText) {
			preImageTextView.setVisibility(VISIBLE);
		}
		if (showImage) {
			imageView.setVisibility(VISIBLE);
		}
		if (showPostText) {
			postImageTextView.setVisibility(VISIBLE);
		}
	}
	
	public TextView getPreImageTextView() {
		return preImageTextView;
	}
	
	public TextView getPostImageTextView() {
		return postImageTextView;
	}
	
	public ImageView getImageView() {
		return imageView;
	}	
	
	/**
	 * A null Spanned hides the whole view. Otherwise only the pre-image text is shown.
	 */
	public void setText(Spanned text) {
		if (text == null) {
			setVisibility(false, false, false);
		} else {
			setVisibility(true, false, false);
			preImageTextView.setText(text);
		}
	}
	
	/**
	 * Either way only the pre-image text stays visible. A null string leaves its current text
	 * unchanged.
	 */
	public void setText(String text) {
		if (text == null) {
			setVisibility(true, false, false);
		} else {
			setVisibility(true, false, false);
			preImageTextView.setText(text);
		}
	}
	
	public void setTextColor(int color) {
		preImageTextView.setTextColor(color);
		postImageTextView.setTextColor(color);
	}
	
	public void setTextTypeface(Typeface typeface) {
		preImageTextView.setTypeface(typeface);
		postImageTextView.setTypeface(typeface);
	}
	
	public void setTextSize(float textSize) {
		preImageTextView.setTextSize(textSize);
		postImageTextView.setTextSize(textSize);
	}
	
	/**
	 * Only the pre-image text receives the link color and the movement method.
	 */
	public void setLinkTextColor(int resolvedColor) {
		preImageTextView.setLinkTextColor(resolvedColor);
	}
	
	public void setMovementMethod(MovementMethod movement) {
		preImageTextView.setMovementMethod(movement);
	}

}
