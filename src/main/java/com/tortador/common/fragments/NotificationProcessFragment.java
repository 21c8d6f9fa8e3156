/*
 * Message dialog whose text is given either as a string resource id or as a plain string. Both are
 * stored until onCreateView writes them into tv_exit_app. The string wins when both are set, since
 * it is applied second, and a resource id of 0 counts as none. isShow is a flag for the caller to
 * set and read; the dialog does not use it.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortador.mr101.R;

public class NotificationProcessFragment extends DialogFragment {
	
	private View root;
	private TextView tv_exit_app;
	public static boolean exit = false;
	private String sText;
	private int text;
	private boolean isShow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.notification_process,container, false);
		init();
		if(text !=0)
		{
			tv_exit_app.setText(text);
		}
		if(sText!=null)
		{
			tv_exit_app.setText(sText);
		}
		return root;
	}

	public void setContent(int text) {
		this.text = text;
	}
	
	public int getText() {
		return text;
	}
	
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public void setContent(String text) {
		this.sText = text;
	}
	private void init() {
		tv_exit_app = root.findViewById(R.id.tv_exit_app);
	}
}
