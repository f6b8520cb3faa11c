package com.dalvadex.shangm.act.contact.friendinfo;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's pictures on the profile. Tapping one opens PicWallAct over all of them at that
 * picture.
 */
public class FriendInfoAdapter extends BaseAdapter {
	private FriendInfoAct act;
	private List<String> imgUrl;
	private DisplayImageOptions options;

	public FriendInfoAdapter(FriendInfoAct act, List<String> imgUrl, DisplayImageOptions options) {
		this.act = act;
		this.imgUrl = imgUrl;
		this.options = options;
	}

	@Override
	public int getCount() {
		return imgUrl.size();
	}

	@Override
	public Object getItem(int position) {
		return imgUrl.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_recomment_grid_img, null);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(imgUrl.get(position)), holder.iv_img, options);
		holder.iv_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<PicWall> pics = new ArrayList<PicWall>();
				for (int i = 0; i < imgUrl.size(); i++) {
					PicWall pw = new PicWall();
					pw.setUrl(imgUrl.get(i));
					pw.setTitle((i + 1) + "/" + imgUrl.size());
					pics.add(pw);
				}
				PicWallResp pwr = new PicWallResp();
				pwr.setPics(pics);
				Intent intent = new Intent(act, PicWallAct.class);
				intent.putExtra("pics", pwr);
				intent.putExtra("index", position);
				act.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_img;
	}
}
