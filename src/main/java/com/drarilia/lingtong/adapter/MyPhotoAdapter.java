/*
 * Backs a timeline of photo posts: each row shows a day and month header, an optional year header,
 * the post text and a grid of thumbnails, and tapping a thumbnail opens ImagePagerActivity on the
 * full-size image. setNoticeList flattens every post's comma-separated large photo names and ids
 * into the shared arrays maxImg and maxIds, plus isOpen when flag is below 2, so the pager can
 * page through the photos of all posts. getView builds each row's grid from the same post data,
 * and the click handler maps a tapped cell to its index in maxImg, so setNoticeList must have run
 * on the current list before a thumbnail is tapped.
 */
package com.drarilia.lingtong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.custom.NoScrollGridView;
import com.drarilia.lingtong.img.ImagePagerActivity;
import com.drarilia.lingtong.model.MyPhotoInfo;
import com.drarilia.lingtong.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MyPhotoAdapter extends BaseAdapter {
	private Context context;
	private List<MyPhotoInfo> photoInfo;
	private LayoutInflater mInflater;

	/**
	 * Full-size image URLs of all posts in list order, one per name in each post's maxPhotos;
	 * maxIds and isOpen are built in the same post order from picids and isOpen.
	 */
	private String[] maxImg;
	private String[] maxIds;
	private String[] isOpen;

	/**
	 * Values below 2 make setNoticeList collect isOpen and imageBrower send it; the value is also
	 * passed on to the pager as the flag extra.
	 */
	private int flag = 0;
	public MyPhotoAdapter(Context context, List<MyPhotoInfo> photos,int flag) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.flag=flag;
		photoInfo = photos;
	}

	/**
	 * Replaces the list and rebuilds the flattened arrays; each post's strings are split on
	 * commas, so a post whose maxPhotos is "a,b" adds two URLs.
	 */
	public void setNoticeList(List<MyPhotoInfo> photos) {
		photoInfo = photos;
		int size=photos.size();
		List<String> imgList=new ArrayList<String>();
		List<String> imgListIds=new ArrayList<String>();
		List<String> isOpens=new ArrayList<String>();

		for(int i=0;i<size;i++){
			String[] maxPhotos=photos.get(i).maxPhotos.split(",");
			String[] picIds=photos.get(i).picids.split(",");
			for(int j=0;j<maxPhotos.length;j++){
				imgList.add("http://media.neighbor.example:81/data/attachment/album/"+maxPhotos[j]);
			}
			for(int j=0;j<picIds.length;j++){
				imgListIds.add(picIds[j]);
			}
			if(2>flag){
				String[] strIsOpen=photos.get(i).isOpen.split(",");
				for(int j=0;j<strIsOpen.length;j++){
					isOpens.add(strIsOpen[j]);
				}

			}
		}
		maxImg=new String[imgList.size()];
		maxImg=imgList.toArray(maxImg);

		maxIds=new String[imgListIds.size()];
		maxIds=imgListIds.toArray(maxIds);

		if(2>flag){
			isOpen=new String[isOpens.size()];
			isOpen=isOpens.toArray(isOpen);

		}
	}

	@Override
	public int getCount() {
		return photoInfo == null ? 0 : photoInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return photoInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final MyPhotoInfo info = photoInfo.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_list_item, null);
			holder = new ViewHolder();
			holder.imgCount = (TextView) convertView.findViewById(R.id.sum);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.month = (TextView) convertView.findViewById(R.id.month);
			holder.year = (TextView) convertView.findViewById(R.id.yearText);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridView);
			holder.yearLayout=(LinearLayout) convertView.findViewById(R.id.yearLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String title = info.content;
		String dateline = info.dateline;
		String img = info.photos;
		// dateline is read by fixed positions: characters 0-10 are the date, 5-7 the month and
		// 8-10 the day, so a month of "05" is shown as "5月".
		if (dateline != null && !dateline.equals("")) {
			String msgDate = dateline.substring(0, 10);
			String date = dateline.substring(8, 10);
			String month = dateline.substring(5, 7);
			// drop a leading zero from the month
			if (month.contains("0") && month.indexOf("0") <= 0) {
				month = month.substring(1);
			}
			month = month + "月";
			// Rows after the first hide day and month when the post above has the same date, so
			// posts of one day sit under a single header.
			if(0 < position){
				String temp = photoInfo.get(position - 1).dateline;
				String tempDate=temp.substring(0,10);
				if (tempDate.equals(msgDate)) {
					date = "";
					month = "";
				}
			}
			holder.day.setText(date);
			holder.month.setText(month);
			String curDate="";
			// The first row is compared with today and each later row with the row above; a gap of
			// 365 or more from DateUtil.getTwoDay shows this post's year.
			if(position==0){
				curDate=DateUtil.getCurrentDate();
			}else{
				curDate=	photoInfo.get(position-1).dateline;
			}
			long countDay=DateUtil.getTwoDay(curDate,dateline);
			if(365<=countDay){
				String  year=dateline.substring(0,4);
				holder.year.setText(year+"年");
				holder.yearLayout.setVisibility(View.VISIBLE);
			}else{
				holder.yearLayout.setVisibility(View.GONE);
			}
		} else {
			holder.day.setText("");
			holder.month.setText("");
			holder.yearLayout.setVisibility(View.GONE);
		}

		if (img != null && !img.equals("")) {
			holder.gridView.setVisibility(View.VISIBLE);
			String[] imgG = img.split(",");
			for (int i = 0; i < imgG.length; i++) {
				imgG[i] = "http://media.neighbor.example:81/data/attachment/album/"
						+ imgG[i];
			}
			// Several photos show thumbnails from photos in two columns with a count such as 共3张;
			// a single photo shows the full-size maxPhotos image in one column.
			if (1 < imgG.length) {
				holder.imgCount
						.setText("共" + imgG.length + "张");
				holder.gridView.setNumColumns(2);
				holder.gridView.setAdapter(new ListGridAdapter(imgG,
						context, 2));
			} else {
				String[] maxImg = info.maxPhotos.split(",");
				for(int i=0;i<maxImg.length;i++){
					maxImg[i]="http://media.neighbor.example:81/data/attachment/album/"+maxImg[i];
				}
				holder.imgCount.setText("");
				holder.gridView.setAdapter(new ListGridAdapter(maxImg,
						context, 1));
				holder.gridView.setNumColumns(1);
			}
			
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Here position is the grid cell, not the list row; it picks the name
							// from this post's maxPhotos, and -1 (no match in maxImg) opens
							// nothing.
							int count = getItemInCount(info.maxPhotos, position);
							if(-1<count){
								imageBrower(count);
							}
						}
					});
			
		} else {
			holder.gridView.setVisibility(View.GONE);
			holder.imgCount.setText("");
		}
		holder.content.setText(title);
		return convertView;
	}

	/**
	 * Rebuilds the full URL of the tapped image and searches maxImg in order; if the first post
	 * has 2 large photos and this one has 3, tapping this post's second cell returns 3.
	 */
	private int getItemInCount(String strImg, int position) {
		String imgString = "http://media.neighbor.example:81/data/attachment/album/"+strImg.split(",")[position];
		for(int i=0;i<maxImg.length;i++){
			if(imgString.equals(maxImg[i])){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sends every post's images so the pager can swipe across the whole list, starting at the
	 * given index. With flag 2 or more, the open-state extra is a two-element array of nulls.
	 */
	private void imageBrower(int position) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		if(2>flag){
			intent.putExtra("image_open", isOpen);
		}else{
			String[] isOpen=new String[2];
			intent.putExtra("image_open", isOpen);
		}
		intent.putExtra("image_urls", maxImg);
		intent.putExtra("image_ids", maxIds);
		intent.putExtra("image_index", position);
		intent.putExtra("flag", flag);	
		context.startActivity(intent);
	}

	/**
	 * Stored as the convertView tag, so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView day;
		public TextView month;
		public TextView year;
		public TextView content;
		public NoScrollGridView gridView;
		public TextView imgCount;// 照片数量
		public LinearLayout yearLayout;
	}

}
