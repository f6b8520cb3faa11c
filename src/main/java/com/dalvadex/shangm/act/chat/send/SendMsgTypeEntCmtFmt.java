/*
 * Fragment that shows a paged grid of message-type buttons parsed from the JSON held in
 * spFmt.btnStateBizCache, with eight buttons per ViewPager page and a row of dots marking the
 * current page. initView parses the cache, splits the button list into pages, gives each page a
 * grid with its own MsgBtnBizGridAdapter, and passes the grids to a MyViewPagerAdapter. curIndex
 * is shared by the page listener, setDot and resetState, so a rebuilt view opens on the page last
 * selected. With no cache or no buttons, only the tips text is shown.
 */
package com.dalvadex.shangm.act.chat.send;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.publicfunc.adapter.MyViewPagerAdapter;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.model.group.MsgBtnState;
import com.dalvadex.shangm.model.group.MsgBtnStateResp;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SendMsgTypeEntCmtFmt extends Fragment{
	/**
	 * Set only by the one-argument constructor; when the no-argument constructor is used it stays
	 * null and initView stops after showing the tips text.
	 */
	private SendMsgPushFmt spFmt;
	private View mView,gView;
	private ViewPager vp;
	private LayoutInflater inflater;
	private List<View> gViews;
	private List<ImageView> dotViews;

	private MsgTypeGridAdapter gAdapter;
	private ImageView dotImg;
	private MyViewPagerAdapter pageAdapter;
	private LinearLayout ll_dot;
	private MyGridView gridview;
	private View dotView;
	private GroupChatAct act;
	private int curIndex = 0,typePage = 1;
	private MsgBtnStateResp resp;
	private TextView tv_tips;
	private MsgBtnBizGridAdapter btnAdapter;
	private static final int PAGE_MAX_BTN = 8;
	public SendMsgTypeEntCmtFmt(){
		
	}
	@SuppressLint("ValidFragment")
	public SendMsgTypeEntCmtFmt(SendMsgPushFmt spFmt){
		super();
		this.spFmt = spFmt;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		this.inflater = inflater;
		mView = inflater.inflate(R.layout.fmt_send_msg_type_all, null);
		initView();
		return mView;
	}
	void initView(){
		vp = (ViewPager)mView.findViewById(R.id.vp);
		tv_tips = (TextView)mView.findViewById(R.id.tv_tips);
		ll_dot = (LinearLayout)mView.findViewById(R.id.ll_dot);
		tv_tips.setVisibility(View.VISIBLE);
		if(spFmt!=null&&!StringUtils.isEmpty(spFmt.btnStateBizCache)){
			resp = MsgBtnStateResp.fromJson(spFmt.btnStateBizCache);
		}
		// Returning here leaves tv_tips visible and the pager without an adapter.
		if(resp==null||resp.getGmts()==null||resp.getGmts().size()==0){
			return;
		}
		tv_tips.setVisibility(View.INVISIBLE);
		gViews = new ArrayList<View>();
		int btnSize = resp.getGmts().size();
		typePage = 1;
		// typePage is the ceiling of btnSize/8. For example, 19 buttons gives 19/8=2, and the
		// remainder 3 adds one page, making 3 pages. Eight or fewer buttons stay on 1 page.
		if(btnSize>PAGE_MAX_BTN){
			typePage = btnSize/PAGE_MAX_BTN;
			if(btnSize%PAGE_MAX_BTN>0){
				typePage++;
			}
		}
		
		if(typePage>1){
			dotViews = new ArrayList<ImageView>();
		}
		for(int i=0;i<typePage;i++){
			gView = inflater.inflate(R.layout.item_msg_type_girdview, null);
			gridview = (MyGridView) gView.findViewById(R.id.gv_type);
			List<MsgBtnState> pageBtn = null;
			// The last page takes whatever remains, for example indices 16 to 18 of 19 buttons.
			// Copying the subList into a new ArrayList lets the null padding below grow the page
			// without changing resp's list.
			if(i==typePage-1){
				pageBtn = new ArrayList<MsgBtnState>(resp.getGmts().subList(i*PAGE_MAX_BTN, btnSize));
			}else{
				pageBtn = new ArrayList<MsgBtnState>(resp.getGmts().subList(i*PAGE_MAX_BTN, (i+1)*PAGE_MAX_BTN));
			}
			// A page with fewer than five buttons is padded with null entries up to five, so the
			// 3-button last page gets two nulls. The adapter receives these nulls as real list
			// items.
			if(pageBtn.size()<5){
				int lest = 5-pageBtn.size();
				for(int j=0;j<lest;j++){
					pageBtn.add(null);
				}
			}
			btnAdapter = new MsgBtnBizGridAdapter(getActivity(), pageBtn,spFmt);
			gridview.setAdapter(btnAdapter);
			//创建 dot 视图
			if(dotViews!=null&&typePage>1){
				dotView = inflater.inflate(R.layout.item_dot, null);
				dotImg = (ImageView) dotView.findViewById(R.id.iv_dot);
				if(i==curIndex){
					dotImg.setBackgroundResource(R.drawable.dot_000000);
				}else{
					dotImg.setBackgroundResource(R.drawable.dot_gray);
				}
				dotViews.add(dotImg);
				ll_dot.addView(dotView);
			}
			gViews.add(gView);
		}
		//初始化dot
		if(dotViews!=null&&typePage>1){
			setDot(curIndex);
			ll_dot.setVisibility(View.VISIBLE);
		}else{
			ll_dot.setVisibility(View.INVISIBLE);
		}
		// 页面适配器
		if(pageAdapter==null||vp.getAdapter()!=pageAdapter){
			pageAdapter = new MyViewPagerAdapter(gViews,act);
		}
		vp.setAdapter(pageAdapter);
		vp.setOnPageChangeListener(new PageChangeListener());
		// After a rebuild, curIndex still holds the page last selected, so the pager reopens
		// there.
		vp.setCurrentItem(curIndex);
	}
	
	private void setDot(int curIndex) {
		// single page: no dots were created
		if(dotViews==null){
			return;
		}
		int size = dotViews.size();
		for(int i=0;i<size;i++){
			if(i==curIndex){

				dotViews.get(i).setBackgroundResource(R.drawable.dot_000000);	
			}
			else {
				dotViews.get(i).setBackgroundResource(R.drawable.dot_gray);
			}
		}
		
	}
	/**
	 * vp is assigned in initView, so this must only be called after onCreateView has run.
	 */
	public void resetState(){
		curIndex = 0;
		setDot(curIndex);
		vp.setCurrentItem(curIndex);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a GroupChatAct, otherwise this cast throws ClassCastException.
		act = (GroupChatAct)activity;
	}
	class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
				
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
					
		}

		@Override
		public void onPageSelected(int arg0) {
			// dotViews is null when there is a single page, so the dots are skipped. curIndex is
			// still recorded for resetState and for later rebuilds.
			if(null!=gViews&&null!=dotViews){
				setDot(arg0);
			}
			curIndex = arg0;
		}
		
	}
}
