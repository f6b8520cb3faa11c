/*
 * Shows a grid of image thumbnails from a list of strings, each either an http URL or a local file
 * path. Remote images go through ImageLoader using a thumbnail URL; local files are decoded and
 * resized through BitmapUtil, with a placeholder when the file is missing. A tap opens PicWallAct
 * with the public pics list wrapped in a PicWallResp, and with the start index looked up in
 * picIdexMap by the tapped URL. Both public collections start empty, so the caller fills them for
 * the picture wall to have content and an index.
 */
package com.dalvadex.shangm.act.chat.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.view.SquareRecmtImageView;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LRImgGridAdapter extends BaseAdapter {

    Context mContext;

    List<String> images;

    public List<PicWall> pics;

    /**
     * Keys are the exact strings in images; the values are passed as the index extra when a tile
     * with that string is tapped.
     */
    public Map<String, Integer> picIdexMap;

    boolean isGpMater = false;

    //未加载前图片
    DisplayImageOptions options;

    private ImageLoader mLoader = ImageLoader.getInstance();

    private LayoutInflater mInflater;

    private String picType;

    /**
     * Rebuilt on every click, so it always carries the current contents of pics.
     */
    PicWallResp pwr;

    public LRImgGridAdapter(Context context, List<String> images, DisplayImageOptions options,String picType,boolean isGpMater) {
        this.mContext = context;
        this.options = options;
        this.images = images;
        this.picType = picType;
        this.isGpMater = isGpMater;
        pics = new ArrayList<>();
        picIdexMap = new ArrayMap<>();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int arg0) {
        return images.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_recomment_grid_img, null);
            viewHolder.iv_img = (SquareRecmtImageView) convertView.findViewById(R.id.iv_img);
            // 将设置好的属性保存到缓存中
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final String url = images.get(position);
        // An empty entry leaves its cell INVISIBLE, which keeps the grid spacing without showing
        // an image.
        if (!StringUtils.isEmpty(url)) {
            if (StringUtils.isHttp(url)) {
                // Only the thumbnail form of the URL is loaded into the tile.
                String thumbUrl = StringUtils.getThumbBmpUrl(url);
                mLoader.displayImage(thumbUrl, viewHolder.iv_img, options);
            } else {
                // Local path: the file is checked and decoded each time the item is bound, passing
                // 200 as the size argument to resizeAndRotateImage.
                viewHolder.file = new File(url);
                if (viewHolder.file.exists()) {
                    viewHolder.iv_img.setImageBitmap(BitmapUtil.resizeAndRotateImage(url, 200));
                } else
                    viewHolder.iv_img.setImageResource(R.drawable.empty);
            }
            // The URL rides on the view's tag, so the click handler reads the value bound to the
            // view when it is clicked.
            viewHolder.iv_img.setTag(url);
            viewHolder.iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String u = v.getTag().toString();
                    pwr = new PicWallResp();
                    pwr.setPics(pics);
                    Intent intent = new Intent(mContext, PicWallAct.class);
                    intent.putExtra("pics",pwr);
                    // If the URL is not in picIdexMap, no index extra is sent at all.
                    if(!StringUtils.isEmpty(u) && picIdexMap.containsKey(u))
                        intent.putExtra("index",picIdexMap.get(u));
                    // The type extra is added only when picType is non-empty.
                    if(!StringUtils.isEmpty(picType))
                        intent.putExtra("type",picType);
                    mContext.startActivity(intent);
                }
            });
            viewHolder.iv_img.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_img.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    // 要缓存的view，

    static class ViewHolder {

        public SquareRecmtImageView iv_img;

        File file;
    }
}
