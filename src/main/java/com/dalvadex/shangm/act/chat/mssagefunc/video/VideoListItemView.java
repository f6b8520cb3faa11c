/*
 * Binds one row of a RecyclerView video list from a thumbnail path, a video path and the owning
 * VideoListAct's state. fillData picks a thumbnail source, then reads the activity's edit flag and
 * selected position, so a row only shows a change to those fields once it is bound again.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.utils.ImageUtil;

import java.io.File;

public class VideoListItemView  extends RecyclerView.ViewHolder{
	//缩略图部分
	@BindView(R.id.iv_img)ImageView iv_img;
	@BindView(R.id.iv_delete)ImageView iv_delete;
	DisplayImageOptions options;// 图片显示参数
	private ImageLoader mLoader;
	@BindView(R.id.fl_video)FrameLayout fl_video;
	@BindView(R.id.tv_send)TextView tv_send;
	@BindView(R.id.sfv_play_view)SurfaceView sfv_play_view;
	
	public VideoListItemView(View view) {
		super(view);
		ButterKnife.bind(this, view);
		options = ImageUtil.getImageOptionsInstance();
		mLoader = ImageLoader.getInstance();
	}

	public void fillData(String imgPath,String vidoPath,VideoListAct mActivity,final int position){
		File imgFile = new File(imgPath);
        if(imgFile.exists()){
        	mLoader.displayImage("file://"+imgPath, iv_img, options);
        }else{
        	// With no thumbnail file, a video path under DCIM/.thumbnails is decoded directly as a
        	// bitmap; any other path, or null, gets the empty-disc drawable.
        	if(vidoPath != null && vidoPath.contains("DCIM/.thumbnails")){
        		Bitmap bitmap = BitmapFactory.decodeFile(vidoPath);
        		iv_img.setImageBitmap(bitmap);
        	}else{
        		iv_img.setImageResource(R.drawable.disc_empty);
        	}
        }
        if(mActivity.isEdit){
        	iv_delete.setVisibility(View.VISIBLE);
        }else{
        	iv_delete.setVisibility(View.GONE);	
        }
        // Only the selected row swaps its thumbnail for the playback surface and send label; every
        // other row gets the thumbnail back, so a recycled holder never keeps a stale player.
        if(mActivity.isSeletedVideo && mActivity.seletedPosition == position){
        	tv_send.setVisibility(View.VISIBLE);
			sfv_play_view.setVisibility(View.VISIBLE);
			iv_img.setVisibility(View.GONE);
        }else{
        	tv_send.setVisibility(View.GONE);
			sfv_play_view.setVisibility(View.GONE);
			iv_img.setVisibility(View.VISIBLE);
        }
	}
    
}
