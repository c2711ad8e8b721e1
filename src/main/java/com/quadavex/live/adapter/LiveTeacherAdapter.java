/*
 * Binds teacher records to rows showing an avatar and a name. A row is inflated only when ListView
 * has none to recycle, and each bind looks its views up again. The avatar address is
 * Address.IMAGE_NET joined with the teacher's logo, loaded asynchronously with the shared display
 * options.
 */
package com.quadavex.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.entity.EntityLive;
import com.quadavex.org.R;
import com.quadavex.utils.Address;
import com.quadavex.utils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播讲师列表的适配器: 头像和姓名
 */
public class LiveTeacherAdapter extends BaseAdapter {

    private Context context;
    private List<EntityLive> list;

    public LiveTeacherAdapter(Context context, List<EntityLive> list) {
        this.context = context;
        // The list is kept by reference; changes to it appear after notifyDataSetChanged.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_teacher, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.teacher_image);
        TextView name = (TextView) convertView.findViewById(R.id.teacher_name);
        EntityLive teacher = list.get(position);
        name.setText(teacher.getName());
        // The load is asynchronous, so the row returns before its picture appears.
        ImageLoader.getInstance().displayImage(Address.IMAGE_NET + teacher.getLogo(), image, HttpUtils.getDisPlay());
        return convertView;
    }
}
