/*
 * Runs once per process before any activity and sets up the shared stores: three download-record
 * caches, the image loader, the 96K downloader and the greenDAO session. The session lives in a
 * static field, and getDaoSession rebuilds it from the application context when that field is
 * null, so every caller gets the same session.
 */
package com.quadavex.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.calvelia.sdk.Downloader;
import com.example.speedchat.greendao.DaoMaster;
import com.example.speedchat.greendao.DaoSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quadavex.audio.database.AudioDataSet;
import com.quadavex.database.Constants;
import com.quadavex.database.DataSet;
import com.quadavex.download268.database.OwnDataSet;

/**
 * 应用入口: 在任何页面打开之前初始化下载记录、图片加载和数据库
 */
public class DemoApplication extends Application {

    private static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        DataSet.init(this);
        OwnDataSet.init(this);
        AudioDataSet.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // 96K 下载目录, CourseAudioPlayDownloadActivity 从这里读取文件
        Downloader.init(this, Environment.getExternalStorageDirectory() + "/koo96/");
        // Creating the session here opens the note database during startup instead of on first
        // use.
        daoSession = newDaoSession(this);
    }

    /**
     * 笔记数据库 (greenDAO) 的会话
     */
    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            // The application context is used so that the static session holds no reference to an
            // activity.
            daoSession = newDaoSession(context.getApplicationContext());
        }
        return daoSession;
    }

    private static DaoSession newDaoSession(Context context) {
        // getWritableDatabase opens or creates the database named Constants.DB_NAME on the calling
        // thread.
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, Constants.DB_NAME, null);
        return new DaoMaster(helper.getWritableDatabase()).newSession();
    }
}
