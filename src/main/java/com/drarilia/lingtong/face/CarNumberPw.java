package com.drarilia.lingtong.face;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.recyclerview.CommonAdapter;
import com.drarilia.lingtong.recyclerview.EmptyRecyclerView;
import com.drarilia.lingtong.recyclerview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog anchored to the bottom that shows single characters in a grid and passes the tapped text
 * to the callback. Tapping outside or on down_rl dismisses it.
 */
public class CarNumberPw extends Dialog {
    private Activity mContext;
    private UICallBack mUICallBack;
    List<String> cars = new ArrayList<>();
    public CarNumberPw(final Activity context, final UICallBack uiCallBack) {
        super(context, R.style.common_tips);
        mContext = context;

        mUICallBack = uiCallBack;
        // Must run before the content view is set, or Android throws when the feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window win = getWindow();
        View containerView = View.inflate(mContext, R.layout.car_pw, null);

        RelativeLayout down_rl=(RelativeLayout) containerView.findViewById(R.id.down_rl);
        down_rl.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dismiss();
            }
        });

        EmptyRecyclerView emptyRecyclerView=(EmptyRecyclerView) containerView.findViewById(R.id.recycler_view);
        CommonAdapter<String> commonAdapter;
        // The adapter starts with no data. Items arrive through refresh only after the list below
        // is fully built.
        commonAdapter = new CommonAdapter<String>(context, null, R.layout.com_common_car) {
            @Override public void convert(ViewHolder helper, final int position, final String item) {
                View convertView = helper.getConvertView();
                TextView nameTv = (TextView) convertView.findViewById(R.id.text_tv);
                RelativeLayout car_item_ll=(RelativeLayout) convertView.findViewById(R.id.car_item_ll);
                nameTv.setText(item);
                car_item_ll.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Sends the item text itself, whereas ImagePw sends the row position.
                        uiCallBack.setCallData(item);
                    }
                });
            }
        };
        // Eight columns: the 37 entries below fill four rows of 8 and a fifth row of 5.
        emptyRecyclerView.setLayoutManager(new GridLayoutManager(context,8));

        emptyRecyclerView.setNestedScrollingEnabled(false);
        emptyRecyclerView.setAdapter(commonAdapter);

        win.setContentView(containerView);
        // Add order is grid order, read left to right and then row by row.
        cars.add("京");
        cars.add("津");
        cars.add("渝");
        cars.add("沪");
        cars.add("冀");
        cars.add("晋");
        cars.add("辽");
        cars.add("吉");
        cars.add("黑");
        cars.add("苏");
        cars.add("浙");
        cars.add("皖");
        cars.add("闽");
        cars.add("赣");
        cars.add("鲁");
        cars.add("豫");
        cars.add("鄂");
        cars.add("湘");
        cars.add("粤");
        cars.add("琼");
        cars.add("川");
        cars.add("贵");
        cars.add("云");
        cars.add("陕");
        cars.add("甘");
        cars.add("青");
        cars.add("蒙");
        cars.add("桂");
        cars.add("宁");
        cars.add("新");
        cars.add("藏");
        cars.add("使");
        cars.add("领");
        cars.add("警");
        cars.add("学");
        cars.add("港");
        cars.add("澳");
        commonAdapter.refresh(cars);
    }

    public void clear(){
    }

    @Override public void show() {
        super.show();
        Window win = getWindow();
        if (win != null) {
            // Set after super.show() so the created window spans the full width at the bottom
            // instead of keeping the style's size.
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            win.setGravity(Gravity.BOTTOM);
        }
    }

    @Override protected void onStop() {
        super.onStop();

    }
}
