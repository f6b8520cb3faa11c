/*
 * Runs a football shoot-or-save mini-game as overlays inside the chat screen's rl_main container.
 * createFootballView inflates the pitch, fills the kicker and group cards from shakeModel, and
 * picks a shooter or defender layout from isShot. Path animators move the ball and goalkeeper to
 * one of six cells in a 3×2 grid. aniSuperise and createSupriseView play timed reward sequences
 * with Handler callbacks and then call catchBallAni. catchBallAni shows a result tip through
 * footballTipView, and hideFootballTipView may then enter another group's room. context, rl_main,
 * shakeModel, gp, width and mApp are shared fields that must be assigned before these methods run.
 */
package com.dalvadex.shangm.act.chat.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.football.FootballGridAdapter;
import com.dalvadex.shangm.act.chat.mssagefunc.football.FootballGridView;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.view.MarqueTextView;
import com.dalvadex.shangm.act.view.RoundRectCornerImageView;
import com.dalvadex.shangm.app.AppManager;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.ShakeModel;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.SoundPlayUtils;

import java.util.ArrayList;

/**
 * Holds a single game's view references and flags; the caller assigns context, rl_main,
 * shakeModel, gp and width directly through the public fields.
 */
public class GameViewUtils {
	public ChatAct context;
	public LayoutInflater mInflater;
	public View footballView ;
	public FootballGridView football_view ; 
	public ShakeModel shakeModel ;
	/**
	 * Cell the player chose as defender; catchBallAni compares it with shakeModel.getPos() to
	 * choose between the "fang_s" and "fang_fail" tips.
	 */
	public String catchPos;
	//足球界面页面
	public ImageView iv_fooball_bg,football_cancel,iv_football,football_tao,football_long,iv_football_player; 
	public RoundRectCornerImageView foot_gp_header,foot_player_header;
	public TextView foot_gp_title,foot_gp_name,foot_gp_cnt,foot_gp_prods,foot_player_title,foot_player_name,foot_player_shot,foot_player_goal;
	public FrameLayout fl_from_gp;
	public LinearLayout ll_player_info;
	
	/**
	 * Cleared when the overlay is cancelled or the result tip is hidden, and set to true again
	 * just before an automatic jump to another room.
	 */
	public boolean isShake;
	/**
	 * Read by the banner and player-card click handlers to ignore taps; catchBallAni's delayed
	 * runnable resets it to false.
	 */
	public boolean catching;
	public MyApp mApp;
	public GroupForbidden forbidden;
	public SyLR gp;
	/**
	 * "Y" selects the shooter layout; any other value, including null, selects the defender
	 * layout.
	 */
	public String isShot;
	public boolean movingBall =false ;
	/**
	 * Set on the first banner tap and never cleared by any method here, so later banner taps are
	 * ignored while it stays true.
	 */
	public boolean enterLring ;
	/**
	 * Raised and lowered around a synchronous activity start, so it only blocks re-entry during
	 * that one call.
	 */
	public boolean enterPlayInfoing ;
	public FrameLayout rl_main ;
	
	/**
	 * Frame animation running on football_long; stopFootballLongAni stops it.
	 */
	public AnimationDrawable animationDrawable;
	
	/**
	 * Needs context, rl_main, shakeModel and gp assigned beforehand, because each one is
	 * dereferenced while the views are built and filled.
	 */
	public void createFootballView(String isShot,MyApp mApp){
		this.isShot = isShot;
		// A null argument keeps the mApp stored earlier; the flag on the next line is still
		// written through the parameter.
		if(mApp!=null){
			this.mApp = mApp;
		}
		// Marks that a game result is on screen; hideFootballTipView sets it back to false.
		mApp.showActFootballResult=true;
		mInflater = LayoutInflater.from(context); 
		footballView =  mInflater.inflate(R.layout.ll_football_view, null);
		football_view = (FootballGridView) footballView.findViewById(R.id.football_view);
		iv_fooball_bg = (ImageView) footballView.findViewById(R.id.iv_fooball_bg);
		football_cancel = (ImageView) footballView.findViewById(R.id.football_cancel);
		iv_football = (ImageView) footballView.findViewById(R.id.iv_football);
		football_tao = (ImageView) footballView.findViewById(R.id.football_tao);
		football_long = (ImageView) footballView.findViewById(R.id.football_long);
		iv_football_player = (ImageView) footballView.findViewById(R.id.iv_football_player);
		fl_from_gp = (FrameLayout) footballView.findViewById(R.id.fl_from_gp);
		foot_gp_header = (RoundRectCornerImageView) footballView.findViewById(R.id.foot_gp_header);
		foot_gp_title = (TextView) footballView.findViewById(R.id.foot_gp_title);
		foot_gp_name = (TextView) footballView.findViewById(R.id.foot_gp_name);
		foot_gp_cnt = (TextView) footballView.findViewById(R.id.foot_gp_cnt);
		foot_gp_prods = (MarqueTextView) footballView.findViewById(R.id.foot_gp_prods);
		ll_player_info = (LinearLayout) footballView.findViewById(R.id.ll_player_info);
		foot_player_header = (RoundRectCornerImageView) footballView.findViewById(R.id.foot_player_header);
		foot_player_title = (TextView) footballView.findViewById(R.id.foot_player_title);
		foot_player_name = (TextView) footballView.findViewById(R.id.foot_player_name);
		foot_player_shot = (TextView) footballView.findViewById(R.id.foot_player_shot);
		foot_player_goal = (TextView) footballView.findViewById(R.id.foot_player_goal);
		
		// The overlay sits on top of the chat content; the cancel button and hideFootballView
		// remove this same view.
		rl_main.addView(footballView);
		// Passing null still marks the view long-clickable, so long presses on the overlay are
		// consumed instead of reaching the chat beneath.
		footballView.setOnLongClickListener(null);
		// Three columns give the 3×2 grid whose cells 1 to 6 match the pos values used by the path
		// animators.
		football_view.setNumColumns(3);
		FootballGridAdapter tigAdapter = new FootballGridAdapter(context,this);
		football_view.setAdapter(tigAdapter);
		ImageLoader.getInstance().displayImage("http://files.example/game_bg.jpg", iv_fooball_bg, ImageUtil.getGameBgOptionsInstance());
		ImageLoader.getInstance().displayImage("http://files.example/shemen_03@2x.png", iv_football_player, ImageUtil.getGamePlayerBgOptionsInstance());
		
		
		// Shooter layout: hides the goalkeeper and the group banner and starts the long-shot frame
		// animation. The score label is capped, so a score of 123456 shows "我(积分99999+)" and a
		// score of 500 shows "我(积分500)".
		if(isShot !=null && isShot.equals("Y")){
			football_tao.setVisibility(View.GONE);
			fl_from_gp.setVisibility(View.GONE);
			football_long.setImageResource(R.drawable.football_long_shot_ani); 
			animationDrawable = (AnimationDrawable) football_long.getDrawable();  
			animationDrawable.start();  
			if(shakeModel.getKickUsr() !=null){
				if(shakeModel.getKickUsr().getScore()>99999){
					foot_player_title.setText("我(积分99999+)");
				}else{
					foot_player_title.setText("我(积分"+shakeModel.getKickUsr().getScore()+")");
				}
				
			}
			
			ll_player_info.setBackground(context.getResources().getDrawable(R.drawable.football_play_info_bg));
			foot_player_title.setBackground(context.getResources().getDrawable(R.drawable.football_play_info_bg));
		}else{
			fl_from_gp.setVisibility(View.VISIBLE);
			createFromGpViewAni(fl_from_gp); 
			if(shakeModel.getKickUsr().getScore()>99999){
				foot_player_title.setText("对手(积分99999+)");
			}else{
				foot_player_title.setText("对手(积分"+shakeModel.getKickUsr().getScore()+")");
			}
			
			ll_player_info.setBackground(context.getResources().getDrawable(R.drawable.football_play_info_bg_red));
			foot_player_title.setBackground(context.getResources().getDrawable(R.drawable.football_play_info_bg_red));
			
			football_long.setImageResource(R.drawable.football_long_fang_ani); 
			animationDrawable = (AnimationDrawable) football_long.getDrawable();  
			animationDrawable.start();  
			
			
			
			// The banner stays visible only when the kicker's group exists and its gno differs
			// from the current gp; for the same group, or when there is no group, it is hidden.
			if(shakeModel !=null){
				if(shakeModel.getGrp() !=null ){
					if(shakeModel.getGrp().getGno() !=null  && shakeModel.getGrp().getGno().equals(gp.getGno())){
						fl_from_gp.setVisibility(View.GONE);
					}else{
						fl_from_gp.setVisibility(View.VISIBLE);
						
						if(shakeModel.getGrp() !=null && shakeModel.getGrp().getImg() !=null ){
							foot_gp_header.setVisibility(View.VISIBLE);
							 ImageLoader.getInstance().displayImage(shakeModel.getGrp().getImg(), foot_gp_header, ImageUtil.getHeadOptionsInstance());
						}else{
							foot_gp_header.setVisibility(View.INVISIBLE);
						}
						
						if(shakeModel.getGrp() !=null && shakeModel.getGrp().getNm() !=null ){
							foot_gp_name.setVisibility(View.VISIBLE);
							foot_gp_name.setText(shakeModel.getGrp().getNm());
						}else{
							foot_gp_name.setVisibility(View.INVISIBLE);
						}
						if(shakeModel.getGrp() !=null && shakeModel.getGrp().getPc() !=null ){
							foot_gp_cnt.setVisibility(View.VISIBLE);
							foot_gp_cnt.setText("社群人数："+shakeModel.getGrp().getPc());
						}else{
							foot_gp_cnt.setVisibility(View.INVISIBLE);
						}
						// Prize names are joined with " / ", so ["A","B","C"] shows "奖品：A / B /
						// C"; a single item is used as is, and a null or empty list hides the
						// line.
						if(shakeModel.getGrp() !=null && shakeModel.getGrp().getProds() !=null && shakeModel.getGrp().getProds().size()>0 ){
							String str = "";
							String tempStr = "";
							if(shakeModel.getGrp().getProds().size()==1){
								str = shakeModel.getGrp().getProds().get(0);
							}else{
								for(int i=0;i<shakeModel.getGrp().getProds().size();i++){
									if(i==0){
										str = shakeModel.getGrp().getProds().get(0);
									}else{
										tempStr = shakeModel.getGrp().getProds().get(i);
										str=str+" / "+tempStr;
									}
								}
							}
							foot_gp_prods.setVisibility(View.VISIBLE);
							foot_gp_prods.setText("奖品："+str);
							// Marquee scrolling only runs while the TextView is selected and
							// focusable; a repeat limit of -1 makes it loop indefinitely.
							foot_gp_prods.setEnabled(true);
							foot_gp_prods.setEllipsize(TextUtils.TruncateAt.MARQUEE);
							foot_gp_prods.setHorizontallyScrolling(true);
							foot_gp_prods.setMarqueeRepeatLimit(-1);
							foot_gp_prods.setSelected(true);
							foot_gp_prods.setFocusable(true);
							foot_gp_prods.setFocusableInTouchMode(true);
						}else{
							foot_gp_prods.setVisibility(View.GONE);
						}
					}
				}else{
					fl_from_gp.setVisibility(View.GONE);
				}
			}else{
				fl_from_gp.setVisibility(View.GONE);
			}
		}
		
		// Each kicker field becomes INVISIBLE when its data is missing; unlike GONE, INVISIBLE
		// keeps the card's layout space.
		if(shakeModel !=null){
			if(shakeModel.getKickUsr() !=null &&  shakeModel.getKickUsr().getImg() !=null ){
				foot_player_header.setVisibility(View.VISIBLE);
				 ImageLoader.getInstance().displayImage(shakeModel.getKickUsr().getImg(), foot_player_header, ImageUtil.getHeadOptionsInstance());
			}else{
				foot_player_header.setVisibility(View.INVISIBLE);
			}
			
			if(shakeModel.getKickUsr() !=null && shakeModel.getKickUsr().getNm() !=null){
				foot_player_name.setVisibility(View.VISIBLE);
				foot_player_name.setText(shakeModel.getKickUsr().getNm());
			}else{
				foot_player_name.setVisibility(View.INVISIBLE);
			}
			if(shakeModel.getKickUsr() !=null){
				foot_player_shot.setVisibility(View.VISIBLE);
				foot_player_shot.setText("射门"+shakeModel.getKickUsr().getShootCnt()+"次");
			}else{
				foot_player_shot.setVisibility(View.INVISIBLE);
			}
			if(shakeModel.getKickUsr() !=null){
				foot_player_goal.setVisibility(View.VISIBLE);
				foot_player_goal.setText("进球"+shakeModel.getKickUsr().getGoalCnt()+"次");
			}else{
				foot_player_goal.setVisibility(View.INVISIBLE);
			}
			
			// The card scales in every time shakeModel is present, in both layouts.
			createPlayerViewAni(ll_player_info);
			
		}
		// Entering a room first calls finishFirstGpActivity on AppManager, then opens the kicker's
		// group by its gno.
		fl_from_gp.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!catching && !enterLring && shakeModel.getGrp() !=null && shakeModel.getGrp().getGno() !=null){
					enterLring = true;
					AppManager.getAppManager().finishFirstGpActivity();
					LoadChatDataUtils.enterRoom(context, shakeModel.getGrp().getGno());
				}
			}
		});
		
		// A shooter opens the goods screen for the current group; a defender opens the kicker's
		// profile by oid.
		ll_player_info.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!catching &&  !enterPlayInfoing){
					enterPlayInfoing = true;
					if(isShot !=null && isShot.equals("Y")){
						IntentUtils.entoGoods(context, gp, forbidden,null);
					}else{
						Intent intent = new Intent(context,FriendInfoAct.class);
						intent.putExtra("oid", shakeModel.getKickUsr().getOid());
						context.startActivity(intent);
					}
					enterPlayInfoing = false;
				}
			}
		});
		
		
		// Only removes the overlay and clears isShake; mApp.showActFootballResult stays true until
		// a tip is hidden.
		football_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_main.removeView(footballView);
				isShake = false;
			}
		});
		
		
	}
	
	/**
	 * Grows the card from zero to full size around its own centre over 1000 ms.
	 */
	public static void createPlayerViewAni(LinearLayout ll_player_info){
		ScaleAnimation animation = new ScaleAnimation(0, 1.0f, 0, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		ll_player_info.startAnimation(animation);
	}
	
	/**
	 * Same 1000 ms centred scale-in, applied to the group banner.
	 */
	public static void createFromGpViewAni(FrameLayout fl_from_gp){
		ScaleAnimation animation = new ScaleAnimation(0, 1.0f, 0, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		fl_from_gp.startAnimation(animation);
	}
	
	/**
	 * Resolves a defence 2500 ms later on the looper of the thread that calls it. The delay leaves
	 * time for the ball animation, and catchPos must be set before it fires.
	 */
	public void catchBallAni(){
		Handler handler  =  new  Handler(); 
		Runnable r  =  new  Runnable()  {
			@Override
			public void run() {
				hideFootballView();
				movingBall = false;
				// A null getPos() or catchPos always counts as a miss and shows "fang_fail".
				if(shakeModel.getPos() !=null && catchPos !=null && catchPos.equals(shakeModel.getPos())){
					footballTipView(context,"fang_s");
				}else{
					footballTipView(context,"fang_fail");
				}
				catching = false;
			}
		};
		handler.postDelayed(r, 2500);
	}
	
	
	public int mSurpirseAudio;
	public SoundPool mSurpirseSoundPool ;
	public int mbigSurpirseAudio;
	public SoundPool mbigSurpirseSoundPool ;
	private FrameLayout fl_surprise;
	private View surpriseView ;
	private LayoutInflater surpriseInflater;
	/**
	 * Without surprise images the game resolves at once. When suprisePos is "100", all six cells
	 * receive rewards and they are always shown. Otherwise suprisePos must be a numeric cell, and
	 * it is shown only when it equals clickPos: suprisePos "4" with clickPos "4" shows it, while
	 * clickPos "2" goes straight to catchBallAni.
	 */
	public void aniSuperise(ShakeModel shakeModel, String clickPos){
		if(shakeModel.getSuprisePosImg() ==null){
			catchBallAni();
		}else{
			 ArrayList<PointF> pointsA = new ArrayList<PointF>();
			 // Cleared by createSupriseView, either at once when nothing is shown or when its
			 // surprise overlay is removed.
			 surprising = true;
			if(shakeModel.getSuprisePos().equals("100")){
				for (int i = 0; i < 6; i++) {
					pointsA.add(getFootballSuprisePos(i+1));
				}
				createSupriseView(shakeModel,pointsA,true);
			}else{
				pointsA.add(getFootballSuprisePos(Integer.parseInt(shakeModel.getSuprisePos())));
				if(shakeModel.getSuprisePos().equals(clickPos)){
					createSupriseView(shakeModel,pointsA,true);
				}else{
					createSupriseView(shakeModel,pointsA,false);
				}
			}
		}
	}
	
	/**
	 * Every path ends in catchBallAni, so the result tip always follows the surprise. In the
	 * all-cells path, the big image shows at 0 ms, the six reveals run at 3000, 5000 and so on up
	 * to 13000 ms, and each reveal's sound follows 1500 ms later. The image is removed and
	 * catchBallAni is called at 16000 ms, so the tip appears at 18500 ms. The surprise overlay is
	 * also removed at 18500 ms.
	 */
	public void createSupriseView(final ShakeModel gm, final ArrayList<PointF> pointArr , Boolean choose ){
		if(choose){
			surpriseInflater = LayoutInflater.from(context); 
			surpriseView =  surpriseInflater.inflate(R.layout.game_surprise_view, null);
			fl_surprise = (FrameLayout) surpriseView.findViewById(R.id.fl_surprise);
			rl_main.addView(surpriseView);
			// A null listener still makes the overlay clickable, so taps during the sequence do
			// not reach the views underneath.
			surpriseView.setOnClickListener(null);
			if(gm.getSuprisePos().equals("100")){
				createSurpriseAllView();
				if(gm.getSupriseAllPic() !=null){
					// The 760 height selects the larger layout branch with a left margin of 10.
					updateSurpriseAllImageViewLayout(760);
					ImageLoader.getInstance().displayImage(gm.getSupriseAllPic(), surpriseAllImageView );
					// getSheight returns dp, and 65% of that value is used directly as the
					// animation's starting y coordinate.
					int yy = (int) (getSheight()*0.65);
					float oX = width/2;
					float oY = yy;
					createCaishenSurpriseViewAni(new PointF(oX, oY));
				}
				SoundPlayUtils.play(2);
				
				Handler handler  =  new  Handler(); 
				Runnable r  =  new  Runnable() 
				{   
					@Override
					public void run() 
					{      
						// Hidden while it is shrunk to 440 and reloaded for each cell, so that the
						// old full-size picture does not flash.
						surpriseAllImageView.setVisibility(View.INVISIBLE);
						updateSurpriseAllImageViewLayout(440);
						for (int i = 0; i < 6; i++) {
							// A final copy of the loop index is needed because the delayed
							// runnable captures it; reveal i fires i*2000 ms after this runnable.
							final int jj = i;
							new Handler().postDelayed(new Runnable() {
								public void run() {
									ImageLoader.getInstance().displayImage(gm.getSuprisePosImg().get(jj), surpriseAllImageView, ImageUtil.getSurpriseCoverOptionsInstance());
									
									createSurpriseRewardView(pointArr.get(jj));
									// Raised above the reward icon that was just added, since
									// views added later are drawn on top.
									surpriseAllImageView.bringToFront();
									// Only the first reveal re-shows the image after 200 ms; later
									// reveals reuse the image that is already visible.
									if(jj ==0){
										new Handler().postDelayed(new Runnable() {
											public void run() {
												surpriseAllImageView.setVisibility(View.VISIBLE);
											}
										}, 200);
									}
									createSurpriseViewAni(pointArr.get(jj));
									
									new Handler().postDelayed(new Runnable() {
										public void run() {
											SoundPlayUtils.play(3);
										}
									}, 1500);
								}
							}, i*2000);
							 
						}
						
					}   
				};   
				handler.postDelayed(r, 3000);
						
						
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						fl_surprise.removeView(surpriseAllImageView);
						catchBallAni();
					}
				}, 16000);
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						rl_main.removeView(surpriseView);
						surprising = false;
					}
				}, 18500);
				
			}else{
				// Single-cell timeline: immediate sound, icon and animation; the image is removed
				// and catchBallAni is called at 3500 ms, so the tip appears at 6000 ms, when the
				// overlay is also removed.
				PointF pf = pointArr.get(0);
				SoundPlayUtils.play(3);
				createSurpriseRewardView(pf);
				createSurpriseAllView();
				
				ImageLoader.getInstance().displayImage(gm.getSuprisePosImg().get(0),surpriseAllImageView, ImageUtil.getSurpriseCoverOptionsInstance());
				createSurpriseViewAni(pf);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						fl_surprise.removeView(surpriseAllImageView);
						catchBallAni();
					}
				}, 3500);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						surprising = false;
						rl_main.removeView(surpriseView);
					}
				}, 6000);
			}
			
		}else{
			surprising = false;
			catchBallAni();
		}
	}
	
	/**
	 * Adds a 40 dp square icon whose top-left corner is at the given pixel point. Each call adds a
	 * new view, and all of them go away when surpriseView is removed.
	 */
	public void createSurpriseRewardView(PointF pf){
		ImageView rewardImageView = new ImageView(context);
		rewardImageView.setImageResource(R.drawable.icon_gouwu);
		rewardImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		fl_surprise.addView(rewardImageView);
		FrameLayout.LayoutParams params  = new FrameLayout.LayoutParams(dip2px(40), dip2px(40));
		params.leftMargin  = (int) pf.x;
		params.topMargin  = (int) pf.y;
		rewardImageView.setLayoutParams(params);
	}
	private ImageView surpriseAllImageView ;
	/**
	 * Replaces the field with a new ImageView; any earlier one stays in fl_surprise unless it was
	 * removed first.
	 */
	public void createSurpriseAllView(){
		surpriseAllImageView = new ImageView(context);
		surpriseAllImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		fl_surprise.addView(surpriseAllImageView);
		updateSurpriseAllImageViewLayout(440);
		
	}
	
	/**
	 * Width is width minus 30 px, and the top margin centres h within 45% of the dp screen height.
	 * For example, a height of 640 gives yy of 288, so h 440 gives a top margin of -76 and h 760
	 * gives -236.
	 */
	public void updateSurpriseAllImageViewLayout(int h){
		int yy = (int) (getSheight()*0.45);
		
		FrameLayout.LayoutParams params  = new FrameLayout.LayoutParams(width-30, h);
		if(h==760){
			params.leftMargin  = 10;
		}else{
			params.leftMargin  = 15;
		}
		params.topMargin  = (yy -h)/2;
		surpriseAllImageView.setLayoutParams(params);
	}
	
	/**
	 * Only runs on API 21 or higher; below that the image is not animated. The start x is shifted
	 * left by half of (width - 35 dp), for example by 487 px at width 1080 and density 3. The path
	 * then curves through a control point 200 px higher to 15 dp from the left edge, 100 below the
	 * dp screen height, while the image scales from 0 to 0.9 over 1000 ms.
	 */
	public void createSurpriseViewAni(PointF pf){
		if (Build.VERSION.SDK_INT >= 21) {
			int yy = getSheight();
			Path path = new Path();
			float oX = dip2px(15);
			float oY = yy;
			path.moveTo(pf.x - (width -dip2px(35))/2, pf.y);
			path.quadTo(pf.x - (width -dip2px(35))/2, pf.y-200, oX, oY+100);
			
			// Control points (0,0) and (1,1) make this interpolator linear.
			PathInterpolator pathInterpolator = new PathInterpolator(0, 0, 1, 1);
			AnimatorSet animSet = new AnimatorSet();
			animSet.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			
			// Both scales start at 0, so the image grows from nothing as it moves.
			ObjectAnimator scalex = ObjectAnimator.ofFloat(surpriseAllImageView, View.SCALE_X, 0, 0.9f);
			ObjectAnimator scaley = ObjectAnimator.ofFloat(surpriseAllImageView, View.SCALE_Y, 0, 0.9f);
			ObjectAnimator traslateAnimator = null ;
			if (Build.VERSION.SDK_INT >= 21) {
				traslateAnimator = ObjectAnimator.ofFloat(surpriseAllImageView, "x", "y", path);
			}
			
			animSet.playTogether(scalex,scaley,traslateAnimator);
			animSet.setInterpolator(pathInterpolator);
			animSet.setDuration(1000);
			animSet.start();
		}
		
	}
	
	/**
	 * The control point equals the start point, so the quadratic segment is a straight line to 15
	 * dp from the left edge at 60% of the dp screen height.
	 */
	public void createCaishenSurpriseViewAni(PointF pf){
		if (Build.VERSION.SDK_INT >= 21) {
			int yy = (int) (getSheight()*0.6);
			Path path = new Path();
			float oX = dip2px(15);
			float oY = yy;
			
			path.moveTo(pf.x - (width -dip2px(35))/2, pf.y);
			path.quadTo(pf.x - (width -dip2px(35))/2, pf.y , oX, oY);
			
			PathInterpolator pathInterpolator = new PathInterpolator(0, 0, 1, 1);
			AnimatorSet animSet = new AnimatorSet();
			animSet.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			
			ObjectAnimator scalex = ObjectAnimator.ofFloat(surpriseAllImageView, View.SCALE_X, 0, 0.9f);
			ObjectAnimator scaley = ObjectAnimator.ofFloat(surpriseAllImageView, View.SCALE_Y, 0, 0.9f);
			ObjectAnimator traslateAnimator = null ;
			if (Build.VERSION.SDK_INT >= 21) {
				traslateAnimator = ObjectAnimator.ofFloat(surpriseAllImageView, "x", "y", path);
			}
			
			animSet.playTogether(scalex,scaley,traslateAnimator);
			animSet.setInterpolator(pathInterpolator);
			animSet.setDuration(1000);
			animSet.start();
		}
		
	}
	
	/**
	 * Returns the pixel point for cell pos. Columns sit at 1/6, 3/6 and 5/6 of (width - 30 dp),
	 * and the rows are dip2px(sH + 17) and dip2px(sH + 102). For example, with width 1080, density
	 * 3 and a dp height of 640 (sH 288), cell 5 is (495, 1170). A pos outside 1 to 6 returns
	 * (0,0).
	 */
	public PointF getFootballSuprisePos(int pos){
		float x2= 0,y2 = 0;
		int sH = (int) (getSheight()*0.45);;
		if(pos==1){
			// Multiplication happens before integer division, so 990*5/6 gives 825 without losing
			// the fraction early.
			x2 = (width-dip2px(30))*1/6;
			y2 = dip2px(sH + 42 -25);
		}else if(pos==2){
			x2 = (width-dip2px(30))*3/6;
			y2 = dip2px(sH + 42 -25);
		}else if(pos==3){
			x2 = (width-dip2px(30))*5/6;
			y2 = dip2px(sH + 42 -25);
		}else if(pos==4){
			x2 = (width-dip2px(30))*1/6;
			y2 = dip2px(sH + 42 + 85 -25);
		}else if(pos==5){
			x2 = (width-dip2px(30))*3/6;
			y2 = dip2px(sH + 42 + 85 -25);
		}else if(pos==6){
			x2 = (width-dip2px(30))*5/6;
			y2 = dip2px(sH + 42 + 85 -25);
		}
	
		return new PointF(x2, y2);
	}
	/**
	 * Lazily creates two single-stream pools on the system stream; repeated calls reuse the pools
	 * and sound ids that already exist.
	 */
	public void createSurpriseSound(){
		if ( mbigSurpirseSoundPool == null ) {
			mbigSurpirseSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
			mbigSurpirseAudio = mbigSurpirseSoundPool.load(context, R.raw.super_surpise, 1);
		}
		
		if (  mSurpirseSoundPool == null ) {
			mSurpirseSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
			mSurpirseAudio = mSurpirseSoundPool.load(context, R.raw.single_surprise, 1);
		}
	}
	
	public void hideFootballView(){
		rl_main.removeView(footballView);
	}
	private boolean showFootballResultView;
	private boolean jumpAfterFootballResul;
	private View footballTipView ;
	
	/**
	 * Auto-hides after 2500 ms, or earlier when the background is tapped. Every key except
	 * "shake_fail" arms the post-result jump, and an unknown key shows the content view without
	 * setting a new image.
	 */
	public void footballTipView(Context context,String Str){
		showFootballResultView = true;
		// Overwrites the shared mInflater and footballTipView fields, so only the most recent tip
		// can be removed.
		mInflater = LayoutInflater.from(context); 
		footballTipView =  mInflater.inflate(R.layout.football_tip_view, null);
		ImageView football_tip_bg = (ImageView) footballTipView.findViewById(R.id.football_tip_bg);
		ImageView football_tip_title = (ImageView) footballTipView.findViewById(R.id.football_tip_title);
		ImageView football_tip_con = (ImageView) footballTipView.findViewById(R.id.football_tip_con);
		rl_main.addView(footballTipView);
		// A null listener still makes the root clickable, so taps outside the background are
		// consumed.
		footballTipView.setOnClickListener(null);
		football_tip_bg.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFootballTipView();
			}
		});
		
		football_tip_con.setVisibility(View.VISIBLE);
		if(Str.equals("shake_fail")){
			football_tip_con.setImageResource(R.drawable.football_shake_fail);
		}else if(Str.equals("shot_w")){
			football_tip_con.setImageResource(R.drawable.football_shot_w);
			jumpAfterFootballResul = true;
		}else if(Str.equals("fang_fail")){
			football_tip_con.setImageResource(R.drawable.football_fang_fail);
			jumpAfterFootballResul = true;
		}else if(Str.equals("fang_s")){
			football_tip_con.setImageResource(R.drawable.football_fang_s);
			jumpAfterFootballResul = true;
		}
		
		Handler handler  =  new  Handler(); 
		Runnable r  =  new  Runnable()  {
			@Override
			public void run() {
				hideFootballTipView();
			}
		};
		
		handler.postDelayed(r, 2500);
	}
	
	/**
	 * Safe to call twice, once from a tap and once from the timer, because the
	 * showFootballResultView guard removes the view only once. The jump then happens only when the
	 * tip armed it, isJump is "Y", and both group numbers exist and differ.
	 */
	public void hideFootballTipView(){
		if(showFootballResultView){
			showFootballResultView = false;
			rl_main.removeView(footballTipView);
			isShake = false;
			mApp.showActFootballResult=false;
		}
		
		if(jumpAfterFootballResul 
				&& shakeModel !=null 
				&& shakeModel.getIsJump() !=null 
				&& shakeModel.getIsJump().equals("Y")){
			
			// Cleared before jumping so the second call from the timer or a tap cannot start a
			// second room entry.
			jumpAfterFootballResul = false;
			
			if(shakeModel.getGrp() !=null 
					&& shakeModel.getGrp().getGno() !=null
					&& gp !=null 
					&& gp.getGno() !=null 
					&& !shakeModel.getGrp().getGno().equals(gp.getGno())){
				AppManager.getAppManager().finishFirstGpActivity();
				isShake = true;
				// The progress dialog shows for 1000 ms before the room is entered; nothing
				// happens if the activity is already finishing.
				if(!context.isFinishing()){
					DialogUtils.showProgressWithContent("ChatAct",context,"正在跳转中...", false);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							DialogUtils.disProgress("ChatAct");
							LoadChatDataUtils.enterRoom(context, shakeModel.getGrp().getGno());
						}
					}, 1000);
				}
			}
		}
	}
	
	
	public int height ;
	public int width ;
	private boolean surprising ;
	
	/**
	 * Stops the drawable currently on football_long, then replaces it with a static image.
	 */
	public void stopFootballLongAni(){
			if(animationDrawable !=null){
				animationDrawable = (AnimationDrawable) football_long.getDrawable();  
				animationDrawable.stop(); 
			}
			football_long.setImageResource(R.drawable.football_long_kong);   
	}
	
	/**
	 * Rounds half up, so 100 px at density 3 gives 33.33 + 0.5, which truncates to 33.
	 */
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Rounds half up, so 40 dp at density 2.75 gives 110.5, which truncates to 110.
	 */
	public int dip2px(int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5);
	}
	
	/**
	 * 获取屏幕高度
	 * @return
	 */
	private int getSheight() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels; // 屏幕高度（像素），如：800px
		float density = dm.density; // 屏幕密度（0.75
								// / 1.0 / 1.5）
		int densityDpi = dm.densityDpi; // 屏幕密度anddpi（120 / 160 / 240）
		// 屏幕高度算法:屏幕高度（像素）/屏幕密度
		int screenHeight = (int) (height  / density); // 屏幕高度(dp)
		// Callers scale this dp value (by 0.45, 0.6 or 0.65) and use it both directly as pixels
		// and through dip2px.
		return screenHeight;
	}
	
	private int getSWitdh() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; // 屏幕宽度（像素）
		float density = dm.density; // 屏幕密度（0.75
								// / 1.0 / 1.5）
		int densityDpi = dm.densityDpi; // 屏幕密度anddpi（120 / 160 / 240）
		// 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
		int screenWidth = (int) (width  / density); // 屏幕宽度(dp)
		// Truncates like getSheight, so 1080 px at density 3 gives 360.
		return screenWidth;
	}
	
	
	private int getCaiH() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int height = 219;
		float density = dm.density; // 屏幕密度（0.75
								// / 1.0 / 1.5）
		int densityDpi = dm.densityDpi; // 屏幕密度anddpi（120 / 160 / 240）
		// Divides a fixed 219 by the density, for example 219 / 3 = 73.
		int screenHeight = (int) (height  / density);
		return screenHeight;
	}
	
	@SuppressLint("NewApi")
	public void footballPathAnimator(final int pos){
		// The playing image is set on every API level, but movement happens only on API 21 or
		// higher.
		iv_football.setImageResource(R.drawable.football_playing);
		int width = footballView.getMeasuredWidth();
		int height = footballView.getMeasuredHeight();
		Path path = new Path();
		float oX = width/2 -dip2px(35);
		float oY = height - dip2px(80);
		
		path.moveTo(oX, oY);
		
		
		
		int sH = (int) (getSheight()*0.45);;////爬的高度
		
		float x1 = 0,y1 = 0,x2= 0,y2 = 0;
		if(pos==1){
			x1 = oX;
			y1 = oY;
			x2 = (width-dip2px(30))*1/6;
			y2 = dip2px(sH + 42 -25);
		}else if(pos==2){
			x1 = oX;
			y1 = oY;
			x2 = (width-dip2px(30))*3/6;  
			y2 = dip2px(sH + 42 -25);
		}else if(pos==3){
			x1 = oX;
			y1 = oY;
			x2 = (width-dip2px(30))*5/6;
			y2 = dip2px(sH + 42 -25);
		}else if(pos==4){
			x1 = oX;
			y1 = oY;
			x2 = (width-dip2px(30))*1/6;
			y2 = dip2px(sH + 42 + 85 -25);
		}else if(pos==5){
			x1 = oX;
			y1 = oY;
			x2 = (width-dip2px(30))*3/6;
			y2 = dip2px(sH + 42 + 85 -25);
		}else if(pos==6){
			x1 = oX;
			y1 = oY;
			x2 = (width-dip2px(30))*5/6;
			y2 = dip2px(sH + 42 + 85 -25);
		}
		
		// The control point equals the start point, so the ball travels in a straight line; a pos
		// outside 1 to 6 leaves all four values at 0 and sends it to the top-left corner.
		path.quadTo(x1, y1, x2, y2);
		
		if (Build.VERSION.SDK_INT >= 21) {
			
			PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0, 0.12f, 1);
			AnimatorSet animSet = new AnimatorSet();
			animSet.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			
			// The ball shrinks to 80% while flying, over 2000 ms with an ease curve.
			ObjectAnimator scalex = ObjectAnimator.ofFloat(iv_football, View.SCALE_X, 1, 0.8f);
			ObjectAnimator scaley = ObjectAnimator.ofFloat(iv_football, View.SCALE_Y, 1, 0.8f);
			ObjectAnimator traslateAnimator = ObjectAnimator.ofFloat(iv_football, "x", "y", path);
			animSet.playTogether(scalex,scaley,traslateAnimator);
			animSet.setInterpolator(pathInterpolator);
			animSet.setDuration(2000);
			animSet.start();
		}
	}

	/**
	 * Moves the goalkeeper from 20 dp left of the centre at 425 dp down to the chosen cell,
	 * targeting 5 dp higher than the ball. As in footballPathAnimator, the control point equals
	 * the start point, which gives straight-line motion over 2000 ms.
	 */
	public void createTaoAni(final int pos) {
		// The long frame animation view is shown again here, even when the shooter layout had not
		// used it.
		football_long.setVisibility(View.VISIBLE);
		int width = footballView.getMeasuredWidth();
		int height = footballView.getMeasuredHeight();
		Path path = new Path();
		float oX = width/2 -dip2px(20);
		
		float oY = dip2px(425);
		
		path.moveTo(oX, oY);
		
		int sH = (int) (getSheight()*0.45); ////爬的高度
		float x1 = 0,y1 = 0,x2= 0,y2 = 0;
		if(pos==1){
			x2 = (width-dip2px(30))*1/6;
			y2 = dip2px(sH + 42 -30);
			x1 = oX;
			y1 = oY;
		}else if(pos==2){
			x2 = (width-dip2px(30))*3/6;
			y2 = dip2px(sH + 42 -30);
			x1 = oX;
			y1 = oY;
		}else if(pos==3){
			x2 = (width-dip2px(30))*5/6;
			y2 = dip2px(sH + 42 -30);
			x1 = oX;
			y1 = oY;
		}else if(pos==4){
			x2 = (width-dip2px(30))*1/6;
			y2 = dip2px(sH + 42 -30+85);
			x1 = oX;
			y1 = oY;
		}else if(pos==5){
			x2 = (width-dip2px(30))*3/6;
			y2 = dip2px(sH + 42 -30+85);
			x1 = oX;
			y1 = oY;
		}else if(pos==6){
			x2 = (width-dip2px(30))*5/6;
			y2 = dip2px(sH + 42 -30+85);
			x1 = oX;
			y1 = oY;
		}
		
		path.quadTo(x1, y1, x2, y2);
		AnimatorSet animSet = new AnimatorSet();
		animSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		
		ObjectAnimator traslateAnimator = null ;
		if (Build.VERSION.SDK_INT >= 21) {
			traslateAnimator = ObjectAnimator.ofFloat(football_tao, "x", "y", path);
		}
		
		animSet.playTogether(traslateAnimator);
		animSet.setDuration(2000);
		animSet.start();
	}
}
