/*
 * Binds a list of OrderInfo records to order rows in a list view. Each order's validity flag and
 * type code are mapped to a status label and an action button caption. Row views are recycled
 * through a ViewHolder stored as the view's tag. The product image is fetched through
 * AsyncImageLoader, with its URL set as the image view's tag so a late download only lands on a
 * row still showing that URL. Tapping the action button posts a message with what = 2 and the
 * OrderInfo as obj to the Handler given at construction, which carries out the order action.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.model.OrderInfo;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<OrderInfo> list;
    private AsyncImageLoader imageLoader;
    private Handler mhandler;
    private Bitmap bitmap = null;

    public OrderAdapter(Context mcontext, List<OrderInfo> orders, Handler handler) {
        inflater = LayoutInflater.from(mcontext);
        this.list = orders;
        imageLoader = new AsyncImageLoader(mcontext);
        mhandler = handler;
    }

    /**
     * Replaces the backing list without notifying the view, so the caller must call
     * notifyDataSetChanged for the rows to refresh.
     */
    public void setNoticeList(List<OrderInfo> orders) {
        list = orders;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the adapter can be built before data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes the position is inside the list; getCount only guards against a null list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids do not stay with an order when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int positon, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; otherwise the holder saved in
        // the tag is reused and findViewById is skipped.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.shopName);
            viewHolder.actionImg = (ImageView) convertView.findViewById(R.id.shopImg);
            viewHolder.status = (TextView) convertView.findViewById(R.id.statusText);
            viewHolder.actionContent = (TextView) convertView.findViewById(R.id.actionTitle);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.sum = (TextView) convertView.findViewById(R.id.sum);
            viewHolder.count = (TextView) convertView.findViewById(R.id.countText);
            viewHolder.cprice = (TextView) convertView.findViewById(R.id.cpriceText);
            viewHolder.controlBtn = (Button) convertView.findViewById(R.id.controlBtn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OrderInfo info = list.get(positon);
        // Concatenating with "" turns a null field into the text "null" instead of throwing.
        viewHolder.name.setText("" + info.name);
        viewHolder.actionContent.setText("" + info.title);
        viewHolder.price.setText("￥" + info.price);
        // The per-item quantity label is fixed at x1 whatever the order holds.
        viewHolder.sum.setText("x1");
        viewHolder.count.setText("共" + info.count + "件商品 合计:￥");
        viewHolder.cprice.setText("" + info.smoney);
        String typeStr = "";
        String controlStr = "";
        // With isInvalid "0", the type code picks the status. Types 1 to 3 show the button with an
        // action caption, and type 4 hides it. isInvalid "1" marks the order as lapsed and hides
        // the button. Because equals is called on the fields, a null isInvalid or type throws.
        if (info.isInvalid.equals("0")) {
            if (info.type.equals("1")) {
                typeStr = "待付款";
                controlStr = "继续支付";
                viewHolder.controlBtn.setVisibility(View.VISIBLE);
            } else if (info.type.equals("2")) {
                typeStr = "待收货";
                controlStr = "确认收货";
                viewHolder.controlBtn.setVisibility(View.VISIBLE);
            } else if (info.type.equals("3")) {
                typeStr = "待使用";
                controlStr = "核销订单";
                viewHolder.controlBtn.setVisibility(View.VISIBLE);
            } else if (info.type.equals("4")) {
                typeStr = "已完成";
                controlStr = "";
                viewHolder.controlBtn.setVisibility(View.GONE);
            }
        } else if (info.isInvalid.equals("1")) {
            typeStr = "已失效";
            controlStr = "";
            viewHolder.controlBtn.setVisibility(View.GONE);
        }
        viewHolder.status.setText("" + typeStr);
        viewHolder.controlBtn.setText("" + controlStr);

        // The OrderInfo is kept on the title view's tag so code holding the row can read the order
        // back.
        viewHolder.actionContent.setTag(info);
        final String imgUrl = "http://img.example:81/" + info.imgUrl;
        // Tagging the ImageView with its URL before loading lets the callback below check that the
        // recycled view still wants this image.
        viewHolder.actionImg.setTag(imgUrl);
        if (imgUrl != null && !imgUrl.equals("")) {
            Bitmap bitmap = imageLoader.loadImage(1, viewHolder.actionImg, imgUrl, new AsyncImageLoader.ImageDownloadCallBack() {
                @Override
                public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
                    // Drops the bitmap if the view was rebound to another URL while the download
                    // ran.
                    if (imageView.getTag() != null && imageView.getTag().equals(imgUrl)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
            // A non-null return is shown at once; otherwise the image is cleared so a recycled row
            // does not keep the previous order's picture until the callback sets it.
            if (bitmap != null) {
                viewHolder.actionImg.setImageBitmap(bitmap);
            } else {
                viewHolder.actionImg.setImageDrawable(null);
            }
        }
        // A new listener is set on each bind, so the captured info always matches the order the
        // row currently shows.
        viewHolder.controlBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Message.obtain(mhandler) makes the handler the target, so sendToTarget delivers
                // to it; the handler must recognise what = 2.
                Message mm = Message.obtain(mhandler);
                mm.what = 2;
                mm.obj = info;
                mm.sendToTarget();
            }
        });
        return convertView;
    }

    // 列表项的对象
    static class ViewHolder {
        public TextView actionContent;
        public TextView status;
        public TextView name;
        public ImageView actionImg;
        public TextView price;
        public TextView sum;
        public TextView count;
        public TextView cprice;
        public Button controlBtn;
    }
}
