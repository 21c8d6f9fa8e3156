/*
 * Lists the guide videos and opens NoviceGuideActivity for the one tapped. video_name and video_id
 * are parallel arrays: list row n shows an entry built from video_name[n], and a tap on row n
 * sends video_id[n]. Both arrays hold nine entries, so positions run from 0 to 8. initview must
 * run before initData, because initData sets the adapter on the ListView that initview looks up.
 */
package com.tortador.mr101.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.view.BaseHolder;
import com.tortador.mr101.view.MyAdapter;
import com.tortador.mr101.view.VideolistHolder;

import java.util.ArrayList;
import java.util.List;

public class VideolistActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout backLayout;
	
	/**
	 * Index-aligned with video_id; adding or removing an entry here needs the same change there,
	 * or onItemClick can read past the end of video_id.
	 */
	public static int video_name[] = {
		R.string.operation, 
		R.string.photograph, 
		R.string.video,
		R.string.sll,
		R.string.exigency,
		R.string.flashlight,
		R.string.share,
		R.string.battery_function,
		R.string.start
		};
	
	public static int video_id[] = {
		R.raw.guide1,
		R.raw.guide1,
		R.raw.guide1,
		R.raw.guide1,
		R.raw.guide1,
		R.raw.guide1,
		R.raw.guide1,
		R.raw.guide1,
		R.raw.guide1,
		};
	
	/**
	 * Static, so code outside the activity can reach it; each instance that runs initview
	 * overwrites it with an inflater for itself.
	 */
	public static LayoutInflater inflater;
	private ListView video_List;
	private List<String> videoSrc;
	private Videolist videolist = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);
		TachApplication.getInstance().addActivity(this);
		
		initview();
		initData();

	}
	
	private void initview(){
		inflater = LayoutInflater.from(this);
		video_List = findViewById(R.id.video_list);
		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
	}
	
	private void initData() {
		videoSrc = new ArrayList<String>();
		for (int i = 0; i < video_name.length; i++) {
			// Concatenation stores the resource id's decimal text, not the string it refers to; a
			// resource id of 2131623999 becomes "2131623999".
			videoSrc.add("" +video_name[i]);
		}
		videolist = new Videolist(videoSrc);
		video_List.setAdapter(videolist);
		
		video_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(VideolistActivity.this, NoviceGuideActivity.class);
				// Passed under the key "rawid"; position indexes video_id directly, so row 3 sends
				// video_id[3].
				intent.putExtra("rawid", video_id[position]);
				startActivity(intent);
			}
		});
		
	}
	
	class Videolist extends MyAdapter<String>{

		public Videolist(List data) {
			super(data);
		}

		@Override
		public BaseHolder getHolder(int position) {
			return new VideolistHolder(position);
		}	
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.back_layout){
			onBackPressed();
		}
	}
}
