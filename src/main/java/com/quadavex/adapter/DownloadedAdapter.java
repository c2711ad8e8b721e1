/*
 * Shows downloaded videos and audios in one list by treating positions as a concatenation:
 * positions below infos.size() index infos, and the remaining positions index infosAudio shifted
 * back by that size. isAudio decides the kind of each row, and its size is the row count. The
 * caller must keep it aligned with the two lists, meaning infos.size() false entries followed by
 * infosAudio.size() true entries. Rows reuse a ViewHolder stored as the view's tag.
 */
package com.quadavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadavex.audio.database.AudioDownloadInfo;
import com.quadavex.entity.DownloadInfo;
import com.quadavex.org.R;

import java.util.List;

/**
 * 我的下载: 先列出全部视频, 再列出全部音频; isAudio 每行一个标记(true 为音频)
 */
public class DownloadedAdapter extends BaseAdapter {

    private Context context;
    private List<DownloadInfo> infos;
    private List<AudioDownloadInfo> infosAudio;
    private List<Boolean> isAudio;

    public DownloadedAdapter(Context context, List<DownloadInfo> infos, List<AudioDownloadInfo> infosAudio,
                             List<Boolean> isAudio) {
        this.context = context;
        this.infos = infos;
        this.infosAudio = infosAudio;
        this.isAudio = isAudio;
    }

    @Override
    public int getCount() {
        // The count comes from the flags alone; if there are more flags than items in the two
        // lists together, getView and getItem throw IndexOutOfBoundsException.
        return isAudio.size();
    }

    /**
     * 视频行返回 DownloadInfo, 音频行返回 AudioDownloadInfo
     */
    @Override
    public Object getItem(int position) {
        if (isAudio.get(position)) {
            // With 3 videos and 2 audios, position 4 is flagged audio and maps to infosAudio index
            // 4 - 3 = 1, the second audio.
            return infosAudio.get(position - infos.size());
        }
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_downloaded, parent, false);
            holder = new ViewHolder();
            holder.type = (TextView) convertView.findViewById(R.id.downloaded_type);
            holder.courseName = (TextView) convertView.findViewById(R.id.downloaded_courseName);
            holder.name = (TextView) convertView.findViewById(R.id.downloaded_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Uses the same index mapping as getItem; the row shows a type label, the course name and
        // a name built as parent name, a hyphen, then the item name.
        if (isAudio.get(position)) {
            AudioDownloadInfo info = infosAudio.get(position - infos.size());
            holder.type.setText("音频");
            holder.courseName.setText(info.getCourseName());
            holder.name.setText(info.getParentName() + "-" + info.getAudioName());
        } else {
            DownloadInfo info = infos.get(position);
            holder.type.setText("视频");
            holder.courseName.setText(info.getCourseName());
            holder.name.setText(info.getParentName() + "-" + info.getVideoName());
        }
        return convertView;
    }

    /**
     * Caches the three text views of a row so a recycled row does not call findViewById again.
     */
    class ViewHolder {
        private TextView type, courseName, name;
    }
}
