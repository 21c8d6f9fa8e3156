/*
 * Shows the help menu, whose rows open a bundled PDF guide or manual in PdfActivity, the video
 * list, or an about dialog. Taps on the about row run as a chain: each tap cancels the pending
 * dialog runnable, increments clickCount and posts the runnable again one second later, so a burst
 * of taps yields one dialog. A fifth tap in a row flips the test flag in shared preferences and
 * starts or stops LogToFile instead. The dialog lists the app version and camera firmware version,
 * plus two further versions when test mode is on. onPause and onResume manage the pending runnable
 * and the tap counter.
 */
package com.tortador.mr101.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.util.LogToFile;
import com.tortador.mr101.util.SharedPreferencesUtil;

public class HelpActivity extends FragmentActivity implements View.OnClickListener{
	
	private static final String TAG = "HelpActivity";
	private LinearLayout backLayout,quick_use_layout,novice_guide_layout,product_manual_layout,about_me_layout;
	/**
	 * Read from a string resource in onCreate; startUriIntent parses it as the URI handed to an
	 * ACTION_VIEW intent.
	 */
	private String html;
	
	private final static int MSG_CONNECT_SUCCESS = 0;
	private final static int MSG_CONNECT_FAIL = 1;
	private final static int MSG_UPDAT_SUCCESS = 2;
	private final static int MSG_UPDAT_FAIL = 3;
	private final static int UPDATE_TEXT_VIEW = 4;
	
	/**
	 * Taps on the about row in the current burst; reset to 0 when the delayed dialog runs, on the
	 * fifth tap, and on every resume.
	 */
	private int clickCount;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);	
		TachApplication.getInstance().addActivity(this);
		html = getString(R.string.http_com);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A dialog that onPause held back is shown now. Taps from an earlier visit never count
		// toward the five.
		if (clickCount > 0) {
			about_me_layout.postDelayed(showAboutMeDialog, 1000);
		}
		clickCount = 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is not shown while the screen is away; a tap still pending leaves clickCount set.
		about_me_layout.removeCallbacks(showAboutMeDialog);
	}

	public void initView() {
		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		quick_use_layout = findViewById(R.id.quick_use_layout);
		quick_use_layout.setOnClickListener(this);
		novice_guide_layout = findViewById(R.id.novice_guide_layout);
		novice_guide_layout.setOnClickListener(this);
		product_manual_layout = findViewById(R.id.product_manual_layout);
		product_manual_layout.setOnClickListener(this);
	    about_me_layout = findViewById(R.id.about_me_layout);
	    about_me_layout.setOnClickListener(this);
	}
		
	/**
	 * Hands the html address to whichever activity handles ACTION_VIEW for it; startActivity
	 * throws ActivityNotFoundException if none does.
	 */
	public void startUriIntent()
    {  
        Intent intent = new Intent();  
        intent.setAction("android.intent.action.VIEW");    
        Uri content_html = Uri.parse(html);  
        intent.setData(content_html);   
        startActivity(intent);
    }
	
	/**
	 * Only one copy is ever pending, because onClick removes it before posting again; for example,
	 * three taps 0.4 s apart give one dialog 1 s after the third tap.
	 */
	private Runnable showAboutMeDialog = new Runnable(){
        @Override
        public void run() {
            clickCount = 0;
            showDialog();
        }
    }; 
    
    public void showDialog() {        
        String appName = getString(R.string.app_name);
        
        PackageManager packageManager = getPackageManager(); 
        // getPackageName()是你当前类的包名，0代表是获取版本信息  
        PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
        // A failed package lookup leaves packInfo null, and the version then shows the "unknown"
        // string.
        String appVersion = packInfo == null ? getString(R.string.unknown) : "V" + packInfo.versionName;
        // Camera info is held by the application object; while it is null the firmware version
        // also shows as unknown.
        String firmwareVersion = TachApplication.getInstance().getCameraInfo() == null ? getString(R.string.unknown) : "V" + TachApplication.getInstance().getCameraInfo().getVersion() ;
   
        String content = null;
        // The test format string takes five arguments and the normal one takes three, so each
        // resource must have that many placeholders.
        if (SharedPreferencesUtil.isTest(this)) {
        	String contentFormate = getString(R.string.about_me_text_test);
        	String flyControlVersion = TachApplication.getInstance().getVersionInfo() == null ? getString(R.string.unknown) : "V" + TachApplication.getInstance().getVersionInfo().getFlyControlVersion();
        	String opticalFlowVersion = TachApplication.getInstance().getVersionInfo() == null ? getString(R.string.unknown) : "V" + TachApplication.getInstance().getVersionInfo().getOpticalFlowVersion();
            content = String.format(contentFormate, appName, appVersion, firmwareVersion, flyControlVersion, opticalFlowVersion);
        } else {
        	String contentFormate = getString(R.string.about_me_text);
        	content = String.format(contentFormate, appName, appVersion, firmwareVersion);
        }
        
        NotificationYesFragment notificationFragment = new NotificationYesFragment();
        notificationFragment.setContent(content);
        notificationFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
        notificationFragment.show(getSupportFragmentManager(),
				"fix_type");
    }

    @Override
    public void onClick(View v) {
		// Both PDF rows open the same PdfActivity and differ only in the asset file name and title
		// passed as extras.
		switch(v.getId()){
		case R.id.back_layout:
			onBackPressed();
			break;

		case R.id.quick_use_layout:
			Intent quick_use_intent = new Intent(this,PdfActivity.class);
			quick_use_intent.putExtra(PdfActivity.PDF_FILE_NAME, "guide.pdf");
			quick_use_intent.putExtra(PdfActivity.TITLE_NAME, getString(R.string.quick_start_guide));
			startActivity(quick_use_intent);
			break;
		case R.id.novice_guide_layout:
			Intent novice_guide_intent = new Intent(this,VideolistActivity.class);
			startActivity(novice_guide_intent);
			break;
		case R.id.product_manual_layout:
			Intent product_manual_intent = new Intent(this,PdfActivity.class);
			product_manual_intent.putExtra(PdfActivity.PDF_FILE_NAME, "introduction.pdf");
			product_manual_intent.putExtra(PdfActivity.TITLE_NAME, getString(R.string.product_manual));
			startActivity(product_manual_intent);
			break;
		case R.id.about_me_layout:
		    // Cancelling first makes this tap restart the one-second wait rather than add a second
		    // dialog.
		    about_me_layout.removeCallbacks(showAboutMeDialog);
		    clickCount++;
		    // five quick taps toggle test mode, otherwise the about dialog is shown
		    if (clickCount == 5) {
    		    // Turning test mode off stops the logger only if it is running; turning it on
    		    // calls init before start.
    		    if (SharedPreferencesUtil.isTest(this)) {
    		        SharedPreferencesUtil.setTest(this, false);
    		        
    		        if (LogToFile.getInstance().isRunning()) {
    		            LogToFile.getInstance().stop();
    		        }
    		        
    		        Toast.makeText(this, R.string.test_close, Toast.LENGTH_LONG).show();
    		     } else {
    		        SharedPreferencesUtil.setTest(this, true);
    		        
    		        LogToFile.getInstance().init(this);
                    LogToFile.getInstance().start();
    		        
    		        Toast.makeText(this, R.string.test_start, Toast.LENGTH_LONG).show();
    		     }
    		    // Nothing is posted on this path, so no dialog follows the fifth tap, and the next
    		    // burst counts from zero.
    		    clickCount = 0;
		    } else {
		        // The dialog appears only if no further tap arrives within one second.
		        about_me_layout.postDelayed(showAboutMeDialog, 1000);
		    }
			break;
		default:
		break;
		}
	}
    
}
