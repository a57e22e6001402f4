/*
 * Shows the device's pictures in a grid and lets the user pick some for the shared Bimp.drr list.
 * loadImages fills images from the media store; if the query is refused it asks for read
 * permission and reloads once that is granted. Taps toggle paths in the local selected list, which
 * the adapter reads to draw check marks. Nothing reaches Bimp.drr until finishSelect runs, so
 * leaving by the back button discards the picks.
 */
package com.drarilia.lingtong.photo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.toast.MyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从手机相册选图片：点选的图片路径在“完成”时加入 Bimp.drr，回到调用的页面后由它解码显示。
 * 附加数据 "type" 为 true 时可多选（连同已选的最多 Bimp.MAX_COUNT 张），false 时点一张就返回。
 */
public class ShowImageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request code that ties the permission result back to loadImages.
	 */
	private static final int REQUEST_CODE_READ = 1;
	private List<String> images = new ArrayList<String>();
	private List<String> selected = new ArrayList<String>();
	private boolean multiple;
	private Button finishButton;
	private View emptyText;
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		// The extra defaults to true, so callers that don't send "type" get multiple selection.
		multiple = getIntent().getBooleanExtra("type", true);
		findViewById(R.id.backButton).setOnClickListener(this);
		finishButton = (Button) findViewById(R.id.finishButton);
		finishButton.setOnClickListener(this);
		// In single mode the first tap already finishes the screen, so the finish button is
		// hidden.
		finishButton.setVisibility(multiple ? View.VISIBLE : View.GONE);
		emptyText = findViewById(R.id.emptyText);
		GridView gridView = (GridView) findViewById(R.id.gridView);
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		loadImages();
	}

	/** 查询相册里的图片，新的在前；没有读取权限时先申请 */
	private void loadImages() {
		// Cleared first so a reload after the permission grant doesn't list paths twice.
		images.clear();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				// The projection has only one column, so index 0 is the file path.
				String path = cursor.getString(0);
				// Rows whose file no longer exists on disk are dropped.
				if (path != null && new File(path).exists()) {
					images.add(path);
				}
			}
		} catch (SecurityException e) {
			// On Android 13 and later the images permission replaces the storage one. The answer
			// arrives in onRequestPermissionsResult, which calls loadImages again.
			ActivityCompat.requestPermissions(this, new String[] { Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
					? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE },
					REQUEST_CODE_READ);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Runs after every outcome, so a refused or empty query shows the empty text.
		emptyText.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denial, or an empty result from a cancelled request, leaves the list empty.
		if (REQUEST_CODE_READ == requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = images.get(position);
		if (!multiple) {
			selected.clear();
			selected.add(path);
			finishSelect();
			return;
		}
		// Tapping a picked image unpicks it. A new one is added only while the paths already in
		// Bimp.drr plus this session's picks stay under MAX_COUNT. For example, with 7 in Bimp.drr
		// and 2 selected, 9 is not under 9, so the toast shows instead.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (Bimp.drr.size() + selected.size() < Bimp.MAX_COUNT) {
			selected.add(path);
		} else {
			MyToast.toast(this, "最多选择" + Bimp.MAX_COUNT + "张图片");
		}
		// The label shows the count, e.g. "完成(3)", or plain "完成" when nothing is picked.
		finishButton.setText(selected.isEmpty() ? "完成" : "完成(" + selected.size() + ")");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.finishButton:
			finishSelect();
			break;
		}
	}

	/**
	 * Appends after any paths Bimp.drr already holds; the calling screen decodes them when it
	 * returns.
	 */
	private void finishSelect() {
		Bimp.drr.addAll(selected);
		finish();
	}

	/**
	 * Rows read images and selected straight from the activity, so notifyDataSetChanged after any
	 * change to either list redraws them.
	 */
	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ShowImageActivity.this).inflate(R.layout.item_show_image, parent,
						false);
			}
			String path = images.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			// Glide loads the file asynchronously and crops it to fill the cell.
			Glide.with(ShowImageActivity.this).load(new File(path)).centerCrop().into(image);
			// The mark is set both ways because convertView may be a recycled row that showed
			// another image's mark.
			convertView.findViewById(R.id.selected).setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
