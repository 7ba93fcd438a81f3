/*
 * Replays two launches of the app and prints what happens instead of asserting it. run() fills the
 * Host from files, waits on the main loop for each launch, and hands each StartActivity to play.
 * play taps Play, and open idles the loop and follows whatever screen was started. printDialogs
 * and dialogsPrinted are shared by every step, so each call prints only the dialogs shown since
 * the previous call.
 */
package com.syvato.lollypop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The start, with Robolectric as the app's host: serves stubs/data from a local server (the
 * Firebase database in its REST form under db/, and the documents that its links name, where
 * $BASE stands for the server), launches StartActivity twice and prints what the app does.
 * Run it with: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Holds the index of the first entry in ShadowDialog's shown list that has not been printed
     * yet.
     */
    private int dialogsPrinted;

    @Test
    public void run() throws Exception {
        Host host = new Host();
        Path data = Paths.get("stubs/data");
        try (Stream<Path> walk = Files.walk(data)) {
            for (Path file : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
                host.bodies.put("/" + data.relativize(file), new String(Files.readAllBytes(file),
                        StandardCharsets.UTF_8).replace("$BASE", host.url("")));
            }
        }
        SharedPreferences pref =
                RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        System.out.println("First launch, nothing cached:");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Waits until the chkmat link is cached and the first dialog shown, the launch's spinner,
        // has closed. The later output then reflects finished reads.
        Host.loopUntil(() -> pref.contains("chkmat") && !ShadowDialog.getShownDialogs().get(0).isShowing());
        System.out.println("  links cached in MyPref: " + pref.getAll());
        play(start);

        System.out.println("Second launch, with the cached links, and checker.json answers 1:");
        // Overrides whatever stubs/data served at this path before the second launch. That launch
        // reads its links from MyPref, and the loop waits until statusChecker becomes 1.
        host.bodies.put("/checker.json", "{\"nakki\": [{\"rakam\": \"1\"}]}");
        final StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.loopUntil(() -> again.statusChecker == 1);
        play(again);
        System.out.println("  back:");
        // Back finishes StartActivity and starts BackDialogActivity, as AppTest checks. open
        // follows it, and printDialogs shows its exit question.
        again.onBackPressed();
        open(again);
        printDialogs();
        host.stop();
    }

    /** Prints the dialogs and statusChecker, taps Play and the first entry of the list it opens. */
    private void play(StartActivity start) throws Exception {
        printDialogs();
        System.out.println("  statusChecker: " + start.statusChecker + "; Play:");
        start.findViewById(R.id.play).performClick();
        // The screen is MainActivity or CallMyVideoList, depending on statusChecker. The branch
        // below handles both.
        Activity screen = open(start);
        ListView list = screen.findViewById(R.id.list);
        // MainActivity fills its list only when the Volley response arrives. CallMyVideoList
        // already has its eight rows.
        Host.loopUntil(() -> list.getCount() > 0);
        printDialogs();
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("    " + list.getItemAtPosition(i));
        }
        System.out.println("  tap " + list.getItemAtPosition(0) + ":");
        shadowOf(list).performItemClick(0);
        // A CallMyVideoList tap starts WebPlayActivity inside the app, so it can be followed to
        // see the loaded URL. A MainActivity tap starts an ACTION_VIEW intent with no class to
        // launch, so only its data is printed.
        if (screen instanceof CallMyVideoList) {
            WebView webView = open(screen).findViewById(R.id.webview);
            System.out.println("    loads " + shadowOf(webView).getLastLoadedUrl());
        } else {
            System.out.println("    opens " + shadowOf(screen).getNextStartedActivity().getDataString());
        }
    }

    private static Activity open(Activity from) throws Exception {
        // Idling first lets any work posted by the click run before the started intent is taken.
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = Host.follow(from);
        System.out.println("  opens " + screen.getClass().getSimpleName());
        return screen;
    }

    private void printDialogs() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Starting from dialogsPrinted skips dialogs printed earlier. Advancing it in the loop
        // header keeps that count across calls.
        for (; dialogsPrinted < shown.size(); dialogsPrinted++) {
            Dialog dialog = shown.get(dialogsPrinted);
            // A ProgressDialog has no alert title, so it is printed as "spinner". Any other dialog
            // is printed with its title and message.
            System.out.println(dialog instanceof ProgressDialog ? "  spinner" : ("  dialog: "
                    + text(dialog, android.support.v7.appcompat.R.id.alertTitle) + " "
                    + text(dialog, android.R.id.message)));
        }
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A dialog without that view, such as one with only a message, prints an empty string in
        // its place.
        return view == null ? "" : "\"" + view.getText() + "\"";
    }
}
