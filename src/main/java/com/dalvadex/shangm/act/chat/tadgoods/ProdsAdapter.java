/*
 * Renders the fragment's shared goods list with two row kinds chosen by each item's tp: 0 uses the
 * product layout and ProdsView, and any other value uses the link layout and ProdsUrlView.
 * getItemViewType returns tp, so onCreateViewHolder and onBindViewHolder make the same choice and
 * their casts match. The fragment fills pics and picIdexMap through PicWallUtils, and they are
 * passed to every holder along with the click listener and user.
 */
package com.dalvadex.shangm.act.chat.tadgoods;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SyGoods> list;
    private Context mContext;
    public IClickGoodsListListener clickGoodsListListener;
    private LoginUser loginUser;
    public String oid;
    public PicWallResp pwr;
    public List<PicWall> pics;
    public Map<String,Integer> picIdexMap;
    public ProdFragment act;

    /**
     * Keeps the fragment's list by reference, so changes to it show after notifyDataSetChanged.
     */
    public ProdsAdapter(List<SyGoods> list,
                        ProdFragment act,
                         Context mContext,
                         IClickGoodsListListener clickGoodsListListener,
                         LoginUser loginUser,
                         SyLR gp
                         ) {
        this.list = list;
        this.mContext = mContext;
        this.clickGoodsListListener = clickGoodsListListener;
        this.loginUser = loginUser;
        this.act = act;
        // oid stays null when gp is null and is passed only to link rows.
        if(gp != null) oid = gp.getOid();

        // Created empty here. ProdFragment fills them through PicWallUtils after each reload.
        pics = new ArrayList<>();
        picIdexMap = new HashMap<>();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position){
        SyGoods msg = list.get(position);
        return msg.getTp();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder arg0, int arg1) {
        SyGoods msg = list.get(arg1);
        // Tests tp == 0 exactly as onCreateViewHolder does, so the holder cast matches the layout
        // that was inflated.
        if(msg.getTp() == 0){
            ProdsView holder = (ProdsView) arg0;
            holder.fillData(mContext, msg, clickGoodsListListener, null, pics, picIdexMap, loginUser, arg1);
        }else{
            ProdsUrlView holder = (ProdsUrlView) arg0;
            holder.fillData(mContext, msg, clickGoodsListListener, null, pics, picIdexMap, loginUser, arg1, oid);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        RecyclerView.ViewHolder holder;
        View view;
        if(arg1 == 0){
            view = LayoutInflater.from(mContext).inflate(R.layout.act_goods_item, arg0, false);
            holder =  new ProdsView(view);
        }else{
            view = LayoutInflater.from(mContext).inflate(R.layout.act_goods_url_item, arg0, false);
            holder =  new ProdsUrlView(view);
        }
        return holder;
    }

    private void logShareAction(Context mContext, String mid, String tp) {
        if(!StringUtils.isEmpty(mid)) {
            Intent intent = new Intent(mContext, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp", tp);
            mContext.startService(intent);
        }
    }

    /**
     * Receives the row position and an action string. The fragment's implementation acts on INTRO,
     * ORDER and SHARE.
     */
    public interface IClickGoodsListListener {
        void onItemClick(int i, String action);
    }
}
