/*
 * Binds a list of EntityCourse to live-course rows showing a cover image, name, teacher and time
 * text. Each inflated row keeps a ViewHolder in its tag, so a recycled row finds its views without
 * another lookup. The list is held by reference, so callers change it in place and call
 * notifyDataSetChanged. LivePreviewAdapter reuses this binding unchanged.
 */
package com.quadavex.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.entity.EntityCourse;
import com.quadavex.org.R;
import com.quadavex.utils.Address;
import com.quadavex.utils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播课程列表的适配器: 封面、课程名、讲师、开课时间
 */
public class IsLiveAdapter extends BaseAdapter {

    private Context context;
    private List<EntityCourse> list;

    public IsLiveAdapter(Context context, List<EntityCourse> list) {
        this.context = context;
        // Stored without a copy, so the list must not be null: getCount reads its size directly.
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
        // The position serves as the id, so ids do not stay attached to the same course when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its views looked up. A recycled row gets the same
        // holder back from its tag.
        if (convertView == null) {
            // Passing the parent with false applies the parent's layout params without attaching
            // the row; the ListView attaches it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_course, parent, false);
            holder = new ViewHolder();
            holder.live_image = (ImageView) convertView.findViewById(R.id.live_image);
            holder.live_name = (TextView) convertView.findViewById(R.id.live_name);
            holder.live_teacher = (TextView) convertView.findViewById(R.id.live_teacher);
            holder.live_time = (TextView) convertView.findViewById(R.id.live_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EntityCourse course = list.get(position);
        holder.live_name.setText(course.getName());
        holder.live_teacher.setText("讲师: " + course.getTeacherName());
        // The time column shows the course's title field.
        holder.live_time.setText(course.getTitle());
        // mobileLogo is a path relative to Address.IMAGE_NET. The image loads asynchronously with
        // the shared display options from HttpUtils.getDisPlay.
        ImageLoader.getInstance().displayImage(Address.IMAGE_NET + course.getMobileLogo(), holder.live_image, HttpUtils.getDisPlay());
        return convertView;
    }

    static class ViewHolder {
        ImageView live_image;
        TextView live_name;
        TextView live_teacher;
        TextView live_time;
    }
}
