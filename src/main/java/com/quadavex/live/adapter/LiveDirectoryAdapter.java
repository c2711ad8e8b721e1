/*
 * Binds live lessons to directory rows showing name, start time and a state badge. No holder is
 * cached, so each bind looks the three views up again in the row. The badge's text and background
 * come from livePlayStatu and, for ended lessons, from isLookBack.
 */
package com.quadavex.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadavex.entity.EntityLive;
import com.quadavex.org.R;

import java.util.List;

/**
 * 直播目录的适配器: 课时名、直播时间和状态 (1 直播中, 3 已结束 / 可回看, 其他 未开始)
 */
public class LiveDirectoryAdapter extends BaseAdapter {

    private Context context;
    private List<EntityLive> list;

    public LiveDirectoryAdapter(Context context, List<EntityLive> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_directory, parent, false);
        }
        // These lookups run on every bind, because this adapter keeps no holder in the row's tag.
        TextView name = (TextView) convertView.findViewById(R.id.directory_name);
        TextView time = (TextView) convertView.findViewById(R.id.directory_time);
        TextView state = (TextView) convertView.findViewById(R.id.directory_state);
        EntityLive live = list.get(position);
        name.setText(live.getName());
        time.setText(live.getTowLiveBeginTime());
        // Every branch sets both the text and the background, so a recycled row never keeps an old
        // badge. For example, statu 3 with isLookBack 1 shows "回看" on live_look_back, statu 3 with
        // isLookBack 0 shows "已结束" on color_99, and statu 2 shows "未开始".
        if (live.getLivePlayStatu() == 1) {
            state.setText("直播中");
            state.setBackgroundResource(R.color.main);
        } else if (live.getLivePlayStatu() == 3) {
            state.setText(live.getIsLookBack() == 1 ? "回看" : "已结束");
            state.setBackgroundResource(live.getIsLookBack() == 1 ? R.color.live_look_back : R.color.color_99);
        } else {
            state.setText("未开始");
            state.setBackgroundResource(R.color.color_99);
        }
        return convertView;
    }
}
