/*
 * Shows and edits the user's note for one lesson (kpointId) of the course shown by the host
 * BLCourseDetailsActivity. initView wires the save button, registers the fragment as the host's
 * change listener and fetches the note. onChange fetches again whenever a new non-zero lesson id
 * arrives. The tvSave label serves as the edit state: "添加" means no note, "保存" means editing and
 * "修改" means locked after a save. getNote sets that state from the server reply, and saveNote
 * posts the edited text; both read userId from the host activity.
 */
package com.quadavex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quadavex.application.BaseFragment;
import com.quadavex.baoli.BLCourseDetailsActivity;
import com.quadavex.entity.PublicEntity;
import com.quadavex.org.LoginActivity;
import com.quadavex.org.R;
import com.quadavex.utils.Address;
import com.quadavex.utils.ConstantUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CourseTakeNotesFragment extends BaseFragment implements BLCourseDetailsActivity.ChangeFragmentListener {

    private LinearLayout rootView;
    private BLCourseDetailsActivity courseDetailsActivity;
    private TextView tvSave;
    private EditText etInput;
    private RelativeLayout rlEmpty;
    private AsyncHttpClient httpClient;
    /**
     * Copied once from the host in initView and sent with every save.
     */
    private int courseId;
    private PublicEntity publicEntity;
    private boolean isok;
    private int isPay;

    /**
     * 0 means no lesson is chosen yet: onClick refuses to edit and onChange ignores 0, so once set
     * it cannot go back to 0 through onChange.
     */
    public int kpointId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other activity fails here with a ClassCastException, since the listener
        // registration and the userId and courseId reads all rely on this host type.
        courseDetailsActivity= (BLCourseDetailsActivity) context;
    }

    @Override
    public View getLayoutView(LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_course_take_notes,container,false);
        // The arguments must carry a Serializable PublicEntity under "publicEntity" whose entity
        // holds a course; it is read again each time the view is created.
        publicEntity = (PublicEntity)getArguments().getSerializable("publicEntity");
        // onClick uses isPay and isok together: isPay 1 with isok false blocks every edit with
        // "请先购买课程".
        isPay=publicEntity.getEntity().getCourse().getIsPay();
        isok=publicEntity.getEntity().isIsok();
        return rootView;
    }

    @Override
    public void initView() {
        tvSave = (TextView) rootView.findViewById(R.id.tv_save);
        etInput = (EditText) rootView.findViewById(R.id.et_input);
        // The editor starts locked; only the "修改" and "添加" branches of onClick or a getNote reply
        // that finds a note unlock it.
        etInput.setEnabled(false);
        // setFilters replaces the whole filter array, so this emoji filter is the only one applied
        // to the field.
        etInput.setFilters(new InputFilter[]{inputFilter});
        rlEmpty = (RelativeLayout) rootView.findViewById(R.id.rl_empty);
        // Registration lets the host push lesson changes through onChange from now on.
        courseDetailsActivity.setChangeFragmentListener(this);
        httpClient = new AsyncHttpClient();
        courseId = ((BLCourseDetailsActivity)getActivity()).courseId;
        tvSave.setOnClickListener(this);
        // The first fetch uses whatever kpointId holds at this point, which is 0 unless it was set
        // before initView.
        getNote();
    }
    //过滤表情
    InputFilter inputFilter = new InputFilter() {
        // The first two alternatives match surrogate pairs whose high half is D83C or D83D; the
        // third matches single characters from U+2600 to U+27FF.
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The search covers the whole source sequence rather than only start to end.
            Matcher matcher = pattern.matcher(source);
            if (!matcher.find()) {
                // null keeps the inserted text unchanged.
                return null;
            } else {
                ConstantUtils.showMsg(getActivity(),"不支持输入表情");
                // The whole inserted chunk is dropped, so pasting "ab" followed by an emoji
                // inserts nothing, not "ab".
                return "";
            }
        }
    };

    @Override
    public void addOnClick() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Reads the activity's current userId, as saveNote and getNote do. 0 sends the user to
        // LoginActivity.
        if (((BLCourseDetailsActivity)getActivity()).userId==0) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        }else{
            if (isPay==1&&!isok) {
                Toast.makeText(getActivity(),"请先购买课程",Toast.LENGTH_SHORT).show();
            }else if(kpointId==0){
                Toast.makeText(getActivity(),"请先选择课程",Toast.LENGTH_SHORT).show();
            }else{
                // The label text, not a field, decides the action. Example: "添加" shows the editor
                // and the label becomes "保存"; the next click locks it, shows "修改" and posts the
                // note; a click on "修改" unlocks it again.
                switch (v.getId()) {
                    case R.id.tv_save:
                        String content = tvSave.getText().toString();
                        if ("修改".equals(content)) {
                            etInput.setEnabled(true);
                            tvSave.setText("保存");
                            // A grey background marks the field as editable, and white marks it as
                            // locked.
                            etInput.setBackgroundColor(Color.parseColor("#F7F7F7"));
                        } else if ("保存".equals(content)) {
                            etInput.setEnabled(false);
                            tvSave.setText("修改");
                            etInput.setBackgroundColor(Color.WHITE);
                            // The UI switches to "修改" before the server answers; a save that does
                            // not reach the server goes back to "保存".
                            saveNote(etInput.getText().toString());
                        } else if ("添加".equals(content)) {
                            rlEmpty.setVisibility(View.GONE);
                            etInput.setVisibility(View.VISIBLE);
                            etInput.setEnabled(true);
                            tvSave.setText("保存");
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onChange(int kpointId) {
        Log.i("qqqqq", "onChange: "+kpointId);
        // A repeated notice for the current lesson does not trigger a second fetch.
        if (this.kpointId!=kpointId&&kpointId!=0){
            this.kpointId = kpointId;
            Log.i("qqqqq", "onChange11111: "+kpointId);
            getNote();
        }

    }


    /**
     * Posts four form fields built from courseId, the host's userId, the current kpointId and the
     * text. A failed request restores editing mode so the user can retry. An empty reply only
     * shows "保存失败" and leaves the field locked under "修改".
     */
    public void saveNote(String content){
        RequestParams params = new RequestParams();
        params.put("courseNote.courseId", courseId);
        params.put("courseNote.userId", ((BLCourseDetailsActivity)getActivity()).userId);
        params.put("courseNote.kpointId", kpointId);
        params.put("courseNote.content", content);
        Log.i("lala", Address.SAVE_NOTE + "?" + params.toString());
        httpClient.post(Address.SAVE_NOTE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getContext(),"保存失败",Toast.LENGTH_SHORT).show();
                etInput.setEnabled(true);
                tvSave.setText("保存");
                etInput.setBackgroundColor(Color.parseColor("#F7F7F7"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!TextUtils.isEmpty(responseString) ){
                        PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
                        // The server's message is shown whether or not the entity reports success.
                        Toast.makeText(getContext(),publicEntity.getMessage(),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(),"保存失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public void getNote() {
        RequestParams params = new RequestParams();
        params.put("userId", ((BLCourseDetailsActivity)getActivity()).userId);
        params.put("kpointId", kpointId);
        // Captured when the request is sent, so onSuccess can compare it with the lesson that is
        // current when the reply arrives.
        final int askedKpointId = kpointId;
        Log.i("lala", Address.GET_NOTE + "?" + params.toString());
        httpClient.post(Address.GET_NOTE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // An empty body, a network failure or a reply for a lesson left meanwhile leaves
                // the panel exactly as it was.
                if (askedKpointId == kpointId && !TextUtils.isEmpty(responseString) ){
                    PublicEntity publicEntity = JSON.parseObject(responseString, PublicEntity.class);
                    // A note found opens straight into editing under "保存", skipping the locked
                    // "修改" state.
                    if (publicEntity.isSuccess()&&publicEntity.getEntity()!=null) {
                        String content = publicEntity.getEntity().getContent();
                        rlEmpty.setVisibility(View.GONE);
                        etInput.setVisibility(View.VISIBLE);
                        etInput.setEnabled(true);
                        tvSave.setText("保存");
                        etInput.setText(content);
                    }else{
                        rlEmpty.setVisibility(View.VISIBLE);
                        etInput.setVisibility(View.GONE);
                        etInput.setEnabled(false);
                        // Clearing the text keeps the previous lesson's note from staying in the
                        // hidden field.
                        etInput.setText("");
                        tvSave.setText("添加");
                    }
                }
            }
        });
    }

}
