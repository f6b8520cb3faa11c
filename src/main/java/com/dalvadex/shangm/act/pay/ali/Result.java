package com.dalvadex.shangm.act.pay.ali;

import android.util.Base64;

import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

/**
 * The string Alipay's PayTask.pay returns, in the form
 * resultStatus={9000};memo={...};result={partner="..."&...&sign_type="RSA"&sign="..."}.
 * parseResult splits it; the payment counts only when the status is 9000 and the sign in the
 * result verifies against Keys.PUBLIC.
 */
public class Result {

	/** The status codes in the order of their texts in Const.payStatus; the last text is for any other code. */
	private static final String[] STATUS_CODES = {"9000", "8000", "4000", "4001", "4003", "4004", "4005", "4006",
			"4010", "6000", "6001", "6002", "7001"};

	private String mResult;
	private String resultStatus;
	private String result;
	private boolean successSign = false;

	public Result(String rawResult) {
		this.mResult = rawResult;
	}

	public void parseResult() {
		if (mResult == null) {
			return;
		}
		resultStatus = valueOf("resultStatus");
		result = valueOf("result");
		successSign = checkSign(result);
	}

	/** The text to show for the status, from Const.payStatus ("支付失败" for an unknown code). */
	public String getResult() {
		int index = Const.payStatus.size() - 1;
		for (int i = 0; i < STATUS_CODES.length; i++) {
			if (STATUS_CODES[i].equals(resultStatus)) {
				index = i;
				break;
			}
		}
		return MyApp.getInstance().getString(Const.payStatus.get(index));
	}

	public String getmResult() {
		return mResult;
	}

	public boolean isSuccessStatus() {
		return "9000".equals(resultStatus);
	}

	public boolean isSuccessSign() {
		return successSign;
	}

	/** The text between "key={" and the "}" that ends it ("};" or the end of the string). */
	private String valueOf(String key) {
		String open = key + "={";
		int start = mResult.indexOf(open);
		if (start < 0) {
			return null;
		}
		start += open.length();
		int end = mResult.indexOf("};", start);
		if (end < 0) {
			end = mResult.lastIndexOf("}");
		}
		return end < start ? null : mResult.substring(start, end);
	}

	/**
	 * The signed content is everything before "&sign_type="; sign_type must be RSA and the sign
	 * (Base64, SHA1withRSA) must verify with Alipay's public key.
	 */
	private static boolean checkSign(String content) {
		if (content == null) {
			return false;
		}
		int pos = content.indexOf("&sign_type=");
		if (pos < 0) {
			return false;
		}
		String signContent = content.substring(0, pos);
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : content.split("&")) {
			int eq = pair.indexOf("=");
			if (eq > 0) {
				fields.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
			}
		}
		String signType = fields.get("sign_type");
		String sign = fields.get("sign");
		if (!"RSA".equalsIgnoreCase(signType) || sign == null) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(Keys.PUBLIC, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1WithRSA");
			verifier.initVerify(key);
			verifier.update(signContent.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
