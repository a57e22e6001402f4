/*
 * Shows one car's details, passed in as the serializable "bean" extra, and lets the user edit or
 * delete that car. setData copies the bean into the views, colours the title and plate badge by
 * plate colour, labels the audit status and loads the photo with Glide. Edit opens AddCarActivity
 * with request code 1, and a RESULT_FIRST_USER reply carrying a new "bean" replaces the held bean
 * and redraws. Delete asks for confirmation, posts the id to delcar on an IO thread and handles
 * the reply on the main thread, closing the screen when the message is "success".
 */
package com.drarilia.lingtong.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.MyDialog;
import com.drarilia.lingtong.net.BeiJingApi;
import com.drarilia.lingtong.net.bean.CarListBean;
import com.drarilia.lingtong.net.bean.RuiViWrapBean;
import com.drarilia.lingtong.net.component.SingleNetManager;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 车辆详情
 */
public class CarDetailActivity extends Activity {
    private CarListBean bean;
    private Button backButton, topButton;
    private ImageView imagePic;
    private LinearLayout layoutDel, layoutEdit;
    private RelativeLayout titleLayout;
    private TextView topTitle, tvName, tvCp, tvCs, tvPhone, cpColorTv, tvType, tvTitle;
    private Context context;
    private SharedPreferencesHelper system;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);
        // The extra must be present: setData dereferences the bean with no null check.
        bean = (CarListBean) getIntent().getSerializableExtra("bean");
        context = this;
        system = new SharedPreferencesHelper(this, "system");
        initView();
    }

    private void initView() {
        titleLayout = findViewById(R.id.titleLayout);
        backButton = findViewById(R.id.backButton);
        topTitle = findViewById(R.id.topTitle);
        topButton = findViewById(R.id.topButton);

        tvTitle = findViewById(R.id.tv_title);
        cpColorTv = findViewById(R.id.cpColorTv);
        tvType = findViewById(R.id.tv_type);
        tvCp = findViewById(R.id.tv_cp);
        tvName = findViewById(R.id.tv_name);
        tvPhone = findViewById(R.id.tv_phone);
        tvCs = findViewById(R.id.tv_cs);
        imagePic = findViewById(R.id.image_pic);
        layoutDel = findViewById(R.id.layout_del);
        layoutEdit = findViewById(R.id.layout_edit);
        topTitle.setText("车辆详情");

        // setData runs before the listeners are attached, so the first frame already shows the
        // passed car.
        setData();
        layoutEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddCarActivity.class);
                // The edit screen receives the bean currently held, which is the latest edited
                // copy after an earlier successful edit.
                intent.putExtra("car_data", bean);
                startActivityForResult(intent, 1);
            }
        });
        layoutDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDeleteCar();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_FIRST_USER refreshes, and in that case data must carry
        // "bean"; a cancelled edit keeps the old bean and views.
        if (requestCode == 1 && resultCode == RESULT_FIRST_USER) {
            bean = (CarListBean) data.getSerializableExtra("bean");
            setData();
        }
    }

    private void setData() {
        tvTitle.setText(bean.getLicense());
        tvCp.setText(bean.getCpcolor());
        tvCs.setText(bean.getCscolor());
        tvName.setText(bean.getName());
        tvPhone.setText(bean.getMobile());
        cpColorTv.setText(bean.getCpcolor());
         //车牌颜色
        String cpColor = bean.getCpcolor();
        // Unlike the list rows, an empty plate colour leaves the layout's own colours, since this
        // view is never reused for another car.
        if (!TextUtils.isEmpty(cpColor)) {
            if (cpColor.contains("蓝")) {
                tvTitle.setTextColor(context.getResources().getColor(R.color.cp_blue));
                cpColorTv.setBackgroundResource(R.color.cp_blue);
            } else if (cpColor.contains("绿")) {
                tvTitle.setTextColor(context.getResources().getColor(R.color.cp_green));
                cpColorTv.setBackgroundResource(R.color.cp_green);
            } else if (cpColor.contains("黄")) {
                tvTitle.setTextColor(context.getResources().getColor(R.color.cp_yellow));
                cpColorTv.setBackgroundResource(R.color.cp_yellow);
            } else {
                tvTitle.setTextColor(context.getResources().getColor(R.color.cp_gray));
                cpColorTv.setBackgroundResource(R.color.cp_gray);
            }
        }
        //审核状态展示

        if (bean.getStatus() == 0) {
            tvType.setText("待审核");
            tvType.setTextColor(context.getResources().getColor(R.color.state_blue));
        } else if (bean.getStatus() == 1) {
            tvType.setText("审核通过");
            tvType.setTextColor(context.getResources().getColor(R.color.state_green));
        } else if (bean.getStatus() == 2) {
            tvType.setText("未通过");
            tvType.setTextColor(context.getResources().getColor(R.color.state_red));
        }

        String imageUrl;
        // A picture path containing "Carpic" gets the fixed server prefix, e.g. "/Carpic/1.jpg"
        // becomes the prefix followed by "/Carpic/1.jpg"; any other value is loaded as given.
        // getPic must not be null here.
        if (bean.getPic().contains("Carpic")) {
            imageUrl = "http://server.example:81" + bean.getPic();
        } else {
            imageUrl = bean.getPic();
        }
        Glide.with(context).load(imageUrl).into(imagePic);
    }

    /**
     * 删除车辆
     */
    private void alertDeleteCar() {
        String strContent = "您确定要删除当前车辆吗?";
        final MyDialog tipDialog = new MyDialog(context, strContent, "确定", "取消");
        tipDialog.setOnButtonClick(new MyDialog.onButtonClick() {
            @Override
            public void OnPositive() {
                Map<String, Object> params = new HashMap<>();
                // Only the car's id is sent; the server identifies the car from it alone.
                params.put("id", bean.getId());
                SingleNetManager.getInstance().builder(BeiJingApi.class)
                        .delcar(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {

                            }
                        })
                        .subscribe(new Consumer<RuiViWrapBean>() {
                            @Override
                            public void accept(RuiViWrapBean ruiViWrapBean) throws Exception {
                                // An empty message does nothing and keeps the screen. Any other
                                // message is toasted, and only an exact "success" finishes, which
                                // returns to the list screen that reloads in its onResume.
                                if (!TextUtils.isEmpty(ruiViWrapBean.getMsg())) {
                                    MyToast.toast(context, ruiViWrapBean.getMsg());
                                    if ("success".equals(ruiViWrapBean.getMsg())) {
                                        finish();
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Network or parsing errors show a fixed failure toast and leave
                                // the screen open, so the user can retry.
                                MyToast.toast(context, "车辆删除失败！");
                            }
                        });
            }

            @Override
            public void OnNegative() {
            }
        });
    }

    /**
     * Wraps a string as an OkHttp request body with the text/plain media type.
     */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(
                MediaType.parse("text/plain"), value);
    }
}
