/*
 * Shows a list of image strings as square grid cells, and opens one goods detail page when a cell
 * is tapped. Web addresses load as network thumbnails through the shared ImageLoader, or from a
 * "pic/" classpath resource when BitmapUtil yields a name. Other strings are read as local file
 * paths. A tap calls loadGoodsData only when goods is set and picType is "PIC_TYPE_GOODS". That
 * call shows a progress dialog and posts the goods ids; goodsDataHandler then receives the reply,
 * makes sure a local SyLR record exists, starts GoodsIntroduceAct after a 500 ms delay and closes
 * the dialog.
 */
package com.dalvadex.shangm.act.goods.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.goods.introduce.GoodsIntroduceAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.act.view.SquareRecmtImageView;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class GoodsImageGridAdapter extends BaseAdapter {

	/**
	 * Binds one cell. An empty string hides the cell with INVISIBLE, so it keeps its grid slot.
	 * Any non-empty string makes the cell visible and clickable again, which matters because views
	 * are recycled.
	 */
	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_recomment_grid_img,
					null);
			holder.iv_img = (SquareRecmtImageView) convertView
					.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position indexes images directly, so getCount and this list must stay in step.
		String url = images.get(position);
		if (!StringUtils.isEmpty(url)) {
			if (StringUtils.isHttp(url)) {
				Log.i("", "url = " + url);
				// Only web addresses containing both "_ll" and "?" try the bundled image. A null
				// name from getImageUrlWithX200 falls back to the same network thumbnail as every
				// other web address.
				if (url.indexOf("_ll") > -1 && url.indexOf("?") > -1) {
					String urlNm = BitmapUtil.getImageUrlWithX200(url);
					Log.i("", "name = " + urlNm);
					if (urlNm != null) {
						String path = "pic/" + urlNm;
						InputStream is = mContext.getClassLoader()
								.getResourceAsStream(path);
						Bitmap bitmap1 = BitmapFactory.decodeStream(is);
						holder.iv_img.setImageBitmap(bitmap1);
					} else {
						String thumbUrl = StringUtils.getThumbBmpUrl(url);
						mLoader.displayImage(thumbUrl, holder.iv_img, options);
					}
				} else {
					String thumbUrl = StringUtils.getThumbBmpUrl(url);
					mLoader.displayImage(thumbUrl, holder.iv_img, options);
				}
			} else {
				// Non-web strings are treated as file paths. An existing file is decoded through
				// resizeAndRotateImage with 160; a missing file shows the empty drawable.
				holder.file = new File(url);
				if (holder.file.exists()) {
					holder.iv_img.setImageBitmap(BitmapUtil
							.resizeAndRotateImage(url, 160));
				} else {
					holder.iv_img.setImageResource(R.drawable.empty);
				}
			}
			holder.iv_img.setTag(url);
			holder.iv_img.setEnabled(true);
			// The listener uses the adapter's single goods field, not the position, so every cell
			// opens the same goods.
			holder.iv_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (goods != null && picType != null
							&& picType.equals("PIC_TYPE_GOODS")) {
						loadGoodsData(goods.getProdId(), goods.getOid());
					}
				}
			});
			holder.iv_img.setVisibility(View.VISIBLE);
		} else {
			holder.iv_img.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		SquareRecmtImageView iv_img;
		File file;
	}

	/**
	 * Starts LogShareService with the two values as extras; an empty mid starts nothing.
	 */
	private void logShareAction(String mid, String tp) {
		if (!StringUtils.isEmpty(mid)) {
			Intent intent = new Intent(mContext, LogShareService.class);
			intent.putExtra("mid", mid);
			intent.putExtra("tp", tp);
			mContext.startService(intent);
		}
	}

	/**
	 * Requires ACCESS_NETWORK_STATE permission
	 * 
	 * @return true if the device is connected to the network, false otherwise.
	 */
	public boolean isNetworkConnected() {
		// A device with no active network gives a null NetworkInfo, which counts as not connected.
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isAvailable();
	}

	/**
	 * Handles the reply to the post made in loadGoodsData. what 0 carries goods JSON and what 1
	 * means a server error. The progress dialog is closed after every message, including unmatched
	 * what values.
	 */
	private Handler goodsDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				if (msg.obj.toString() != null) {
					switch (msg.what) {
					case 0:
						final SyGoods newGoods = SyGoods.fromJson(msg.obj
								.toString());
						if (newGoods != null) {
							// Looks up the local record by product id. When none exists, one is
							// created with fixed field values and saved before the detail page
							// opens.
							SyLR syLR = GpDao.getSyGp(x.getDb(MyApp.daoConfig),
									newGoods.getProdId());
							if (syLR == null) {
								syLR = new SyLR();
								syLR.setGno(newGoods.getProdId());
								syLR.setEp("Y");
								syLR.setNm(newGoods.getCon());
								syLR.setSt("N");
								syLR.setTp("20");
								syLR.setOtp("BS");
								GpDao.saveSyGp(x.getDb(MyApp.daoConfig), syLR);
							}
							// This otp value is set after saveSyGp, on the in-memory record only.
							syLR.setOtp("BS");
							// This Handler binds to the thread running handleMessage, so the
							// activity starts there after 500 ms.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(mContext,
											GoodsIntroduceAct.class);
									intent.putExtra("gno",
											newGoods.getProdId());
									intent.putExtra("prod", newGoods);
									intent.putExtra("backBeforAct", "Y");
									mContext.startActivity(intent);
								}
							}, 500);
						}
						break;
					case 1:
						DialogUtils.showMessage(mContext,
								mContext.getString(R.string.msg_err_server));
						break;

					default:
						break;
					}
				}
			}
			DialogUtils.disProgress("GoodsImageGridAdatapter");
		}
	};
	MyProgressDialog progressDialog;

	/**
	 * Checks run in this order: connectivity, then null ids, then the request. Only a request that
	 * is actually sent shows the progress dialog, which the handler closes when the reply arrives.
	 */
	public void loadGoodsData(String prodId, String oid) {
		if (isNetworkConnected()) {
			if (prodId == null || oid == null) {
				DialogUtils.showMessage(mContext,
						mContext.getString(R.string.msg_err_600));
				return;
			}
			RequestParams params = new RequestParams(
					mContext.getString(R.string.http_service_url)
							+ "/god/prodNew/362576");
			params.addBodyParameter("prodId", prodId);
			params.addBodyParameter("oid", oid);
			// This key must match the one passed to disProgress in the handler, or the dialog
			// stays open.
			progressDialog=DialogUtils.showProgress("GoodsImageGridAdatapter",mContext, "", false);
			HttpUtil.getInstance().HttpPost(params, goodsDataHandler, null,
					null);
		} else {
			DialogUtils.showMessage(mContext,
					mContext.getString(R.string.msg_err_1000));
		}
	}

	Context mContext;// 上下文对象
	DisplayImageOptions options;// 图片显示选项
	List<String> images;
	SyGoods goods;
	List<PicWall> pics;
	Map<String, Integer> picIdexMap;
	PicWallResp pwr;
	private ImageLoader mLoader = ImageLoader.getInstance();// 图片加载器
	private LayoutInflater mInflater;// 构造列表项视图
	private String picType;

	/**
	 * The lists and map are stored as passed, not copied, so later changes by the caller show up
	 * on the next getView.
	 */
	public GoodsImageGridAdapter(Context mContext, SyGoods goods,
			List<String> images, DisplayImageOptions options,
			List<PicWall> pics, Map<String, Integer> picIdexMap, String picType) {
		this.mContext = mContext;
		this.options = options;
		this.images = images;
		this.goods = goods;
		this.pics = pics;
		this.picIdexMap = picIdexMap;
		this.picType = picType;
		mInflater = LayoutInflater.from(this.mContext); // 获得视图构造器对象
	}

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

}
