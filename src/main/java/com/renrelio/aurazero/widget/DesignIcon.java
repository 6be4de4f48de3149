/*
 * A bare View subclass that holds a byte array and draws only what View itself draws.
 */
package com.renrelio.aurazero.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class DesignIcon extends View {
    private byte[] data;

    public DesignIcon(Context context) {
        super(context);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


}
