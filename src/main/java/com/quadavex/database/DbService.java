/*
 * Provides a lazily created single instance that wraps the greenDAO NoteDao taken from the
 * application's DaoSession. Most methods delegate straight to that DAO. getTypeId, getPlayTime and
 * getPlayType each look up a note by id and return one of its text fields, or a fixed default when
 * no note has that id.
 */
package com.quadavex.database;

import android.content.Context;
import android.util.Log;

import com.quadavex.application.DemoApplication;
import com.example.speedchat.greendao.DaoSession;
import com.example.speedchat.greendao.Note;
import com.example.speedchat.greendao.NoteDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DbService {

    private static final String TAG = DbService.class.getSimpleName();

    private static DbService instance = null;

    private DaoSession mDaoSession;

    private NoteDao noteDao;

    private static Context appContext;

    private DbService() {
    }

    /**
     * The null check is not synchronized. The DaoSession comes from the context passed on the
     * first call, and later context arguments are ignored.
     */
    public static DbService getInstance(Context context) {
        if (instance == null) {
            instance = new DbService();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = DemoApplication.getDaoSession(context);
            instance.noteDao = instance.mDaoSession.getNoteDao();
        }
        return instance;
    }

    public Note loadNote(long id) {
        return noteDao.load(id);
    }

    public List<Note> loadAllNote() {
        return noteDao.loadAll();
    }

    public List<Note> queryNote(String where, String... params) {
        return noteDao.queryRaw(where, params);
    }

    public long saveNote(Note note) {
        // If a note with the same key exists, it is replaced. Returns the row id.
        return noteDao.insertOrReplace(note);
    }

    /**
     * Returns all notes in the reverse of the order loadAll gives.
     */
    public List<Note> loadAllSession() {
        List<Note> sessions = new ArrayList<Note>();
        List<Note> tmpSessions = noteDao.loadAll();
        int len = tmpSessions.size();
        for (int i = len - 1; i >= 0; i--) {
            sessions.add(tmpSessions.get(i));
        }
        return sessions;
    }
    public String getTypeId(long noteId) {
        QueryBuilder<Note> qb = noteDao.queryBuilder();
        qb.where(NoteDao.Properties.Id.eq(noteId));
        // qb.list() runs the query, and here it can run twice. If no note matches, the result is
        // "00:00".
        return qb.list().size() > 0 ? qb.list().get(0).getTime() : "00:00";
    }

    public String getPlayTime(long noteId) {
        QueryBuilder<Note> qb = noteDao.queryBuilder();
        qb.where(NoteDao.Properties.Id.eq(noteId));
        return qb.list().size() > 0 ? qb.list().get(0).getComment() : "1000";
    }

    public String getPlayType(long noteId) {
        QueryBuilder<Note> qb = noteDao.queryBuilder();
        qb.where(NoteDao.Properties.Id.eq(noteId));
        return qb.list().size() > 0 ? qb.list().get(0).getText() : "268Video";
    }
    public Boolean getCourseId(int id) {
        QueryBuilder<Note> qb = noteDao.queryBuilder();
        qb.where(NoteDao.Properties.Id.eq(id));
        // True when at least one note has this id.
        return qb.list().size() > 0;
    }

    public void deleteAllNote() {
        noteDao.deleteAll();
    }

    public void deleteNote(long id) {
        noteDao.deleteByKey(id);
        Log.i(TAG, "delete");
    }
}
