/*
 * Feeds a list view with two kinds of rows built from ThemeInfo entries. Notice rows show a
 * subject and a date. Post rows show an avatar, a pin marker, reply and view counts, the subject,
 * a clipped content preview and up to three thumbnails. getItemViewType picks the row kind and
 * getView inflates or reuses the matching layout, keeping its child views in a holder stored as
 * the view tag. Avatars load through setImg, which uses one AsyncImageLoader per adapter and the
 * image view's tag to drop downloads that arrive after the row has been reused.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.lingtong.MainActivity;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.NoScrollGridView;
import com.drarilia.lingtong.custom.RoundImageView;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.model.ThemeInfo;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.util.ImgUtil;

import java.util.List;

public class CitybbsAdapter extends BaseAdapter {
	/**
	 * Prefix joined to each relative image path from an entry's img field to build the full
	 * thumbnail URL.
	 */
	private final String URL_HEAD = "http://bbs-server.example:81";
	private Context context;
	private List<ThemeInfo> themeInfo;
	private AsyncImageLoader imageLoader;
	private LayoutInflater mInflater;
	/**
	 * Default avatar, decoded once in the constructor and set on every post row before its own
	 * avatar loads, so a reused row never shows the previous author's picture.
	 */
	private Bitmap headBitmap=null;

	public CitybbsAdapter(Handler handler, Context ctx,
			List<ThemeInfo> themes) {
		mInflater = LayoutInflater.from(ctx);
		themeInfo = themes;
		context = ctx;
		imageLoader = new AsyncImageLoader(ctx);
		headBitmap = ImgUtil.decodeRaw(context, R.drawable.head_icon);
	}

	/**
	 * Only swaps the list reference, so the caller must still call notifyDataSetChanged for the
	 * list view to redraw.
	 */
	public void setNoticeList(List<ThemeInfo> themes) {
		themeInfo = themes;
	}

	/**
	 * Entries whose flag equals "notice_flag" get type 0 and all others get type 1. The value must
	 * stay below getViewTypeCount, so that the list view hands back a recycled view of the same
	 * kind and the holder cast in getView matches.
	 */
	public int getItemViewType(int position) {
		if(themeInfo.get(position).flag.equals("notice_flag")){
			return 0;
		}else{
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public int getCount() {
		if (themeInfo == null) {
			return 0;
		} else {
			return themeInfo.size();
		}
	}

	public Object getItem(int position) {
		return themeInfo.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final ThemeInfo info = themeInfo.get(position);
		ViewHolder2 viewHolder2=null;
		ViewHolder1 viewHolder1=null;
		int type=getItemViewType(position);
		// A holder is created only with a fresh view, since a recycled view already carries the
		// holder for its type in its tag.
		if(convertView==null){
			switch (type) {
			case 0:
				convertView = mInflater.inflate(R.layout.notice_list_item, null);
				viewHolder2=new ViewHolder2();
				viewHolder2.subject = (TextView) convertView
				.findViewById(R.id.subject);
				viewHolder2.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(viewHolder2);
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.bbs_list_item, null);
				viewHolder1 = new ViewHolder1();
				viewHolder1.headImg = (RoundImageView)convertView.findViewById(R.id.headImg);
				viewHolder1.authorname = (TextView) convertView
				.findViewById(R.id.authorname);
				viewHolder1.replies = (TextView) convertView.findViewById(R.id.replies);
				viewHolder1.views = (TextView) convertView.findViewById(R.id.views);
				viewHolder1.subject = (TextView) convertView.findViewById(R.id.subject);
				viewHolder1.content = (TextView) convertView.findViewById(R.id.content);
				viewHolder1.date = (TextView) convertView.findViewById(R.id.date);
				viewHolder1.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
				viewHolder1.topTag = (Button) convertView.findViewById(R.id.topTag);
				convertView.setTag(viewHolder1);
				break;
			}
		}else{
			switch (type) {
			case 0:
				viewHolder2=(ViewHolder2)convertView.getTag();
				break;
			case 1:
				viewHolder1=(ViewHolder1)convertView.getTag();
				break;
			}
		}
		switch (type) {
		case 0://通知
			viewHolder2.subject.setText(info.subject);
			viewHolder2.subject.setTag(info);
			// Cleared first, so a reused row does not keep an older date when this entry has none
			// or friendlyDate returns null.
			viewHolder2.date.setText("");	
			if(info.dateline != null && !info.dateline.equals("")){
				String strDate=DateUtil.friendlyDate(info.dateline);
				if(strDate!=null){
					viewHolder2.date.setText(strDate);
				}
			}	
			break;
		case 1://社区
			String nickName=info.authorname;
			int views=info.views;
			int replies=info.replies;
			String subject=info.subject;
			String date=info.dateline;
			String content=info.content;
			String  img=info.img;	
			// The tag is set to the avatar URL before loading, so the callback in setImg can tell
			// whether this view still belongs to that URL.
			viewHolder1.headImg.setTag(info.headImg);
			viewHolder1.headImg.setImageBitmap(headBitmap);
			setImg(viewHolder1.headImg,info.headImg);
			// A positive order value marks the post as pinned and shows the top tag.
			if(info.order > 0){
				viewHolder1.topTag.setVisibility(View.VISIBLE);
			}else{
				viewHolder1.topTag.setVisibility(View.GONE);
			}
			viewHolder1.authorname.setText(""+nickName);
			if(content!=null && !content.equals("")){
				viewHolder1.content.setVisibility(View.VISIBLE);	
				// The preview is cut to its first 35 characters before the bracket conversion, so
				// a bracketed tag can be split at the cut.
				int length = content.length();				
				if(35 < length){
					content = content.substring(0, 35);				
				}
				boolean isHtml=false;
				// Square brackets become angle brackets and the text is parsed as HTML, so
				// "[b]hi[/b]" becomes "<b>hi</b>" and shows bold. Text without '[' is set as plain
				// text.
				if (content.contains("[")) {
					isHtml=true;
					content = content.replace('[', '<').replace(']', '>');
				}
				if (isHtml) {
					Spanned text = Html.fromHtml(content);
					viewHolder1.content.setText(text);
				} else
					viewHolder1.content.setText(content);				
			}else{
				viewHolder1.content.setVisibility(View.GONE);	
			}	 
			viewHolder1.subject.setTag(info);
			viewHolder1.subject.setText("");
			if(subject!=null && !subject.equals("")){
				viewHolder1.subject.setText(subject);
			}
			viewHolder1.date.setText("");
			if(date!=null && !date.equals("")){
				String strDate=DateUtil.friendlyDate(date);
				if(strDate!=null){
					viewHolder1.date.setText(strDate);
				}
				
			}	
			viewHolder1.replies.setText(""+(replies));
			viewHolder1.views.setText(""+(views));
			viewHolder1.gridView.setClickable(false);  
			viewHolder1.gridView.setPressed(false);  
			viewHolder1.gridView.setEnabled(false); 
			viewHolder1.gridView.setColumnWidth(MainActivity.columnWidth);
			if(img!=null && !img.equals("")){
				// Only the first three comma-separated paths are rewritten. For example,
				// "/up/a.jpg" becomes URL_HEAD + "/up/thumb_a.jpg", because "thumb_" is inserted
				// after the last slash. A path without a slash only gets the prefix.
				String[] str=img.split(","); 
				for(int i=0;i<str.length && i<3;i++){
					if(str[i].contains("/")){
						StringBuffer buffer=new StringBuffer(str[i]);
						buffer.insert(str[i].lastIndexOf("/")+1, "thumb_");
						str[i]=buffer.toString();
					}			
					str[i]=URL_HEAD+str[i];
				}
				// A string made only of commas splits into no entries, which hides the grid. More
				// than three entries are cut to the first three before they reach the grid
				// adapter.
				if(str.length>0){				
					viewHolder1.gridView.setVisibility(View.VISIBLE);
					if(3<str.length){
						String[] temp=new String[3];
						for(int i=0;i<3;i++){
							temp[i]=str[i];
						}
						viewHolder1.gridView.setAdapter(new ListGridAdapter(temp,context,0));
					}
					else{
						viewHolder1.gridView.setAdapter(new ListGridAdapter(str,context,0));	
					}			
				}else{
					viewHolder1.gridView.setVisibility(View.GONE);
				}								
			}else{
				viewHolder1.gridView.setVisibility(View.GONE);
			}	
			break;
		}
		return convertView;
	}
	/**
	 * A bitmap returned at once by the loader is shown immediately. Otherwise the callback sets
	 * the downloaded bitmap only if the view's tag still equals strUrl, so a row reused for
	 * another post keeps its own avatar.
	 */
	private void setImg(ImageView imageView, final String strUrl){
		Bitmap bitmap=imageLoader.loadImage(1, imageView, strUrl,new AsyncImageLoader.ImageDownloadCallBack(){
			Object tag=strUrl;
			@Override
			public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
				if(imageView.getTag()!=null && imageView.getTag().equals(tag)){
					imageView.setImageBitmap(bitmap);	
				}						
			}		
		});
 	   if(bitmap!=null){
 		  imageView.setImageBitmap(bitmap);		
 	   }	
 	}

	static class ViewHolder2 {
		public TextView subject;
		public TextView date;
	}
	static class ViewHolder1 {
		public RoundImageView headImg;
		public TextView authorname;
		public TextView replies;
		public TextView views;
		public TextView subject;
		public TextView content;
		public TextView date;
		public NoScrollGridView gridView;
		public Button topTag;
	}	 
	
}
