/*
 * Builds a speech dialog panel from a layout asset, finds its child views by tag and offers
 * methods that change what the panel shows. initView runs from both constructors and fills the
 * title, box, state view, rotating tips and link fields, and every other method reads those
 * fields, so they depend on initView having finished. The box is the shared container:
 * addProgressView and showHelpView insert views into it and then bring the link view forward
 * again, while toggleMore hides the box together with the tip flipper.
 */
package com.iflytek.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Arrays;
import java.util.List;

public class SpeechBox extends LinearLayout {
	/**
	 * Public so callers can switch the animated state directly; it is the view tagged state in the
	 * layout.
	 */
	public StateView mStateView;
	private TextView mTitleView;
	private LinearLayout mBoxView;
	private TextView mHelpView;
	private ViewFlipper mFlipperView;
	private TextView mLinkView;
	
	public SpeechBox(Context context) {
		super(context);
		
		initView();
	}
	
	public SpeechBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}

	public void initView() {
		try {
			Context context = getContext();
			// Children are looked up by tag, so the tags in the layout asset must match these
			// strings exactly.
			View root = ResourceUtils.extractView(context, "assets/layout/speechbox.xml", this);

			// 标题
			mTitleView = (TextView) root.findViewWithTag("title");
			mTitleView.setBackgroundDrawable(ResourceUtils.extractDrawable(context, "title_bg.9"));
			
			// 框框
			mBoxView = (LinearLayout) root.findViewWithTag("box");
			mBoxView.setBackgroundDrawable(ResourceUtils.extractDrawable(context, "editbox.9"));
			
			// 状态
			mStateView = (StateView) root.findViewWithTag("state");
			
			// 提示信息（轮播）
			mFlipperView = (ViewFlipper) root.findViewWithTag("flipper");
			mFlipperView.setInAnimation(ResourceUtils.loadFlipperAnimation(true));
			mFlipperView.setOutAnimation(ResourceUtils.loadFlipperAnimation(false));
			// Starts with the connecting tips; fillFlipperView sizes the flipper's children to
			// match.
			fillFlipperView(ResourceUtils.TIPS_CONNECTING);
			
			// 链接
			mLinkView = (TextView) root.findViewWithTag("link");
			mLinkView.setText(Html.fromHtml("Powered by <a href=\"http://speech-sdk.example/\">SpeechSDK</a>. "));
			// Without LinkMovementMethod the anchor is styled but does not respond to taps.
			mLinkView.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			// A failure is only logged, and any field not reached yet stays null.
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts the progress layout into the box on the first call only; later calls find the
	 * existing view by tag and return it. Returns null if inserting fails.
	 */
	public View addProgressView() {
		View progress = findViewWithTag("progress");
		if (null == progress) {
			try {
				Context context = getContext();
				ResourceUtils.extractView(context, "assets/layout/progress.xml", mBoxView);
				progress = findViewWithTag("progress");
				
				ProgressBar bar = (ProgressBar) findViewWithTag("progressbar");
				bar.setProgressDrawable(ResourceUtils.extractDrawableFromXml(context, "progress_horizontal.xml"));
				
				// bringToFront moves the link to the end of its parent's child order, so it is
				// drawn over the newly added views.
				mLinkView.bringToFront();
			} catch (Exception e) {
		        e.printStackTrace();
			}
		}
		
		return progress;
	}
	
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}
	
	/**
	 * Passing true hides the box and the tips; passing false shows both again.
	 */
	public void toggleMore(boolean toMore) {
		if (toMore) {
			mBoxView.setVisibility(View.GONE);
			mFlipperView.setVisibility(View.GONE);
		}
		else {
			mBoxView.setVisibility(View.VISIBLE);
			mFlipperView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A null array is ignored, as is a null list in the overload.
	 */
	public void fillFlipperView(CharSequence[] contents) {
		if (null != contents) {
			List<CharSequence> list = Arrays.asList(contents);
			fillFlipperView(list);
		}
	}
	
	public void fillFlipperView(List<CharSequence> contents) {
		if (null == contents) {
			return;
		}
		// Stopping first keeps the flipper from advancing while children are removed, added or
		// retitled.
		mFlipperView.stopFlipping();
		
		TextView text;
		int countContent = contents.size();
		int countChild = mFlipperView.getChildCount();
		if (countContent < countChild) {
			// Surplus children are removed from the front: 5 children and 3 tips removes children
			// 0 and 1, leaving three to reuse.
			mFlipperView.removeViews(0, countChild - countContent);
		}
		else {
			// Missing children are created with one shared style: 1 child and 4 tips adds three.
			for (int i = 0; i < countContent - countChild; i++) {
				text = new TextView(getContext());
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				text.setTextColor(0xff666666);
				text.setGravity(Gravity.CENTER_HORIZONTAL);
				text.setSingleLine(true);
				mFlipperView.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		
		// The child count now equals the content size, so every index has a TextView to fill.
		for (int i = 0; i < countContent; i++) {
			text = (TextView) mFlipperView.getChildAt(i);
			text.setText(contents.get(i));
		}
		
		// One tip or an empty list stays still; flipping resumes only when there is more than one
		// tip.
		if (countContent > 1) {
			mFlipperView.startFlipping();
		}
	}
	
	/**
	 * The first call creates the help text, which takes the remaining box height through weight 1
	 * with height 0, and hides the state view; later calls only replace the text.
	 */
	public void showHelpView(CharSequence info) {
		if (null == mHelpView) {
			mHelpView = new TextView(getContext());
			mHelpView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mHelpView.setTextColor(Color.BLACK);
			mHelpView.setPadding(5, 5, 5, 5);
			mHelpView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			mHelpView.setMovementMethod(ScrollingMovementMethod.getInstance());
			mBoxView.addView(mHelpView, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
			mStateView.setVisibility(View.GONE);
			mLinkView.bringToFront();
		}
		
		mHelpView.setText(info);
	}
	
	/**
	 * Does nothing when no help is shown; clearing the field lets the next showHelpView build a
	 * fresh view.
	 */
	public void hideHelpView() {
		if (null != mHelpView) {
			mBoxView.removeView(mHelpView);
			mHelpView = null;
			mStateView.setVisibility(View.VISIBLE);
		}
	}
}
