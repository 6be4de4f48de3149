/*
 * Hosts the light settings as a ViewPager holding a single LightFragment, and checks the device
 * link on each resume. If the system reports no A2DP-connected device, it shows a dialog.
 * Otherwise it starts an SPP connection to that device when SPPService is disconnected.
 */
package com.renrelio.aurazero.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.renrelio.aurazero.R;
import com.renrelio.aurazero.ZeroActivity;
import com.renrelio.aurazero.bluetooth.A2dpService;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.fragment.colorlight.LightFragment;
import com.renrelio.aurazero.util.Logg;
import com.renrelio.aurazero.util.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯光设置主页面
 */
public class LightColorActivity extends FragmentActivity {

    public static final String TAG = "octopus." + LightColorActivity.class.getSimpleName();
    /**
     * Serves pages straight from fragmentList, so the list must be filled before the adapter is
     * set, as initViewPager does.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the index plus a suffix, for example "0 Fragment" for the only page.
            return position+" Fragment";
        }


    }

    private List<Fragment> fragmentList;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_color);
        initViewPager();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back after the audio link is made retries the SPP
        // connection.
        BluetoothDevice device = A2dpService.getInstance().getSysA2dpConnected();
        if (device == null) {
            MyDialog dialog = new MyDialog(this, getResources().getString(R.string.pop_a2dp_not_connect));
            dialog.show();
        } else {

            // Only a disconnected link triggers connectDevice; any other state is left as is.
            if (SPPService.getInstance().getCurrentState() == SPPService.BT_STATE_DISCONNECTED) {
                SPPService.getInstance().connectDevice(device);
            }

            Logg.i(TAG, "spp 状态=" + SPPService.getInstance().getCurrentState());
        }
    }

    public void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragmentList = new ArrayList<Fragment>();
        Fragment fragLight = new LightFragment();
        fragmentList.add(fragLight);
        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back starts ZeroActivity and finishes this activity before the key is passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(LightColorActivity.this,
                    ZeroActivity.class);
            startActivity(intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
