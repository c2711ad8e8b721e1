/*
 * Tests the course details page: its lesson list, the note editor driven by the tv_save label, and
 * the launch of the audio player for audio lessons. The static helpers open, build and choose are
 * visible outside the class so CourseAudioPlayTest can reach the same page state. build writes the
 * user id to the userId preferences before launching, and choose clears the save label so that its
 * wait only ends on the answer for the newly chosen lesson. Backend is started and reset before
 * each test.
 */
package com.quadavex.baoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quadavex.Wait;
import com.quadavex.audio.CourseAudioPlayActivity;
import com.quadavex.entity.PublicEntity;
import com.quadavex.fragment.CourseTakeNotesFragment;
import com.quadavex.org.LoginActivity;
import com.quadavex.org.R;
import com.quadavex.utils.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailsTest {

    @Before
    public void setUp() {
        Backend.start();
        // Notes saved by one test must not show up as the saved note in another, so the server
        // state is reset each time.
        Backend.reset();
    }

    /** Opens the course page as the push receiver does and waits for the lessons and the notes tab. */
    public static BLCourseDetailsActivity open(int userId, int courseId) {
        // Only the activity is returned; tests that need to pause and resume the page call build
        // instead and keep its controller.
        return build(userId, courseId).get();
    }

    static ActivityController<BLCourseDetailsActivity> build(int userId, int courseId) {
        // The user id is committed before the activity is built, so the page starts as that user;
        // 0 is how these tests open it logged out.
        RuntimeEnvironment.getApplication().getSharedPreferences("userId", Context.MODE_PRIVATE).edit()
                .putInt("userId", userId).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BLCourseDetailsActivity.class);
        intent.putExtra("courseId", courseId);
        ActivityController<BLCourseDetailsActivity> controller = Robolectric.buildActivity(BLCourseDetailsActivity.class, intent)
                .setup();
        final BLCourseDetailsActivity activity = controller.get();
        // The label is empty until the first note answer arrives.
        Wait.until(() -> notes(activity) != null && "添加".equals(text(activity, R.id.tv_save)));
        return controller;
    }

    static CourseTakeNotesFragment notes(BLCourseDetailsActivity activity) {
        // The notes fragment is looked up by its container id; it is null until the page has
        // attached it, which build waits for.
        return (CourseTakeNotesFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.course_notes_layout);
    }

    static String text(BLCourseDetailsActivity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Returns null when the page has no view with that id, so the waits can poll before the
        // layout exists.
        return view == null ? null : view.getText().toString();
    }

    /** Taps another lesson in the list (flat position: chapter rows count too), waits for its note. */
    public static void choose(BLCourseDetailsActivity activity, int flatPosition) {
        TextView save = (TextView) activity.findViewById(R.id.tv_save);
        // Emptying the label first means the wait below cannot be satisfied by the previous
        // lesson's label, only by the answer for this choice.
        save.setText("");
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.course_kpoint_list);
        // Flat positions count chapter rows: with 4 lessons in chapter 1, positions 1 to 4 are its
        // lessons and 5 is the second chapter.
        list.performItemClick(null, flatPosition, 0);
        Wait.until(() -> save.length() > 0);
    }

    @Test
    public void listsLessonsAndChoiceReachesNotesAndAudioPlayer() {
        BLCourseDetailsActivity activity = open(1, 10);
        assertEquals("会计基础", text(activity, R.id.course_name));
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.course_kpoint_list);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
        // Position 2 is the second lesson of chapter 1, whose kpointId is 1002.
        choose(activity, 2); // 1.2, a video lesson: notes only
        assertEquals(1002, notes(activity).kpointId);
        // A video lesson only loads its note, so no activity has been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        choose(activity, 1); // 1.1, an audio lesson: notes and the audio player
        assertEquals(1001, notes(activity).kpointId);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseAudioPlayActivity.class.getName(), started.getComponent().getClassName());
        // The started player receives the lesson id, the play count and the serializable course
        // entity, which CourseAudioPlayTest relies on.
        assertEquals(1001, started.getIntExtra("kpointId", 0));
        assertEquals("12", started.getStringExtra("playNum"));
        assertEquals(10, ((PublicEntity) started.getSerializableExtra("entity")).getEntity().getCourse().getId());
    }

    @Test
    public void noteAddSaveEdit() {
        BLCourseDetailsActivity activity = open(1, 10);
        choose(activity, 1);
        TextView save = (TextView) activity.findViewById(R.id.tv_save);
        EditText input = (EditText) activity.findViewById(R.id.et_input);
        assertEquals("添加", save.getText().toString());
        // The label cycles through three states: the add label opens the input, the save label
        // sends the note and locks the input, and the edit label unlocks it again.
        save.performClick();
        assertEquals("保存", save.getText().toString());
        assertTrue(input.isEnabled());
        input.setText("借贷必相等");
        save.performClick();
        assertEquals("修改", save.getText().toString());
        assertFalse(input.isEnabled());
        Wait.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The note comes back from the stand-in when the lesson is chosen again, ready to edit.
        choose(activity, 2);
        assertEquals("添加", save.getText().toString());
        choose(activity, 1);
        assertEquals("借贷必相等", input.getText().toString());
        assertEquals("保存", save.getText().toString());
        // Clearing the toasts means the following wait can only be satisfied by this save's own
        // answer.
        ShadowToast.reset();
        save.performClick();
        assertEquals("修改", save.getText().toString());
        // its answer must come before the failing save below, or its toast could be the latest
        Wait.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Tapping the edit label reopens the input without sending anything.
        save.performClick();
        assertEquals("保存", save.getText().toString());
        assertTrue(input.isEnabled());

        // a save that does not reach the server says so and stays to be saved again
        String address = Address.SAVE_NOTE;
        // SAVE_NOTE is a static field, so it is pointed at a path the server does not serve and
        // then restored in the finally block to keep it from leaking into other tests.
        Address.SAVE_NOTE = Address.HOST + "/app/missing";
        try {
            save.performClick();
            Wait.until(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Address.SAVE_NOTE = address;
        }
        // After a failed save the label and input stay in edit mode, so the user can save again.
        assertEquals("保存", save.getText().toString());
        assertTrue(input.isEnabled());
    }

    @Test
    public void noteRefusals() {
        // build is used here instead of open because the controller is needed for the pause and
        // resume below.
        ActivityController<BLCourseDetailsActivity> controller = build(0, 10);
        BLCourseDetailsActivity loggedOut = controller.get();
        choose(loggedOut, 1);
        loggedOut.findViewById(R.id.tv_save).performClick();
        // A logged-out user who taps save is sent to the login screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        // logged in there and back: the note is saved as that user
        RuntimeEnvironment.getApplication().getSharedPreferences("userId", Context.MODE_PRIVATE).edit()
                .putInt("userId", 1).commit();
        // The pause and resume stand in for a trip to the login screen and back; the save that
        // follows must then succeed as user 1.
        controller.pause().resume();
        loggedOut.findViewById(R.id.tv_save).performClick();
        ((EditText) loggedOut.findViewById(R.id.et_input)).setText("借贷必相等");
        loggedOut.findViewById(R.id.tv_save).performClick();
        Wait.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        BLCourseDetailsActivity notBought = open(1, 20);
        choose(notBought, 1);
        notBought.findViewById(R.id.tv_save).performClick();
        // On course 20, which user 1 has not bought, the save is refused and the label does not
        // change.
        assertEquals("请先购买课程", ShadowToast.getTextOfLatestToast());
        assertEquals("添加", text(notBought, R.id.tv_save));

        BLCourseDetailsActivity noLesson = open(1, 10);
        // A freshly opened page has no lesson chosen, so the save is refused.
        noLesson.findViewById(R.id.tv_save).performClick();
        assertEquals("请先选择课程", ShadowToast.getTextOfLatestToast());
        assertEquals("添加", text(noLesson, R.id.tv_save));
    }

    @Test
    public void emojiFilter() {
        BLCourseDetailsActivity activity = open(1, 10);
        EditText input = (EditText) activity.findViewById(R.id.et_input);
        input.setText("笔记");
        // The whole appended text, including the plain character before the emoji, is rejected,
        // and the input keeps its earlier content.
        input.append("好\uD83D\uDE00");
        assertEquals("笔记", input.getText().toString());
        assertEquals("不支持输入表情", ShadowToast.getTextOfLatestToast());
        // A single symbol character outside any surrogate pair is rejected as well.
        input.append("☀");
        assertEquals("笔记", input.getText().toString());
    }
}
