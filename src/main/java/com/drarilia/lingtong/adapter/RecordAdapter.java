/*
 * Binds door-access records to list rows. Each row shows a time, a date header, who opened the
 * door, which door it was, and how it was opened with a matching icon; type 6 rows also show a
 * face picture. Icon bitmaps are decoded once in the constructor and shared by all rows. Face
 * pictures load through AsyncImageLoader, with the URL as the view's tag so a late download skips
 * a rebound row. A row's date header depends on the previous record in the list, so each row is
 * bound against its neighbour rather than alone.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.RoundCornerImageView;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.model.RecordInfo;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.util.ImgUtil;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

    private List<RecordInfo> list;
    private LayoutInflater mInflater;
    private AsyncImageLoader imageLoader;
    /**
     * Decoded once in the constructor and reused for every row instead of decoding on each bind.
     */
    private Bitmap faceBitmap, passwdBitmap, phoneBitmp, cardBitmap, defaultFaceImg;

    public RecordAdapter(Context context, List<RecordInfo> records) {
        mInflater = LayoutInflater.from(context);
        this.list = records;
        imageLoader = new AsyncImageLoader(context);
        faceBitmap = ImgUtil.decodeRaw(context, R.drawable.ic_face_record);
        phoneBitmp = ImgUtil.decodeRaw(context, R.drawable.ic_phone_record);
        passwdBitmap = ImgUtil.decodeRaw(context, R.drawable.ic_passwd_record);
        cardBitmap = ImgUtil.decodeRaw(context, R.drawable.ic_card_record);
        defaultFaceImg = ImgUtil.decodeRaw(context, R.drawable.default_face_img);
    }

    /**
     * Replaces the list without notifying the view.
     */
    public void setNoticeList(List<RecordInfo> records) {
        list = records;
    }

    @Override
    public int getCount() {
        // A null list means no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RecordInfo recordInfo = list.get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            // A null parent means the layout params of the XML root are not applied.
            convertView = mInflater.inflate(R.layout.record_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) convertView.findViewById(R.id.timeText);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.doorType = (TextView) convertView.findViewById(R.id.doorText);
            viewHolder.type = (TextView) convertView.findViewById(R.id.type);
            viewHolder.faceImg = (RoundCornerImageView) convertView.findViewById(R.id.headImg);
            viewHolder.recordIcon = (ImageView) convertView.findViewById(R.id.recordIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String time = recordInfo.date;
        String timeText = "";
        // Empty or null dates clear the time and leave the header text unchanged.
        viewHolder.time.setText("");
        if (time != null && !time.equals("")) {
            // The time view gets DateUtil.timeOnly's text and the header gets dateOnly's; both
            // come from the same date string.
            timeText = DateUtil.timeOnly(time);
            if (timeText != null) {
                viewHolder.time.setText("" + timeText);
            }
            // The dateOnly value is a group header. It is shown only when it differs from the
            // previous row's value, so adjacent records with the same value sit under one header.
            // This relies on the list order keeping those records together.
            timeText = DateUtil.dateOnly(time);
            // For example, if rows 0 and 1 give the same dateOnly text, row 0 shows the header and
            // row 1 hides it; a row 2 with a different value shows it again.
            if (position > 0) {
                RecordInfo info = list.get(position - 1);
                String timeText2 = DateUtil.dateOnly(info.date);
                if (timeText2.equals(timeText)) {
                    viewHolder.date.setVisibility(View.GONE);
                    viewHolder.date.setText("");
                } else {
                    viewHolder.date.setVisibility(View.VISIBLE);
                    viewHolder.date.setText("" + timeText);
                }
            } else {
                // Row 0 has no predecessor, so its header is shown whenever dateOnly returns
                // non-null text.
                if (timeText != null) {
                    viewHolder.date.setVisibility(View.VISIBLE);
                    viewHolder.date.setText("" + timeText);
                }
            }
        }

        // Type 3 rows name the visitor by phone number with a prefix label; all other rows show
        // the username. A null type throws at equals.
        if (recordInfo.type.equals("3")) {
            viewHolder.name.setText("访客" + recordInfo.visiterPhone);
        } else {
            viewHolder.name.setText("" + recordInfo.username);
        }
        // The estate name and door name are joined with no separator, and either may be missing.
        StringBuffer buff = new StringBuffer();
        if (recordInfo.xqname != null && !recordInfo.xqname.equals("")) {
            buff.append(recordInfo.xqname);
        }
        if (recordInfo.name != null && !recordInfo.name.equals("")) {
            buff.append(recordInfo.name);
        }
        viewHolder.doorType.setText("" + buff.toString());
        String type = recordInfo.type;
        // Unknown types are shown as their raw code
        String typeStr = type;
        // Each known type sets both a label and its icon bitmap; types 1 and 2 share the phone
        // icon.
        if (type.equals("6")) {
            typeStr = "人脸开门";
            viewHolder.recordIcon.setImageBitmap(faceBitmap);
        } else if (type.equals("5")) {
            typeStr = "刷卡开门";
            viewHolder.recordIcon.setImageBitmap(cardBitmap);
        } else if (type.equals("3")) {
            typeStr = "密码开门";
            viewHolder.recordIcon.setImageBitmap(passwdBitmap);
        } else if (type.equals("1") || type.equals("2")) {
            typeStr = "手机开门";
            viewHolder.recordIcon.setImageBitmap(phoneBitmp);
        }
        viewHolder.type.setText("" + typeStr);
        // Only type 6 rows with a non-empty headImg show the face view; every other row hides it
        // so a recycled face does not linger.
        if (recordInfo.type.equals("6")) {
            if (recordInfo.headImg != null && !recordInfo.headImg.equals("")) {
                viewHolder.faceImg.setVisibility(View.VISIBLE);
                // The default face is shown first and stays until a loaded bitmap replaces it.
                viewHolder.faceImg.setImageBitmap(defaultFaceImg);
                final String imgUrl = recordInfo.v2mjfacepic;
                // Tagging with the URL lets the callback check that the view was not rebound to
                // another record during the download.
                viewHolder.faceImg.setTag(imgUrl);
                Bitmap bitmap = imageLoader.loadImage(1, viewHolder.faceImg, imgUrl, new AsyncImageLoader.ImageDownloadCallBack() {
                    @Override
                    public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
                        if (imageView.getTag() != null && imageView.getTag().equals(imgUrl)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
                // A non-null return replaces the placeholder at once; otherwise the callback does
                // it later.
                if (bitmap != null) {
                    viewHolder.faceImg.setImageBitmap(bitmap);
                }
            } else {
                viewHolder.faceImg.setVisibility(View.GONE);
            }
        } else {
            viewHolder.faceImg.setVisibility(View.GONE);
        }
        return convertView;
    }

    // 列表项的对象
    static class ViewHolder {
        public TextView date;
        public TextView time;
        public TextView name;
        public TextView doorType;
        public TextView type;
        public RoundCornerImageView faceImg;
        public ImageView recordIcon;
    }

}
