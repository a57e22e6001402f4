/*
 * Renders a news feed in three row layouts chosen by each item's layoutType: text only, text with
 * one cover image, and text with a grid of up to three images. All three share the same logic for
 * author, subject, date, view count and share-reward tip. Each layout has its own holder class,
 * and a recycled row is only reused with the layout it was inflated for. Images are fetched
 * through AsyncImageLoader or ListGridAdapter from paths relative to URL_HEAD, with placeholder
 * bitmaps decoded once in the constructor.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.lingtong.MainActivity;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.NoScrollGridView;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.model.NewsInfo;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.util.ImgUtil;
import com.drarilia.lingtong.util.StringUtil;

import java.util.List;

/**
 * 新播适配器
 * 
 *
 */
public class NewsAdapter extends BaseAdapter {
	private List<NewsInfo> newsInfos;
	private Context mContext;
	private LayoutInflater mInflater;
	private Bitmap headBitmap = null;
	private Bitmap defaultImg=null;
	private AsyncImageLoader imageLoader ;
	/**
	 * Prefix joined to the server-relative image paths in arrayImg.
	 */
	private final String URL_HEAD="http://media.neighbor.example:81";
	
	/**
	 * The Handler and tag arguments are accepted but not stored.
	 */
	public NewsAdapter(Handler mhandler, Context context, List<NewsInfo> news,
			int tag) {
		this.mInflater = LayoutInflater.from(context);
		newsInfos = news;
		imageLoader =new AsyncImageLoader(context);
		headBitmap = ImgUtil.decodeRaw(context, R.drawable.friends_sends_pictures_no);
		defaultImg= ImgUtil.decodeRaw(context, R.drawable.ic_city_news);
		mContext = context;
	}

	public void setNoticeList(List<NewsInfo> news) {
		newsInfos = news;
	}
	@Override
	public int getItemViewType(int position) {
		// layoutType is 1-based, so it must be 1, 2 or 3 to give types 0 to 2 within
		// getViewTypeCount. The list hands back only a convertView inflated for the same type,
		// which keeps the holder casts in getView valid.
		return newsInfos.get(position).layoutType - 1;
	}

	@Override
	//在ListView中一共需要显示几种布局
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getCount() {
		return newsInfos == null ? 0 : newsInfos.size(); 
	}

	@Override
	public Object getItem(int position) {
		return newsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final NewsInfo info = newsInfos.get(position);
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		// Types 0, 1 and 2 select the text-only, single-image and image-grid layouts.
		int type = getItemViewType(position);
		Log.e("img", ""+info.arrayImg);
		switch (type) {
		case 0:
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.news_list_item_type_one, null);
				holder1 = new ViewHolder1();
				holder1.authorname = (TextView) convertView.findViewById(R.id.authorname);
				holder1.tip = (TextView) convertView.findViewById(R.id.shareTip);
				holder1.views = (TextView) convertView.findViewById(R.id.views);
				holder1.viewsImg = (ImageView ) convertView.findViewById(R.id.ic_views);
				holder1.subject = (TextView) convertView
						.findViewById(R.id.subject);
				holder1.date = (TextView) convertView
						.findViewById(R.id.date);

				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder1) convertView.getTag();
			}
			if (info != null) {
				String nickName = info.authorname;
				String views = info.views;
				String subject = info.subject;
				String date=info.dateline;
				holder1.authorname.setText(nickName);
				holder1.subject.setTag(info);
				if (subject != null && !subject.equals("")) {
					holder1.subject.setText(subject);
				} else {
					holder1.subject.setText("");
				}
				// Cleared first, so a recycled row shows no stale date when this post has none or
				// friendlyDate returns null.
				holder1.date.setText("");
				holder1.tip.setText("分享有礼");
				// The 分享有礼 tip shows only while the post pays a reward (payMoney above 0) and
				// fewer shares have been paid than allowed, e.g. 3 of 5.
				if (0 < info.payMoney
						&& info.payhaveShareNum < info.payShareNum) {
					holder1.tip.setVisibility(View.VISIBLE);
				} else {
					holder1.tip.setVisibility(View.GONE);
				}
				
				if (date != null && !date.equals("")) {
					String strDate = DateUtil.friendlyDate(date);
					if (strDate != null) {
						// A trailing colon from DateUtil.friendlyDate is cut off before display.
						if (strDate.endsWith(":")) {
							strDate = strDate.substring(0,
									strDate.length() - 1);
						}
						holder1.date.setText(strDate);
					}
				}
				
				
				// A missing or zero count hides the counter and its icon; the number text is set
				// only when StringUtil.isNumeric accepts it.
				if (views != null && !views.equals("")&& !views.equals("0")){
					holder1.viewsImg.setVisibility(View.VISIBLE);
					holder1.views.setVisibility(View.VISIBLE);
					boolean numeric = StringUtil.isNumeric(views);
					if (numeric) {
						holder1.views.setText(views);
					}
				}else{
					holder1.viewsImg.setVisibility(View.GONE);
					holder1.views.setVisibility(View.GONE);
				}
			}
			break;
		case 1:
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.news_list_item_type_two, null);
				holder2 = new ViewHolder2();
				holder2.img = (ImageView) convertView.findViewById(R.id.headImg);
				holder2.authorname = (TextView) convertView.findViewById(R.id.authorname);
				holder2.tip = (TextView) convertView.findViewById(R.id.shareTip);
				holder2.views = (TextView) convertView.findViewById(R.id.views);
				holder2.viewsImg = (ImageView) convertView.findViewById(R.id.ic_views);
				holder2.subject = (TextView) convertView
						.findViewById(R.id.subject);
				holder2.date = (TextView) convertView
						.findViewById(R.id.date);
				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolder2) convertView.getTag();
			}
				if (info != null) {
					String nickName = info.authorname;
					String views = info.views;
					String subject = info.subject;
					String date=info.dateline;
					// The placeholder is set and the view is tagged with the full URL before
					// loading, so setImg's callback can skip a download meant for a row this view
					// no longer shows.
					holder2.img.setImageBitmap(headBitmap);
					holder2.img.setTag(URL_HEAD+info.arrayImg);
					if (info.arrayImg != null && !info.arrayImg.equals("")) {
						String imgUrl=URL_HEAD+info.arrayImg;
						setImg(holder2.img, imgUrl);
					}else{
						// Posts without an image show the generic city-news picture instead.
						holder2.img.setImageBitmap(defaultImg);
					}
					holder2.authorname.setText(nickName);
					holder2.subject.setTag(info);
					if (subject != null && !subject.equals("")) {
						holder2.subject.setText(subject);
					} else {
						holder2.subject.setText("");
					}
					holder2.date.setText("");
					holder2.tip.setText("分享有礼");
					// Same reward rule as the text-only layout.
					if (0 < info.payMoney
							&& info.payhaveShareNum < info.payShareNum) {
						holder2.tip.setVisibility(View.VISIBLE);
					} else {
						holder2.tip.setVisibility(View.GONE);
					}
					
					// Same date formatting and trailing-colon trim as the text-only layout.
					if (date != null && !date.equals("")) {
						String strDate = DateUtil.friendlyDate(date);
						if (strDate != null) {
							if (strDate.endsWith(":")) {
								strDate = strDate.substring(0,
										strDate.length() - 1);
							}
							holder2.date.setText(strDate);
						}
					}
					// Same view-count rule as the text-only layout.
					if (views != null && !views.equals("")&& !views.equals("0")){
						holder2.viewsImg.setVisibility(View.VISIBLE);
						holder2.views.setVisibility(View.VISIBLE);
						boolean numeric = StringUtil.isNumeric(views);
						if (numeric) {
							holder2.views.setText(views);
						}
					}else{
						holder2.viewsImg.setVisibility(View.GONE);
						holder2.views.setVisibility(View.GONE);
					}
				}
			
			break;
		case 2:
			String arryImg="";
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.news_list_item_type_three, null);
				holder3 = new ViewHolder3();
				holder3.noScrollGridView = (NoScrollGridView) convertView
						.findViewById(R.id.gridView);
				holder3.authorname = (TextView) convertView.findViewById(R.id.authorname);
				holder3.tip = (TextView) convertView.findViewById(R.id.shareTip);
				holder3.views = (TextView) convertView.findViewById(R.id.views);
				holder3.viewsImg = (ImageView) convertView.findViewById(R.id.ic_views);
				holder3.subject = (TextView) convertView
						.findViewById(R.id.subject);
				holder3.date = (TextView) convertView
						.findViewById(R.id.date);
				convertView.setTag(holder3);
			} else {
				holder3 = (ViewHolder3) convertView.getTag();
			}
			if (info != null) {
				String nickName = info.authorname;
				String views = info.views;
				String subject = info.subject;
				String date=info.dateline;
				holder3.authorname.setText(nickName);
				holder3.subject.setTag(info);
				if (subject != null && !subject.equals("")) {
					holder3.subject.setText(subject);
				} else {
					holder3.subject.setText("");
				}
				holder3.date.setText("");
				holder3.tip.setText("分享有礼");
				if (0 < info.payMoney
						&& info.payhaveShareNum < info.payShareNum) {
					holder3.tip.setVisibility(View.VISIBLE);
				} else {
					holder3.tip.setVisibility(View.GONE);
				}
				
				if (date != null && !date.equals("")) {
					String strDate = DateUtil.friendlyDate(date);
					if (strDate != null) {
						if (strDate.endsWith(":")) {
							strDate = strDate.substring(0, strDate.length() - 1);
						}
						holder3.date.setText(strDate);
					}
				}
				
				
				if (views != null && !views.equals("")&& !views.equals("0")) {
					holder3.viewsImg.setVisibility(View.VISIBLE);
					holder3.views.setVisibility(View.VISIBLE);
					boolean numeric = StringUtil.isNumeric(views);
					if (numeric) {
						holder3.views.setText(views);
					}
				}else{
					holder3.viewsImg.setVisibility(View.GONE);
					holder3.views.setVisibility(View.GONE);
				}
				
				
				// The grid is made disabled and unclickable so it does not react to taps or show a
				// pressed state itself.
				holder3.noScrollGridView.setClickable(false);
				holder3.noScrollGridView.setPressed(false);
				holder3.noScrollGridView.setEnabled(false);
				// Column width comes from the static MainActivity.columnWidth.
				holder3.noScrollGridView.setColumnWidth(MainActivity.columnWidth);
				arryImg=info.arrayImg;
				if(arryImg!=null&&!arryImg.equals("")){
					String[] imgArray=arryImg.split(",");
					// Only the first three paths get the URL_HEAD prefix, matching the three cells
					// the grid shows; five paths give three full URLs plus two unprefixed ones
					// that are never displayed.
					for (int i = 0; i < imgArray.length && i<3; i++) {
						if(imgArray[i].contains("/")){
							 StringBuffer buffer = new StringBuffer(imgArray[i]);
							 imgArray[i]=buffer.toString();
						}
						imgArray[i] = URL_HEAD+imgArray[i];
					}
					// A string of only commas, such as ",", splits to an empty array, which hides
					// the grid.
					if(0<imgArray.length){
						holder3.noScrollGridView.setVisibility(View.VISIBLE);
						// More than three images are copied into a new three-element array, so
						// ListGridAdapter never receives more than three.
						if(3<imgArray.length){
							String[] temp=new String[3];
							for(int i=0;i<3;i++){
								temp[i]=imgArray[i];
							}
							holder3.noScrollGridView.setAdapter(new ListGridAdapter(temp,
									mContext,0));
						}else{
							holder3.noScrollGridView.setAdapter(new ListGridAdapter(imgArray,
									mContext,0));
						}
					}else{
						holder3.noScrollGridView.setVisibility(View.GONE);
					}
					
				}else{
					holder3.noScrollGridView.setVisibility(View.GONE);
				}
				
			}
			break;
		}
		return convertView;
	}

	/**
	 * Holds the views of the text-only layout; ViewHolder2 adds the cover image and ViewHolder3
	 * the image grid.
	 */
	static class ViewHolder1 {
		public TextView authorname;// 展示人名字
		public TextView tip;
		public TextView views;
		public ImageView viewsImg;
		public TextView subject;
		public TextView date;
	}

	static class ViewHolder2 {
		public ImageView img;
		public TextView authorname;// 展示人名字
		public TextView tip;
		public TextView views;
		public ImageView viewsImg;
		public TextView subject;
		public TextView date;
	}

	static class ViewHolder3 {
		public NoScrollGridView noScrollGridView;// 照片
		public TextView authorname;// 展示人名字
		public TextView tip;
		public TextView views;
		public ImageView viewsImg;
		public TextView subject;
		public TextView date;
	}
	
	/**
	 * Starts an async load for strUrl. The callback applies the bitmap only if the view's tag
	 * still equals that URL, and a bitmap returned at once is shown immediately. Callers must tag
	 * the view with the same URL first.
	 */
	private void setImg(ImageView imageView,String strUrl){
		final String tmpImageUrl =strUrl;
		int flag = 1;
		Bitmap bitmap = imageLoader.loadImage(flag, imageView, tmpImageUrl, new AsyncImageLoader.ImageDownloadCallBack() {
			@Override
			public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
				 if (imageView.getTag()!=null&&imageView.getTag().equals(tmpImageUrl)) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap!=null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
