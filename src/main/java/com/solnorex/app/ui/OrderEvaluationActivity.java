/*
 * Lets the user rate a finished order and leave a written comment, showing one card per technician
 * on that order. onCreate binds the views first, then reads the Order from the launching intent,
 * builds the technician cards from it, and starts a background fetch of hint text for the comment
 * box; getIntentData must run before setTechSInfo because the cards read order. Submitting
 * validates the comment, cuts the star rating down to one character and posts it with the order
 * number in a second background task. That reply closes the screen on success, opens login when
 * the server returns the login code, or shows a message.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.Order;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

/**
 * 服务评价界面
 * 
 */
public class OrderEvaluationActivity extends Activity implements View.OnClickListener {
	private Activity activity;
	private RatingBar evaluationRatingbar;
	private TextView scoreTv;
	private Order order;
	private EditText evaluationEt;
	private CheckBox nimingChexkBox;
	private LayoutInflater inflater = null;
	private LinearLayout techListInfoLayout;
	private FinalBitmap finalBitmap;
	private Bitmap laodfailBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_order_evaluation_layout);
		BaseApplication.addActivity(activity);
		initView();
		getIntentData();
		setTechSInfo();
		getTipsTask();
	}

	private void initView() {
		((TextView) findViewById(R.id.topTitleTv)).setText("服务评价");
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.topBackBtn).setOnClickListener(this);

		techListInfoLayout = (LinearLayout) findViewById(R.id.techListInfoLayout);
		evaluationRatingbar = (RatingBar) findViewById(R.id.evaluationRatingbar);
		scoreTv = (TextView) findViewById(R.id.scoreTv);
		evaluationEt = (EditText) findViewById(R.id.evaluationEt);
		nimingChexkBox = (CheckBox) findViewById(R.id.nimingChexkBox);

		findViewById(R.id.submitTvBtn).setOnClickListener(this);

		// The score label follows the bar live, so a rating of 4.5 shows as "4.5分".
		evaluationRatingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				scoreTv.setText(rating + "分");
			}
		});
		// Tapping the box clears whatever hint the tips task placed there.
		evaluationEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				evaluationEt.setHint("");
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (BaseApplication.use_youmeng_Statistics) {
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * Each technician row is inflated without attaching to the container and then added
	 * explicitly, so rows appear in the order of order.Tech; the shop name and service time come
	 * from the order and repeat on every row.
	 */
	private void setTechSInfo() {
		inflater = LayoutInflater.from(activity);
		int size = order.Tech.size();
		for (int i = 0; i < size; i++) {
			LinearLayout listItemLayout = (LinearLayout) inflater.inflate(R.layout.activity_order_evaluation_tech_item_layout,
					techListInfoLayout, false);

			ImageView technicianHeadIv = (ImageView) listItemLayout.findViewById(R.id.technicianHeadIv);
			TextView technicianNameTv = (TextView) listItemLayout.findViewById(R.id.technicianNameIv);
			TextView ageTv = (TextView) listItemLayout.findViewById(R.id.ageTv);
			TextView gonglinTv = (TextView) listItemLayout.findViewById(R.id.gonglinTv);
			TextView shopsTv = (TextView) listItemLayout.findViewById(R.id.shopsTv);
			TextView unitPriceTv = (TextView) listItemLayout.findViewById(R.id.unitPriceTv);
			TextView fenzhongTv = (TextView) listItemLayout.findViewById(R.id.fenzhongTv);

			// The same default bitmap serves as both the loading and the failed image while the
			// head photo loads from its URL.
			laodfailBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.home_jishi_icon_1);
			finalBitmap = FinalBitmap.create(activity);
			finalBitmap.display(technicianHeadIv, order.Tech.get(i).HeadImg, laodfailBitmap, laodfailBitmap);
			technicianNameTv.setText("" + order.Tech.get(i).Name);
			shopsTv.setText("" + order.Shop.Name);
			unitPriceTv.setText("￥" + order.Tech.get(i).Price);

			fenzhongTv.setText("X" + order.ServiceTime + "分钟");

			techListInfoLayout.addView(listItemLayout);
		}
	}

	private void getIntentData() {
		// Expects the launching intent to carry a Bundle under "intent" holding the Order as a
		// Serializable under "bundle"; both must be present.
		Bundle bundle = this.getIntent().getExtras().getBundle("intent");
		order = (Order) bundle.getSerializable("bundle");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topBackBtn:
			activity.finish();
			break;
		case R.id.submitTvBtn:
			// Empty text gets its own prompt before the length check runs.
			if (evaluationEt.getText().toString().equals("")) {
				BaseApplication.showToast(activity, "请输入您的评论");
				return;
			}
			// Accepted length is 10 to 500 characters inclusive.
			if (evaluationEt.getText().toString().length() < 10 || evaluationEt.getText().toString().length() > 500) {
				BaseApplication.showToast(activity, "评论字数限制在10-500字");
				return;
			}
			String commentIsNimings = "";
			if (nimingChexkBox.isChecked()) {
				commentIsNimings = "";
			} else {
				commentIsNimings = "";
			}
			// getRating returns a float whose string form looks like "4.5" or "3.0"; keeping the
			// first character sends only the whole stars, so 4.5 is sent as "4".
			String ratiogStr = "" + evaluationRatingbar.getRating();
			ratiogStr = ratiogStr.substring(0, 1);
			evaluationTask(evaluationEt.getText().toString(), "" + ratiogStr, commentIsNimings);
			break;

		default:
			break;
		}
	}

	/*******************************************************************************************************************
	 * TASK 服务提供评论的接口
	 ******************************************************************************************************************/
	private void evaluationTask(final String comment, final String starNum, final String unknown) {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "正在评价...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					// Any exception leaves result null, and the reply is then shown as a failed
					// evaluation.
					result = JsonHelper.instance().evaluation("" + order.OrderNum, starNum, comment, unknown);
				} catch (Exception e) {
				}
				return result;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				// A reply without a Code counts as failure, just like no reply.
				if (result != null && result.Code != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						Toast.makeText(activity, "评价成功", Toast.LENGTH_SHORT).show();
						activity.finish();
					} else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
						startActivity(intent);
					} else {
						// The server's own message is preferred; the generic failure text is used
						// when it is null or empty.
						if (result.Msg != null && !result.Msg.equals("")) {
							Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "评价失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(activity, "评价失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}

	/*******************************************************************************************************************
	 * TASK 服务评价的提示语
	 ******************************************************************************************************************/
	private void getTipsTask() {
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg result = null;
				try {
					// The hint is fetched by a fixed key; exceptions are swallowed, so the hint
					// just ends up cleared.
					result = JsonHelper.instance().getTips("cl03");
				} catch (Exception e) {
				}

				return result;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				// Only a success reply supplies a hint, from result.Content.value; every other
				// outcome clears it.
				if (result != null && result.Code != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {

						evaluationEt.setHint("" + result.Content.value);

					} else {
						if (result.Msg != null && !result.Msg.equals("")) {
							evaluationEt.setHint("");
						} else {
							evaluationEt.setHint("");
						}
					}
				} else {
					evaluationEt.setHint("");
				}
			}
		};
		task.execute();
	}
}
