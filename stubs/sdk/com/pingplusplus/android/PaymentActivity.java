/*
 * Stand-in for the Ping++ payment SDK (billing): takes the charge JSON under EXTRA_CHARGE and
 * finishes at once with RESULT_OK and the String extras "pay_result", "error_msg", "extra_msg".
 * No payment is ever made: it answers "cancel" (a back press too), or "fail" with error_msg
 * "invalid_charge" when the charge is not JSON. Only a test's answerNext(...) changes the answer,
 * for the next payment only.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	private static String nextPayResult;

	/** For tests: the pay_result the next payment answers with a valid charge (then back to "cancel"). */
	public static synchronized void answerNext(String payResult) {
		nextPayResult = payResult;
	}

	private static synchronized String takeNextPayResult() {
		String result = nextPayResult;
		nextPayResult = null;
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String payResult = takeNextPayResult();
		String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		try {
			if (charge == null) {
				throw new JSONException("no charge");
			}
			new JSONObject(charge);
		} catch (JSONException e) {
			answer("fail", "invalid_charge");
			return;
		}
		answer(payResult != null ? payResult : "cancel", "");
	}

	@Override
	public void onBackPressed() {
		answer("cancel", "");
	}

	private void answer(String payResult, String errorMsg) {
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		data.putExtra("error_msg", errorMsg);
		data.putExtra("extra_msg", "");
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
