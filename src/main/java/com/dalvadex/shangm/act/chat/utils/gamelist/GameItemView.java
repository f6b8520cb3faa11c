/*
 * Holds the single ImageView of a game row and picks its picture from the row's map. An http "img"
 * value is turned into a thumbnail URL and loaded through Universal Image Loader; otherwise the
 * "func" value picks one of three built-in drawables.
 */
package com.dalvadex.shangm.act.chat.utils.gamelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.GpDialogUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.Map;

public class GameItemView extends RecyclerView.ViewHolder {

	private ImageView imageView;
	private String gno;

	public GameItemView(View itemView) {
		super(itemView);
		imageView = (ImageView) itemView.findViewById(R.id.imageview);
	}

	public void fillData(Context context, Map<String, String> map, int position) {
		
		if (StringUtils.isHttp(map.get("img"))) {
			String thumbUrl = StringUtils.getThumbBmpUrl(map.get("img"));
			ImageLoader.getInstance().displayImage(thumbUrl, imageView, ImageUtil.getHighImageOptionsInstance());
		} else {
			// A missing "func" makes equals throw a NullPointerException, which the empty catch
			// swallows, leaving the image unchanged.
			try {
				if (map.get("func").equals(GpDialogUtils.GMAE_TYPE_FB)) {
					imageView.setImageResource(R.drawable.icon_hd_fb);
				} else if (map.get("func").equals(GpDialogUtils.GMAE_TYPE_RP)) {
					imageView.setImageResource(R.drawable.icon_hd_red);
				} else {
					// Any "func" other than the two known types gets this drawable.
					imageView.setImageResource(R.drawable.icon_hd_jl);
				}
			} catch (Exception e) {}
		}
	}

}
