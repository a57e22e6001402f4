/*
 * Binds CommentyInfo entries to comment rows that show an avatar, a nickname, the content, a date,
 * a reply control and an optional extra text line. getView reuses rows through a holder kept in
 * the view tag and loads avatars through setImg, which checks the view's tag to skip stale
 * downloads. Content and extra text both go through ExpressionUtil with the same pattern. The
 * extra text comes from a second string list matched by position, and setNoticeList swaps both
 * lists together. Reply taps are reported to the handler given to the constructor.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.RoundImageView;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.model.CommentyInfo;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.util.ExpressionUtil;

import java.util.List;

public class CommentyAdapter extends BaseAdapter {
	private Handler handler;
	private Context context;
	private List<CommentyInfo> themeInfo;
	/**
	 * Extra text for each row, matched to entries by index. It may be null or shorter than the
	 * entry list.
	 */
	private List<String> commentInfo;
	private AsyncImageLoader imageLoader;
	private LayoutInflater mInflater;

	public CommentyAdapter(Handler mhandler, Context ctx,
			List<CommentyInfo> commentyInfos, List<String> comment, List<String> addComent) {
		mInflater = LayoutInflater.from(ctx);
		themeInfo = commentyInfos;
		commentInfo = comment;
		imageLoader = new AsyncImageLoader(ctx);
		handler = mhandler;
		context = ctx;
	}

	/**
	 * A bitmap returned at once by the loader is shown immediately. A later download is applied
	 * only while the view's tag still equals strUrl, so reused rows ignore stale images.
	 */
	private void setImg(ImageView imageView, final String strUrl) {
		Bitmap bitmap=imageLoader.loadImage(0, imageView, strUrl,new AsyncImageLoader.ImageDownloadCallBack(){
			Object tag=strUrl;
			@Override
			public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
				if(imageView.getTag()!=null && imageView.getTag().equals(tag)){
					imageView.setImageBitmap(bitmap);	
				}						
			}
		});
		if (bitmap!=null) {
			imageView.setImageBitmap(bitmap);

		}

	}

	public int getCount() {
		if(themeInfo == null){
			return 0;
		}else{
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
		final CommentyInfo info = themeInfo.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.commenty_list_item, null);
			holder = new ViewHolder();
			holder.headImg = (RoundImageView)convertView.findViewById(R.id.headImg);
			holder.authorname = (TextView) convertView
			.findViewById(R.id.authorname);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.replay = (TextView) convertView.findViewById(R.id.replay);
			holder.addComment = (TextView) convertView.findViewById(R.id.addContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
		String nickName=info.nickname;
		String date=info.date;
		String content=info.content;
		String  img=info.img;	
		// The placeholder is set and the tag updated before the load, so a reused row shows
		// neither the previous avatar nor that avatar's late download.
		holder.headImg.setImageResource(R.drawable.head_icon);
		holder.headImg.setTag(info.img);
		setImg(holder.headImg,img);
		holder.authorname.setText(nickName);		
		// The pattern matches "f000" through "f099" and "f100" through "f107". If ExpressionUtil
		// throws, the stack trace is printed and the view keeps its previous text.
		String zhengze="f0[0-9]{2}|f10[0-7]";
		try {
			SpannableString spannableString = ExpressionUtil
					.getExpressionString(context, content,
                            zhengze, 1);
			holder.content.setText(spannableString);
		} catch (Exception e) {
			e.printStackTrace();
		}				
		holder.content.setTag(info);
		String strDate=DateUtil.friendlyDate(date);
		// An empty or null converted date clears the text view.
		if(strDate!=null && !strDate.equals("")){
			holder.date.setText(strDate.trim());
		} else {
			holder.date.setText("");
		}			
		// A new listener is made on each bind, so the message carries this row's position in arg1
		// and its nickname in obj, and it is sent with what = 7.
		holder.replay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = Message.obtain(handler);
				msg.what = 7;
				msg.arg1=position;
				msg.obj=info.nickname;
				msg.sendToTarget();
			}
		});
		// The extra line is shown only when the second list holds a non-empty string at this
		// position. A null or shorter list, or an empty entry, hides it.
		if(commentInfo != null && !commentInfo.isEmpty()){
			if(position < commentInfo.size()){
				String sdata = commentInfo.get(position);			
				if(sdata != null && !sdata.equals("")){
					holder.addComment.setVisibility(View.VISIBLE);
					try {
						SpannableString spannableString = ExpressionUtil
								.getExpressionString(context, sdata,
		                                zhengze, 1);
						holder.addComment.setText(spannableString);
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}else{
					holder.addComment.setVisibility(View.GONE);
				}
			}else{
				holder.addComment.setVisibility(View.GONE);
			}
	    }else{
	    	holder.addComment.setVisibility(View.GONE);
	    }
		return convertView;
	}

	/**
	 * Replaces both lists together, and the caller must call notifyDataSetChanged afterwards.
	 */
	public void setNoticeList(List<CommentyInfo> commentyInfos, List<String> list) {
		themeInfo = commentyInfos;
		commentInfo = list;
	}

	static class ViewHolder {
		public RoundImageView headImg;
		public TextView authorname;
		public TextView content;
		public TextView date;
		public TextView replay;
		public TextView addComment;
	}
}
