/*
 * Checks DbService's note store: the defaults it gives for an absent id, saving and replacing by
 * id, lookups by field and by query, and deletion.
 */
package com.quadavex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.speedchat.greendao.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notes store (DbService) that DemoApplication opens. */
@RunWith(RobolectricTestRunner.class)
public class DataStoresTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notesAreSavedQueriedAndLookedUpWithDefaults() {
        DbService db = DbService.getInstance(app);
        // Emptying the table first makes the default values below hold whatever the store already
        // contained.
        db.deleteAllNote();
        assertEquals("00:00", db.getTypeId(5));
        assertEquals("1000", db.getPlayTime(5));
        assertEquals("268Video", db.getPlayType(5));
        // With no row for id 5, the lookup reports false.
        assertFalse(db.getCourseId(5));

        // The Note arguments line up with the getters: second to getPlayType and the TEXT column,
        // third to getPlayTime and the comment, fourth to getTypeId; saveNote returns the id.
        assertEquals(5, db.saveNote(new Note(5L, "96K", "2000", "12:30")));
        db.saveNote(new Note(6L, "268Video", "1000", "00:10"));
        assertEquals("12:30", db.getTypeId(5));
        assertEquals("2000", db.getPlayTime(5));
        assertEquals("96K", db.getPlayType(5));
        assertTrue(db.getCourseId(5));
        assertEquals(Long.valueOf(6), db.queryNote("WHERE TEXT = ?", "268Video").get(0).getId());

        // Saving id 5 again replaces the earlier row, which is why loadNote now sees "3000".
        db.saveNote(new Note(5L, "96K", "3000", "12:40"));
        assertEquals("3000", db.loadNote(5).getComment());
        assertEquals(Long.valueOf(6), db.loadAllSession().get(0).getId());
        db.deleteNote(5);
        assertEquals(1, db.loadAllNote().size());
    }
}
