/*
 * Connects a WebView's browser events to GbrowserActivity. It shows page load progress in the
 * activity's progress bar, opens popup windows as new WebViews placed in the activity's flHolder,
 * and sends page file uploads through a system chooser. Opening a popup pauses the activity's
 * media player and hides the volume FAB item. Closing it removes that WebView, restores
 * orientation, shows the item again and may resume playback. Upload callbacks are stored on the
 * activity, and the chooser result comes back under one of two request codes.
 */
package com.dradazo.gbrowser.Utils.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dradazo.gbrowser.R;
import com.dradazo.gbrowser.activities.GbrowserActivity;

public class AppWebChromeClient extends WebChromeClient {
    /**
     * Request codes for startActivityForResult; they let a result be matched to the single-Uri
     * upload flow (5173) or the Uri-array flow (5174).
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 5173;
    private final static int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 5174;

    private final static String TAG = AppWebChromeClient.class.getSimpleName();

    private GbrowserActivity appBrowserActivity;

    public AppWebChromeClient(GbrowserActivity appBrowserActivity){
        this.appBrowserActivity = appBrowserActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Progress reported before the view holder exists is ignored.
        if (appBrowserActivity.getViewHolder()!=null) {
            appBrowserActivity.getViewHolder().getLoadingProgressBar().setProgress(progress);
        }
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.d(TAG, String.format("onCreateWindow(%b, %b, %s)  >>>begin<<<",isDialog,isUserGesture,resultMsg.toString()));

        // true tells WebView this client supplies the new window through resultMsg; false, when
        // there is no view holder, refuses the popup.
        boolean result;
        if (appBrowserActivity.getViewHolder()!=null) {
            result = true;

            appBrowserActivity.getViewHolder().getFab().closeFabSubItems();

            if (appBrowserActivity.getAppMediaPlayer()!=null) {
                appBrowserActivity.getAppMediaPlayer().pause();
                appBrowserActivity.getViewHolder().getFab().setSubItemsShow(appBrowserActivity.getViewHolder().getFabVolume(),false);
            }

            // The popup is added last to flHolder and sized to fill it, so it sits over the
            // existing WebViews until onCloseWindow removes it.
            WebView web = new WebView(appBrowserActivity.getCtx());
            appBrowserActivity.getViewHolder().initWebView(web, false);

            web.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            appBrowserActivity.getViewHolder().getFlHolder().addView(web);

            Log.d(TAG, String.format("after addView flHolder.childCount=%d",
                    appBrowserActivity.getViewHolder().getFlHolder().getChildCount()));

            // Hand the new WebView to the requesting page
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(web);
            // sendToTarget must follow setWebView, so the requesting page receives the WebView
            // created here.
            resultMsg.sendToTarget();

            FrameLayout loading = appBrowserActivity.findViewById(R.id.loading_panel);
            loading.setVisibility(View.VISIBLE);

        }else {
            result = false;
        }

        Log.d(TAG, "onCreateWindow <<<End>>>");
        return result;
    }

    @Override
    public void onCloseWindow(WebView window) {
        Log.d(TAG, "onCloseWindow >>>Begin<<<");

        if (appBrowserActivity.getViewHolder()!=null) {
            Log.d(TAG, String.format("before remove flHolder.childCount=%d",
                    appBrowserActivity.getViewHolder().getFlHolder().getChildCount()));

            // Only this popup's view is removed and destroyed; the other WebViews stay in flHolder.
            appBrowserActivity.getViewHolder().getFlHolder().removeView(window);
            window.destroy();

            appBrowserActivity.setAppOrientation();

            if (appBrowserActivity.getAppMediaPlayer()!=null) {
                appBrowserActivity.getViewHolder().getFab().setSubItemsShow(appBrowserActivity.getViewHolder().getFabVolume(),true);

                // Playback resumes only when the app is not muted and the player is not already
                // playing, so closing a popup never restarts a muted track.
                if (appBrowserActivity.isNotAppMuteVolume() && !appBrowserActivity.getAppMediaPlayer().isPlaying())
                    appBrowserActivity.getAppMediaPlayer().start();
            }
        }

        Log.d(TAG, "onCloseWindow <<<End>>>");
    }

    /**
     * Ignores acceptType and capture: the chooser always offers any file type, and the callback is
     * kept on the activity until the result arrives.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        appBrowserActivity.setmUploadMessage(uploadMsg);

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        appBrowserActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
        // Only one Uri-array request is kept at a time; any earlier one is answered with null,
        // which cancels it, before the new callback replaces it.
        if (appBrowserActivity.getmUploadMessage5() != null) {
            appBrowserActivity.getmUploadMessage5().onReceiveValue(null);
            appBrowserActivity.setmUploadMessage5(null);
        }

        appBrowserActivity.setmUploadMessage5(uploadMsg);

        // createIntent builds the picker intent from the page's own accept types and options.
        Intent intent = fileChooserParams.createIntent();
        try {
            appBrowserActivity.startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the stored callback is cleared and false is
            // returned, so the activity keeps no callback that will never be answered.
            appBrowserActivity.setmUploadMessage5(null);
            return false;
        }

        return true;
    }
}
