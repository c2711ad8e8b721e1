/*
 * Dialog that shares one course through the system share chooser. onCreate inflates the layout and
 * binds the title and both buttons. setEntityCourse stores the course and shows its title, and a
 * click on share sends a plain-text intent. Every click then dismisses the dialog.
 */
package com.quadavex.org;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavex.entity.EntityCourse;
import com.quadavex.utils.Address;

/**
 * 分享: 把课程的标题和链接交给系统的分享选择框, 或取消
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private TextView title;
    private EntityCourse course;

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        title = (TextView) findViewById(R.id.share_title);
        findViewById(R.id.share_button).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    /**
     * 要分享的课程; 本应用只分享课程, 其余三个开关(课程/直播/资讯)照调用方传入保留
     */
    public void setEntityCourse(EntityCourse course, boolean isCourse, boolean isLive, boolean isArticle) {
        this.course = course;
        // The title view is bound in onCreate, so call this only after the dialog has been
        // created, for example after show.
        title.setText(getTitle(course));
    }

    private static String getTitle(EntityCourse course) {
        // Falls back to the name when the course has no title.
        return course.getTitle() != null ? course.getTitle() : course.getName();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_button && course != null) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, getTitle(course));
            send.putExtra(Intent.EXTRA_TEXT, getTitle(course) + " " + Address.HOST + "/course/" + course.getId());
            Intent chooser = Intent.createChooser(send, "分享到");
            // Needed because the dialog's context may not be an activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(chooser);
        }
        dismiss();
    }
}
