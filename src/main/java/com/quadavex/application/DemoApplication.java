package com.quadavex.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quadavex.database.DataSet;
import com.quadavex.download268.database.OwnDataSet;

/**
 * 应用入口: 在任何页面打开之前初始化下载记录、图片加载和数据库
 */
public class DemoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DataSet.init(this);
        OwnDataSet.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
