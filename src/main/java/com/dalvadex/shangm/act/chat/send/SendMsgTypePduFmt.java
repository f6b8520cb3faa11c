/*
 * Fragment that shows a grid of message-type buttons taken from the shared Const.msgBtnState map.
 * It keeps only the entries under keys "11" and "50" whose ost is non-empty and not "H". initView
 * builds the grid pages, gives each a MsgBtnGridAdapter and places them in a ViewPager; curIndex
 * is shared by the page listener, setDot and resetState. typePage starts at 1 and nothing in this
 * class changes it, so one page is built and the dot row is hidden.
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

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.publicfunc.adapter.MyViewPagerAdapter;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.model.group.MsgBtnState;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SendMsgTypePduFmt extends Fragment{
	private SendMsgPushFmt spFmt;
	private View mView,gView;
	private ViewPager vp;
	private LayoutInflater inflater;
	private List<View> gViews;
	private List<ImageView> dotViews;
	private MsgBtnGridAdapter btnAdapter;
	private ImageView dotImg;
	private MyViewPagerAdapter pageAdapter;
	private LinearLayout ll_dot;
	private MyGridView gridview;
	private View dotView;
	private GroupChatAct act;
	private int curIndex = 0,typePage = 1;
	public SendMsgTypePduFmt(){
		
	}
	@SuppressLint("ValidFragment")
	public SendMsgTypePduFmt(SendMsgPushFmt spFmt){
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
		ll_dot = (LinearLayout)mView.findViewById(R.id.ll_dot);
		gViews = new ArrayList<View>();
		if(typePage>1){
			dotViews = new ArrayList<ImageView>();
		}
		for(int i=0;i<typePage;i++){
			gView = inflater.inflate(R.layout.item_msg_type_girdview, null);
			gridview = (MyGridView) gView.findViewById(R.id.gv_type);
			// Every page builds the same list from the map: key "11" first, then key "50". That
			// gives at most two real buttons.
			List<MsgBtnState> btns = new ArrayList<MsgBtnState>();
			if(Const.msgBtnState.containsKey("11")){
				MsgBtnState mbs = Const.msgBtnState.get("11");
				if(mbs!=null&&!StringUtils.isEmpty(mbs.getOst())&&!"H".equals(mbs.getOst())){
					btns.add(mbs);
				}
			}
			if(Const.msgBtnState.containsKey("50")){
				MsgBtnState mbs = Const.msgBtnState.get("50");
				if(mbs!=null&&!StringUtils.isEmpty(mbs.getOst())&&!"H".equals(mbs.getOst())){
					btns.add(mbs);
				}
			}
			// The list is padded with nulls up to five entries. When both buttons are present,
			// three nulls follow; when neither is, the grid gets five nulls.
			if(btns.size()<5){
				int size = 5-btns.size();
				for(int j=0;j<size;j++){
					btns.add(null);
				}
			}
			btnAdapter = new MsgBtnGridAdapter(getActivity(), btns,spFmt);
			gridview.setAdapter(btnAdapter);
			//创建 dot 视图
			if(dotViews!=null&&typePage>1){
				dotView = inflater.inflate(R.layout.item_dot, null);
				dotImg = (ImageView) dotView.findViewById(R.id.iv_dot);
				if(i==curIndex){
					dotImg.setBackgroundResource(R.drawable.dot_white);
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
			// GONE, unlike INVISIBLE, lets the dot row take no layout space.
			ll_dot.setVisibility(View.GONE);
		}
		// 页面适配器
		pageAdapter = new MyViewPagerAdapter(gViews,act);
		vp.setAdapter(pageAdapter);
		vp.setOnPageChangeListener(new PageChangeListener());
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

				dotViews.get(i).setImageResource(R.drawable.dot_white);	
			}
			else {
				dotViews.get(i).setImageResource(R.drawable.dot_gray);
			}
		}
		
	}
	/**
	 * vp exists only after onCreateView, so this must not be called before that.
	 */
	public void resetState(){
		curIndex = 0;
		setDot(curIndex);
		vp.setCurrentItem(curIndex);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GroupChatAct, otherwise this cast throws ClassCastException.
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
			// With one page dotViews stays null, so only curIndex is updated.
			if(null!=gViews&&null!=dotViews){
				setDot(arg0);
			}
			curIndex = arg0;
		}
		
	}
}
