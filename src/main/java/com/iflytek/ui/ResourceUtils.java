/*
 * Loads the panel's layouts, images and state-based drawables from the app's assets, and holds the
 * text, tag and timing constants the panel uses. drawfile turns image names into paths under the
 * current theme directory, and the drawable helpers build on extractDrawable. The loaders throw
 * when an asset is missing, so each caller decides how to recover. The class also builds the
 * slide-and-fade animations used for flipping views.
 */
package com.iflytek.ui;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.io.InputStream;

public class ResourceUtils {
	/**
	 * Instance method that writes the shared static theme; only Normal is handled, and it selects
	 * the normal/ directory.
	 */
	public void SetTheme( Theme theme ) {
		mtheme = theme ;
		if( mtheme == Theme.Normal )
			themeDir = "normal/";
	}
	
	private static String drawfile( String str ) {
		// panel_bg.9 becomes normal/panel_bg.9.png, a path relative to the assets root.
		return themeDir + str + ".png" ;
	}

	public static Animation loadFlipperAnimation(boolean in) {
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation ps;
		AlphaAnimation al;
		// Incoming views slide up from one parent height below while fading in; outgoing views
		// slide up by one parent height while fading out; both last DURATION_FLIPPER ms at a
		// linear rate.
		if (in) {
			ps = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			al = new AlphaAnimation(0.0f, 1.0f);
		} else {
			ps = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f);
			al = new AlphaAnimation(1.0f, 0.0f);
		}
		ps.setDuration(DURATION_FLIPPER);
		ps.setInterpolator(new LinearInterpolator());
		set.addAnimation(ps);
		al.setDuration(DURATION_FLIPPER);
		al.setInterpolator(new LinearInterpolator());
		set.addAnimation(al);

		return set;
	}

	public static View extractView(Context context, String viewXml, ViewGroup box)
			throws Exception {
		XmlResourceParser parser = context.getAssets().openXmlResourceParser(
				viewXml);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With box as root, inflate attaches the layout to box and returns box itself.
		View view = inflater.inflate(parser, box);
		parser.close();
		return view;
	}

	public static Drawable genStateListDrawable(Context context, String normal,
			String pressed, String focused, String disabled) throws Exception {
		// StateListDrawable picks the first entry whose states match, so disabled, pressed and
		// focused come first, and the empty-state normal entry, which matches every state, must
		// stay last. A null name adds no entry.
		StateListDrawable drawable = new StateListDrawable();
		if (disabled != null)
			drawable.addState(new int[]{-android.R.attr.state_enabled},
					extractDrawable(context, disabled));
		if (pressed != null)
			drawable.addState(new int[]{android.R.attr.state_pressed},
					extractDrawable(context, pressed));
		if (focused != null)
			drawable.addState(new int[]{android.R.attr.state_focused},
					extractDrawable(context, focused));
		if (normal != null)
			drawable.addState(new int[]{}, extractDrawable(context, normal));

		return drawable;
	}

	public static Drawable extractDrawable(Context context, String name)
			throws Exception {
		String value = drawfile(name) ;
		InputStream is = context.getAssets().open(value);

		TypedValue tv = new TypedValue();
		// The default density marks the image as baseline density, so the resources scale it to
		// the screen's density.
		tv.density = DisplayMetrics.DENSITY_DEFAULT;

		Drawable drawable = Drawable.createFromResourceStream(
				context.getResources(), tv, is, value);
		is.close();

		return drawable;
	}

	public static Drawable extractDrawableFromXml(Context context,
			String xml) throws Exception {
		XmlResourceParser parser = context.getAssets().openXmlResourceParser(
				"assets/" + themeDir + xml);
		Drawable drawable = Drawable.createFromXml(context.getResources(), parser);
		parser.close();
		return drawable;
	}

	/**
	 * These overloads pass null for the states they lack, so no focused or disabled entry is
	 * added.
	 */
	public static Drawable genStateListDrawable(Context context, String normal,
			String pressed) throws Exception {
		return genStateListDrawable(context, normal, pressed, null, null);
	}

	public static Drawable genStateListDrawable(Context context, String normal,
			String pressed, String focused) throws Exception {
		return genStateListDrawable(context, normal, pressed, focused, null);
	}

	/**
	 * Milliseconds, used by both the slide and the fade of the flipper animation.
	 */
	public final static long DURATION_FLIPPER = 300;

	public final static String TITLE_CONNECTING = "正在连接服务器...",
			TITLE_REQUESTING = "正在获取音频...", TITLE_HELP = "示例语音使用帮助",
			TITLE_ERROR = "出错",
			TITLE_PLAYING = "示例语音合成",
			TITLE_RECORDING = "请说出内容",
			TITLE_WAITING = "正在获取内容...",
			TITLE_UPLOAD = "正在上传数据";

	/**
	 * Values looked up with findViewWithTag; each must match a tag in the asset layout.
	 */
	public final static String TAG_BOX = "box", TAG_CONTROL = "control",
			TAG_TITLE = "title",
			TAG_RECOGNIZE = "recognize", TAG_PROGRESS = "progress",
			TAG_PROGRESSBAR = "progressbar", TAG_STATE = "state",
			TAG_FLIPPER = "flipper",
			TAG_MORE = "more", TAG_RETRIEVE = "retrieve",
			TAG_PLAYBACK = "playback", TAG_RETRY = "retry";

	public final static String TAG_REQUEST = "request";

	public final static String TAG_LINK = "link";

	public final static String LINK_POWERED_BY = "Powered by <a href=\"http://ime.vendor.example/\">Example</a>. ";

	public final static String HELP_IAT = "1.请保持语速适中\n2.距离麦克风10厘米左右\n3.请在相对安静环境下\n4.一次可以说几句话哦",
			TEXT_KNOW = "知道了", TEXT_STOP = "说完了", TEXT_SET = "设置";

	public final static String TEXT_AGAIN = "重试", TEXT_MORE = "更多",
			TEXT_RETRIEVE = "重新获取结果",
			TEXT_PLAYBACK = "录音回放",
			TAG_CANCEL = "cancel", TAG_PLAY = "play",
			TEXT_CANCEL = "取消", TEXT_DETAIL = "详细",
			TEXT_RETRY = "重新说话";

	public final static String URI_HELP_DETAIL = "http://dev.vendor.example/";

	public final static String[] TIPS_CONNECTING = new String[]{ "示例语音  沟通无限", "成就员工理想", "共创产业辉煌" };
	
	/**
	 * Static, so the theme and its directory are shared by every caller; drawfile and
	 * extractDrawableFromXml read themeDir.
	 */
	private static Theme mtheme = Theme.Normal ;
	private static String themeDir = "normal/" ;
	
	public enum Theme {
		Normal,
	}
}
