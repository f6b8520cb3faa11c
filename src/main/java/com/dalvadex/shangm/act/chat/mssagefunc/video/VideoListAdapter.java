/*
 * Binds VideoListAct's list of stored videos to rows. Each row shows a thumbnail loaded with
 * Universal Image Loader, a spinning indicator until a thumbnail is ready, a delete button in edit
 * mode, and, for the selected row, a SurfaceView and send label in place of the thumbnail. getView
 * reads the activity's fields loadPicing, isEdit, isSeletedVideo and seletedPosition on every
 * bind, so changes to them show when rows are bound again.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.video;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.utils.ImageUtil;

import java.io.File;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {
	DisplayImageOptions options;
	private List<EntityVideo> files;
	private VideoListAct act;
	private ImageLoader mLoader;
	private Animation operatingAnim; //旋转动画
	public VideoListAdapter(VideoListAct act, List<EntityVideo> files) {
		this.act=act;
		this.files=files;
		options =ImageUtil.getPicWallWithCacheOptionsInstance();
		mLoader = ImageLoader.getInstance();

		// A linear interpolator keeps the indicator turning at a steady speed.
		operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes for later rows when an item is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
	      // A new row is inflated and its views are cached in a ViewHolder tag; a recycled row
	      // reuses the cached views.
	      if (convertView == null) {
	    	  holder = new ViewHolder();
	          convertView = LayoutInflater.from(act).inflate(R.layout.act_list_video_item,null);
	          holder.iv_img=(ImageView)convertView.findViewById(R.id.iv_img);
	          holder.iv_delete=(ImageView)convertView.findViewById(R.id.iv_delete);
	          holder.sfv_play_view=(SurfaceView)convertView.findViewById(R.id.sfv_play_view);
	          holder.tv_send=(TextView)convertView.findViewById(R.id.tv_send);
	          holder.fl_video=(FrameLayout)convertView.findViewById(R.id.fl_video);
	          holder.iv_roll=(ImageView)convertView.findViewById(R.id.iv_roll);
	          convertView.setTag(holder);
	      }else{
	    	  holder = (ViewHolder) convertView.getTag();
	      }




	//开始动画
	holder.iv_roll.startAnimation(operatingAnim);
	holder.iv_roll.setVisibility(View.VISIBLE);


	File file;
	String str=files.get(position).getThumbPath();
	if(str!=null){
		file=new File(str);
	}else{
		file=new File("");
	}

	// With the thumbnail on disk, the image loads by file URI and the spinner stops. Otherwise a
	// black placeholder shows, and the spinner keeps turning until the activity's loadPicing is
	// true.
	if(file.exists()){
		mLoader.displayImage("file://"+file, holder.iv_img, options);
		//加载完毕，结束动画
		holder.iv_roll.clearAnimation();
		holder.iv_roll.setVisibility(View.GONE);
	}else{
		holder.iv_img.setImageResource(R.drawable.black_empty);
		if(act.loadPicing){
			//加载完毕，结束
			holder.iv_roll.clearAnimation() ;
			holder.iv_roll.setVisibility(View.GONE);
		}
	}


	if(act.isEdit){
		holder.iv_delete.setVisibility(View.VISIBLE);
	}else{
		holder.iv_delete.setVisibility(View.GONE);
	}

	// Only the selected row swaps its thumbnail for the playback surface and shows the send label.
	if(act.isSeletedVideo && act.seletedPosition==position ){
		holder.tv_send.setVisibility(View.VISIBLE);
		holder.sfv_play_view.setVisibility(View.VISIBLE);
		holder.iv_img.setVisibility(View.GONE);
	}else{
		holder.tv_send.setVisibility(View.GONE);
		holder.sfv_play_view.setVisibility(View.GONE);
		holder.iv_img.setVisibility(View.VISIBLE);
	}

	// The row position travels in the tag and is read back on click to choose the file to delete.
	holder.iv_delete.setTag(position);
	holder.iv_delete.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int item=(Integer)v.getTag();
			act.deleteFile(item);
		}
	});

	    // The activity is the SurfaceHolder callback for the surface of each row bound here.
	    holder.sfv_play_view.getHolder().addCallback(act);

		return convertView;
	}

    public class ViewHolder{
	    public ImageView iv_img;
	    public ImageView iv_delete;
		public FrameLayout fl_video;
		public SurfaceView sfv_play_view;
		public TextView tv_send;
		public ImageView iv_roll;
    }

}
