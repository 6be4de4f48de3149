package com.renrelio.aurazero.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of the timer rows.
 */
public class UISwitchButton extends Switch {

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
