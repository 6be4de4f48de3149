package com.renrelio.aurazero;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renrelio.aurazero.musicplayer.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone's songs, as MediaStore serves them (music rows only), each a minute long for the
 * media player; and the app's MusicService as Android runs it.
 */
public class Songs extends ContentProvider {

    static final int LENGTH_MS = 60000;
    private static String[] titles;

    /** Puts the songs on the phone and starts the service, bound and handed the app's intents. */
    static MusicService onThePhone(String... songTitles) throws Exception {
        titles = songTitles;
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(null));
        Phone.until(() -> MusicService.mState == MusicService.State.Stopped);
        return service;
    }

    /** Delivers the intents the app started the service with (by action), as Android would. */
    static void deliver(MusicService service) {
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
             intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (intent.getAction() != null) { // Robolectric lists the bind intents here too
                service.onStartCommand(intent, 0, 0);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION});
        for (int i = 0; i < titles.length; i++) {
            cursor.addRow(new Object[]{i + 1, "Artist " + (i + 1), titles[i], "Album", LENGTH_MS});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
