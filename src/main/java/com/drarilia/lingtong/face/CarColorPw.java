/*
 * A bottom-anchored dialog that lists thirteen fixed body colour names and hands the tapped name
 * to the UICallBack passed in. The constructor does all of the setup: it inflates car_color_pw,
 * attaches a vertical CommonAdapter that starts with null data, and then refreshes it with the
 * names in display order. Choosing a row only invokes the callback and leaves the dialog open.
 * Back press or a touch outside cancels it because both cancel flags are set.
 */
package com.drarilia.lingtong.face;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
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
 * 车辆颜色
 */
public class CarColorPw extends Dialog {
    private Activity mContext;
    private UICallBack mUICallBack;
    List<String> colors = new ArrayList<>() ;

    public CarColorPw(Activity context, final UICallBack uiCallBack) {
        super(context, R.style.common_tips);
        this.mContext = context;
        this.mUICallBack = uiCallBack;
        // Must precede setting the window content; a feature request made after content exists
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window win = getWindow();
        final View containerView = View.inflate(mContext, R.layout.car_color_pw, null);

        EmptyRecyclerView emptyRecyclerView = containerView.findViewById(R.id.recycler_view);
        // Each row binds its name and a click listener that captures that name, so a reused row
        // reports the name it currently shows.
        CommonAdapter<String> commonAdapter = new CommonAdapter<String>(context, null, R.layout.com_common_car_color) {
            @Override
            public void convert(ViewHolder helper, final int position, final String item) {
                View convertView = helper.getConvertView();
                TextView nameTv = convertView.findViewById(R.id.text_tv);
                RelativeLayout car_item_ll = convertView.findViewById(R.id.car_item_ll);
                nameTv.setText(item);
                car_item_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped name is sent exactly as listed, e.g. the last row sends "其他".
                        uiCallBack.setCallData(item);
                    }
                });
            }
        };
        emptyRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        emptyRecyclerView.setNestedScrollingEnabled(false);
        emptyRecyclerView.setAdapter(commonAdapter);
        win.setContentView(containerView);

        // Twelve named colours followed by a catch-all final entry; list order is display order.
        colors.add("白色");
        colors.add("黑色");
        colors.add("银色");
        colors.add("灰色");
        colors.add("红色");
        colors.add("蓝色");
        colors.add("黄色");
        colors.add("绿色");
        colors.add("棕色");
        colors.add("紫色");
        colors.add("橙色");
        colors.add("金色");
        colors.add("其他");
        commonAdapter.refresh(colors);
    }

    public void clear() {

    }

    @Override
    public void show() {
        // Applied after every show: full-width window, height wrapping the list, anchored to the
        // bottom edge.
        super.show();
        Window win = getWindow();
        if (win != null) {
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            win.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
