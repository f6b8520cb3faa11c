package com.dalvadex.shangm.act.goods.address;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.db.SyAddrDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.address.Address;
import com.dalvadex.shangm.model.address.AddressResponse;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Adds a receipt address, or edits (and deletes) the one in the "address" extra. The server answers
 * a save or delete with all of the user's addresses (and, for a save, the saved addrId), and the
 * local table is replaced by them. Then AddressAct is told through ACTION_CHANGE_ADDRESS_DONE
 * ("order" = the "type" extra, which closes an AddressAct opened for an order), and, unless
 * managing addresses from "mine", the order screen gets the saved address through
 * ACTION_CREATE_ADDRESS_DONE.
 */
public class EditAddressAct extends BaseAct {
	private static final String TAG = "EditAddressAct";
	private static final String SAVE_API = "/god/prodAddr/saveAddr";
	private static final String DEL_API = "/god/prodAddr/delAddr";
	private ImageView iv_left;
	private TextView tv_title;
	private TextView tv_right;
	private EditText et_addr_name, et_addr_mobile, et_addr_area1, et_addr_area2, et_addr_detail;
	private ToggleButton tgl_btn;
	private TextView tv_del;
	private Address address;
	private String type;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_address);
		address = (Address) getIntent().getSerializableExtra("address");
		type = getIntent().getStringExtra("type");
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
		super.initView(getString(address == null ? R.string.lb_add_address : R.string.lb_edit_address), tv_title, iv_left, null, this);
		tv_right.setText(getString(R.string.lb_save));
		et_addr_name = (EditText) findViewById(R.id.et_addr_name);
		et_addr_mobile = (EditText) findViewById(R.id.et_addr_mobile);
		et_addr_area1 = (EditText) findViewById(R.id.et_addr_area1);
		et_addr_area2 = (EditText) findViewById(R.id.et_addr_area2);
		et_addr_detail = (EditText) findViewById(R.id.et_addr_detail);
		tgl_btn = (ToggleButton) findViewById(R.id.tgl_btn);
		tv_del = (TextView) findViewById(R.id.tv_del);
		if (address != null) {
			et_addr_name.setText(address.getNm());
			et_addr_mobile.setText(address.getMobile());
			et_addr_area1.setText(address.getAreaName1());
			et_addr_area2.setText(address.getAreaName2());
			et_addr_detail.setText(address.getAddr());
			tgl_btn.setChecked("Y".equals(address.getIsDefault()));
			tv_del.setVisibility(View.VISIBLE);
		} else {
			// The first address is the default one.
			List<Address> all = SyAddrDao.findAllAddress(mApp.db);
			tgl_btn.setChecked(all == null || all.isEmpty());
			tv_del.setVisibility(View.GONE);
		}
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showNomalDelDialog(mContext, getString(R.string.lb_addr_delete_sure), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.disNomalDialog();
						delete();
					}
				});
			}
		});
	}

	private String text(EditText et) {
		return et.getText().toString().trim();
	}

	private void save() {
		if (StringUtils.isEmpty(text(et_addr_name)) || StringUtils.isEmpty(text(et_addr_area1))
				|| StringUtils.isEmpty(text(et_addr_detail))) {
			DialogUtils.showMessage(mContext, getString(R.string.lb_addr_fill_all));
			return;
		}
		if (!StringUtils.isMobilePhone(text(et_addr_mobile))) {
			DialogUtils.showMessage(mContext, getString(R.string.lb_tel_err));
			return;
		}
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + SAVE_API);
		if (address != null) {
			params.addBodyParameter("addrId", address.getAddrId());
		}
		params.addBodyParameter("nm", text(et_addr_name));
		params.addBodyParameter("mobile", text(et_addr_mobile));
		params.addBodyParameter("areaName1", text(et_addr_area1));
		params.addBodyParameter("areaName2", text(et_addr_area2));
		params.addBodyParameter("addr", text(et_addr_detail));
		params.addBodyParameter("isDefault", tgl_btn.isChecked() ? "Y" : "N");
		post(params, false);
	}

	private void delete() {
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + DEL_API);
		params.addBodyParameter("addrId", address.getAddrId());
		post(params, true);
	}

	private void post(RequestParams params, boolean isDelete) {
		if (!mApp.isNetworkConnected()) {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			return;
		}
		if (isLoading) {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			return;
		}
		isLoading = true;
		DialogUtils.showProgress(TAG, mContext, "", false);
		HttpUtil.getInstance().HttpPost(params, new SaveHandler(isDelete), null);
	}

	@SuppressLint("HandlerLeak")
	private class SaveHandler extends Handler {
		private final boolean isDelete;

		SaveHandler(boolean isDelete) {
			this.isDelete = isDelete;
		}

		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			DialogUtils.disProgress(TAG);
			if (msg.what == 1 && msg.obj != null) {
				handleSyMessage(msg.obj);
				return;
			}
			String json = msg.obj == null ? null : msg.obj.toString();
			AddressResponse resp = json == null ? null : AddressResponse.fromJson(json);
			if (resp == null || !"0".equals(resp.getError())) {
				DialogUtils.showMessage(mContext, resp != null && !StringUtils.isEmpty(resp.getError_description())
						? resp.getError_description() : getString(R.string.msg_err_server));
				return;
			}
			List<Address> old = SyAddrDao.findAllAddress(mApp.db);
			if (old != null) {
				for (Address a : old) {
					SyAddrDao.deleteAddress(mApp.db, a.getAddrId());
				}
			}
			Address saved = null;
			String savedId = isDelete ? null : DataGson.getInstance().fromJson(json, Address.class).getAddrId();
			if (resp.getAddrs() != null) {
				for (Address a : resp.getAddrs()) {
					SyAddrDao.save(mApp.db, a);
					if (a.getAddrId() != null && a.getAddrId().equals(savedId)) {
						saved = a;
					}
				}
			}
			Intent change = new Intent("ACTION_CHANGE_ADDRESS_DONE");
			change.putExtra("order", isDelete ? null : type);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(change);
			if (saved != null && !"mine".equals(type)) {
				Intent create = new Intent("ACTION_CREATE_ADDRESS_DONE");
				create.putExtra("address", saved);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(create);
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		DialogUtils.disProgress(TAG);
		super.onDestroy();
	}
}
