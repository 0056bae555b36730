/*
 * Edits either the user's name or age on one screen, chosen by the modifyName extra: "1" means
 * name and "0" means age. onCreate copies name, sex and age from the Intent, initView labels the
 * screen for the chosen field, and the save button sends a full update through modifyUserInfoTask.
 * The field not being edited is resent with the value the Intent supplied. On success the shared
 * PersonalCenterActivity.userCenter.User record takes the new value and the screen closes.
 */
package com.solnorex.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorex.app.BaseApplication;
import com.solnorex.app.R;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.net.JsonHelper;
import com.solnorex.app.utils.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改用户名字，年龄
 */
public class ModifyUserNameActivity extends Activity implements View.OnClickListener {
    /**
     * 姓名输入框
     */
    private EditText nameEt;
    /**
     * 是姓名还是年龄
     */
    private String flag;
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
     * 上下文
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        activity = this;
        BaseApplication.addActivity(this);
        // flag is compared with equals in initView, onClick and onPostExecute, so the Intent must
        // provide modifyName; a value other than "1" or "0" keeps the layout's default labels and
        // makes save do nothing once text is entered.
        flag = getIntent().getStringExtra("modifyName");
        name = getIntent().getStringExtra("name");
        sex = getIntent().getStringExtra("sex");
        age = getIntent().getStringExtra("age");
        initView();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        TextView topTitleTv = (TextView) findViewById(R.id.topTitleTv);
        findViewById(R.id.topRightTv).setVisibility(View.GONE);
        findViewById(R.id.topBackBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.topBackBtn).setOnClickListener(this);
        findViewById(R.id.saveBtnTv).setOnClickListener(this);
        nameEt = (EditText) findViewById(R.id.nameEt);
        TextView tv = (TextView) findViewById(R.id.tv);
        if (flag.equals("1")) {
            nameEt.setHint("请输入新姓名");
            tv.setText("姓名");
            topTitleTv.setText("姓名");
        } else if (flag.equals("0")) {
            nameEt.setHint("请输入年龄");
            tv.setText("年龄");
            topTitleTv.setText("年龄");
        }
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.saveBtnTv) {
            // Every space is removed, not just those at the ends: " a b " becomes "ab", and input
            // of only spaces counts as empty. The same prompt is shown in both modes.
            if (nameEt.getText().toString().replaceAll(" ", "").equals("")) {
                BaseApplication.showToast(activity, "请输入新姓名");
            } else if (flag.equals("1")) {
                // Arguments are age, head picture, sex and name; in this class the head picture is
                // always sent as an empty string, and age and sex are the Intent values.
                modifyUserInfoTask(age, "", sex, nameEt.getText().toString().replaceAll(" ", ""));
            } else if (flag.equals("0")) {
                // In age mode the stripped text fills the age slot and the Intent's name is resent
                // unchanged; typing " 2 5" sends age "25".
                modifyUserInfoTask(nameEt.getText().toString().replaceAll(" ", ""), "", sex, name);
            }
        } else if (id == R.id.topBackBtn) {
            activity.finish();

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
     * 修改姓名年龄异步任务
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
                    // Exceptions are swallowed, so a failed request reaches onPostExecute as null
                    // and shows 修改失败.
                    msg = JsonHelper.instance().update(age, headPic, sex, userName);
                } catch (Exception e) {
                }
                return msg;
            }

            protected void onPostExecute(ResultMsg result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (result != null) {
                    if (JsonHelper.SUCCESS_CODE.equals(result.Code)) {
                        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                        if (flag.equals("1")) {
                            // Writes the new value into the shared user record held by
                            // PersonalCenterActivity.
                            PersonalCenterActivity.userCenter.User.Name = userName;
                        } else if (flag.equals("0")) {
                            try {
                                // Age text that is not a whole number, such as "25a", throws here;
                                // the exception is ignored, so the cached age keeps its old value
                                // even though the server reported success.
                                PersonalCenterActivity.userCenter.User.Age = Integer.parseInt(age);
                            } catch (Exception e) {
                            }
                        }
                        activity.finish();
                    } else if (JsonHelper.LOGIN_CODE.equals(result.Code)) {
                        // On LOGIN_CODE a login screen is opened on top and this screen is not
                        // finished.
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra(BaseApplication.LOGIN, BaseApplication.ONE);
                        ModifyUserNameActivity.this.startActivity(intent);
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
