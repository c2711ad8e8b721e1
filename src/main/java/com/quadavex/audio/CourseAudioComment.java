/*
 * Shows the comments of one lesson and lets a logged-in user post a new one. The lesson id is read
 * from the "nodeId" extra before super.onCreate, because BaseActivity's onCreate runs initView,
 * which sends the first list request. The user id is read again in every onResume, so a login
 * completed elsewhere is seen on return. Both requests share one AsyncHttpClient created on the
 * main thread, where its handlers report back, and a successful post reloads the list.
 */
package com.quadavex.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quadavex.application.BaseActivity;
import com.quadavex.entity.EntityCourse;
import com.quadavex.entity.PublicEntity;
import com.quadavex.org.LoginActivity;
import com.quadavex.org.R;
import com.quadavex.utils.Address;
import com.quadavex.utils.ConstantUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课时评论: 列出课时("nodeId")的评论, 登录用户可发表评论
 */
public class CourseAudioComment extends BaseActivity {

    /** 评论对象的类型: 课时 */
    private static final int TYPE_KPOINT = 2;

    private ImageView back;
    private ListView listView;
    private TextView emptyText;
    private EditText input;
    private Button send;
    /**
     * A userId of 0 means nobody is logged in; tapping send then opens the login screen instead of
     * posting.
     */
    private int nodeId, userId;
    private AsyncHttpClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, since initView looks up views in it.
        setContentView(R.layout.activity_audio_comment);
        // Defaults to 0 when the extra is missing, in which case comments are requested for
        // otherId 0.
        nodeId = getIntent().getIntExtra("nodeId", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the id here rather than in onCreate means a login finished in LoginActivity
        // takes effect when this screen resumes, before send is tapped again.
        userId = getSharedPreferences("userId", Context.MODE_PRIVATE).getInt("userId", 0);
    }

    @Override
    public void initView() {
        back = (ImageView) findViewById(R.id.comment_back);
        listView = (ListView) findViewById(R.id.comment_list);
        emptyText = (TextView) findViewById(R.id.comment_empty);
        input = (EditText) findViewById(R.id.comment_input);
        send = (Button) findViewById(R.id.comment_send);
        httpClient = new AsyncHttpClient();
        // The list is loaded once, as soon as the views exist; onResume sends no request, so
        // returning to the screen does not refresh it.
        getComments();
    }

    @Override
    public void addOnClick() {
        back.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.comment_back:
                finish();
                break;
            case R.id.comment_send:
                if (userId == 0) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else if (TextUtils.isEmpty(input.getText().toString().trim())) {
                    ConstantUtils.showMsg(this, "请输入评论内容");
                } else {
                    // The text is posted as typed, surrounding spaces included; only the emptiness
                    // check above trims it.
                    addComment(input.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    private void getComments() {
        RequestParams params = new RequestParams();
        // otherId together with type 2 identifies the lesson; addComment sends the same pair, so a
        // new comment appears in this list.
        params.put("otherId", nodeId);
        params.put("type", TYPE_KPOINT);
        httpClient.post(Address.COMMENT_LIST, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // An empty body leaves the list and the empty-text view as they were.
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
                List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                // A reply marked as failed, or one without an entity or comment list, is shown the
                // same way as zero comments.
                if (publicEntity.isSuccess() && publicEntity.getEntity() != null
                        && publicEntity.getEntity().getCommentList() != null) {
                    for (EntityCourse comment : publicEntity.getEntity().getCommentList()) {
                        Map<String, String> row = new HashMap<String, String>();
                        // The first line holds the user name and the add time separated by two
                        // spaces, and the second holds the comment text, matching text1 and text2
                        // of simple_list_item_2.
                        row.put("user", comment.getUserName() + "  " + comment.getAddTime());
                        row.put("content", comment.getContent());
                        data.add(row);
                    }
                }
                // Each load sets a new adapter, which replaces the previous rows entirely.
                listView.setAdapter(new SimpleAdapter(CourseAudioComment.this, data,
                        android.R.layout.simple_list_item_2, new String[]{"user", "content"},
                        new int[]{android.R.id.text1, android.R.id.text2}));
                // After a successful load, exactly one of the list and the empty message is
                // visible.
                listView.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
                emptyText.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network or HTTP failure only shows a message, and the list keeps what it
                // showed before.
                ConstantUtils.showMsg(CourseAudioComment.this, "加载失败");
            }
        });
    }

    private void addComment(String content) {
        RequestParams params = new RequestParams();
        params.put("otherId", nodeId);
        params.put("type", TYPE_KPOINT);
        params.put("userId", userId);
        params.put("content", content);
        httpClient.post(Address.ADD_COMMENT, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
                // The server's message is shown whether or not the post succeeded.
                ConstantUtils.showMsg(CourseAudioComment.this, publicEntity.getMessage());
                if (publicEntity.isSuccess()) {
                    // On success the input is cleared and the list reloaded so the new comment
                    // appears; on failure the typed text stays for another try.
                    input.setText("");
                    getComments();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ConstantUtils.showMsg(CourseAudioComment.this, "评论失败");
            }
        });
    }
}
