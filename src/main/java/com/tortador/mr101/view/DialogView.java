/*
 * Shows a full-screen loading dialog, a message dialog and a reused toast, all through static
 * methods and static fields. The constructor must run first: it stores the Context, which must be
 * an Activity, and the display size in pixels that the loading dialog uses. Each show call builds
 * a new Dialog and stores it in a static field, replacing the earlier reference. The matching
 * dismiss method therefore only reaches the most recently shown dialog.
 */
package com.tortador.mr101.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.mr101.R;
import com.tortador.mr101.util.Log;

/**
 * 提示类
 * 
 */
public class DialogView {

	private static final String TAG = "DialogView";
	
	
	private static Dialog loadingDialog = null;
	private static Dialog tipDialog = null;
	private static DialogView dialogView = null;
	/**
	 * Shared by every static method. Each new DialogView replaces it, along with width and height.
	 */
	private static Context context = null;
	private static int width = 0;
	private static int height = 0;
	
	private static FrameLayout loadingLayout;
	private static View loadingView;
	private static LoadView loadImg;
	private static TextView tipTextView;
	private static Button submit;
	
	
	private static Toast mToast = null;
	

	/**
	 * @Description: 构造方法,初始化
	 */
	public DialogView(Context context) {
		this.context = context;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

	}

	/**
	 * 只有背景图片的Dialog
	 */
	public static void showLoadingDialog(String msg, final SumbitOnClickListener sumbitOnClickListener) {
			
		LayoutInflater inflater = LayoutInflater.from(context);
		loadingView = inflater.inflate(R.layout.dialog_load_view, null);
		loadingLayout = loadingView.findViewById(R.id.dialog_view);
		loadImg = loadingView.findViewById(R.id.load_img);
		
		// A back press cancels the dialog and calls the listener's onCancel, but touches outside
		// are ignored. The listener must be non-null whenever the dialog can be cancelled.
		loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Sized to the full display size in pixels measured in the constructor.
		loadingDialog.setContentView(loadingLayout, new LinearLayout.LayoutParams(width, height));
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				sumbitOnClickListener.onCancel(dialogInterface);
			}
        });
		loadingDialog.show();
	}
	/**
	 * 带布局的提示Dialog
	 */
	public static void showTextDialog(String msg,  final SumbitOnClickListener sumbitOnClickListener) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		loadingView = inflater.inflate(R.layout.dialog_view, null);
		loadingLayout = loadingView.findViewById(R.id.dialog_view);
		tipTextView = loadingView.findViewById(R.id.content_tv);
	    submit = loadingView.findViewById(R.id.submit_btn);
		
		tipDialog = new Dialog(context, R.style.loading_dialog);
		tipDialog.setCancelable(true); 
		tipDialog.setCanceledOnTouchOutside(false);
		// Unlike the loading dialog, this one fills its parent instead of using the stored display
		// size.
		tipDialog.setContentView(loadingLayout, new LinearLayout.LayoutParams( android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
				  android.view.ViewGroup.LayoutParams.MATCH_PARENT));       
		tipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				sumbitOnClickListener.onCancel(dialogInterface);
			}
		});		
		tipTextView.setText(msg);
		tipDialog.show();
	}

	public static void showToast(Context context, CharSequence text, int duration) {
		// One Toast is kept and updated, so rapid calls replace the visible text rather than queue
		// up. It keeps the Context from the first call.
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		
		mToast.show();
	}

	/**
	 * 退出提示Dialog
	 */
	public static void dimssTipDialog() {
		// Only a showing dialog is dismissed and cleared. A dialog that is not showing keeps its
		// reference.
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.dismiss();
			tipDialog = null;
		}
	}
	
	/**
	 * 释放加载Dialog的引用
	 */
	public static void dimssLoadingDialog() {
		// Dismisses whenever a reference exists, whether the dialog is showing or not. It then
		// drops the reference, so a second call does nothing.
		if (loadingDialog != null) {
			Log.d(TAG, "dimssLoadingDialog is showing");
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		Log.d(TAG, "dimssLoadingDialog end");
	}
	
	/**
	 * Dialog取消时的回调
	 */
	public interface SumbitOnClickListener {
		void onCancel(DialogInterface dialogInterface);
	}
	
	

}
