/*
 * Fills a list of neighbours: each row shows an avatar, a gender icon, the nickname, age, building
 * and unit, and a signature. Three placeholder bitmaps are decoded once in the constructor and
 * shared by all rows. Avatars load through AsyncImageLoader. Each avatar view is tagged with its
 * URL, so a download that finishes after the row has been recycled for another person is dropped.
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
import com.drarilia.lingtong.model.FriendsInfo;
import com.drarilia.lingtong.util.ImgUtil;

import java.util.List;

public class NeighborAdapter extends BaseAdapter {
	private Context context;
	private List<FriendsInfo> friendsInfo;

	private LayoutInflater mInflater;

	private AsyncImageLoader imageLoader;
	private int flag;

	/**
	 * Shown while an avatar loads, and kept when a person has no image URL.
	 */
	private Bitmap headBitmap = null;
	private Bitmap bmale;
	private Bitmap bfamale;

	public NeighborAdapter(Context context, List<FriendsInfo> user,int flag) {
		this.mInflater = LayoutInflater.from(context);
		friendsInfo = user;
		this.flag=flag;
		this.context = context;
		imageLoader = new AsyncImageLoader(context);

		headBitmap = ImgUtil.decodeRaw(context, R.drawable.head_icon);
		bmale = ImgUtil.decodeRaw(context, R.drawable.ic_sex_male);
		bfamale = ImgUtil.decodeRaw(context, R.drawable.ic_sex_female);
	}

	public void setNoticeList(List<FriendsInfo> user) {
		friendsInfo = user;
	}

	public List<FriendsInfo> getNoticeList() {
		return this.friendsInfo;
	}

	@Override
	public int getCount() {
		return friendsInfo == null ? 0 : friendsInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final FriendsInfo info = friendsInfo.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.neighbor_list_item, null);
			holder = new ViewHolder();
			holder.headImg = (RoundCornerImageView) convertView
					.findViewById(R.id.headImg);
			holder.sex = (ImageView) convertView.findViewById(R.id.sexImg);
			holder.nickName = (TextView) convertView.findViewById(R.id.nickName);// 昵称
			holder.age = (TextView) convertView.findViewById(R.id.age);// 年龄
			holder.build = (TextView) convertView.findViewById(R.id.address);// 楼号
			holder.sign = (TextView) convertView.findViewById(R.id.signText);// 个性签名

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String nickName = info.nickName;
		// The tag must be set before loading: the callback compares it with this row's URL,
		// because a recycled view may by then belong to another item.
		holder.headImg.setTag(info.imgUrl);
		final String tmpImageUrl=info.imgUrl;
		// Resetting to the placeholder first keeps a recycled view from showing the previous
		// person's avatar.
		holder.headImg.setImageBitmap(headBitmap);
		if (info.imgUrl != null && !info.imgUrl.equals("")) {
			int flag = 1;
			Bitmap bitmap = imageLoader.loadImage(flag, holder.headImg,
					info.imgUrl, new AsyncImageLoader.ImageDownloadCallBack() {
						@Override
						public void onImageDownloaded(ImageView imageView,
								Bitmap bitmap) {
							if (imageView.getTag() != null
									&& imageView.getTag().equals(tmpImageUrl)) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
			// A non-null return from loadImage is shown at once; otherwise the image arrives
			// through the callback.
			if (bitmap != null) {
				holder.headImg.setImageBitmap(bitmap);
			}
		}
		holder.nickName.setText("" + nickName);
		holder.nickName.setTag(info);
		String gender = info.gender;
		// Only the exact string 男 selects the male icon; any other value shows the female one.
		if (gender.equals("男")) {
			holder.sex.setImageBitmap(bmale);
		} else {
			holder.sex.setImageBitmap(bfamale);
		}

		// An age of "0" is treated as unknown and left blank.
		if (info.age != null && !info.age.equals("0")) {
			holder.age.setText(info.age + "");
		} else {
			holder.age.setText("");
		}
		// Building and unit names are trimmed and joined without a space inside square brackets,
		// e.g. "[3号楼2单元]".
		String build = "[" + info.buildName.trim() + info.unitName.trim() + "]";
		holder.build.setText(build);
		String strSign = info.sightml;

		if (strSign != null && !strSign.equals("")) {
			holder.sign.setText("" + strSign.trim());
		} else {
			holder.sign.setText("");
		}
		return convertView;
	}

	static class ViewHolder {
		public RoundCornerImageView headImg;
		public ImageView sex;
		public TextView nickName;
		public TextView age;
		public TextView build;
		public TextView sign;
	}

}
