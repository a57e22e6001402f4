/*
 * Shows a bottom-anchored dialog with a vertical list of two text options and reports the tapped
 * option's index through the caller's UICallBack. The constructor inflates the layout, attaches a
 * CommonAdapter to a vertical list, installs the view, then adds the options and refreshes the
 * adapter. show() fully dims what lies behind the dialog and sizes it to full width at the bottom
 * of the screen. The dialog closes on back press or an outside touch, not on a tap.
 */
package com.drarilia.lingtong.face;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.recyclerview.CommonAdapter;
import com.drarilia.lingtong.recyclerview.EmptyRecyclerView;
import com.drarilia.lingtong.recyclerview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ImagePw extends Dialog {

    private Activity mContext;
    private UICallBack mUICallBack;
    /**
     * Two entries, and their order sets the index the callback receives: the first option is 0 and
     * the second is 1.
     */
    List<String> options = new ArrayList<>();

    public ImagePw(final Activity context, final UICallBack uiCallBack) {
        super(context, R.style.common_tips);
        mContext = context;

        mUICallBack = uiCallBack;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window win = getWindow();
        View containerView = View.inflate(mContext, R.layout.image_pw, null);

        EmptyRecyclerView emptyRecyclerView=(EmptyRecyclerView) containerView.findViewById(R.id.recycler_view);
        CommonAdapter<String> commonAdapter;
        commonAdapter = new CommonAdapter<String>(context, null, R.layout.com_common_car_color) {
            // Unlike the plate grid, a click here passes the row position to the callback rather
            // than the row's text.
            @Override public void convert(ViewHolder helper, final int position, final String item) {
                View convertView = helper.getConvertView();
                TextView nameTv = (TextView) convertView.findViewById(R.id.text_tv);
                RelativeLayout car_item_ll=(RelativeLayout) convertView.findViewById(R.id.car_item_ll);
                nameTv.setText(item);
                car_item_ll.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        uiCallBack.setCallData(position);
                    }
                });
            }
        };

        // A vertical, non-reversed list, so row 0 is at the top.
        emptyRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false));
        emptyRecyclerView.setNestedScrollingEnabled(false);
        emptyRecyclerView.setAdapter(commonAdapter);

        win.setContentView(containerView);
        options.add("拍照");
        options.add("从相册中选择");

        // The adapter starts with a null list and shows the two options only after this refresh.
        commonAdapter.refresh(options);
    }

    public void clear(){

    }

    @Override public void show() {
        super.show();
        mContext.getWindowManager();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // A dim amount of 1.0 darkens the content behind the dialog completely.
        p.dimAmount = 1.0f;
        getWindow().setAttributes(p);
        Window win = getWindow();
        // The window is null-checked here, although getWindow() is already used without a check on
        // the lines above.
        if (win != null) {
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            win.setGravity(Gravity.BOTTOM);
        }
    }

    @Override protected void onStop() {
        super.onStop();

    }
}
