/*
 * Lists the signed-in user's cars and links to their details and to adding a car. Each onResume
 * fetches the car list for the uid stored in the "system" preferences on an IO thread. A "success"
 * reply with data replaces lists and installs a new CarAdapter, so the list reloads whenever this
 * screen comes back from detail, edit or add. Tapping a row opens CarDetailActivity with that
 * row's bean. The add button opens AddCarActivity with the "car_data" extra this screen itself
 * received, which is null if none was passed.
 */
package com.drarilia.lingtong.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.net.BeiJingApi;
import com.drarilia.lingtong.net.bean.CarListBean;
import com.drarilia.lingtong.net.bean.CarListWrapBean;
import com.drarilia.lingtong.net.component.SingleNetManager;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车辆管理
 */
public class CarManagerActivity extends Activity implements View.OnClickListener {

    Button backButton;
    CarListBean carListBean;
    TextView cShenColorTv, carNumberTv, cpColorTv;
    private CarAdapter adapter;
    private ListView lvCar;
    private List<CarListBean> lists;
    private Context context;
    private SharedPreferencesHelper system;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car_manager);
        lists = new ArrayList<>();
        context = this;
        system = new SharedPreferencesHelper(this, "system");

        TextView topTitle = findViewById(R.id.topTitle);
        topTitle.setText("车辆管理");
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        // Read from the launching intent; getSerializableExtra returns null when the extra is
        // absent.
        carListBean = (CarListBean) getIntent().getSerializableExtra("car_data");
        cShenColorTv = findViewById(R.id.cShenColorTv);
        carNumberTv = findViewById(R.id.carNumberTv);
        TextView btn_tv = findViewById(R.id.btn_tv);
        btn_tv.setOnClickListener(this);
        lvCar = (ListView) findViewById(R.id.lv_car);
        lvCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(context, CarDetailActivity.class);
                // lists and the adapter are assigned together in onResume, so the position indexes
                // the same list the tapped row was drawn from.
                intent.putExtra("bean", (Serializable) lists.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Requires carListBean to be non-null and cpColorTv's background to be a GradientDrawable, or
     * the cast throws; e.g. "绿牌" paints both the number and the badge green, and an empty colour
     * changes neither.
     */
    private void reRender(){
        cpColorTv = findViewById(R.id.cpColorTv);
        cShenColorTv.setText("车身颜色："+carListBean.getCscolor());
        carNumberTv.setText(carListBean.getLicense());
        String cpColor = carListBean.getCpcolor();
        if (!TextUtils.isEmpty(cpColor)) {
            GradientDrawable gradientDrawable = (GradientDrawable) cpColorTv.getBackground();
            if (cpColor.contains("蓝")) {
                carNumberTv.setTextColor(Color.parseColor("#429DFD"));
                gradientDrawable.setColor(Color.parseColor("#429DFD"));
            } else if (cpColor.contains("绿")) {
                carNumberTv.setTextColor(Color.parseColor("#64BE45"));
                gradientDrawable.setColor(Color.parseColor("#64BE45"));
            } else if (cpColor.contains("黄")) {
                carNumberTv.setTextColor(Color.parseColor("#D5A018"));
                gradientDrawable.setColor(Color.parseColor("#D5A018"));
            } else {
                carNumberTv.setTextColor(Color.parseColor("#616466"));
                gradientDrawable.setColor(Color.parseColor("#616466"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, Object> params = new HashMap<>();
        // A new helper is built on the same "system" preferences file rather than reusing the
        // field.
        params.put("appuid", new SharedPreferencesHelper(context, "system")
                .getStringValue("uid"));
        SingleNetManager.getInstance().builder(BeiJingApi.class)
                .carlist(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                })
                .subscribe(new Consumer<CarListWrapBean>() {
                    @Override
                    public void accept(CarListWrapBean carListWrapBean) throws Exception {
                        if (!TextUtils.isEmpty(carListWrapBean.getMsg())) {
                            // The emptiness check comes first, so equals is never called on a null
                            // message; a reply other than "success", or one with null data, keeps
                            // the previous rows.
                            if (carListWrapBean.getMsg().equals("success") && carListWrapBean.getData() != null) {
                                lists = carListWrapBean.getData();
                                adapter = new CarAdapter(context, lists);
                                // A fresh adapter is built on each load rather than updating the
                                // old one.
                                lvCar.setAdapter(adapter);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tv:
                Intent intent = new Intent(this, AddCarActivity.class);
                // Passes along the car this screen was launched with, possibly null, to the add
                // screen.
                intent.putExtra("car_data", carListBean);
                startActivity(intent);
                break;
            case R.id.backButton:
                finish();
                break;
        }
    }
}
