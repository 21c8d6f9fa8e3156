/*
 * Hosts a JavaScript-enabled web view for a sign-in flow and watches its navigations for a
 * redirect to localhost port 8080. When that redirect carries a fragment, the first fragment
 * parameter's value becomes YoutubeShareUtil's auth token and the MP4 queue is taken from.
 */
package com.tortador.common.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortador.common.quequ.Mp4Queue;
import com.tortador.common.utils.YoutubeShareUtil;
import com.tortador.mr101.R;
import com.tortador.mr101.app.H264Activity;
import com.tortador.mr101.util.Log;

public class WebViewFragment extends DialogFragment {
    private View root;
    /**
     * Static and replaced on each view creation, so it holds the most recent fragment's web view.
     */
    public static WebView wv_net;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.web_view_fragment, container, false);
        wv_net = root.findViewById(R.id.wv_net);
        wv_net.getSettings().setJavaScriptEnabled(true);
        wv_net.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // OAuth redirect to the local callback carries the token in the URL fragment
                Uri uri = Uri.parse(url);
                if("localhost".equalsIgnoreCase(uri.getHost()) && uri.getPort()==8080){
                    if(!url.contains("accounts.google.com") && url.contains("#")){
                        String[] urlParts = url.split("#");
                        // Only the first parameter after '#' is read: a fragment of tok=abc&x=1
                        // stores abc as the token.
                        String[] fragmentParams = urlParts[1].split("&");
                        String[] firstParam = fragmentParams[0].split("=");
                        YoutubeShareUtil.authToken=firstParam[1];
                        Log.i("testaaaa","获取到token");
                        Mp4Queue.takeFromMp4Queue();
                    }
                    // Only the callback hides the web view; other pages of the sign-in stay shown.
                    H264Activity.h264Activity.setViewVisible(wv_net, false);
                }
                // Returning the default lets the web view load the URL itself, including the
                // callback.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        return root;
    }
}
