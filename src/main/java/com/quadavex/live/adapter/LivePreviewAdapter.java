/*
 * Shows live previews with the same rows, holder and binding as IsLiveAdapter, and adds no
 * behaviour of its own.
 */
package com.quadavex.live.adapter;

import android.content.Context;

import com.quadavex.entity.EntityCourse;

import java.util.List;

/**
 * 直播预告列表的适配器: 行与直播中列表相同
 */
public class LivePreviewAdapter extends IsLiveAdapter {

    public LivePreviewAdapter(Context context, List<EntityCourse> list) {
        super(context, list);
    }
}
