/*
 * Prepares a capture sound and displays captured images. show lazily creates one shared
 * MediaPlayer for a raw sound, then passes a DoAfterShowPic callback to
 * H264Activity.setBackGroundBlack; ShowPicturesFragment separately decodes an image file into a
 * dialog and frees the bitmap when its view is destroyed.
 */
package com.tortador.common.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortador.common.utils.LogUtil;
import com.tortador.mr101.R;
import com.tortador.mr101.app.H264Activity;

public class ShowPictures {
    /**
     * Static, so the most recently constructed ShowPictures decides which activity every instance
     * uses.
     */
    private static FragmentActivity fragmentActivity;
    private static AudioManager audioManager;
    private H264Activity h264Activity;
    public static MediaPlayer mediaPlayer=null;

    public ShowPictures(FragmentActivity fragmentActivity) {
        ShowPictures.fragmentActivity = fragmentActivity;
        h264Activity = (H264Activity) fragmentActivity;
    }

    public void show(String path, DoAfterShowPic doAfterShowPic){
        // The player lives in a static field and is created once, with audioManager fetched in the
        // same step; if create returns null, the next call tries again.
        if(mediaPlayer==null){
            audioManager = (AudioManager) fragmentActivity.getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer = MediaPlayer.create(fragmentActivity, R.raw.camera1);
        }
        LogUtil.LogI("mediaPlayer:"+mediaPlayer);
        h264Activity.setBackGroundBlack(doAfterShowPic);
    }
    public interface DoAfterShowPic{
        void process();
    }
    public static class ShowPicturesFragment extends DialogFragment {
        private View root;
        private String path;
        private ImageView iv_captured_pic;
        private Bitmap bitmap = null;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            root = inflater.inflate(R.layout.show_pictures, container, false);
            iv_captured_pic = root.findViewById(R.id.iv_captured_pic);
            // setPath must be called before the view is created; decodeFile returns null for a
            // missing or undecodable file, leaving the image view empty.
            bitmap = BitmapFactory.decodeFile(path);
            iv_captured_pic.setImageBitmap(bitmap);
            return root;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (bitmap != null) {
                // Recycling frees the pixel memory at once, and clearing the field keeps the
                // recycled bitmap from being used again.
                bitmap.recycle();
                bitmap = null;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

}
