/*
 * Builds the same pager-and-grid panel as the all-types variant, but offers a single candidate
 * button: the entry under key "60" in Const.msgBtnState. onAttach stores the hosting GroupChatAct,
 * onCreateView inflates the shared fmt_send_msg_type_all layout, and initView fills one page.
 * Clicks go through MsgBtnGridAdapter to the SendMsgPushFmt passed to the constructor. curIndex
 * carries the page position between the listener, resetState and later rebuilds.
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

public class SendMsgTypeDisPortFmt extends Fragment{

	private View mView;
	
	private LayoutInflater inflater;
	
	//发送信息类型页卡
	private MyGridView gridview;
	//用于存储布局的对象
	private View gView;
	//底部小点的布局
	private View dotView;
	//底部小点图片
	private ImageView dotImg;
	//展示布局的集合
	private List<View> gViews;
	//小点图片的集合
	private List<ImageView> dotViews;
	
	private ViewPager vp;
	//viewpager的适配器
	private MyViewPagerAdapter pageAdapter;
	//当前页码
	private int curIndex = 0;
	
	private LinearLayout ll_dot;
	
	/**
	 * Stays 1 in the shown code, so there is one page and no dots.
	 */
	private int typePage = 1;
	
	private MsgBtnGridAdapter btnAdapter;
	/**发送按钮消息页监听界面*/
	private SendMsgPushFmt spFmt;
	/**主页面*/
	private GroupChatAct act;
    
	public SendMsgTypeDisPortFmt(){
				
	}
	
	/**
	 * Without this constructor spFmt stays null and is passed to the grid adapter as null.
	 */
	@SuppressLint("ValidFragment")
	public SendMsgTypeDisPortFmt(SendMsgPushFmt spFmt) {
		this.spFmt = spFmt;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		this.inflater = inflater;
		mView =  inflater.inflate(R.layout.fmt_send_msg_type_all, null);
		
		initView();
		return mView;
	}
	
    /**初始化VIEW*/
	void initView(){
        // The activity is not consulted when choosing buttons here; it is only handed to the pager
        // adapter.
        vp = (ViewPager)mView.findViewById(R.id.vp);
        
        ll_dot = (LinearLayout)mView.findViewById(R.id.ll_dot);
        
        gViews = new ArrayList<>();
        
        if(typePage > 1)
        	dotViews = new ArrayList<>();
        
        for(int i=0; i < typePage; i++){
	        //获取viewpager布局
	        gView = inflater.inflate(R.layout.item_msg_type_girdview, null);
	        gridview = (MyGridView)gView.findViewById(R.id.gv_type);
	        //按钮列表，隐藏（H）或无状态的按钮不显示
	        List<MsgBtnState> btns = new ArrayList<>();
	        
            // The "60" button is kept only if its entry exists, is non-null, and has a non-empty
            // ost other than "H".
            if(Const.msgBtnState.containsKey("60")){
            	MsgBtnState mbs = Const.msgBtnState.get("60");
            	if(mbs != null && !StringUtils.isEmpty(mbs.getOst())
            			&& !"H".equals(mbs.getOst()))
            		btns.add(mbs);
            }
	        
	        // The grid always ends up with five cells here: the one button plus four nulls, or
	        // five nulls when that button is filtered out.
	        if(btns.size() < 5){
	    		int size = 5-btns.size();
	    		for(int j=0; j<size; j++)
	    			btns.add(null);
	    	}
	        
	        // Connects clicks on the grid to spFmt.
	        btnAdapter = new MsgBtnGridAdapter(getActivity(), btns, spFmt);
	        gridview.setAdapter(btnAdapter);
	        
	        //底部圆点
	        if(dotViews != null && typePage > 1){
		        dotView = inflater.inflate(R.layout.item_dot, null);
		        dotImg = (ImageView)dotView.findViewById(R.id.iv_dot);
		        
		        if(i == curIndex)
		        	dotImg.setBackgroundResource(R.drawable.dot_white);
		        else
		        	dotImg.setBackgroundResource(R.drawable.dot_gray);
		        
		        dotViews.add(dotImg);
		        ll_dot.addView(dotView);
	        }
	        //view添加到集合中
	        gViews.add(gView);
        }
        
        //视图有分页才初始化底部小点
        if(dotViews == null || typePage <= 1){
        	// There is one page, so the dot row is hidden.
        	ll_dot.setVisibility(View.GONE);
        }else{
        	setDot(curIndex);
        	ll_dot.setVisibility(View.VISIBLE); 
        }
        
		// Built on every initView, so a recreated view gets an adapter holding its own pages.
		pageAdapter = new MyViewPagerAdapter(gViews, act);
		vp.setAdapter(pageAdapter);
		
		/**当切换页面时候改变底部小点的位置*/
		vp.setOnPageChangeListener(new PageChangeListener());
		//显示当前页
		vp.setCurrentItem(curIndex);
	}
	
	/**设置选中的点*/
	private void setDot(int curIndex){
		// Reads dotViews directly, so call this only when dotViews is non-null.
		int size = dotViews.size();
		
		for(int i=0;i<size;i++){
			if(i == curIndex){
				dotViews.get(i).setImageResource(R.drawable.dot_white);
			}else{
				dotViews.get(i).setImageResource(R.drawable.dot_gray);
			}
		}
	}
	
	/**
	 * 恢复状态
	 * */
	public void resetState(){
		curIndex = 0;
		//只有分页时才有小点
		if(dotViews != null)
			setDot(curIndex);
		// Requires vp from onCreateView; calling this before the view exists throws
		// NullPointerException.
		vp.setCurrentItem(curIndex);
	}
	
	/**viewpager滑动监听*/
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		/**
		 * Moves the dot highlight only when dots exist, and stores the page so a rebuilt view
		 * reopens there.
		 */
		@Override
		public void onPageSelected(int position) {
			//只有两页以上才需要
			if(gViews != null && dotViews != null)
				setDot(position);

			//更新当前页码
			curIndex = position;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GroupChatAct, or this cast throws ClassCastException.
		act = (GroupChatAct)activity;
	}
}
