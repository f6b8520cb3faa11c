/*
 * Lists map points of interest as rows, each with a name, a joined address and a check mark on the
 * one selected row. getView inflates the row layout only when no recycled view is passed in, keeps
 * its three child views in a ViewHolder stored as the view's tag, and otherwise reads them back
 * from that tag. The selected index is held in a single field that setSelectItem writes and
 * getView compares against each row.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class CreateLocationAdapter extends BaseAdapter {
    private List<PoiItem> mData = null;
    private Context mContext;
    /**
     * Index of the row whose check mark shows; it starts at 0, so the first row is marked until
     * setSelectItem changes it.
     */
    private int position = 0;
    ViewHolder mHolder;

    class ViewHolder {
        private TextView tvName;
        private TextView tvAddress;
        private ImageView imageView;

    }

    public CreateLocationAdapter(List<PoiItem> data, Context context) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return (mData == null ? 0 : mData.size());
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        PoiItem poiItem = mData.get(pos);
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate( mContext, R.layout.act_amap_location_item, null );
            mHolder.tvName = (TextView) convertView.findViewById( R.id.tv_name );
            mHolder.tvAddress = (TextView) convertView.findViewById( R.id.tv_address );
            mHolder.imageView=(ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag( mHolder );
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        if (! StringUtils.isEmpty( poiItem.getTitle() )){
            mHolder.tvName.setText( poiItem.getTitle() );
        }
        // The four parts are joined with no separator, so province, city, direction and snippet
        // run together as one string.
        mHolder.tvAddress.setText( poiItem.getProvinceName()+poiItem.getCityName()+poiItem.getDirection()+poiItem.getSnippet() );
        // only the selected item shows the check mark
        if(position==pos) {
            mHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift
            // between marked and unmarked rows.
            mHolder.imageView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void setSelectItem(int position) {
        // Only stores the index and does not refresh anything; rows move the mark the next time
        // the list calls getView for them.
        this.position = position;
    }

    public int getSelectItem() {
        return position;
    }
}
