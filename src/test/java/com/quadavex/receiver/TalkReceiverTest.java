/*
 * Checks what a receiver does when a push notification is tapped. Each test broadcasts the push
 * service's notification-opened action with a JSON extra and looks at the activity that gets
 * started: the course page with its id, or the article screen, whose views must show the pushed
 * title and description. Extras that are malformed or incomplete must start nothing at all.
 */
package com.quadavex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quadavex.baoli.BLCourseDetailsActivity;
import com.quadavex.org.InformationDetailsActivity;
import com.quadavex.org.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class TalkReceiverTest {

    /** A tapped notification, as the push service broadcasts it; returns the screen it opened. */
    private static Intent open(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is sent through the application, so it reaches whichever receiver is
        // registered for this action rather than one the test builds itself.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // Robolectric queues broadcast delivery on the main looper; idling the looper runs the
        // receiver before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This pops the next started intent, or gives null when none was started, which
        // badExtraOpensNothing relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void courseOpensTheCoursePage() {
        Intent started = open("{\"type\":\"course\",\"id\":\"10\"}");
        assertEquals(BLCourseDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The id arrives as the JSON string "10" but must reach the course page as the int extra
        // 10; a missing extra would read as 0.
        assertEquals(10, started.getIntExtra("courseId", 0));
    }

    @Test
    public void articleOpensTheArticleScreen() {
        Intent started = open("{\"type\":\"article\",\"id\":\"7\",\"title\":\"新课上线\","
                + "\"picture\":\"images/course10.png\",\"description\":\"会计基础全套课程上线\"}");
        // The article screen is built from the very intent the receiver started, so these checks
        // prove the intent's extras fill its views.
        InformationDetailsActivity activity = Robolectric.buildActivity(InformationDetailsActivity.class, started)
                .setup().get();
        // The title view holds a fixed heading, while the pushed title lands in information_name.
        assertEquals("全部资讯", ((TextView) activity.findViewById(R.id.information_title)).getText().toString());
        assertEquals("新课上线", ((TextView) activity.findViewById(R.id.information_name)).getText().toString());
        assertEquals("会计基础全套课程上线",
                ((TextView) activity.findViewById(R.id.information_description)).getText().toString());
    }

    @Test
    public void badExtraOpensNothing() {
        // Three rejected cases follow: text that is not JSON, an article with no title, picture or
        // description, and a course whose id is empty.
        assertNull(open("not json"));
        assertNull(open("{\"type\":\"article\",\"id\":\"7\"}"));
        assertNull(open("{\"type\":\"course\",\"id\":\"\"}"));
    }
}
