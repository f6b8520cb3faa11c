/*
 * Renders a group chat's messages in a RecyclerView, with one row layout and view holder for each
 * message type. getItemViewType turns each message's numeric type string into a view type, and
 * folds hidden messages other than the system type 9999 into 3333. onCreateViewHolder inflates the
 * layout for that view type. onBindViewHolder casts the holder back using the same mapping and
 * passes every holder the same set of shared arguments. The context, image loader, display options
 * and the logged-in open id are fixed when the adapter is built, while admin ids and the forbidden
 * state can be replaced later. The three type mappings must stay in step, because a mismatch shows
 * up as a ClassCastException at bind time.
 */
package com.dalvadex.shangm.act.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.viewholder.AudioMessageView;
import com.dalvadex.shangm.act.chat.viewholder.FileMessageView;
import com.dalvadex.shangm.act.chat.viewholder.GGoodsConfirmOkView;
import com.dalvadex.shangm.act.chat.viewholder.GGoodsConfirmView;
import com.dalvadex.shangm.act.chat.viewholder.GGoodsInfoBSView;
import com.dalvadex.shangm.act.chat.viewholder.GGoodsPayInfoView;
import com.dalvadex.shangm.act.chat.viewholder.GGoodsPaySuccessfulView;
import com.dalvadex.shangm.act.chat.viewholder.GameMessageView;
import com.dalvadex.shangm.act.chat.viewholder.GameTypeMessageView;
import com.dalvadex.shangm.act.chat.viewholder.GoodsInfoView;
import com.dalvadex.shangm.act.chat.viewholder.GoodsOffView;
import com.dalvadex.shangm.act.chat.viewholder.GoodskillView;
import com.dalvadex.shangm.act.chat.viewholder.JlMessageView;
import com.dalvadex.shangm.act.chat.viewholder.LRMessageView;
import com.dalvadex.shangm.act.chat.viewholder.LocationMessageView;
import com.dalvadex.shangm.act.chat.viewholder.NewsMessageView;
import com.dalvadex.shangm.act.chat.viewholder.NotFriTipMessageView;
import com.dalvadex.shangm.act.chat.viewholder.PersonCardMessageView;
import com.dalvadex.shangm.act.chat.viewholder.PictureMessageView;
import com.dalvadex.shangm.act.chat.viewholder.RewardMessageView;
import com.dalvadex.shangm.act.chat.viewholder.SystemMsgView;
import com.dalvadex.shangm.act.chat.viewholder.TextMessageView;
import com.dalvadex.shangm.act.chat.viewholder.TwMessageView;
import com.dalvadex.shangm.act.chat.viewholder.UnKonwMsgTypeView;
import com.dalvadex.shangm.act.chat.viewholder.VideoMessageView;
import com.dalvadex.shangm.act.chat.viewholder.VoteMessageView;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.ImageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no per-row state of its own; how a row looks depends only on the holder picked for its
 * type and the arguments handed to fillData.
 */
public class GpChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * The caller's list is kept by reference, not copied, so after changing it the caller must use
	 * the RecyclerView notify methods; every position indexes straight into it.
	 */
	private List<GMsg> msgs;
	private Context context;
	private LoginUser user;
	
	private SyLR gp;
	
	private ImageLoader mLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions head_options;
	private DisplayImageOptions dis_options;
	
	/**
	 * Open id of the logged-in user, read once from the database in the constructor and then
	 * passed to every holder on each bind.
	 */
	private String uoid;
	private Map<String, View> viewMap;
	/**
	 * Public and also settable through setAdminIds; a new list reaches a row only when that row is
	 * bound again.
	 */
	public List<String> adminIds;
	private String token_type;
	/**
	 * Follows the same update rule as adminIds: rows already on screen keep the old value until
	 * they are rebound.
	 */
	public GroupForbidden forbidden;
	
	/**
	 * mApp is used only to read the open id and is not stored; token_type, adminIds_ and forbidden
	 * are stored as given and forwarded unchanged to the holders.
	 */
	public GpChatAdapter(MyApp mApp, Context act, List<GMsg> msgs, SyLR gp, List<String> adminIds_, LoginUser user, String token_type, GroupForbidden forbidden) {
		this.msgs = msgs;
		this.context = act;
		this.gp = gp;
		this.mLoader = ImageLoader.getInstance();
		this.head_options = ImageUtil.getHeadFOptionsInstance();
		this.options = ImageUtil.getImageOptionsInstance();
		this.dis_options = ImageUtil.getDiscoverImageOptionsInstance();
		this.uoid = LoginDao.getOpenId(mApp.db);
		this.viewMap=new HashMap<String, View>();
		this.user = user;
		this.adminIds = adminIds_;
		this.token_type = token_type;
		this.forbidden = forbidden;
	}
	
	/**
	 * Reads the message type again and casts holder to the class that onCreateViewHolder built for
	 * the same view type, so the branches here must mirror both getItemViewType and
	 * onCreateViewHolder.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// 解析数据请从这里开始
		// 这里为每一行提供数据
		GMsg msg = msgs.get(position);	
		
		// time of the previous message, in 5-minute units when no group time is set
		long tmpTime = -1;
		// Row 0 has no predecessor, so tmpTime stays -1. For later rows the previous message's
		// group time is used when it is positive, otherwise its lts divided by 300000; for
		// example, an lts of 900000 gives 3.
		if(position >= 1){
			GMsg lastMsg = msgs.get(position - 1);
			long lts = lastMsg.getGlts();
			if(lts > 0){
				tmpTime = lts;
			}else{
				tmpTime = lastMsg.getLts()/300000L;
			}
		}

		// parseInt throws NumberFormatException on a null or non-numeric tp, so every message must
		// carry a numeric type string.
		int type = Integer.parseInt(msgs.get(position).getTp());

		// Hidden messages take only two shapes: 9999 keeps the system view and every other type
		// gets the not-friend tip view, which matches the 3333 folding in getItemViewType.
		if ("N".equals(msg.getIsShow())) {
			if (Integer.parseInt("9999") == type) {
				SystemMsgView viewHolder = (SystemMsgView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp, adminIds, token_type, forbidden, position);
			} else {
				NotFriTipMessageView viewHolder = (NotFriTipMessageView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp, adminIds, token_type, forbidden, position);
				
			}
		} else {
			// Each branch casts to the holder class that onCreateViewHolder makes for this type
			// and calls fillData with the same arguments; a new type needs a matching branch in
			// both places.
			if (Integer.parseInt("120") == type) {
				GameMessageView viewHolder = (GameMessageView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp, adminIds, token_type, forbidden, position);
			} else if (Integer.parseInt("10") == type) {
				TwMessageView viewHolder = (TwMessageView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp, adminIds, token_type, forbidden, position);
			} else if (Integer.parseInt("301") == type) {
				GoodskillView viewHolder = (GoodskillView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp, adminIds, token_type, forbidden, position);
			} else if (Integer.parseInt("11") == type) {
				GoodsInfoView viewHolder = (GoodsInfoView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp, adminIds, token_type, forbidden, position);
			} else if (Integer.parseInt("302") == type) {
				GGoodsInfoBSView viewHolder = (GGoodsInfoBSView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp, adminIds, token_type, forbidden, position);
			} else if (Integer.parseInt("50") == type) {
				// nothing is bound for this type
			} else if (Integer.parseInt("70") == type) {
				// Types 70 and 40 both bind through PersonCardMessageView.
				PersonCardMessageView viewHolder = (PersonCardMessageView) holder;// person
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp, adminIds, token_type, forbidden, position);
			} else if (Integer.parseInt("40") == type) {
				PersonCardMessageView viewHolder = (PersonCardMessageView) holder;// person
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp, adminIds, token_type, forbidden, position);
			} else if (Integer.parseInt("30") == type) {
				LocationMessageView viewHolder = (LocationMessageView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp, adminIds, token_type, forbidden, position);
			} else if (Integer.parseInt("110") == type) {
				PictureMessageView viewHolder = (PictureMessageView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp, adminIds, token_type, forbidden, position);
			} else if (Integer.parseInt("80") == type) {
				TextMessageView viewHolder = (TextMessageView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp, adminIds, token_type, forbidden, position);
			} else if (Integer.parseInt("121") == type) {
				GameTypeMessageView viewHolder = (GameTypeMessageView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp, adminIds,token_type, forbidden, position);
			} else if (Integer.parseInt("9999") == type) {
				SystemMsgView viewHolder = (SystemMsgView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
			} else if (Integer.parseInt("160") == type) {
				RewardMessageView viewHolder = (RewardMessageView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
			} else if (Integer.parseInt("190") == type) {
				AudioMessageView viewHolder = (AudioMessageView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
			} else if (Integer.parseInt("90") == type) {
				NewsMessageView viewHolder = (NewsMessageView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
			} else if (Integer.parseInt("200") == type) {
				GGoodsPayInfoView viewHolder = (GGoodsPayInfoView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
			} else if (Integer.parseInt("210") == type) {
				GGoodsPaySuccessfulView viewHolder = (GGoodsPaySuccessfulView) holder;
				viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
			} else if (Integer.parseInt("180") == type) {
			    VoteMessageView viewHolder=(VoteMessageView)holder;
			    viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
            } else if (Integer.parseInt("205") == type) {
            	GGoodsConfirmView viewHolder=(GGoodsConfirmView)holder;
                viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
            } else if (Integer.parseInt("211") == type) {
            	GGoodsConfirmOkView viewHolder=(GGoodsConfirmOkView)holder;
            	viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
            } else if (Integer.parseInt("230") == type) {
            	VideoMessageView viewHolder=(VideoMessageView)holder;
            	viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
            } else if (Integer.parseInt("75") == type) {
            	LRMessageView viewHolder=(LRMessageView)holder;
            	viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
            } else if (Integer.parseInt("300") == type) {
                FileMessageView viewHolder=(FileMessageView)holder;
                viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
            } else if (Integer.parseInt("55") == type) {
                GoodsOffView viewHolder=(GoodsOffView)holder;
                viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
            }else if (Integer.parseInt("500") == type) {
                JlMessageView viewHolder=(JlMessageView)holder;
                viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
            } else {
                // Any numeric type not listed above ends up here, which matches the unknown-type
                // holder built by onCreateViewHolder's final else.
                UnKonwMsgTypeView viewHolder=(UnKonwMsgTypeView)holder;
                viewHolder.fillData(context, uoid, mLoader, head_options, msg, user,tmpTime, gp,adminIds,token_type,forbidden, position);
            }
		}
	}
	
	@Override
	public int getItemCount() {
		return msgs.size();
	}
	
	@Override
	public long getItemId(int position) {
		// The id follows the slot rather than the message, so it changes when earlier items are
		// inserted or removed.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Stays 0 for an empty list, so msgs.get is never reached with no data.
		int itemViewType = 0;
		if (msgs.size() > 0) {
			GMsg msg = msgs.get(position);
			// Every hidden non-system message shares view type 3333; for example, a hidden tp of
			// 80 yields 3333 instead of 80, while a hidden 9999 keeps 9999 and so gets the system
			// layout.
			if ("N".equals(msg.getIsShow())) {
				int type = Integer.parseInt(msg.getTp());
				if (Integer.parseInt("9999") == type) {
					itemViewType = Integer.parseInt(msgs.get(position).getTp());
				} else {
					itemViewType = Integer.parseInt("3333");
				}
			} else {
				// A visible message uses its tp number directly as the view type; for example, tp
				// 190 gives 190.
				itemViewType = Integer.parseInt(msgs.get(position).getTp());
			}
		}

		return itemViewType;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		RecyclerView.ViewHolder holder = null;
		// 3333 comes from getItemViewType only for hidden non-system messages, and this branch
		// gives them the not-friend tip holder; hidden 9999 rows arrive as 9999 and are handled by
		// the else branch below.
		if (Integer.parseInt("3333") == viewType) {
			if (Integer.parseInt("9999") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_sys, parent, false);
				holder = new SystemMsgView(view);
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_not_fri, parent, false);
				holder = new NotFriTipMessageView(view);
			}
		} else {
			// Every layout is inflated with parent given and attachToRoot false, so the row gets
			// RecyclerView layout params while the recycler itself attaches the row.
			if (Integer.parseInt("120") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_red_packet, parent, false);
				holder = new GameMessageView(view);
			} else if (Integer.parseInt("10") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_trip_share, parent, false);
				holder = new TwMessageView(view);
			} else if (Integer.parseInt("301") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_goods, parent, false);
				holder = new GoodskillView(view);
			} else if (Integer.parseInt("11") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.act_chat_goods_info, parent, false);
				holder = new GoodsInfoView(view);
			} else if (Integer.parseInt("302") == viewType) {
				// 302 reuses the trip share layout of type 10 but wraps it in its own
				// GGoodsInfoBSView holder.
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_trip_share, parent, false);
				holder = new GGoodsInfoBSView(view);
			} else if (Integer.parseInt("70") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_name_card, parent, false);
				holder = new PersonCardMessageView(view);
			} else if (Integer.parseInt("40") == viewType) {
				// 40 uses the same layout and holder as 70.
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_name_card, parent, false);
				holder = new PersonCardMessageView(view);
			} else if (Integer.parseInt("30") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_location, parent, false);
				holder = new LocationMessageView(view);
			} else if (Integer.parseInt("110") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_single_pic, parent, false);
				holder = new PictureMessageView(view);
			} else if (Integer.parseInt("80") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_text, parent, false);
				holder = new TextMessageView(view);
			} else if (Integer.parseInt("121") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_paper_revice, parent, false);
				holder = new GameTypeMessageView(view);
			} else if (Integer.parseInt("9999") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_sys, parent, false);
				holder = new SystemMsgView(view);
			} else if (Integer.parseInt("160") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_send_reward, parent, false);
				holder = new RewardMessageView(view);
			} else if (Integer.parseInt("190") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_audio, parent, false);
				holder = new AudioMessageView(view);
			} else if (Integer.parseInt("90") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_news, parent, false);
				holder = new NewsMessageView(view);
			} else if (Integer.parseInt("200") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_global_goods_pay_info, parent, false);
				holder = new GGoodsPayInfoView(view);
			} else if (Integer.parseInt("210") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_goods_pay_success_info, parent, false);
				holder = new GGoodsPaySuccessfulView(view);
			} else if (Integer.parseInt("180") == viewType) {
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_send_vote, parent, false);
				holder = new VoteMessageView(view);
			} else if (Integer.parseInt("205") == viewType) {
			    view=LayoutInflater.from(context).inflate(R.layout.item_chat_msg_global_goods_confirm, parent, false);
			    holder=new GGoodsConfirmView(view);
            } else if (Integer.parseInt("211") == viewType) {
                view=LayoutInflater.from(context).inflate(R.layout.item_chat_msg_goods_confirm_ok, parent, false);
                holder=new GGoodsConfirmOkView(view);
            }else if (Integer.parseInt("230") == viewType) {
                view=LayoutInflater.from(context).inflate(R.layout.item_chat_msg_video, parent, false);
                holder=new VideoMessageView(view);
            }else if (Integer.parseInt("75") == viewType) {
                view=LayoutInflater.from(context).inflate(R.layout.item_chat_msg_live_room, parent, false);
                holder=new LRMessageView(view);
            }else if (Integer.parseInt("300") == viewType) {
                view=LayoutInflater.from(context).inflate(R.layout.item_chat_msg_file, parent, false);
                holder=new FileMessageView(view);
            }else if (Integer.parseInt("55") == viewType) {
                view=LayoutInflater.from(context).inflate(R.layout.item_chat_msg_goods_off, parent, false);
                holder=new GoodsOffView(view);
            }else if (Integer.parseInt("500") == viewType) {
                view=LayoutInflater.from(context).inflate(R.layout.item_chat_msg_jl, parent, false);
                holder=new JlMessageView(view);
            } else {
				// Any type not listed above, including 50, which onBindViewHolder leaves without
				// data, gets the unknown-type layout.
				view = LayoutInflater.from(context).inflate(R.layout.item_chat_msg_unknow, parent, false);
				holder = new UnKonwMsgTypeView(view);
			}
		}
		return holder;
	}

	/**
	 * Replaces only the list reference; visible rows pick it up when they are rebound, so a notify
	 * call is needed to refresh what is already shown.
	 */
	public void setAdminIds(List<String> adminIds) {
		this.adminIds = adminIds;
	}

	/**
	 * Like setAdminIds, takes effect on the next bind of each row.
	 */
	public void setForbidden(GroupForbidden forbidden) {
		this.forbidden = forbidden;
	}


}
