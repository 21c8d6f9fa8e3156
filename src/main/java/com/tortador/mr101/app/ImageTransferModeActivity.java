/*
 * Lets the user choose one of three image transfer modes: ACS, FCS or RA. Tapping a mode row
 * writes the mode both to the application object and to shared preferences, and then refreshes the
 * marks. setModeImage reads only the application's mode, so the application must be updated before
 * the marks are redrawn. Each of the three known modes shows its own image and hides the other
 * two.
 */
package com.tortador.mr101.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortador.imagetransfer.model.ImageTranferMode;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.util.SharedPreferencesUtil;

public class ImageTransferModeActivity extends Activity implements View.OnClickListener{
	
	
	private static final String TAG = "ImageTransferModeActivity";
	private LinearLayout backLayout,acsLayout,fcsLayout,raLayout;
	private ImageView acsImage,fcsImage,raImage;
	private TachApplication tachApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagetransfermode);
		tachApp = TachApplication.getInstance();
		tachApp.addActivity(this);
		initView();
		setModeImage();
	}

	
	/**
	 * For ACS, FCS or RA exactly one mark is visible; any other value leaves every visibility as
	 * it was.
	 */
	private void setModeImage() {
		switch(tachApp.getImageTranferMode())
		{
		   case ACS : 
			   acsImage.setVisibility(View.VISIBLE);
			   fcsImage.setVisibility(View.INVISIBLE);
			   raImage.setVisibility(View.INVISIBLE);
			   break;
		   case FCS : 
			   acsImage.setVisibility(View.INVISIBLE);
			   fcsImage.setVisibility(View.VISIBLE);
			   raImage.setVisibility(View.INVISIBLE);
			   break;
		   case RA : 
			   acsImage.setVisibility(View.INVISIBLE);
			   fcsImage.setVisibility(View.INVISIBLE);
			   raImage.setVisibility(View.VISIBLE);
			   break;
		   default:
			   break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		
		acsLayout = findViewById(R.id.acs_layout);
		acsLayout.setOnClickListener(this);
		
		fcsLayout = findViewById(R.id.fcs_layout);
		fcsLayout.setOnClickListener(this);
		
		raLayout = findViewById(R.id.ra_layout);
		raLayout.setOnClickListener(this);
		
		acsImage = findViewById(R.id.acs_image);
		fcsImage = findViewById(R.id.fcs_image);
		raImage = findViewById(R.id.ra_image);
	}

	@Override
    public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.acs_layout:
			// The application object is set first because setModeImage reads from it; the
			// preferences write stores the same value in shared preferences.
			tachApp.setImageTranferMode(ImageTranferMode.ACS);
			SharedPreferencesUtil.setImageTranferMode(this,ImageTranferMode.ACS);
			setModeImage();
			break;
        case R.id.fcs_layout:
        	tachApp.setImageTranferMode(ImageTranferMode.FCS);
        	SharedPreferencesUtil.setImageTranferMode(this,ImageTranferMode.FCS);
        	setModeImage();
			break;
        case R.id.ra_layout:
        	tachApp.setImageTranferMode(ImageTranferMode.RA);
        	SharedPreferencesUtil.setImageTranferMode(this,ImageTranferMode.RA);
        	setModeImage();
			break;
		default:
			break;
		}
		
	}

    
}
