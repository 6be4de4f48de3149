/*
 * Lists track titles from the bound MusicService's retriever and plays a tapped row by sending
 * ACTION_PLAY_LISTINDEX with its position, then returns to StartActivity. The image button starts
 * a media rescan of external storage and shows a modal dialog while it runs. When the scan
 * completes, the service is asked to requery with ACTION_QUERY_MUSIC. The service's
 * BROADCAST_FINISH_RETRIEVER then closes the dialog and finishes this screen.
 */
package com.renrelio.aurazero.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelio.aurazero.R;
import com.renrelio.aurazero.musicplayer.MusicIntentReceiver;
import com.renrelio.aurazero.musicplayer.MusicRetriever;
import com.renrelio.aurazero.musicplayer.MusicService;
import com.renrelio.aurazero.util.Logg;

import java.util.ArrayList;
import java.util.List;

public class MusicListActivity extends BaseActivity {

    ListView musicList;
    ImageView imageView1;
    ArrayList<String> mylist = new ArrayList<String>();
    /**
     * Holds the service retriever's own list, so it reflects whatever the service keeps there.
     */
    private List<MusicRetriever.Item> items = null;
    private ScanSdReceiver scanSdReceiver;
    private ArrayAdapter<String> musicArrayAdapter = null;
    public static final String TAG = "TT.MusicListActivity";

    TextView ok;
    MusicService musicService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ComponentName musicRemoteName = new ComponentName(getPackageName(), MusicIntentReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(musicRemoteName);
        initView();
        // The adapter starts empty and is filled by loadMusicList once the service connects.
        musicArrayAdapter = new ArrayAdapter<String>(this, R.layout.musiclist_item);
        musicList.setAdapter(musicArrayAdapter);
        musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setAction(MusicService.ACTION_PLAY_LISTINDEX);
                // Titles are added in the same order as items, so for the first set of titles the
                // row position is also the index into items.
                i.putExtra(MusicService.INTENT_EXTRA_PLAYLIST_INDEX, position);
                startService(i);
                backActivity();
            }
        });

        IntentFilter intentfilter = new IntentFilter(
                Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentfilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentfilter.addAction("com.renrelio.btseight.FRESH_MUSIC");
        // With a data scheme set, only intents that carry a file: URI match, and that applies to
        // the custom FRESH_MUSIC action as well as to the scanner actions.
        intentfilter.addDataScheme("file");
        scanSdReceiver = new ScanSdReceiver();
        registerReceiver(scanSdReceiver, intentfilter);

        IntentFilter filter = new IntentFilter(MusicService.BROADCAST_FINISH_RETRIEVER);
        registerReceiver(receiver, filter);


        // Bound through the application context and unbound in onDestroy; items are loaded only
        // after this connects.
        getApplicationContext().bindService(new Intent(this, MusicService.class),
                mMusicServiceConnection, BIND_AUTO_CREATE);

        setListen();
    }


    private void initView() {
        ok = (TextView) findViewById(R.id.ok);
        musicList = (ListView) findViewById(R.id.musiclist);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
    }

    private void setListen() {
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backActivity();
            }
        });
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanSdCard();
                // The button is disabled so a second tap can't start another scan while one is
                // running.
                imageView1.setClickable(false);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.music_list, menu);
        return true;
    }

    private void backActivity() {
        // Every exit path (OK, Back and a row tap) goes through here to StartActivity and finishes
        // this screen.
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Appends without clearing, so each call adds the whole list again. items is null until
     * onServiceConnected sets it, and this is called only after that.
     */
    private void loadMusicList() {
        for (int i = 0; i < items.size(); i++) {
            MusicRetriever.Item item = items.get(i);
            musicArrayAdapter.add(item.getTitle());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // backActivity finishes the screen, and the default key handling still runs
                // afterwards.
                backActivity();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    private ServiceConnection mMusicServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            musicService = ((MusicService.LocalBinder) service).getService();
            // The list is read straight from the service's retriever when the service connects,
            // before the titles are filled in.
            items = musicService.mRetriever.mItems;
            loadMusicList();
        }

        public void onServiceDisconnected(ComponentName className) {
            musicService = null;
        }
    };


    private void scanSdCard() {
        Logg.e(TAG, "scanSdCard()_-->发送广播前");
        // From API 19, scanFile is given the storage root and its callback requests the requery.
        // Older versions broadcast ACTION_MEDIA_MOUNTED, and the scanner's start and finish
        // broadcasts then reach ScanSdReceiver.
        if (Build.VERSION.SDK_INT >= 19) {
            createAlertDialog(this);
            String scanPath = Environment.getExternalStorageDirectory().toString();
            String[] str = new String[1];
            str[0] = scanPath;
            MediaScannerConnection.scanFile(this, str, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // The requery is requested only after the scanner reports completion, so it
                    // picks up newly scanned files.
                    startService(new Intent(MusicService.ACTION_QUERY_MUSIC));
                    Logg.e(TAG, "onScanCompleted()_-->----------广播" + path);
                    Logg.e(TAG, "onScanCompleted()_-->----------广播" + uri.getPath());
                }
            });
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                    .parse("file://" + Environment.getExternalStorageDirectory())));
        }

        Logg.e(TAG, "scanSdCard()_-->发送广播后 ----------");
    }


    private AlertDialog.Builder builder = null;
    private AlertDialog ad = null;

    /**
     * Any dialog still open is cancelled first, so ad always refers to the one on screen.
     */
    private void createAlertDialog(Context context) {
        builder = new AlertDialog.Builder(context);
        builder.setMessage(getResources().getString(R.string.wait_for_munite));
        builder.setCancelable(false);
        if (ad != null) {
            ad.cancel();
        }
        ad = builder.create();
        ad.show();
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (MusicService.BROADCAST_FINISH_RETRIEVER.equals(action)) {
                Logg.i(TAG, "brocadcast_finish_RETRIEVER");
                // The broadcast is handled only when a dialog exists, meaning a scan was started
                // from this screen or a scanner-start broadcast arrived; otherwise it is ignored.
                if (ad != null) {
                    Toast.makeText(context, getResources().getString(R.string.scan_finish), Toast.LENGTH_LONG).show();
                    ad.cancel();
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Both receivers and the service binding were made in onCreate and are let go here before
        // super.onDestroy.
        if (scanSdReceiver != null) {
            unregisterReceiver(scanSdReceiver);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        getApplicationContext().unbindService(mMusicServiceConnection);
        super.onDestroy();
    }

    /**
     * An inner class, so it can call this activity's createAlertDialog and startService.
     */
    class ScanSdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logg.i(TAG, "收到的ScanSdReceiver广播是-->" + action);
            if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action))
            {
                // A scan that starts anywhere on the device shows the waiting dialog here.
                createAlertDialog(context);
                Logg.e(TAG, "onReceive_-->开始扫描音乐");

            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action))
            {
                Logg.e(TAG, "onReceive_-->扫描结束");
                // This is the same requery that the API 19 scanFile callback sends; its finish
                // broadcast closes the dialog.
                startService(new Intent(MusicService.ACTION_QUERY_MUSIC));
            }
        }

    }

}
