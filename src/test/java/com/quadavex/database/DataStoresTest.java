package com.quadavex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.speedchat.greendao.Note;
import com.quadavex.audio.database.AudioDataSet;
import com.quadavex.audio.database.AudioDownloadInfo;
import com.quadavex.download268.database.OwnDataSet;
import com.quadavex.download268.database.OwnDownloadInfo;
import com.quadavex.entity.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The stores DemoApplication opens: each record survives a reload from its table until removed. */
@RunWith(RobolectricTestRunner.class)
public class DataStoresTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void videoDownloadsAreKeptByVideoId() {
        DataSet.addDownloadInfo(new DownloadInfo(10, 11, 101, "会计基础", "c.png", "第一章", "第一节", "", "v101",
                0, "", 100, new Date(), 0, "/sdcard/101.pcm"));
        DataSet.init(app);
        DownloadInfo info = DataSet.getDownloadInfo("101");
        assertEquals("第一节", info.getVideoName());
        assertEquals(100, info.getStatus());
        DataSet.updateDownloadInfo(new DownloadInfo(10, 11, 101, "会计基础", "c.png", "第一章", "第一节", "", "v101",
                100, "", 400, new Date(), 0, "/sdcard/101.pcm"), "101");
        DataSet.init(app);
        assertEquals(400, DataSet.getDownloadInfo("101").getStatus());
        DataSet.removeDownloadInfo("101");
        DataSet.init(app);
        assertFalse(DataSet.hasDownloadInfo("101"));
    }

    @Test
    public void ownDownloadsAreKeptByVideoId() {
        OwnDataSet.addDownloadInfo(new OwnDownloadInfo("http://app.example/media/a.96k", "第一节", 0, 0, "会计基础",
                "c.png", "第一章", "AUDIO", "", "", "李老师", 7, 11, "201"));
        OwnDataSet.init(app);
        assertTrue(OwnDataSet.hasDownloadInfo("201"));
        OwnDownloadInfo info = OwnDataSet.getDownloadInfos().get(0);
        info.setStatus(1);
        OwnDataSet.updateDownloadInfo(info, "201");
        OwnDataSet.init(app);
        assertEquals(1, OwnDataSet.getDownloadInfos().get(0).getStatus());
        OwnDataSet.removeDownloadInfo("201");
        OwnDataSet.init(app);
        assertTrue(OwnDataSet.getDownloadInfos().isEmpty());
    }

    @Test
    public void audioDownloadsAreKeptByUrl() {
        AudioDownloadInfo info = new AudioDownloadInfo();
        info.setUrl("audio/1.mp3");
        info.setAudioName("第一节");
        info.setTeacherName("李老师");
        info.setPlaycount(7);
        info.setParentId(11);
        AudioDataSet.addDownloadInfo(info);
        AudioDataSet.init(app);
        assertTrue(AudioDataSet.hasDownloadInfo("audio/1.mp3"));
        AudioDownloadInfo stored = AudioDataSet.getDownloadInfos().get(0);
        assertEquals("第一节", stored.getAudioName());
        assertEquals(11, stored.getParentId());
        assertEquals(0, stored.getStatus());
        stored.setStatus(1);
        AudioDataSet.updateDownloadInfo(stored, "audio/1.mp3");
        AudioDataSet.init(app);
        assertEquals(1, AudioDataSet.getDownloadInfos().get(0).getStatus());
        AudioDataSet.removeDownloadInfo("audio/1.mp3");
        AudioDataSet.init(app);
        assertFalse(AudioDataSet.hasDownloadInfo("audio/1.mp3"));
    }

    @Test
    public void notesAreSavedQueriedAndLookedUpWithDefaults() {
        DbService db = DbService.getInstance(app);
        db.deleteAllNote();
        assertEquals("00:00", db.getTypeId(5));
        assertEquals("1000", db.getPlayTime(5));
        assertEquals("268Video", db.getPlayType(5));
        assertFalse(db.getCourseId(5));

        assertEquals(5, db.saveNote(new Note(5L, "96K", "2000", "12:30")));
        db.saveNote(new Note(6L, "268Video", "1000", "00:10"));
        assertEquals("12:30", db.getTypeId(5));
        assertEquals("2000", db.getPlayTime(5));
        assertEquals("96K", db.getPlayType(5));
        assertTrue(db.getCourseId(5));
        assertEquals(Long.valueOf(6), db.queryNote("WHERE TEXT = ?", "268Video").get(0).getId());

        db.saveNote(new Note(5L, "96K", "3000", "12:40"));
        assertEquals("3000", db.loadNote(5).getComment());
        assertEquals(Long.valueOf(6), db.loadAllSession().get(0).getId());
        db.deleteNote(5);
        assertEquals(1, db.loadAllNote().size());
    }
}
