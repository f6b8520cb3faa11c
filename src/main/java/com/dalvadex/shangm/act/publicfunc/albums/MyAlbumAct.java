package com.dalvadex.shangm.act.publicfunc.albums;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's images (MediaStore), newest first. The caller starts it for
 * result with the int extra "ALBUM_MAX_PIC" (how many may be picked, 1 when absent) and gets back
 * RESULT_OK with the string list extra "IMG_LIST" holding the absolute paths in the order they
 * were picked. With a maximum of 1 a tap returns at once; otherwise the title bar's right button
 * returns the picks. Back returns RESULT_CANCELED.
 */
public class MyAlbumAct extends BaseAct {
	private static final String ALBUM_MAX_PIC = "ALBUM_MAX_PIC";
	private static final String IMG_LIST = "IMG_LIST";

	private ImageView iv_left;
	private TextView tv_title;
	private TextView tv_right;
	private GridView gridview;
	private int maxPic;
	private final List<String> images = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private AlbumAdapter adapter;

	/**
	 * True when both storage permissions the callers ask for are granted; callers request them
	 * (request code of their own) when this returns false.
	 */
	public static boolean checkReadPermissions(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_album);
		maxPic = getIntent().getIntExtra(ALBUM_MAX_PIC, 1);
		setResult(RESULT_CANCELED);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		super.initView(getString(R.string.lb_from_album), tv_title, iv_left, null, this);
		gridview = (GridView) findViewById(R.id.gridview);
		adapter = new AlbumAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				togglePic(images.get(position));
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected.size() > 0) {
					returnPics();
				}
			}
		});
		tv_right.setVisibility(maxPic > 1 ? View.VISIBLE : View.GONE);
		showCount();
		HttpUtil.getInstance().getExecutorService().execute(new LoadImagesRunnable(getApplicationContext()));
	}

	private void togglePic(String path) {
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (maxPic <= 1) {
			selected.add(path);
			returnPics();
			return;
		} else if (selected.size() >= maxPic) {
			DialogUtils.showMessage(mContext, getString(R.string.lb_album_max_pic, maxPic));
			return;
		} else {
			selected.add(path);
		}
		showCount();
		adapter.notifyDataSetChanged();
	}

	private void showCount() {
		tv_right.setText(getString(R.string.lb_album_done_count, selected.size(), maxPic));
	}

	private void returnPics() {
		Intent data = new Intent();
		data.putStringArrayListExtra(IMG_LIST, new ArrayList<String>(selected));
		setResult(RESULT_OK, data);
		finish();
	}

	/** Reads the image paths off the main thread; files that no longer exist are left out. */
	private class LoadImagesRunnable implements Runnable {
		private final Context context;

		LoadImagesRunnable(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			ArrayList<String> found = new ArrayList<String>();
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media.DATA}, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				while (cursor != null && cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).exists()) {
						found.add(path);
					}
				}
			} catch (Exception e) {
				// No readable media store: the grid stays empty.
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			loadHandler.obtainMessage(0, found).sendToTarget();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler loadHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			images.clear();
			images.addAll((List<String>) msg.obj);
			adapter.notifyDataSetChanged();
			if (images.isEmpty()) {
				DialogUtils.showMessage(mContext, getString(R.string.lb_album_empty));
			}
		}
	};

	private class AlbumAdapter extends BaseAdapter {
		private final ImageLoader mLoader = ImageLoader.getInstance();
		private final DisplayImageOptions options = ImageUtil.getImageOptionsInstance();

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
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_album, parent, false);
				holder = new ViewHolder();
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = images.get(position);
			mLoader.displayImage("file://" + path, holder.iv_img, options);
			holder.iv_choose.setVisibility(maxPic > 1 ? View.VISIBLE : View.GONE);
			holder.iv_choose.setImageResource(selected.contains(path) ? R.drawable.checkbox_click : R.drawable.checkbox_unclick);
			return convertView;
		}
	}

	static final class ViewHolder {
		ImageView iv_img;
		ImageView iv_choose;
	}
}
