/*
 * Compound view that inflates the titlebar layout into itself and lets callers set the text of its
 * titleText view.
 */
package com.syvovio.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBar extends RelativeLayout {

	private TextView titleText;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		// Attaching to this view makes the inflated views its children, so the findViewById below
		// finds titleText.
		li.inflate(R.layout.titlebar, this, true);
		titleText = (TextView) findViewById(R.id.titleText);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}
}
