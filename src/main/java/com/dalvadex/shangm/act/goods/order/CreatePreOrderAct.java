/*
 * Lets the logged-in user place an order for the goods item passed in the intent under "prod",
 * then pay for it. onCreate parses the item's SKU list from its kinds JSON, requests the user's
 * saved addresses and checks the purchase limit for the first SKU; initView and initData fill the
 * form, and calculateProfit recomputes the total whenever the price or quantity field changes. On
 * submit, postOrder validates the form, postOrderHttp creates the order, and postOrderHandler
 * passes the result to reqGoodsPayOrder. That leads either to the payment channel screen or to a
 * direct payment finish, ending in the group chat screen. The fields isLoading, chatGp and payment
 * carry state between these asynchronous steps, and a local broadcast receiver updates the buyer
 * and address while the screen is open.
 */
package com.dalvadex.shangm.act.goods.order;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.goods.address.AddressAct;
import com.dalvadex.shangm.act.goods.address.EditAddressAct;
import com.dalvadex.shangm.act.my.Charge.ChargeAct;
import com.dalvadex.shangm.act.pay.PaymentChannelAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.publicfunc.selection.SelectDialogFragment;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.act.web.TripShareAdAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.SyAddrDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.ext.IntegerInputFilter;
import com.dalvadex.shangm.ext.RMBInputFilter;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.address.Address;
import com.dalvadex.shangm.model.address.AddressResponse;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.goods.CheckLimitResp;
import com.dalvadex.shangm.model.goods.GoodsShare;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.goods.SyGoodsSkuModel;
import com.dalvadex.shangm.model.group.MsgBtnStateResp;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.liveroom.NewAdLrg;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.pay.Payment;
import com.dalvadex.shangm.model.selection.SelectOption;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.NunberUtils;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.likeUtils.LikeUtils;
import com.dalvadex.shangm.utils.orderutils.OrderUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Implements HttpUtil.HttpCallBack so HttpUtil can report request success to onSuccess and hand
 * its cancelable to getHttp.
 */
public class CreatePreOrderAct extends BaseAct implements HttpUtil.HttpCallBack {

	/**
	 * Used both as the log tag and as the key that DialogUtils.showProgress and disProgress share,
	 * so any handler can dismiss the progress dialog shown under this tag.
	 */
	public static final String TAG = "CreatePreOrderAct";
	@BindView(R.id.et_order_fee)
	EditText et_order_fee;
	@BindView(R.id.tv_send_order_id)
	TextView tv_send_order_id;
	@BindView(R.id.v_select_type_top)
	View v_select_type_top;
	@BindView(R.id.v_select_type_bottom)
	View v_select_type_bottom;
	@BindView(R.id.tv_title)
	TextView tv_title;
	@BindView(R.id.iv_left)
	ImageView iv_left;
	@BindView(R.id.iv_right)
	ImageView iv_right;
	@BindView(R.id.rl_select_type)
	RelativeLayout rl_select_type;
	@BindView(R.id.tv_goods_type)
	TextView tv_goods_type;
	@BindView(R.id.ll_address)
	LinearLayout ll_address;
	@BindView(R.id.tv_price)
	TextView tv_price;

	@BindView(R.id.iv_photo_first)
	ImageView iv_photo_first;
	@BindView(R.id.tv_title_id)
	TextView tv_title_id;
	@BindView(R.id.tv_goods_m_price_id)
	TextView tv_goods_m_price_id;
	@BindView(R.id.tv_goods_price_id)
	TextView tv_goods_price_id;
	@BindView(R.id.tv_goods_discount_id)
	TextView tv_goods_discount_id;
	@BindView(R.id.tv_goods_amount_id)
	TextView tv_goods_amount_id;
	@BindView(R.id.rl_goods_m_price_id)
	RelativeLayout rl_goods_m_price_id;
	@BindView(R.id.rl_goods_price_id)
	RelativeLayout rl_goods_price_id;
	@BindView(R.id.rl_goods_discount_id)
	RelativeLayout rl_goods_discount_id;
	@BindView(R.id.rl_goods_amount_id)
	RelativeLayout rl_goods_amount_id;
	@BindView(R.id.rl_select_mem)
	RelativeLayout rl_select_mem;

	@BindView(R.id.et_order_amount)
	EditText et_order_amount;
	@BindView(R.id.et_post_fee)
	TextView et_post_fee;
	@BindView(R.id.et_order_post_id)
	EditText et_order_post_id;
	@BindView(R.id.et_order_phone_id)
	EditText et_order_phone_id;
	@BindView(R.id.et_order_address_id)
	EditText et_order_address_id;
	@BindView(R.id.et_order_note_id)
	TextView et_order_note_id;
	@BindView(R.id.tv_profit_id)
	TextView tv_profit_id;
	@BindView(R.id.tv_pay_user)
	TextView tv_pay_user;
	@BindView(R.id.tv_order_name)
	TextView tv_order_name;
	@BindView(R.id.tv_phone)
	TextView tv_phone;
	@BindView(R.id.tv_address_detail)
	TextView tv_detail_address;
	@BindView(R.id.tv_order_tip)
	TextView tv_order_tip;

	@BindView(R.id.v_address_line)
	View v_address_line;

	@BindView(R.id.ll_order_address)
	LinearLayout ll_order_address;

	/**
	 * Created once in initView, and only when the goods item has at least one SKU; lists the SKU
	 * names so the user can pick one.
	 */
	SelectDialogFragment selectDialog;
	private FragmentManager fragmentManager;

	/**
	 * Built in initView in the same order as goods.getSkus(), so the position reported by the
	 * dialog is also the index into the SKU list in OnSelectCompleteListener.
	 */
	private List<SelectOption> options;

	/**
	 * Open id sent as payOpenId. It defaults to the login user's uoid and is replaced by a buyer
	 * chosen through onActivityResult or the ACTION_CHOOSE_BUYER broadcast.
	 */
	private String oid;
	/**
	 * Id of the currently selected SKU; while it is empty, postOrder stops with the classify
	 * message and sends nothing.
	 */
	private String typeId;
	private String typeName;

	/**
	 * Taken from the intent extra "suggestOid" and passed through unchanged as suggestOpenId when
	 * the order is created.
	 */
	private String suggestOid;
	/**
	 * Its peer price, suggest price and stock are overwritten with the selected SKU's values, so
	 * after initView they describe the current SKU rather than the item as it arrived.
	 */
	private SyGoods goods;

	/**
	 * Holds only the latest cancelable that HttpUtil handed to getHttp; onDestroy cancels it.
	 */
	private org.xutils.common.Callback.Cancelable canceable;
	private MyProgressDialog progressDialog;

	/**
	 * Set by calculateProfit to (sell price minus peer price) times quantity; postOrder refuses to
	 * submit while it is negative.
	 */
	private double finalProfit = 0.0;
	private NumberFormat priceFormat;
	/**
	 * "owner" when the login user's uoid equals the goods oid, otherwise "other"; it only decides
	 * the submit button label.
	 */
	private String buy_type = null;
	private LocalReceiver localReceiver;
	/**
	 * Amount subtracted from the total in calculateProfit. It starts at 0, so nothing is
	 * subtracted until it is positive, and it is clamped so the paid price never drops below the
	 * cut floor price.
	 */
	private double cutPrice;
	private Context mContext;
	private LoginUser loginUser;
	/**
	 * Latest result of checkBuyLimit; it stays null until the first response arrives, and while it
	 * is null postOrder shows an error instead of submitting.
	 */
	private CheckLimitResp checkLimitResp;
	private AlertDialog aDialog;
	/**
	 * Number of times the order tip dialog has been shown, stored under ORDER_TIP_COUNT; null when
	 * no value has been saved yet.
	 */
	private String count;
	private AlertDialog aTipDialog;

	/**
	 * Request codes that onActivityResult uses to tell the returning screens apart.
	 */
	public static final int REQ_CODE_SELECT_MEMBER = 20001;
	public static final int PayForGoods = 20002;
	public static final int EDIT_CHARGE = 20003;
	
	/**
	 * Receives the address load response that loadAllData requests.
	 */
	LoadAllDataHandler loadAllDataHandler = new LoadAllDataHandler(this);

	/**
	 * Static, holding the activity only through a weak reference, so a pending message does not
	 * keep a closed activity alive; if the activity is gone, the message is dropped.
	 */
	private static class LoadAllDataHandler extends Handler {
		WeakReference<CreatePreOrderAct> mFmtReference;

		LoadAllDataHandler(CreatePreOrderAct act) {
			mFmtReference = new WeakReference<CreatePreOrderAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {

			CreatePreOrderAct act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					// what 0 carries a response body that is parsed as addresses; what 1 is shown
					// as a server error.
					switch (msg.what) {
					case 0:
						AddressResponse data = AddressResponse.fromJson(msg.obj.toString());
						if (data != null) {
							// An error code of "0" means success; any other code, or a body that
							// fails to parse, shows the server error message.
							if ("0".equals(data.getError())) {
								//查询到了地址信息，且操作成功
								if (data.getAddrs() != null && data.getAddrs().size() > 0) {
									// Saves each returned address locally. Once
									// SyAddrDao.getAddress finds a stored address, every entry
									// after the first is saved with isDefault set to "N", so later
									// entries do not keep a default flag.
									for (int i = 0; i < data.getAddrs().size(); i++) {
										Address address = data.getAddrs().get(i);
										//查询到了默认地址
										if (SyAddrDao.getAddress(mApp.db) != null && i > 0) {
											address.setIsDefault("N");
										}
										SyAddrDao.save(mApp.db, address);
									}
								}
								// Shows the first address, or opens the address editor when the
								// list is empty and the item needs shipping.
								act.showAddress(data.getAddrs(),"own");
							} else {
								DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
							}
						} else {
							DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
						}
						break;
					case 1:
						DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
						break;
					}
				}
				// Reset even when msg.obj is null, so a failed load does not block later requests
				// behind the busy flag.
				act.isLoading = false;
				DialogUtils.disProgress(TAG);
			}
		}
	}

	/**
	 * Busy flag shared by loadAllData and postOrderHttp. It is set before a request is posted and
	 * cleared by the handlers and onSuccess; while it is set, a second request shows msg_err_600
	 * instead of posting.
	 */
	private boolean isLoading = false;

	/**
	 * Requests the user's saved addresses when the network is up; the response arrives in
	 * loadAllDataHandler.
	 */
	private void loadAllData() {
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				isLoading = true;
				RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/prodAddr/613733");
				// The dialog is kept in progressDialog so that onSuccess and onDestroy can dismiss
				// it directly.
				progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
				HttpUtil.getInstance().HttpPost(params, loadAllDataHandler, null, this);
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Group record returned when the order is created. It is used after payment to open the chat,
	 * and again as the argument when payment is retried after charging.
	 */
	private SyLR chatGp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods_create_preorder);
		MyApp.getInstance().register(this);
		ButterKnife.bind(this, this);
		mContext = this;

		loginUser = UserProfileDao.getLoginUserInfo(mApp.db);
		suggestOid = getIntent().getStringExtra("suggestOid");
		// Read before the advert check, because the tip dialog is offered only while this count is
		// below 3 or absent.
		count = SyConfigDao.getData(mApp.db,"ORDER_TIP_COUNT");
		// Reads a cached MsgBtnState response and shows the tip dialog for the first advert whose
		// go value equals "10001". For example, a stored count of "2" still shows the dialog, and
		// showTipDialog then saves 3, so the dialog is not offered on later visits.
		String adCache = mApp.getCacheString("MsgBtnState_TAG");
		if(adCache!=null){
			MsgBtnStateResp data = MsgBtnStateResp.fromJson(adCache);
			if(data != null && data.getAdverts() != null){
				if(data.getAdverts().size() > 0){
					List<NewAdLrg> adverts = new ArrayList<>();
					adverts.addAll(data.getAdverts());
					if ((count != null && Integer.valueOf(count) < 3) || count == null) {
						for(NewAdLrg adLrg : adverts){
							if(adLrg.getGo()!= null && "10001".equals(adLrg.getGo())){
								showTipDialog(adLrg);
								break;
							}
						}
					}
				}
			}
		}
		// Default-locale number format, used for the totals that calculateProfit writes.
		if (priceFormat == null) {
			priceFormat = NumberFormat.getInstance();
		}

		goods = (SyGoods) getIntent().getSerializableExtra("prod");
		// The kinds JSON is parsed into the SKU list, and the list on goods is replaced only when
		// parsing gives a non-empty result.
		if(goods!= null && ! StringUtils.isEmpty(goods.getKinds())){
			ArrayList<SyGoodsSkuModel> skus = new ArrayList<>();
			Type t = new TypeToken<ArrayList<SyGoodsSkuModel>>(){}.getType();
			skus = DataGson.getInstance().fromJson(goods.getKinds(),t);
			if(skus != null && skus.size() > 0){
				goods.setSkus(skus);
			}
		}
		// Starts the asynchronous address load before the views are filled; its result later fills
		// the address fields that initView sets up.
		loadAllData();
		initView();
		if(goods != null)
		{
			List<SyGoodsSkuModel> skus = goods.getSkus();
			if(skus != null && skus.size()>0)
			{
				SyGoodsSkuModel gSku = skus.get(0);
				// Checks the limit for the first SKU, which matches the default selection that
				// initView makes.
				checkBuyLimit(gSku.getSkuId());
			}

		}

	}
	/**
	 * Stores the limit response for postOrder. Error "-2" makes the quantity field non-focusable
	 * so it cannot be edited, and any other response makes it focusable again; a failure leaves
	 * the previous response in place.
	 */
	private void checkBuyLimit(String skuId){
		OrderUtils.checkBuyLimit(mContext,skuId, new ActionCallbackListener<CheckLimitResp>() {

			@Override
			public void onSuccess(CheckLimitResp data) {
				checkLimitResp = data;
				if(data.getError().equals("-2")) {
					et_order_amount.setFocusable(false);
				}else{  et_order_amount.setFocusable(true);}
			}

			@Override
			public void onFailure(String errorEvent, String message) {

			}
		});
	}

	/**
	 * Fills the form from goods. The price label shows the points unit when the pay way is WALLET
	 * and the price unit otherwise; goods is read before any null check.
	 */
	void initView() {
		String unitStr;
		if (!"WALLET".equals(goods.getPayWay())) {
			unitStr = "价格";
		} else {
			unitStr = "积分";
		}
		tv_price.setText(unitStr);
		//初始化的时候先进行判断是否是无邮费的商品
		if( goods != null && !StringUtils.isEmpty(goods.getShipping())){
			if(getString(R.string.lb_no_post).equals(goods.getShipping())){
				ll_address.setVisibility(View.GONE);
				ll_order_address.setVisibility(View.GONE);
				v_address_line.setVisibility(View.GONE);
			}else{
				ll_address.setVisibility(View.GONE);
				ll_order_address.setVisibility(View.VISIBLE);
				v_address_line.setVisibility(View.VISIBLE);
			}
		}else{
			ll_address.setVisibility(View.GONE);
			ll_order_address.setVisibility(View.VISIBLE);
			v_address_line.setVisibility(View.VISIBLE);
		}
		
		// The user counts as the owner only when both ids are present and equal; missing data
		// falls back to "other".
		if(loginUser != null && !StringUtils.isEmpty(loginUser.getUoid()) && goods != null && !StringUtils.isEmpty(goods.getOid())){
			if(loginUser.getUoid().equals(goods.getOid())){
				buy_type = "owner";
			}else{
				buy_type = "other";
			}
		}else{
			buy_type = "other";
		}

		ll_order_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CreatePreOrderAct.this,AddressAct.class).putExtra("type","order"));
			}
		});
		
		// Both branches hide the member row; only the submit button label differs.
		if ("owner".equals(buy_type)) {
			// 挂单商品
			rl_select_mem.setVisibility(View.GONE);
			tv_send_order_id.setText(getString(R.string.lb_quot_price));
		} else {
			// 购买商品
			rl_select_mem.setVisibility(View.GONE);
			tv_send_order_id.setText(getString(R.string.lb_pay_now));
		}

		// The base initView runs first, and the back arrow listener is set after it, so the exit
		// confirmation replaces whatever back handling the base class installed.
		super.initView(getString(R.string.lb_global_shopping_order_buy), tv_title, iv_left, iv_right, this);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		options = new ArrayList<>();
		// The first SKU becomes the default. Its prices and stock are copied onto goods, because
		// initData and calculateProfit read those values from goods.
		if(goods!= null && goods.getSkus() != null && goods.getSkus().size() > 0){
			for (int ii = 0; ii < goods.getSkus().size(); ii++) {
				SyGoodsSkuModel sku = goods.getSkus().get(ii);
				options.add(new SelectOption(sku.getSkuId(),sku.getSkuName()));
			}
			SyGoodsSkuModel sku = goods.getSkus().get(0);
			goods.setPeerPrice(sku.getPeerPrice());
			goods.setSuggestPrice(sku.getSuggestPrice());
			goods.setStoreCnt(sku.getStoreCnt());
			typeId = sku.getSkuId();
			typeName = sku.getSkuName();
			if (!StringUtils.isEmpty(typeName)) {
				tv_goods_type.setText(typeName);
			}

		}

		if( goods != null && goods.getSkus() != null &&goods.getSkus().size()>0){
			if (fragmentManager == null) {
				fragmentManager = getFragmentManager();
			}
			if (selectDialog == null) {
				// Created only once; later taps show the same dialog over the same options list.
				selectDialog = new SelectDialogFragment(options, new OnSelectCompleteListener(),false);
			}

			rl_select_type.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectDialog.show(fragmentManager, "selectDialog");
				}
			});
		}

		// Must run after the SKU defaults are copied onto goods, because it reads the suggest
		// price, peer price and stock.
		initData();

		InputFilter[] priceFilters = new InputFilter[] { new RMBInputFilter(20000.0) };
		et_order_fee.setFilters(priceFilters);
		// Recomputes the total after every edit of the fee field.
		et_order_fee.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				calculateProfit();
			}
		});
		// Initial computation, so the total shows before the user edits anything.
		calculateProfit();

		// Defaults the payer and the contact fields to the login user; the buyer receiver and
		// onActivityResult can overwrite them later.
		if (loginUser != null && !StringUtils.isEmpty(loginUser.getUoid())) {
			oid = loginUser.getUoid();
		}

		if (loginUser != null && !StringUtils.isEmpty(loginUser.getNm())) {
			et_order_post_id.setText(loginUser.getNm());
		}
		if (loginUser != null && !StringUtils.isEmpty(loginUser.getMp())) {
			et_order_phone_id.setText(loginUser.getMp());
		}

		tv_send_order_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses any confirmation left open before validation, which may open a new
				// one.
				if (LikeUtils.myDialog != null) {
					LikeUtils.myDialog.dismiss();
				}
				postOrder();
			}
		});

		// Listens for the buyer choice and the address-created broadcasts; the receiver is
		// unregistered in onDestroy.
		localReceiver = new LocalReceiver();
		IntentFilter filter = new IntentFilter();
        // 接收选择买家的消息
        filter.addAction("com.dalvadex.shangm.action.ACTION_CHOOSE_BUYER");
		filter.addAction("ACTION_CREATE_ADDRESS_DONE");
        filter.setPriority(Integer.MAX_VALUE);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(localReceiver, filter);
	}

	/**
	 * Exit confirmation used by both the back arrow and the back key: tv_sure closes the screen
	 * and tv_cancel only closes the dialog.
	 */
	private void showDialog(){
		aDialog = new AlertDialog.Builder(mContext).create();
		aDialog.show();
		// Content is set after show(), because the dialog builds its own layout when it is shown
		// and would replace a view set earlier; the transparent background lets the custom
		// layout's shape show.
		aDialog.getWindow().setContentView(R.layout.dialog_exit_order);
		aDialog.getWindow().setBackgroundDrawable( new ColorDrawable(0));
		aDialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(aDialog!=null&&aDialog.isShowing()){
					aDialog.dismiss();
				}
			}
		});
		aDialog.getWindow().findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aDialog.dismiss();
				finish();
			}
		});
	}
	/**
	 * Shows the advert image, or the empty_ad drawable when there is no picture, and raises the
	 * stored display count at once. For example, a count of "1" is saved as "2", and a missing
	 * count is saved as "1".
	 */
	private void showTipDialog(final NewAdLrg adLrg){
		if(adLrg != null){
			aTipDialog = new AlertDialog.Builder(mContext).create();
			aTipDialog.show();
			aTipDialog.getWindow().setContentView(R.layout.dialog_order_tip);
			aTipDialog.getWindow().setBackgroundDrawable( new ColorDrawable(0));
			ImageView imgTip =(ImageView)aTipDialog.getWindow().findViewById(R.id.img_tip);
			ImageView imgCancel =(ImageView)aTipDialog.getWindow().findViewById(R.id.iv_cancel);
			if(adLrg.getPic() != null){
				ImageLoader.getInstance().displayImage(adLrg.getPic(),
						imgTip, ImageUtil.getMainAdOptionsInstance());
			}else{
				imgTip.setImageResource(R.drawable.empty_ad);
			}
			AppConfig config = new AppConfig();
			config.setConfKey("ORDER_TIP_COUNT");
			if(count != null){
				config.setConfVal(""+(Integer.valueOf(count)+1));
			}else{
				config.setConfVal("1");
			}
			SyConfigDao.save(mApp.db,config);
			imgCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(aTipDialog!=null&& aTipDialog.isShowing()){
						aTipDialog.dismiss();
					}
				}
			});
			// Tapping the image closes the dialog, and it opens the web screen only for aType "U"
			// with non-empty content, which is passed as "url".
			imgTip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aTipDialog.dismiss();
					if(adLrg.getaType()!=null&&"U".equals(adLrg.getaType())&&!StringUtils.isEmpty(adLrg.getCont())){
						Intent intent = new Intent(mContext,TripShareAdAct.class);
						intent.putExtra("url",adLrg.getCont());
						startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * 显示地址以及姓名和电话
	 */
	private void showAddress(List<Address> addresses ,String type){
		// Whatever the user's bv, bs, zb and szb flags are, the first address fills the name,
		// phone and the detail text prefixed with lb_receipt_address.
		if(addresses != null && addresses.size() > 0){
			if(loginUser != null && loginUser.getBv() != null && "1".equals(loginUser.getBv())|| (loginUser != null && loginUser.getBs() != null && "Y".equals(loginUser.getBs())) || (loginUser != null && loginUser.getZb() != null && "Y".equals(loginUser.getZb())) ||(loginUser != null && loginUser.getSzb() != null && "Y".equals(loginUser.getSzb()))){
				Address address = addresses.get(0);
				tv_order_name.setText(address.getNm());
				tv_phone.setText(address.getMobile());
				tv_detail_address.setText(getString(R.string.lb_receipt_address)+address.getAreaName1()+address.getAreaName2()+address.getAddr());
			}else{
				Address address = addresses.get(0);
				tv_order_name.setText(address.getNm());
				tv_phone.setText(address.getMobile());
				tv_detail_address.setText(getString(R.string.lb_receipt_address)+address.getAreaName1()+address.getAreaName2()+address.getAddr());
			}
		}else{
			// With no addresses, the editor opens unless the item is no-post; the new address
			// comes back through the ACTION_CREATE_ADDRESS_DONE broadcast.
			if(goods == null || StringUtils.isEmpty(goods.getShipping()) || !getString(R.string.lb_no_post).equals(goods.getShipping())){
				Intent intent = new Intent(this,EditAddressAct.class);
				startActivity(intent);
			}
		}
	}
	/**
	 * Used for a single address from the broadcast. A null address is ignored, while an address
	 * without a name counts as missing and opens the editor unless the item is no-post.
	 */
	private void showAddress(Address address ){
		if(address != null) {
			if (address.getNm() != null) {
				tv_order_name.setText(address.getNm());
				tv_phone.setText(address.getMobile());
				tv_detail_address.setText(getString(R.string.lb_receipt_address) + address.getAreaName1() + address.getAreaName2() + address.getAddr());
			} else {
				if (goods == null || StringUtils.isEmpty(goods.getShipping()) || !getString(R.string.lb_no_post).equals(goods.getShipping())) {
					Intent intent = new Intent(this, EditAddressAct.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Runs in initView and again after each SKU change, filling the goods details for the current
	 * SKU and setting up the quantity field.
	 */
	private void initData() {
		if (goods != null) {
			String unitStr;
			if (!"WALLET".equals(goods.getPayWay())) {
				unitStr = "元";
			} else {
				unitStr = "积分";
			}

			if (!StringUtils.isEmpty(goods.getShipping())){
				// A shipping text containing the yuan unit has its last character cut before
				// formatting with lb_rmb; for example, "10元" becomes "10" inside that string.
				if(goods.getShipping().contains("元")){
					String shipping = goods.getShipping();
					shipping = shipping.substring(0,shipping.length()-1);
					et_post_fee.setText(getResources().getString(R.string.lb_rmb,shipping));
				}else{
					et_post_fee.setText(goods.getShipping());
				}
			}

			if (goods.getImgs() != null && goods.getImgs().size() > 0) {
				ImageLoader.getInstance().displayImage(goods.getImgs().get(0), iv_photo_first,
						ImageUtil.getImageOptionsInstance());
			}

			if (goods.getCon() != null) {
				tv_title_id.setText(goods.getCon());
			}
			// Display string for the suggest price, shown on the market price label.
			String priceStr = NunberUtils.numberFormat(Double.parseDouble(NunberUtils.formatFloatNumber(goods.getSuggestPrice())));
			SpannableString ss = null;
			// A suggest price of 1 or more goes into the fee field truncated to an integer, for
			// example 12.8 becomes "12". A price between 0 and 1 keeps its decimals, for example
			// "0.5". A price of 0 or less leaves the field untouched and labels the price "0".
			if (goods.getSuggestPrice() > 0) {
				if (goods.getSuggestPrice() >= 1) {
					et_order_fee.setText(String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue()));
					ss = new SpannableString(priceStr);

				} else {
					et_order_fee.setText(String.valueOf(Double.valueOf(goods.getSuggestPrice())));
					ss = new SpannableString(priceStr);

				}
			} else {
				ss = new SpannableString("0");
			}
			tv_goods_m_price_id.setText(ss);

			// Both branches truncate to an integer, so a peer price of 0.5 shows as "0" plus the
			// unit, and a price of 0 or less shows empty.
			if (goods.getPeerPrice() > 0) {
				if (goods.getPeerPrice() >= 1) {
					tv_goods_price_id.setText(String.valueOf(Double.valueOf(goods.getPeerPrice()).intValue()) + unitStr);
				} else {
					tv_goods_price_id.setText(String.valueOf(Double.valueOf(goods.getPeerPrice()).intValue()) + unitStr);
				}
			} else {
				tv_goods_price_id.setText("");
			}
			// The discount and shipping rows stay hidden either way; only their text is updated.
			if (!TextUtils.isEmpty(goods.getRebate())) {
				rl_goods_discount_id.setVisibility(View.GONE);
				tv_goods_discount_id.setText(goods.getRebate());
			} else {
				rl_goods_discount_id.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(goods.getShipping())) {
				rl_goods_amount_id.setVisibility(View.GONE);
				tv_goods_amount_id.setText(goods.getShipping());
			} else {
				rl_goods_amount_id.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(goods.getProdUnit())) {
				TextView tv_order_unit = (TextView) findViewById(R.id.tv_order_unit_id);
				tv_order_unit.setText("(" + goods.getProdUnit() + ")");
			}
			if(!TextUtils.isEmpty(goods.getOrderTips())){
				tv_order_tip.setVisibility(View.VISIBLE);
				tv_order_tip.setText(goods.getOrderTips());
			}else{
				tv_order_tip.setVisibility(View.GONE);
			}

			if (!StringUtils.isEmpty(goods.getIsBuyerRemark())&& "Y".equals(goods.getIsBuyerRemark())) {
				et_order_note_id.setHint(getString(R.string.lb_buyer_message_must));
			} else {
				et_order_note_id.setHint(getString(R.string.lb_buyer_message));
			}
		}

		// The filter bound is stock plus one, so a stock of 5 gives 6.0; with no goods or zero
		// stock the bound is 1.0.
		InputFilter[] amountFilters = new InputFilter[] { new IntegerInputFilter(goods != null && goods.getStoreCnt()>0?(double)(goods.getStoreCnt()+1):1.0) };

		et_order_amount.setFilters(amountFilters);
		et_order_amount.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				calculateProfit();
			}
		});

		// After a touch, the caret moves to the end 500 ms later; returning false lets the normal
		// touch handling still focus the field.
		et_order_amount.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				new Handler().postDelayed(new Runnable() {

					public void run() {
						et_order_amount.setSelection(et_order_amount.getText().toString().length());
					}
				}, 500);
				return false;
			}
		});

		// Clamps a quantity already in the field to the current stock, which matters after
		// switching to a SKU with less stock.
		if (et_order_amount.getText() != null && !TextUtils.isEmpty(et_order_amount.getText().toString())) {
			if (Integer.valueOf(et_order_amount.getText().toString()) > goods.getStoreCnt()) {
				et_order_amount.setText(String.valueOf(goods.getStoreCnt()));
			}
		}
	}

	/**
	 * Computes the total from the quantity and the suggest price truncated to an integer. For
	 * example, with suggest price 12.8, peer price 10 and quantity 3: the sell price is "12", the
	 * profit is (12-10)*3 = 6 and the total is 36. A shipping amount of 5 makes the total 41.
	 */
	private void calculateProfit() {
		String count = et_order_amount.getText().toString();
		String sellPrice = String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue());
		boolean bePostFee = (goods!=null?(goods.getShippingAmt()>0?true:false):false);
		double floorPrice = (goods!=null?(goods.getCutFloorPrice()>0?goods.getCutFloorPrice():0):0);
		String unitStr;
		if (!"WALLET".equals(goods.getPayWay())) {
			unitStr = "元";
		} else {
			unitStr = "积分";
		}

		// Without a quantity, or with a peer price of 0 or less, the profit becomes 0 and the
		// total reads zero.
		if (!TextUtils.isEmpty(count) && !TextUtils.isEmpty(sellPrice) && goods != null && goods.getPeerPrice() > 0) {

			Double profit = (Double.valueOf(sellPrice) - goods.getPeerPrice()) * Integer.valueOf(count);
			finalProfit = profit;
			Double totalFee = (Double.valueOf(sellPrice) * Integer.valueOf(count));
			if(bePostFee) {
				totalFee += goods.getShippingAmt();
			}
			// Limits the cut so the paid price stays at or above the floor. For example, with a
			// total of 41, a floor of 20 and a cut of 50, the cut becomes 21 and the paid price
			// becomes 20.
			if(cutPrice>0) {
				if(cutPrice>(totalFee - floorPrice)){
					cutPrice = totalFee - floorPrice;
				}
			}
			double lastPrice = totalFee-cutPrice;
			if(lastPrice < floorPrice){
				lastPrice = floorPrice;
			}
			// Cut status "Y" or "L" shows both the total and the paid price, and makes the label
			// open the cut page through getCutUrl; each recompute replaces the previous click
			// listener.
			if(goods != null && goods.getCutStatus() != null && (goods.getCutStatus().equals("Y")||goods.getCutStatus().equals("L"))){
				tv_profit_id.setText("共需："+priceFormat.format(totalFee)+unitStr+"  实付"+priceFormat.format(lastPrice)+unitStr);
				tv_profit_id.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							if(goods != null){
								getCutUrl(goods);
							}
					}
				});
			}else{
				tv_profit_id.setText("共需" + priceFormat.format(totalFee)+unitStr);
			}
		}else{
			finalProfit = 0;
			tv_profit_id.setText("共需0" + unitStr);
		}

	}

	/**
	 * Validates in a fixed order and stops at the first failure: address (only for items with
	 * non-empty shipping other than lb_no_post), SKU, positive quantity, required remark, limit
	 * error "-2", missing limit data, quantity over the limit, and negative profit. Only then does
	 * it ask for confirmation and call postOrderHttp.
	 */
	private void postOrder() {
        if( goods != null && !StringUtils.isEmpty(goods.getShipping()) && !getString(R.string.lb_no_post).equals(goods.getShipping())){
			//判断地址信息的填写
			if(TextUtils.isEmpty(tv_order_name.getText().toString().trim()) || TextUtils.isEmpty(tv_phone.getText().toString().trim())||TextUtils.isEmpty(tv_detail_address.getText().toString().trim())){
				DialogUtils.showMessage(mContext, getString(R.string.lb_please_fill_shipping_address));
			}
			else if (TextUtils.isEmpty(typeId)) {
				DialogUtils.showMessage(mContext, getString(R.string.lb_fill_classify));
			}
			else if (!(et_order_amount.getText() != null
					&& !TextUtils.isEmpty(et_order_amount.getText().toString())
					&& Integer.valueOf(et_order_amount.getText().toString()) > 0)) {
				DialogUtils.showMessage(mContext, getString(R.string.lb_fill_count));
				et_order_amount.setFocusable(true);
				et_order_amount.requestFocus();
			}
			else if (!(goods != null && !StringUtils.isEmpty(goods.getIsBuyerRemark())&& "Y".equals(goods.getIsBuyerRemark())&&(et_order_note_id.getText() == null|| TextUtils.isEmpty(et_order_note_id.getText().toString().trim())))){
					if(checkLimitResp!=null&&checkLimitResp.getError().equals("-2")){
						DialogUtils.showMessage(mContext, checkLimitResp.getTips());
					}else{
						if(checkLimitResp==null||checkLimitResp.getLimit()==null||et_order_amount.getText().toString()==null){
							DialogUtils.showMessage(mContext, checkLimitResp!=null&&checkLimitResp.getTips()!=null&&!checkLimitResp.getTips().equals("")?checkLimitResp.getTips():getString(R.string.msg_err_600));
						}
						else {
							// Compares the server limit with the entered quantity; for example,
							// limit "2" with quantity "3" shows the server's tips, or msg_err_600
							// when there are no tips.
							if(checkLimitResp!=null&&Integer.parseInt(checkLimitResp.getLimit())<Integer.parseInt(et_order_amount.getText().toString())){
								DialogUtils.showMessage(mContext,checkLimitResp!=null&&checkLimitResp.getTips()!=null&&!checkLimitResp.getTips().equals("")?checkLimitResp.getTips():getString(R.string.msg_err_600));
							}
							else {
								// A negative profit shows the lb_commision_ dialog and submits
								// nothing.
								if (finalProfit < 0) {
									// 提示不允许负收益
									DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_commision_));
								} else {
									LikeUtils.ShowConfirmDialog(mContext, "确定换购？", new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											if (LikeUtils.myDialog != null) {
												LikeUtils.myDialog.dismiss();
											}
											postOrderHttp();
										}
									});

								}
							}
						}
					}
				}
			else {
				DialogUtils.showMessage(mContext, getString(R.string.lb_fill_buyer_message));
				et_order_note_id.setFocusable(true);
				et_order_note_id.requestFocus();
			}
		}
        else{
			if (TextUtils.isEmpty(typeId)) {
				DialogUtils.showMessage(mContext, getString(R.string.lb_fill_classify));
			}
			else if (!(et_order_amount.getText() != null
					&& !TextUtils.isEmpty(et_order_amount.getText().toString())
					&& Integer.valueOf(et_order_amount.getText().toString()) > 0)) {
				DialogUtils.showMessage(mContext, getString(R.string.lb_fill_count));
				et_order_amount.setFocusable(true);
				et_order_amount.requestFocus();
			}
			else if (!(goods != null && !StringUtils.isEmpty(goods.getIsBuyerRemark())&& "Y".equals(goods.getIsBuyerRemark())&&(et_order_note_id.getText() == null|| TextUtils.isEmpty(et_order_note_id.getText().toString().trim()))))
					{   if(checkLimitResp != null && checkLimitResp.getError().equals("-2")){
							DialogUtils.showMessage(mContext, checkLimitResp.getTips());

					}else{
							if(checkLimitResp==null||checkLimitResp.getLimit()==null||et_order_amount.getText().toString()==null){
								DialogUtils.showMessage(mContext, checkLimitResp!=null&&checkLimitResp.getTips()!=null&&!checkLimitResp.getTips().equals("")?checkLimitResp.getTips():getString(R.string.msg_err_600));
							}
							else {
	 							if ((checkLimitResp != null && Integer.parseInt(checkLimitResp.getLimit()) < Integer.parseInt(et_order_amount.getText().toString()))) {
									DialogUtils.showMessage(mContext, checkLimitResp != null && checkLimitResp.getTips() != null&& !checkLimitResp.getTips().equals("") ? checkLimitResp.getTips() : getString(R.string.msg_err_600));
					       		}
								else {
									if (finalProfit < 0) {
									// 提示不允许负收益
									DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_commision_));
								} else {
									LikeUtils.ShowConfirmDialog(mContext, "确定换购？", new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											if (LikeUtils.myDialog != null) {
												LikeUtils.myDialog.dismiss();
											}
											postOrderHttp();
										}
									});
								}
							}
						}
					}
			}
			else {
				DialogUtils.showMessage(mContext, getString(R.string.lb_fill_buyer_message));
				et_order_note_id.setFocusable(true);
				et_order_note_id.requestFocus();
			}
		}

	}

	/**
	 * Creates the order using the busy flag. singleAmt is the suggest price truncated to an
	 * integer, the same value calculateProfit uses, and the response goes to postOrderHandler.
	 */
	private void postOrderHttp() {
		if (mApp.isNetworkConnected()) {
			if(!isLoading) {
				isLoading = true;
				String addr = tv_detail_address.getText().toString().trim();
				//去除字符串中包含的收货地址前缀
				if(addr!=null&&addr.contains(getString(R.string.lb_receipt_address))){
					addr = addr.replace(getString(R.string.lb_receipt_address),"");
				}
				RequestParams rParams = new RequestParams(mContext.getResources().getString(R.string.http_ssl_service_url) + "/god/prod/392036");
				rParams.addBodyParameter("payOpenId", oid);
				rParams.addBodyParameter("suggestOpenId",suggestOid);
				rParams.addBodyParameter("skuId", typeId);
				rParams.addBodyParameter("cnt", et_order_amount.getText().toString());
				rParams.addBodyParameter("singleAmt", String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue()));
				rParams.addBodyParameter("uName", tv_order_name.getText().toString());
				rParams.addBodyParameter("addr", addr);
				rParams.addBodyParameter("mobile", tv_phone.getText().toString());
				rParams.addBodyParameter("remark", et_order_note_id.getText().toString());
				DialogUtils.showProgress(TAG, mContext, "", false);
				HttpUtil.getInstance().HttpPost(rParams, postOrderHandler, null, this);
			}else {
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * On error "0", it saves the group locally if it is not already stored, keeps it in chatGp,
	 * broadcasts a group update with its gno and a finish-group-chat broadcast, then requests
	 * payment. Error "-2" shows the server description or a default payment-failed text.
	 */
	private Handler postOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				SyLR gp = SyLR.fromJson(msg.obj.toString());
				if ("0".equals(gp.getError())) {
					SyLR old = GpDao.getSyGp(mApp.db, gp.getGno());
					if (old == null) {
						GpDao.saveSyGp(mApp.db, gp);
					}
					chatGp = gp;
					Intent bcintent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
					bcintent.putExtra("gno", gp.getGno());
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(bcintent);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
					DialogUtils.disProgress(TAG);
					isLoading = false;
					reqGoodsPayOrder(gp);

				} else if ("-2".equals(gp.getError())) {
					String str = "支付失败";
					if (gp.getError_description() != null && gp.getError_description().length() > 0) {
						str = gp.getError_description();
					}
					DialogUtils.showConfirmDialog(mContext, str);
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
				}
			}
			// Runs for every message, so a failure or an empty body still clears the busy flag and
			// the progress dialog.
			DialogUtils.disProgress(TAG);
			isLoading = false;
		}
	};

	/**
	 * Latest payment response; onActivityResult reads its oc after the payment screen returns.
	 */
	private Payment payment;

	/**
	 * Does nothing when gp is null or has no order id; the handler receives gno so the payment
	 * screen can be told the group.
	 */
	public void reqGoodsPayOrder(SyLR gp) {
		if (gp != null && !StringUtils.isEmpty(gp.getOrdId())) {
			if (mApp.isNetworkConnected()) {
				RequestParams rParams = new RequestParams(mContext.getResources().getString(R.string.http_ssl_service_url) + "/god/order/v2/pspo");
				rParams.addBodyParameter("poid", gp.getOrdId());
				DialogUtils.showProgress(TAG, mContext, "", false);
				HttpUtil.getInstance().HttpPost(rParams, new reqPayOrderHandler(gp.getGno()), null, this);
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			}
		}
	}

	/**
	 * Opens the payment channel screen when prodJumpPay is "C" or the amount is above zero.
	 * Otherwise, for example with amount "0", it finishes payment directly with didPayFinish and
	 * opens the group chat.
	 */
	private class reqPayOrderHandler extends Handler {

		private String gno;

		public reqPayOrderHandler(String gno) {
			this.gno = gno;
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0 && msg.obj != null) {
				payment = Payment.fromJson(msg.obj.toString());
				if (payment != null && "0".equals(payment.getError())) {

					if ("C".equals(payment.getProdJumpPay())) {
						DialogUtils.disProgress(TAG);
						Intent payIntent = new Intent(mContext, PaymentChannelAct.class);
						payIntent.putExtra("payData", payment);
						payIntent.putExtra("gno", gno);
						payIntent.putExtra("payGoods", "Y");
						startActivityForResult(payIntent, PayForGoods);

					} else if (payment != null && payment.getAmount() != null
							&& Double.parseDouble(payment.getAmount()) > 0) {
						DialogUtils.disProgress(TAG);
						//跳转到支付页面
						Intent payIntent = new Intent(mContext, PaymentChannelAct.class);
						payIntent.putExtra("payData", payment);
						payIntent.putExtra("gno", gno);
						payIntent.putExtra("payGoods", "Y");
						startActivityForResult(payIntent, PayForGoods);
					} else {
						OrderUtils.didPayFinish(mContext, payment.getOc(), new ActionCallbackListener<EntityData>() {
							@Override
							public void onSuccess(EntityData data) {
								// Saves the group if it is still missing locally, then waits 1000
								// ms before opening the chat and closing this screen.
								if (GpDao.getSyGp(mApp.db, chatGp.getGno()) == null) {
									GpDao.saveSyGp(mApp.db, chatGp);
								}

								new android.os.Handler().postDelayed(new Runnable() {
									public void run() {
										DialogUtils.disProgress(TAG);
										isLoading = false;
										Intent intent = new Intent(mContext, GroupChatAct.class);
										intent.putExtra("gno", chatGp.getGno());
										startActivity(intent);
										finish();
									}
								}, 1000);
							}

							@Override
							public void onFailure(String errorEvent, String message) {
								DialogUtils.disProgress(TAG);
								DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
							}
								});
					}
				} else if (payment != null && "-2".equals(payment.getError())) {
					DialogUtils.disProgress(TAG);
					String str = getString(R.string.lb_order_out_time);
					if (payment.getError_description() != null && payment.getError_description().length() > 0) {
						str = payment.getError_description();
					}
					DialogUtils.showConfirmDialog(mContext, str);
				} else if (payment != null && "-7".equals(payment.getError())) {
					DialogUtils.disProgress(TAG);
					String str = getString(R.string.lb_goods_charge);
					if (payment.getError_description() != null && payment.getError_description().length() > 0) {
						str = payment.getError_description();
					}
					LikeUtils.ShowConfirmDialog(mContext, str, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (LikeUtils.myDialog != null) {
								LikeUtils.myDialog.dismiss();
							}
							Intent bindIntent = new Intent(mContext, ChargeAct.class);
							startActivityForResult(bindIntent, EDIT_CHARGE);
						}
					});
				} else if (payment != null && "-8".equals(payment.getError())) {
					DialogUtils.disProgress(TAG);
					String str = "储值余额不足！";
					if (payment.getError_description() != null && payment.getError_description().length() > 0) {
						str = payment.getError_description();
					}
					DialogUtils.showConfirmDialog(mContext, str);
				} else {
					DialogUtils.disProgress(TAG);
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
				}
			} else {
				DialogUtils.disProgress(TAG);
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
		}
	}

	/**
	 * Returns from the member picker, the payment screen and the charge screen are told apart by
	 * request code only; resultCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_CODE_SELECT_MEMBER:
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						oid = bundle.getString("oid");
						if (bundle.getString("name") != null) {
							tv_pay_user.setText(bundle.getString("name"));
						}
						if (bundle.getString("name") != null) {
							et_order_post_id.setText(bundle.getString("name"));
						}
						if (bundle.getString("ph") != null) {
							et_order_phone_id.setText(bundle.getString("ph"));
						}
					}
				}
				break;
			case PayForGoods:
				if (data != null) {

					data.getStringExtra("backFromPay");
					// Payment is confirmed only when an order group and a payment response are
					// both held; the payment's oc is passed to didPayFinish.
					if (chatGp != null && payment != null) {

						DialogUtils.showProgress(TAG, mContext, "", false);
						OrderUtils.didPayFinish(mContext, payment.getOc(), new ActionCallbackListener<EntityData>() {
							@Override
							public void onSuccess(EntityData data) {
								if (GpDao.getSyGp(mApp.db, chatGp.getGno()) == null) {
									GpDao.saveSyGp(mApp.db, chatGp);
								}

								new android.os.Handler().postDelayed(new Runnable() {
									public void run() {
										DialogUtils.disProgress(TAG);
										isLoading = false;
										Intent intent = new Intent(mContext, GroupChatAct.class);
										intent.putExtra("gno", chatGp.getGno());
										startActivity(intent);
										finish();
									}
								}, 1000);
							}

							@Override
							public void onFailure(String errorEvent, String message) {
								DialogUtils.disProgress(TAG);
							}
						});
					}
				}
				break;
			// After the charge screen closes for any reason, it clears the busy state and retries
			// the payment request for the stored group.
			case EDIT_CHARGE:
				DialogUtils.disProgress(TAG);
				isLoading = false;
				reqGoodsPayOrder(chatGp);
				break;
			default:
				break;
		}
	}



	/**
	 * Requests the cut page URL, sending prodId only when it is present; LoadUrlHandler opens the
	 * page.
	 */
	public void getCutUrl(final SyGoods goods) {
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/prodCut/v2/spc");
			if(!StringUtils.isEmpty(goods.getProdId())){
				params.addBodyParameter("prodId",goods.getProdId());
			}
			HttpUtil.getInstance().HttpPost(params,new LoadUrlHandler(goods), null, this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * On success with a non-empty URL, it opens CutPriceWebActivity with the URL, any share tips
	 * and the goods item; what 1 shows msg_err_600.
	 */
	private class LoadUrlHandler extends Handler{
		SyGoods goods = null;
		public LoadUrlHandler(SyGoods goods){
			this.goods = goods;
		}
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj != null) {
				switch (msg.what) {
					case 0:
						GoodsShare share = DataGson.getInstance().fromJson(msg.obj.toString(), GoodsShare.class);
						if(share != null && "0".equals(share.getError()) && !StringUtils.isEmpty(share.getUrl())){
							Intent intent = new Intent(mContext, CutPriceWebActivity.class);
							intent.putExtra("url", share.getUrl());
							if(!StringUtils.isEmpty(share.getShareTips())){
								intent.putExtra("shareTips",share.getShareTips());
							}
							intent.putExtra("goods",goods);
							startActivity(intent);
						}
						break;
					case 1:
						DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
						break;
				}
			}
			DialogUtils.disProgress(TAG);
		}
	}
	/**
	 * Consumes the back key and shows the exit confirmation instead of closing; other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				showDialog();
				b = true;
				break;
			default:
				b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	/**
	 * For the buyer broadcast, each field is overwritten only when the contact supplies a
	 * non-empty value. For the address broadcast, a carried address is shown directly; otherwise
	 * all stored addresses are reloaded from the local database and the first one is shown.
	 */
	public class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.dalvadex.shangm.action.ACTION_CHOOSE_BUYER".equals(intent.getAction())){
				//处理选择购买人的操作
				Contact contact = (Contact)intent.getSerializableExtra("contact");
				if(contact != null){
					if(!StringUtils.isEmpty(contact.getOid())){
						oid = contact.getOid();
					}
					if(!StringUtils.isEmpty(contact.getNm())){
						tv_pay_user.setText(contact.getNm());
						et_order_post_id.setText(contact.getNm());
					}
					if(!StringUtils.isEmpty(contact.getTel())){
						et_order_phone_id.setText(contact.getTel());
					}
				}
			}else if("ACTION_CREATE_ADDRESS_DONE".equals(intent.getAction()))
			{
				if(intent.getSerializableExtra("address")!= null){
					Address address = (Address)intent.getSerializableExtra("address");
					showAddress(address);
				}else{
					List<Address> list = SyAddrDao.findAllAddress(mApp.db);
					showAddress(list,"other");
				}
			}
		}
	}

	/**
	 * Applies a SKU picked in the dialog. A position outside the SKU list is ignored; otherwise
	 * the SKU values are copied onto goods, the form and total are refreshed, and the limit is
	 * checked again. The previous limit response stays in use until the new one arrives.
	 */
	class OnSelectCompleteListener implements SelectDialogFragment.IOnSelectCompleteListener {

		public OnSelectCompleteListener() {
		}

		@Override
		public void onSelected(int pos) {
			if(selectDialog!=null&&selectDialog.isVisible())
				selectDialog.dismiss();
			if(goods!=null&&goods.getSkus()!=null&&goods.getSkus().size()>pos){
				SyGoodsSkuModel sku = goods.getSkus().get(pos);
				goods.setPeerPrice(sku.getPeerPrice());
				goods.setSuggestPrice(sku.getSuggestPrice());
				goods.setStoreCnt(sku.getStoreCnt());
				typeId = sku.getSkuId();
				typeName = sku.getSkuName();
				if (!StringUtils.isEmpty(typeName)) {
					tv_goods_type.setText(typeName);
				}
				initData();
				calculateProfit();
				checkBuyLimit(typeId);
			}
		}
	}

	/**
	 * Dismisses the address progress dialog and clears the busy flag when HttpUtil reports
	 * success.
	 */
	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		Log.i(TAG,"onSuccess");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		isLoading = false;
	}

	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {

	}

	/**
	 * Each call overwrites the previous cancelable, so only the latest request can be cancelled in
	 * onDestroy.
	 */
	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		Log.i(TAG,"getHttp");
		this.canceable = canceable;
	}

	/**
	 * Cancels the pending request, unregisters the receiver and dismisses both progress dialogs
	 * before the base class tears down.
	 */
	@Override
	protected void onDestroy() {
		if (canceable != null) {
			canceable.cancel();
			canceable = null;
		}
		if (localReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localReceiver);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		DialogUtils.disProgress(TAG);
		super.onDestroy();
	}
}
