/*
 * Shows the brightness dial and keeps it in step with the device over SPPService. Each onResume
 * sends a fixed color, asks for the current light level, measures the SeekCircleView's on-screen
 * circle into the static circleData, and resends the last saved yellow level.
 * Constant.ACTION_LIGHT_FRAGMENT_LEVEL broadcasts are turned by LightReceiver into the dial's
 * angle; that receiver is active from onCreate to onDestroy.
 */
package com.renrelio.aurazero.fragment.colorlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.renrelio.aurazero.AuroZeroApplication;
import com.renrelio.aurazero.Constant;
import com.renrelio.aurazero.R;
import com.renrelio.aurazero.ZeroActivity;
import com.renrelio.aurazero.activity.ColorActivity;
import com.renrelio.aurazero.bluetooth.CmdManager;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.util.Logg;
import com.renrelio.aurazero.widget.SeekCircleView;

public class LightFragment extends Fragment {


	public static final String TAG = "octopus.LightFragment";
	private LightReceiver receiver;
	private SeekCircleView seek_view;
	private Button colorButton;
	/**
	 * Static, so the last measured circle is shared by every instance and outlives the fragment;
	 * the layout callback below writes it.
	 */
	public static CircleData circleData = new CircleData();
	long last_color_time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new LightReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_LIGHT_FRAGMENT_LEVEL);
		// Registered on the host Activity, so onDestroy must unregister through the same Activity;
		// level broadcasts still arrive while the fragment is paused.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * 发送设置灯关亮度
	 */
	private void sendLightLevelCmd(int level) {
		// Only the low 8 bits are kept: a level of 300 is sent as 44 (300 - 256), and 128–255
		// become negative Java bytes with the same bit pattern.
		byte[] data = new byte[]{(byte) (level & 0xff)};
		byte[] cmd_data = CmdManager.getSetShapeCmd(data );
		SPPService.getInstance().sendData(cmd_data);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with the application context, so the view takes the application's theme, not
		// the Activity's; attachToRoot is false because the fragment manager adds the returned
		// view.
		View rootView = LayoutInflater.from(AuroZeroApplication.getInstance()).inflate(R.layout.fragment_light, container, false);
		seek_view = (SeekCircleView) rootView.findViewById(R.id.seek_view);
		colorButton = (Button) rootView.findViewById(R.id.button1);
		TextView tvReturn = (TextView) rootView.findViewById(R.id.tvReturn);
		colorButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ColorActivity.class);
				startActivity(intent);
			}
		});
		tvReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(getActivity(),ZeroActivity.class);
			    startActivity(intent);
			    // Finishing the host after starting ZeroActivity drops this screen from the back
			    // stack.
			    getActivity().finish();
			}
		});
		
		return rootView;
	}
	
	/**
	 * 发送黄色灯亮度
	 */
	private void sendYellowLightCmd(int progress) {
		byte[] data = new byte[]{(byte) (progress & 0xff)};
		byte[] cmd_data = CmdManager.getSetYellowLightCmd(data);
		SPPService.getInstance().sendData(cmd_data);
	}
	@Override
	public void onResume() {
		super.onResume();
		Logg.i(TAG, "发送数据");
		//1： 颜色
				byte[] color_byte = new byte[3];
				// Color.red/green/blue return 0–255; the byte cast keeps the bit pattern, e.g. 255
				// becomes -1 (0xFF).
				color_byte[0] =(byte) Color.red(getResources().getColor(R.color.whileColor));
				color_byte[1] = (byte) Color.green(getResources().getColor(R.color.whileColor));
				color_byte[2] = (byte) Color.blue(getResources().getColor(R.color.whileColor));
				byte[] cmd_data = CmdManager.getSetColorCmd(color_byte);
				SPPService.getInstance().sendData(cmd_data);
				
		//2:亮度
		SPPService.getInstance().sendData(CmdManager.getLightCurrentLevelCmd());
		
		//3:计算seekCircle 的 中心，半径
		calculateCenterOfSeekCircle();
		
		//4:发送黄色灯
		sendYellowLightCmd( AuroZeroApplication.getInstance().getLastYellowColorLev());
		
	}



	/**
	 * Adds a one-shot layout listener; since onResume calls this each time, every resume adds one
	 * more listener, which removes itself after the next layout pass.
	 */
	private void calculateCenterOfSeekCircle() {
		// 1. 获得seek_view的ViewTreeObserver
		ViewTreeObserver vto = seek_view.getViewTreeObserver();    
	
		// 2. 注册一个回调函数，当某个View完成layout后会执行这个回调函数
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {    
		  @Override    
		   public void onGlobalLayout() {    
			  
		  // 3. 移除ViewTreeObserver中注册的回调函数
		   seek_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);    
	
		   //4.  基于已绘制的View
		   int measuredWidth = seek_view.getMeasuredWidth();    
		   int[] screen_location = new int[2];
		   seek_view.getLocationOnScreen(screen_location);
		   
		   // Only the width is used, so the view is treated as a square: a 600-px-wide view at
		   // screen (40, 300) gives radius 300 and centre (340, 600).
		   float radius = (float) (measuredWidth / 2.0);
		   circleData.setRadius(radius);
		   circleData.setCenterX(screen_location[0]+radius);
		   circleData.setCenterY(screen_location[1]+radius);
		   } });
		
	}



	public class LightReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Constant.ACTION_LIGHT_FRAGMENT_LEVEL.equals(action)){
				// 210 is used when the broadcast has no level extra; the value goes to
				// setCurrentAngle unscaled.
				int level = intent.getIntExtra(Constant.EXTRA_LIGHT_FRAGMENT_LEVEL, 210);
				Logg.i(TAG, "收到广播 : 灯光亮度 : " + level);
				seek_view.setCurrentAngle(level);
			}
		}
		
		
	}
	
	
}
