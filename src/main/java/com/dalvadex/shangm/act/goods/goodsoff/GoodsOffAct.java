/*
 * Shows a form that starts a group flash sale for one goods item, received through the launching
 * intent as the serializable "prod" extra together with a "gno" string. onCreate binds the views,
 * then initData fills in the image, title and price, parses SKUs from the goods' kinds JSON and
 * preselects the first one. The current price and stock limits live in suggestPrice, storeCnt and
 * typeId. Both initData and OnSelectCompleteListener write them, and finishAction reads them when
 * it validates the form and posts it to the server. LoadUrlHandler handles the reply and, on
 * success, broadcasts a local action and closes the screen.
 */
package com.dalvadex.shangm.act.goods.goodsoff;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.publicfunc.selection.SelectDialogFragment;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.goods.SyGoodsSkuModel;
import com.dalvadex.shangm.model.msg.GMsgResp;
import com.dalvadex.shangm.model.selection.SelectOption;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.NunberUtils;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.abs.DateSelectCallBack;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 发起群抢购
 */
public class GoodsOffAct extends BaseAct implements View.OnClickListener{
    public static final String TAG = "GoodsOffAct";

    private SyGoods goods;
    /**
     * Holds "N" or "Y". The rl_off_addr row toggles it, and it is sent as the isAddr body
     * parameter; it starts at "N".
     */
    private String isAddr = "N";
    private Context mContext;
    /**
     * Comes from the intent's "gno" extra. While it is null, finishAction refuses to submit and
     * shows an error instead.
     */
    private String gno;
    /**
     * The skuId of the selected SKU. It stays null when the goods has no SKUs, but it is still
     * sent as skuId.
     */
    private String typeId;
    private String typeName;
    /**
     * The upper bound for the offer price in finishAction. It is taken from the goods, or from the
     * selected SKU when SKUs exist.
     */
    private double suggestPrice;
    /**
     * The upper bound for the purchase limit in finishAction, filled the same way as suggestPrice.
     */
    private int storeCnt;

    /**
     *  标题栏
     */
    private ImageView iv_left;
    /**
     * 标题
     */
    private TextView tv_title;
    private ImageView iv_right;
    /**
     * 第一张图片
     */
    private ImageView iv_photo_first;
    private TextView tv_title_id;
    private TextView tv_sub_title_id;
    /**
     * Holds one option per SKU in the same order as goods.getSkus(), so the index the dialog
     * reports maps straight to getSkus().get(pos).
     */
    private List<SelectOption> options;

    /**
     * 让利优惠价
     */
    private EditText et_off_price;
    /**
     * 限购数
     */
    private EditText et_off_cnt;
    /**
     * 商品规格
     */
    private RelativeLayout rl_off_type;
    private TextView tv_off_type_sub;
    /**
     * 抢资格 结束时间
     */
    private RelativeLayout rl_off_q_time;
    private TextView tv_off_q_time_sub;
    /**
     * 购买结束 时间
     */
    private RelativeLayout rl_off_g_time;
    private TextView tv_off_g_time_sub;
    /**
     * 物流
     */
    private RelativeLayout rl_off_addr;
    private ImageView iv_off_addr;
    /**
     * 留言
     */
    private EditText et_order_note_id;
    /**
     * 发起抢购
     */
    private TextView tv_send_off_id;
    /**
     * fragmentManager and selectDialog are created only when the goods has SKUs. Otherwise
     * rl_off_type never gets a click listener.
     */
    private FragmentManager fragmentManager;
    SelectDialogFragment selectDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_goods_off);
        // goods can be null if the extra is missing, so initData checks it before every use.
        goods = (SyGoods) getIntent().getSerializableExtra("prod");
        gno = getIntent().getStringExtra("gno");
        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_title = (TextView) findViewById(R.id.tv_title);

        super.initView(getString(R.string.lb_msg_type_goods_off), tv_title, iv_left, null, this);

        iv_photo_first = (ImageView) findViewById(R.id.iv_photo_first);
        tv_title_id = (TextView) findViewById(R.id.tv_title_id);
        tv_sub_title_id = (TextView) findViewById(R.id.tv_sub_title_id);
        /**
         * 优惠价
         */
        et_off_price = (EditText) findViewById(R.id.et_off_price);
        /**
         *  限购数
         */
        et_off_cnt = (EditText) findViewById(R.id.et_off_cnt);
        /**
         * 商品规格
         */
        rl_off_type = (RelativeLayout) findViewById(R.id.rl_off_type);
        tv_off_type_sub = (TextView) findViewById(R.id.tv_off_type_sub);
        /**
         * 抢资格 结束时间
         */
        rl_off_q_time = (RelativeLayout) findViewById(R.id.rl_off_q_time);
        tv_off_q_time_sub = (TextView) findViewById(R.id.tv_off_q_time_sub);

        rl_off_g_time = (RelativeLayout) findViewById(R.id.rl_off_g_time);
        tv_off_g_time_sub =(TextView) findViewById(R.id.tv_off_g_time_sub);
        /**
         * 物流
         */
        rl_off_addr = (RelativeLayout) findViewById(R.id.rl_off_addr);
        iv_off_addr = (ImageView) findViewById(R.id.iv_off_addr);
        /**
         * 留言
         */
        et_order_note_id = (EditText) findViewById(R.id.et_order_note_id);
        /**
         * 发起抢购
         */
        tv_send_off_id = (TextView) findViewById(R.id.tv_send_off_id);

        // rl_off_type is not registered here. Its listener is attached in initData, and only when
        // SKUs exist.
        rl_off_q_time.setOnClickListener(this);
        rl_off_g_time.setOnClickListener(this);
        rl_off_addr.setOnClickListener(this);
        tv_send_off_id.setOnClickListener(this);
    }

    private void initData() {
        mContext = this;
        // Only the first image is shown, and only when the image list is non-empty.
        if (goods != null && goods.getImgs() != null && goods.getImgs().size() > 0) {
            ImageLoader.getInstance().displayImage(goods.getImgs().get(0), iv_photo_first, ImageUtil.getImageOptionsInstance());
        }

        if (goods != null && goods.getCon() != null) {
            tv_title_id.setText(goods.getCon());
        }
        if(goods!=null) {
            // A goods without SKUs is limited by its own price and stock; a SKU below overrides them.
            suggestPrice = goods.getSuggestPrice();
            storeCnt = goods.getStoreCnt();
            // A price above zero is shown as the formatted number followed by 元. Zero or a
            // negative price falls to the else branch and shows "0元".
            String priceStr = NunberUtils.numberFormat(Double.parseDouble(NunberUtils.formatFloatNumber(goods.getSuggestPrice())));
            if (goods.getSuggestPrice() > 0) {
                SpannableString ss;
                if (goods.getSuggestPrice() >= 1.0) {
                    ss = new SpannableString(priceStr + "元");
                } else {
                    ss = new SpannableString(priceStr + "元");
                }
                tv_sub_title_id.setText(ss);
            } else {
                SpannableString ss = new SpannableString("0元");
                tv_sub_title_id.setText(ss);
            }
        }

        // kinds is parsed as a JSON array of SyGoodsSkuModel through Gson and a TypeToken. setSkus
        // is called only for a non-empty result, so an empty array or a parse returning null
        // leaves the existing SKU list alone.
        if(goods!=null&&!StringUtils.isEmpty(goods.getKinds())){
            List<SyGoodsSkuModel> skus = new ArrayList<>();
            Type t = new TypeToken<ArrayList<SyGoodsSkuModel>>() {}.getType();
            skus = (ArrayList<SyGoodsSkuModel>) DataGson.getInstance().fromJson(goods.getKinds(), t);
            if(skus!=null&&skus.size()>0){
                goods.setSkus(skus);
            }
        }
        options = new ArrayList<>();
        if(goods!=null&&goods.getSkus()!=null&&goods.getSkus().size()>0){
            int ii=0;
            for (ii=0;ii<goods.getSkus().size();ii++){
                SyGoodsSkuModel sku=goods.getSkus().get(ii);
                options.add(new SelectOption(sku.getSkuId(), sku.getSkuName()));
            }
            // The first SKU is preselected. Its prices and stock overwrite both the goods and the
            // validation limits. Example: goods at 100 with stock 50 and a first SKU at 80 with
            // stock 10 means an offer price of 90 or a limit of 20 is rejected.
            SyGoodsSkuModel sku=goods.getSkus().get(0);
            goods.setPeerPrice(sku.getPeerPrice());
            goods.setSuggestPrice(sku.getSuggestPrice());
            goods.setStoreCnt(sku.getStoreCnt());
            typeId = sku.getSkuId();
            typeName = sku.getSkuName();
            suggestPrice = sku.getSuggestPrice();
            storeCnt = sku.getStoreCnt();
            if(!StringUtils.isEmpty(typeName)){
                tv_off_type_sub.setText(typeName);
            }
        }
        if(goods!=null&&goods.getSkus()!=null&&goods.getSkus().size()>0){
            if (fragmentManager == null) {
                fragmentManager = getFragmentManager();
            }
            // The dialog is built once and reused on every tap of the spec row.
            if (selectDialog == null) {
                selectDialog = new SelectDialogFragment(options, new OnSelectCompleteListener(),false);
            }
            rl_off_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDialog.show(fragmentManager, "selectDialog");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_off_q_time:
                // If the row's tag holds a date string, it preselects that date in the picker. A
                // parse failure is logged and falls back to the current time.
                Date date = null;
                if(v.getTag()!=null && !StringUtils.isEmpty(v.getTag().toString())) {
                    try {
                        date = FormatUitl.getDate_YYYY_MM_DD(v.getTag().toString());
                    } catch (ParseException e) {
                        Log.e("DATA",e.getMessage(),e);
                    }
                }

                if(date == null){
                    date = new Date();
                }

                // The chosen date comes back through qDateCallBack, which writes the label that
                // finishAction later reads as msEnd.
                DateUtil.showDateSelectDialog(mContext, true, true, qDateCallBack, date);

                break;
            case R.id.rl_off_g_time:
                // Reuses the date variable declared in the previous case, so it must be reset to
                // null here.
                date = null;
                if(v.getTag()!=null && !StringUtils.isEmpty(v.getTag().toString())) {
                    try {
                        date = FormatUitl.getDate_YYYY_MM_DD(v.getTag().toString());
                    } catch (ParseException e) {
                        Log.e("DATA",e.getMessage(),e);
                    }
                }

                if(date == null){
                    date = new Date();
                }

                // The result goes to gDateCallBack, which fills the buy-end label read as buyEnd.
                DateUtil.showDateSelectDialog(mContext, true, true, gDateCallBack, date);
                break;
            case R.id.rl_off_addr:
                // Each tap flips the flag and swaps the checkbox icon to match.
                if(isAddr.equals("N")){
                    isAddr = "Y";
                    iv_off_addr.setImageResource(R.drawable.icon_pay_checked);
                }else{
                    isAddr = "N";
                    iv_off_addr.setImageResource(R.drawable.icon_pay_uncheck);
                }
                break;
            case R.id.tv_send_off_id:
                finishAction();
                break;
        }
    }

    /**
     * 发起群抢
     */
    private void finishAction(){
    	// The two end times are read from label text that the date callbacks set, so they stay
    	// empty until a date has been picked.
    	String price = et_off_price.getText().toString();
		String limCnt = et_off_cnt.getText().toString();
		String msEnd = tv_off_q_time_sub.getText().toString();
		String buyEnd = tv_off_g_time_sub.getText().toString();
		String des = et_order_note_id.getText().toString();
		// The checks run in order and only the first failing one shows a message, so the empty
		// checks must come before the numeric ones.
		if(gno == null){
			DialogUtils.showMessage(mContext, "发起抢购出错！");
		}else if(price == null || price.isEmpty()) {
			DialogUtils.showMessage(mContext, "请填写优惠价！");
		}else if(parsePrice(price) > suggestPrice){
            DialogUtils.showMessage(mContext, "优惠价不能大于零售价！");
        }else if(parsePrice(price) <= 0){
			DialogUtils.showMessage(mContext, "请填写正确的优惠价！");
		}else if(limCnt == null || limCnt.isEmpty()) {
			DialogUtils.showMessage(mContext, "请填写限购数！");
        }else if(parseCnt(limCnt) > storeCnt){
            DialogUtils.showMessage(mContext, "限购数不能大于库存数！");
		}else if(parseCnt(limCnt) <= 0){
			DialogUtils.showMessage(mContext, "请填写正确的限购数！");
		}else if(msEnd == null || msEnd.isEmpty()){
			DialogUtils.showMessage(mContext, "请选择抢资格结束时间！");
		}else if(buyEnd == null || buyEnd.isEmpty()){
			DialogUtils.showMessage(mContext, "请选择购买结束时间！");
		}else if(des == null || des.isEmpty()){
			DialogUtils.showMessage(mContext, "请选择购买结束时间！");
		}else{
			// Without a network connection nothing is sent, and a generic error message is shown.
			if(mApp.isNetworkConnected()){
		        RequestParams params = new RequestParams(
		        		getString(R.string.http_service_url)
		                + "/god/groupMsg/saveMs");
		    	// prodId is added only when it is non-empty, while skuId is always added even when
		    	// it is null.
		    	if(!StringUtils.isEmpty(goods.getProdId())) {
                    params.addBodyParameter("prodId", goods.getProdId());
                }
                params.addBodyParameter("skuId", typeId);
		    	params.addBodyParameter("isAddr", isAddr);
		        params.addBodyParameter("gno", gno);
		        params.addBodyParameter("price", price);
		        params.addBodyParameter("limCnt", limCnt);
		        // The time labels carry the date formatted down to the minute, so ":00" supplies
		        // the seconds part for msEnd and buyEnd.
		        params.addBodyParameter("msEnd", msEnd+":00");
		        params.addBodyParameter("buyEnd", buyEnd+":00");
		        params.addBodyParameter("des", des);
		        // LoadUrlHandler is created here on the UI thread, so handleMessage runs on that
		        // thread and can touch views and finish the activity.
		        HttpUtil.getInstance().HttpPost(params, new LoadUrlHandler(goods), null, null);
			}else{
	            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			}
		}
			
    }

    /**
     * Returns -1 for malformed input. Every valid price must be above zero, so callers treat the
     * sentinel as invalid.
     */
    private double parsePrice(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns -1 for non-integer or out-of-range text. The <= 0 check in finishAction then rejects
     * it.
     */
    private int parseCnt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 请求处理
     *
     */
    private class LoadUrlHandler extends Handler {
        SyGoods goods = null;
        public LoadUrlHandler(SyGoods goods) {
            this.goods = goods;
        }

        @Override
        public void handleMessage(Message msg) {
            // what 0 carries the response text, which is parsed as GMsgResp, and what 1 shows a
            // generic error. A null obj skips both branches.
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
                        if (msgResp != null) {
                            // An error code of "0" means success. The local broadcast lets other
                            // screens listening for that action react to the new sale before this
                            // screen closes.
                            if ("0".equals(msgResp.getError())) {
                            	Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_PUBLISH_GOODS_OFF");
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);   //发起群抢广播
								GoodsOffAct.this.finish();
                            } else {
                                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                            }
                        } else {
                            DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                        }
                        break;
                    case 1:
                        DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                        break;
                }
            }
            // This runs after every branch, including a null obj, so the progress indicator is
            // always dismissed.
            DialogUtils.disProgress("GoodsOffAct");
        }
    }
    /**
     * 抢资格结束时间 选择回调
     */
    DateSelectCallBack qDateCallBack = new DateSelectCallBack() {
        @Override
        public void setectDate(Date date) {
            // A null date leaves the previous label text unchanged. The formatted text becomes
            // msEnd in finishAction.
            if (date != null) {
                try {
                    tv_off_q_time_sub.setText(FormatUitl.getDate_YYYYMMDDHHMM(date));
                } catch (ParseException e) {
                    Log.e("DATA",e.getMessage(),e);
                }
            }
        }
    };
    /**
     * 购买结束时间 选择回调
     */
    DateSelectCallBack gDateCallBack = new DateSelectCallBack() {
        @Override
        public void setectDate(Date date) {
            // Mirrors qDateCallBack, but fills the buy-end label that finishAction sends as
            // buyEnd.
            if (date != null) {
                try {
                    tv_off_g_time_sub.setText(FormatUitl.getDate_YYYYMMDDHHMM(date));
                } catch (ParseException e) {
                    Log.e("DATA",e.getMessage(),e);
                }
            }
        }
    };
    /**
     * Receives the dialog index, closes the dialog if it is still visible, and applies the same
     * SKU copy that initData does for the first SKU. The tv_off_type_sub label is updated only
     * when the name is non-empty. An index outside the SKU list only closes the dialog and leaves
     * the limits unchanged.
     */
    class OnSelectCompleteListener implements SelectDialogFragment.IOnSelectCompleteListener{
        @Override
        public void onSelected(int pos) {
        	if(selectDialog!=null&&selectDialog.isVisible()){
            	selectDialog.dismiss();
            }
            if(goods!=null&&goods.getSkus()!=null&&goods.getSkus().size()>pos){
                SyGoodsSkuModel sku=goods.getSkus().get(pos);
                goods.setPeerPrice(sku.getPeerPrice());
                goods.setSuggestPrice(sku.getSuggestPrice());
                goods.setStoreCnt(sku.getStoreCnt());
                typeId = sku.getSkuId();
                typeName = sku.getSkuName();
                suggestPrice = sku.getSuggestPrice();
                storeCnt = sku.getStoreCnt();
                if(!StringUtils.isEmpty(typeName)){
                    tv_off_type_sub.setText(typeName);
                }
            }
        }
    }
}
