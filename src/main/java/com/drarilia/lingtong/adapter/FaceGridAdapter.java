/*
 * Fills a grid with one card per FaceInfo entry, showing a name, a date, a type label, a face
 * image and a delete button. getView reuses cards through a holder kept in the view tag. It shows
 * a default image first, then loads the real one through an AsyncImageLoader created with the
 * adapter, ignoring downloads whose URL no longer matches the image view's tag. Taps on the delete
 * button and on the card body are reported to the constructor's handler as messages carrying the
 * row position.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.model.FaceInfo;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.util.ImgUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class FaceGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private boolean shape;
	private  Handler handler;
	/**
	 * The constructor replaces this empty list with its argument, and getCount assumes that
	 * argument is not null.
	 */
	private List<FaceInfo> list = new ArrayList<FaceInfo>();
	private AsyncImageLoader imageLoader;	
	/**
	 * Default face image, decoded once and set on each card before its own image loads.
	 */
	private Bitmap headBitmap=null;
	public FaceGridAdapter(Handler mhandler, Context ctx, List<FaceInfo> faceList) {
		inflater = LayoutInflater.from(ctx);
		handler = mhandler;
		list = faceList;
		imageLoader = new AsyncImageLoader(ctx);
		headBitmap = ImgUtil.decodeRaw(ctx, R.drawable.default_face_img);
	}	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_face_grid, viewGroup, false);
			holder = new ViewHolder();
			holder.deleteBtn = (Button)view.findViewById(R.id.deleteFaceBtn);
			holder.image = (RoundedImageView)view.findViewById(R.id.imageView);
			holder.type = (TextView) view.findViewById(R.id.typeFace);
			holder.name= (TextView) view.findViewById(R.id.name);
			holder.date= (TextView) view.findViewById(R.id.date);
			holder.faceContainerLl=(RelativeLayout) view.findViewById(R.id.faceContainerLl);
			holder.viewGg=(View) view.findViewById(R.id.view_bg);
			holder.fLayout=(FrameLayout) view.findViewById(R.id.f_layout);
			view.setTag(holder);		
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final FaceInfo info = list.get(position);
		String strType=info.type;
		holder.name.setText(""+info.strName);
		holder.date.setText(""+DateUtil.dateOnly(info.date));
		// Type codes "1", "2" and "3" each set their own label text and background. Any other code
		// sets neither, so a reused card keeps the previous label.
		if(strType.equals("1")){
			holder.type.setText("业主");
			holder.type.setBackgroundResource(R.drawable.bg_dialog_right_round_white);			
		}else if(strType.equals("2")){
			holder.type.setText("家属");
			holder.type.setBackgroundResource(R.drawable.bg_dialog_right_round_b_white);		
		}else if(strType.equals("3")){
			holder.type.setText("租客");
			holder.type.setBackgroundResource(R.drawable.bg_dialog_right_round_g_white);			
		}		
		// A facetz_code of 1 hides the view_bg and f_layout views, and any other value shows them.
		if(info.facetz_code==1){
			holder.viewGg.setVisibility(View.GONE);
			holder.fLayout.setVisibility(View.GONE);
		}else{
			holder.viewGg.setVisibility(View.VISIBLE);
			holder.fLayout.setVisibility(View.VISIBLE);
		}		
		// The relative headImgUrl is appended to a fixed server prefix. The full URL serves as the
		// view's tag and as the value compared in the download callback.
		final String tmpImageUrl = "http://access-server.example:81"+info.headImgUrl;
		holder.image.setTag(tmpImageUrl);
		holder.image.setImageBitmap(headBitmap);
		if(tmpImageUrl!=null && !tmpImageUrl.equals("")){
			Bitmap bitmap = imageLoader.loadImage(1, holder.image, tmpImageUrl,new AsyncImageLoader.ImageDownloadCallBack(){
				@Override
				public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
					if(imageView.getTag()!=null && imageView.getTag().equals(tmpImageUrl)){
						imageView.setImageBitmap(bitmap);					
					}					
				}				
			});
		    if (bitmap!=null) {
		    	holder.image.setImageBitmap(bitmap);				
			}
		}		
		// A delete tap sends what = 1, with the position in arg1 and only the faceId in obj.
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain(handler);	
				msg.what = 1;
				msg.arg1 = position;
				msg.obj = info.faceId;
				msg.sendToTarget();
			}
		});
		// A tap on the card sends what = 9002, with the position in arg1 and the whole FaceInfo in
		// obj.
		holder.faceContainerLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = Message.obtain(handler);
				msg.what = 9002;
				msg.arg1 = position;
				msg.obj = info;
				msg.sendToTarget();
			}
		});
		return view;
	}
	static class ViewHolder {
		public RoundedImageView image;
		public TextView type;
		public TextView name;
		public TextView date;
		public RelativeLayout faceContainerLl;
		public Button deleteBtn;
		public View viewGg;
		public FrameLayout fLayout;
	}
}
