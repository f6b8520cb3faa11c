/*
 * Supplies the picture grid on the live-room creation screen from a list of image paths or URLs
 * owned by CreateLrAct. An empty entry is drawn as the add-picture tile, which asks the activity
 * to pick a photo, while other entries show the image and a delete button that calls back into the
 * activity with the position. PicWallUtils fills pics and picIdexMap from the same list, so
 * tapping a picture opens the picture wall at that image. The activity must call
 * notifyDataSetChanged after changing the list so those two stay in step.
 */
package com.dalvadex.shangm.act.liveroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.follow.CreateLrAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.view.SquareImageView;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LrGridViewAdapter extends BaseAdapter {
    Context mContext;
    private ImageLoader mLoader = ImageLoader.getInstance();
    private LayoutInflater mInflater;
    DisplayImageOptions options;
    CreateLrAct act;
    List<String> images;
    List<PicWall> pics;
    /**
     * Maps each image string to its index in pics, so the picture wall can open at the tapped
     * picture; a string missing from the map opens it without an index.
     */
    Map<String, Integer> picIdexMap;
    PicWallResp pwr;
    public LrGridViewAdapter(CreateLrAct act,List<String> images,DisplayImageOptions options) {
        super();
        this.act = act;
        this.mContext = act;
        this.options = options;
        this.images = images;
        this.pics = new ArrayList<PicWall>();
        picIdexMap = new HashMap<String, Integer>();
        mInflater = LayoutInflater.from(mContext);
        PicWallUtils.setPicWallFromPersonImg(this.images, pics, picIdexMap);
    }
    /**
     * Rebuilds pics and picIdexMap from the current list after the base notification, so click
     * handlers created afterwards see the updated data.
     */
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
        PicWallUtils.setPicWallFromPersonImg(images, pics, picIdexMap);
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused; the holder only
        // keeps references for this call.
        ViewHolder viewHolder = new ViewHolder();
        convertView = (View) mInflater.inflate(R.layout.publish_ts_item_grid_img_del, null);
        viewHolder.iv_img = (SquareImageView) convertView.findViewById(R.id.iv_img);
        viewHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
        convertView.setTag(viewHolder);

        String url = images.get(position);
        if(!StringUtils.isEmpty(url)){
            viewHolder.file = new File(url);
            // A path that exists on disk is decoded directly with inSampleSize 3, so a 3000×3000
            // photo becomes about 1000×1000 in memory. Anything else is treated as a URL for the
            // image loader.
            if(viewHolder.file.exists()){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 3;
                viewHolder.iv_img.setImageBitmap(BitmapFactory.decodeFile(url, options));
            }else {
                mLoader.displayImage(url, viewHolder.iv_img, options);
            }
            // The tag carries the image string to the click listener, which uses it to look up the
            // start index in picIdexMap.
            viewHolder.iv_img.setTag(url);
            viewHolder.iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String u = v.getTag().toString();
                    pwr = new PicWallResp();
                    pwr.setPics(pics);
                    Intent intent = new Intent(mContext, PicWallAct.class);

                    intent.putExtra("pics",pwr);
                    if(!StringUtils.isEmpty(u)&&picIdexMap.containsKey(u)){
                        intent.putExtra("index",picIdexMap.get(u));
                    }
                    mContext.startActivity(intent);
                }
            });
            viewHolder.iv_img.setVisibility(View.VISIBLE);
            viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The captured position is the one this row was built for, so the activity
                    // must refresh the adapter after deleting to keep later positions right.
                    act.delPic(position);
                }
            });
        }else{
            // An empty entry is the add slot; its delete button is invisible but still takes up
            // space so tiles keep the same layout.
            viewHolder.iv_img.setImageResource(R.drawable.sy_add_pic_w);
            viewHolder.iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.showGetPhotoDiaolg();
                }
            });
            viewHolder.iv_del.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    static class ViewHolder {
        SquareImageView iv_img;
        ImageView iv_del;
        File file;
    }
}
