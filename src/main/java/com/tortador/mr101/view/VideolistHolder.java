/*
 * Row holder for the video list that inflates its layout through VideolistActivity's static
 * inflater and shows a name from VideolistActivity.video_name.
 */
package com.tortador.mr101.view;

import android.view.View;
import android.widget.TextView;

import com.tortador.mr101.R;
import com.tortador.mr101.app.VideolistActivity;

public class VideolistHolder extends BaseHolder<String> {
    private TextView video_nameTV;
    private int position;

    public VideolistHolder(int position) {
        this.position = position;
    }

    @Override
    public View initView() {
        View view = VideolistActivity.inflater.inflate(R.layout.item_video_list, null);
        video_nameTV = view.findViewById(R.id.video_name_tv);
        return view;
    }

    @Override
    public void refreshView(String data) {
        // The name comes from the position fixed at construction, not from the data argument, and
        // that position must be a valid index into video_name.
        video_nameTV.setText(VideolistActivity.video_name[position]);
    }
}
