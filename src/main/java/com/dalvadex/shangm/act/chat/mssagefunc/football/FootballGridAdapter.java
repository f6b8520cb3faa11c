/*
 * Shows a fixed grid of six cells, numbered 1 to 6, and each tap drives one round of the football
 * game held in a shared GameViewUtils. A tap is ignored while gameViewUtils.movingBall is set.
 * Otherwise it sets that flag, and isShot decides which branch runs. In the shot branch it reports
 * a shot through ChatAct.shot and animates the ball to the tapped cell. In the catch branch it
 * shows the tao view at the tapped cell, animates the ball toward the shakeModel position, and
 * reports the catch to ChatAct two seconds later. Both branches then show the playing image, hide
 * the cancel control and stop the long animation.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.football;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.utils.GameViewUtils;
import com.dalvadex.shangm.utils.ImageUtil;

public class FootballGridAdapter extends BaseAdapter {

    private ChatAct mContext;
    private LayoutInflater mInflater;
    public static final String PIC_TYPE_GOODS_PIC = "PIC_TYPE_GOODS_PIC";
    private TextView textView;
    private GameViewUtils gameViewUtils;
    /**
     * Copied from gameViewUtils when the adapter is built and replaceable through setIsShot. Only
     * the exact value "Y" selects the shot branch; null or any other value selects the catch
     * branch.
     */
    public String isShot;

    public FootballGridAdapter(ChatAct context, GameViewUtils gameViewUtils) {
        this.gameViewUtils = gameViewUtils;
        this.mContext = context;
        this.isShot = gameViewUtils.isShot;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The count is always six, with no backing data. getItem and the click tag both number
        // cells from 1, so position 0 is "1" and position 5 is "6".
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return "" + (position + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A recycled view brings its ViewHolder back through the tag, so the layout is inflated
        // and tv_text is looked up only once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.football_grid_item, null);
            holder.tv_text = (TextView) convertView
                    .findViewById(R.id.tv_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The tag is set on every bind because a recycled view may still carry another position.
        // The click handler reads it back as the cell number string.
        holder.tv_text.setTag("" + (position + 1));
        holder.tv_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // movingBall works as a lock: the first tap sets it and later taps do nothing.
                // Nothing in this adapter clears it.
                if (!gameViewUtils.movingBall) {
                    gameViewUtils.movingBall = true;
                    final String pos = v.getTag().toString();
                    if (isShot != null && isShot.equals("Y")) {
                        mContext.shot(pos);
                        gameViewUtils.footballPathAnimator(position + 1);
                        // delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Two seconds after the shot, this swaps the player image back
                                // from the playing image set below.
                                ImageLoader.getInstance().displayImage("http://file.cdn.example/shemen_03@2x.png", gameViewUtils.iv_football_player, ImageUtil.getGamePlayerBgOptionsInstance());
                            }
                        }, 2000);
                    } else {
                        gameViewUtils.catching = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mContext.catchFootball(pos);
                                ImageLoader.getInstance().displayImage("http://file.cdn.example/shemen_03@2x.png", gameViewUtils.iv_football_player, ImageUtil.getGamePlayerBgOptionsInstance());
                            }
                        }, 2000);
                        gameViewUtils.football_tao.setVisibility(View.VISIBLE);
                        gameViewUtils.createTaoAni(position + 1);
                        // Here the ball follows the position from shakeModel, not the tapped cell.
                        // When that position is null no ball animation runs, and a non-numeric
                        // value makes parseInt throw NumberFormatException.
                        if (gameViewUtils.shakeModel.getPos() != null) {
                            int pos1 = Integer.parseInt(gameViewUtils.shakeModel.getPos());
                            gameViewUtils.footballPathAnimator(pos1);
                        }
                    }
                    // This runs right away in both branches, before either delayed runnable. The
                    // playing image therefore shows first and is replaced two seconds later.
                    gameViewUtils.iv_football_player.setImageResource(R.drawable.football_player_playing);
                    ImageLoader.getInstance().displayImage("http://file.cdn.example/shemen_05@2x.png", gameViewUtils.iv_football_player, ImageUtil.getGamePlayeringBgOptionsInstance());
                    gameViewUtils.football_cancel.setVisibility(View.INVISIBLE);
                    gameViewUtils.stopFootballLongAni();

                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tv_text;


    }

    public void setIsShot(String isShot){
        this.isShot=isShot;
    }

}
