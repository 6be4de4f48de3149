/*
 * Lists devices and lets the user refresh that list. onCreate builds the views, requests location
 * and storage permissions, wires the buttons and registers mReceiver, which reacts to discovery
 * starting and finishing and to devices being found or connected. freshDeviceList rebuilds the
 * list by installing a new adapter and click listener; setup, resume, the handler and the receiver
 * all call it. The refresh button starts discovery through DeviceManager and also asks the system
 * A2DP profile for devices already connected, adding the first whose name contains
 * Constant.DEVICE_NAME.
 */
package com.renrelio.aurazero.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelio.aurazero.AuroZeroApplication;
import com.renrelio.aurazero.Constant;
import com.renrelio.aurazero.R;
import com.renrelio.aurazero.ZeroActivity;
import com.renrelio.aurazero.adapter.DeviceManagerListAdapter;
import com.renrelio.aurazero.adapter.DeviceManagerListOnItemClickListener;
import com.renrelio.aurazero.bluetooth.DeviceDialogManager;
import com.renrelio.aurazero.bluetooth.DeviceManager;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.util.LanguageSettings;
import com.renrelio.aurazero.util.Logg;

import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class ConnectActivity extends BaseActivity {
    public static final String TAG = "octopus." + ConnectActivity.class.getSimpleName();

    private RelativeLayout current;
    private DeviceManagerListAdapter adapter;
    private DeviceManagerListOnItemClickListener listener;

    private ListView device_list;
    private TextView current_device;
    private TextView current_device_state;

    private Button disconnect_bt;

    TextView tvReturn;
    ImageView imagelist;
    ImageView refresh;

    /**
     * Exposed so other classes can post MESSAGE_FRESH to this activity.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Created by the activity on the main thread, so messages posted to it are handled on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            switch (what) {
                // Only MESSAGE_FRESH is handled: it closes the discovery dialog and rebuilds the
                // list.
                case Constant.MESSAGE_FRESH:
                    DeviceDialogManager.dismissDialog(ConnectActivity.this);
                    freshDeviceList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered in initContent and unregistered in onDestroy. Discovery starting shows the
     * progress dialog and discovery finishing closes it; a newly found device rebuilds the list at
     * once.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_FINISHED.equals(action)) {

                DeviceDialogManager.dismissDialog(ConnectActivity.this);

            } else if (Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_STARTED.equals(action)) {

                DeviceDialogManager.showDiscoveryDialog(ConnectActivity.this, true);

            } else if (Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_CONNECT.equals(action)) {

                // The device is read from SPPService, not from the intent.
                BluetoothDevice device = SPPService.getInstance()
                        .getConnectedDevice();
                Logg.i(TAG, "连接到了新设备 : " + device.getName() + " , "
                        + device.getAddress());
                // For Korean the device name comes before the message; other languages append it
                // after.
                if(LanguageSettings.getInstance().getCurrentLanguage().contains("ko")){
                    Toast.makeText(ConnectActivity.this.getApplicationContext(), device.getName()+" "+getResources().getString(R.string.connectActivity_isConnected), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ConnectActivity.this.getApplicationContext(), getResources().getString(R.string.connectActivity_isConnected)+device.getName(), Toast.LENGTH_LONG).show();
                }

                // Goes through the handler so the dialog is closed before the list is rebuilt.
                handler.sendEmptyMessage(Constant.MESSAGE_FRESH);
            } else if (Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_FOUND.equals(action)) {
                freshDeviceList();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect1);
        // initView must run first: it finds device_list, which its own freshDeviceList call and
        // every later refresh use.
        initView();
        // The request result comes back with code 200 through onRequestPermissionsResult. Both
        // annotated handlers are empty, so setup continues whether it is granted or not. From
        // Android 6 on, discovery finds no device without the location permission.
        PermissionGen.with(this)
                .addRequestCode(200)
                .permissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ).request();
        // setListen and initContent run right after the permission request is sent, without
        // waiting for the answer.
        setListen();
        initContent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to PermissionGen, which calls the method annotated for request code
        // 200 on success or on failure.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 200)
    public void accessCoarseLocation() {

    }

    @PermissionFail(requestCode = 200)
    public void fail() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list each time the screen returns to the foreground, so devices added
        // meanwhile appear.
        freshDeviceList();
    }

    private void initContent() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_STARTED);
        filter.addAction(Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_FINISHED);
        filter.addAction(Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_CONNECT);
        filter.addAction(Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_FOUND);
        // Don't forget to unregister during onDestroy
        registerReceiver(mReceiver, filter);
    }

    private void setListen() {

        imagelist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Discovery and its progress dialog start first. The A2DP query answers later,
                // asynchronously, through proxyListener.
                DeviceManager.startDiscovery(ConnectActivity.this);
                DeviceDialogManager.showDiscoveryDialog(ConnectActivity.this,
                        true);

                getA2dpConnectDevice();

            }
        });
    }


    private void initView() {
        tvReturn = (TextView) findViewById(R.id.tvReturn);
        imagelist = (ImageView) findViewById(R.id.image_list);
        refresh = (ImageView) findViewById(R.id.refresh);

        device_list = (ListView) findViewById(R.id.device_list);
        disconnect_bt = (Button) findViewById(R.id.disconnect_bt);

        disconnect_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing this button rebuilds the list.
                freshDeviceList();
            }
        });
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts ZeroActivity explicitly and finishes this screen, as the back key does.
                Intent intent = new Intent(ConnectActivity.this,
                        ZeroActivity.class);
                startActivity(intent);
                ConnectActivity.this.finish();

            }
        });

        freshDeviceList();

    }

    /**
     * Each call builds a new adapter and listener, so the list shows whatever the adapter reads
     * when it is created. The current-device views are looked up again on every call.
     */
    private void freshDeviceList() {
        adapter = new DeviceManagerListAdapter();
        device_list.setAdapter(adapter);
        listener = new DeviceManagerListOnItemClickListener(adapter, this);
        device_list.setOnItemClickListener(listener);

        current = (RelativeLayout) findViewById(R.id.current);
        current_device = (TextView) findViewById(R.id.current_device);
        current_device_state = (TextView) findViewById(R.id.current_device_state);
    }

    /**
     * A2DP配置文件监听
     */
    private BluetoothProfile.ServiceListener proxyListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceDisconnected(int profile) {
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Walks the profile's connected devices and adds only the first whose name contains
            // Constant.DEVICE_NAME. Devices with no name are skipped.
            if (proxy != null) {
                List<BluetoothDevice> cd = proxy.getConnectedDevices();
                if (cd != null) {
                    for (int i = 0; i < cd.size(); i++) {
                        BluetoothDevice t = cd.get(i);
                        if (t.getName() != null && t.getName().contains(Constant.DEVICE_NAME)) {
                            DeviceManager.addDiscoveryDevice(t);
                            break;
                        }
                    }
                }
                // Each refresh asks for a new proxy, so this one is let go once read.
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
            }

        }
    };

    public void getA2dpConnectDevice() {
        BluetoothAdapter _blueAdapter = BluetoothAdapter.getDefaultAdapter();
        // Binds with the application context rather than this activity. The result arrives later
        // in proxyListener.onServiceConnected.
        _blueAdapter.getProfileProxy(AuroZeroApplication.getInstance(),
                proxyListener, BluetoothProfile.A2DP);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Undoes the registration made in initContent.
        unregisterReceiver(mReceiver);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back starts ZeroActivity and finishes this activity before the superclass handles the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                Intent intent = new Intent(ConnectActivity.this,
                        ZeroActivity.class);
                startActivity(intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
