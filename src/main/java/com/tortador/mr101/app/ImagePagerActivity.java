/*
 * Shows a full-screen, swipeable pager over local image files whose paths arrive as a string list
 * in the intent, starting at an index from the intent or from saved state. ImagePagerAdapter
 * inflates one page per path, attaches a zoom/pan PhotoViewAttacher to its ImageView, and loads
 * the file through Glide without disk caching. Tapping a photo closes the activity. A TextView
 * shows the current page number and the total, refreshed by the page-change listener, and the
 * current page is saved in onSaveInstanceState so that recreation returns to it.
 */
package com.tortador.mr101.app;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.mr101.R;
import com.tortador.mr101.TachApplication;
import com.tortador.mr101.view.HackyViewPager;
import com.tortador.mr101.view.PhotoViewAttacher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity {
	
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	
	private HackyViewPager mPager;
	private int pagerPosition;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		TachApplication.getInstance().addActivity(this);
		
		// When the activity is recreated, the saved page takes precedence over the intent's index,
		// which defaults to 0.
		pagerPosition = savedInstanceState == null ? getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0)
				: savedInstanceState.getInt(STATE_POSITION);
		// May be null; the adapter then reports zero pages.
		ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);

		mPager = findViewById(R.id.hacky_view_pager);
		
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(urls, width, height);
		mPager.setAdapter(mAdapter);
		indicator = findViewById(R.id.indicator);
		// The indicator starts with page 1, and the total comes from the adapter.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// position is zero-based. For example, the third of 5 pages shows 3 and 5.
				CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}

		});

		// Called after the listener is attached, so it jumps to the restored or requested page.
		mPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * One page per path, created in instantiateItem and removed in destroyItem; the object
	 * returned for each page is its own root View.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<String> fileList;
		private int width;
        private int height;
		
		public ImagePagerAdapter(ArrayList<String> fileList, int width, int height) {
			this.fileList = fileList;
			this.width = width;
			this.height = height;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
		    // Inflated without a parent; the view is added to the container at the end of this
		    // method.
		    View view = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.item_image_pager, null);
			ImageView imageView = view.findViewById(R.id.title_img);
			// Each page has its own attacher, captured as final by both the tap listener and the
			// Glide target below.
			final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
			mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					ImagePagerActivity.this.finish();
				}
			});
			// The path becomes a file Uri; DiskCacheStrategy.NONE means every re-created page
			// decodes the file again.
			Glide.with(ImagePagerActivity.this).load(Uri.fromFile(new File(fileList.get(position)))).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into(new GlideDrawableImageViewTarget(imageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation anim) {
                    super.onResourceReady(resource, anim);
                    // This page's attacher is refreshed once the drawable is set, so zoom and pan
                    // bounds match the loaded image.
                    mAttacher.update();
                }
            });
			 container.addView(view);
		     return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the same View it added to
			// the container.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
	        View view = (View) object;
	        container.removeView(view);
		}
	}
}
