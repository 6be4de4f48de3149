/*
 * Drives the connected light from one screen: the circular picker sets color and brightness and
 * toggles the light, six image buttons send preset colors, and five radio buttons pick an effect
 * mode. Each control change becomes a one- or three-byte payload that CmdManager wraps and the
 * SPPService singleton sends. The last mode and color are kept in AuroZeroApplication so that
 * onResume can send them again. A LightReceiver, registered in onCreate and released in onDestroy,
 * feeds level, color and mode broadcasts back into the picker and radio buttons. Drag events are
 * throttled by sendDelay.
 */
package com.renrelio.aurazero.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrelio.aurazero.AuroZeroApplication;
import com.renrelio.aurazero.Constant;
import com.renrelio.aurazero.R;
import com.renrelio.aurazero.bluetooth.CmdManager;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.widget.CircleView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于对灯光的效果调控界面
 * 亮度,颜色,效果设置
 */
public class ColorActivity extends Activity {

    public static final String TAG = "octopus." + ColorActivity.class.getSimpleName();
    private CircleView colorPicker;
    private TextView tvReturn;

    private ImageView sixColorButtons[] = new ImageView[6];
    /**
     * Filled in layout order: normal, flashing, pulse, rainbow, candle. That order differs from
     * the mode numbers 1..5 used by doClick and modeSetChecked, so index i is not mode i+1.
     */
    private RadioButton fiveColorModes[] = new RadioButton[5];


    private LightReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);

        initView();
        setListener();

        receiver = new LightReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_LIGHT_FRAGMENT_LEVEL);
        filter.addAction(Constant.ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR);
        filter.addAction(Constant.ACTION_LIGHT_COLORACTIVITY_LIGHTMODE);
        registerReceiver(receiver, filter);

    }

    /**
     * Time in milliseconds of the last command let through by sendDelay. It starts at 0, so the
     * first drag event always passes. Color drags and brightness drags share it, so each throttles
     * the other.
     */
    private long last_color_time;

    @Override
    protected void onResume() {
        // Asks the device for its current level, then sends the stored mode again. This keeps the
        // device and the checked radio button in line with the last choice made here.
        SPPService.getInstance().sendData(CmdManager.getLightCurrentLevelCmd());

        int mode = AuroZeroApplication.getInstance().getLastMode();
        sendLightModeCmd(mode);
        modeSetChecked(mode);

        // Only mode 1 resends the stored color. The TimerTask runs on the Timer's background
        // thread, so it posts a message instead of calling sendColorCmd directly. The handler then
        // runs that call on the main thread, where colorPicker may be touched.
        if (mode == 1) {
            task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    // handler将接收到到的消息发送至handleMessage方法中
                }
            };
            timer.schedule(task, 100);// 延时100ms
        }
        super.onResume();
    }

    private void setListener() {
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts StartActivity explicitly and finishes this activity, the same path the
                // hardware back key takes in onKeyDown.
                Intent intent = new Intent(ColorActivity.this,
                        StartActivity.class);
                startActivity(intent);
                ColorActivity.this.finish();

            }
        });

        colorPicker.setOnColorChangeListener(new CircleView.OnColorChangeListener() {
            @Override
            public void onStopTouch(CircleView seekBar) {
                // On release the final color is sent without throttling, so the color at the end
                // of a drag always reaches the device.
                sendColorCmd(colorPicker.getColor());
            }

            @Override
            public void onStartTouch(CircleView seekBar) {

            }

            @Override
            public void onColorChange(CircleView circularSeekBar, int color) {
                // While dragging, at most one color is sent per 200 ms; events in between are
                // dropped.
                if (sendDelay(System.currentTimeMillis())) {
                    sendColorCmd(color);
                }
            }
        });
        colorPicker.setOnLightChangeListener(new CircleView.OnLightChangeListener() {
            @Override
            public void onStopTrackingTouch(CircleView seekBar) {
                // Picker progress 0..360 is scaled to the device range 0..210. For example, 180
                // becomes 105 and 360 becomes 210. lastProgress keeps the value in the 0..210
                // scale.
                sendLightLevelCmd((int) (colorPicker.getProgress() / 360f * 210));
                // The on/off button follows the released level and shows off only at exactly 0.
                lastProgress = (int) (colorPicker.getProgress() / 360f *
                        210);
                if (lastProgress == 0){
                    colorPicker.setOnOffBtState(CircleView.ButtonState.isOff);
                }else {
                    colorPicker.setOnOffBtState(CircleView.ButtonState.isOn);
                }
            }

            @Override
            public void onStartTrackingTouch(CircleView seekBar) {

            }

            @Override
            public void onProgressChanged(CircleView circularSeekBar, int progress, boolean fromUser) {
                // Integer arithmetic truncates: progress 100 gives 21000 / 360 = 58.
                if (sendDelay(System.currentTimeMillis())) {
                    sendLightLevelCmd((progress * 210 / 360));
                }
            }
        });
        colorPicker.setOnSwitchOnOffListener(new CircleView.OnSwitchOnOffListener() {
            @Override
            public void onOffListener(CircleView.ButtonState buttonState) {
                // Switching on restores lastProgress, or 30 when the last recorded level is 0. The
                // same value goes to the picker and to the device.
                if (buttonState == CircleView.ButtonState.isOn){
                    if(lastProgress == 0){
                        colorPicker.setProgress(30);
                        sendLightLevelCmd(30);
                    } else {
                        colorPicker.setProgress(lastProgress);
                        sendLightLevelCmd(lastProgress);
                    }

                } else if(buttonState == CircleView.ButtonState.isOff){
                    // Switching off sets the picker to 0 and sends the on/off command with 0
                    // instead of a level. lastProgress is left alone, so the next switch-on
                    // restores it.
                    colorPicker.setProgress(0);
                    sendOnOffCmd(0);
                }
            }
        });
    }

    private void initView() {
        colorPicker = (CircleView) findViewById(R.id.colorPickerView);
        tvReturn = (TextView) findViewById(R.id.tvReturn);

        sixColorButtons[0] = (ImageView) findViewById(R.id.color1);
        sixColorButtons[1] = (ImageView) findViewById(R.id.color2);
        sixColorButtons[2] = (ImageView) findViewById(R.id.color3);
        sixColorButtons[3] = (ImageView) findViewById(R.id.color4);
        sixColorButtons[4] = (ImageView) findViewById(R.id.color5);
        sixColorButtons[5] = (ImageView) findViewById(R.id.color6);

        fiveColorModes[0] = (RadioButton) findViewById(R.id.normal);
        fiveColorModes[1] = (RadioButton) findViewById(R.id.flashing);
        fiveColorModes[2] = (RadioButton) findViewById(R.id.pulse);
        fiveColorModes[3] = (RadioButton) findViewById(R.id.rainbow);
        fiveColorModes[4] = (RadioButton) findViewById(R.id.candle);
    }

    /**
     * Public with a single View parameter, the form an android:onClick handler takes. Mode ids map
     * to 1 normal, 2 flashing, 3 pulse, 4 candle and 5 rainbow, the same numbers modeSetChecked
     * reads back. Color ids send a fixed color resource.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.normal:
                sendLightModeCmd(1);
                break;
            case R.id.flashing:
                sendLightModeCmd(2);
                break;
            case R.id.pulse:
                sendLightModeCmd(3);
                break;
            case R.id.candle:
                sendLightModeCmd(4);
                break;
            case R.id.rainbow:
                sendLightModeCmd(5);
                break;
            case R.id.color1:
                sendColorCmd(getResources().getColor(R.color.violet));
                break;
            case R.id.color2:
                sendColorCmd(getResources().getColor(R.color.royalblue));
                break;
            case R.id.color3:
                sendColorCmd(getResources().getColor(R.color.limegreen));
                break;
            case R.id.color4:
                sendColorCmd(getResources().getColor(
                        R.color.darkgoldenrod));
                break;
            case R.id.color5:
                sendColorCmd(getResources().getColor(R.color.darkorange));
                break;
            case R.id.color6:
                sendColorCmd(getResources().getColor(R.color.crimson));
                break;
            default:
                break;
        }
    }

    /**
     * 发出改变模式指令
     */
    private void sendLightModeCmd(int mode) {
        // Masking with 0xff keeps the low eight bits, so mode 5 is sent as 0x05. Storing the mode
        // lets onResume and the mode broadcast restore it.
        byte data[] = new byte[1];
        data[0] = (byte) (mode & 0xff);
        SPPService.getInstance().sendData(CmdManager.getSetColorModeCmd(data));
        AuroZeroApplication.getInstance().setLastMode(mode);
    }

    /**
     * 发出改变亮度指令
     */
    private void sendLightLevelCmd(int progress) {
        // Callers pass the 0..210 device level. That fits in one unsigned byte, although Java
        // shows values above 127 as negative.
        byte[] data = new byte[1];
        data[0] = (byte) (progress & 0xff);
        byte[] cmd_data = CmdManager.getSetShapeCmd(data);
        SPPService.getInstance().sendData(cmd_data);
    }

    /**
     * 发出改变颜色指令
     */
    private void sendColorCmd(int color) {
        // Each channel 0..255 is cast to a byte that keeps its bit pattern; for example, red 200
        // is stored as -56, which is 0xC8 on the wire. The order is red, green, blue.
        byte color_byte[] = {(byte) (Color.red(color)), (byte) (Color.green(color)), (byte) (Color.blue(color))};

        byte cmd_data[] = CmdManager.getSetColorCmd(color_byte);

        SPPService.getInstance().sendData(cmd_data);

        // Every path that sends a color, the resume timer included, also records it and moves the
        // picker point.
        AuroZeroApplication.getInstance().setLastColor(color);
        colorPicker.setColorToPoint(color);
    }

    private void sendOnOffCmd(int state) {
        byte[] data = new byte[1];
        data[0] = (byte) (state & 0xff);
        data = CmdManager.getOnAndOffCmd(data);
        SPPService.getInstance().sendData(data);
    }


    /**
     * Lets a call through when at least 200 ms have passed since the last call it let through.
     * Example: with the mark at 1000, a call at 1150 returns false; a call at 1250 returns true
     * and moves the mark to the current time.
     */
    private boolean sendDelay(long time) {
        if (time - last_color_time >= 200) {// 间隔时间超过
            last_color_time = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(ColorActivity.this,
                    StartActivity.class);
            startActivity(intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops a pending resume task from firing after the activity is gone.
        unregisterReceiver(receiver);
        timer.cancel();

        super.onDestroy();
    }

    /**
     * Last brightness on the 0..210 device scale. The picker writes it on release and level
     * broadcasts write it; switching on reads it.
     */
    private int lastProgress;

    public class LightReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Constant.ACTION_LIGHT_FRAGMENT_LEVEL.equals(action)) {
                //灯光亮度改变
                int p = intent.getIntExtra(Constant.EXTRA_LIGHT_FRAGMENT_LEVEL, 210);
                // A missing extra reads as 210, the top of the range, so the button shows on.
                lastProgress = p;
                if (p == 0) {

                    // In mode 5 a level of 0 returns early, leaving the on/off button and the
                    // picker progress unchanged, although lastProgress is already 0.
                    if (AuroZeroApplication.getInstance().getLastMode() == 5) {
                        return;
                    }
                    colorPicker.setOnOffBtState(CircleView.ButtonState.isOff);
                } else {
                    colorPicker.setOnOffBtState(CircleView.ButtonState.isOn);
                }
                colorPicker.setProgress(lastProgress);
                Log.i("Tag", "rainbow--------------------------->"  +
                        lastProgress);
            }

            if (Constant.ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR.equals(action)) {
                //颜色改变
                int[] color = intent
                        .getIntArrayExtra(Constant.EXTRA_ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR);

                // The extra is read as red, green and blue, in that order. The picker point moves,
                // but no command is sent back to the device.
                colorPicker.setColorToPoint(Color.rgb(color[0], color[1], color[2]));

                AuroZeroApplication.getInstance().setLastColor(Color.rgb(color[0], color[1], color[2]));
            }

            if (Constant.ACTION_LIGHT_COLORACTIVITY_LIGHTMODE.equals(action)) {
                //灯光模式
                int mode = intent.getIntExtra(Constant.EXTRA_ACTION_LIGHT_COLORACTIVITY_LIGHTMODE, -1);
                // A missing extra becomes -1, which only re-checks the stored mode. A real mode is
                // checked and stored but not sent to the device.
                if (mode == -1) {
                    modeSetChecked(AuroZeroApplication.getInstance()
                            .getLastMode());
                } else {
                    modeSetChecked(mode);
                    AuroZeroApplication.getInstance().setLastMode(mode);
                }
            }

        }

    }

    /**
     * Mode numbers outside 1..5 leave the radio group unchanged.
     */
    private void modeSetChecked(int mode) {
        switch (mode) {
            case 1:
                ((RadioButton) findViewById(R.id.normal)).setChecked(true);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.flashing)).setChecked(true);
                break;
            case 3:
                ((RadioButton) findViewById(R.id.pulse)).setChecked(true);
                break;
            case 4:
                ((RadioButton) findViewById(R.id.candle)).setChecked(true);
                break;
            case 5:
                ((RadioButton) findViewById(R.id.rainbow)).setChecked(true);
                break;
            default:
                break;
        }
    }

    private TimerTask task;
    private final Timer timer = new Timer();
    /**
     * Created with the activity on the main thread, so its messages are handled there. It resends
     * the stored color for any message, whatever its what value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sendColorCmd(AuroZeroApplication.getInstance().getLastColor());
        }
    };

}
