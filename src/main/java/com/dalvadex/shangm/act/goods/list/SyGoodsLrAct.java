/*
 * Shows a list of goods and lets the user open, order or share one. The goods come from one of
 * three places: a list passed in the intent and stored in the local database under the screen's
 * gno, a keyword search posted to the server, or the intent's list shown as it is. The list is
 * shared by reference with the adapter, so every change is followed by notifyDataSetChanged and
 * often by a rebuild of the picture wall. Category tabs and the search box reload the list from
 * the database. Local broadcasts switch audio-play flags on items and show a new-comment banner,
 * which is also refreshed from the server on each resume.
 */
package com.dalvadex.shangm.act.goods.list;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.goods.goodsoff.GoodsOffAct;
import com.dalvadex.shangm.act.goods.introduce.GoodsIntroduceAct;
import com.dalvadex.shangm.act.goods.order.CreatePreOrderAct;
import com.dalvadex.shangm.act.goods.order.CutPriceWebActivity;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.recomment.commentList.TripShareCommentFmt;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.SyGoodsDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.goods.GoodsShare;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.goods.SyGoodsMap;
import com.dalvadex.shangm.model.goods.SyGoodsPage;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.service.AudioMsgPlayerService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;

/**
 * Acts as the HttpUtil callback for its own requests: getHttp stores the request handle, and
 * onSuccess and onFail only close the loading dialog, because the response data is delivered to
 * the Handler passed with each request.
 */
public class SyGoodsLrAct extends BaseAct implements HttpUtil.HttpCallBack {
	public static final String TAG = "SyGoodsLrAct";
	private List<String> mapCata;
	private SyGoodsAdpater syGoodsAdpater;
	/**
	 * Handle of the last request reported through getHttp. It is cancelled and cleared in
	 * onDestroy and when the loading dialog is dismissed.
	 */
	private Cancelable canceable;
	private Context mContext;
	private boolean isLoading = false;
	private TextView tv_title;
	private TextView tv_right;
	private ImageView iv_right;
	private ImageView iv_left;
	private LinearLayout ll_search;
	private LinearLayout search;
	private LinearLayout ll_share;
	private ImageView ivClear;
	private EditText etSearch;
	private PullToRefreshListView listView;
	/**
	 * Backing list handed to the adapter by reference. Code changes it in place and never replaces
	 * it, so the adapter keeps seeing the same list.
	 */
	private List<SyGoods> list = new ArrayList<SyGoods>();
	/**
	 * Search keyword from the intent. When it is non-empty the screen is in search mode: goods
	 * come from the server and the tabs query by keyword instead of by gno.
	 */
	private String title;
	private LoginUser loginUser;
	public GroupForbidden forbidden;
	private MyProgressDialog progressDialog = null;
	/**
	 * Key under which goods passed in the intent are saved to the database and later read back,
	 * both by the load task and by the tabs.
	 */
	private String gno;
	private String oid;
	private LRoom lRoom;
	private SyGoodsMap latlng;
	private TextView tv_cancle;
	private TextView tv_sure;
	private TextView tv_content;
	private TextView tv_content_1;
	private android.app.AlertDialog myDialog;
	private AudioReceiver audioReceiver;
	/**
	 * Token type of the stored login. The value "anony" sends the user to LoginAct before ordering
	 * or sharing.
	 */
	private String token_type = null;
	/**
	 * "Y" sends the ORDER action to GoodsOffAct instead of CreatePreOrderAct.
	 */
	public String miaosha;
	private List<String> prodCata;
	private RadioGroup rgChannel = null;
	private HorizontalScrollView hvChannel;
	/**
	 * prodCata with duplicates removed, in first-seen order. A tab's index in this list is also
	 * its RadioButton id.
	 */
	List<String> tabs = new ArrayList<>();

	private LinearLayout ll_commemnnt;
	private TextView tv_comment_msg;
	private ImageView iv_head;
	private ImageView iv_action_arrow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods);
		mContext = this;

		gno = getIntent().getStringExtra("gno");
		oid = getIntent().getStringExtra("oid");
		title = getIntent().getStringExtra("title");
		latlng = (SyGoodsMap) getIntent().getSerializableExtra("LatLng");
		prodCata = (List<String>) getIntent().getSerializableExtra("prodCata");
		mapCata = (List<String>) getIntent().getSerializableExtra("mapCata");
		lRoom = (LRoom) getIntent().getSerializableExtra("lRoom");
		miaosha = getIntent().getStringExtra("miaosha");

		// The database load runs only when both the goods list and gno are present. onPostExecute
		// uses the adapter created later in initView1, which works because onPostExecute is posted
		// to the main thread and cannot run until onCreate has returned.
		if ((List<SyGoods>) getIntent().getSerializableExtra("prod") != null  && !StringUtils.isEmpty(gno)) {
			progressDialog = DialogUtils.showProgress("SyGoodsLrAct", mContext,
					"", false);
			// The dismiss listener is attached before the task starts, so dismissing the dialog at
			// any point cancels a pending request.
			setProgressDialogDismissListen();
			new DealGoodsDataTask().execute((List<SyGoods>) getIntent()
					.getSerializableExtra("prod"));
		}

		LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);

		if (loginResponse != null && loginResponse.getToken_type() != null) {
			token_type = loginResponse.getToken_type();
		}
		initView1();
	}

	/**
	 * Runs on a background thread and turns each good's nested lists into JSON strings so they fit
	 * in a database row. It saves the goods under gno and reads the whole group back. Only
	 * onPostExecute, which runs on the main thread, touches the shared list and the adapter.
	 */
	public class DealGoodsDataTask extends AsyncTask<List<SyGoods>, Void, Void> {
		private List<SyGoods> loaded;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(List<SyGoods>... params) {
			// Only the first argument is used; execute is called with a single list.
			List<SyGoods> goodList = params[0];
			for (SyGoods goods : goodList) {
				// skus, imgs, tags and maps are stored as JSON text in kinds, pics, tag and map,
				// and type gets the map names joined with commas. ClickGoodsListListener later
				// rebuilds imgs from pics.
				goods.setKinds(DataGson.getInstance().toJson(goods.getSkus()));
				goods.setPics(DataGson.getInstance().toJson(goods.getImgs()));
				goods.setTag(DataGson.getInstance().toJson(goods.getTags()));
				goods.setMap(DataGson.getInstance().toJson(goods.getMaps()));
				goods.setType(SyGoodsLrAct.listToString(goods.getMaps()));
				// Every good is tagged with this screen's gno so that getGoodsByGno finds it
				// again.
				goods.setGno(gno);

				//只保存有商品ID的商品
				if (!StringUtils.isEmpty(goods.getProdId())) {
					SyGoodsDao.saveSyGood(mApp.db, goods);
				}
				Log.i(TAG, "gno = " + goods.getGno());

			}
			// 通过gno从数据库读取商品信息到List
            if(SyGoodsDao.getGoodsByGno(mApp.db, gno, "") != null && SyGoodsDao.getGoodsByGno(mApp.db, gno, "").size()>0 ){
            	// The goods are read here on the background thread, and added to the list and the
            	// adapter notified only in onPostExecute.
            	loaded = SyGoodsDao.getGoodsByGno(mApp.db, gno, "");
            }
            
            // loaded stays null when the query returned null or an empty list, so the log prints
            // 0.
            Log.i(TAG, "数 = " + (loaded == null ? 0 : loaded.size()));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// When nothing was read back the list is left as it was, and goodsIsEmpty decides what
			// to show instead.
			if (loaded != null) {
				list.addAll(loaded);
			}

			syGoodsAdpater.notifyDataSetChanged();
			// The picture wall is rebuilt from the whole list after each change, so its indexes
			// line up with the list positions.
			PicWallUtils.setPicWallFromSyGoods(list, syGoodsAdpater.pics,
					syGoodsAdpater.picIdexMap);
			goodsIsEmpty();
			// progressDialog is always created in onCreate before this task starts. Dismissing it
			// also runs the listener that cancels any pending request.
			progressDialog.dismiss();
		}
	}





	/**
	 * Binds the views, chooses the screen mode, sets up the search box, adapter and tabs, and
	 * registers the broadcast receiver. It must run once; onDestroy unregisters the receiver
	 * registered here.
	 */
	void initView1() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.title_bar_return_selector);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		search = (LinearLayout) findViewById(R.id.search);
		etSearch = (EditText) findViewById(R.id.et_search);
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		ll_commemnnt=(LinearLayout) findViewById(R.id.ll_commemnnt);
		iv_head=(ImageView) findViewById(R.id.iv_head);
		tv_comment_msg=(TextView) findViewById(R.id.tv_comment_msg);
		iv_action_arrow=(ImageView) findViewById(R.id.iv_action_arrow);
		// The arrow blinks: alpha goes from 1 to 0 over 500 ms and then back, forever, so one full
		// blink takes 1000 ms.
		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		alphaAnim.setDuration(500);
		alphaAnim.setInterpolator(new LinearInterpolator());
		alphaAnim.setRepeatCount(Animation.INFINITE);
		alphaAnim.setRepeatMode(Animation.REVERSE);
		iv_action_arrow.setAnimation(alphaAnim);
		ll_commemnnt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent Intent1 = new Intent(mContext,
						TripShareCommentFmt.class);
				mContext.startActivity(Intent1);
				// After the comment screen is launched, the banner is hidden 10 ms later and
				// ACTION_RECOMMENT_NEW is sent with "N" to clear the new-comment state elsewhere.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ll_commemnnt.setVisibility(View.GONE);
						Intent groupIntent = new Intent(
								"com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
						groupIntent.putExtra("RecommentNew", "N");
						LocalBroadcastManager.getInstance(mContext)
								.sendBroadcast(groupIntent);
					}
				}, 10);
			}

		});
		tv_right.setVisibility(View.INVISIBLE);
		iv_right.setVisibility(View.INVISIBLE);

		// The checks run in order and the keyword wins. For example, title "tea" with gno "g1"
		// takes the search branch and posts keyword "tea" with tGno "g1". The search bar is hidden
		// in all three branches.
		if (!StringUtils.isEmpty(title)) {    //搜索的商品信息

			tv_title.setText(getString(R.string.lb_search_keywords));
			search.setVisibility(View.GONE);
			getKeyData(title);
		} else if (gno!=null) {                     //进入的是直播间的商品信息
			search.setVisibility(View.GONE);
			if (lRoom!=null) {

					tv_title.setText(getString(R.string.lb_main_discovery));
				
			} else {
				tv_title.setText(getString(R.string.lb_main_discovery));
			}
		} else {

			search.setVisibility(View.GONE);
			tv_title.setText(getString(R.string.lb_main_discovery));
		}

		iv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etSearch.setHint(getString(R.string.lb_search));
		etSearch.setFocusableInTouchMode(true);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					ivClear.setVisibility(View.VISIBLE);
				} else {
					ivClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so each change replaces the list with database matches
				// and closes the keyboard.
				filterData(s.toString());

				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			}
		});

		ivClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty string, which empties the
				// list through filterData. Only after that are all goods for gno added back.
				etSearch.getText().clear();
				ivClear.setVisibility(View.INVISIBLE);
				list.addAll(SyGoodsDao.getGoodsByGno(mApp.db, gno, ""));
				syGoodsAdpater.notifyDataSetChanged();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.lv_goods_id);
		rgChannel = (RadioGroup) findViewById(R.id.rgChannel);
		hvChannel = (HorizontalScrollView) findViewById(R.id.hvChannel);
		loginUser = UserProfileDao.getLoginUserInfo(mApp.db);
		// The adapter gets the shared list, the logged-in user and the click listener that carries
		// out the INTRO, ORDER and SHARE actions.
		syGoodsAdpater = new SyGoodsAdpater(list, this, this,
				new ClickGoodsListListener(), loginUser);
		listView.setAdapter(syGoodsAdpater);
		PicWallUtils.setPicWallFromSyGoods(list, syGoodsAdpater.pics,
				syGoodsAdpater.picIdexMap);
		// Pull-to-refresh is turned off; the list is only filled by the database load, search,
		// tabs and filter.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		initTab();

		// Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it.
		audioReceiver = new AudioReceiver();
		IntentFilter audioFilter = new IntentFilter();
		audioFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH");
		audioFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START");
		audioFilter.addAction("com.dalvadex.shangm.action.ACTION_SY_BS_PAY_RELOAD");
		audioFilter.addAction("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI");
		audioFilter.setPriority(Integer.MAX_VALUE);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				audioReceiver, audioFilter);
	}

	/**
	 * An empty filter leaves the list empty rather than restoring all goods. Any other text
	 * replaces the list with the database's character matches, which may also be none.
	 */
	public void filterData(String filterStr) {
		if (StringUtils.isEmpty(filterStr)) {
			list.clear();
			syGoodsAdpater.notifyDataSetChanged();
			return;
		} else {
			list.clear();
			List<SyGoods> temp = SyGoodsDao.getSyGoodsByChar(mApp.db, filterStr);
			if (temp != null && temp.size() > 0) {
				list.addAll(temp);
			}
			syGoodsAdpater.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds one RadioButton per distinct category. When prodCata is null or empty, no tabs and no
	 * listener are created.
	 */
	private void initTab(){

		if(prodCata!=null && prodCata.size()>0){

			for(int i=0; i<prodCata.size();i++){
				// For example, prodCata ["All","Food","Food","Toys"] gives tabs
				// ["All","Food","Toys"] with ids 0, 1 and 2.
				if(tabs!=null && !tabs.contains(prodCata.get(i))){
					tabs.add(prodCata.get(i));
				}
			}

			for (int i = 0; i < tabs.size(); i++) {
				RadioButton rb = (RadioButton) LayoutInflater.from(this)
						.inflate(R.layout.act_tour_news_tab, null);
				// The id equals the index in tabs, so checkedId can be used directly as
				// tabs.get(checkedId).
				rb.setId(i);
				rb.setText(tabs.get(i));
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				rgChannel.addView(rb, params);
			}

			// The first tab is checked before the listener is attached, so the initial selection
			// does not trigger a reload.
			rgChannel.check(0);

			rgChannel
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// Clearing the search text fires the watcher, which also empties the
							// list. The tab's query result is then the only content.
							list.clear();

							etSearch.getText().clear();
							ivClear.setVisibility(View.INVISIBLE);

							//有搜索关键字时按关键字和tab取商品，否则按gno和tab取商品
							if(!StringUtils.isEmpty(title)){
								// Tab 0 always uses an empty category, which means all goods,
								// whatever its label says.
								if(checkedId == 0){
									list.addAll(SyGoodsDao.getGoodsByKeyWord(mApp.db, title, ""));
								}else{
									list.addAll(SyGoodsDao.getGoodsByKeyWord(mApp.db, title, tabs.get(checkedId)));
								}
							}else{

								if (checkedId == 0) {
									list.addAll(SyGoodsDao.getGoodsByGno(mApp.db, gno, ""));

								} else {
									list.addAll(SyGoodsDao.getGoodsByGno(mApp.db, gno, tabs.get(checkedId)));

								}
							}
							
							syGoodsAdpater.notifyDataSetChanged();
						}
					});
		}
	}



	/**
	 * Joins the names of the maps with commas and no trailing comma. For example, names A, B and C
	 * give "A,B,C", an empty list gives "", and null gives null.
	 */
	public static String listToString(List<SyGoodsMap> maps) {
		if (maps == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		// flag is false only for the first element, so commas go only between names.
		boolean flag = false;
		for (SyGoodsMap map : maps) {
			if (flag) {
				result.append(",");
			} else {
				flag = true;
			}
			result.append(map.getNm());
		}
		return result.toString();
	}



	/**
	 * Handles the keyword search response on the main thread. what 0 carries the JSON body and
	 * what 1 an error. Products are appended to the list, not swapped in, so the list should be
	 * empty before a search.
	 */
	private Handler getDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);

			// A success with no products shows a no-data message, but the picture wall is still
			// rebuilt from the current list.
			if (msg.what == 0 && msg.obj != null) {

				SyGoodsPage goodsPage = SyGoodsPage.fromJson(msg.obj
						.toString());
				if (goodsPage != null && goodsPage.getProds() != null
						&& goodsPage.getProds().size() > 0) {
					list.addAll(goodsPage.getProds());
					syGoodsAdpater.notifyDataSetChanged();
				} else{
					DialogUtils.showMessage(mContext, getString(R.string.lb_no_data));
				}
					
				PicWallUtils.setPicWallFromSyGoods(list, syGoodsAdpater.pics,
						syGoodsAdpater.picIdexMap);
			} else if (msg.what == 1 && msg.obj != null) {

				handleSyException(msg.obj);
				DialogUtils.disProgress(TAG);
			}
			// isLoading is reset after every response, whichever branch ran.
			isLoading = false;
		}
	};

	/**
	 * Acts only when the list is empty. In search mode it asks the server. Without gno it shows
	 * the intent's goods directly, without touching the database. Otherwise, when offline, it
	 * shows a network error.
	 */
	void goodsIsEmpty() {
		if (list == null || (list != null && list.size() == 0)) {
			if (!StringUtils.isEmpty(title)) {
				getKeyData(title);
			} else {
				if (StringUtils.isEmpty(gno) && (List<SyGoods>) getIntent().getSerializableExtra("prod") != null) {

					list.addAll((List<SyGoods>) getIntent().getSerializableExtra("prod"));
					syGoodsAdpater.notifyDataSetChanged();
					PicWallUtils.setPicWallFromSyGoods(list,
							syGoodsAdpater.pics, syGoodsAdpater.picIdexMap);

				}  else if (!mApp.isNetworkConnected()) {
					DialogUtils.showMessage(mContext,
							getString(R.string.msg_err_600));
				}
			}
		}

	}

	/**
	 * Posts the keyword and tGno to the product endpoint. The progress shown under TAG is closed
	 * by getDataHandler. Passing this activity as callback lets getHttp store the handle for
	 * cancellation.
	 */
	private void getKeyData(String keyword) {
		if (mApp.isNetworkConnected()) {
			RequestParams rParams = new RequestParams(getResources().getString(
					R.string.http_service_url) + "/god/prodNew/689825");
			rParams.addBodyParameter("keyword", keyword);
			rParams.addBodyParameter("tGno", gno);
			DialogUtils.showProgress(TAG, mContext, "", false);
			HttpUtil.getInstance().HttpPost(rParams, getDataHandler, null, this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Starts LogShareService with the product id and an action type such as "open_prod". Nothing
	 * is sent when the id is empty.
	 */
	private void logShareAction(String mid, String tp) {
		if (!StringUtils.isEmpty(mid)) {
			Intent intent = new Intent(mContext, LogShareService.class);
			intent.putExtra("mid", mid);
			intent.putExtra("tp", tp);
			mContext.startService(intent);
		}
	}

	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		Log.e(TAG, "onFail");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		isLoading = false;
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler,
			RespData respData) {
		Log.i(TAG, "onSuccess");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		isLoading = false;
	}

	@Override
	public void getHttp(Cancelable canceable) {
		Log.i(TAG, "getHttp");
		this.canceable = canceable;
	}

	/**
	 * Cancels the pending request, closes both kinds of progress dialog and unregisters the
	 * receiver before super.onDestroy, so no callback reaches a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		if (canceable != null) {
			canceable.cancel();
			canceable = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		DialogUtils.disProgress(TAG);
		if (audioReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
					audioReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
		stopService(playerIntent);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
		startService(playerIntent);
		getMsgReplyCount();
		super.onResume();
	}

	/**
	 * Keeps item play state in step with the audio service. START and FINISH set isPlay to 1 or 0
	 * on the first item whose prodId equals the "gmid" extra, and only the first match is changed.
	 */
	protected class AudioReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START"
					.equals(intent.getAction())) {
				// 播放语音
				String gmid = intent.getStringExtra("gmid");
				if (gmid != null && list != null && list.size() > 0) {
					for (int ii = 0; ii < list.size(); ii++) {
						SyGoods msg = list.get(ii);
						if (gmid.equals(msg.getProdId())) {
							msg.setIsPlay(1);
							syGoodsAdpater.notifyDataSetChanged();
							break;
						}
					}
				}
			} else if ("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent
					.getAction())) {
				// 停止播放
				String gmid = intent.getStringExtra("gmid");
				if (gmid != null && list != null && list.size() > 0) {
					for (int ii = 0; ii < list.size(); ii++) {
						SyGoods msg = list.get(ii);
						if (gmid.equals(msg.getProdId())) {
							msg.setIsPlay(0);
							syGoodsAdpater.notifyDataSetChanged();
							break;
						}
					}
				}
			} else if ("com.dalvadex.shangm.action.ACTION_SY_BS_PAY_RELOAD".equals(intent.getAction())) {
				// Marks the logged-in user as bs "Y" on the instance that was also given to the
				// adapter.
				if (loginUser != null) {
					loginUser.setBs("Y");
				}
			}

			else if ("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI".equals(intent
					.getAction())) {
				// The banner is shown only when cnt is above zero and a head image URL is present.
				// For example, cnt "35" shows "35条新消息", and cnt "12000" shows "9999+条新消息".
				String cnt = intent.getStringExtra("cnt");
				String head = intent.getStringExtra("head");
				if (!StringUtils.isEmpty(cnt) && Integer.parseInt(cnt) > 0
						&& !StringUtils.isEmpty(head)) {
					ll_commemnnt.setVisibility(View.VISIBLE);
					if (Integer.parseInt(cnt) > 9999) {
						tv_comment_msg.setText("9999+条新消息");
					} else {
						tv_comment_msg.setText(cnt + "条新消息");
					}
					ImageLoader.getInstance().displayImage(head, iv_head,
							ImageUtil.getHeadFOptionsInstance());
				}
			}
		}
	}

	/**
	 * Carries out the adapter's click actions for a list position. Out-of-range positions are
	 * ignored. Before any action, imgs is rebuilt from the stored pics JSON, because goods read
	 * from the database keep their images only as that string.
	 */
	public class ClickGoodsListListener implements SyGoodsAdpater.IClickGoodsListListener {
		@Override
		public void onItemClick(int position, String action) {
			if (position >= 0 && position < list.size()) {
				final SyGoods goods = list.get(position);
				if (goods != null && !StringUtils.isEmpty(goods.getPics())) {
					ArrayList<String> imgs = new ArrayList<String>();
					// A TypeToken is needed so Gson can parse the JSON into a generic list of
					// strings.
					Type t = new TypeToken<ArrayList<String>>() {
					}.getType();
					imgs = DataGson.getInstance().fromJson(goods.getPics(), t);
					if (imgs != null && imgs.size() > 0) {
						goods.setImgs(imgs);
					}
				}
				if ("INTRO".equals(action)) {
					// Makes sure a group record for the product exists in the database, creating
					// one with the same fields the SHARE action uses.
					SyLR syLR = GpDao.getSyGp(mApp.db, goods.getProdId());
					if (syLR == null) {

						syLR = new SyLR();
						syLR.setGno(goods.getProdId());
						syLR.setEp("Y");
						syLR.setNm(goods.getCon());
						syLR.setSt("N");
						syLR.setTp("20");
						syLR.setOtp("BS");
						GpDao.saveSyGp(mApp.db, syLR);
					}
					syLR.setOtp("BS");
					// 点击关闭聊天室，广播接收之后再跳转
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
					// ACTION_FINSH_GROUPCHAT is broadcast first, and GoodsIntroduceAct is started
					// 500 ms later so the chat screen can close before it opens.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(mContext,
									GoodsIntroduceAct.class);
							intent.putExtra("gno", goods.getProdId());
							intent.putExtra("prod", goods);
							intent.putExtra("backBeforAct","Y");
							mContext.startActivity(intent);
						}
					}, 500);
					logShareAction(goods.getProdId(), "open_prod");
				}

				else if ("ORDER".equals(action)) {
					// Anonymous users are sent to login. A null token is allowed through here,
					// unlike in getCutUrl.
					if (token_type != null && "anony".equals(token_type)) {
						startActivity(new Intent(mContext, LoginAct.class));
						return;
					}
					// Goods that SyGoods.goodsIsEmpty rejects cannot be ordered and only show a
					// message.
					if (SyGoods.goodsIsEmpty(goods)) {
						DialogUtils.showMessage(mContext,
								getString(R.string.lb_goods_un_buy));
						return;
					}
					if(miaosha!=null && miaosha.equals("Y")){
                        Intent intent = new Intent(mContext, GoodsOffAct.class);
						intent.putExtra("prod", goods);
						intent.putExtra("gno", gno);                      
						mContext.startActivity(intent);
					}else{
						Intent orderInent = new Intent(mContext,
								CreatePreOrderAct.class);
						orderInent.putExtra("prod", goods);
						startActivity(orderInent);
					}
				}

				else if ("SHARE".equals(action)) {
					if (token_type != null && "anony".equals(token_type)) {
						startActivity(new Intent(mContext, LoginAct.class));
						return;
					}
					if (SyGoods.goodsIsEmpty(goods)) {
						DialogUtils.showMessage(mContext,
								getString(R.string.lb_goods_un_share));
						return;
					}

					// Builds the same group record as INTRO but only passes it to the share
					// screen; it is not saved.
					SyLR gp = new SyLR();
					gp.setGno(goods.getProdId());
					gp.setEp("Y");
					gp.setNm(goods.getCon());
					gp.setSt("N");
					gp.setTp("20");
					gp.setOtp("BS");
					Intent intent = new Intent(mContext, ShareForPullAct.class);
					intent.putExtra("type",
							"SHARE_TYPE_PRO");
					intent.putExtra("gp", gp);
					intent.putExtra("goods", goods);
					intent.putExtra("prodUrl", goods.getProdUrl());
					// Only the first image is sent as the share picture.
					if (goods.getImgs().size() > 0) {
						intent.putExtra("prodImageUrl", (String) goods.getImgs().get(0));
					}
					startActivity(intent);
				}
			}
		}

	}
	
	/**
	 * Asks the server for a cut-price page for one product. A null or "anony" token goes to login.
	 * When connected, it posts prodId, if present, and LoadUrlHandler opens the result.
	 */
	public void getCutUrl(final SyGoods goods){
		if (token_type != null && token_type.equals("anony")
				|| token_type == null) {
			startActivity(new Intent(mContext, LoginAct.class));
		} else {
			if (mApp.isNetworkConnected()) {
				RequestParams params = new RequestParams(
						getString(R.string.http_service_url)
								+ "/god/prodCut/v2/spc");

				if (!StringUtils.isEmpty(goods.getProdId())) {
					params.addBodyParameter("prodId", goods.getProdId());
				}
				HttpUtil.getInstance().HttpPost(params,
						new LoadUrlHandler(goods), null, this);
			} else {
				DialogUtils
						.showMessage(mContext, getString(R.string.msg_err_1000));
			}
		}

	}
		
	/**
	 * Keeps the good that was passed in so it can be sent to the cut-price page once the response
	 * arrives.
	 */
	private class LoadUrlHandler extends Handler {
		SyGoods goods = null;

		public LoadUrlHandler(SyGoods goods) {
			this.goods = goods;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
					// Opens CutPriceWebActivity only when error is "0" and a URL is present.
					// shareTips is added only when it is non-empty.
					case 0:
						GoodsShare share = DataGson.getInstance().fromJson(
								msg.obj.toString(), GoodsShare.class);
						if (share != null && "0".equals(share.getError())
								&& !StringUtils.isEmpty(share.getUrl())) {
							Intent intent = new Intent(mContext,
									CutPriceWebActivity.class);
							intent.putExtra("url", share.getUrl());
							if (!StringUtils.isEmpty(share.getShareTips())) {
								intent.putExtra("shareTips",
										share.getShareTips());
							}
							intent.putExtra("goods", goods);
							startActivity(intent);

						}
						break;
					case 1:
						DialogUtils.showMessage(mContext,
								getString(R.string.msg_err_600));
						break;
				default:
					break;
				}
			}
			// The TAG progress dialog is closed whether or not a message body arrived.
			DialogUtils.disProgress(TAG);
		}
	}

	/**
	 * Shows a two-button prompt. Cancel closes the dialog and this screen; confirm enters the room
	 * for gno and closes the dialog.
	 */
	void showAlert() {

		// The dialog is shown before its window content is replaced, so the dialog's own setup
		// does not overwrite the custom layout. ColorDrawable(0) makes the window background
		// transparent.
		myDialog = new android.app.AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_del_mem);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		tv_cancle = (TextView) myDialog.getWindow()
				.findViewById(R.id.tv_cancel);
		tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
		tv_content = (TextView) myDialog.getWindow()
				.findViewById(R.id.tv_content);
		tv_content_1 = (TextView) myDialog.getWindow().findViewById(
				R.id.tv_content_1);

		tv_cancle.setText(getString(R.string.lb_no));
		tv_sure.setText(getString(R.string.lb_getin_now));
		tv_content.setText(getString(R.string.lb_sale_tips));
		tv_content_1.setVisibility(View.GONE);

		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				finish();
			}
		});

		tv_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadChatDataUtils.enterRoom(mContext, gno);
				myDialog.dismiss();
			}
		});
	}

	// 设置进度条关闭时取消请求
	private void setProgressDialogDismissListen() {
		// Does nothing unless onCreate created progressDialog for the database load. The listener
		// also clears isLoading.
		if (progressDialog != null) {
			progressDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (canceable != null) {
						canceable.cancel();
						canceable = null;
					}
					isLoading = false;
				}
			});
		}
	}
	
	
	// 获取评论的数量和头部
	public void getMsgReplyCount() {
		// Runs only when the network is connected. The reply goes to getMsgReplyCountHandler.
		if (MyApp.getInstance().isNetworkConnected()) {
			RequestParams params = new RequestParams(
					getString(R.string.http_service_url)
							+ "/god/groupMsg/092631");
			HttpUtil.getInstance().HttpPost(params, getMsgReplyCountHandler,
					null);
		}
	}

	/**
	 * Created along with the activity, so it is ready before the first onResume sends the request.
	 */
	GetMsgReplyCount getMsgReplyCountHandler = new GetMsgReplyCount();

	/**
	 * Reads cnt and head from the JSON reply. If parsing fails cnt stays null and the banner is
	 * hidden. Unlike the broadcast path, head is not required here. Both branches broadcast
	 * ACTION_RECOMMENT_NEW with "N".
	 */
	private class GetMsgReplyCount extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				String cnt = null, head = null;
				switch (msg.what) {
				case 0:
					JSONObject jsonResponse;
					try {
						jsonResponse = new JSONObject(msg.obj.toString());
						cnt = jsonResponse.getString("cnt");
						head = jsonResponse.getString("head");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!StringUtils.isEmpty(cnt) && Integer.parseInt(cnt) > 0) {
						ll_commemnnt.setVisibility(View.VISIBLE);
						// Counts above 9999 are shown as "9999+条新消息" to keep the text short.
						if (Integer.parseInt(cnt) > 9999) {
							tv_comment_msg.setText("9999+条新消息");
						} else {
							tv_comment_msg.setText(cnt + "条新消息");
						}
						ImageLoader.getInstance().displayImage(head, iv_head,
								ImageUtil.getHeadFOptionsInstance());
						Intent groupIntent = new Intent(
								"com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
						groupIntent.putExtra("RecommentNew", "N");
						LocalBroadcastManager.getInstance(mContext)
								.sendBroadcast(groupIntent);
					} else {
						if (ll_commemnnt != null) {
							ll_commemnnt.setVisibility(View.GONE);
						}
						Intent groupIntent = new Intent(
								"com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
						groupIntent.putExtra("RecommentNew", "N");
						LocalBroadcastManager.getInstance(mContext)
								.sendBroadcast(groupIntent);
					}
					break;
				// Error replies change nothing, so the banner keeps its last state.
				case 1:
					break;
				default:
					break;
				}
			}

		}
	}

}
