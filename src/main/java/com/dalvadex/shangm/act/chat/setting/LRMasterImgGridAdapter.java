/*
 * Shows the editable grid of introduction pictures for a LiveRoomSettingAct. Non-empty entries
 * show a picture, and every position except 0 also gets a delete button that calls
 * act.delIntrodPic. An empty entry becomes an add tile. Taps on pictures or on the add tile open
 * PublishPhotoAct with an action string that ends in the group number from act.gp, plus the
 * position and act.gp itself. Whether a picture tap opens the editor depends on gpInfo: when its
 * isEditName is "Y" every picture tile does, otherwise only positions 1 and 2.
 */
package com.dalvadex.shangm.act.chat.setting;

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
import com.dalvadex.shangm.act.chat.mssagefunc.tw.PublishPhotoAct;
import com.dalvadex.shangm.act.view.SquareRecmtImageView;
import com.dalvadex.shangm.model.group.setting.GpInfo;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.utils.BitmapUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LRMasterImgGridAdapter extends BaseAdapter {

    private List<String> images;

    /**
     * Serves as the Context and as the source of gp and delIntrodPic; the same object is also
     * stored in mContext.
     */
    private LiveRoomSettingAct act;

    private boolean isGpMater = false;

    //未加载前图片
    private DisplayImageOptions options;

    private ImageLoader mLoader = ImageLoader.getInstance();

    private LayoutInflater mInflater;

    private String picType;

    private PicWallResp pwr;

    public Map<String, Integer> picIdexMap;

    public List<PicWall> pics;

    private Context mContext;

    /**
     * May be null; in that case picture taps follow the positions 1 and 2 rule.
     */
    private GpInfo gpInfo;

    public LRMasterImgGridAdapter(LiveRoomSettingAct act, List<String> images, DisplayImageOptions options,String picType,boolean isGpMater,GpInfo gpInfo) {
        this.mContext = act;
        this.options = options;
        this.images = images;
        this.picType = picType;
        this.isGpMater = isGpMater;
        this.act = act;
        this.gpInfo = gpInfo;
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
            // This layout adds the delete icon that LRImgGridAdapter's item lacks.
            convertView = mInflater.inflate(R.layout.item_grid_img_del, null);
            viewHolder.iv_img = (SquareRecmtImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
            // 将设置好的属性保存到缓存中
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final String url = images.get(position);
        if (!StringUtils.isEmpty(url)) {
            if (StringUtils.isHttp(url)) {
                mLoader.displayImage(StringUtils.getThumbBmpUrl(url), viewHolder.iv_img, options);
            } else {
                viewHolder.file = new File(url);
                if (viewHolder.file.exists()) {
                    viewHolder.iv_img.setImageBitmap(BitmapUtil.resizeAndRotateImage(url, 200));
                } else
                    viewHolder.iv_img.setImageResource(R.drawable.empty);
            }
            viewHolder.iv_img.setTag(url);
            viewHolder.iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Y" is placed first so that a null isEditName just fails the test.
                    if(gpInfo != null && "Y".equals(gpInfo.getIsEditName())){
                        Intent intent = new Intent(act, PublishPhotoAct.class);
                        // Appending the group number makes the action specific to this group; the
                        // change action differs from the add action sent from the add tile.
                        intent.putExtra("bcType", "com.dalvadex.shangm.action.ACTION_LIVE_ROOM_SETTING_PIC_CHANGE_" + act.gp.getGno());
                        // The final position captured at bind time is the index sent to the
                        // editor.
                        intent.putExtra("index",position);
                        intent.putExtra("gp",act.gp);
                        act.startActivity(intent);
                    }else{
                        // Worked case without the edit flag: tapping tile 0 or tile 3 does
                        // nothing, while tiles 1 and 2 open the editor.
                        if (position == 1 || position == 2) {
                            Intent intent = new Intent(act, PublishPhotoAct.class);
                            intent.putExtra("bcType", "com.dalvadex.shangm.action.ACTION_LIVE_ROOM_SETTING_PIC_CHANGE_" + act.gp.getGno());
                            intent.putExtra("index",position);
                            intent.putExtra("gp",act.gp);
                            act.startActivity(intent);
                        }
                    }
                }
            });
            viewHolder.iv_img.setVisibility(View.VISIBLE);
            // Position 0 never gets a delete button; the else branch also clears the listener,
            // since a recycled view may carry one from another position.
            if (position != 0) {
                viewHolder.iv_del.setVisibility(View.VISIBLE);
                viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured position is passed to the activity, which handles the
                        // deletion.
                        act.delIntrodPic(position);
                    }
                });
            } else {
                viewHolder.iv_del.setVisibility(View.INVISIBLE);
                viewHolder.iv_del.setOnClickListener(null);
            }
        } else {
            // Empty entry: show the add image and hide delete; the image view stays visible
            // because it is the tap target.
            viewHolder.iv_img.setVisibility(View.VISIBLE);
            viewHolder.iv_del.setVisibility(View.INVISIBLE);
            viewHolder.iv_img.setImageResource(R.drawable.sy_add_shot_pic);
            viewHolder.iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(act, PublishPhotoAct.class);
                    // Uses the add action instead of the change action, so the editor's result can
                    // be told apart.
                    intent.putExtra("bcType", "com.dalvadex.shangm.action.ACTION_LIVE_ROOM_PIC_ADD_" + act.gp.getGno());
                    intent.putExtra("index",position);
                    intent.putExtra("gp",act.gp);
                    act.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    // 要缓存的view，

    static class ViewHolder {

        public SquareRecmtImageView iv_img;

        public ImageView iv_del;

        File file;
    }
}
