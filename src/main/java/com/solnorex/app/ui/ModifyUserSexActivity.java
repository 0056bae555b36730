/*
 * Lets the user switch their sex between two options and saves the choice to the server straight
 * away. onCreate reads the current sex from the Intent and ticks the matching option. A tap on the
 * other option moves the tick and starts modifyUserInfoTask, which sends a full update using the
 * age and name cached in PersonalCenterActivity.userCenter.User. The Intent's sex stays the
 * fallback: if the update does not succeed, the ticks are put back to match it. On success the
 * cached user record gets the new value and the screen closes.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改用户性别
 */
public class ModifyUserSexActivity extends Activity implements View.OnClickListener {

    /**
     * 男
     */
    private TextView nanTv;
    /**
     * 女
     */
    private TextView nvTv;
    /**
     * 名字
     */
    private String name;
    /**
     * 性别
     */
    private String sex;
    /**
     * 年龄
     */
    private String age;
    /**
     * 当前上下文
     */
    private Activity activity;
    /**
     * 男勾选框
     */
    private ImageView nanIv;
    /**
     * 女勾选框
     */
    private ImageView nvIv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_sex);
        activity = this;
        BaseApplication.addActivity(this);
        name = getIntent().getStringExtra("name");
        sex = getIntent().getStringExtra("sex");
        age = getIntent().getStringExtra("age");
        initView();
        // The Intent must carry sex, since equals is called on it; "男" and "女" tick one option and
        // any other value ticks neither.
        if (sex.equals("男")) {
            nanIv.setVisibility(View.VISIBLE);
            nvIv.setVisibility(View.GONE);
        } else if (sex.equals("女")) {
            nanIv.setVisibility(View.GONE);
            nvIv.setVisibility(View.VISIBLE);
        } else {
            nanIv.setVisibility(View.GONE);
            nvIv.setVisibility(View.GONE);
        }
    }

    /**
     * 初始控件
     */
    private void initView() {
        ((TextView) findViewById(R.id.topTitleTv)).setText("性别");
        findViewById(R.id.topRightTv).setVisibility(View.GONE);
        findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.topBackBtn).setOnClickListener(this);
        nanTv = (TextView) findViewById(R.id.nanTv);
        nvTv = (TextView) findViewById(R.id.nvTv);
        nanIv = (ImageView) findViewById(R.id.nanIv);
        nvIv = (ImageView) findViewById(R.id.nvIv);
        findViewById(R.id.nan).setOnClickListener(this);
        findViewById(R.id.nv).setOnClickListener(this);
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nan:
                // Tapping the option that is already ticked does nothing. The tick and colours
                // change before the server answers and are put back if it is not saved.
                if (!nanIv.isShown()) {
                    nanTv.setTextColor(getResources().getColor(R.color.wen_zi_color));
                    nvTv.setTextColor(getResources().getColor(R.color.huise_hei_ziti_color));
                    nanIv.setVisibility(View.VISIBLE);
                    nvIv.setVisibility(View.GONE);
                    /**
                     * 修改性别
                     */
                    modifyUserInfoTask("" + PersonalCenterActivity.userCenter.User.Age, "", "Male", "" + PersonalCenterActivity.userCenter.User.Name);
                }
                break;
            case R.id.nv:
                if (!nvIv.isShown()) {
                    nanTv.setTextColor(getResources().getColor(R.color.huise_hei_ziti_color));
                    nvTv.setTextColor(getResources().getColor(R.color.wen_zi_color));
                    nanIv.setVisibility(View.GONE);
                    nvIv.setVisibility(View.VISIBLE);
                    // Mirrors the first option with colours and ticks swapped and "FeMail" as the
                    // value sent. Age and name come from the cached user record, not from the
                    // Intent values read in onCreate; string concatenation turns the cached age
                    // number into text.
                    modifyUserInfoTask("" + PersonalCenterActivity.userCenter.User.Age, "", "FeMail", "" + PersonalCenterActivity.userCenter.User.Name);
                }
                break;
            case R.id.topBackBtn:
                activity.finish();
                break;
            default:
                break;
        }
    }

    //友盟统计
    @Override
    protected void onResume() {
        super.onResume();
        if (BaseApplication.use_youmeng_Statistics) {
            MobclickAgent.onResume(this);
        }
    }

    //友盟统计
    @Override
    protected void onPause() {
        super.onPause();
        if (BaseApplication.use_youmeng_Statistics) {
            MobclickAgent.onPause(this);
        }
    }

    /**
     * 修改用户异步任务
     */
    private void modifyUserInfoTask(final String age, final String headPic, final String sex, final String userName) {
        AsyncTask<Void, Void, ResultMsg> task = new AsyncTask<Void, Void, ResultMsg>() {
            ProgressDialog progressDialog = ProgressDialogUtils.creatWithMsg(activity, "正在修改...");

            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            protected ResultMsg doInBackground(Void... arg0) {
                ResultMsg msg = null;
                try {
                    // Any exception is swallowed and leaves msg null, which both checks below
                    // treat as a failure.
                    msg = JsonHelper.instance().update(age, headPic, sex, userName);
                } catch (Exception e) {
                }
                return msg;
            }

            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // Any result other than success, including null and LOGIN_CODE, undoes the
                // optimistic change: both labels go back to huise_hei_ziti_color and the ticks
                // follow the sex field read in onCreate.
                if (result == null || !JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                    nanTv.setTextColor(getResources().getColor(R.color.huise_hei_ziti_color));
                    nvTv.setTextColor(getResources().getColor(R.color.huise_hei_ziti_color));
                    // ModifyUserSexActivity.this is needed because the parameter sex shadows the
                    // field. Example: the Intent said "男" and the user tapped the other option; if
                    // the update fails, nanIv is shown again and nvIv is hidden.
                    nanIv.setVisibility(ModifyUserSexActivity.this.sex.equals("男") ? View.VISIBLE : View.GONE);
                    nvIv.setVisibility(ModifyUserSexActivity.this.sex.equals("女") ? View.VISIBLE : View.GONE);
                }
                if (result != null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                        // Here sex is the parameter, so the cached record stores the value sent to
                        // the server, "Male" or "FeMail", not the Chinese text the Intent used.
                        PersonalCenterActivity.userCenter.User.Sex = sex;
                        activity.finish();
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        // After the rollback above, a login screen opens on top while this screen
                        // stays open.
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        ModifyUserSexActivity.this.startActivity(intent);
                    } else {
                        if (result.Msg == null || result.Msg.equals("")) {
                            Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "" + result.Msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }
}
