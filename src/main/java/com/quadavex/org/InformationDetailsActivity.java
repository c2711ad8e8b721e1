/*
 * Shows one information item passed in by the caller. The page heading comes from the
 * "informationTitle" extra, and the item's title, description and picture come from the serialized
 * "entity" extra. onCreate reads both extras before handing off to BaseActivity, initView fills
 * the views from them, and the back button closes the screen.
 */
package com.quadavex.org;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavex.application.BaseActivity;
import com.quadavex.entity.EntityCourse;
import com.quadavex.utils.Address;
import com.quadavex.utils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 资讯详情: 显示传入的资讯("informationTitle" 为页面标题, "entity" 的标题、图片和简介)
 */
public class InformationDetailsActivity extends BaseActivity {

    private ImageView back, picture;
    private TextView title, name, description;
    private String informationTitle;
    private EntityCourse entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_information_details);
        informationTitle = getIntent().getStringExtra("informationTitle");
        // Null when the caller sent no "entity". initView then leaves the name, description and
        // picture empty and sets only the heading.
        entity = (EntityCourse) getIntent().getSerializableExtra("entity");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        back = (ImageView) findViewById(R.id.information_back);
        title = (TextView) findViewById(R.id.information_title);
        name = (TextView) findViewById(R.id.information_name);
        picture = (ImageView) findViewById(R.id.information_picture);
        description = (TextView) findViewById(R.id.information_description);
        title.setText(informationTitle);
        if (entity != null) {
            name.setText(entity.getTitle());
            description.setText(entity.getDescription());
            // The entity's picture is a path relative to Address.IMAGE_NET, so "img/a.png" loads
            // from the host's "/img/a.png".
            ImageLoader.getInstance().displayImage(Address.IMAGE_NET + entity.getPicture(), picture,
                    HttpUtils.getDisPlay());
        }
    }

    @Override
    public void addOnClick() {
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.information_back) {
            finish();
        }
    }
}
