/*
 * Drives the login screen under Robolectric against the local HTTP backend, which is started
 * before each test. Each test fills both fields and clicks the button, then checks what the login
 * left behind: either a finished activity with the user's id and name saved in two separate
 * preferences files, or an error toast, an activity still open and no saved id.
 */
package com.quadavex.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.quadavex.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, but only the first call in the JVM starts the server, so later
        // tests reuse it and share its in-memory state.
        Backend.start();
    }

    private static LoginActivity logIn(String name, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        // The tests poll with Wait.until after this click rather than asserting at once.
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void logInStoresTheUserWhereScreensReadIt() {
        LoginActivity activity = logIn("teacher", "654321");
        // The activity finishing is the sign of a successful login.
        Wait.until(activity::isFinishing);
        // Id and name each sit in a preferences file named after their own key; the defaults 0 and
        // "Android User" stand for a missing entry and would fail these checks.
        assertEquals(2, activity.getSharedPreferences("userId", Context.MODE_PRIVATE).getInt("userId", 0));
        assertEquals("teacher", activity.getSharedPreferences("userName", Context.MODE_PRIVATE)
                .getString("userName", "Android User"));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() {
        LoginActivity activity = logIn("student", "000000");
        // This is the message the backend's login route returns when the name is known but the
        // password differs.
        Wait.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // An empty file proves nothing was written at all, which is stronger than reading the
        // default 0.
        assertTrue(activity.getSharedPreferences("userId", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
