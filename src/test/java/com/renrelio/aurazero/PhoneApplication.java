package com.renrelio.aurazero;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

/**
 * The app as a phone runs it: Android grants the permissions the manifest asks for at install
 * (target SDK 19), before the app starts. Robolectric grants none, so this does it first.
 */
public class PhoneApplication extends AuroZeroApplication {

    @Override
    public void onCreate() {
        try {
            shadowOf(this).grantPermissions(getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
