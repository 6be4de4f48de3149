package com.renrelio.aurazero;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.renrelio.aurazero.bluetooth.A2dpService;
import com.renrelio.aurazero.bluetooth.AudioListener;
import com.renrelio.aurazero.bluetooth.DeviceManager;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.musicplayer.MusicService;
import com.renrelio.aurazero.util.LanguageSettings;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a phone starts it: in a fresh process, so the app's singletons from an earlier test
 * are gone, and with the permissions the manifest asks for granted at install (target SDK 19),
 * which Robolectric leaves ungranted. A broadcast from one of the app's threads is sent from the
 * main thread, as Robolectric records a send before it posts the deliveries: a test that sees it
 * sent after the looper idles sees it delivered too.
 */
public class PhoneApplication extends AuroZeroApplication {

    @Override
    public void onCreate() {
        SPPService spp = ReflectionHelpers.getStaticField(SPPService.class, "INSTANCE");
        if (spp != null) {
            spp.disconnectDevice(false);
        }
        for (Class<?> singleton : new Class<?>[]{SPPService.class, A2dpService.class, DeviceManager.class,
                AudioListener.class, LanguageSettings.class}) {
            ReflectionHelpers.setStaticField(singleton, "INSTANCE", null);
        }
        MusicService.mState = MusicService.State.Retrieving;
        try {
            shadowOf(this).grantPermissions(getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void sendBroadcast(final Intent intent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.sendBroadcast(intent);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> super.sendBroadcast(intent));
        }
    }
}
