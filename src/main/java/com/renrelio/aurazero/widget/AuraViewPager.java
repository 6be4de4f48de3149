package com.renrelio.aurazero.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not page while setScroll(false) is in force, so a dial inside it can take
 * horizontal drags.
 */
public class AuraViewPager extends ViewPager {

	private static boolean scroll = true;

	public AuraViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setScroll(boolean scroll) {
		AuraViewPager.scroll = scroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scroll && super.onTouchEvent(ev);
	}
}
