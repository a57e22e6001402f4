/*
 * Binds forum-thread summaries to list rows: avatar, author, reply and view counts, subject,
 * shortened content, a friendly date, and up to three thumbnail images in a non-scrolling grid.
 * Each avatar first shows one placeholder bitmap, decoded once in the constructor. setImg then
 * asks AsyncImageLoader for the real image, and the avatar view's tag holds its URL. A download
 * that finishes after the row has been recycled is applied only if that tag still matches. Image
 * paths from the thread are rewritten into thumbnail paths and prefixed with a fixed host before a
 * ListGridAdapter is built for the grid.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.NoScrollGridView;
import com.drarilia.lingtong.custom.RoundImageView;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.model.ThemeInfo;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.util.ImgUtil;

import java.util.List;

public class ThemeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private AsyncImageLoader imageLoader;
	private List<ThemeInfo> themeInfo;
	/**
	 * Host prefix placed in front of every image path from the img field.
	 */
	private final String URL_HEAD = "http://server.example:81";
	/**
	 * One decoded placeholder shared by all rows, shown until the real avatar arrives.
	 */
	private Bitmap headBitmap = null;

	public ThemeAdapter(Handler mhandler, Context context, List<ThemeInfo> themes) {

		mInflater = LayoutInflater.from(context);
		themeInfo = themes;
		this.context = context;
		imageLoader = new AsyncImageLoader(context);
		headBitmap = ImgUtil.decodeRaw(context, R.drawable.head_icon);
	}

	/**
	 * Swaps the list reference only and does not notify the list view.
	 */
	public void setNoticeList(List<ThemeInfo> themes) {
		themeInfo = themes;
	}

	public int getCount() {
		return themeInfo == null ? 0 : themeInfo.size();
	}

	public Object getItem(int position) {
		return themeInfo.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ThemeInfo info = themeInfo.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bbs_list_item, null);
			holder = new ViewHolder();
			holder.headImg = (RoundImageView) convertView.findViewById(R.id.headImg);
			holder.authorname = (TextView) convertView.findViewById(R.id.authorname);
			holder.replies = (TextView) convertView.findViewById(R.id.replies);
			holder.views = (TextView) convertView.findViewById(R.id.views);
			holder.subject = (TextView) convertView.findViewById(R.id.subject);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (info != null) {
			String nickName = info.authorname;
			int views = info.views;
			int replies = info.replies;
			String subject = info.subject;
			String date = info.dateline;
			String content = info.content;
			String img = info.img;

			// The URL tag must be set before setImg, because the download callback compares
			// against it.
			holder.headImg.setTag(info.headImg);
			holder.headImg.setImageBitmap(headBitmap);
			setImg(holder.headImg, info.headImg);
			// Falls back to the numeric uid when there is no nickname.
			if (nickName != null && !nickName.equals("")) {
				holder.authorname.setText("" + nickName);
			} else {
				holder.authorname.setText("" + info.uid);
			}
			if (content != null && !content.equals("")) {
				holder.content.setVisibility(View.VISIBLE);
				// Content longer than 35 characters is cut to its first 35; for example, 50
				// characters become 35.
				int length = content.length();
				int sub = 35;
				if (sub < length) {
					content = content.substring(0, sub);
				}
				// Square brackets act as markup: "[b]hi[/b]" becomes "<b>hi</b>" and is rendered
				// with Html.fromHtml. Text without '[' is set as plain text.
				boolean isHtml = false;
				if (content.contains("[")) {
					isHtml = true;
					content = content.replace('[', '<').replace(']', '>');
				}
				if (isHtml) {
					Spanned sp = Html.fromHtml(content);
					holder.content.setText(sp);
				} else {
					holder.content.setText(content);
				}
			} else {
				holder.content.setVisibility(View.GONE);
			}
			holder.subject.setTag(info);
			if (subject != null && !subject.equals("")) {
				holder.subject.setText(subject);
			} else {
				holder.subject.setText("");
			}
			// Cleared first so a recycled row shows no date when the date is missing or
			// friendlyDate returns null.
			holder.date.setText("");
			if (date != null && !date.equals("")) {
				String strDate = DateUtil.friendlyDate(date);
				if (strDate != null) {
					holder.date.setText(strDate);
				}
			}
			holder.replies.setText("" + replies);
			holder.views.setText("" + views);
			holder.gridView.setClickable(false);
			holder.gridView.setPressed(false);
			holder.gridView.setEnabled(false);
			if (img != null && !img.equals("")) {
				// Only the first three entries are rewritten. For example, "a/b.jpg,c.jpg" gives
				// the host plus "a/thumb_b.jpg", and the host plus "c.jpg" because a name without
				// '/' gets no thumb_ prefix.
				String[] str = img.split(",");
				int length = 3;
				for (int i = 0; i < str.length && i < length; i++) {
					if (str[i].contains("/")) {
						StringBuffer sb = new StringBuffer(str[i]);
						sb.insert(str[i].lastIndexOf("/") + 1, "thumb_");
						str[i] = sb.toString();
					}
					str[i] = URL_HEAD + str[i];
				}
				// A value made only of commas, such as ",,", splits into an empty array, and the
				// grid is hidden.
				if (str.length > 0) {
					holder.gridView.setVisibility(View.VISIBLE);
					// With more than three paths, only the first three (the rewritten ones) are
					// copied into temp; for example, five paths give a three-element array.
					if (length < str.length) {
						String[] temp = new String[length];
						for (int i = 0; i < length; i++) {
							temp[i] = str[i];
						}
						holder.gridView.setAdapter(new ListGridAdapter(temp, context, 0));
					} else {
						holder.gridView.setAdapter(new ListGridAdapter(str, context, 0));
					}
				} else {
					holder.gridView.setVisibility(View.GONE);
				}
			} else {
				holder.gridView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		public RoundImageView headImg;
		public TextView authorname;
		public TextView views;
		public TextView replies;
		public TextView subject;
		public TextView content;
		public TextView date;
		public NoScrollGridView gridView;
	}

	/**
	 * If loadImage returns a bitmap straight away, it is applied at once. Otherwise the callback
	 * applies the downloaded bitmap later, and only if the view's tag still equals strUrl, so a
	 * row reused for another thread keeps its own avatar.
	 */
	private void setImg(ImageView headImg, final String strUrl) {

		Bitmap bitmap = imageLoader.loadImage(1, headImg, strUrl, new AsyncImageLoader.ImageDownloadCallBack() {

			public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
				if (imageView.getTag() != null && imageView.getTag().equals(strUrl)) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null) {
			headImg.setImageBitmap(bitmap);
		}

	}

}
