/*
 * Shows three forum pages in a ViewPager under a row of three tab labels and a sliding underline.
 * onActivityCreated first sizes the underline to a third of the screen width and records that
 * width in position_one, then finds the labels and the pager, then fills the pager. This order
 * matters because each later step and the page listener use fields the earlier steps set. Tapping
 * a label selects a page, and each page change moves the underline from the old tab's offset to
 * the new one and restyles the labels, with currIndex holding the previous page.
 */
package com.drarilia.lingtong;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.adapter.FragmentAdapter;
import com.drarilia.lingtong.bbs.FragmentCity;
import com.drarilia.lingtong.bbs.FragmentCityNews;
import com.drarilia.lingtong.bbs.FragmentCommunity;

import java.util.ArrayList;

public class BbsFragment extends Fragment {

    private ImageView ivBottomLine;
    private TextView chat_index, chat_message, cityNews;
    /**
     * Page shown before the latest change; onPageSelected reads it to pick the animation's start
     * and then overwrites it.
     */
    private int currIndex = 0;
    /**
     * Width of one tab in pixels; tab n starts at n * position_one.
     */
    private int position_one;
    private ViewPager viewpager;
    /**
     * D_COLOR marks unselected labels and B_COLOR the selected one.
     */
    private final String D_COLOR = "#c8effe";
    private final String B_COLOR = "#ffffff";
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bbs, container, false);
        context = getActivity();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InitWidth();
        setupView();
        setData();
    }

    private void InitWidth() {
        // Views are looked up through the activity, so the fragment's layout must already be
        // attached, which is why this runs from onActivityCreated.
        ivBottomLine = (ImageView) getActivity().findViewById(R.id.iv_bottom_line);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The underline is 10 px tall and a third of the screen wide, for example 360 px on a 1080
        // px screen.
        imagebtn_params.height = 10;// 高度
        imagebtn_params.width = dm.widthPixels / 3;// 宽度  总宽度均分3份
        ivBottomLine.setLayoutParams(imagebtn_params);// 设置底部直线宽度和高度

        // Same as the underline width: 1080 / 3.0 gives 360, so the third tab starts at 720.
        position_one = (int) (screenW / 3.0);
    }

    private void setupView() {
        viewpager = (ViewPager) getActivity().findViewById(R.id.viewpager);
        chat_index = (TextView) getActivity().findViewById(R.id.chat_index);
        chat_message = (TextView) getActivity().findViewById(R.id.chat_message);
        cityNews = (TextView) getActivity().findViewById(R.id.citynews);

        // 设置标签的文字和点击事件
        chat_index.setTextColor(Color.parseColor(B_COLOR));
        // Only the first label starts white and bold, matching page 0 as the first page shown.
        chat_index.setText("城市快讯");
        TextPaint tp1 = chat_index.getPaint();
        tp1.setFakeBoldText(true);
        cityNews.setText("城市论坛");
        chat_message.setText("小区论坛");

        // Label indexes: chat_index is page 0, cityNews page 1 and chat_message page 2, which must
        // match the list order in setData.
        chat_index.setOnClickListener(new MyOnClickListener(0));
        cityNews.setOnClickListener(new MyOnClickListener(1));
        chat_message.setOnClickListener(new MyOnClickListener(2));

    }

    private void setData() {
        ArrayList<Fragment> list = new ArrayList<Fragment>();

        FragmentCity fragmentCity = new FragmentCity();
        // This local cityNews is a FragmentCityNews, and inside this method it hides the cityNews
        // label field.
        FragmentCityNews cityNews = new FragmentCityNews();
        FragmentCommunity fragmentCommunity = new FragmentCommunity();

        // Insertion order fixes the page indexes (city news 0, city forum 1, community 2),
        // matching the labels' click indexes.
        list.add(cityNews);
        list.add(fragmentCity);
        list.add(fragmentCommunity);
        FragmentAdapter adapter = new FragmentAdapter(getActivity().getSupportFragmentManager(), list);
        // 设置适配器
        viewpager.setAdapter(adapter);
        // Page 0 agrees with currIndex's starting value and the first label's initial style.
        viewpager.setCurrentItem(0);
        // 设置监听器
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
    }



    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }


        /**
         * The translation runs from the previous tab's offset to the new one, measured from the
         * underline's laid-out position at 0. For example, going from page 2 to page 0 on a 1080
         * px screen moves it from 720 to 0. Only the previous label is set to D_COLOR, while the
         * new one gets B_COLOR and is the only bold label.
         */
        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch(position){
                case 0:
                    if (1 == currIndex) {
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                        cityNews.setTextColor(Color.parseColor(D_COLOR));
                    } else if (2 == currIndex) {
                        animation = new TranslateAnimation(position_one * 2, 0, 0, 0);
                        chat_message.setTextColor(Color.parseColor(D_COLOR));
                    }
                    chat_index.setTextColor(Color.parseColor(B_COLOR));
                    TextPaint tp = chat_index.getPaint();
                    tp.setFakeBoldText(true);
                    TextPaint tp1 = cityNews.getPaint();
                    tp1.setFakeBoldText(false);
                    TextPaint tp2 = chat_message.getPaint();
                    tp2.setFakeBoldText(false);
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, position_one, 0, 0);
                        chat_index.setTextColor(Color.parseColor(D_COLOR));
                    } else if (2 == currIndex) {
                        animation = new TranslateAnimation(position_one * 2, position_one, 0, 0);
                        chat_message.setTextColor(Color.parseColor(D_COLOR));
                    }
                    cityNews.setTextColor(Color.parseColor(B_COLOR));
                    TextPaint tp5 = chat_index.getPaint();
                    tp5.setFakeBoldText(false);
                    TextPaint tp3 = cityNews.getPaint();
                    tp3.setFakeBoldText(true);
                    TextPaint tp4 = chat_message.getPaint();
                    tp4.setFakeBoldText(false);
                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0,
                                position_one * 2, 0, 0);
                        chat_index.setTextColor(Color.parseColor(D_COLOR));
                    } else if (1 == currIndex) {
                        animation = new TranslateAnimation(position_one,
                                position_one * 2, 0, 0);
                        cityNews.setTextColor(Color.parseColor(D_COLOR));
                    }
                    chat_message.setTextColor(Color.parseColor(B_COLOR));
                    TextPaint tp6 = chat_index.getPaint();
                    tp6.setFakeBoldText(false);
                    TextPaint tp7 = cityNews.getPaint();
                    tp7.setFakeBoldText(false);
                    TextPaint tp8 = chat_message.getPaint();
                    tp8.setFakeBoldText(true);
                    break;
            }
            // Stored after the switch, since each case compares against the old page.
            currIndex = position;
            // Fill-after keeps the line drawn at the new tab, because the view's layout position
            // stays at 0.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            ivBottomLine.startAnimation(animation);
        }
    }

    /**
     * Only changes the pager page; the underline and label styles follow through onPageSelected.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            viewpager.setCurrentItem(index);
        }

    }
}
