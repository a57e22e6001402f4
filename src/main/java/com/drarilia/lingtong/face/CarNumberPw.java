/*
 * Shows a bottom-anchored dialog with a grid of one-character plate prefixes and reports the
 * tapped prefix through the caller's UICallBack. The constructor does all the work: it inflates
 * the layout, binds a CommonAdapter to an eight-column grid, installs the view, then fills the
 * list and refreshes the adapter. show() sizes the window to full width and content height at the
 * bottom of the screen. Tapping a cell does not close the dialog; only the close area, back press
 * or an outside touch does.
 */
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

public class CarNumberPw extends Dialog {
    private Activity mContext;
    private UICallBack mUICallBack;
    /**
     * Filled once in the constructor with 37 entries, and the grid shows them in the order they
     * are added.
     */
    List<String> prefixes = new ArrayList<>();
    public CarNumberPw(final Activity context, final UICallBack uiCallBack) {
        super(context, R.style.common_tips);
        mContext = context;

        mUICallBack = uiCallBack;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window win = getWindow();
        // Inflated with no parent, so its width, height and position come from the window settings
        // applied in show().
        View containerView = View.inflate(mContext, R.layout.car_pw, null);

        RelativeLayout down_rl=(RelativeLayout) containerView.findViewById(R.id.down_rl);
        // Closes the dialog; together with setCanceledOnTouchOutside(true) this is how the user
        // leaves without choosing.
        down_rl.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dismiss();
            }
        });

        EmptyRecyclerView emptyRecyclerView=(EmptyRecyclerView) containerView.findViewById(R.id.recycler_view);
        CommonAdapter<String> commonAdapter;
        commonAdapter = new CommonAdapter<String>(context, null, R.layout.com_common_car) {
            // Binds one grid cell: the text view shows the prefix, and a click on the whole cell
            // passes that same string to the callback.
            @Override public void convert(ViewHolder helper, final int position, final String item) {
                View convertView = helper.getConvertView();
                TextView nameTv = (TextView) convertView.findViewById(R.id.text_tv);
                RelativeLayout car_item_ll=(RelativeLayout) convertView.findViewById(R.id.car_item_ll);
                nameTv.setText(item);
                car_item_ll.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        uiCallBack.setCallData(item);
                    }
                });
            }
        };
        // Eight columns: 37 prefixes fill four full rows of 8 (32 cells), and the remaining 5 go
        // on a fifth row.
        emptyRecyclerView.setLayoutManager(new GridLayoutManager(context,8));

        // Nested scrolling is turned off, so the grid is laid out at its full height inside the
        // dialog.
        emptyRecyclerView.setNestedScrollingEnabled(false);
        emptyRecyclerView.setAdapter(commonAdapter);

        win.setContentView(containerView);
        prefixes.add("京");
        prefixes.add("津");
        prefixes.add("渝");
        prefixes.add("沪");
        prefixes.add("冀");
        prefixes.add("晋");
        prefixes.add("辽");
        prefixes.add("吉");
        prefixes.add("黑");
        prefixes.add("苏");
        prefixes.add("浙");
        prefixes.add("皖");
        prefixes.add("闽");
        prefixes.add("赣");
        prefixes.add("鲁");
        prefixes.add("豫");
        prefixes.add("鄂");
        prefixes.add("湘");
        prefixes.add("粤");
        prefixes.add("琼");
        prefixes.add("川");
        prefixes.add("贵");
        prefixes.add("云");
        prefixes.add("陕");
        prefixes.add("甘");
        prefixes.add("青");
        prefixes.add("蒙");
        prefixes.add("桂");
        prefixes.add("宁");
        prefixes.add("新");
        prefixes.add("藏");
        prefixes.add("使");
        prefixes.add("领");
        prefixes.add("警");
        prefixes.add("学");
        prefixes.add("港");
        prefixes.add("澳");
        // The adapter was built with a null list, so nothing is shown until this refresh hands it
        // the filled prefixes.
        commonAdapter.refresh(prefixes);
    }

    public void clear(){
    }

    /**
     * After the base show, the window is set to full screen width, a height that wraps its
     * content, and the bottom edge.
     */
    @Override public void show() {
        super.show();
        Window win = getWindow();
        if (win != null) {
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            win.setGravity(Gravity.BOTTOM);
        }
    }

    @Override protected void onStop() {
        super.onStop();

    }
}
