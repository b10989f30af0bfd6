/*
 * Shows a 30 dp progress bar with a percentage label centred beneath it. setProgress updates both
 * together.
 */
package com.gartetec.ads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetec.utils.DisplayUtils;

/**
 * A progress bar and text showing progress as a percentage
 */
public class TextProgressBar extends RelativeLayout {
	private ProgressBar progressBar;
	private TextView percentText;
	private Context context;
	
	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public TextProgressBar(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	private void initViews()
	{
		progressBar = new ProgressBar(context);
		// Id 10 is the anchor for the label's BELOW rule, so the two values must match.
		progressBar.setId(10);
		// A maximum of 100 lets the value passed to setProgress be shown directly as a percentage.
		progressBar.setMax(100);
		int width = (int) DisplayUtils.dpToPx(30, context);
		int height = (int) DisplayUtils.dpToPx(30, context);

		LayoutParams mProgressBarLayoutParams = new LayoutParams(
				width,
				height);
		mProgressBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		progressBar.setLayoutParams(mProgressBarLayoutParams);
		this.addView(progressBar);
		
		
		percentText = new TextView(context);
		percentText.setTextSize(10);
		percentText.setText("0%");
			
		LayoutParams hourTextLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		hourTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		hourTextLayoutParams.addRule(RelativeLayout.BELOW, 10);
		
		percentText.setLayoutParams(hourTextLayoutParams);
		this.addView(percentText);
	}
	
	public void setProgress(int progress){
		progressBar.setProgress(progress);
		// Example: setProgress(42) sets the bar to 42 of 100 and the label to "42%". The label
		// prints the raw value without limiting it to 0 to 100.
		percentText.setText(progress + "%");
	}
}
