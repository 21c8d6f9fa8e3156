/*
 * Lists the .jpg and .mp4 files from the app's media folder in a grid and opens whichever one is
 * tapped. The adapter is given mediaFiles in onCreate, and loadFiles only clears and refills that
 * same list before calling notifyDataSetChanged, which keeps the grid positions aligned with the
 * click handler's lookups. open chooses the viewer by extension; for a photo it also passes the
 * photo list and the tapped photo's index.
 */
package com.tortador.mr101.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.model.DevMountInfo;
import com.tortador.mr101.util.PermissionUtil;
import com.tortador.mr101.view.BaseHolder;
import com.tortador.mr101.view.MyAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The photos (.jpg) and videos (.mp4) the app saved, in the folder MediaUtil.getCurrentPath
 * writes to, newest first (the names are yyyyMMdd_HHmmss_SSS). A photo opens in
 * ImagePagerActivity over all the photos, a video in PlayMp4Activity.
 */
public class GalleryActivity extends Activity implements View.OnClickListener {

	private LinearLayout backLayout;
	private GridView galleryGrid;
	private TextView emptyTv;
	private LayoutInflater inflater;
	/**
	 * The adapter and the item click handler share this list, so it is only ever refilled, never
	 * replaced.
	 */
	private List<File> mediaFiles = new ArrayList<File>();
	private GalleryAdapter galleryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		TachApplication.getInstance().addActivity(this);

		inflater = LayoutInflater.from(this);
		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		emptyTv = findViewById(R.id.gallery_empty_tv);
		galleryGrid = findViewById(R.id.gallery_grid);
		// The grid shows emptyTv instead whenever the adapter has no items.
		galleryGrid.setEmptyView(emptyTv);
		galleryAdapter = new GalleryAdapter(mediaFiles);
		galleryGrid.setAdapter(galleryAdapter);
		galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(mediaFiles.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so files saved while this screen was away show up.
		loadFiles();
	}

	private void loadFiles() {
		mediaFiles.clear();
		DevMountInfo mInfo = DevMountInfo.getInstance(this);
		String root = mInfo.getMemoryAvailable(true);
		// With no root, storage permission is requested and the list stays empty. The notify below
		// still runs, so the empty view appears.
		if (root == null) {
			PermissionUtil.verifyStoragePermissions(this);
		} else {
			File[] files = new File(root + File.separator + mInfo.getDirFile()).listFiles();
			// listFiles returns null when the folder is missing or cannot be read.
			if (files != null) {
				for (File file : files) {
					if (file.isFile() && (isPhoto(file) || file.getName().endsWith(".mp4"))) {
						mediaFiles.add(file);
					}
				}
			}
			// File compares by path, so within one folder this sorts by name, and the reverse puts
			// the latest names first.
			Collections.sort(mediaFiles);
			Collections.reverse(mediaFiles);
		}
		galleryAdapter.notifyDataSetChanged();
	}

	private static boolean isPhoto(File file) {
		return file.getName().endsWith(".jpg");
	}

	private void open(File file) {
		Intent intent;
		if (isPhoto(file)) {
			ArrayList<String> photos = new ArrayList<String>();
			// The photo paths are collected in grid order, so the index passed below matches the
			// pager order.
			for (File media : mediaFiles) {
				if (isPhoto(media)) {
					photos.add(media.getAbsolutePath());
				}
			}
			intent = new Intent(this, ImagePagerActivity.class);
			intent.putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, photos);
			// The tapped file is itself a photo in mediaFiles, so indexOf finds it.
			intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, photos.indexOf(file.getAbsolutePath()));
		} else {
			intent = new Intent(this, PlayMp4Activity.class);
			intent.putExtra("path", file.getAbsolutePath());
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_layout) {
			onBackPressed();
		}
	}

	class GalleryAdapter extends MyAdapter<File> {

		public GalleryAdapter(List<File> data) {
			super(data);
		}

		@Override
		public BaseHolder<File> getHolder(int position) {
			return new GalleryHolder();
		}
	}

	class GalleryHolder extends BaseHolder<File> {
		private ImageView thumbIv;
		private ImageView playIv;
		private TextView nameTv;

		@Override
		public View initView() {
			// Passing the grid with false gives the view its layout params without attaching it.
			View view = inflater.inflate(R.layout.item_gallery, galleryGrid, false);
			thumbIv = view.findViewById(R.id.gallery_thumb_iv);
			playIv = view.findViewById(R.id.gallery_play_iv);
			nameTv = view.findViewById(R.id.gallery_name_tv);
			return view;
		}

		@Override
		public void refreshView(File data) {
			// Glide takes a frame of a local video as its thumbnail.
			Glide.with(GalleryActivity.this).load(Uri.fromFile(data)).centerCrop().into(thumbIv);
			// Only videos get the play overlay.
			playIv.setVisibility(isPhoto(data) ? View.GONE : View.VISIBLE);
			nameTv.setText(data.getName());
		}
	}
}
