/*
 * Contract for state animations: advance a frame, draw, report redraw delay.
 */
package com.iflytek.ui;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface StateDrawer {
	void refresh();
	void draw(Canvas canvas, Rect rect);
	int getRefreshInterval();
}
