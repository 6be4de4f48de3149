/*
 * Shows and edits an 18-byte schedule block shared with a Bluetooth device: light on and off
 * times, music on and off times, and two alarms, each with on/off flags. The block arrives by
 * broadcast, replaces cmd_data, and freshViewByData draws it into the labels and switches. User
 * edits write bytes back into that same array, and sendBluetoothCmd sends the whole block each
 * time. onClick picks a slot by setting time_mode and opens the time-picker popup, whose OK button
 * reads the picker and calls setTime. The receiver is registered in onCreate only after the views
 * exist, and it is unregistered in onDestroy.
 */
package com.renrelio.aurazero.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrelio.aurazero.Constant;
import com.renrelio.aurazero.R;
import com.renrelio.aurazero.ZeroActivity;
import com.renrelio.aurazero.bluetooth.A2dpService;
import com.renrelio.aurazero.bluetooth.CmdManager;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.util.Logg;
import com.renrelio.aurazero.util.MyDialog;
import com.renrelio.aurazero.util.StringUtils;
import com.renrelio.aurazero.widget.UISwitchButton;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class TimeActivity extends Activity {

    /**
     * The six mode values 0 to 5 also index the slot table in onClick, in the order light on,
     * light off, music on, music off, alarm 1, alarm 2. Renumbering them means changing that table
     * too.
     */
    public static final int TIME_MODE_ALARM1 = 4;
    public static final int TIME_MODE_ALARM2 = 5;
    public static final int TIME_MODE_LIGHT_OFF = 1;
    public static final int TIME_MODE_LIGHT_ON = 0;
    public static final int TIME_MODE_MUSIC_OFF = 3;
    public static final int TIME_MODE_MUSIC_ON = 2;
    public static final String TAG = "octopus.TimeActivity";
    private UISwitchButton alarm1_switch;
    private TextView alarm1_time;
    private UISwitchButton alarm2_switch;
    private TextView alarm2_time;
    /**
     * Byte layout: 0–2 hold alarm 1 hour, minute and flag, and 3–5 hold the same for alarm 2. 6–7
     * are the light-on time, 8 a light flag, 9–10 the light-off time and 11 the second light flag.
     * 12–13 are the music-on time, 14 a music flag, 15–16 the music-off time and 17 the second
     * music flag. A flag of 0xFF means on and 0x00 means off.
     */
    private byte[] cmd_data;
    /**
     * Scratch hour and minute, written by the picker listener, onClick, the OK button and
     * freshViewByData, and read by setTime.
     */
    private int hourOfDay;
    private TextView light_off_time;
    private TextView light_on_time;
    private int minute;
    private TextView music_off_time;
    private TextView music_on_time;
    private PopupWindow pop;
    private Button pop_cancel;
    private Button pop_yes;
    private UISwitchButton switch_light;
    private UISwitchButton switch_music;
    /**
     * Chooses which slot setTime writes; it keeps its last value, starting at 0 (light on), until
     * onClick matches a known id.
     */
    private int time_mode;
    private TimePicker time_picker;
    private TextView tvReturn;
    private LinearLayout q5_cancel;
    /**
     * Device replies come in through this receiver and overwrite the whole local block.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //在这里处理接受到的参数
            String action = intent.getAction();
            if (Constant.ACTION_TIMEACTIVITY_DATA_COME.equals(action)) {
                byte[] data = intent.getByteArrayExtra(Constant.EXTRA_TIMEACTIVITY_DATA_COME);
                // Arrays shorter than 18 bytes are dropped, because freshViewByData reads indexes
                // up to 17.
                if (data == null || data.length < 18) {
                    return;
                }
                // The received array itself becomes cmd_data, so later switch and time edits
                // modify it and resend it.
                cmd_data = data;
                Logg.i(TAG, "TimeActivity 接收到的 闹钟数据 : " + StringUtils.getHex(cmd_data));
                Logg.i(TAG, "cmd_data" + cmd_data[8] + "::::" + cmd_data[11]);
                freshViewByData();
            }
        }
    };

    /**
     * Copies the block into the switches and time labels, and leaves hourOfDay and minute holding
     * alarm 2's values afterwards.
     */
    private void freshViewByData() {
        Logg.i(TAG, "比较 : cmd_data[8] == 0xFF && cmd_data[11] == 0xFF : "
                + ((cmd_data[8] == (byte) 0x00 && cmd_data[11] == (byte) 0x00)));
        // The light switch changes only when both light flags agree. A mixed pair such as 0xFF and
        // 0x00 leaves the switch as it was.
        if (cmd_data[8] == (byte) 0xFF && cmd_data[11] == (byte) 0xFF) {
            switch_light.setChecked(true);
            Logg.i(TAG, "switch_light.setChecked(true)");
        } else if (cmd_data[8] == (byte) 0x00 && cmd_data[11] == (byte) 0x00) {
            switch_light.setChecked(false);
            Logg.i(TAG, "switch_light.setChecked(false)");
        }
        // Bytes are signed, so a stored value above 127 would read back as negative; hours 0–23
        // and minutes 0–59 fit unchanged.
        hourOfDay = cmd_data[6];
        minute = cmd_data[7];
        // The hour stays in 24-hour form and the minute is not zero-padded. For example, 7 and 5
        // give "7 : 5 am", and 13 and 0 give "13 : 0 pm".
        String time = hourOfDay + " : " + minute + " " + (hourOfDay < 12 ? "am" : "pm");
        light_on_time.setText(time);

        hourOfDay = cmd_data[9];
        minute = cmd_data[10];
        time = hourOfDay + " : " + minute + " " + (hourOfDay < 12 ? "am" : "pm");
        light_off_time.setText(time);

        if (cmd_data[14] == (byte) 0xFF && cmd_data[17] == (byte) 0xFF) {
            switch_music.setChecked(true);
        } else if (cmd_data[14] == (byte) 0x00 && cmd_data[17] == (byte) 0x00) {
            switch_music.setChecked(false);
        }
        hourOfDay = cmd_data[12];
        minute = cmd_data[13];
        time = hourOfDay + " : " + minute + " " + (hourOfDay < 12 ? "am" : "pm");
        music_on_time.setText(time);

        hourOfDay = cmd_data[15];
        minute = cmd_data[16];
        time = hourOfDay + " : " + minute + " " + (hourOfDay < 12 ? "am" : "pm");
        music_off_time.setText(time);

        // Each alarm has a single flag byte, unlike the paired light and music flags. Any value
        // other than 0xFF or 0x00 leaves the switch unchanged.
        if (cmd_data[2] == (byte) 0xFF) {
            alarm1_switch.setChecked(true);
        } else if (cmd_data[2] == (byte) 0x00) {
            alarm1_switch.setChecked(false);
        }
        hourOfDay = cmd_data[0];
        minute = cmd_data[1];
        time = hourOfDay + " : " + minute + " " + (hourOfDay < 12 ? "am" : "pm");
        alarm1_time.setText(time);

        if (cmd_data[5] == (byte) 0xFF) {
            alarm2_switch.setChecked(true);
        } else if (cmd_data[5] == (byte) 0x00) {
            alarm2_switch.setChecked(false);
        }
        hourOfDay = cmd_data[3];
        minute = cmd_data[4];
        time = hourOfDay + " : " + minute + " " + (hourOfDay < 12 ? "am" : "pm");
        alarm2_time.setText(time);
    }

    /**
     * Starts with an all-zero block, so every slot reads 0 : 0 and every flag reads off until
     * device data replaces it.
     */
    private void initData() {
        cmd_data = new byte[18];
    }

    /**
     * Binds the views, wires each switch to its flag bytes, and builds the shared time-picker
     * popup. The listeners touch cmd_data only when they fire, which happens after initData has
     * run.
     */
    private void initView() {
        switch_light = (UISwitchButton) findViewById(R.id.switch_light);
        switch_music = (UISwitchButton) findViewById(R.id.switch_music);
        alarm1_switch = (UISwitchButton) findViewById(R.id.alarm1_switch);
        alarm2_switch = (UISwitchButton) findViewById(R.id.alarm2_switch);
        tvReturn = (TextView)findViewById(R.id.tvReturn);
        q5_cancel=(LinearLayout)findViewById(R.id.q5_cancel);
        // Returning goes to ZeroActivity and closes this screen, the same as the back key in
        // onKeyDown.
        tvReturn
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(TimeActivity.this,ZeroActivity.class);
                        startActivity(it);
                        finish();
                    }
                });
        // Sets both light flags together, which keeps the pair that freshViewByData compares in
        // step. The full block is then sent.
        switch_light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logg.i(TAG, "isChecked : " + isChecked);
                if (isChecked) {
                    cmd_data[8] = (byte) 0xFF;
                    cmd_data[11] = (byte) 0xFF;
                } else {
                    cmd_data[8] = (byte) 0x00;
                    cmd_data[11] = (byte) 0x00;
                }
                sendBluetoothCmd();
            }
        });

        switch_music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logg.i(TAG, "isChecked : " + isChecked);
                if (isChecked) {
                    cmd_data[14] = (byte) 0xFF;
                    cmd_data[17] = (byte) 0xFF;
                } else {
                    cmd_data[14] = (byte) 0x00;
                    cmd_data[17] = (byte) 0x00;
                }
                sendBluetoothCmd();
            }
        });

        alarm1_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logg.i(TAG, "isChecked : " + isChecked);
                if (isChecked) {
                    cmd_data[2] = (byte) 0xFF;
                } else {
                    cmd_data[2] = (byte) 0x00;
                }
                sendBluetoothCmd();
            }
        });

        alarm2_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	Logg.i(TAG, "isChecked : " + isChecked);
                if (isChecked) {
                    cmd_data[5] = (byte) 0xFF;
                } else {
                    cmd_data[5] = (byte) 0x00;
                }
                sendBluetoothCmd();
            }
        });

        light_on_time = (TextView) findViewById(R.id.light_on_time);
        light_off_time = (TextView) findViewById(R.id.light_off_time);
        music_on_time = (TextView) findViewById(R.id.music_on_time);
        music_off_time = (TextView) findViewById(R.id.music_off_time);

        alarm1_time = (TextView) findViewById(R.id.alarm1_time);
        alarm2_time = (TextView) findViewById(R.id.alarm2_time);

        // One popup is built once and reused for all six slots; time_mode decides which slot its
        // OK button writes.
        View popRoot = getLayoutInflater().inflate(R.layout.pop_time_pick, null);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // The popup is two thirds of the screen width and half of its height. For example, a 1080
        // × 1920 screen gives 720 × 960.
        int popwindowWidth = (int) (screenWidth * 2.0 / 3.0);
        int popwindowHeight = (int) (screenHeight * 1.0 / 2.0);

        pop = new PopupWindow(popRoot, popwindowWidth, popwindowHeight);
        pop.setFocusable(true);

        time_picker = (TimePicker) popRoot.findViewById(R.id.time_picker);
        // The 24-hour picker yields hours 0–23, which is the same range the labels and the bytes
        // use.
        time_picker.setIs24HourView(true);
        // Picker changes are mirrored into the shared fields as they happen.
        time_picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                TimeActivity.this.hourOfDay = hourOfDay;
                TimeActivity.this.minute = minute;
            }
        });

        pop_cancel = (Button) popRoot.findViewById(R.id.pop_cancel);
        pop_cancel.setText(getResources().getString(R.string.TimeActivity_Cancel));
        // Cancel only closes the popup; cmd_data and the labels keep their values.
        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        pop_yes = (Button) popRoot.findViewById(R.id.pop_yes);
        pop_yes.setText(getResources().getString(R.string.TimeActivity_OK));
        pop_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read here, as device data arriving while the popup is open reuses the fields.
                hourOfDay = time_picker.getCurrentHour();
                minute = time_picker.getCurrentMinute();
                setTime();
                pop.dismiss();
            }
        });
    }

    /**
     * Hands permission results to PermissionGen, which calls the methods annotated with the
     * matching request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Runs when request code 100 from onResume is granted; it takes no action.
     */
    @PermissionSuccess(requestCode = 100)
    public void accessCoarseLocation() {
    }

    /**
     * Runs when request code 100 is denied; it takes no action.
     */
    @PermissionFail(requestCode = 100)
    public void fail() {
    }

    /**
     * The views are bound first, then the block is allocated, then the device is queried. The
     * receiver is registered last, so freshViewByData always finds the views in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);

        initView();
        initData();

        Logg.i(TAG, "请求闹钟数据 0x33");
        // Asks the device for its alarm block; the reply is expected through the broadcast handled
        // by receiver.
        SPPService.getInstance().sendData(CmdManager.getAlarmInfoCmd());
        SPPService.getInstance().sendData(CmdManager.getTimeSetCmd());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_TIMEACTIVITY_DATA_COME);
        registerReceiver(receiver, intentFilter);
    }

    /**
     * On every return to the screen, it asks for the alarm block again, requests storage
     * permission, and checks the Bluetooth links.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logg.i(TAG, "请求闹钟数据 0x33 写出 : " + StringUtils.getHex(CmdManager.getAlarmInfoCmd()));
        SPPService.getInstance().sendData(CmdManager.getAlarmInfoCmd());

        // Request code 100 ties this request to the annotated success and failure methods.
        PermissionGen.with(TimeActivity.this)
                .addRequestCode(100)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();

        // The serial link is built on the device currently connected over A2DP; without one, only
        // a dialog is shown.
        BluetoothDevice sysA2dpConnected = A2dpService.getInstance().getSysA2dpConnected();
        if (sysA2dpConnected == null) {
            MyDialog popDialog = new MyDialog(this, getResources().getString(R.string.pop_a2dp_not_connect));
            popDialog.show();
        } else {
            // If the serial link is down, it connects to the A2DP device; otherwise the time-set
            // command is sent straight away.
            if (SPPService.getInstance().getCurrentState() != SPPService.BT_STATE_CONNECTED) {
                SPPService.getInstance().connectDevice(sysA2dpConnected);
            } else {
                SPPService.getInstance().sendData(CmdManager.getTimeSetCmd());
            }

            Logg.i(TAG, "spp 状态=" + SPPService.getInstance().getCurrentState());
        }
    }

    /**
     * Opens the popup for the tapped slot. It is public and takes a View, so it can serve as a
     * click handler for the six slot views.
     */
    public void onClick(View view) {
        hourOfDay = time_picker.getCurrentHour();
        minute = time_picker.getCurrentMinute();
        pop.showAtLocation((View) findViewById(R.id.activity_time), Gravity.CENTER, 0, 0);

        int id = view.getId();
        // An id matching none of the cases leaves time_mode at its previous value, so the popup
        // edits the last chosen slot.
        switch (id) {
            case R.id.light_on:
                time_mode = TIME_MODE_LIGHT_ON;
                break;

            case R.id.light_off:
                time_mode = TIME_MODE_LIGHT_OFF;
                break;

            case R.id.music_on:
                time_mode = TIME_MODE_MUSIC_ON;
                break;

            case R.id.music_off:
                time_mode = TIME_MODE_MUSIC_OFF;
                break;

            case R.id.alarm1_time:
                time_mode = TIME_MODE_ALARM1;
                break;

            case R.id.alarm2_time:
                time_mode = TIME_MODE_ALARM2;
                break;
        }

        // The picker opens at the chosen slot's own time. When any switch is on, that time is
        // applied and sent right away, so the slot keeps its time until OK applies another.
        int slot = new int[]{6, 9, 12, 15, 0, 3}[time_mode];
        // The table maps time_mode to the slot's hour byte, with the minute byte right after it.
        // For example, mode 3 (music off) gives bytes 15 and 16, and mode 4 (alarm 1) gives bytes
        // 0 and 1.
        time_picker.setCurrentHour((int) cmd_data[slot]);
        time_picker.setCurrentMinute((int) cmd_data[slot + 1]);
        if (switch_light.isChecked() || switch_music.isChecked() || alarm1_switch.isChecked() || alarm2_switch.isChecked()) {
            setTime();
        }
    }

    /**
     * Writes hourOfDay and minute into the label and the byte pair chosen by time_mode, then sends
     * the whole block.
     */
    private void setTime() {
        // If time_mode is none of the TIME_MODE values, nothing is changed, but the block is still
        // sent.
        String time = hourOfDay + " : " + minute + " " + (hourOfDay < 12 ? "am" : "pm");
        Logg.i(TAG, "当前状态 : time_mode : " + time_mode);
        switch (time_mode) {
            case TIME_MODE_LIGHT_ON:
                light_on_time.setText(time);
                // The narrowing cast keeps the low 8 bits, which holds 0–23 and 0–59 exactly.
                cmd_data[6] = (byte) hourOfDay;
                cmd_data[7] = (byte) minute;
                Logg.e(TAG, "(byte) hourOfDay" + (byte) hourOfDay);
                Logg.e(TAG, "(byte) minute" + (byte) minute);
                break;

            case TIME_MODE_LIGHT_OFF:
                light_off_time.setText(time);
                cmd_data[9] = (byte) hourOfDay;
                cmd_data[10] = (byte) minute;
                break;

            case TIME_MODE_MUSIC_ON:
                music_on_time.setText(time);
                cmd_data[12] = (byte) hourOfDay;
                cmd_data[13] = (byte) minute;
                break;

            case TIME_MODE_MUSIC_OFF:
                music_off_time.setText(time);
                cmd_data[15] = (byte) hourOfDay;
                cmd_data[16] = (byte) minute;
                break;

            case TIME_MODE_ALARM1:
                alarm1_time.setText(time);
                cmd_data[0] = (byte) hourOfDay;
                cmd_data[1] = (byte) minute;
                break;

            case TIME_MODE_ALARM2:
                alarm2_time.setText(time);
                cmd_data[3] = (byte) hourOfDay;
                cmd_data[4] = (byte) minute;
                break;
        }
        sendBluetoothCmd();
    }

    /**
     * Each call wraps and sends all 18 bytes, so the device gets every slot and flag on each
     * change, not just the edited one.
     */
    private void sendBluetoothCmd() {
        byte[] alarmCmd = CmdManager.getSetTimeModeCmd(cmd_data);
        Logg.e(TAG, "纯数据00 : " + StringUtils.getHex(cmd_data));
        Logg.e(TAG, "纯数据00AA : " + StringUtils.getHex(alarmCmd));
        SPPService.getInstance().sendData(alarmCmd);
    }

    /**
     * Back opens ZeroActivity and closes this screen before the key is passed on to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent it = new Intent(TimeActivity.this,ZeroActivity.class);
            startActivity(it);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters the receiver registered in onCreate, so no broadcast reaches a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

}
