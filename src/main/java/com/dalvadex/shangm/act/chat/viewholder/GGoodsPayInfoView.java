/*
 * Binds one chat message that carries a goods order to a RecyclerView row. It draws the order in a
 * right-hand column when the current user sent it and in a left-hand column otherwise. fillData
 * decides whether the row shows a time header, then hands off to showMsg. showMsg parses the
 * message body into a SyGoodsPayInfoModel and fills that column's product, price, quantity,
 * shipping, recipient, payer and payment-status views. Every bind rewrites visibility, text, tags
 * and listeners because the holder is reused for other messages. Taps show the full product text,
 * play a voice clip, request payment, or open an order page whose address getUrl builds.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.publicfunc.adapter.TripImageGridAdapter;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.act.view.circle.CircleImage;
import com.dalvadex.shangm.act.web.MyWebAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.goods.SyGoodsPayInfoModel;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.OrgTags;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * Holds two mirrored view sets, suffixed _left and _right, and showMsg makes only one of them
 * visible per message. A change to one column usually needs the same change in the other. The
 * holder is recycled, so anything one message leaves on these views stays until a later bind
 * overwrites it.
 */
public class GGoodsPayInfoView extends RecyclerView.ViewHolder implements CommonViewFill {
    public Map<String, Integer> picIdexMap;
    public List<PicWall> pics;
    public TripImageGridAdapter tigAdapter;
    public View v_line_pay_right;

	/**
	 * Time header above the bubble. fillData decides whether it is shown and stores the bound
	 * message in its tag.
	 */
	public TextView tv_date;
	public ImageView iv_head_left;
	public TextView tv_name_left;
    public LinearLayout ll_msg_left;
	public ImageView iv_head_right;
	public TextView tv_name_right;
    public LinearLayout ll_msg_right;

	public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;
	public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;

    /**
     * Left order card. ll_pay_left carries the parsed order model as its tag, and the paid-card
     * click listener reads the model back from there. ll_tv_pay_left is the block behind the pay
     * label, and its background changes with payment state.
     */
    public LinearLayout ll_pay_left;
    public TextView tv_cnt_left;
    public TextView tv_free_postage_left;
    public TextView tv_rec_addr_left;
    public TextView tv_rec_name_left;
    public TextView tv_rec_tel_left;
    public TextView tv_pay_left;
    public LinearLayout ll_tv_pay_left;
    public TextView tv_ctn_left;
    public TextView tv_samt_left;
    public TextView tv_samt_left_title;
    public TextView tv_order_code_left;

    /**
     * Right order card, filled the same way as the left one for messages the current user sent.
     */
    public LinearLayout ll_pay_right;
    public TextView tv_cnt_right;
    public TextView tv_free_postage_right;
    public TextView tv_rec_addr_right;
    public TextView tv_rec_name_right;
    public TextView tv_rec_tel_right;
    public TextView tv_pay_right;
    public LinearLayout ll_tv_pay_right;
    public TextView tv_ctn_right;
    public TextView tv_samt_right;
    public TextView tv_samt_right_title;
    public TextView tv_order_code_right;

    /**
     * Identity badge views, passed with the avatar views to ChatFHeadUtil.setUserAvatar, which
     * decides what they show.
     */
    public ImageView iv_identy_left;
    public TextView tv_identy_left;
    
    public ImageView iv_identy_right;
    public TextView tv_identy_right;

	/**
	 * Remark separator, block and text. Both the line and the block are shown or hidden together,
	 * depending on whether the order has a remark.
	 */
	public View vv_rec_note_line_right;
	public LinearLayout lln_rec_note_right;
	public TextView tv_rec_note_right;

	public View vv_rec_note_line_left;
	public LinearLayout lln_rec_note_left;
	public TextView tv_rec_note_left;

    public TextView tv_goods_style_left;
    public TextView tv_goods_style_right;

	/**
	 * Container for at most three tag avatars. addTag fills it, and only for left-column messages.
	 */
	private LinearLayout ll_tags;

	/**
	 * Second avatar views, looked up under the ids ending in offical and handed to
	 * ChatFHeadUtil.setUserAvatar next to the plain avatar.
	 */
	public RoundAngleFImageView iv_head_left_f;
	public RoundAngleFImageView iv_head_right_f;

    private LinearLayout ll_address_left;
    private LinearLayout ll_address_right;

    /**
     * Avatar and caption of the person the order is credited to. They come from the current user
     * or from the group data, depending on who paid.
     */
    private CircleImage iv_head_order_left;
    private CircleImage iv_head_order_right;

    private TextView tv_order_by_who_left;
    private TextView tv_order_by_who_right;

    /**
     * The discount and normal blocks are alternatives: exactly one of each pair is visible, chosen
     * by whether the skuId contains "discount".
     */
    private LinearLayout ll_discount_left;
    private LinearLayout ll_discount_right;

    private LinearLayout ll_normal_left;
    private LinearLayout ll_normal_right;

    /**
     * Original price (amount plus cut amount) and the amount actually charged, both formatted
     * through the lb_rmb string.
     */
    private TextView tv_sale_amout_left;
    private TextView tv_sale_amout_right;

    private TextView tv_pay_amout_left;
    private TextView tv_pay_amout_right;

    private TextView tv_note_left;
    private TextView tv_note_right;

    /**
     * Postage row. It is hidden when the order has no shipping value or is marked with the
     * lb_no_post text.
     */
    private LinearLayout ll_free_postage_left;
    private LinearLayout ll_free_postage_right;
    public ImageView iv_goods_img_left;
    public ImageView iv_goods_img_right;

    /**
     * Voice clip row for the left column. It is shown only when the order has a voice value, and
     * the message's play flag drives the speaker animation.
     */
    public LinearLayout ll_left_audio_dis_id;
    public ImageView iv_left_audio_speeker_id;
    public TextView tv_left_audio_time_id;
    public ImageView iv_left_audio_ani;

    public LinearLayout ll_right_audio_dis_id;
    public ImageView iv_right_audio_speeker_id;
    public TextView tv_right_audio_time_id;
    public ImageView iv_right_audio_ani;

    /**
     * The show-all labels appear only when the product name runs past two lines. Each keeps the
     * full name in its tag for the tap handler.
     */
    public TextView tv_comment_show_all_right;
    public TextView tv_comment_show_all_left;
    
    /**
     * Looks up every child view once, so binds avoid repeated findViewById calls. The row layout
     * must contain all these ids: a missing id leaves its field null, and the first bind that
     * touches that field throws a NullPointerException.
     */
    public GGoodsPayInfoView(View view) {
		super(view);
		iv_head_left = view.findViewById(R.id.iv_head_left);
		iv_head_right = view.findViewById(R.id.iv_head_right);
		tv_date = view.findViewById(R.id.tv_date);
		tv_name_left = view.findViewById(R.id.tv_name_left);
        ll_msg_left = view.findViewById(R.id.ll_msg_left);
		tv_name_right = view.findViewById(R.id.tv_name_right);
        ll_msg_right = view.findViewById(R.id.ll_msg_right);

		iv_head_bg_left = view.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = view.findViewById(R.id.ll_identy_left);
		iv_head_bg_right = view.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = view.findViewById(R.id.ll_identy_right);
        ll_pay_left = view.findViewById(R.id.ll_pay_left);
        tv_cnt_left = view.findViewById(R.id.tv_cnt_left);
        tv_free_postage_left = view.findViewById(R.id.tv_free_postage_left);
        tv_rec_addr_left = view.findViewById(R.id.tv_rec_addr_left);
        tv_rec_name_left = view.findViewById(R.id.tv_rec_name_left);
        tv_rec_tel_left = view.findViewById(R.id.tv_rec_tel_left);
        tv_pay_left = view.findViewById(R.id.tv_pay_left);
        ll_tv_pay_left = view.findViewById(R.id.ll_tv_pay_left);
        tv_samt_left = view.findViewById(R.id.tv_samt_left);
        tv_samt_left_title = view.findViewById(R.id.tv_samt_left_title);
        tv_ctn_left = view.findViewById(R.id.tv_ctn_left);
        tv_order_code_left = view.findViewById(R.id.tv_order_code_left);

        ll_pay_right = view.findViewById(R.id.ll_pay_right);
        tv_cnt_right = view.findViewById(R.id.tv_cnt_right);
        tv_free_postage_right = view.findViewById(R.id.tv_free_postage_right);
        tv_rec_addr_right = view.findViewById(R.id.tv_rec_addr_right);
        tv_rec_name_right = view.findViewById(R.id.tv_rec_name_right);
        tv_rec_tel_right = view.findViewById(R.id.tv_rec_tel_right);
        tv_pay_right = view.findViewById(R.id.tv_pay_right);
        ll_tv_pay_right = view.findViewById(R.id.ll_tv_pay_right);
        tv_samt_right = view.findViewById(R.id.tv_samt_right);
        tv_samt_right_title = view.findViewById(R.id.tv_samt_right_title);
        tv_ctn_right = view.findViewById(R.id.tv_ctn_right);
        tv_order_code_right = view.findViewById(R.id.tv_order_code_right);

        iv_identy_left = view.findViewById(R.id.iv_identy_left);
        tv_identy_left = view.findViewById(R.id.tv_identy_left);
        iv_identy_right = view.findViewById(R.id.iv_identy_right);
        tv_identy_right = view.findViewById(R.id.tv_identy_right);
        vv_rec_note_line_right = view.findViewById(R.id.vv_rec_note_line_right);
        lln_rec_note_right = view.findViewById(R.id.lln_rec_note_right);
        tv_rec_note_right = view.findViewById(R.id.tv_rec_note_right);

        vv_rec_note_line_left = view.findViewById(R.id.vv_rec_note_line_left);
        lln_rec_note_left = view.findViewById(R.id.lln_rec_note_left);
        tv_rec_note_left = view.findViewById(R.id.tv_rec_note_left);
        tv_goods_style_left = view.findViewById(R.id.tv_goods_style_left);
        tv_goods_style_right = view.findViewById(R.id.tv_goods_style_right);
		ll_tags = view.findViewById(R.id.ll_tags);
		iv_head_left_f = view.findViewById(R.id.iv_head_left_offical);
		iv_head_right_f = view.findViewById(R.id.iv_head_right_offical);
        ll_address_left = view.findViewById(R.id.ll_address_left);
        ll_address_right = view.findViewById(R.id.ll_address_right);
        iv_head_order_left = view.findViewById(R.id.iv_head_order_left);
        iv_head_order_right = view.findViewById(R.id.iv_head_order_right);
        tv_order_by_who_left = view.findViewById(R.id.tv_order_by_who_left);
        tv_order_by_who_right = view.findViewById(R.id.tv_order_by_who_right);
        ll_discount_left = view.findViewById(R.id.ll_discount_left);
        ll_discount_right = view.findViewById(R.id.ll_discount_right);
        ll_normal_left = view.findViewById(R.id.ll_normal_left);
        ll_normal_right = view.findViewById(R.id.ll_normal_right);
        tv_sale_amout_left = view.findViewById(R.id.tv_sale_amout_left);
        tv_sale_amout_right = view.findViewById(R.id.tv_sale_amout_right);
        tv_pay_amout_left = view.findViewById(R.id.tv_pay_amout_left);
        tv_pay_amout_right = view.findViewById(R.id.tv_pay_amout_right);
        tv_note_left = view.findViewById(R.id.tv_note_left);
        tv_note_right = view.findViewById(R.id.tv_note_right);
        ll_free_postage_left = view.findViewById(R.id.ll_free_postage_left);
        ll_free_postage_right = view.findViewById(R.id.ll_free_postage_right);
        iv_goods_img_left = view.findViewById(R.id.iv_goods_img_left);
        iv_goods_img_right = view.findViewById(R.id.iv_goods_img_right);
        ll_left_audio_dis_id= view.findViewById(R.id.ll_left_audio_dis_id);
        iv_left_audio_speeker_id= view.findViewById(R.id.iv_left_audio_speeker_id);
        tv_left_audio_time_id= view.findViewById(R.id.tv_left_audio_time_id);
        iv_left_audio_ani= view.findViewById(R.id.iv_left_audio_ani);
        ll_right_audio_dis_id= view.findViewById(R.id.ll_right_audio_dis_id);
        iv_right_audio_speeker_id= view.findViewById(R.id.iv_right_audio_speeker_id);
        tv_right_audio_time_id= view.findViewById(R.id.tv_right_audio_time_id);
        iv_right_audio_ani= view.findViewById(R.id.iv_right_audio_ani);
        tv_comment_show_all_right= view.findViewById(R.id.tv_comment_show_all_right);
        tv_comment_show_all_left= view.findViewById(R.id.tv_comment_show_all_left);
        tv_order_code_right= view.findViewById(R.id.tv_order_code_right);
        tv_order_code_left= view.findViewById(R.id.tv_order_code_left);

        // The admin badge views are given to ChatFHeadUtil.setUserAvatar in showMsg together with
        // the avatar views of the same side.
        iv_lt_admin_right= (ImageView)view.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left= (ImageView)view.findViewById(R.id.iv_lt_admin_left);
	}

    public ImageView iv_lt_admin_right;
    public ImageView iv_lt_admin_left;

	/**
	 * Rebuilds the row of tag avatars from the message's JSON tag list. A tag with an image loads
	 * that image, otherwise it gets a placeholder. A tag with a URL keeps the tag object on the
	 * image and stays enabled; otherwise the image is disabled.
	 */
	private void addTag(final Context chatAct, final GMsg msg) {
		ArrayList<OrgTags> tags = new ArrayList<>();
		// The TypeToken keeps the generic element type, so Gson builds OrgTags objects instead of
		// plain maps.
		Type t = new TypeToken<ArrayList<OrgTags>>(){}.getType();
		if(!StringUtils.isEmpty(msg.getTags())) {
			// An empty tags string skips parsing and leaves the empty list. Gson can return null,
			// for example for the JSON literal null, which is why the size check below also tests
			// for null.
			tags = DataGson.getInstance().fromJson(msg.getTags(), t);
		}
		
		// Old avatars are removed first because the holder is reused. Without this, each rebind
		// would append new tag views after those of the previous message.
		ll_tags.removeAllViews();
		if(tags!=null&&tags.size()>0) {
			int count = 0;
			// count is the smaller of three and the list size: five tags give 3 avatars, two tags
			// give 2.
			if(tags.size()>=3) {
				count = 3;
			}else {
				count = tags.size();
			}
			
			for (int i = 0; i < count; i++) {
				final OrgTags orgTags = tags.get(i);
				// Inflating with attachToRoot false applies the container's layout params without
				// attaching the view. The view is attached explicitly by addView at the end of the
				// loop.
				View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, ll_tags,false);
				ImageView mImg = btn.findViewById(R.id.iv_head_offical);
				// Null entries in the parsed list are tolerated: they get the placeholder image
				// and a disabled view.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
					ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
				} else {
					mImg.setImageResource(R.drawable.head_no_f);
				}
				
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
					mImg.setTag(orgTags);
					mImg.setEnabled(true);
					mImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							
						}
					});
				} else {
					mImg.setEnabled(false);
				}
				ll_tags.addView(btn);
			}
		}
	}
    
	/**
	 * Decides whether this row shows its time header, then delegates all message content to
	 * showMsg with the same arguments minus lastLts. The message is stored as the header's tag
	 * before anything else.
	 */
	@Override
	public void fillData(final Context chatAct, String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
    		GMsg msg,final LoginUser user,long lastLts,SyLR gp, List<String> adminIds, String token_type, GroupForbidden groupForbidden,Integer remitId) {
		tv_date.setTag(msg);
		// The header is shown only when the message has a positive lts and either lastLts is -1 or
		// lastLts differs from the message's glts. For example, lastLts -1 with lts 1000 shows it.
		// lastLts equal to glts hides it even when lts is positive. An lts of 0 always hides it.
		if(msg.getLts()>0&&(lastLts!=msg.getGlts()||lastLts==-1)) {
			tv_date.setVisibility(View.VISIBLE);
			// Messages from today show only hours and minutes through sdf_HHMM. Older ones are
			// formatted with the date-and-time pattern sdf_YYYYMMDD_HHSS.
			if(DateUtil.isToday(msg.getLts())){
				tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			}else{
				tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
			
		}else {
			tv_date.setVisibility(View.GONE);
		}
		showMsg(chatAct, uoid, mLoader, head_options, msg, user, gp, adminIds, token_type,groupForbidden,remitId);
		
	}
	/**
	 * Fills the right column when uoid equals the message's oid, and the left column otherwise.
	 * uoid must not be null, since equals is called on it. When the message body is empty, no view
	 * is changed and the row keeps what the previous bind set. The click listeners created below
	 * capture the parsed model and the message, so each one acts on the order that was bound when
	 * it was set.
	 */
	@Override
	public void showMsg(final Context chatAct, String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
			final GMsg msg, final LoginUser user, final SyLR gp, List<String> adminIds, String token_type, GroupForbidden groupForbidden,Integer remitId) {
		if(!StringUtils.isEmpty(msg.getMsg())) {
            // All order fields come from the JSON message body, and every branch below reads this
            // one model. The amount and cut amount are dereferenced directly, so the body is
            // expected to carry both.
            final SyGoodsPayInfoModel gpi= SyGoodsPayInfoModel.fromJson(msg.getMsg());
			// Messages the current user sent use the right column, whose name label is always
			// cleared and hidden.
			if(uoid.equals(msg.getOid())) {
				ll_msg_left.setVisibility(View.GONE);
                ll_msg_right.setVisibility(View.VISIBLE);

                // Avatar, identity badge and admin mark are delegated to ChatFHeadUtil, with the
                // right-hand views and the "right" side flag.
                ChatFHeadUtil.setUserAvatar(chatAct,user,gp,msg,groupForbidden,adminIds,"right",iv_head_bg_right,ll_identy_right,iv_identy_right,tv_identy_right,iv_head_right, iv_head_right_f, true, token_type, iv_lt_admin_right);

                tv_name_right.setText("");
                tv_name_right.setVisibility(View.GONE);

                // The order code label is always set, with an empty code when none is given, so a
                // reused row never keeps the previous order's code.
                if(!TextUtils.isEmpty(gpi.getOrderCode())) {
                    tv_order_code_right.setText(chatAct.getString(R.string.lb_order_code,gpi.getOrderCode()));
                }else {
                    tv_order_code_right.setText(chatAct.getString(R.string.lb_order_code,""));
                }

				if(!StringUtils.isEmpty(gpi.getProdName())) {
					tv_ctn_right.setText(gpi.getProdName());
					tv_ctn_right.setVisibility(View.VISIBLE);

                    // A show-all state of 0 means the product name has not been measured yet. The
                    // line count is known only after layout, so a one-shot pre-draw listener
                    // measures it. Above two lines, the text is clamped to two and the 全文 label is
                    // shown; otherwise the label is hidden. The result is written back to the
                    // message so later binds can skip measuring.
                    if(msg != null && msg.getShowAllState() == 0) {
                        tv_ctn_right.getViewTreeObserver().addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {
                                    @Override
                                    public boolean onPreDraw() {
                                        // Removing the listener first makes it run only once per
                                        // registration. Returning true lets the pending frame draw
                                        // with the new line limit.
                                        tv_ctn_right.getViewTreeObserver().removeOnPreDrawListener(this);
                                        if(tv_ctn_right.getLineCount() > 2) {
                                            tv_ctn_right.setMaxLines(2);
                                            tv_comment_show_all_right.setVisibility(View.VISIBLE);
                                            tv_comment_show_all_right.setText("全文");
                                            msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                        } else {
                                            tv_comment_show_all_right.setVisibility(View.GONE);
                                            msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                        }
                                        return true;
                                    }
                                });
                    } else {
                        // States 1 and 2 restore a stored result without measuring: 1 clamps the
                        // name to two lines and shows the label, and 2 hides the label. Any other
                        // value measures again exactly as the state-0 path does.
                        switch (msg.getShowAllState()) {
                            case 1:
                                tv_ctn_right.setMaxLines(2);
                                tv_comment_show_all_right.setVisibility(View.VISIBLE);
                                tv_comment_show_all_right.setText("全文");
                                break;
                            case 2:
                                tv_comment_show_all_right.setVisibility(View.GONE);
                                break;
                            default:
                                tv_ctn_right.getViewTreeObserver().addOnPreDrawListener(
                                        new ViewTreeObserver.OnPreDrawListener() {
                                            @Override
                                            public boolean onPreDraw() {
                                                tv_ctn_right.getViewTreeObserver().removeOnPreDrawListener(this);
                                                if(tv_ctn_right.getLineCount() > 2) {
                                                    tv_ctn_right.setMaxLines(2);
                                                    tv_comment_show_all_right.setVisibility(View.VISIBLE);
                                                    tv_comment_show_all_right.setText("全文");
                                                    msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                                } else {
                                                    tv_comment_show_all_right.setVisibility(View.GONE);
                                                    msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                                }
                                                return true;
                                            }
                                        });
                                break;
                        }
                    }
                    // Tapping the name opens MsgConViewAct with the view's current text. Empty
                    // text starts nothing.
                    tv_ctn_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String con = ((TextView) v).getText().toString();
                            if (!StringUtils.isEmpty(con)) {
                                Intent i = new Intent(chatAct, MsgConViewAct.class);
                                i.putExtra("txt", con);
                                chatAct.startActivity(i);
                            }
                        }
                    });
                    // The full product name goes on the label's tag because the name view itself
                    // may show only two lines. A tap opens that text in MsgConViewAct. When the
                    // message has a gmid, the tap also starts ClickActionTraceService with action
                    // MSG_IN and that id.
                    tv_comment_show_all_right.setTag(gpi.getProdName());
                    tv_comment_show_all_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String con = v.getTag().toString();
                            if (!StringUtils.isEmpty(con)) {
                                Intent i = new Intent(chatAct, MsgConViewAct.class);
                                i.putExtra("txt", con);
                                chatAct.startActivity(i);
                            }
                            if (msg.getGmid() != null) {
                                Intent intent = new Intent(chatAct, ClickActionTraceService.class);
                                intent.putExtra("act", "MSG_IN");
                                intent.putExtra("ext", msg.getGmid());
                                chatAct.startService(intent);
                            }
                        }
                    });
				}else {
					// Text and listener are cleared before hiding, so a reused row cannot act on
					// the previous message's product name.
					tv_ctn_right.setText("");
					tv_ctn_right.setOnClickListener(null);
					tv_ctn_right.setVisibility(View.GONE);
				}

                // Only the first order image is shown. A null or empty list hides the picture.
                if(gpi.getImgs()!=null&&gpi.getImgs().size()>0) {
                    iv_goods_img_right.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(gpi.getImgs().get(0), iv_goods_img_right,
                            ImageUtil.getImageOptionsInstance());
                }else {
                    iv_goods_img_right.setVisibility(View.GONE);
                }


                // The voice row is hidden first and shown again only when a voice value exists, so
                // rows without audio stay hidden after recycling.
                ll_right_audio_dis_id.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(gpi.getVc())) {
                    ll_right_audio_dis_id.setVisibility(View.VISIBLE);
                    // An isPlay of 1 shows the pause icon and starts the speaker animation
                    // drawable. Any other value shows the play icon and a static speaker frame.
                    if(1 == msg.getIsPlay()){
                        iv_right_audio_speeker_id.setImageResource(R.drawable.icon_chat_audio_pause);
                        iv_right_audio_ani.setImageResource(R.drawable.anim_audio_share_speeker);
                        AnimationDrawable dd = (AnimationDrawable) iv_right_audio_ani.getDrawable();
                        dd.start();
                    }else {
                        iv_right_audio_speeker_id.setImageResource(R.drawable.icon_chat_a_p);
                        iv_right_audio_ani.setAnimation(null);
                        iv_right_audio_ani.setImageResource(R.drawable.icon_voice_1);
                    }

                    // The duration is the seconds value followed by two apostrophes, so 15 shows
                    // as 15''.
                    tv_right_audio_time_id.setText(gpi.getSec()+ "''");
                    ll_right_audio_dis_id.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Playback is handed to ViewHolderUtils together with the message. The
                            // open_voice action is logged with the message id and sender, unless
                            // the message has no mid or its isBs is "Y".
                            ViewHolderUtils.playAudio(chatAct,gpi.getVc().toString().toString(), msg);
                            if (msg != null && msg.getMid() != null && !"Y".equals(msg.getIsBs())) {
                                ViewHolderUtils.logShareAction(chatAct,msg.getMid(),"open_voice",msg.getOid());
                            }
                        }
                    });

                }


                // A skuId containing "discount" switches the card to the discount block and its
                // detail note. Any other skuId, or none, uses the normal block and the lb_rec_note
                // label.
                if( gpi!=null&&!StringUtils.isEmpty(gpi.getSkuId()) && gpi.getSkuId().contains("discount")) { //判断是否是限时折扣类型
                    ll_discount_right.setVisibility(View.VISIBLE);
                    ll_normal_right.setVisibility(View.GONE);
                    tv_note_right.setText(chatAct.getResources().getString(R.string.lb_discount_detail));
                }else {
                    ll_discount_right.setVisibility(View.GONE);
                    ll_normal_right.setVisibility(View.VISIBLE);
                    tv_note_right.setText(chatAct.getResources().getString(R.string.lb_rec_note));
                }
                // The original price is amount plus cut amount, rounded half-up to two places and
                // turned back into a double, so trailing zeros drop. amt 12.5 with cutAmt 3.25
                // gives 15.75; amt 10 with cutAmt 5 gives 15.0. The charged amount on the next
                // line uses the amount's own toString.
                tv_sale_amout_right.setText(chatAct.getString(R.string.lb_rmb,String.valueOf(
                        new BigDecimal(gpi.getAmt().doubleValue()+gpi.getCutAmt().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue())));
                tv_pay_amout_right.setText(chatAct.getString(R.string.lb_rmb,gpi.getAmt().toString()));
                tv_goods_style_right.setText(gpi.getSkuName());


				// Coin and non-coin orders both let amtTp replace the title, and amtDisp replace
				// the value when amtTp is set. They differ only in the default title: the lb_rmb
				// string for coin orders and 金额 otherwise. Fallback values use intValue, which
				// drops the fraction, so 9.99 shows as 9.
				if (gpi.getIsCoin()!=null&&gpi.getIsCoin().equals("Y")) {
					if(gpi.getAmtTp()!=null) {
						tv_samt_right_title.setText(gpi.getAmtTp());
						if(gpi.getAmtDisp()!=null) {
							tv_samt_right.setText(gpi.getAmtDisp());
						}else {
							tv_samt_right.setText(String.valueOf(gpi.getAmt().intValue()));
						}
					}else {
						tv_samt_right_title.setText(chatAct.getString(R.string.lb_rmb));
						tv_samt_right.setText(String.valueOf(gpi.getAmt().intValue()));
					}
				}else {					
					if(gpi.getAmtTp()!=null) {
						tv_samt_right_title.setText(gpi.getAmtTp());
						if(gpi.getAmtDisp()!=null) {
							tv_samt_right.setText(gpi.getAmtDisp());
						}else {
							tv_samt_right.setText(String.valueOf(gpi.getAmt().intValue()));
						}
					}else {
						tv_samt_right_title.setText("金额");
						tv_samt_right.setText(String.valueOf(gpi.getAmt().intValue()));
					}
				}

                // Quantity and unit are joined by string concatenation, so 2 and kg give 2kg.
                // Without a unit, only the number is shown.
                if(!StringUtils.isEmpty(gpi.getProdUnit())) {
                    tv_cnt_right.setText(gpi.getCnt()+gpi.getProdUnit());
                }else {
                    tv_cnt_right.setText(String.valueOf(gpi.getCnt()));
                }

                // A shipping value equal to the lb_no_post text hides both the recipient block and
                // the postage row. Any other non-empty value shows both. No value keeps the
                // recipient block but hides the postage row.
                if(!StringUtils.isEmpty(gpi.getShipping())) {
                    tv_free_postage_right.setText(gpi.getShipping());
                    if(chatAct.getString(R.string.lb_no_post).equals(gpi.getShipping())) { //如果是无需配送，收件人信息,运费信息都隐藏
                        ll_address_right.setVisibility(View.GONE);
                        ll_free_postage_right.setVisibility(View.GONE);
                    }else {
                        ll_address_right.setVisibility(View.VISIBLE);
                        ll_free_postage_right.setVisibility(View.VISIBLE);
                    }
                }else {
                    tv_free_postage_right.setText("");
                    ll_address_right.setVisibility(View.VISIBLE);
                    ll_free_postage_right.setVisibility(View.GONE);
                }
                // Recipient address, name and phone are always written, empty when missing, so
                // they overwrite the previous order's values in a reused row.
                if(!StringUtils.isEmpty(gpi.getAddr())) {
                    tv_rec_addr_right.setText(gpi.getAddr());
                }else {
                    tv_rec_addr_right.setText("");
                }
                if(!StringUtils.isEmpty(gpi.getuName())) {
                    tv_rec_name_right.setText(gpi.getuName());
                }else {
                    tv_rec_name_right.setText("");
                }
				if(!StringUtils.isEmpty(gpi.getMobile())) {
					tv_rec_tel_right.setText(gpi.getMobile());
				}else {
					tv_rec_tel_right.setText("");
				}
                // The paid-card click listener reads this tag back, so the card must be tagged
                // during every bind.
                ll_pay_right.setTag(gpi);


                // Remark separator and block are shown only when a remark exists, and hidden
                // together otherwise.
                if(TextUtils.isEmpty(gpi.getRemark())) {
                    vv_rec_note_line_right.setVisibility(View.GONE);
                    lln_rec_note_right.setVisibility(View.GONE);
                }else {
                    vv_rec_note_line_right.setVisibility(View.VISIBLE);
                    lln_rec_note_right.setVisibility(View.VISIBLE);
                    tv_rec_note_right.setText(gpi.getRemark());
                }

                // The credited avatar and name come from the current user when payOpenId equals
                // uoid, and from the group's icon and name otherwise. A missing payOpenId or uoid,
                // or a missing image or name, falls back to the placeholder head and the
                // lb_anonymous_user label inside lb_order_by.
                if(!StringUtils.isEmpty(gpi.getPayOpenId())&&!StringUtils.isEmpty(uoid)) { //置显示的头像和名字
                    if(gpi.getPayOpenId().equals(uoid)) {
                        if(user!=null&&user.getImg()!= null) {
                            ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(user.getImg()),
                                    iv_head_order_right, ImageUtil.getHeadOptionsInstance());
                        }else {
                            iv_head_order_right.setImageResource(R.drawable.head_no_c);
                        }

                        if(user!=null&&user.getNm()!=null){
                            tv_order_by_who_right.setText(chatAct.getString(R.string.lb_order_by,user.getNm()));
                        }else {
                            tv_order_by_who_right.setText(chatAct.getString(R.string.lb_order_by,chatAct.getString(R.string.lb_anonymous_user)));
                        }
                    }else {
                        if(gp!=null&&gp.getIco()!= null) {
                            ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(gp.getIco()),
                                    iv_head_order_right, ImageUtil.getHeadOptionsInstance());
                        }else {
                            iv_head_order_right.setImageResource(R.drawable.head_no_c);
                        }

                        if(gp!=null&&gp.getNm()!=null){
                            tv_order_by_who_right.setText(chatAct.getString(R.string.lb_order_by,gp.getNm()));
                        }else {
                            tv_order_by_who_right.setText(chatAct.getString(R.string.lb_order_by,chatAct.getString(R.string.lb_anonymous_user)));
                        }
                    }
                }else {
                    iv_head_order_right.setImageResource(R.drawable.head_no_c);
                    tv_order_by_who_right.setText(chatAct.getString(R.string.lb_order_by,chatAct.getString(R.string.lb_anonymous_user)));
                }

                // Only a payStatus of exactly "Y" counts as paid; any other value, null included,
                // takes the unpaid branch.
                if("Y".equals(gpi.getPayStatus())) {  //已支付

                    if (gpi.getIsCoin()!=null&&gpi.getIsCoin().equals("Y")) {
                        if(gpi.getAmtDisp() !=null){
                            tv_pay_right.setText("已支付  "+gpi.getAmtDisp());
                        } else {
                            tv_pay_right.setText(chatAct.getString(R.string.lb_be_paid_amount,String.valueOf(gpi.getAmt().intValue())));
                        }
                    }else {
                        if(gpi.getAmtDisp() !=null){
                            tv_pay_right.setText("已支付  "+gpi.getAmtDisp());
                        }else {
                            tv_pay_right.setText("已支付  "+String.valueOf(gpi.getAmt().intValue()) + "元");
                        }
                    }
                    // A paid card makes the label inert: no listener and not focusable, enabled or
                    // clickable. The unpaid branch turns these back on only for the payer, since a
                    // reused row may carry them over.
                    tv_pay_right.setTextColor(chatAct.getResources().getColor(R.color.color_ffffff));
                    tv_pay_right.setOnClickListener(null);
                    tv_pay_right.setFocusable(false);
                    tv_pay_right.setEnabled(false);
                    tv_pay_right.setClickable(false);
                    tv_pay_right.setBackground(chatAct.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_pay_right.getLayoutParams();
                    // A non-null shippingNo selects the final label. Discount orders and ordinary
                    // orders show lb_paid, and orders whose prodType is "S" show lb_sended_goods.
                    if(gpi.getShippingNo()!=null) {
                        if(gpi!=null &&!StringUtils.isEmpty(gpi.getSkuId()) && gpi.getSkuId().contains("discount")) { //判断是否是限时折扣类型
                            tv_pay_right.setText(chatAct.getString(R.string.lb_paid));
                        }else if(gpi.getProdType()!=null&&gpi.getProdType().equals("S")) {
                            tv_pay_right.setText(chatAct.getString(R.string.lb_sended_goods));
                        }else {
                            tv_pay_right.setText(chatAct.getString(R.string.lb_paid));
                        }
                        ll_tv_pay_right.setBackground(chatAct.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));
                    }else if(!StringUtils.isEmpty(gpi.getPayOpenId())&&gpi.getPayOpenId().equals(uoid)) {
                        tv_pay_right.setText(chatAct.getString(R.string.lb_be_paid_amount_buyer,String.valueOf(gpi.getAmt().intValue())));
                        ll_tv_pay_right.setBackground(chatAct.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));
                    }else {
                        tv_pay_right.setText(chatAct.getString(R.string.lb_be_paid_amount,String.valueOf(gpi.getAmt().intValue())));
                        tv_pay_right.setBackground(chatAct.getResources().getDrawable(R.drawable.btn_confirm_receive_goods_ff4400));
                        ll_tv_pay_right.setBackground(chatAct.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
                    }

                    // Tapping a paid card opens MyWebAct titled with lb_order_details. The url
                    // extra is added only when the order id is non-empty, and the model is read
                    // from the card's tag set earlier in this bind.
                    ll_pay_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SyGoodsPayInfoModel payInfo = (SyGoodsPayInfoModel)v.getTag();
                            if(payInfo!=null&&"Y".equals(payInfo.getPayStatus())) {
                                Intent intent = new Intent(chatAct, MyWebAct.class);
                                if(payInfo!=null&&!StringUtils.isEmpty(payInfo.getOrderId())) {
                                    intent.putExtra("url", getUrl(chatAct.getString(R.string.http_share_url), payInfo.getOrderId()));
                                }
                                intent.putExtra("title", chatAct.getString(R.string.lb_order_details));
                                chatAct.startActivity(intent);
                            }
                        }
                    });
                }else { //未支付

                    // Unpaid cards show 待支付 with amtDisp when it exists. Otherwise coin orders use
                    // the lb_pls_pay_1 string, and other orders show the truncated amount followed
                    // by 元.
                    if (gpi.getIsCoin()!=null&&gpi.getIsCoin().equals("Y")) {
                        if(gpi.getAmtDisp() !=null){
                            tv_pay_right.setText("待支付  "+gpi.getAmtDisp());
                        } else {
                            tv_pay_right.setText(chatAct.getString(R.string.lb_pls_pay_1,String.valueOf(gpi.getAmt().intValue())));
                        }
                    }else {
                        if(gpi.getAmtDisp() !=null){
                            tv_pay_right.setText("待支付  "+gpi.getAmtDisp());
                        }else {
                            tv_pay_right.setText("待支付  "+String.valueOf(gpi.getAmt().intValue()) + "元");
                        }
                    }
                    tv_pay_right.setTextColor(chatAct.getResources().getColor(R.color.color_ffffff));
                    ll_tv_pay_right.setBackground(chatAct.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
                    // Only the payer gets a live pay button. It is re-enabled because an earlier
                    // bind of a paid order may have disabled it. A tap asks LoadChatDataUtils to
                    // request payment for this order with the group's gno, so gp must be non-null
                    // when the tap happens.
                    if(!StringUtils.isEmpty(gpi.getPayOpenId())&&gpi.getPayOpenId().equals(uoid)){
                        tv_pay_right.setTag(gpi);
                        tv_pay_right.setFocusable(true);
                        tv_pay_right.setEnabled(true);
                        tv_pay_right.setClickable(true);
                        tv_pay_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SyGoodsPayInfoModel payInfo = (SyGoodsPayInfoModel)v.getTag();
                                LoadChatDataUtils.reqGoodsPayOrder(chatAct, gpi, gp.getGno());
                            }
                        });
                        tv_pay_right.setBackground(chatAct.getResources().getDrawable(R.drawable.btn_pay_goods_47ca53));
                    }else { //不是自己付款了
                        tv_pay_right.setBackground(chatAct.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
                        tv_pay_right.setOnClickListener(null);
                        ll_tv_pay_right.setBackground(chatAct.getResources().getDrawable(R.drawable.bd_rc_btm_df9a35));
                    }
                }
				
			}else {
				// Messages from others use the left column, which also shows tag avatars and a
				// sender name.
				ll_msg_left.setVisibility(View.VISIBLE);
                ll_msg_right.setVisibility(View.GONE);

                // Avatar setup matches the right column but uses the left-hand views and the
                // "left" side flag.
                ChatFHeadUtil.setUserAvatar(chatAct,user,gp,msg,groupForbidden,adminIds,"left",iv_head_bg_left,ll_identy_left,iv_identy_left,tv_identy_left,iv_head_left, iv_head_left_f, true, token_type, iv_lt_admin_left);

                addTag(chatAct, msg);

                // The sender name comes first from ChatFHeadUtil's stored nickname for the
                // sender's oid, then from the message's own name.
                String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
                if(!StringUtils.isEmpty(nkm)) {
                    tv_name_left.setText(nkm);
                    tv_name_left.setVisibility(View.VISIBLE);
                }else if(!StringUtils.isEmpty(msg.getNm())) {
                    tv_name_left.setText(msg.getNm());
                    tv_name_left.setVisibility(View.VISIBLE);
                }else {
                    tv_name_left.setText("");
                }

                // A group whose tp is "10" never shows sender names, overriding the choice above.
                // gp must not be null here because getTp is read directly.
                if (gp.getTp().equals("10")) {
                    tv_name_left.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(gpi.getOrderCode())) {
                    tv_order_code_left.setText(chatAct.getString(R.string.lb_order_code,gpi.getOrderCode()));
                }else {
                    tv_order_code_left.setText(chatAct.getString(R.string.lb_order_code,""));
                }

				if(!StringUtils.isEmpty(gpi.getProdName())) {
					tv_ctn_left.setText(gpi.getProdName());

                    // Same two-line measuring and stored show-all state as the right column,
                    // applied to the left-hand name and label. The listener runs only at draw
                    // time, so the visibility set after this block is already in place when it
                    // measures.
                    if(msg != null && msg.getShowAllState() == 0) {
                        tv_ctn_left.getViewTreeObserver().addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {
                                    @Override
                                    public boolean onPreDraw() {
                                        tv_ctn_left.getViewTreeObserver().removeOnPreDrawListener(this);
                                        if(tv_ctn_left.getLineCount() > 2) {
                                            tv_ctn_left.setMaxLines(2);
                                            tv_comment_show_all_left.setVisibility(View.VISIBLE);
                                            tv_comment_show_all_left.setText("全文");
                                            msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                        } else {
                                            tv_comment_show_all_left.setVisibility(View.GONE);
                                            msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                        }
                                        return true;
                                    }
                                });
                    } else {
                        switch (msg.getShowAllState()) {
                            case 1:
                                tv_ctn_left.setMaxLines(2);
                                tv_comment_show_all_left.setVisibility(View.VISIBLE);
                                tv_comment_show_all_left.setText("全文");
                                break;
                            case 2:
                                tv_comment_show_all_left.setVisibility(View.GONE);
                                break;
                            default:
                                tv_ctn_left.getViewTreeObserver().addOnPreDrawListener(
                                        new ViewTreeObserver.OnPreDrawListener() {
                                            @Override
                                            public boolean onPreDraw() {
                                                tv_ctn_left.getViewTreeObserver().removeOnPreDrawListener(this);
                                                if(tv_ctn_left.getLineCount() > 2) {
                                                    tv_ctn_left.setMaxLines(2);
                                                    tv_comment_show_all_left.setVisibility(View.VISIBLE);
                                                    tv_comment_show_all_left.setText("全文");
                                                    msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                                } else {
                                                    tv_comment_show_all_left.setVisibility(View.GONE);
                                                    msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                                }
                                                return true;
                                            }
                                        });
                                break;
                        }
                    }
					tv_ctn_left.setVisibility(View.VISIBLE);

                    // The label keeps the full product name for its tap handler. When the message
                    // has a gmid, the tap also records a MSG_IN trace.
                    tv_comment_show_all_left.setTag(gpi.getProdName());
                    tv_comment_show_all_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String con = v.getTag().toString();
                            if (!StringUtils.isEmpty(con)) {
                                Intent i = new Intent(chatAct, MsgConViewAct.class);
                                i.putExtra("txt", con);
                                chatAct.startActivity(i);
                            }
                            if (msg.getGmid() != null) {
                                Intent intent = new Intent(chatAct, ClickActionTraceService.class);
                                intent.putExtra("act", "MSG_IN");
                                intent.putExtra("ext", msg.getGmid());
                                chatAct.startService(intent);
                            }
                        }
                    });

				}else {
					tv_ctn_left.setText("");
					tv_ctn_left.setOnClickListener(null);
					tv_ctn_left.setVisibility(View.GONE);
				}

                // Only the first order image is loaded, and an empty list hides the picture, as on
                // the right.
                if(gpi.getImgs()!=null&&gpi.getImgs().size()>0) {
                    iv_goods_img_left.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(gpi.getImgs().get(0), iv_goods_img_left,
                            ImageUtil.getImageOptionsInstance());
                }else {
                    iv_goods_img_left.setVisibility(View.GONE);
                }

                // The voice row is reset to hidden on every bind and reopened only when the order
                // carries a voice value.
                ll_left_audio_dis_id.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(gpi.getVc())) {
                    ll_left_audio_dis_id.setVisibility(View.VISIBLE);
                    if(1 == msg.getIsPlay()){
                        iv_left_audio_speeker_id.setImageResource(R.drawable.icon_chat_audio_pause);
                        iv_left_audio_ani.setImageResource(R.drawable.anim_audio_share_speeker);
                        AnimationDrawable dd = (AnimationDrawable) iv_left_audio_ani.getDrawable();
                        dd.start();
                    }else {
                        iv_left_audio_speeker_id.setImageResource(R.drawable.icon_chat_a_p);
                        iv_left_audio_ani.setAnimation(null);
                        iv_left_audio_ani.setImageResource(R.drawable.icon_voice_1);
                    }

                    tv_left_audio_time_id.setText(gpi.getSec()+ "''");
                    ll_left_audio_dis_id.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewHolderUtils.playAudio(chatAct,gpi.getVc().toString().toString(), msg);
                            if (msg != null && msg.getMid() != null&& !"Y".equals(msg.getIsBs())) {
                                ViewHolderUtils.logShareAction(chatAct, msg.getMid(), "open_voice",msg.getOid());
                            }
                        }
                    });
                }

                // Discount detection, the price formula and the amount titles below match the
                // right column step for step.
                if( gpi!=null&&!StringUtils.isEmpty(gpi.getSkuId()) && gpi.getSkuId().contains("discount")) { //判断是否是限时折扣类型
                    ll_discount_left.setVisibility(View.VISIBLE);
                    ll_normal_left.setVisibility(View.GONE);
                    tv_note_left.setText(chatAct.getResources().getString(R.string.lb_discount_detail));
                }else {
                    ll_discount_left.setVisibility(View.GONE);
                    ll_normal_left.setVisibility(View.VISIBLE);
                    tv_note_left.setText(chatAct.getResources().getString(R.string.lb_rec_note));
                }
                // Original price is amount plus cut amount, rounded half-up to two places. amt
                // 12.5 with cutAmt 3.25 shows 15.75 inside lb_rmb.
                tv_sale_amout_left.setText(chatAct.getString(R.string.lb_rmb,String.valueOf(
                        new  BigDecimal(gpi.getAmt().doubleValue()+gpi.getCutAmt().doubleValue()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue())));
                tv_pay_amout_left.setText(chatAct.getString(R.string.lb_rmb,gpi.getAmt().toString()));
                tv_goods_style_left.setText(gpi.getSkuName());

                if (gpi.getIsCoin()!=null&&gpi.getIsCoin().equals("Y")) {
                    if(gpi.getAmtTp()!=null) {
                        tv_samt_left_title.setText(gpi.getAmtTp());
                        if(gpi.getAmtDisp()!=null) {
                            tv_samt_left.setText(gpi.getAmtDisp());
                        }else {
                            tv_samt_left.setText(String.valueOf(gpi.getAmt().intValue()));
                        }
                    }else {
                        tv_samt_left_title.setText(chatAct.getString(R.string.lb_rmb));
                        tv_samt_left.setText(String.valueOf(gpi.getAmt().intValue()));
                    }
                }else {
                    if(gpi.getAmtTp()!=null) {
                        tv_samt_left_title.setText(gpi.getAmtTp());
                        if(gpi.getAmtDisp()!=null) {
                            tv_samt_left.setText(gpi.getAmtDisp());
                        }else {
                            tv_samt_left.setText(String.valueOf(gpi.getAmt().intValue()));
                        }
                    }else {
                        tv_samt_left_title.setText("金额");
                        tv_samt_left.setText(String.valueOf(gpi.getAmt().intValue()));
                    }
                }

                // Quantity is the count followed by the unit when one is set, otherwise the bare
                // count.
                if(!StringUtils.isEmpty(gpi.getProdUnit())) {
                    tv_cnt_left.setText(gpi.getCnt()+gpi.getProdUnit());
                }else {
                    tv_cnt_left.setText(String.valueOf(gpi.getCnt()));
                }
                // Shipping rules match the right column: the lb_no_post text hides address and
                // postage, and no value hides only postage.
                if(!StringUtils.isEmpty(gpi.getShipping())) {
                    tv_free_postage_left.setText(gpi.getShipping());
                    if(chatAct.getString(R.string.lb_no_post).equals(gpi.getShipping())) {  //无需配送
                        ll_address_left.setVisibility(View.GONE);
                        ll_free_postage_left.setVisibility(View.GONE);
                    }else {
                        ll_address_left.setVisibility(View.VISIBLE);
                        ll_free_postage_left.setVisibility(View.VISIBLE);
                    }
                }else {
                    tv_free_postage_left.setText("");
                    ll_address_left.setVisibility(View.VISIBLE);
                    ll_free_postage_left.setVisibility(View.GONE);
                }
                if(!StringUtils.isEmpty(gpi.getAddr())) {
                    tv_rec_addr_left.setText(gpi.getAddr());
                }else {
                    tv_rec_addr_left.setText("");
                }
                if(!StringUtils.isEmpty(gpi.getuName())) {
                    tv_rec_name_left.setText(gpi.getuName());
                }else {
                    tv_rec_name_left.setText("");
                }
				if(!StringUtils.isEmpty(gpi.getMobile())) {
					tv_rec_tel_left.setText(gpi.getMobile());
				}else {
					tv_rec_tel_left.setText("");
				}
                // The left paid-card listener reads this model back from the tag.
                ll_pay_left.setTag(gpi);

                if(TextUtils.isEmpty(gpi.getRemark())) {
                    vv_rec_note_line_left.setVisibility(View.GONE);
                    lln_rec_note_left.setVisibility(View.GONE);
                }else {
                    vv_rec_note_line_left.setVisibility(View.VISIBLE);
                    lln_rec_note_left.setVisibility(View.VISIBLE);
                    tv_rec_note_left.setText(gpi.getRemark());
                }

                // Credited avatar and name follow the same payer rule as the right column, with
                // the same placeholder and anonymous fallbacks.
                if(!StringUtils.isEmpty(gpi.getPayOpenId())&&!StringUtils.isEmpty(uoid)) { //置显示的头像和名字
                    if(gpi.getPayOpenId().equals(uoid)) {
                        if(user!=null&&user.getImg()!= null) {
                            ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(user.getImg()),
                                    iv_head_order_left, ImageUtil.getHeadOptionsInstance());
                        }else {
                            iv_head_order_left.setImageResource(R.drawable.head_no_c);
                        }

                        if(user!=null&&user.getNm()!=null){
                            tv_order_by_who_left.setText(chatAct.getString(R.string.lb_order_by,user.getNm()));
                        }else {
                            tv_order_by_who_left.setText(chatAct.getString(R.string.lb_order_by,chatAct.getString(R.string.lb_anonymous_user)));
                        }
                    }else {
                        if(gp!=null&&gp.getIco()!= null) {
                            ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(gp.getIco()),
                                    iv_head_order_left, ImageUtil.getHeadOptionsInstance());
                        }else {
                            iv_head_order_left.setImageResource(R.drawable.head_no_c);
                        }

                        if(gp!=null&&gp.getNm()!=null){
                            tv_order_by_who_left.setText(chatAct.getString(R.string.lb_order_by,gp.getNm()));
                        }else {
                            tv_order_by_who_left.setText(chatAct.getString(R.string.lb_order_by,chatAct.getString(R.string.lb_anonymous_user)));
                        }
                    }
                }else {
                    iv_head_order_left.setImageResource(R.drawable.head_no_c);
                    tv_order_by_who_left.setText(chatAct.getString(R.string.lb_order_by,chatAct.getString(R.string.lb_anonymous_user)));
                }


                // A left paid card is inert, like the right one. Its label adds a shipment hint:
                // the payer sees 已支付 followed by 待卖家发货, and others see 已支付 followed by 待发货. Each
                // uses amtDisp when present, or else the truncated amount.
                if("Y".equals(gpi.getPayStatus())) {  //已支付


                    tv_pay_left.setTextColor(chatAct.getResources().getColor(R.color.color_ffffff));
                    tv_pay_left.setOnClickListener(null);
                    tv_pay_left.setFocusable(false);
                    tv_pay_left.setEnabled(false);
                    tv_pay_left.setClickable(false);
                    tv_pay_left.setBackground(chatAct.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
                    // A non-null shippingNo replaces the hint with the same final labels as the
                    // right column: lb_sended_goods for prodType "S", and lb_paid otherwise.
                    if(gpi.getShippingNo()!=null) {
                        if(gpi!=null &&!StringUtils.isEmpty(gpi.getSkuId()) && gpi.getSkuId().contains("discount")) { //判断是否是限时折扣类型
                            tv_pay_left.setText(chatAct.getString(R.string.lb_paid));
                        }else if(gpi.getProdType()!=null&&gpi.getProdType().equals("S")) {
                            tv_pay_left.setText(chatAct.getString(R.string.lb_sended_goods));
                        }else {
                            tv_pay_left.setText(chatAct.getString(R.string.lb_paid));
                        }
                        ll_tv_pay_left.setBackground(chatAct.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));
                    }else if(!StringUtils.isEmpty(gpi.getPayOpenId())&&gpi.getPayOpenId().equals(uoid)) {

                        if (gpi.getIsCoin()!=null&&gpi.getIsCoin().equals("Y")) {
                            if(gpi.getAmtDisp() !=null){
                                tv_pay_left.setText("已支付  "+gpi.getAmtDisp()+"  待卖家发货");
                            } else {
                                // Coin orders without amtDisp use the lb_be_paid_amount_buyer
                                // string for the payer and lb_be_paid_amount for others.
                                tv_pay_left.setText(chatAct.getString(R.string.lb_be_paid_amount_buyer,String.valueOf(gpi.getAmt().intValue())));
                            }
                        }else {
                            if(gpi.getAmtDisp() !=null){
                                tv_pay_left.setText("已支付  "+gpi.getAmtDisp()+"  待卖家发货");
                            }else {
                                tv_pay_left.setText("已支付  "+String.valueOf(gpi.getAmt().intValue()) + "元  待卖家发货");
                            }
                        }
                        ll_tv_pay_left.setBackground(chatAct.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));
                    }else {

                        if (gpi.getIsCoin()!=null&&gpi.getIsCoin().equals("Y")) {
                            if(gpi.getAmtDisp() !=null){
                                tv_pay_left.setText("已支付  "+gpi.getAmtDisp()+"   待发货");
                            } else {
                                tv_pay_left.setText(chatAct.getString(R.string.lb_be_paid_amount,String.valueOf(gpi.getAmt().intValue())));
                            }
                        }else {
                            if(gpi.getAmtDisp() !=null){
                                tv_pay_left.setText("已支付  "+gpi.getAmtDisp()+"   待发货");
                            }else {
                                tv_pay_left.setText("已支付  "+String.valueOf(gpi.getAmt().intValue()) + "元 待发货");
                            }
                        }

                        // For non-payers of a paid but unshipped order, the block behind the label
                        // gets the top-rounded highlight background.
                        ll_tv_pay_left.setBackground(chatAct.getResources().getDrawable(R.drawable.bd_rc_top_ff4400));
                    }
                    // Tapping a paid left card opens the order page in MyWebAct, with a url only
                    // when the order id is non-empty.
                    ll_pay_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SyGoodsPayInfoModel payInfo = (SyGoodsPayInfoModel)v.getTag();
                            if(payInfo!=null&&"Y".equals(payInfo.getPayStatus())) {
                                Intent intent = new Intent(chatAct, MyWebAct.class);
                                if(payInfo!=null&&!StringUtils.isEmpty(payInfo.getOrderId())) {
                                    intent.putExtra("url", getUrl(chatAct.getString(R.string.http_share_url), payInfo.getOrderId()));
                                }
                                intent.putExtra("title", chatAct.getString(R.string.lb_order_details));
                                chatAct.startActivity(intent);
                            }
                        }
                    });
                }else { //未支付



                    // Unpaid wording matches the right column: 待支付 with amtDisp, else the
                    // lb_pls_pay_1 string for coin orders, else the truncated amount followed by
                    // 元.
                    if (gpi.getIsCoin()!=null&&gpi.getIsCoin().equals("Y")) {
                        if(gpi.getAmtDisp() !=null){
                            tv_pay_left.setText("待支付  "+gpi.getAmtDisp());
                        } else {
                            tv_pay_left.setText(chatAct.getString(R.string.lb_pls_pay_1,String.valueOf(gpi.getAmt().intValue())));
                        }
                    }else {
                        if(gpi.getAmtDisp() !=null){
                            tv_pay_left.setText("待支付  "+gpi.getAmtDisp());
                        }else {
                            tv_pay_left.setText("待支付  "+String.valueOf(gpi.getAmt().intValue()) + "元");
                        }
                    }
                    tv_pay_left.setTextColor(chatAct.getResources().getColor(R.color.color_ffffff));
                    ll_tv_pay_left.setBackground(chatAct.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
                    // The payer's label becomes a live pay button that asks LoadChatDataUtils for
                    // a payment request in the group's gno. Others get an inert label on the
                    // coloured block.
                    if(!StringUtils.isEmpty(gpi.getPayOpenId())&&gpi.getPayOpenId().equals(uoid)){ //是自己付款
                            tv_pay_left.setTag(gpi);

                            tv_pay_left.setFocusable(true);
                            tv_pay_left.setEnabled(true);
                            tv_pay_left.setClickable(true);

                            tv_pay_left.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SyGoodsPayInfoModel payInfo = (SyGoodsPayInfoModel)v.getTag();
                                    LoadChatDataUtils.reqGoodsPayOrder(chatAct, gpi, gp.getGno());
                                }
                            });

                            tv_pay_left.setBackground(chatAct.getResources().getDrawable(R.drawable.btn_pay_goods_47ca53));
                    }else { //不是自己付款了
                        tv_pay_left.setBackground(chatAct.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
                        tv_pay_left.setOnClickListener(null);
                        ll_tv_pay_left.setBackground(chatAct.getResources().getDrawable(R.drawable.bd_rc_btm_df9a35));
                    }
				}
			}
		}
	
	}

    /**
     * 拼接订单详情页面的url链接地址
     */
    private static String getUrl(String baseUrl, String orderId) {

        // Builds the order page address from the base, a fixed path, the order id as ordid and the
        // stored login token as access_token, each appended as given. For base B, order 42 and
        // token T, the result is B, then the path, then ?ordid=42&access_token=T. The token is
        // read from the xUtils database configured by MyApp.daoConfig on every call.
        StringBuilder url = new StringBuilder(baseUrl);
        url.append("/god/orderSuccess/567923").append("?ordid=").append(orderId)
                .append("&access_token=").append(LoginDao.getToken(x.getDb(MyApp.daoConfig)));
        return url.toString();
    }



}
