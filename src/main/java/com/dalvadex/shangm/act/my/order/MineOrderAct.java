/*
 * Shows an order page in a WebView and switches a bottom bar between contact, address and help
 * actions depending on the page URL and the order type. onCreate appends a fromApp query parameter
 * to the "url" extra, and onStart loads it. onPageStarted extracts targetOid from each URL, and a
 * contact tap then opens either the stored group chat or the friend's info screen. enterRoom posts
 * a group-creation request; its reply goes through creatGroupHandler and saveData into enterChat.
 * Progress dialogs are keyed by TAG and dismissed on page finish, page error, handler reply and
 * destroy.
 */
package com.dalvadex.shangm.act.my.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.goods.address.AddressAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.act.web.MyWebAct;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;

public class MineOrderAct extends BaseAct implements HttpUtil.HttpCallBack{
	
	/**
	 * Compared against the "orderType" extra: buyers get the address button, all other values get
	 * the help button.
	 */
	public static String ORDERTYPE_BUYER = "ORDERTYPE_BUYER";
	public static String ORDERTYPE_SELLER = "ORDERTYPE_SELLER";
	/**
	 * Key under which DialogUtils shows and dismisses this screen's progress dialog.
	 */
	private static final String TAG = "com.dalvadex.shangm.act.mine.MyWebAct";
	private TextView tv_title,tv_right;
	private ImageView iv_left,iv_right;
	private String url,title;
	private WebView web;
	/**
	 * Null until a loaded URL contains "targetOid". Contact taps do nothing while it is null.
	 */
	private String targetOid = null;
	private LinearLayout ll_contact,ll_address;
	private String orderType = null;
	LoginUser login = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(R.layout.act_mine_order);
		// The "url" extra must be present, because it is dereferenced immediately below.
		url = getIntent().getStringExtra("url");
		
        // Example with from_app resolving to X: "h/p" becomes "h/p?fromApp=X", "h/p?a=1" becomes
        // "h/p?a=1&fromApp=X", and "h/p?a=1&" becomes "h/p?a=1&fromApp=X".
        if(url.contains("?")){
        	if(url.lastIndexOf("&")==url.length() - 1){
        		url= url + "fromApp="+mContext.getString(R.string.from_app);
        	}else{
        		url= url + "&fromApp="+mContext.getString(R.string.from_app);
        	}
        }else{
        	url= url + "?fromApp="+mContext.getString(R.string.from_app);
        }
        
		title = getIntent().getStringExtra("title");
		orderType = getIntent().getStringExtra("orderType");
		// Called after title and orderType are read, because bindRightAction inside initView
		// depends on orderType.
		initView();
	}
	
	public void initView(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		ll_contact = (LinearLayout) findViewById(R.id.ll_contact);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		
		super.initView(title, tv_title, iv_left, iv_right, this);
		
		// Loaded before bindRightAction runs, since both that method and the help click read it.
		login = UserProfileDao.getLoginUserInfo(mApp.db);
		
		web = (WebView) findViewById(R.id.web_help);
		iv_left.setImageResource(R.drawable.sy_top_arrow_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ll_contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(targetOid != null){
					contactPeo();
				}
			}
		});
		
		ll_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MineOrderAct.this, AddressAct.class);
				intent.putExtra("type", "mine");//从“我的”过去的
				MineOrderAct.this.startActivity(intent);
			}
		});
		
		iv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyWebAct.class);
				// The help page URL is the user's help URL plus the access token as its query. The
				// button is only made visible when that URL is non-null.
				intent.putExtra("url", login.getBsHelpUrl() + "?access_token=" + LoginDao.getToken(mApp.db));
				startActivity(intent);
			}
		});
		bindRightAction();
		setWebView();
	}
	/**
	 * With a help URL, buyers see the address entry and no help icon, and every other type sees
	 * the help icon and no address entry. Without a help URL, only the help icon is hidden and the
	 * address visibility is left unchanged.
	 */
	void bindRightAction(){
		if (login != null && login.getBsHelpUrl() != null) {
			if(orderType != null && orderType.equals(ORDERTYPE_BUYER)){
				iv_right.setVisibility(View.GONE);
				ll_address.setVisibility(View.VISIBLE);
			}else{
				iv_right.setVisibility(View.VISIBLE);
				ll_address.setVisibility(View.GONE);
			}
		} else {
			iv_right.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the group chat only when the contact exists, has a non-empty gno, and that group is
	 * stored locally. In every other case it shows the friend's info screen.
	 */
	void contactPeo(){
		Contact con = ContactDao.getContactByOid(mApp.db, targetOid);
		if(con != null){
			SyLR gp = GpDao.getSyGp(mApp.db, con.getGno());
			if(gp != null && con != null && (!StringUtils.isEmpty(con.getGno()))){
				enterChat(con.getGno());
			}else{
				enterFriendInfo();
			}
		}else{
			enterFriendInfo();
		}
	}
	
	void enterFriendInfo(){
		Intent intent = new Intent(mContext,FriendInfoAct.class);
		intent.putExtra("oid", targetOid);
		startActivity(intent);
	}
	
	void enterChat(String gno){
		
		//通知更新群信息
		Intent updateIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
		updateIntent.putExtra("gno", gno);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(updateIntent);
		
		DialogUtils.disProgress(TAG);
		
    	// An open group chat is told to close before the new room is entered.
    	LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
    	final String finalGno = gno; 
    	// LocalBroadcastManager delivers broadcasts later on the main thread. The 50 ms post makes
    	// enterRoom run after those broadcasts have been handled.
    	new Handler().postDelayed(new Runnable() {
			public void run() {
				LoadChatDataUtils.enterRoom(mContext,finalGno);
			}
		}, 50);
	}
	/**
	 * Sends "<own open id>##<targetOid>" as oids to the group service; the reply arrives in
	 * creatGroupHandler. With no network, it only shows an error message.
	 */
	public void enterRoom(String gno){
		if(mApp.isNetworkConnected()){
			RequestParams params = new RequestParams(getString(R.string.http_service_url)+ "/god/group/136329");
			params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db) + "##" + targetOid);
			progressDialog = DialogUtils.showProgress(TAG,mContext, "", false);
			setProgressDialogDismissListen();
			HttpUtil.getInstance().HttpPost(params, 
					creatGroupHandler, null, 
					this);
		}else{
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler creatGroupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg != null && msg.obj != null) {
        		switch (msg.what) {
        		// 提交成功
        		case 0:
        			SyLR gp = SyLR.fromJson(msg.obj.toString());
        			if(gp != null && gp.getGno() != null) {
        				// Only error "0" with a non-null gno counts as success. The group is then
        				// marked for push ("Y") before it is saved.
        				if ("0".equals(gp.getError())) {
        					gp.setPushSt("Y");
        					saveData(gp);
        				} else if("-1".equals(gp.getError())){
        					DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
        				} else {
        					DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
        				}
        			}else{
        				DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
        			}
        			break;
        			//提交失败
        		case 1:
        			DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
        			break;
        		}
        	}
        	DialogUtils.disProgress(TAG);
        }
	};
		
	/**
	 * Saves the group with ep "Y" only if no group with that gno is stored yet, then enters the
	 * chat either way.
	 */
	private void saveData(SyLR gp){
		// 将新群加到本地数据库
		SyLR tGp = GpDao.getSyGp(mApp.db, gp.getGno());
		if(tGp == null){
			gp.setEp("Y");
			GpDao.saveSyGp(mApp.db, gp);
		}
		enterChat(gp.getGno());
	}
	
	//进度框监听， 此处用来解决取消后又跳过去了。
	private void setProgressDialogDismissListen(){
		if(progressDialog != null){
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Cancels the pending request, if there is one, and clears the field so it is
					// cancelled at most once.
					if(canceable != null){
						canceable.cancel();
						canceable = null;
					}
				}
			});
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart reloads the page every time the activity becomes visible again, so
		// the order state is not stale.
		web.loadUrl(url);
	}
	
	private void setWebView() {
		WebSettings webSetting = web.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

		web.setWebViewClient(new MyWebViewClient());
		webSetting.setBuiltInZoomControls(false);
		webSetting.setSupportZoom(false);
		webSetting.setDisplayZoomControls(false);
		webSetting.setSupportMultipleWindows(false);
		
		webSetting.setUseWideViewPort(true);
		// Pages are always fetched fresh, and file access from the page is disabled.
		webSetting.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		webSetting.setAllowFileAccess(false);
		webSetting.setAllowFileAccessFromFileURLs(false);  
        webSetting.setAllowUniversalAccessFromFileURLs(false); 
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSetting.setLightTouchEnabled(true);

		webSetting.setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Images start blocked so text renders first, and onProgressChanged unblocks them once
		// progress passes 80.
		webSetting.setBlockNetworkImage(true);
		Log.i("DATA", "setWebView( help )");
		web.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress 0–100 is multiplied by 100 to fit the window progress range of 0–10000;
				// for example, 45 becomes 4500.
				getWindow().setFeatureInt(Window.FEATURE_PROGRESS,newProgress*100);
	            if(newProgress>80){
	            	view.getSettings().setBlockNetworkImage(false);
	            }
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.disProgress(TAG);
	}
	
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Non-HTTP schemes such as tel: are handed to another app through ACTION_VIEW. If no
			// app handles them, the exception is swallowed. Returning true keeps the WebView from
			// loading them.
			if (!url.startsWith("http:") && !url.startsWith("https:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
				}
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			String requestUrl = request.getUrl().toString();
			if (!(requestUrl.startsWith("http:") || requestUrl.startsWith("https:")) ) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
					startActivity(intent);
				} catch (Exception e) {
				}
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown on every page start and dismissed in onPageFinished or onReceivedError.
			DialogUtils.showProgress(TAG, MineOrderAct.this.mContext, "", false);
			//从url中取出targetOid
			if(url != null && url.indexOf("targetOid") > -1){
				int index = url.indexOf("targetOid");
				// Adding 10 skips "targetOid=" (9 characters plus "="). For "...?targetOid=abc&x=1"
				// this gives "abc", stopping at the next "&".
				targetOid = url.substring(index+10);//去掉targetOid并=
				int end = targetOid.indexOf("&");
				if(end > -1){
					targetOid = targetOid.substring(0, end);
				}
				// A page with a target shows the contact entry and hides both the address entry
				// and the help icon.
				if(targetOid != null){
					ll_contact.setVisibility(View.VISIBLE);
					ll_address.setVisibility(View.GONE);
					iv_right.setVisibility(View.GONE);
				}else{
					ll_address.setVisibility(View.VISIBLE);
					ll_contact.setVisibility(View.GONE);
					bindRightAction();
				}
			}
			else{
				// The address entry is shown first, then bindRightAction may hide it again for
				// non-buyers.
				ll_contact.setVisibility(View.GONE);
				ll_address.setVisibility(View.VISIBLE);
				bindRightAction();
			}
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DialogUtils.disProgress(TAG);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A title from the intent wins. The page's own title is used only when that extra is
			// empty.
			if (StringUtils.isEmpty(title)) {
				tv_title.setText(view.getTitle());
			}
			DialogUtils.disProgress(TAG);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}

		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}
	/*=============== 消息公共提交=================*/
	org.xutils.common.Callback.Cancelable canceable;
	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
	}
	/**
	 * Set by enterRoom, so the dismiss listener is only attached while a group request is running.
	 */
	MyProgressDialog progressDialog;
	@Override
	public void onSuccess(RequestParams params, Handler notifyHandler, RespData data) {
	}

	@Override
	public void onFail(RequestParams params, Handler notifyHandler, RespData data) {
	}

}
