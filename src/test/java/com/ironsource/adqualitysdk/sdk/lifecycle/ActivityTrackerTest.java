/*
 * Checks that ActivityTracker logs the events of a listed page twice, once at once and once from
 * the background executor. For an activity that is not listed, only the pre- and post-created
 * events are logged. Records are read back from the log under the ActivityTracker tag and told
 * apart by their two flag words.
 */
package com.ironsource.adqualitysdk.sdk.lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.axmol.lib.AxmolActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {
    // Each event of a page is logged at once, then again from the executor.
    @Test
    public void logsEachEventOfAPageAtOnceAndAgainFromTheExecutor() throws InterruptedException {
        new ActivityTracker(RuntimeEnvironment.getApplication(), Collections.singletonList(Activity.class.getName()));
        Robolectric.buildActivity(Activity.class).create().resume().pause().stop().destroy();

        // " true false " matches the immediate records, whose first flag is true and second false.
        List<String> atOnce = events(" true false ");
        // pre-created, created, post-created, resumed, paused, stopped, destroyed
        assertEquals(7, atOnce.size());
        // The executor's copies arrive on another thread, so this polls up to 50 times, 100 ms
        // apart (about five seconds), until all seven are there.
        for (int i = 0; i < 50 && events(" false false ").size() < 7; i++) {
            Thread.sleep(100);
        }
        assertEquals(7, events(" false false ").size());
        // The second event, created, must log the same name and arguments both times; only the
        // first flag differs.
        assertEquals(atOnce.get(1).replace(" true ", " false "), events(" false false ").get(1));
    }

    @Test
    public void logsOnlyPreAndPostCreatedForAnActivityThatIsNotAPage() {
        new ActivityTracker(RuntimeEnvironment.getApplication(), Collections.singletonList(Activity.class.getName()));
        Robolectric.buildActivity(AxmolActivity.class).create().resume().pause().stop().destroy();

        assertEquals(2, events(" true false ").size());
    }

    private static List<String> events(String flags) {
        return ShadowLog.getLogsForTag("ActivityTracker").stream()
                .map(item -> item.msg).filter(msg -> msg.contains(flags)).collect(Collectors.toList());
    }
}
