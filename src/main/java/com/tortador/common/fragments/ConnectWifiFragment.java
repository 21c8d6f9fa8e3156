/*
 * Asks for the password of a named Wi-Fi network, enabling Connect only at 8 or more characters.
 * On Connect, it gets the network's cipher type from WifiActivity.wifiHandle and builds a
 * WifiManagerReceiver with the name, password and type. It then starts the connection, registers
 * the receiver and dismisses. The name comes from setContent, or from saved state when the dialog
 * is recreated.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortador.mr101.R;
import com.tortador.mr101.app.WifiActivity;
import com.tortador.mr101.service.WifiManagerReceiver;
import com.tortador.mr101.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ConnectWifiFragment extends DialogFragment implements View.OnClickListener{
	
	private View root;
	private TextView tv_cancel;
	private TextView connect_bt;
	public TextView tv_check_content;
	private EditText wifi_pwd_et;
	private String contentName;
	private boolean isPassword = true;
	private WifiManagerReceiver wifiManagerReceiver;
	private int currentWifiType = 0;
	
	public static boolean exit = false;
	
    public static final int MSG_CHANGE_WIFI_SUCCESS = 1;
    public static final int MSG_CHANGE_WIFI_FAILURE = 2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.connect_wifi_fragment, container, false);
		init();
		setListener();
		// setContent must be called before the dialog is shown, since the name is only formatted
		// into the prompt here. A dialog the system recreates takes the name from its saved state.
		if (savedInstanceState != null) contentName = savedInstanceState.getString("contentName");
		tv_check_content.setText(String.format(getResources().getString(R.string.wifi_name_password), contentName));		
		return root;
	}	
	
	public void setContent(String content){
		contentName = content;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreateView, so a recreated dialog keeps its network name.
		outState.putString("contentName", contentName);
	}
	private void init(){
		tv_cancel = root.findViewById(R.id.tv_cancel);
		tv_check_content = root.findViewById(R.id.tv_check_content);
		wifi_pwd_et = root.findViewById(R.id.password_et);
		connect_bt = root.findViewById(R.id.tv_confirm);
		wifi_pwd_et.addTextChangedListener(new SearchWather(wifi_pwd_et));
		
	}	
	
	
	private void setListener(){
		tv_cancel.setOnClickListener(this);
		connect_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			// The cipher type is looked up by network name on each press and then passed along
			// with the typed password.
			currentWifiType=WifiActivity.wifiHandle.getCipherType(contentName);			
			wifiManagerReceiver = new WifiManagerReceiver(contentName,wifi_pwd_et.getText().toString(),currentWifiType,WifiActivity.wifiHandle,true, getActivity());		
			wifiManagerReceiver.startConnectWifi();
			wifiManagerReceiver.registerWifiReceiver();
			dismiss();
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
			
		}		
	}
	
	 /**
	  * Removes every character outside the class and trims the ends, so "ab c" becomes "abc".
	  * Inside the class, +-_ forms a range from '+' to '_', which keeps digits, uppercase letters
	  * and the punctuation in that range. Lowercase letters are kept through a-z, while spaces and
	  * non-ASCII characters are removed.
	  */
	 public static String stringFilter(String str) 
			 throws PatternSyntaxException{  
			 String regEx="[^a-zA-Z0-9!#$%&\'()*+-_,./:;<=>?@|{}^~]"; 
			 Pattern p = Pattern.compile(regEx);      
			 Matcher m = p.matcher(str);     
			 return m.replaceAll("").trim();   
	 } 
	 
	 class SearchWather implements TextWatcher {
		 private EditText editText;

			public SearchWather(EditText editText) {
				this.editText = editText;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// The length check runs on the unfiltered text, but a rewrite below calls back
				// into this method and checks the filtered text again.
				String str = editText.getText().toString();
				Log.e("wifiname", str+str.length());
				if(str!=null&&str.length()>=8)
				{
					connect_bt.setEnabled(true);
					connect_bt.setClickable(true);
					connect_bt.setTextColor(getResources().getColor(R.color.wifi_select_bg));
				}
				else
				{
					connect_bt.setEnabled(false);
					connect_bt.setClickable(false);
					connect_bt.setTextColor(getResources().getColor(R.color.wifi_text_bg));
				}
					
				// Dropped characters are removed by rewriting the field and putting the cursor at
				// the end. The rewrite fires this watcher again, which finds nothing more to drop
				// and stops.
				String text = editText.getText().toString();
				String filtered = stringFilter(text);
				if (!text.equals(filtered)) {
					editText.setText(filtered);
					editText.setSelection(filtered.length());
				}

			}


			public void afterTextChanged(Editable s) {

			}
	 }

}
