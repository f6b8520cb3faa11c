package com.dalvadex.shangm.act.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvadex.shangm.act.web.TripShareAdAct;
import com.dalvadex.shangm.model.liveroom.NewAdLrg;
import com.dalvadex.shangm.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of ad pictures, three to a row. Tapping an ad of type "U" with content opens that content
 * as a web page, as the order screen does with the same ads.
 */
public class CustomView extends LinearLayout {

	private static final int COLUMNS = 3;

	public CustomView(Context context) {
		this(context, null);
	}

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setDatas(List<NewAdLrg> ads, final Context act) {
		removeAllViews();
		int gap = (int) (4 * getResources().getDisplayMetrics().density);
		LinearLayout row = null;
		for (int i = 0; i < ads.size(); i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				rowLp.topMargin = i == 0 ? 0 : gap;
				addView(row, rowLp);
			}
			final NewAdLrg ad = ads.get(i);
			SquareImageView iv = new SquareImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(ad.getPic(), iv, ImageUtil.getAdOptionsInstance());
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("U".equals(ad.getaType()) && ad.getCont() != null && ad.getCont().length() > 0) {
						Intent intent = new Intent(act, TripShareAdAct.class);
						intent.putExtra("url", ad.getCont());
						act.startActivity(intent);
					}
				}
			});
			LayoutParams cellLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			cellLp.leftMargin = i % COLUMNS == 0 ? 0 : gap;
			row.addView(iv, cellLp);
		}
		// The last row keeps its cells at one third of the width.
		int rest = ads.size() % COLUMNS;
		for (int i = rest == 0 ? COLUMNS : rest; i < COLUMNS; i++) {
			LayoutParams cellLp = new LayoutParams(0, 1, 1);
			cellLp.leftMargin = gap;
			row.addView(new View(getContext()), cellLp);
		}
	}
}
