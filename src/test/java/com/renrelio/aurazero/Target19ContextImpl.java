package com.renrelio.aurazero;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android refuses service intents named by action alone only for apps that target SDK 21 or
 * later; Robolectric refuses them for every app. This puts Android's rule back for the app's
 * target SDK 19.
 */
@Implements(className = "android.app.ContextImpl")
public class Target19ContextImpl extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
