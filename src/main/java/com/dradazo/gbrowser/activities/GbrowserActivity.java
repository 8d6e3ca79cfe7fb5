/*
 * On create, the activity locks itself to portrait, wires the views and the main WebView through
 * the inner ViewHolder, and starts looping music unless muted. The volume item flips the mute flag
 * and pauses or resumes the player to match. When a file chooser returns, onActivityResult turns
 * its Intent into Uris, answers whichever upload callback is pending (the array one or the
 * single-Uri one) and then clears it. The player is released in onDestroy.
 */
package com.dradazo.gbrowser.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dradazo.gbrowser.R;
import com.dradazo.gbrowser.Utils.webview.AppWebChromeClient;
import com.dradazo.gbrowser.views.FloatingMenu;

/**
 * The browser screen: the main WebView and its popups in flHolder, the page progress bar, the
 * floating menu with its volume item, and looping background music.
 */
public class GbrowserActivity extends Activity {
    private ViewHolder viewHolder;
    private MediaPlayer appMediaPlayer;
    /**
     * False at start, so the music plays; the volume item is the only thing here that toggles it.
     */
    private boolean appMuteVolume;
    /**
     * Pending upload callbacks: mUploadMessage takes one Uri and mUploadMessage5 an array;
     * onActivityResult answers each at most once and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gbrowser);
        setAppOrientation();
        // ViewHolder looks up its views in its field initializers, so it must be created after
        // setContentView.
        viewHolder = new ViewHolder();

        // MediaPlayer.create returns null when the resource cannot be set up, so each use of the
        // player in this class checks for null.
        appMediaPlayer = MediaPlayer.create(this, R.raw.background_music);
        if (appMediaPlayer != null) {
            appMediaPlayer.setLooping(true);
            if (isNotAppMuteVolume()) {
                appMediaPlayer.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (appMediaPlayer != null) {
            appMediaPlayer.release();
            appMediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri[] picked = pickedFiles(resultCode, data);
        if (mUploadMessage5 != null) {
            mUploadMessage5.onReceiveValue(picked);
            // Cleared once answered, so a later result never reaches a callback that already had
            // its answer.
            mUploadMessage5 = null;
        }
        if (mUploadMessage != null) {
            // The single-Uri callback takes only the first pick: choosing a and b hands it a.
            mUploadMessage.onReceiveValue(picked == null ? null : picked[0]);
            mUploadMessage = null;
        }
    }

    /**
     * The chooser's file(s): several come as ClipData, one as the data Uri; null when cancelled.
     */
    private static Uri[] pickedFiles(int resultCode, Intent data) {
        // A cancelled result, or no Intent at all, gives null to both callbacks.
        if (resultCode != RESULT_OK || data == null) {
            return null;
        }
        ClipData clip = data.getClipData();
        if (clip == null) {
            // A single pick arrives as the Intent's data; a missing data Uri also yields null.
            return data.getData() == null ? null : new Uri[] {data.getData()};
        }
        // Several picks arrive as ClipData items and are kept in their order.
        Uri[] files = new Uri[clip.getItemCount()];
        for (int i = 0; i < files.length; i++) {
            files[i] = clip.getItemAt(i).getUri();
        }
        return files;
    }

    public void setAppOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public boolean isNotAppMuteVolume() {
        return !appMuteVolume;
    }

    private void toggleAppMuteVolume() {
        appMuteVolume = !appMuteVolume;
        if (appMediaPlayer != null) {
            if (appMuteVolume) {
                appMediaPlayer.pause();
            } else {
                appMediaPlayer.start();
            }
        }
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    public MediaPlayer getAppMediaPlayer() {
        return appMediaPlayer;
    }

    public Context getCtx() {
        return this;
    }

    public void setmUploadMessage(ValueCallback<Uri> mUploadMessage) {
        this.mUploadMessage = mUploadMessage;
    }

    public ValueCallback<Uri[]> getmUploadMessage5() {
        return mUploadMessage5;
    }

    public void setmUploadMessage5(ValueCallback<Uri[]> mUploadMessage5) {
        this.mUploadMessage5 = mUploadMessage5;
    }

    /**
     * Being an inner class, it can reach the activity's findViewById and toggleAppMuteVolume; its
     * fields are filled before the constructor body runs.
     */
    public class ViewHolder {
        private final FrameLayout flHolder = findViewById(R.id.fl_holder);
        private final ProgressBar loadingProgressBar = findViewById(R.id.loading_progress);
        private final FloatingMenu fab = findViewById(R.id.fab);
        private final View fabVolume = findViewById(R.id.fab_volume);

        ViewHolder() {
            fabVolume.setOnClickListener(v -> toggleAppMuteVolume());
            // Only this call passes true, so only the main WebView loads the home page.
            initWebView(findViewById(R.id.web_main), true);
        }

        /**
         * Sets up the main WebView (isMain: it loads the home page) or a popup's WebView.
         */
        public void initWebView(WebView web, boolean isMain) {
            WebSettings settings = web.getSettings();
            settings.setJavaScriptEnabled(true);
            // Multiple-window support, together with automatic window opening, sends script window
            // opens to the chrome client's onCreateWindow.
            settings.setSupportMultipleWindows(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            web.setWebChromeClient(new AppWebChromeClient(GbrowserActivity.this));
            web.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Each WebView set up here hides the activity's single loading panel when one
                    // of its pages finishes.
                    findViewById(R.id.loading_panel).setVisibility(View.GONE);
                }
            });
            if (isMain) {
                web.loadUrl(getString(R.string.home_page));
            }
        }

        public FrameLayout getFlHolder() {
            return flHolder;
        }

        public ProgressBar getLoadingProgressBar() {
            return loadingProgressBar;
        }

        public FloatingMenu getFab() {
            return fab;
        }

        public View getFabVolume() {
            return fabVolume;
        }
    }
}
