package galsalor.turku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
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
import org.robolectric.shadows.util.DataSource;

/** Compiled and run by each of the four app modules, against that app's own activities. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static final int DURATION = 10000;

    final Context context = RuntimeEnvironment.getApplication();
    final String pkg = context.getPackageName();

    @Before
    public void knowEveryClip() {
        // as the device would know each clip: 10 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    int id(String name, String type) {
        return context.getResources().getIdentifier(name, type, pkg);
    }

    String string(String name) {
        return context.getString(id(name, "string"));
    }

    int clip(int n) {
        return id(string("raw" + n), "raw");
    }

    int titleCount() {
        int n = 0;
        while (id("title" + (n + 1), "string") != 0) n++;
        return n;
    }

    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
    }

    ActivityController<? extends Activity> listen(String title) throws Exception {
        return start(new Intent().setClassName(pkg, pkg + ".ListenActivity").putExtra("title", title));
    }

    static MediaPlayer player(Activity activity) throws Exception {
        java.lang.reflect.Field mp = activity.getClass().getDeclaredField("mp");
        mp.setAccessible(true);
        return (MediaPlayer) mp.get(activity);
    }

    int playedClip(String title) throws Exception {
        return shadowOf(player(listen(title).get())).getSourceResId();
    }

    void assertListensTo(Activity activity, int n) throws Exception {
        TextView heading = activity.findViewById(id("textViewTale", "id"));
        assertEquals(string("title" + n), heading.getText().toString());
        assertEquals(clip(n), shadowOf(player(activity)).getSourceResId());
    }

    @Test
    public void launcherListsTheTitlesAndOpensThePickedOne() throws Exception {
        Activity launcher = start(context.getPackageManager().getLaunchIntentForPackage(pkg)).get();

        ListView list = launcher.findViewById(android.R.id.list);
        assertEquals(titleCount(), list.getCount());
        for (int n = 1; n <= titleCount(); n++) assertEquals(string("title" + n), list.getItemAtPosition(n - 1));

        shadowOf(list).performItemClick(2);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(pkg + ".ListenActivity", next.getComponent().getClassName());
        assertEquals(string("title3"), next.getStringExtra("title"));
        assertListensTo(start(next).get(), 3);
    }

    @Test
    public void opensOnTheTrimmedTitleAndPlaysItsClip() throws Exception {
        assertListensTo(listen("  " + string("title2") + "  ").get(), 2);
    }

    @Test
    public void earlierKeyWinsAndTheLastTitleGetsItsOwnClip() throws Exception {
        int last = titleCount();
        assertEquals(clip(3), playedClip(string("title" + (last - 1)) + " / " + string("title3")));
        assertEquals(clip(last), playedClip(string("title" + last)));
    }
}
