/*
 * Tests the app's screens under Robolectric against a fresh Host for each test. setUp opens
 * MyPref, the preferences where the app caches its links. Each test fills host.bodies, launches an
 * activity, and pumps the main loop with loopUntil until background reads land. It then checks
 * dialogs, cached links, started intents or loaded URLs. launchCached seeds MyPref with links the
 * way a previous launch would have cached them, and serves the documents those links name.
 */
package com.syvato.lollypop;

import static com.syvato.lollypop.Host.follow;
import static com.syvato.lollypop.Host.loopUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Host host;
    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstLaunchCachesTheFourLinks() throws Exception {
        for (String key : new String[] {"content", "toomuch", "blink", "chkmat"}) {
            host.bodies.put("/db/" + key + ".json", "\"" + host.url("/" + key) + "\"");
        }
        // An alertnum of "1" makes the blink document produce an AlertDialog, which the wait below
        // uses as its signal that the document was handled.
        host.bodies.put("/blink", "{\"Alert\":[{\"alertnum\":\"1\",\"sabd\":\"com.x\",\"sidhu\":\"New!\"}]}");
        Robolectric.buildActivity(StartActivity.class).setup();
        // The spinner is already shown when setup() returns, before any read completes.
        assertTrue(spinner() instanceof ProgressDialog);
        loopUntil(() -> pref.contains("chkmat") && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // content and blink end up in Config, while toomuch and chkmat are checked through MyPref.
        assertEquals(host.url("/content"), Config.jsonurllove);
        assertEquals(host.url("/toomuch"), pref.getString("toomuch", null));
        assertEquals(host.url("/blink"), Config.jsonurldialog);
        assertEquals(host.url("/chkmat"), pref.getString("chkmat", null));
        assertTrue(pref.getBoolean("checkValidLinks", false));
    }

    /** Launches with cached links to the given "blink" and "chkmat" documents. */
    private StartActivity launchCached(String dialog, String checker) throws Exception {
        // With a null dialog, /dialog stays unmapped and answers 404, which is what
        // failedDialogRequestClosesTheSpinnerAndShowsNoDialog relies on.
        if (dialog != null) {
            host.bodies.put("/dialog", dialog);
        }
        // An empty checker string is served as 200 with no body.
        host.bodies.put("/checker", checker);
        host.bodies.put("/love", "{\"content\":[{\"name\":\"One\",\"url\":\"https://a.example/1\"},"
                + "{\"name\":\"Two\",\"url\":\"https://a.example/2\"}]}");
        pref.edit().putString("content", host.url("/love")).putString("blink", host.url("/dialog"))
                .putString("chkmat", host.url("/checker")).putBoolean("checkValidLinks", true).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Returns only after the launch spinner has closed, so callers see the dialogs and state
        // produced by the finished reads.
        loopUntil(() -> !spinner().isShowing());
        return start;
    }

    /** The first dialog that the test shows: the spinner of the screen that it launches. */
    private static Dialog spinner() {
        return ShadowDialog.getShownDialogs().get(0);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void installDialogOpensTheMarketAndFinishes() throws Exception {
        StartActivity start = launchCached("{\"Alert\":[{\"alertnum\":\"1\",\"sabd\":\"com.x\",\"sidhu\":\"New!\"}]}", "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is not in the served document, so it comes from the app itself. The message
        // comes from "sidhu".
        assertEquals("Bhojpuri Hot Video Songs", text(dialog, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("New!", text(dialog, android.R.id.message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The market link is built from "sabd", and accepting it also finishes StartActivity.
        assertEquals("market://details?id=com.x", shadowOf(start).getNextStartedActivity().getDataString());
        assertTrue(start.isFinishing());
    }

    @Test
    public void playWithStatusZeroPlaysTheTappedVideo() throws Exception {
        StartActivity start = launchCached("{\"Alert\":[{\"alertnum\":\"0\"}]}",
                "{\"nakki\":[{\"rakam\":\"1\"},{\"rakam\":\"0\"},{\"rakam\":\"7\"}]}");
        start.findViewById(R.id.play).performClick();
        Activity list = follow(start);
        // Position 2 is the third row, so the video played is number 3.
        shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(2);
        WebPlayActivity play = (WebPlayActivity) follow(list);
        assertEquals("http://videos.example/2K18/simplysober/playsrc/Video%203.mp4",
                shadowOf((WebView) play.findViewById(R.id.webview)).getLastLoadedUrl());
        // WebPlayActivity hides the action bar.
        assertFalse(play.getSupportActionBar().isShowing());
    }

    @Test
    public void playWithStatusOneListsTheContentLinks() throws Exception {
        StartActivity start = launchCached("{\"Alert\":[{\"alertnum\":\"0\"}]}",
                "{\"nakki\":[{\"rakam\":\"0\"},{\"rakam\":\"1\"}]}");
        start.findViewById(R.id.play).performClick();
        MainActivity main = (MainActivity) follow(start);
        ListView list = main.findViewById(R.id.list);
        // Waits for both entries of the /love document to arrive.
        loopUntil(() -> list.getCount() == 2);
        // Tapping the second row must open the second url, which shows that urls and the rows stay
        // in step.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://a.example/2", open.getDataString());
    }

    @Test
    public void malformedDocumentsCloseTheSpinnerAndShowNoDialog() throws Exception {
        // The Alert array has a plain string where an object is expected, and nakki is not an
        // array. launchCached still returns only after the spinner closes.
        launchCached("{\"Alert\":[{\"alertnum\":\"0\"},\"none\"]}", "{\"nakki\":\"none\"}");
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void failedDialogRequestClosesTheSpinnerAndShowsNoDialog() throws Exception {
        // The /dialog request gets 404 because no body is mapped for it.
        launchCached(null, "");
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void offlineShowsTheDialogAndReadsNoLink() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals("No Internet connection.",
                text(ShadowDialog.getLatestDialog(), android.support.v7.appcompat.R.id.alertTitle));
        // An empty requests list shows that neither a database read nor a Volley request reached
        // the server.
        assertTrue(host.requests.isEmpty());
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.onBackPressed();
        // StartActivity finishes itself on Back and starts BackDialogActivity.
        assertTrue(start.isFinishing());
        BackDialogActivity back = (BackDialogActivity) follow(start);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", text(dialog, android.R.id.message));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isFinishing());
        assertEquals(StartActivity.class.getName(),
                shadowOf(back).getNextStartedActivity().getComponent().getClassName());

        // A fresh BackDialogActivity is used to check Yes, because the first one was already ended
        // by No.
        back = Robolectric.buildActivity(BackDialogActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isFinishing());
        // Yes only finishes the activity and starts nothing.
        assertNull(shadowOf(back).getNextStartedActivity());
    }

    @Test
    public void unreachableContentLinkListsNothing() throws Exception {
        // /missing is not mapped, so the server answers 404 and MainActivity's error listener
        // runs.
        Config.jsonurllove = host.url("/missing");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        loopUntil(() -> !spinner().isShowing());
        assertEquals(0, ((ListView) main.findViewById(R.id.list)).getCount());
    }

    @Test
    public void webPlayLoadsNothingOutsideOneToEightAndBackLoadsABlankPage() {
        // 9 is outside 1 to 8, so no URL is loaded.
        Config.playwebvideo = 9;
        WebPlayActivity play = Robolectric.buildActivity(WebPlayActivity.class).setup().get();
        WebView webView = play.findViewById(R.id.webview);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        play.onBackPressed();
        // Back loads about:blank before the activity finishes.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertTrue(play.isFinishing());
    }
}
