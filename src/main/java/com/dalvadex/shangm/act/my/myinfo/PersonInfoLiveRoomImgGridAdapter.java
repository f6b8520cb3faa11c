/*
 * Grid adapter that shows a list of image paths as square thumbnails, with every delete icon
 * hidden. Each entry is either an http URL, loaded as a thumbnail, or a local file path. A missing
 * local file shows a placeholder image instead. Tapping an image opens PicWallAct with the full
 * pics list, and the tapped URL is looked up in picIdexMap to choose the start index. Both pics
 * and picIdexMap start empty, are public, and must be filled to match images for the viewer to
 * open at the right picture.
 */
package com.dalvadex.shangm.act.my.myinfo;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.view.SquareImageView;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonInfoLiveRoomImgGridAdapter extends BaseAdapter {
	DisplayImageOptions options;
	PersonInformationAct act;
	private LayoutInflater mInflater;
	Context mContext;
	List<String> images;
	public List<PicWall> pics;
	/**
	 * Maps an image URL to its position in pics; the key must equal the string in images for the
	 * lookup to match.
	 */
	public Map<String, Integer> picIdexMap;
	private String picType;
	boolean isGpMater = false;
	private ImageLoader mLoader = ImageLoader.getInstance();

	/**
	 * 获取已发表资料图片的构造方法
	 *
	 * @param act
	 * @param addImages
	 * @param options
	 */
	public PersonInfoLiveRoomImgGridAdapter(PersonInformationAct act,
                                            List<String> addImages, DisplayImageOptions options) {
		this.mContext = act;
		this.options = options;
		this.images = addImages;
		this.act = act;
		pics = new ArrayList<PicWall>();
		picIdexMap = new ArrayMap<String, Integer>();
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Counts the path list, not pics, so the two lists can differ in length.
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids change when the list is reordered.
		return position;
	}

	PicWallResp pwr;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows reuse their holder, so only the first use of a row inflates and looks up
		// views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.publish_ts_item_grid_img_del,
					null);
			holder.iv_img = (SquareImageView) convertView
					.findViewById(R.id.iv_img);
			holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = images.get(position);
		if (!StringUtils.isEmpty(url)) {
			if (StringUtils.isHttp(url)) {
				// Remote images load the thumbnail variant of the URL rather than the full
				// picture.
				String thumbUrl = StringUtils.getThumbBmpUrl(url);
				mLoader.displayImage(thumbUrl, holder.iv_img, options);
			} else {
				holder.file = new File(url);
				if (holder.file.exists()) {
					mLoader.displayImage("file://" + url, holder.iv_img,
							options);
				} else {
					holder.iv_img.setImageResource(R.drawable.empty);
				}
			}
			// The URL is stored on the view so the click listener reads the row's current image
			// even after recycling.
			holder.iv_img.setTag(url);
			holder.iv_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String u = v.getTag().toString();
					pwr = new PicWallResp();
					pwr.setPics(pics);
					Intent intent = new Intent(mContext, PicWallAct.class);
					intent.putExtra("pics", pwr);
					// If the URL is not in the map, no index is sent and the viewer uses its own
					// default.
					if (!StringUtils.isEmpty(u) && picIdexMap.containsKey(u)) {
						intent.putExtra("index", picIdexMap.get(u));
					}
					if (!StringUtils.isEmpty(picType)) {
						intent.putExtra("type", picType);
					}
					mContext.startActivity(intent);
				}
			});
			holder.iv_img.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the delete icon's space, so the cell layout stays
			// the same.
			holder.iv_del.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		public SquareImageView iv_img;
		public ImageView iv_del;
		File file;
	}
}
