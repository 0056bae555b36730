/*
 * Shows the signed-in user's name, sex, age and avatar and lets each be changed: name, sex and age
 * through separate editing screens, and the avatar through a camera-or-gallery popup whose image
 * is uploaded from here. Displayed values are re-read in onResume from the shared
 * PersonalCenterActivity.userCenter record, so edits saved by the other screens appear on return.
 * Each avatar path writes a JPEG to photoPath and launches with startActivityForResult.
 * onActivityResult then dispatches on the request code, and modifyUserInfoTask posts the file in
 * the background. photoPath must be set before every launch because the result handler reads it
 * and never the returned Intent.
 */
package com.solnorex.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.customview.RoundedImageView;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.CommonUtils;
import com.solnorex.app.utils.FileUtils;
import com.solnorex.app.utils.PopupWindowUtils;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class PersonalInfoActivity extends Activity implements OnClickListener {

	private Activity activity;
	private RoundedImageView userHeadImage;
	private TextView userNameTv,userSexTv,userAgeTv;
	/**
	 * Filled from the launching Intent's extras; head is the avatar source that onResume passes to
	 * CommonUtils.loadTchHead.
	 */
	private String name = "",sex="",age="",head = "";

	/**
	 * Absolute path of the JPEG that the camera, crop and gallery intents write to; set anew under
	 * the upload folder before each launch.
	 */
	private String photoPath; // 照片存放路径
	/**
	 * Request codes: PICK for the gallery, TAKE for camera capture and PHOTO_CODE for the crop
	 * that follows a capture; onActivityResult tells the three flows apart by these values, so
	 * they must stay distinct.
	 */
	private int PICK = 3;
	private int TAKE = 4 ;
	private int PHOTO_CODE = 1;
	
	/**
	 * Kept as a field so the listeners built in showModifyHeadPopup can dismiss the chooser.
	 */
	private PopupWindow pop;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		activity = this;
		BaseApplication.addActivity(this);
		name = getIntent().getStringExtra("name");
		sex = getIntent().getStringExtra("sex");
		age = getIntent().getStringExtra("age");
		head = getIntent().getStringExtra("head");
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.topTitleTv)).setText("个人信息");
		findViewById(R.id.topRightTv).setVisibility(View.GONE);
		findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.topBackBtn).setOnClickListener(this);
		
		userHeadImage = (RoundedImageView)findViewById(R.id.userHeadImage);
		userNameTv = (TextView)findViewById(R.id.userNameTv);
		userSexTv = (TextView)findViewById(R.id.userSexTv);
		userAgeTv = (TextView)findViewById(R.id.userAgeTv);
		
		findViewById(R.id.userHeadLayout).setOnClickListener(this);//修改头像
		findViewById(R.id.userNameLayout).setOnClickListener(this);//修改昵称
		findViewById(R.id.userSexLayout).setOnClickListener(this);//修改性别
		findViewById(R.id.userAgeLayout).setOnClickListener(this);//修改年龄
	}

	//  实时获取用户信息为了更新修改的数据
	@Override
	protected void onResume() {
		super.onResume();
		if (BaseApplication.use_youmeng_Statistics)
			MobclickAgent.onResume(this);
		
		// The shared record is read on every resume rather than the Intent extras, so values
		// changed by ModifyUserNameActivity or ModifyUserSexActivity show on return.
		userNameTv.setText(""+PersonalCenterActivity.userCenter.User.Name);
		userAgeTv.setText(""+PersonalCenterActivity.userCenter.User.Age);
		// Maps the stored sex string to a label: exactly "Male" gives 男, any of the four spellings
		// below gives 女, and any other value is shown as stored.
		if(PersonalCenterActivity.userCenter.User.Sex.equals("Male")){
			userSexTv.setText("男");
		}else if(PersonalCenterActivity.userCenter.User.Sex.equals("Femail")
				|| PersonalCenterActivity.userCenter.User.Sex.equals("FeMail")
				|| PersonalCenterActivity.userCenter.User.Sex.equals("Female")
				|| PersonalCenterActivity.userCenter.User.Sex.equals("FeMale")){
			userSexTv.setText("女");
		}else
			userSexTv.setText(PersonalCenterActivity.userCenter.User.Sex);
		// The avatar comes from the head extra given at launch, not from the shared record.
		CommonUtils.loadTchHead(activity, userHeadImage, head +"");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (BaseApplication.use_youmeng_Statistics)
			MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.topBackBtn:
			activity.finish();
			break;
		case R.id.userHeadLayout:
			showModifyHeadPopup();
			break;
		case R.id.userNameLayout:
			// Name and age share one editing screen, and the modifyName extra picks the field: "1"
			// here for name, "0" below for age. All three current display texts are passed, so sex
			// goes as the Chinese label, not the stored value.
			intent = new Intent(activity, ModifyUserNameActivity.class);
			intent.putExtra("modifyName", "1");
			intent.putExtra("name", userNameTv.getText().toString() + "");
			intent.putExtra("sex", userSexTv.getText().toString() + "");
			intent.putExtra("age", userAgeTv.getText().toString() + "");
			startActivity(intent);
			break;
		case R.id.userSexLayout:
			intent = new Intent(activity, ModifyUserSexActivity.class);
			intent.putExtra("name", userNameTv.getText().toString() + "");
			intent.putExtra("sex", userSexTv.getText().toString() + "");
			intent.putExtra("age", userAgeTv.getText().toString() + "");
			startActivity(intent);
			break;
		case R.id.userAgeLayout:
			intent = new Intent(activity, ModifyUserNameActivity.class);
			intent.putExtra("modifyName", "0");
			intent.putExtra("name", userNameTv.getText().toString() + "");
			intent.putExtra("sex", userSexTv.getText().toString() + "");
			intent.putExtra("age", userAgeTv.getText().toString() + "");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 展示修改头像的PopupWindow
	 */
	private void showModifyHeadPopup() {
		// The chooser is inflated anew each time it opens: trLayout only dismisses it, paizhaoTv
		// starts a camera capture and xianceTv opens the gallery.
		View view = LayoutInflater.from(activity).inflate(R.layout.set_user_head_popup_layout,
				null);
		view.findViewById(R.id.trLayout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
		view.findViewById(R.id.paizhaoTv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
						selectPicFromCamera("IMAGE_CACHE");
					}
				});
		view.findViewById(R.id.xianceTv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
						selectPicFromLocal(PICK);
					}
				});
		// Sized MATCH_PARENT in both directions and shown centred over the root view R.id.layout.
		pop = PopupWindowUtils.popupWindowWithNoBg(activity, view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pop.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
	}
	
	
	@SuppressLint("NewApi")
	private void selectPicFromLocal(int requestCode) {
		// sdCard also creates the upload folder, so it must succeed before photoPath is pointed
		// into it.
		if (!sdCard()) {
			Toast.makeText(this, "SD卡不存在，不能拍照", Toast.LENGTH_LONG).show();
		} else {
			Intent intent =null;
			// Before KitKat the generic GET_CONTENT chooser for images is used; from KitKat on,
			// ACTION_PICK on the external image store.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
			} else {
				intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			
			// These extras ask the picker for a square 1:1 crop scaled to 600 by 600, written as
			// JPEG to photoPath rather than returned in the Intent.
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", 600);
			intent.putExtra("outputY", 600);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("noFaceDetection", true); // no face detection
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// A new millisecond-timestamped name on each launch, under /ChangLe/upload/ on
			// external storage, so earlier images are not overwritten.
			photoPath = Environment.getExternalStorageDirectory().toString()
					+ "/ChangLe/upload/" + System.currentTimeMillis() + ".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(photoPath)));
			intent.putExtra("outputFormat", "JPEG");// 图片格式
			startActivityForResult(intent, requestCode);

		}

	}
	

	/**
	 * 判断SD卡是否存在，并确保上传目录已创建
	 * 
	 * @return
	 */
	public boolean sdCard() {
		// Returns true only when external storage is present and /ChangLe/upload/ exists or was
		// just created. mkdir makes one level at a time, so a missing /ChangLe/ is created first;
		// if that fails, the result stays false.
		boolean mark = false;
		if (CommonUtils.isExistsSDCard()) {
			File appDir = new File(Environment.getExternalStorageDirectory()
					.toString() + "/ChangLe/");
			if (appDir.exists()) { // 判断文件夹是否存在
				File uploadDir = new File(Environment.getExternalStorageDirectory()
						.toString() + "/ChangLe/upload/");
				if (uploadDir.exists()) { // 判断文件夹是否存在
					mark = true;
				} else { // 如果不存在就创建
					mark = uploadDir.mkdir();
				}
			} else { // appDir不存在
				if (appDir.mkdir()) {
					File uploadDir = new File(Environment
							.getExternalStorageDirectory().toString()
							+ "/ChangLe/upload/");
					mark = uploadDir.mkdir();
				}
			}
		}
		return mark;
	}
	
	public void selectPicFromCamera(String filePath) {
		if (!sdCard()) {
			Toast.makeText(this, "SD卡不存在，不能拍照", Toast.LENGTH_LONG).show();
		} else {

			// The capture writes straight to photoPath, and the TAKE result then crops that same
			// file.
			photoPath = Environment.getExternalStorageDirectory().toString()
					+ "/ChangLe/upload/" + System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("camerasensortype", 2);
			intent.putExtra("autofocus", true); // 自动对焦
			intent.putExtra("fullScreen", false);
			intent.putExtra("showActionIcons", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			startActivityForResult(intent, TAKE);
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The PICK result is judged only by whether photoPath now holds a file; resultCode is
			// not checked.
			if (requestCode == PICK) {
				if(photoPath != null && FileUtils.isFileExist2(photoPath))
					modifyUserInfoTask("",photoPath, "", "");
			}else if(requestCode == this.PHOTO_CODE && resultCode == Activity.RESULT_OK){
				if(photoPath != null && FileUtils.isFileExist2(photoPath))
					modifyUserInfoTask("",photoPath, "", "");
			} else if (requestCode == TAKE) {
				// With no file at photoPath the flow stops here, and this return also skips the
				// super call below.
				if (!FileUtils.isFileExist2(photoPath))
					return;
				Uri uri = Uri.fromFile(new File(photoPath));
				startPhotoZoom(uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void startPhotoZoom(Uri uri) {
		// Sends the captured file to the crop action with a 1:1 aspect and output set to the same
		// photoPath, so the cropped image replaces the capture.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("output", Uri.fromFile(new File(photoPath)));
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		startActivityForResult(intent, PHOTO_CODE);
	}


	/**
	 * 异步提交修改的用户信息
	 */
	private void modifyUserInfoTask(final String age, final String headPic,final String sex,final String userName) {
		// Arguments go to update2 in the order age, headPic, sex, userName; the callers here pass
		// the image path and empty strings for the rest.
		AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {

			// The dialog is built when the task object is created, on the calling UI thread, and
			// shown in onPreExecute before the request starts.
			ProgressDialog progressDialog = ProgressDialogUtils
					.creatWithMsg(activity, "上传中...");

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected ResultMsg doInBackground(Void... params) {
				ResultMsg resultMsg = null;
				try {
					// Any exception leaves resultMsg null, which onPostExecute reports as a
					// failure.
					resultMsg = JsonHelper.instance().update2(age, headPic, sex, userName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return resultMsg;
			}

			@Override
			protected void onPostExecute(ResultMsg result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result != null) {
					if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
						Toast.makeText(activity, "修改成功",Toast.LENGTH_SHORT).show();
						// On code 200 a sex argument that was sent is copied into the shared user
						// record before this screen closes; the head upload sends none.
						if(!sex.equals(""))
							PersonalCenterActivity.userCenter.User.Sex = sex;
						activity.finish();
					} else if(JsonHelper.LOGIN_CODE.equals(result.Code)){
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
						startActivity(intent);
					} else {
						// Other codes show the server's Msg when it is non-empty; otherwise they
						// show a generic failure text.
						if(result.Msg != null && !result.Msg.equals(""))
							Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(activity, "修改失败",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute();
	}

}
