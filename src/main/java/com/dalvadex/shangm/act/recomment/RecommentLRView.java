/*
 * Binds a recommended live-room chat message to a list row: fillAdData shows the sender image from
 * the message, then parses the message body into a room and fills the user name, room name, first
 * room image, official badge and fan count. Clicking the row enters the room by its group number
 * through LoadChatDataUtils, using whichever of the three supported activity types the act
 * argument is. When the body does not parse into a room, the room fields and click handler are
 * cleared.
 */
package com.dalvadex.shangm.act.recomment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.best.BestGroupChatAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.goods.introduce.GoodsIntroduceAct;
import com.dalvadex.shangm.act.view.RectImageView;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class RecommentLRView extends RecyclerView.ViewHolder {
	public LinearLayout ll_tripshare_ad;
	public ImageView iv_head;// 头像
	public TextView tv_name;// 名字
	public TextView tv_comment;
	public RectImageView iv_img;// 直播房间图片
	public RelativeLayout rl_share_to;
	public LinearLayout ll_share_to;
	public LinearLayout ll_tag;
	public TextView tv_id_tag_title;// 标题
	public TextView tv_id_tag_from;// 粉丝数
	/**
	 * Badge image switched between the official and the normal logo from the room's isOffical
	 * value.
	 */
	private ImageView iv_icon_s;// 官方标志


	public RecommentLRView(View view) {
		super(view);
		ll_tripshare_ad = (LinearLayout) view.findViewById(R.id.ll_tripshare_ad);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_comment = (TextView) view.findViewById(R.id.tv_comment);
		iv_img = (RectImageView) view.findViewById(R.id.iv_img);

		rl_share_to = (RelativeLayout) view.findViewById(R.id.rl_share_to);
		ll_share_to = (LinearLayout) view.findViewById(R.id.ll_share_to);
		ll_tag = (LinearLayout) view.findViewById(R.id.ll_tag);
		tv_id_tag_title = (TextView) view.findViewById(R.id.tv_id_tag_title);
		tv_id_tag_from = (TextView) view.findViewById(R.id.tv_id_tag_from);
		iv_icon_s=(ImageView) view.findViewById(R.id.iv_icon_s);
	}

	/**
	 * 推荐直播间
	 *
	 * @param msg
	 * @param mLoader
	 * @param options
	 * @param head_options
	 */
	public void fillAdData(GMsg msg, ImageLoader mLoader,
			DisplayImageOptions options, DisplayImageOptions head_options,
			final Object act) {
		// The message itself is stored as the head image's tag.
		iv_head.setTag(msg);
		if (!StringUtils.isEmpty(msg.getImg())) {
			mLoader.displayImage(msg.getImg(), iv_head, head_options);
		} else {
			iv_head.setImageResource(R.drawable.empty_ad);
		}
		// If parsing yields null, the room name, image and click handler are cleared.
		final LRoom room = LRoom.fromJson(msg.getMsg());
		if (room != null) {
			tv_name.setText(room.getUsrNm());
			tv_comment.setText(room.getNm());
			//房间图片
			List<String> igs = room.getIgs();
			// Only the first room image is loaded; an empty list leaves the image view as it was.
			if (igs.size() > 0) {
              mLoader.displayImage(igs.get(0),iv_img,options);
			}

			// Only the exact value "Y" shows the official logo; null or any other value shows the
			// normal one.
			if(room.getIsOffical()!=null){
				if(room.getIsOffical().equals("Y")){
					iv_icon_s.setImageResource(R.drawable.icon_office_logo);
				}else{
					iv_icon_s.setImageResource(R.drawable.icon_logo);
				}
			}else{
				iv_icon_s.setImageResource(R.drawable.icon_logo);
			}

			// Concatenating with "" turns the fan count into its text form.
			tv_id_tag_from.setText(""+room.getFansCnt());

			// The group number travels in the tag and is read back on click, so the handler enters
			// the room from the latest bind.
			ll_tripshare_ad.setTag(room.getGno());
			ll_tripshare_ad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String gno = (String) v.getTag();
					// An act of any other type leaves the click without effect.
					if (act instanceof RecommentAct) {
						LoadChatDataUtils.enterRoom(((RecommentAct) act), gno);
					} else if (act instanceof BestGroupChatAct) {
						LoadChatDataUtils.enterRoom(((BestGroupChatAct) act),
								gno);
					}else if (act instanceof GoodsIntroduceAct) {
						LoadChatDataUtils.enterRoom(((GoodsIntroduceAct) act),
								gno);
					}
				}
			});
		} else {
			tv_name.setText("");
			tv_comment.setText("");
			// Cancelling first keeps an image load started by an earlier bind of this recycled
			// holder from landing after the image is cleared.
			mLoader.cancelDisplayTask(iv_img);
			iv_img.setImageDrawable(null);
			ll_tripshare_ad.setTag(null);
			ll_tripshare_ad.setOnClickListener(null);
		}
	}
}
