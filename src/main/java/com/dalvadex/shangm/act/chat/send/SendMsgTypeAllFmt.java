/*
 * Builds the message-type button panel for a group chat: a ViewPager whose page is a grid of
 * buttons taken from the shared Const.msgBtnState map. onAttach stores the hosting GroupChatAct
 * first, then onCreateView inflates the layout and calls initView. initView picks the button keys
 * based on the activity's group, drops hidden or state-less entries, pads the grid and hands it to
 * MsgBtnGridAdapter, together with the SendMsgPushFmt that receives clicks. curIndex holds the
 * shared page position: the page listener updates it, resetState sets it back to 0, and initView
 * reopens the pager at it.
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

public class SendMsgTypeAllFmt extends Fragment{

	/**
	 * Root view inflated in onCreateView; initView looks up the pager and the dot container inside
	 * it.
	 */
	private View mView;
	
	/**
	 * Inflater kept from onCreateView so that initView can inflate page and dot layouts; initView
	 * must not run before onCreateView sets it.
	 */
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
	 * Number of pages initView builds. It stays 1 in the shown code, so the loop runs once, no
	 * dots are built and the dot row is hidden.
	 */
	private int typePage = 1;
	
	/**
	 * Reassigned for each page, so after initView it holds only the last page's adapter.
	 */
	private MsgBtnGridAdapter btnAdapter;
	/**发送按钮消息页监听界面*/
	private SendMsgPushFmt spFmt;
	/**主页面*/
	private GroupChatAct act;
    
	/**
	 * Leaves spFmt null, so the adapters of a fragment created this way receive a null
	 * SendMsgPushFmt.
	 */
	public SendMsgTypeAllFmt(){
				
	}
	
	/**
	 * Stores the fragment that every page's MsgBtnGridAdapter is given to handle button clicks.
	 */
	@SuppressLint("ValidFragment")
	public SendMsgTypeAllFmt(SendMsgPushFmt spFmt) {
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
        // Each call creates a fresh page list, so pages from an earlier view are not reused.
        vp = (ViewPager)mView.findViewById(R.id.vp);
        
        ll_dot = (LinearLayout)mView.findViewById(R.id.ll_dot);
        
        gViews = new ArrayList<>();
        
        // Dot images are tracked only for multi-page panels; otherwise dotViews keeps its previous
        // value, which is null on a first run.
        if(typePage > 1)
        	dotViews = new ArrayList<>();
        
        for(int i=0; i < typePage; i++){
	        //获取viewpager布局
	        gView = inflater.inflate(R.layout.item_msg_type_girdview, null);
	        gridview = (MyGridView)gView.findViewById(R.id.gv_type);
	        //按钮列表，隐藏（H）或无状态的按钮不显示
	        List<MsgBtnState> btns = new ArrayList<>();
	        
	        // A group whose getOtp() is exactly "BS" gets four candidate keys (10, 230, 30, 110).
	        // Any other case, including a null act or group, gets eight (10, 230, 60, 160, 30,
	        // 110, 90, 180). The checks run in that order, which is also the order the buttons
	        // appear in the grid.
	        if(act != null && act.gp != null
	        		&& "BS".equals(act.gp.getOtp())){
	        	// A key is shown only if it is present, its entry is non-null, and its ost is
	        	// non-empty and not "H". A missing key simply leaves that button out.
	        	if(Const.msgBtnState.containsKey("10")){
	            	MsgBtnState mbs = Const.msgBtnState.get("10");
	            	if(mbs != null && !StringUtils.isEmpty(mbs.getOst()) 
	            			&& !"H".equals(mbs.getOst()))
	            		btns.add(mbs);
	            }
	            
	            if(Const.msgBtnState.containsKey("230")){
	            	MsgBtnState mbs = Const.msgBtnState.get("230");
	            	if(mbs != null && !StringUtils.isEmpty(mbs.getOst())
	            			&& !"H".equals(mbs.getOst()))
	            		btns.add(mbs);
	            }
	            
	            if(Const.msgBtnState.containsKey("30")){
	            	MsgBtnState mbs = Const.msgBtnState.get("30");
	            	if(mbs != null && !StringUtils.isEmpty(mbs.getOst())
	            			&& !"H".equals(mbs.getOst()))
	            		btns.add(mbs);
	            }
	            
	            if(Const.msgBtnState.containsKey("110")){
	            	MsgBtnState mbs = Const.msgBtnState.get("110");
	            	if(mbs != null && !StringUtils.isEmpty(mbs.getOst())
	            			&& !"H".equals(mbs.getOst()))
	            		btns.add(mbs);
	            }
	        }else{
	            if(Const.msgBtnState.containsKey("10")){
	            	MsgBtnState mbs = Const.msgBtnState.get("10");
	            	if(mbs != null && !StringUtils.isEmpty(mbs.getOst()) 
	            			&& !"H".equals(mbs.getOst()))
	            		btns.add(mbs);
	            }
	            
	            if(Const.msgBtnState.containsKey("230")){
	            	MsgBtnState mbs = Const.msgBtnState.get("230");
	            	if(mbs != null && !StringUtils.isEmpty(mbs.getOst())
	            			&& !"H".equals(mbs.getOst()))
	            		btns.add(mbs);
	            }
	            
	            if(Const.msgBtnState.containsKey("60")){
	            	MsgBtnState mbs = Const.msgBtnState.get("60");
	            	if(mbs != null && !StringUtils.isEmpty(mbs.getOst())
	            			&& !"H".equals(mbs.getOst()))
	            		btns.add(mbs);
	            }
	            
	            if(Const.msgBtnState.containsKey("160")){
	            	MsgBtnState mbs = Const.msgBtnState.get("160");
	            	if(mbs != null && !StringUtils.isEmpty(mbs.getOst())
	            			&& !"H".equals(mbs.getOst()))
	            		btns.add(mbs);
	            }
	            
	            if(Const.msgBtnState.containsKey("30")){
	            	MsgBtnState mbs = Const.msgBtnState.get("30");
	            	if(mbs != null && !StringUtils.isEmpty(mbs.getOst())
	            			&& !"H".equals(mbs.getOst()))
	            		btns.add(mbs);
	            }
	            
	            if(Const.msgBtnState.containsKey("110")){
	            	MsgBtnState mbs = Const.msgBtnState.get("110");
	            	if(mbs != null && !StringUtils.isEmpty(mbs.getOst())
	            			&& !"H".equals(mbs.getOst()))
	            		btns.add(mbs);
	            }
	            
	            if(Const.msgBtnState.containsKey("90")){
	            	MsgBtnState mbs = Const.msgBtnState.get("90");
	            	if(mbs != null && !StringUtils.isEmpty(mbs.getOst())
	            			&& !"H".equals(mbs.getOst()))
	            		btns.add(mbs);
	            }
	            
	            if(Const.msgBtnState.containsKey("180")){
	            	MsgBtnState mbs = Const.msgBtnState.get("180");
	            	if(mbs != null && !StringUtils.isEmpty(mbs.getOst())
	            			&& !"H".equals(mbs.getOst()))
	            		btns.add(mbs);
	            }
	        }
	        
	        // Pads with null entries so the grid has at least five cells. For example, three
	        // visible buttons get two nulls, giving five; six or more are left as they are.
	        if(btns.size() < 5){
	    		int size = 5-btns.size();
	    		for(int j=0; j<size; j++)
	    			btns.add(null);
	    	}
	        
	        // Passes spFmt so button clicks reach the send panel; getActivity() is the host stored
	        // in onAttach.
	        btnAdapter = new MsgBtnGridAdapter(getActivity(), btns, spFmt);
	        gridview.setAdapter(btnAdapter);
	        
	        //底部圆点
	        if(dotViews != null && typePage > 1){
		        // Dot for page i; the current page starts white and the others gray.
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
        	// A single page needs no indicator, so the dot row is hidden.
        	ll_dot.setVisibility(View.GONE);
        }else{
        	setDot(curIndex);
        	ll_dot.setVisibility(View.VISIBLE); 
        }
        
		// Built on every initView, so a recreated view gets an adapter holding its own pages.
		pageAdapter = new MyViewPagerAdapter(gViews, act);
		// After the adapter and listener are set, the pager opens at the page stored in curIndex,
		// which is page 0 on a first build.
		vp.setAdapter(pageAdapter);
		
		/**当切换页面时候改变底部小点的位置*/
		vp.setOnPageChangeListener(new PageChangeListener());
		//显示当前页
		vp.setCurrentItem(curIndex);
	}
	
	/**设置选中的点*/
	private void setDot(int curIndex){
		// Marks the dot at curIndex white and all others gray. Callers must make sure dotViews is
		// non-null first, since its size is read directly. An index outside the list leaves every
		// dot gray.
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
		// Returns to the first page. vp must already exist, so call this only after onCreateView.
		curIndex = 0;
		//只有分页时才有小点
		if(dotViews != null)
			setDot(curIndex);
		vp.setCurrentItem(curIndex);
	}
	
	/**viewpager滑动监听*/
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		/**
		 * Only onPageSelected does anything: it moves the dot highlight when dots exist and
		 * records the position, so a rebuilt view reopens on the same page.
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
		// The cast throws ClassCastException if the host is not a GroupChatAct, so this fragment
		// can only live inside that activity.
		act = (GroupChatAct)activity;
	}
	
}
