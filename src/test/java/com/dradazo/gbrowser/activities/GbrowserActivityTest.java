/*
 * Drives GbrowserActivity under Robolectric across five areas. Startup loads the home page and
 * starts the music, and page progress moves the bar. Popups from onCreateWindow stack in flHolder
 * and close one at a time. The floating menu shows and hides the volume item, and file-chooser
 * results reach the page's callbacks. Each test starts from a fresh activity built in startTheApp,
 * whose fields the tests share; openPopup and loadingPanel are helpers.
 */
package com.dradazo.gbrowser.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dradazo.gbrowser.R;
import com.dradazo.gbrowser.Utils.webview.AppWebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GbrowserActivityTest {
    private GbrowserActivity activity;
    private GbrowserActivity.ViewHolder holder;
    private WebView main;
    private MediaPlayer music;

    @Before
    public void startTheApp() {
        // Gives the background music resource a 1000 ms duration and no prepare delay, so creating
        // the player succeeds and the music field is not null.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.dradazo.gbrowser/" + R.raw.background_music)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() runs the create, start and resume steps, so onCreate has already built the views
        // and started the music.
        activity = Robolectric.buildActivity(GbrowserActivity.class).setup().get();
        holder = activity.getViewHolder();
        // The main WebView is flHolder's first child; popups are added after it.
        main = (WebView) holder.getFlHolder().getChildAt(0);
        music = activity.getAppMediaPlayer();
    }

    @Test
    public void startShowsTheHomePageAndPlaysMusic() {
        assertTrue(main.getWebChromeClient() instanceof AppWebChromeClient);
        assertEquals(activity.getString(R.string.home_page), shadowOf(main).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loadingPanel());
        // Robolectric does not load pages, so the test fires onPageFinished by hand.
        main.getWebViewClient().onPageFinished(main, shadowOf(main).getLastLoadedUrl());
        assertEquals(View.GONE, loadingPanel());
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
    }

    @Test
    public void pageProgressMovesTheBar() {
        // Progress reported to the chrome client goes straight to the bar: 40, then 100.
        main.getWebChromeClient().onProgressChanged(main, 40);
        assertEquals(40, holder.getLoadingProgressBar().getProgress());
        main.getWebChromeClient().onProgressChanged(main, 100);
        assertEquals(100, holder.getLoadingProgressBar().getProgress());
    }

    @Test
    public void popupsStackAndCloseOneByOne() {
        WebChromeClient chrome = main.getWebChromeClient();
        List<WebView> delivered = new ArrayList<>();
        // Plays the page's side of window.open: it receives each WebViewTransport message and
        // records the WebView put in it.
        Handler page = new Handler(Looper.getMainLooper(), msg -> delivered.add(((WebView.WebViewTransport) msg.obj).getWebView()));
        // The panel is hidden first, so the later check shows that opening a popup brings it back.
        main.getWebViewClient().onPageFinished(main, "");
        // Opens the menu, so the volume item's later GONE comes from the popup and not from a
        // closed menu.
        activity.findViewById(R.id.fab_main).performClick();

        WebView first = openPopup(chrome, page);
        assertEquals(View.GONE, holder.getFabVolume().getVisibility());
        assertEquals(View.VISIBLE, loadingPanel());
        first.getWebViewClient().onPageFinished(first, "");
        assertEquals(View.GONE, loadingPanel());
        WebView second = openPopup(chrome, page);
        assertEquals(Arrays.asList(first, second), delivered);
        assertTrue(second.getWebChromeClient() instanceof AppWebChromeClient);
        // The music is paused while a popup is open.
        assertFalse(music.isPlaying());
        activity.findViewById(R.id.fab_main).performClick();
        assertEquals(View.GONE, holder.getFabVolume().getVisibility());

        chrome.onCloseWindow(first);
        // Closing the first popup removes only that view; the main WebView and the second popup
        // stay, in order.
        assertEquals(Arrays.asList(main, second), Arrays.asList(holder.getFlHolder().getChildAt(0), holder.getFlHolder().getChildAt(1)));
        assertEquals(2, holder.getFlHolder().getChildCount());
        chrome.onCloseWindow(second);
        // Closing the last popup shows the volume item again and resumes the music.
        assertEquals(View.VISIBLE, holder.getFabVolume().getVisibility());
        assertTrue(music.isPlaying());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Muting first means opening and closing a popup must not restart the music.
        holder.getFabVolume().performClick();
        chrome.onCloseWindow(openPopup(chrome, page));
        assertFalse(music.isPlaying());
    }

    @Test
    public void menuOpensClosesAndMutes() {
        View menu = activity.findViewById(R.id.fab_main);
        View volume = holder.getFabVolume();
        assertEquals(View.GONE, volume.getVisibility());
        menu.performClick();
        assertEquals(View.VISIBLE, volume.getVisibility());
        menu.performClick();
        assertEquals(View.GONE, volume.getVisibility());
        menu.performClick();
        holder.getFab().closeFabSubItems();
        assertEquals(View.GONE, volume.getVisibility());

        volume.performClick();
        assertFalse(activity.isNotAppMuteVolume());
        assertFalse(music.isPlaying());
        volume.performClick();
        assertTrue(activity.isNotAppMuteVolume());
        assertTrue(music.isPlaying());
    }

    @Test
    public void fileChooserHandsThePickedFilesToThePage() {
        WebChromeClient chrome = main.getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        Uri a = Uri.parse("content://files/a");
        Uri b = Uri.parse("content://files/b");

        // onShowFileChooser returns true once it has started the chooser for a result.
        assertTrue(chrome.onShowFileChooser(main, answers::add, new GetContentParams()));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Intent picked = new Intent();
        // Two picks sent as ClipData reach the callback as one array, in their order.
        picked.setClipData(new ClipData("files", new String[] {"*/*"}, new ClipData.Item(a)));
        picked.getClipData().addItem(new ClipData.Item(b));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[] {a, b}, answers.get(0));

        chrome.onShowFileChooser(main, answers::add, new GetContentParams());
        // A cancelled result answers with null and clears the pending callback.
        activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));
        assertNull(activity.getmUploadMessage5());

        List<Uri> older = new ArrayList<>();
        ((AppWebChromeClient) chrome).openFileChooser(older::add, "*/*", "");
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(a));
        assertEquals(Arrays.asList(a), older);

        chrome.onShowFileChooser(main, answers::add, new GetContentParams());
        // From here on, starting an activity that nothing can handle throws, as on a device;
        // onShowFileChooser then returns false, answers null and leaves no pending callback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(main, answers::add, new GetContentParams()));
        assertNull(answers.get(2));
        assertNull(activity.getmUploadMessage5());
    }

    private WebView openPopup(WebChromeClient chrome, Handler page) {
        // Asks for a new window that is not a dialog, from a user gesture, with an empty
        // WebViewTransport in a message aimed at page.
        assertTrue(chrome.onCreateWindow(main, false, true, Message.obtain(page, 0, main.new WebViewTransport())));
        // Runs the main looper so the posted transport message reaches the handler; the new popup
        // is then flHolder's last child.
        shadowOf(Looper.getMainLooper()).idle();
        return (WebView) holder.getFlHolder().getChildAt(holder.getFlHolder().getChildCount() - 1);
    }

    private int loadingPanel() {
        return activity.findViewById(R.id.loading_panel).getVisibility();
    }

    /**
     * Minimal chooser parameters: multiple files of any type, through a GET_CONTENT intent.
     */
    private static class GetContentParams extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
        @Override public String[] getAcceptTypes() { return new String[] {"*/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
    }
}
