/*
 * Shows a text message in a dialog with a confirm button. Tapping confirm dismisses the dialog and
 * then runs the confirm handler if one is set. setContent may be called before or after the view
 * exists: the text is stored and applied in onCreateView, and it is also written directly once
 * tv_check_content is found.
 */
package com.tortador.common.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortador.mr101.R;

public class CheckFragment extends DialogFragment{
	
	private View root;
	private TextView tv_comfirm;
	public TextView tv_check_content;
	
	private Handler confirmHandler ;
	private Handler cancelHandler ;
	public static boolean exit = false;
	private String content;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.sensor_check, container, false);
		init();
		setListener();
		tv_check_content.setText(content);		
		return root;
	}	
	
	public void setContent(String content){
		this.content = content;
		if(tv_check_content != null){
			tv_check_content.setText(content);
		}
		
	}
	private void init(){
		tv_comfirm = root.findViewById(R.id.tv_confirm);
		tv_check_content = root.findViewById(R.id.tv_check_content);
	}	
	
	
	public void setConfirmHandler(Handler confirmHandler){
		this.confirmHandler = confirmHandler;
	}
	
	private void setCancelHandler(Handler cancelHandler){
		this.cancelHandler = cancelHandler;
	}	
	
	private void setListener(){
		tv_comfirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CheckFragment.this.dismiss();
				if(confirmHandler != null)
					confirmHandler.process();
			}
			
		});
	}
	
	/**
	 * Confirm callback with no arguments, so the caller must already hold any state it needs.
	 */
	public interface Handler{
		public void process();
	}
	
}
