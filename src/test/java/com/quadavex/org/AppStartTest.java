/*
 * Checks app start-up: the application is DemoApplication, MainActivity sets itself as the static
 * instance and shows the downloads title, and its third tab starts MyLiveActivity.
 */
package com.quadavex.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.quadavex.application.DemoApplication;
import com.quadavex.live.MyLiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndShowsMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DemoApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getInstance returns the activity just built, so the static reference is set during
        // setup.
        assertSame(activity, MainActivity.getInstance());
        assertEquals("我的下载", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        // the third tab opens My live
        activity.findViewById(R.id.tab_my_live).performClick();
        assertEquals(MyLiveActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
