/*
 * Shows three kinds of small drop-down menus in a PopupWindow placed just under a parent bar near
 * the right side of the screen, and reports the tapped row back through a Handler supplied by the
 * caller. Each method inflates the same pop_operatoin layout and makes a popup 150dp wide whose
 * height wraps its content. It shows the popup first and then fills its ListView with a fixed list
 * of labels through AddAdapter. A tap dismisses the popup and posts a Message carrying the row
 * index; the back key only dismisses it. No state is kept between calls, and every call builds a
 * new popup.
 */
package com.drarilia.lingtong.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drarilia.lingtong.MainActivity;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.AddAdapter;
import com.drarilia.lingtong.util.ImgUtil;

import java.util.ArrayList;
import java.util.List;

public class PopWindow {

    public void popSetupWindow(final Context context, View parent, final Handler handler) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_operatoin, null);
        // The content view must be able to take focus, or the key listener set at the end never
        // receives the back key.
        view.setFocusable(true); // 这个很重要
        view.setFocusableInTouchMode(true);
        final int nwidth = ImgUtil.DipToPixels(context, 150.0F);
        int offsetY = parent.getHeight(); // 获取切换窗口区域高度
        // The x offset is the screen width minus the popup width and a 5dp margin. For example, a
        // 1080px screen at density 3 gives 1080 - (15 + 450) = 615.
        int offsetX = MainActivity.screenWidth-(ImgUtil.DipToPixels(context, 5.0F) + nwidth);
        final PopupWindow pop = new PopupWindow(view, nwidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // 动画效果 从顶部弹下来的效果
        pop.setAnimationStyle(R.style.popwindow_setup_style);
        // PopupWindow relies on a background drawable to handle outside touches and dismissal on
        // older platform versions, so an empty one is set here.
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 设置是否允许在外点击使其消失，type 页面的位置 x ,y 显示坐标
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // 下拉显示
        pop.showAtLocation(parent, Gravity.TOP, offsetX, MainActivity.statusBarHeight+offsetY);
        pop.update();
        // The list is final because the click listener below reads the label for the tapped row
        // from it.
        final List<String> list = new ArrayList<String>();
        list.add("发起聊天");
        list.add("创建群组");
        list.add("添加好友");
        ListView listView = (ListView) view.findViewById(R.id.operationListView);
        AddAdapter adapter = new AddAdapter(context,list,1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // The popup is closed before the message is posted, so the handler's reaction runs
                // after the menu is gone.
                if(pop != null && pop.isShowing()){
                    pop.dismiss();
                }
                // Message.obtain(handler) sets the handler as the target. sendToTarget queues the
                // message on that handler's looper rather than running it immediately.
                Message message = Message.obtain(handler);
                // what 0 is shared with popPhotoSetupWindow, so a handler used for both cannot
                // tell the two menus apart by what alone.
                message.what = 0;
                message.arg1 = position;
                // obj carries the label text; arg1 carries its index, from 0 to 2.
                message.obj = list.get(position);
                message.sendToTarget();
            }
        });
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the back key is consumed; returning false lets other keys go on to default
                // handling.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    pop.dismiss();
                    return true;
                }else{
                    return false;
                }
            }
        });
    }


    /**
     * Uses the same layout and placement as popSetupWindow, except for a 10dp right margin. The
     * rows depend on type and open: type 1 gives three rows and any other value gives one. The
     * open argument is read only when type is 1.
     */
    public void popPhotoSetupWindow(final Context context, View parent, final Handler handler, int type, String open) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_operatoin, null);
        view.setFocusable(true); // 这个很重要
        view.setFocusableInTouchMode(true);
        final int nwidth = ImgUtil.DipToPixels(context, 150.0F);
        int offsetY = parent.getHeight(); // 获取切换窗口区域高度
        int offsetX = MainActivity.screenWidth-(ImgUtil.DipToPixels(context, 10.0F) + nwidth);
        final PopupWindow pop = new PopupWindow(view, nwidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // 动画效果 从顶部弹下来的效果
        pop.setAnimationStyle(R.style.popwindow_setup_style);
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 设置是否允许在外点击使其消失，type 页面的位置 x ,y 显示坐标
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // 下拉显示
        pop.showAtLocation(parent, Gravity.TOP, offsetX, MainActivity.statusBarHeight+offsetY);
        pop.update();
        final List<String> list = new ArrayList<String>();
        // Row meaning depends on type. With type 1, position 0 is the privacy toggle, 1 is save
        // and 2 is delete; otherwise position 0 is save. The handler must therefore know which
        // type it opened.
        if(1 == type) {
            //设为私密照片
            if("0".endsWith(open)) {
                list.add("设为私密照片");
            }else {
                list.add("设为公开照片");
            }
            list.add("保存到手机");
            list.add("删除");
        }else {
            list.add("保存到手机");
        }
        ListView listView = (ListView) view.findViewById(R.id.operationListView);
        AddAdapter adapter = new AddAdapter(context,list,3);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                if(pop != null && pop.isShowing()){
                    pop.dismiss();
                }
                Message message = Message.obtain(handler);
                message.what = 0;
                message.arg1 = position;
                // No obj is set here, unlike the other two menus, so the handler gets only the row
                // index.
                message.sendToTarget();
            }
        });

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    pop.dismiss();
                    return true;
                }else{
                    return false;
                }
            }
        });
    }

    /**
     * Builds a one-row menu with the same layout and placement as popPhotoSetupWindow.
     */
    public void popPropertyWindow(final Context context, View parent, final Handler handler) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_operatoin, null);
        view.setFocusable(true); // 这个很重要
        view.setFocusableInTouchMode(true);
        final int nwidth = ImgUtil.DipToPixels(context, 150.0F);
        int offsetY = parent.getHeight(); // 获取切换窗口区域高度
        int offsetX = MainActivity.screenWidth-(ImgUtil.DipToPixels(context, 10.0F) + nwidth);
        final PopupWindow pop = new PopupWindow(view, nwidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // 动画效果 从顶部弹下来的效果
        pop.setAnimationStyle(R.style.popwindow_setup_style);
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 设置是否允许在外点击使其消失，type 页面的位置 x ,y 显示坐标
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // 下拉显示
        pop.showAtLocation(parent, Gravity.TOP, offsetX, MainActivity.statusBarHeight+offsetY);
        pop.update();
        final List<String> list = new ArrayList<String>();
        list.add("物业简介");
        ListView listView = (ListView) view.findViewById(R.id.operationListView);
        AddAdapter adapter = new AddAdapter(context,list,3);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                if(pop != null && pop.isShowing()){
                    pop.dismiss();
                }
                Message message = Message.obtain(handler);
                // what 2 sets this menu apart from the other two, which both send 0. Since there
                // is one row, arg1 is always 0.
                message.what = 2;
                message.arg1 = position;
                message.obj = list.get(position);
                message.sendToTarget();
            }
        });

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    pop.dismiss();
                    return true;
                }else{
                    return false;
                }
            }
        });
    }

}
