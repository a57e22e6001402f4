/*
 * A bottom-anchored dialog that lists four fixed plate colour names and passes the tapped name to
 * the UICallBack given at construction. The constructor builds all of the content: it inflates
 * car_chepai_pw, attaches a vertical CommonAdapter with no data, then fills it through refresh.
 * The click handler does not dismiss the dialog. Both cancel flags are set, so back press or a
 * touch outside closes it.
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
 * 车牌颜色
 */
public class CarBrandColorPw extends Dialog {
    private Activity mContext;
    private UICallBack mUICallBack;
    List<String> plateColors = new ArrayList<>() ;

    public CarBrandColorPw(Activity context, final UICallBack uiCallBack) {
        super(context, R.style.common_tips);
        this.mContext = context;
        this.mUICallBack = uiCallBack;
        // Window features must be requested before any content is set on the window, so this runs
        // before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window win = getWindow();
        final View containerView = View.inflate(mContext, R.layout.car_chepai_pw, null);

        EmptyRecyclerView emptyRecyclerView = containerView.findViewById(R.id.recycler_view);
        // The adapter starts with null data; the colour names are supplied later through refresh,
        // once the adapter is attached.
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
                        // Reports the tapped row's text, e.g. tapping the second row sends "绿牌".
                        uiCallBack.setCallData(item);
                    }
                });
            }
        };
        emptyRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        emptyRecyclerView.setNestedScrollingEnabled(false);
        emptyRecyclerView.setAdapter(commonAdapter);
        win.setContentView(containerView);

        // The insertion order here is the top-to-bottom order of the rows.
        plateColors.add("蓝牌");
        plateColors.add("绿牌");
        plateColors.add("黄牌");
        plateColors.add("黑牌");
        commonAdapter.refresh(plateColors);
    }

    public void clear() {

    }

    @Override
    public void show() {
        // On every show, the window is stretched to full width, with a height that wraps its rows,
        // and pinned to the bottom of the screen.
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
