/*
 * Robolectric tests for one app module. They look up that module's resources by name, start its
 * launcher and ListenActivity from explicit intents, and read the player from each activity's
 * private field mp. Every clip is reported as 10000 ms long, so position and end-of-clip checks
 * can use fixed numbers. The resource helpers feed the screen helpers (listen, Playing, banner),
 * and each test starts fresh activities through them.
 */
package galsalor.turku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Compiled and run by each of the four app modules, against that app's own activities. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Length in milliseconds that every clip reports; the forward limit of 9750 and the 10000 ms
     * idle in the play test both follow from it.
     */
    static final int DURATION = 10000;

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The package of whichever app module runs the test, so the same test code finds each app's
     * own resources and classes.
     */
    final String pkg = context.getPackageName();

    /**
     * Runs before each test so that any data source the player is given reports 10000 ms and no
     * preparation delay, so play can start at once.
     */
    @Before
    public void knowEveryClip() {
        // as the device would know each clip: 10 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    /**
     * getIdentifier returns 0 when no resource has that name, which titleCount uses as its stop
     * signal.
     */
    int id(String name, String type) {
        return context.getResources().getIdentifier(name, type, pkg);
    }

    String string(String name) {
        return context.getString(id(name, "string"));
    }

    /**
     * The string resource rawN holds the name of clip N's raw resource, and that name is looked up
     * again to get the raw id.
     */
    int clip(int n) {
        return id(string("raw" + n), "raw");
    }

    /**
     * Counts title1, title2 and so on until the first one that is missing; with title1 to title5
     * defined it returns 5, and a gap would stop the count early.
     */
    int titleCount() {
        int n = 0;
        while (id("title" + (n + 1), "string") != 0) n++;
        return n;
    }

    /**
     * The intent must name a component; setup runs the activity through create, start and resume
     * before tests touch its views.
     */
    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
    }

    ActivityController<? extends Activity> listen(String title) throws Exception {
        return start(new Intent().setClassName(pkg, pkg + ".ListenActivity").putExtra("title", title));
    }

    /**
     * Relies on ListenActivity keeping its player in a field named exactly mp; renaming that field
     * breaks every player check here.
     */
    static MediaPlayer player(Activity activity) throws Exception {
        Field mp = activity.getClass().getDeclaredField("mp");
        mp.setAccessible(true);
        return (MediaPlayer) mp.get(activity);
    }

    int playedClip(String title) throws Exception {
        return shadowOf(player(listen(title).get())).getSourceResId();
    }

    /**
     * Checks the heading text and the player's source together, so a title that shows correctly
     * but loads the wrong clip still fails.
     */
    void assertListensTo(Activity activity, int n) throws Exception {
        TextView heading = activity.findViewById(id("textViewTale", "id"));
        assertEquals(string("title" + n), heading.getText().toString());
        assertEquals(clip(n), shadowOf(player(activity)).getSourceResId());
    }

    /**
     * Needs at least three titles, since the click at position 2 must produce title3.
     */
    @Test
    public void launcherListsTheTitlesAndOpensThePickedOne() throws Exception {
        Activity launcher = start(context.getPackageManager().getLaunchIntentForPackage(pkg)).get();

        ListView list = launcher.findViewById(android.R.id.list);
        int count = titleCount();
        assertEquals(count, list.getCount());
        for (int n = 1; n <= count; n++) assertEquals(string("title" + n), list.getItemAtPosition(n - 1));

        shadowOf(list).performItemClick(2);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(pkg + ".ListenActivity", next.getComponent().getClassName());
        assertEquals(string("title3"), next.getStringExtra("title"));
        assertListensTo(start(next).get(), 3);
    }

    @Test
    public void opensOnTheTrimmedTitleAndPlaysItsClip() throws Exception {
        // Spaces around the title must not stop it from matching title2.
        assertListensTo(listen("  " + string("title2") + "  ").get(), 2);
    }

    @Test
    public void earlierKeyWinsAndTheLastTitleGetsItsOwnClip() throws Exception {
        int last = titleCount();
        // A title that contains both title(last-1) and title3 must play clip 3, so the
        // lower-numbered title is matched first.
        assertEquals(clip(3), playedClip(string("title" + (last - 1)) + " / " + string("title3")));
        assertEquals(clip(last), playedClip(string("title" + last)));
    }

    /**
     * Runs everything that is due on the main looper, then counts the messages still queued, which
     * are the delayed callbacks.
     */
    static int pending() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize();
    }

    /** The listening screen with play started, and its controls. */
    class Playing {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final MediaPlayer mp;

        Playing() throws Exception {
            controller = listen(string("title1"));
            activity = controller.get();
            mp = player(activity);
            click("imageButtonPlay");
        }

        /**
         * Idling after the click lets any work the click posts run before the test asserts.
         */
        void click(String view) {
            activity.findViewById(id(view, "id")).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        /**
         * Returns the resource id the play button's current drawable came from, to tell the play
         * icon from the pause icon.
         */
        int icon() {
            ImageButton play = activity.findViewById(id("imageButtonPlay", "id"));
            return shadowOf(play.getDrawable()).getCreatedFromResId();
        }
    }

    @Test
    public void playButtonTogglesPlaybackAndItsIcon() throws Exception {
        Playing screen = new Playing();
        assertTrue(screen.mp.isPlaying());
        assertEquals(id("pause", "drawable"), screen.icon());
        int pending = pending();

        screen.click("imageButtonPlay");
        assertFalse(screen.mp.isPlaying());
        assertEquals(id("play", "drawable"), screen.icon());

        screen.click("imageButtonPlay");
        // Resuming must not add a second delayed callback, so the queue holds as many messages as
        // it did after the first play.
        assertEquals(pending, pending());
        // Advancing by the whole 10000 ms clip lets playback finish, after which the icon must be
        // back on play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        assertFalse(screen.mp.isPlaying());
        assertEquals(id("play", "drawable"), screen.icon());
    }

    @Test
    public void forwardStepsAheadOnlyAfterPlayAndUpToTheEnd() throws Exception {
        Activity idle = listen(string("title1")).get();
        idle.findViewById(id("buttonForward", "id")).performClick();
        assertEquals("Başlatmadan ileri alamazsınız.", ShadowToast.getTextOfLatestToast());

        Playing screen = new Playing();
        screen.click("buttonForward");
        // One forward step moves 750 ms from the start.
        assertEquals(750, screen.mp.getCurrentPosition());

        for (int step = 2; step <= 13; step++) screen.click("buttonForward");
        // Thirteen steps give 13 × 750 = 9750; a fourteenth would reach 10500, past the 10000 ms
        // length, so it is refused with a toast and the position stays put.
        assertEquals(9750, screen.mp.getCurrentPosition());
        screen.click("buttonForward");
        assertEquals("Daha fazla ileri alamazsınız.", ShadowToast.getTextOfLatestToast());
        assertEquals(9750, screen.mp.getCurrentPosition());
    }

    @Test
    public void rewindStepsBackOnlyFromAbovePositionZero() throws Exception {
        Playing screen = new Playing();
        screen.click("buttonRewind");
        // Right after play starts the position is 0, so a rewind is refused with the toast for
        // playback that has not started.
        assertEquals("Başlatmadan geri alamazsınız.", ShadowToast.getTextOfLatestToast());

        screen.click("buttonForward");
        screen.click("buttonForward");
        screen.click("buttonRewind");
        // Two forwards reach 1500 and one rewind brings it back to 750.
        assertEquals(750, screen.mp.getCurrentPosition());

        screen.click("buttonRewind");
        // From 750 a further rewind is refused with the other toast, and the position stays at
        // 750.
        assertEquals("Daha fazla geri alamazsınız.", ShadowToast.getTextOfLatestToast());
        assertEquals(750, screen.mp.getCurrentPosition());
    }

    /**
     * Opens a fresh ListenActivity each time, so the banner shows the network state set up just
     * before the call.
     */
    String banner() throws Exception {
        TextView ad = listen(string("title1")).get().findViewById(id("adListenView", "id"));
        return ad.getText().toString();
    }

    @Test
    public void bannerShowsOnlyOnAConnectedAvailableNetwork() throws Exception {
        // With Robolectric's default active network the ad loads and shows the banner's text.
        assertEquals("Reklam", banner());

        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // The fourth argument marks the network as not available, so even a connected state must
        // leave the banner empty.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.CONNECTED));
        assertEquals("", banner());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", banner());
    }

    @Test
    public void everyPauseFinishesBackOrAnotherAppStopsAndLeavingReleasesThePlayer() throws Exception {
        Playing ownApp = new Playing();
        ownApp.controller.pause();
        // Pausing finishes the screen even when no task information is set, and playback keeps
        // going until the screen is stopped.
        assertTrue(ownApp.activity.isFinishing());
        assertTrue(ownApp.mp.isPlaying());
        ownApp.controller.stop().destroy();
        // Stopping and destroying must release the player and leave no delayed callback queued.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ownApp.mp).getState());
        assertEquals(0, pending());

        Playing back = new Playing();
        back.activity.onBackPressed();
        back.controller.pause();
        assertFalse(back.mp.isPlaying());

        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("other.app", "other.app.MainActivity");
        // With another app's activity on top of the task list, a pause must finish the screen and
        // stop playback.
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(List.of(top));
        Playing other = new Playing();
        other.controller.pause();
        assertTrue(other.activity.isFinishing());
        assertFalse(other.mp.isPlaying());
    }
}
