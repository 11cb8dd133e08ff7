package com.tordevio.app;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A WebChromeClient that plays HTML5 video full screen: the page's custom view goes into the video
 * layout while the layout that holds the WebView is hidden, and it comes back when the video view
 * is hidden, ends (reported by the page through _VideoEnabledWebView.notifyVideoEnd()) or Back is
 * pressed.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    protected static final String NOTIFY_VIDEO_END_JS =
        "javascript:(function() { var videos = document.getElementsByTagName('video');"
        + " for (var i = 0; i < videos.length; i++) {"
        + " videos[i].addEventListener('ended', function() { _VideoEnabledWebView.notifyVideoEnd(); }); } })()";

    protected ViewGroup mNonVideoLayout;
    protected ViewGroup mVideoLayout;
    protected WebView mWebView;
    protected View mVideoView;
    protected CustomViewCallback mVideoViewCallback;
    protected ToggledFullscreenCallback mToggledFullscreenCallback;

    public VideoEnabledWebChromeClient(ViewGroup nonVideoLayout, ViewGroup videoLayout, WebView webView) {
        mNonVideoLayout = nonVideoLayout;
        mVideoLayout = videoLayout;
        mWebView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mVideoView = view;
        mVideoViewCallback = callback;

        mNonVideoLayout.setVisibility(View.INVISIBLE);
        mVideoLayout.addView(view, new ViewGroup.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mVideoLayout.setVisibility(View.VISIBLE);

        // The page tells us when its video ends, so full screen closes by itself.
        mWebView.loadUrl(NOTIFY_VIDEO_END_JS);

        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (mVideoView == null) {
            return;
        }
        mVideoLayout.setVisibility(View.GONE);
        mVideoLayout.removeView(mVideoView);
        mNonVideoLayout.setVisibility(View.VISIBLE);
        mVideoView = null;

        if (mVideoViewCallback != null) {
            mVideoViewCallback.onCustomViewHidden();
            mVideoViewCallback = null;
        }
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    /** Leaves full screen if a video is showing; true when it did (and so used the Back press). */
    public boolean onBackPressed() {
        if (mVideoView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
