/*
 * Confirmation page for buying a live course. The "publicEntity" extra carries the course, and
 * initView shows its name, its current price and an unpaid state. The pay button passes the name
 * and price to Pay.pay and shows paid or unpaid depending on the boolean that call returns.
 */
package com.quadavex.org;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavex.application.BaseActivity;
import com.quadavex.entity.EntityLive;
import com.quadavex.entity.LiveEntity;
import com.quadavex.pay.Pay;
import com.quadavex.utils.ConstantUtils;

/**
 * 直播课程确认订单: 课程名、价格和支付按钮. 支付未完成时订单保持未支付
 */
public class LiveConfirmOrderActivity extends BaseActivity {

    private LinearLayout back_layout;
    private TextView title_text;
    private TextView order_name;
    private TextView order_price;
    private TextView order_state;
    private TextView order_pay;
    /**
     * Response object handed over by the previous screen; only its entity is read here.
     */
    private LiveEntity publicEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_live_confirm_order);
        // Required: initView reads its entity without a null check.
        publicEntity = (LiveEntity) getIntent().getSerializableExtra("publicEntity");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("确认订单");
        order_name = (TextView) findViewById(R.id.order_name);
        order_price = (TextView) findViewById(R.id.order_price);
        order_state = (TextView) findViewById(R.id.order_state);
        order_pay = (TextView) findViewById(R.id.order_pay);
        EntityLive entity = publicEntity.getEntity();
        order_name.setText(entity.getName());
        // The price's string form is shown directly after the yuan sign.
        order_price.setText("￥" + entity.getCurrentPrice());
        order_state.setText("未支付");
    }

    @Override
    public void addOnClick() {
        back_layout.setOnClickListener(this);
        order_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.order_pay:
                EntityLive entity = publicEntity.getEntity();
                // The state label depends only on this call's result. A false return sets it back
                // to unpaid and shows a toast saying payment did not complete.
                if (Pay.pay(this, entity.getName(), entity.getCurrentPrice())) {
                    order_state.setText("已支付");
                } else {
                    order_state.setText("未支付");
                    ConstantUtils.showMsg(this, "支付未完成, 订单未支付");
                }
                break;
            default:
                break;
        }
    }
}
