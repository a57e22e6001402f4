/*
 * Shows one network image on a pager page, with a spinner until the image loads. onCreateView
 * reads the address that newInstance put in the arguments and asks AsyncImageLoader for it. A
 * bitmap returned at once is shown directly; otherwise the download callback shows it. show and
 * setUserVisibleHint keep the static bitmap pointing at the picture of the page the user is
 * looking at.
 */
package com.drarilia.lingtong.img;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;

/**
 * 图片浏览的一页：显示一张网络图片。bitmap 为当前显示页的图片，供“保存到手机”使用
 */
public class ImageDetailFragment extends Fragment {
	/**
	 * Shared by all pages; only a visible page writes it, whether its image arrives while visible
	 * or the page becomes visible after loading.
	 */
	public static Bitmap bitmap;

	private String mImageUrl;
	private Bitmap mBitmap;
	private ImageView mImageView;
	private ProgressBar progressBar;

	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		Bitmap bm = new AsyncImageLoader(getActivity()).loadImage(1, mImageView, mImageUrl,
				new AsyncImageLoader.ImageDownloadCallBack() {
					@Override
					public void onImageDownloaded(ImageView imageView, Bitmap bm) {
						show(bm);
					}
				});
		// A non-null return is shown right away; the callback covers images that arrive later.
		if (bm != null) {
			show(bm);
		}
		return v;
	}

	private void show(Bitmap bm) {
		mBitmap = bm;
		mImageView.setImageBitmap(bm);
		progressBar.setVisibility(View.GONE);
		if (getUserVisibleHint()) {
			bitmap = bm;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A page whose image has already loaded takes over the shared bitmap when swiped in; a
		// page still loading sets it later from show.
		if (isVisibleToUser && mBitmap != null) {
			bitmap = mBitmap;
		}
	}
}
