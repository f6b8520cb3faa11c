/*
 * A RecyclerView view holder that shows one feed item whose message body is a JSON file
 * description. fillData parses that body into a MyFile and, only when parsing succeeds, binds the
 * avatar, sender name, file name and icon, favourite count and state, and reply rows. It also
 * wires click handlers that open a profile, open the file, share, favourite or start a comment.
 * The host arrives as an untyped Object and is checked with instanceof, so only RecommentAct and
 * BestGroupChatAct receive callbacks such as inputCmt and clickFv. Click handlers read the bound
 * message back from view tags, and updateFv rewrites the ll_fv tag so the favourite state stays
 * current.
 */
package com.dalvadex.shangm.act.recomment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.best.BestGroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.file.OpenFileAct;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.goods.introduce.GoodsIntroduceAct;
import com.dalvadex.shangm.act.publicfunc.adapter.TripImageGridAdapter;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.LinkMovementClickMethod;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.MyFile;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TsRp;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public 	class  RecommentFileView extends RecyclerView.ViewHolder {

	public TextView tv_name;
	public ImageView iv_head;
	public TextView tv_content;
	public View v_line_s;
	public LinearLayout ll_share;
	public LinearLayout ll_discuss;
	public TextView tv_fv_cnt;
	public ImageView iv_fv;
	public LinearLayout ll_replys;
	public ImageView iv_img;
	public LinearLayout ll_url;
	public LinearLayout ll_fv;

	public File file;
	public TripImageGridAdapter tigAdapter;
	public LinearLayout ll_share_fv;
	public LinearLayout ll_bottom;

	/**
	 * These three fields are reassigned on every getMyClickableSpan call. Each reply's spans
	 * capture the listener objects that exist when it is built, so the fields themselves only hold
	 * those of the last reply built.
	 */
	View.OnClickListener replyNameCilck;
	View.OnClickListener relNameCilck;
	View.OnClickListener replyContentCilck;

	/**
	 * Looks up every child view once per holder. Note that tv_content is bound to R.id.tv_con. Any
	 * id missing from the inflated layout leaves its field null, and fillData would then fail on
	 * it.
	 */
	public RecommentFileView(final View view) {
		super(view);
		this.iv_head = (ImageView) view.findViewById(R.id.iv_head);
		this.tv_name = (TextView) view.findViewById(R.id.tv_name);
		this.v_line_s = (View) view.findViewById(R.id.v_line_s);
		this.ll_fv = (LinearLayout) view.findViewById(R.id.ll_fv);
		this.tv_fv_cnt = (TextView) view.findViewById(R.id.tv_fv_cnt);
		this.ll_discuss = (LinearLayout) view.findViewById(R.id.ll_discuss);
		this.ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
		this.iv_fv  = (ImageView) view.findViewById(R.id.iv_fv);
		this.ll_share_fv = (LinearLayout) view.findViewById(R.id.ll_share_fv);
		this.ll_replys = (LinearLayout) view.findViewById(R.id.ll_replys);
		this.iv_img = (ImageView) view.findViewById(R.id.iv_img);
		this.tv_content = (TextView) view.findViewById(R.id.tv_con);
		this.ll_url = (LinearLayout) view.findViewById(R.id.ll_url);
		this.ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
	}
	//file转换成model
	public void fillData(final Object act, final Context context, final GMsg msg,final String uoid,
			final ImageLoader mLoader, final DisplayImageOptions options,final DisplayImageOptions head_options,
						 final int position) {

		// If the message text is empty or fromJson yields null, nothing in the holder is touched,
		// so a recycled row keeps what its previous item bound.
		MyFile myFile = null;
		if (!StringUtils.isEmpty(msg.getMsg()))
			myFile = MyFile.fromJson(msg.getMsg());
		if (myFile != null) {
		final 	DbManager db = x.getDb(MyApp.daoConfig);
			// The tag carries the bound message to the click listener, which reads the oid back
			// from the tag rather than from the captured msg.
			this.iv_head.setTag(msg);
			if(!StringUtils.isEmpty(msg.getImg())){
				mLoader.displayImage( msg.getImg(),iv_head,head_options);
			}else{
				iv_head.setImageResource(R.drawable.head_no);
			}
			this.iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					Intent intent = new Intent(context, FriendInfoAct.class);
					intent.putExtra("oid", gm.getOid());
					context.startActivity(intent);
					// Click tracking with TAP_HEAD_TJ and the sender oid runs only when the
					// message has an oid; the profile still opens either way.
					if(msg.getOid()!=null){
						Intent intent11 = new Intent(context,
								ClickActionTraceService.class);
						intent11.putExtra("act", "TAP_HEAD_TJ");
						intent11.putExtra("ext", msg.getOid());
						context.startService(intent11);
					}
				}
			});

			// setReply rebuilds ll_replys from scratch. The container is hidden when the reply
			// list is null or empty, so a recycled row shows no stale replies.
			if(msg.getRps()!=null &&msg.getRps().size()>0){
				setReply(act,context,uoid,ll_replys,msg.getRps(),position);
				ll_replys.setVisibility(View.VISIBLE);
			}else{
				ll_replys.setVisibility(View.GONE);
			}
			if(msg!=null){
				this.tv_name.setTag(msg);
			}
			// The name is shown and clickable when present. With only an oid, the name is blank
			// but still opens the profile. With neither, the listener is cleared so a recycled row
			// cannot open the previous sender.
			if(!StringUtils.isEmpty(msg.getNm())){
				this .tv_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg gm = (GMsg) v.getTag();
						Intent intent = new Intent(context, FriendInfoAct.class);
						intent.putExtra("oid", gm.getOid());
						context.startActivity(intent);
						if(msg.getOid()!=null){
							Intent intent11 = new Intent(context,
									ClickActionTraceService.class);
							intent11.putExtra("act", "TAP_HEAD_TJ");
							intent11.putExtra("ext", msg.getOid());
							context.startService(intent11);
						}
					}
				});
			this	.tv_name.setText(msg.getNm());
			}else if(!StringUtils.isEmpty(msg.getOid())){
				this .tv_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg gm = (GMsg) v.getTag();
						Intent intent = new Intent(context, FriendInfoAct.class);
						intent.putExtra("oid", gm.getOid());
						context.startActivity(intent);
						if(msg.getOid()!=null){
							Intent intent11 = new Intent(context,
									ClickActionTraceService.class);
							intent11.putExtra("act", "TAP_HEAD_TJ");
							intent11.putExtra("ext", msg.getOid());
							context.startService(intent11);
						}
					}
				});
				this .tv_name.setText("");
			}
			else {
				this .tv_name.setOnClickListener(null);
				this .tv_name.setText("");
			}

			// The file row is clickable only when urlName is non-empty and passes
			// StringUtils.isHttp2; otherwise the listener is cleared.
			if(!StringUtils.isEmpty(myFile.getUrlName()) &&StringUtils.isHttp2(myFile.getUrlName())) {
				final  MyFile file1=myFile;
				this.ll_url.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The message gmid is copied onto the shared MyFile before both are passed
						// to OpenFileAct as serializable extras. The change stays on file1 for
						// later clicks.
						if (!StringUtils.isEmpty(msg.getGmid())){
							file1.setGmid(msg.getGmid());
						}
						Intent intent = new Intent(context, OpenFileAct.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("file", file1);
						bundle.putSerializable("gMsg", msg);
						intent.putExtras(bundle);
						context.startActivity(intent);
						// Open-file logging and TJ_IN tracking are skipped when the host is
						// GoodsIntroduceAct.
						if(!(act instanceof GoodsIntroduceAct)){
							logShareAction(context,msg.getMid(),"open_file",msg.getOid());
							if(msg.getMid()!=null){
								Intent intent11 = new Intent(context,
										ClickActionTraceService.class);
								intent11.putExtra("act", "TJ_IN");
								intent11.putExtra("ext", msg.getMid());
								context.startService(intent11);
							}
						}
					}
				});
			}else{
				this.ll_url.setOnClickListener(null);
			}
			if(!StringUtils.isEmpty(myFile.getNm())){
				this.tv_content.setText(myFile.getNm());
			}
			else
				this.tv_content.setText("");
			if (!StringUtils.isEmpty(myFile.getIcon())) {
				mLoader.displayImage(myFile.getIcon(),iv_img,options);
			}else{
				iv_img.setImageResource(R.drawable.empty);
			}

			tv_fv_cnt.setTag(msg);
			// Counts below 10000 are shown exactly. Larger counts are integer-divided by 10000 and
			// formatted with lb_start_more_million; for example, 23456 becomes 2.
			if (msg.getFvr() < 10000)
				tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
			else {
				Long fcnt = msg.getFvr()/ 10000;
				tv_fv_cnt
						.setText(context.getString(R.string.lb_start_more_million,
								fcnt + ""));
			}
			iv_fv.setTag(msg);
			if ("Y".equals(msg.getBf())) {
				iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
			} else {
				iv_fv.setImageResource(R.drawable.icon_chat_fv);
			}
			this.ll_fv.setTag(msg);
			// Acts only while the message is not yet favourited. updateFv increments the count and
			// sets bf to "Y" before the label is redrawn, so the new count shows and any repeat
			// tap does nothing.
			ll_fv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					if (!"Y".equals(gm.getBf())) {
						updateFv(gm, position, act, context);
						iv_fv
								.setImageResource(R.drawable.icon_chat_fv_active);
						if (tv_fv_cnt != null) {

							if (gm.getFvr() < 10000)
								tv_fv_cnt
										.setText(String.valueOf(gm.getFvr()));
							else {
								Long fcnt = gm.getFvr() / 10000;
								tv_fv_cnt
										.setText(context.getString(
												R.string.lb_start_more_million,
												fcnt + ""));
							}
						}
					}

				}
			});
			this.ll_share.setTag(msg);
			ll_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					// Sharing is ignored for messages without a mid, since ShareForPullAct
					// receives the whole message as the share payload.
					if(!StringUtils.isEmpty(gm.getMid())){
					Intent intent = new Intent(context, ShareForPullAct.class);
					intent.putExtra("msg", gm);
					intent.putExtra("type", "SHARE_TYPE_MSG");
					context.startActivity(intent);}
				}

			});
			this.ll_discuss.setTag(msg);
			ll_discuss.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// A stored login whose token_type is "anony" is sent to the login screen. Any
					// other login, or none, opens comment input instead.
					String token_type = null;
					LoginResponse loginResponse = LoginDao.getLoginInfo(db);
					if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
						token_type = loginResponse.getToken_type();
					}
					if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
						IntentUtils.enterLogin(context);
					} else {
						// The on-screen y position of the tapped view goes to inputCmt with a null
						// reply. This marks a top-level comment, whereas replyContentCilck passes
						// the tapped reply.
						int[] location = new int[2];
						view.getLocationOnScreen(location);
						if (act instanceof RecommentAct) {
							RecommentAct recommentFmt = (RecommentAct) act;
							recommentFmt .inputCmt(null, position,view,
									location[1]);
						} else if (act instanceof BestGroupChatAct) {
							BestGroupChatAct bestGroupChatAct= (BestGroupChatAct) act;
							bestGroupChatAct .inputCmt(null, position,view,
									location[1]);
						}
					}
				}

			});
			// Only GoodsIntroduceAct hosts hide the bottom action bar here.
			if (act instanceof GoodsIntroduceAct) {
				ll_bottom.setVisibility(View.GONE);
			} else if (act instanceof BestGroupChatAct) {}
			this.v_line_s.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates one list_item_comment_reply row per reply, in list order, into ll. The rows are
	 * removed first so that rebinding does not stack them. Each row's TextView is tagged with its
	 * TsRp, and the span and long-click listeners read the reply from that tag.
	 */
	private void setReply(final Object act, final Context context, String uoid, LinearLayout ll, List<TsRp> rps,
						  final int position) {
		int size = rps.size();
		ll.removeAllViews();
		for (int i = 0; i < size; i++) {
			final TsRp rp = rps.get(i);
			// A null entry ends the loop, so any replies after it are not shown.
			if (rp == null) {
				break;
			}
			final int finalI = i;
			View vReply = LayoutInflater.from(context).inflate(
					R.layout.list_item_comment_reply, null);
			TextView tv_reply = (TextView) vReply.findViewById(R.id.tv_reply);
			tv_reply.setTag(rp);
			// A reply with empty text gets no span text but still gets the movement method and
			// long-click handler. The logged-in user is reloaded from the database for each reply.
			if (!StringUtils.isEmpty(rp.getTxt())) {
				final DbManager db = x.getDb(MyApp.daoConfig);
				final LoginUser loginUser = UserProfileDao.getLoginUserInfo(db);
				tv_reply.setText(getMyClickableSpan(rp, position, i, act, context,loginUser));
			}
			// The movement method lets taps on the ClickableSpans reach their listeners instead of
			// being treated as plain text.
			tv_reply.setMovementMethod(LinkMovementClickMethod.getInstance());
			// A long press in RecommentAct opens showClickCommentDialog with the reply, the item
			// position and the reply index. Returning false leaves the event unconsumed.
			tv_reply.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					TsRp tsRp = (TsRp) view.getTag();
					if (act instanceof RecommentAct) {
						RecommentAct recommentFmt = (RecommentAct) act;
						recommentFmt.showClickCommentDialog(tsRp, position,
								finalI);
					} else if (act instanceof BestGroupChatAct) {
					}
					return false;
				}
			});
			ll.addView(vReply);
		}
	}

	/**
	 * Builds the reply text. When the reply targets another person (oidRel and mnRel both
	 * non-null), the text is name + lb_comment_reply + target name + "：" + text. Otherwise it is
	 * name + "：" + text. Each name resolves to lb_mine when its oid equals the logged-in uoid,
	 * otherwise to the local contact's note, otherwise to the name carried by the reply.
	 */
	private SpannableString getMyClickableSpan(TsRp rp, final int position, final int i, final Object act, final Context context, LoginUser loginUser) {
		String content;
		String nm=null;
		String nmRel=null;
		if (rp != null
				&& (rp.getOidRel() != null && rp.getMnRel() != null)) {
			if (loginUser != null && !StringUtils.isEmpty(loginUser.getUoid())
					&& !StringUtils.isEmpty(rp.getOid())
					&& loginUser.getUoid().equals(rp.getOid())) {
				nm = context.getString(R.string.lb_mine);
			} else {
				final DbManager db = x.getDb(MyApp.daoConfig);
					Contact contact = ContactDao.getContactByOid(db, rp.getOid());
					if (contact != null) {
						if (contact.getNote() != null)
							nm = contact.getNote();
						else
							nm = rp.getMn();
					} else
						nm = rp.getMn();

			}
			if (loginUser != null && !StringUtils.isEmpty(loginUser.getUoid())
					&& !StringUtils.isEmpty(rp.getOidRel())
					&& loginUser.getUoid().equals(rp.getOidRel())) {
				nmRel = context.getString(R.string.lb_mine);
			} else {

					final DbManager db = x.getDb(MyApp.daoConfig);
					Contact contact = ContactDao.getContactByOid(db, rp.getOidRel());
					if (contact != null) {
						if (contact.getNote() != null)
							nmRel = contact.getNote();
						else
							nmRel = rp.getMnRel();
					} else
						nmRel = rp.getMnRel();

			}

			// The span offsets below assume lb_comment_reply is two characters long, since the
			// target name starts at name_end+2.
			content = nm+context.getString(R.string.lb_comment_reply)+nmRel+"："+rp.getTxt();
		} else {
			if (loginUser != null && !StringUtils.isEmpty(loginUser.getUoid())
					&& !StringUtils.isEmpty(rp.getOid())
					&& loginUser.getUoid().equals(rp.getOid())) {
				nm = context.getString(R.string.lb_mine);
			} else {
				final DbManager db = x.getDb(MyApp.daoConfig);
					Contact contact = ContactDao.getContactByOid(db, rp.getOid());
					if (contact != null) {
						if (contact.getNote() != null)
							nm = contact.getNote();
						else
							nm = rp.getMn();
					} else
						nm = rp.getMn();

			}
			content =nm+"："+ rp.getTxt();
		}
		SpannableString spanableInfo = new SpannableString(content);

		// These listeners take the reply from the clicked view's tag, set by setReply, rather than
		// from the rp parameter.
		replyNameCilck = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TsRp rp = (TsRp) v.getTag();
				Intent intent = new Intent(context, FriendInfoAct.class);
				intent.putExtra("oid",rp.getOid());
				context.startActivity(intent);
			}
		};
		relNameCilck = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TsRp rp = (TsRp) v.getTag();
				Intent intent = new Intent(context, FriendInfoAct.class);
				intent.putExtra("oid",rp.getOidRel());
				context.startActivity(intent);
			}
		};
		replyContentCilck = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TsRp rp = (TsRp) view.getTag();
				int[] location = new int[2];
				view.getLocationOnScreen(location);


				if (act instanceof RecommentAct) {
					RecommentAct recommentFmt = (RecommentAct) act;
					recommentFmt.inputCmt(rp, position, view,
							location[1]);
				} else if (act instanceof BestGroupChatAct) {

				}
			}
		};
		// Worked example: with nm "Ann", a two-character reply word, and nmRel "Bob", the name
		// span covers 0..3 and the target span covers 5..8. The content span then runs from 8 to
		// the end, including the "：".
		if (rp != null
				&& (rp.getOidRel() != null && rp.getMnRel() != null)){

			int name_start = 0;
			int name_end = nm.length();

			spanableInfo.setSpan(new RecommentMapView.Clickable(replyNameCilck), name_start, name_end,

					spanableInfo.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击事件

			spanableInfo.setSpan(

					new ForegroundColorSpan(context.getResources().getColor(

							R.color.color_576b95)), name_start,

					name_end, spanableInfo.SPAN_INCLUSIVE_EXCLUSIVE);

			int rel_name_start = name_end+2;
			int rel_name_end = name_end+2+nmRel.length();

			spanableInfo.setSpan(new RecommentMapView.Clickable(relNameCilck), rel_name_start, rel_name_end,

					spanableInfo.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击事件

			spanableInfo.setSpan(

					new ForegroundColorSpan(context.getResources().getColor(

							R.color.color_576b95)), rel_name_start,

					rel_name_end, spanableInfo.SPAN_INCLUSIVE_EXCLUSIVE);

			spanableInfo.setSpan(new RecommentMapView.Clickable(replyContentCilck), name_end+2+nmRel.length(), content.length(),

					spanableInfo.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击事件

			spanableInfo.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.color_000000)), name_end+2+nmRel.length(),
					content.length(), spanableInfo.SPAN_INCLUSIVE_EXCLUSIVE);
			return spanableInfo;
		}
		else{
			// With no target, the name covers 0..nm.length(), and the content span starts right
			// after it, including the "：". For "Ann：hi", the name covers 0..3 and the content
			// covers 3..6.
			int name_start = 0;
			int name_end = nm.length();

			spanableInfo.setSpan(new RecommentMapView.Clickable(replyNameCilck), name_start, name_end,

					spanableInfo.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击事件

			spanableInfo.setSpan(

					new ForegroundColorSpan(context.getResources().getColor(

							R.color.color_576b95)), name_start,

					name_end, spanableInfo.SPAN_INCLUSIVE_EXCLUSIVE);

			spanableInfo.setSpan(new RecommentMapView.Clickable(replyContentCilck), name_end, content.length(),

					spanableInfo.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置点击事件

			spanableInfo.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.color_000000)), name_end,
					content.length(), spanableInfo.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return spanableInfo;
	}

	/**
	 * Increments the favourite count and sets bf to "Y" on gm itself. The holder's views and the
	 * ll_fv tag are refreshed only when the tag still holds a message with the same non-empty
	 * gmid, meaning the row has not been rebound to another item. RecommentAct is then told
	 * through clickFv.
	 */
	public void updateFv(GMsg gm, int position, Object act, Context context) {
		gm.setFvr(gm.getFvr() + 1);
		gm.setBf("Y");
		GMsg msg = (GMsg) this.ll_fv.getTag();
		if (msg != null) {
			if (!StringUtils.isEmpty(gm.getGmid()) && gm.getGmid().equals(msg.getGmid())) {
				ll_fv.setTag(gm);
				if (iv_fv != null) {
					iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
				}
				if (tv_fv_cnt != null) {
					if (gm.getFvr() < 10000)
						tv_fv_cnt.setText(String.valueOf(gm.getFvr()));
					else {
						Long fcnt = gm.getFvr() / 10000;
						tv_fv_cnt.setText(context.getString(R.string.lb_start_more_million, fcnt + ""));
					}
				}

			}
		}

		if (act instanceof RecommentAct) {
			RecommentAct recommentFmt = (RecommentAct) act;
			recommentFmt.clickFv(gm, position);
		} else if (act instanceof BestGroupChatAct) {

		}
	}
	/**
	 * Starts LogShareService with the message id, the action type and, when present, the target
	 * id. Nothing is sent when the message id is empty.
	 */
	private void logShareAction(Context context,String lm, String tp, String tid) {
		if (!StringUtils.isEmpty(lm)) {
			Intent intent = new Intent(context, LogShareService.class);
			intent.putExtra("mid", lm);
			intent.putExtra("tp", tp);
			if (tid != null) {
				intent.putExtra("tid", tid);
			}
			context.startService(intent);
		}
	}
	/**
	 * A ClickableSpan that forwards clicks to a wrapped View.OnClickListener. The spans in
	 * getMyClickableSpan are built with RecommentMapView.Clickable.
	 */
	static class Clickable extends ClickableSpan implements
			View.OnClickListener {

		private final View.OnClickListener mListener;


		public Clickable(View.OnClickListener l){

			mListener = l;

		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// The superclass applies the link colour and underline; the underline is then turned
			// off so only the colour marks the span.
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}
}
