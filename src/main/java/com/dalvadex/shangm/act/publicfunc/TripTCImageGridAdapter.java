/*
 * Backs a grid of image thumbnails attached to a message, with one cell per entry in the images
 * list, and decides what a tap on each cell does. getView fills each cell from a bundled resource,
 * a remote thumbnail through the Universal Image Loader, or a downsampled local file, and tags the
 * image view with its source string. On a tap, picType picks the path. Live cells open a room
 * built from the message, goods pictures do nothing, and all other types open PicWallAct with
 * optional broadcasts, a share log and a click-trace call. The start index is sent only when
 * picIdexMap holds the tapped string.
 */
package com.dalvadex.shangm.act.publicfunc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.view.SquareRecmtImageView;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class TripTCImageGridAdapter extends BaseAdapter {
	/**
	 * A picType with this value makes taps on cells do nothing.
	 */
	public static final String PIC_TYPE_GOODS_PIC = "PIC_TYPE_GOODS_PIC";

	private ImageLoader mLoader = ImageLoader.getInstance();
	Context mContext;
	private LayoutInflater mInflater;
	List<String> images;
	DisplayImageOptions options;
	GMsg msg;
	List<PicWall> pics;
    /**
     * Maps an image string to its position among the pictures, and is looked up with the tapped
     * view's tag.
     */
    Map<String,Integer> picIdexMap;
    private String picType;
	/**
	 * Rebuilt from pics on every tap and passed to PicWallAct as the pics extra.
	 */
	PicWallResp pwr;
	public TripTCImageGridAdapter(Context c, GMsg msg, List<String> images,
								  DisplayImageOptions options, List<PicWall> pics, Map<String,Integer> picIdexMap, String picType) {
		this.mContext = c;
		this.options = options;
		this.images = images;
		this.msg = msg;
		this.pics = pics;
        this.picIdexMap = picIdexMap;
        this.picType = picType;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		// One cell per images entry, empty strings included; those cells are drawn invisible.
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		// Reuses the recycled cell's ViewHolder when one is passed in, so only new cells are
		// inflated.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_grid_two_img, null);
			holder.iv_img = (SquareRecmtImageView) view.findViewById(R.id.iv_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		String url = images.get(position);
		if (!StringUtils.isEmpty(url)) {
			if(StringUtils.isHttp(url)){
				// For http URLs containing both _ll and ?, a non-null name from
				// getImageUrlWithX200 loads the picture from the pic/ folder on the class path; a
				// null name falls back to the remote thumbnail.
				if (url.indexOf("_ll") > -1 && url.indexOf("?") > -1) {
					// 有对应的内置图片时直接从资源中加载
					String urlNm = BitmapUtil.getImageUrlWithX200(url);
					if (urlNm != null) {
						String path = "pic/" + urlNm;
						InputStream is = mContext.getClassLoader().getResourceAsStream(path);
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						holder.iv_img.setImageBitmap(bitmap);
					} else {
						String thumbUrl = StringUtils.getThumbBmpUrl(url);
						mLoader.displayImage(thumbUrl, holder.iv_img, options);
					}
				} else {
					String thumbUrl = StringUtils.getThumbBmpUrl(url);
					mLoader.displayImage(thumbUrl, holder.iv_img, options);
				}
			} else {
				//上传的图片在本地
				holder.file = new File(url);
				if(holder.file.exists()) {
					try {
					    BitmapFactory.Options options = new BitmapFactory.Options();
						// An inSampleSize of 4 decodes at a quarter of the width and height, so a
						// 4000x3000 photo becomes 1000x750, about a sixteenth of the pixels.
						options.inSampleSize = 4;
						Bitmap bitmap = BitmapFactory.decodeFile(url, options);
						holder.iv_img.setImageBitmap(bitmap);
					} catch (Exception e) {
						holder.iv_img.setImageResource(R.drawable.empty);
					}
				} else {
					holder.iv_img.setImageResource(R.drawable.empty);
				}
			}

			// The tag carries the source string to the click handler, which reads it back as the
			// picIdexMap key.
			holder.iv_img.setTag(url);
			holder.iv_img.setEnabled(true);
			holder.iv_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The TYPE_LIVE path casts the context to GroupChatAct and builds a room from
					// the message text, and a null room ignores the tap.
					if (!StringUtils.isEmpty(picType) && picType.equals("TYPE_LIVE")) {
						GroupChatAct act = (GroupChatAct) mContext;
						LRoom room = LRoom.fromJson(msg.getMsg());
						if(room != null) {
							// A room whose isService is Y opens its own activity, while any other
							// room is entered by its getGno value.
							if("Y".equals(room.getIsService())){
								LoadChatDataUtils.enterLiveRoomProAct(act, room);
							} else {
								LoadChatDataUtils.enterRoom(act,room.getGno());
							}
						}
					} else if (picType != null && picType.equals(PIC_TYPE_GOODS_PIC)) {
						// 商品图片不打开图片墙
					}else {
						String u = v.getTag().toString();

						pwr = new PicWallResp();
						pwr.setPics(pics);
						Intent intent = new Intent(mContext, PicWallAct.class);

						intent.putExtra("pics", pwr);
						if(!StringUtils.isEmpty(u) && picIdexMap.containsKey(u)){
							intent.putExtra("index", picIdexMap.get(u));
						}
						if(!StringUtils.isEmpty(picType)) {
							intent.putExtra("type",picType);
						}
						// For the two share types, a local broadcast goes out before the picture
						// wall starts, using a different action for each type.
						if(!StringUtils.isEmpty(picType) && (picType.equals("TYPE_SHARE") || picType.equals("PIC_TYPE_TRIPSHARE"))) {
							Intent intentPic;
							if (picType.equals("TYPE_SHARE")) {
								intentPic = new Intent("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC");
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentPic);
							} else if (picType.equals("PIC_TYPE_TRIPSHARE")) {
								intentPic = new Intent("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC_GLOBAL");
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentPic);
							}
						}
						// Clears stopPlayVoice on either chat host before the picture wall
						// activity starts.
						if(mContext instanceof GroupChatAct){
							GroupChatAct act = (GroupChatAct)mContext;
							act.stopPlayVoice = false;
						}
						if(mContext instanceof ChatAct){
							ChatAct act = (ChatAct) mContext;
							act.stopPlayVoice = false;
						}
						mContext.startActivity(intent);
						//记录打开图片的操作
						if (msg != null && msg.getMid() != null) {
							if (!"Y".equals(msg.getIsBs())) {
								logShareAction(msg.getMid(), "open_img");
							}
						}

                        // Apart from the share log, any message with a gmid sends an MSG_IN click
                        // trace to ClickActionTraceService.
                        if(msg != null && msg.getGmid() != null) {
							Intent intent1 = new Intent(mContext, ClickActionTraceService.class);
							intent1.putExtra("act", "MSG_IN");
							intent1.putExtra("ext", msg.getGmid());
							mContext.startService(intent1);
                        }
					}
				}
			});
			holder.iv_img.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the empty cell's space in the grid.
			holder.iv_img.setVisibility(View.INVISIBLE);

		}
		return view;
	}

	private void logShareAction(String mid, String tp) {
		// Empty mids are not logged.
		if (!StringUtils.isEmpty(mid)) {
			Intent intent = new Intent(mContext, LogShareService.class);
			intent.putExtra("mid", mid);
			intent.putExtra("tp", tp);
			mContext.startService(intent);
		}
	}

	/**
	 * Holds the cell's image view; file is set only when the cell shows a local path.
	 */
	static class ViewHolder {
		SquareRecmtImageView iv_img;
		File file ;

	}
}
