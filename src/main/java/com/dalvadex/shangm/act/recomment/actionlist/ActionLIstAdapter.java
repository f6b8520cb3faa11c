/*
 * Binds each TsComment in a list to a row inflated from item_ts_comment and held in a
 * TSCommentView. The list is the same object the activity owns, so the activity changes it
 * directly and then calls the notify methods. Each row is filled by the holder, which receives the
 * activity and the row's position.
 */
package com.dalvadex.shangm.act.recomment.actionlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.recomment.commentList.TSCommentView;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.TsComment.TsComment;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.ImageUtil;

import java.util.List;

public class ActionLIstAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * The activity passes in this reference and then changes the list itself, so the adapter never
     * copies or replaces it.
     */
    private List<TsComment> msgs;

    private DisplayImageOptions options,head_options;
    private ImageLoader mLoader;
    private Context mContext;
    private LoginUser user;
    private MyApp mApp;
    private ActionListAct act;
    public ActionLIstAdapter(MyApp app, Context context, ActionListAct act, List<TsComment> msgs) {
        mApp = app;
        this.act=act;
        this.msgs=msgs;
        options = ImageUtil.getImageOptionsInstance();
        head_options = ImageUtil.getHeadFOptionsInstance();
        mLoader = ImageLoader.getInstance();
        mContext = context;
        user = UserProfileDao.getLoginUserInfo(app.db);

    }
    /**
     * Ids are positions, so a row's id changes when rows are inserted above it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return (super.getItemViewType(position));
    }
    @Override
    public int getItemCount() {
        return msgs.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final TsComment msg = msgs.get(position);
        // The cast always succeeds because onCreateViewHolder only creates TSCommentView holders.
        final TSCommentView holder = (TSCommentView)viewHolder;
        holder.fillCmtData(mContext , act, mLoader,msg, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // without adding the row to it, which RecyclerView requires.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_ts_comment, viewGroup, false);
        RecyclerView.ViewHolder holder = new TSCommentView(view);


        return holder;
    }

}
