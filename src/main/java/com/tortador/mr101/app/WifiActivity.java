/*
 * Runs a Wi-Fi settings screen with an on/off toggle and three collapsible sections: a default
 * camera network, nearby networks from the latest scan, and networks saved in the database.
 * onCreate loads the scan results, the current SSID and the saved list, then builds the views,
 * listeners and adapters in that order. Between onResume and onPause a receiver hands scan-result
 * and Wi-Fi-state broadcasts to a Handler, which refreshes the nearby list or the toggle. Tapping
 * a nearby network opens a password dialog. Tapping a saved one starts a connection through a
 * WifiManagerReceiver.
 */
package com.tortador.mr101.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortador.common.fragments.ConnectWifiFragment;
import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.control.WifiHandle;
import com.tortador.mr101.db.WifiDao;
import com.tortador.mr101.model.WifiBean;
import com.tortador.mr101.service.WifiManagerReceiver;
import com.tortador.mr101.util.AnimUtil;
import com.tortador.mr101.util.Log;
import com.tortador.mr101.view.BaseHolder;
import com.tortador.mr101.view.ConnectWifiHolder;
import com.tortador.mr101.view.MyAdapter;
import com.tortador.mr101.view.NearbyWifiHolder;

import java.util.List;

public class WifiActivity extends FragmentActivity implements View.OnClickListener
{
	private static final String TAG = "WifiActivity";

	/**
	 * Static, so they outlive this instance; onDestroy dismisses and clears notificationFragment
	 * only when it is non-null.
	 */
	private static ConnectWifiFragment connectWifiFragment;
	private static NotificationYesFragment notificationFragment;

	private LinearLayout bottom_layout_weight;

	private LinearLayout backLayout;
	private LinearLayout defaultWifiLayout, nearWifiLayout, connectedWifiLayout;
	private TextView aviation_controlTV;
	private ImageView aviation_control_iv, default_wifi_arrowiV, near_wifi_arrowiv, scan_img, connected_wifi_arrow_iv, wifiStateImg;
	private LinearLayout aviation_controlLayout;
	/**
	 * Public static, so other classes can reach this list and the inflater without a reference to
	 * the activity.
	 */
	public static ListView wifi_listview1;
	private ListView wifi_listview2;
	private LinearLayout.LayoutParams paramsWeight1;
	private LinearLayout.LayoutParams paramsWeight2;
	public static LayoutInflater inflater;

	/**
	 * Each flag is true while its section is collapsed. onClick reads a flag to decide whether to
	 * expand, then flips it; the recover methods set it back to true.
	 */
	private boolean isDefaultWifiCollapsed = true;
	private boolean isNearWifiCollapsed = true;
	private boolean isConnectedWifiCollapsed = true;

	/**
	 * Last known Wi-Fi enabled state, set in onResume and checkWifiUI. onClick reads it to choose
	 * between opening and closing Wi-Fi.
	 */
	private boolean isCheckBt = false;// wifi当前打开状态
	
	public static WifiActivity wifiActivity;
	
	private TextView wifiStatTv;
	
	/**
	 * Codes posted by wifiReceiver and dispatched in handler.handleMessage.
	 */
	private static final int MSG_SCAN_RESULTS_AVAILABLE_ACTION = 0;
	private static final int MSG_WIFI_STATE_DISABLED = 1;
	private static final int MSG_WIFI_STATE_ENABLED = 2;

	public static WifiHandle wifiHandle;
	public static WifiDao wifidao;

	public static List<WifiBean> wifiBeans;

	public static String wifiname;
	
	public static List<ScanResult> scanResultList;
	
	private TachApplication tachApp;

	/**
	 * Static so that the static notifyData can reach both adapters; both are null until onCreate
	 * and initData have run.
	 */
	private static ConnectWifiAdapter connectWifiAdapter;
	private static NearbyWifiAdapter nearbyWifiAdapter;
	
	/**
	 * Holds the receiver from the most recent tap on a saved network; onDestroy unregisters it.
	 */
	private WifiManagerReceiver wifiManagerReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi);
		tachApp = TachApplication.getInstance();
		tachApp.addActivity(this);

		// Assigned before WifiHandle.getInstance and WifiDao.getInstance, which both receive it.
		wifiActivity = this;
		
		wifiHandle = WifiHandle.getInstance(wifiActivity);
		
		scanResultList = wifiHandle.getScanResultList();

		inflater = LayoutInflater.from(this);
		wifiname = wifiHandle.getWifiInfo().getSSID().toString();
		wifidao = WifiDao.getInstance(wifiActivity);
		
		// Built before initData, which attaches it to wifi_listview1.
		nearbyWifiAdapter = new NearbyWifiAdapter(scanResultList);
		
		// initView must run first because initListener and initData use the views it finds.
		initView();

		initListener();
		
		initData();
		
		// The filter must exist before onResume registers wifiReceiver with it; onResume always
		// follows onCreate.
		mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		registerReceiver(wifiReceiver, mFilter);
		// Broadcasts are not received while paused, so the toggle image is re-synced from the
		// actual Wi-Fi state on each resume.
		isCheckBt = wifiHandle.isWifiOpen();
		if (isCheckBt)
		{
			wifiStateImg.setImageResource(R.drawable.butn_open);
		} else
		{
			wifiStateImg.setImageResource(R.drawable.butn_close);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(wifiReceiver);
	}

	private void initView()
	{
		bottom_layout_weight = findViewById(R.id.bottom_layout_weight);
		aviation_controlTV = findViewById(R.id.aviation_control_tv);
		aviation_control_iv = findViewById(R.id.aviation_control_iv);
		aviation_controlLayout = findViewById(R.id.aviation_control_Layout);
		default_wifi_arrowiV = findViewById(R.id.default_wifi_arrow_iv);
		near_wifi_arrowiv = findViewById(R.id.Select_near_wifi_arrow_iv);
		scan_img = findViewById(R.id.scan_img);
		connected_wifi_arrow_iv = findViewById(R.id.connected_wifi_arrow_iv);

		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		defaultWifiLayout = findViewById(R.id.default_wifi_layout);
		defaultWifiLayout.setOnClickListener(this);
		nearWifiLayout = findViewById(R.id.select_near_wifi_Layout);
		nearWifiLayout.setOnClickListener(this);
		connectedWifiLayout = findViewById(R.id.connected_wifi_layout);
		connectedWifiLayout.setOnClickListener(this);

		wifi_listview1 = findViewById(R.id.wifi_list1);
		wifi_listview2 = findViewById(R.id.wifi_list2);

		wifiStateImg = findViewById(R.id.wifi_state_img);
		wifiStatTv = findViewById(R.id.wifi_state_tv);
		
		// Builds the two weight params that onClick and recoverDefaultwifiUI later apply.
		setWeight();
	}
	
	public void initData(){
		if (scanResultList != null && scanResultList.size() >= 0)
		{
			wifi_listview1.setAdapter(nearbyWifiAdapter);
		}
		
		// Saved networks come from the database each time initData runs; the adapter is built on
		// this list.
		wifiBeans = wifidao.getAll();
		Log.e("wifilist",wifiBeans.toString());
		connectWifiAdapter = new ConnectWifiAdapter(wifiBeans);
		if (wifiBeans != null && wifiBeans.size() >= 0)
		{
			wifi_listview2.setAdapter(connectWifiAdapter);
		}
	}

	private void initListener()
	{
				
		wifi_listview1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Log.e("position被点击",""+position);
				// position indexes scanResultList, which scanWifiUI replaces and passes to the
				// adapter, keeping the tapped row and the SSID aligned.
				showPasswordEt(scanResultList.get(position).SSID);
			}
		});
		
		wifi_listview2.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Uses the saved bean's name, password and type. The receiver is registered before
				// startConnectWifi is called.
				WifiActivity.this.wifiManagerReceiver = new WifiManagerReceiver(wifiBeans.get(position).getName(), wifiBeans.get(position).getPassword(), wifiBeans.get(position).getType(), wifiHandle, false, WifiActivity.this);
				wifiManagerReceiver.registerWifiReceiver();
				wifiManagerReceiver.startConnectWifi();
			}
		});
		wifiStateImg.setOnClickListener(this);
	}

	private IntentFilter mFilter;
	/**
	 * Called from the handler when a state broadcast arrives. It re-enables the toggle that
	 * onClick disabled and hides the pending status text. When Wi-Fi is off, it also collapses
	 * every section and makes the section headers unclickable.
	 */
	public void checkWifiUI(boolean isChecked){
		Log.d(TAG,"checkWifiUI" + isChecked);
		isCheckBt = isChecked;
		wifiStateImg.setEnabled(true);
		wifiStatTv.setVisibility(View.INVISIBLE);
		if (isChecked)
		{
			defaultWifiLayout.setClickable(true);
			nearWifiLayout.setClickable(true);
			connectedWifiLayout.setClickable(true);
			wifiStateImg.setImageResource(R.drawable.butn_open);

		} else
		{
			wifiStateImg.setImageResource(R.drawable.butn_close);
			recoverDefaultwifiUI();
			recoverSelectNearwifiUI();
			recoverConnectedWifiUI();
			defaultWifiLayout.setClickable(false);
			nearWifiLayout.setClickable(false);
			connectedWifiLayout.setClickable(false);

		}
	}
	
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d(TAG,"wifiReceiver " + intent.getAction());
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
			{
				handler.sendEmptyMessage(MSG_SCAN_RESULTS_AVAILABLE_ACTION);
			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
			{

				// A missing extra defaults to DISABLED. Intermediate states such as enabling or
				// disabling are ignored, so the UI changes only when the state settles.
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
				if (wifistate == WifiManager.WIFI_STATE_DISABLED)
				{
					System.out.println("系统关闭wifi");
					Log.i(TAG, "wifistate WIFI_STATE_" + " " + " DISABLED");
					handler.sendEmptyMessage(MSG_WIFI_STATE_DISABLED);
				} else if (wifistate == WifiManager.WIFI_STATE_ENABLED)
				{
					System.out.println("系统开启wifi");
					Log.i(TAG, "wifistate WIFI_STATE_ENABLED");
					handler.sendEmptyMessage(MSG_WIFI_STATE_ENABLED);
				} 
			}

		}

	};
	
		/**
		 * Created with the no-argument constructor during field initialisation on the main thread,
		 * so messages are handled there and can touch views.
		 */
		private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCAN_RESULTS_AVAILABLE_ACTION:
				Log.d(TAG, "MSG_SCAN_RESULTS_AVAILABLE_ACTION");
				scanWifiUI();
				break;
			case MSG_WIFI_STATE_DISABLED:
				Log.w(TAG, "msg.what MSG_WIFI_STATE_DISABLED ");
				checkWifiUI(false);
				break;
			case MSG_WIFI_STATE_ENABLED:
				Log.w(TAG, "msg.what MSG_WIFI_STATE_ENABLED ");
				checkWifiUI(true);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.back_layout)
		{
			onBackPressed();
		} else if (id == R.id.default_wifi_layout)
		{
			// Opening the default section first collapses the other two. Example: with the flag
			// true, the section gets weight 1, a down arrow and a visible control row, and the
			// flag becomes false. A second tap gives weight 2, hides the row and sets the flag
			// back to true.
			isConnectedWifiCollapsed = true;
			isNearWifiCollapsed = true;
			scan_img.clearAnimation();
			recoverSelectNearwifiUI();
			recoverConnectedWifiUI();
			defaultWifiLayout.setSelected(isDefaultWifiCollapsed);
			bottom_layout_weight.setLayoutParams(isDefaultWifiCollapsed ? paramsWeight1 : paramsWeight2);
			default_wifi_arrowiV.setImageResource(isDefaultWifiCollapsed ? R.drawable.arrow_white_below : R.drawable.arrow_src_right);
			aviation_controlLayout.setVisibility(isDefaultWifiCollapsed ? View.VISIBLE : View.GONE);
			aviation_control_iv.setVisibility(isDefaultWifiCollapsed ? View.VISIBLE : View.GONE);
			// The label is updated only when camera info and its Wi-Fi name are both non-null.
			if (tachApp.getCameraInfo() != null)
			{
				if (tachApp.getCameraInfo().getWifiName() != null)
				{
					aviation_controlTV.setText(tachApp.getCameraInfo().getWifiName());
				}
			}
			isDefaultWifiCollapsed = isDefaultWifiCollapsed ? false : true;

		} else if (id == R.id.select_near_wifi_Layout)
		{
			if (isNearWifiCollapsed)
			{
				// Expanding starts a scan and a rotating icon. The SCAN_RESULTS broadcast later
				// reaches scanWifiUI, which stops the icon and refreshes the list because the flag
				// flips at the end of this branch.
				wifiHandle.startScan();
				scan_img.startAnimation(AnimUtil.getInstance(this).getRotateExitAnim());
			} else
			{
				scan_img.clearAnimation();
			}
			recoverDefaultwifiUI();
			recoverConnectedWifiUI();
			near_wifi_arrowiv.setImageResource(isNearWifiCollapsed ? R.drawable.arrow_white_below : R.drawable.arrow_src_right);
			wifi_listview1.setVisibility(isNearWifiCollapsed ? View.VISIBLE : View.GONE);
			// While the nearby list is open, the saved-network header and the bottom layout are
			// hidden to give the list room.
			connectedWifiLayout.setVisibility(isNearWifiCollapsed ? View.GONE : View.VISIBLE);
			bottom_layout_weight.setVisibility(isNearWifiCollapsed ? View.GONE : View.VISIBLE);
			nearWifiLayout.setSelected(isNearWifiCollapsed);
			isNearWifiCollapsed = isNearWifiCollapsed ? false : true;

		} else if (id == R.id.connected_wifi_layout)
		{
			// Collapses the default section inline but leaves the nearby section as it is.
			scan_img.clearAnimation();
			defaultWifiLayout.setSelected(false);
			default_wifi_arrowiV.setImageResource(R.drawable.arrow_src_right);
			aviation_controlLayout.setVisibility(View.GONE);
			aviation_control_iv.setVisibility(View.GONE);
			isDefaultWifiCollapsed = true;

			bottom_layout_weight.setVisibility(isConnectedWifiCollapsed ? View.GONE : View.VISIBLE);
			connectedWifiLayout.setSelected(isConnectedWifiCollapsed);
			connected_wifi_arrow_iv.setImageResource(isConnectedWifiCollapsed ? R.drawable.arrow_white_below : R.drawable.arrow_src_right);
			wifi_listview2.setVisibility(isConnectedWifiCollapsed ? View.VISIBLE : View.GONE);
			isConnectedWifiCollapsed = isConnectedWifiCollapsed ? false : true;

		} else if (id == R.id.wifi_state_img)
		{
			// The toggle stays disabled until a state broadcast makes checkWifiUI re-enable it.
			// The section headers are locked meanwhile as well.
			wifiStateImg.setEnabled(false);
			if (!isCheckBt)
			{
				wifiHandle.openWifi();
				isConnectedWifiCollapsed = true;
				isNearWifiCollapsed = true;
				isDefaultWifiCollapsed = true;
				wifiStatTv.setText(R.string.open_wifi);
			} else
			{
				wifiHandle.closeWifi();
				recoverDefaultwifiUI();
				recoverSelectNearwifiUI();
				recoverConnectedWifiUI();
				wifiStatTv.setText(R.string.close_wifi);
			}
			wifiStatTv.setVisibility(View.VISIBLE);
			defaultWifiLayout.setClickable(false);
			nearWifiLayout.setClickable(false);
			connectedWifiLayout.setClickable(false);
			// isCheckBt has not changed yet, so this shows the current state. checkWifiUI swaps
			// the image once the change is confirmed.
			wifiStateImg.setImageResource(isCheckBt ? R.drawable.butn_open : R.drawable.butn_close);

		}
	}

	/**
	 * Refreshes only while the nearby list is expanded (isNearWifiCollapsed false). Results that
	 * arrive while it is collapsed are not shown until a later scan.
	 */
	public void scanWifiUI()
	{
		if (!isNearWifiCollapsed)
		{
			scan_img.clearAnimation();
			// Re-reads the handle's results and swaps them into the adapter, so the list reflects
			// the newest scan.
			scanResultList = wifiHandle.getScanResultList();
			Log.d(TAG,"scanWifiUI of result size " +scanResultList.size());
			nearbyWifiAdapter.setData(scanResultList);
			nearbyWifiAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Static refresh of both lists. It requires onCreate and initData to have created both
	 * adapters first.
	 */
	public static void notifyData(){
		connectWifiAdapter.notifyDataSetChanged();
		nearbyWifiAdapter.notifyDataSetChanged();
	}
	
	public void setWeight()
	{
		// A height of 0 with a weight lets the parent LinearLayout share its space by weight.
		// Weight 1 applies while the default section is expanded, weight 2 otherwise.
		paramsWeight1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		paramsWeight1.weight = 1;
		paramsWeight2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		paramsWeight2.weight = 2;
	}
	
	/**
	 * Shows a dialog carrying the SSID under the tag "fix_type". A new fragment is created on
	 * every tap.
	 */
	public void showPasswordEt(String wifiname){
		connectWifiFragment = new ConnectWifiFragment();
		connectWifiFragment.setContent(wifiname);
		connectWifiFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
		connectWifiFragment.show(getSupportFragmentManager(), "fix_type");
	}

	/**
	 * Resets the default section to collapsed, including the weight of 2.
	 */
	public void recoverDefaultwifiUI(){
		defaultWifiLayout.setSelected(false);
		bottom_layout_weight.setLayoutParams(paramsWeight2);
		default_wifi_arrowiV.setImageResource(R.drawable.arrow_src_right);
		aviation_controlLayout.setVisibility(View.GONE);
		aviation_control_iv.setVisibility(View.GONE);
		isDefaultWifiCollapsed = true;
	}
	
	/**
	 * Undoes what expanding the nearby list hid: the bottom layout and the saved-network header
	 * become visible again.
	 */
	public void recoverSelectNearwifiUI(){
		nearWifiLayout.setSelected(false);
		near_wifi_arrowiv.setImageResource(R.drawable.arrow_src_right);
		wifi_listview1.setVisibility(View.GONE);
		bottom_layout_weight.setVisibility(View.VISIBLE);
		connectedWifiLayout.setVisibility(View.VISIBLE);
		isNearWifiCollapsed = true;
	}
	
	public void recoverConnectedWifiUI(){
		connectedWifiLayout.setSelected(false);
		wifi_listview2.setVisibility(View.GONE);
		connected_wifi_arrow_iv.setImageResource(R.drawable.arrow_src_right);
		isConnectedWifiCollapsed = true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the layout params, any open notification dialog, and the receiver from the last
		// saved-network tap.
		if (paramsWeight1 != null && paramsWeight2 != null)
		{
			paramsWeight1 = null;
			paramsWeight2 = null;
		}
		if (notificationFragment != null)
		{
			notificationFragment.dismiss();
			notificationFragment = null;
		}
		if (wifiManagerReceiver != null)
		{
			wifiManagerReceiver.unregisterReceiver();
			wifiManagerReceiver = null;
		}
	}

	class ConnectWifiAdapter extends MyAdapter<WifiBean>
	{

		public ConnectWifiAdapter(List<WifiBean> data)
		{
			super(data);
		}

		@Override
		public BaseHolder<WifiBean> getHolder(int position)
		{
			// Reads the item from the static wifiBeans, the same list the adapter was constructed
			// with in initData.
			WifiBean wifiBean = wifiBeans.get(position);
			return new ConnectWifiHolder(wifiBean);
		}

	}

	class NearbyWifiAdapter extends MyAdapter<ScanResult>
	{

		public NearbyWifiAdapter(List<ScanResult> data)
		{
			super(data);
		}

		@Override
		public BaseHolder<ScanResult> getHolder(int position)
		{
			// Returns a fresh holder without an item; position is not used here.
			return new NearbyWifiHolder();
		}

	}
	
}
