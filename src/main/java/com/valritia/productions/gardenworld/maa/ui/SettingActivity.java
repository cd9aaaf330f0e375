/*
 * Shows the settings menu and routes every row and the exit button through one onClick that
 * switches on the tapped view's id. Most rows just open another activity. The child and
 * co-guardian rows first require at least one child in the application's child list. The update
 * row forces an update check, and the clear row empties the image loader's memory and disk caches
 * and deletes files under the app cache directory. The exit button opens a popup whose confirm
 * button posts a logout request and then wipes the stored session whatever the server replies.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.components.UpdateManager;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.ExitView;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.widgets.CustomScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 设置Activity
 *         <p/>
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout setting;
    private RelativeLayout myInteger;
    private RelativeLayout personalinfo;        //个人信息
    private RelativeLayout feedback;        //意见反馈
    private RelativeLayout update;        //检查更新
    private RelativeLayout aboutus;
    private RelativeLayout help;//帮助
    private RelativeLayout changepassword;//修改密码
    private RelativeLayout addOtherparent;//添加副监护人、家长
    private RelativeLayout childinfo;//宝宝信息维护
    private RelativeLayout mypoint;        //我要积分
    private RelativeLayout clear;        //清理缓存

    private ExitView exit;
    private Button mExitButton = null;// 退出
    private TextView tvTitle;
    private ImageView mBackgroundImageView = null;
    private CustomScrollView mScrollView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // findViewById fills every field that initView dereferences, so it has to run first.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        mBackgroundImageView = (ImageView) findViewById(R.id.personal_background_image);
        mScrollView = (CustomScrollView) findViewById(R.id.personal_scrollView);// 背景图滑动布局
        mExitButton = (Button) findViewById(R.id.personal_exit);//退出
        personalinfo = (RelativeLayout) findViewById(R.id.personalinfo);//个人信息
        childinfo = (RelativeLayout) findViewById(R.id.childinfo);//宝宝信息维护
        changepassword = (RelativeLayout) findViewById(R.id.changepassword);
        addOtherparent = (RelativeLayout) findViewById(R.id.addOtherparent);//添加副监护人、家长
        setting = (RelativeLayout) findViewById(R.id.setting);  //系统设置
        mypoint = (RelativeLayout) findViewById(R.id.mypoint);  //我要积分
        feedback = (RelativeLayout) findViewById(R.id.feedback); //意见反馈
        update = (RelativeLayout) findViewById(R.id.update);//检查更新
        aboutus = (RelativeLayout) findViewById(R.id.aboutus);
        help = (RelativeLayout) findViewById(R.id.help);
        clear = (RelativeLayout) findViewById(R.id.clear);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        myInteger = (RelativeLayout) findViewById(R.id.myInteger);
    }

    @Override
    protected void initView() {
        tvTitle.setText("设置");
        mScrollView.setImageView(mBackgroundImageView);// 设置滑动时移动的背景图imageview
        // The activity itself is the listener for every row, and onClick tells them apart by id,
        // so a row registered here also needs a branch there.
        mExitButton.setOnClickListener(this);// 点击退出
        personalinfo.setOnClickListener(this);
        childinfo.setOnClickListener(this);
        changepassword.setOnClickListener(this);
        addOtherparent.setOnClickListener(this);
        setting.setOnClickListener(this);
        feedback.setOnClickListener(this);
        update.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        help.setOnClickListener(this);
        clear.setOnClickListener(this);
        myInteger.setOnClickListener(this);
        mypoint.setOnClickListener(this);
    }

    /**
     * 返回
     *
     * @param v
     */
    public void onBackBtn(View v) {
        finish();
    }


    /**
     * 各按钮点击事件
     */
    public void onClick(View v) {
        // Each branch compares the tapped view's id. The exit branch builds a new ExitView on
        // every tap and keeps it in exit so the popup's cancel button can dismiss it.
        int i = v.getId();
        if (i == R.id.personalinfo) {// 个人信息
            openActivity(PersonInfoActivity.class);

        } else if (i == R.id.childinfo) {// 宝宝信息维护
            // A null or empty child list blocks both child-related screens with the same toast.
            if (null == baseApplication.getChildList() || baseApplication.getChildList().size() == 0) {
                CommonTools.showShortToast(SettingActivity.this, "未绑定宝宝");
                return;
            }

            openActivity(ChildListActivity.class);

        } else if (i == R.id.myInteger) {
            openActivity(IntergralManagerActivity.class);
        } else if (i == R.id.changepassword) {// 修改密码
            openActivity(ChangePasswordActivity.class);
        } else if (i == R.id.addOtherparent) {// 添加副监护人、家长
            if (null == baseApplication.getChildList() || baseApplication.getChildList().size() == 0) {
                CommonTools.showShortToast(SettingActivity.this, "未绑定宝宝");
                return;
            }
            openActivity(MyOtherparentActivity.class);
        } else if (i == R.id.setting) {// 系统设置
            openActivity(SysSettingActivity.class);
        } else if (i == R.id.feedback) {// 意见反馈
            openActivity(FeedbackActivity.class);
        } else if (i == R.id.update) {
            // 强制检查更新
            SharedPreferencesUtil sp = new SharedPreferencesUtil(getApplicationContext());
            // Stores is_warn_update as "1" in shared preferences before the update check is
            // started, and turns on the message for the no-update case.
            sp.setValue("is_warn_update", "1");
            UpdateManager upm = new UpdateManager(SettingActivity.this);
            upm.setShowNoUpdateMsg(true);
            upm.checkUpdate();
        } else if (i == R.id.clear) {// 清理缓存
            // Clears both image loader caches first, then walks the cache directory; the success
            // toast is shown without checking any delete result.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            File dataFile = getCacheDir();
            deleteFile(dataFile);
            CommonTools.showShortToast(this, "清理缓存成功");
        } else if (i == R.id.aboutus) {// 关于我们
            openActivity(AboutActivity.class);
        } else if (i == R.id.help) {// 帮助
            openActivity(HelpActivity.class);
        } else if (i == R.id.personal_exit) {// 退出
            // 实例化ExitView
            exit = new ExitView(SettingActivity.this, itemsOnClick);
            // 显示窗口
            exit.showAtLocation(SettingActivity.this.findViewById(R.id.layout_personal), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
        } else if (i == R.id.mypoint) {// 我要积分
            Intent intent = new Intent(this, IntegralMallActivity.class);
            startActivity(intent);
        }
    }

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            // btn_exit and btn_cancel belong to the ExitView popup and arrive here because
            // itemsOnClick is passed to its constructor.
            if (i == R.id.btn_exit) {
                try {
                    SharedPreferencesUtil sp = new SharedPreferencesUtil(getApplicationContext());
                    // Success and failure run the same steps: local session data is wiped, login
                    // is opened and this screen finishes. Logout therefore completes on the device
                    // even when the server request fails.
                    LoadDatahandler datahandler = new LoadDatahandler() {
                        @Override
                        public void onSuccess(PssGenericResponse data) {
                            destroyUserinfo();
                            CommonTools.showShortToast(SettingActivity.this, "退出登录成功");
                            openActivity(LoginActivity.class);
                            finish();
                        }

                        @Override
                        public void onFailure(String error, String message) {
                            destroyUserinfo();
                            CommonTools.showShortToast(SettingActivity.this, "退出登录成功");
                            openActivity(LoginActivity.class);
                            finish();
                        }
                    };

                    RequestParams params = new RequestParams();
                    params.add("s_id", baseApplication.getSessionId());
                    // The request carries the session id and the device token, read before
                    // destroyUserinfo empties the session.
                    params.add("device_token", BaseApplication.getInstance().getToken());

                    GenericResponseHandler responseHandler = new GenericResponseHandler(SettingActivity.this, datahandler);
                    HttpClientUtil.asyncPost("http://server.example:8091/rest/session/logout/maa", params, responseHandler);
                } catch (Exception e) {
                }

            } else if (i == R.id.btn_cancel) {
                // Cancel only dismisses the popup and leaves the session untouched.
                exit.dismiss();
            }
        }

    };

    /**
     * 递归删除文件夹所有目录
     *
     * @param file
     */
    private void deleteFile(File file) {
        // Recursively deletes each regular file beneath the given path. Directories are descended
        // into but not passed to delete, and a directory whose listing returns null is skipped.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files == null) {
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }

            }

        }


    }

    /**
     * Resets the logged-in state in three places: the application's user fields and child list,
     * the static GlobalVariables flags, and the persisted user_sid preference.
     */
    public void destroyUserinfo() {
        baseApplication.setSessionId("");
        baseApplication.setUserid("");
        baseApplication.setUseraccount("");
        baseApplication.setUsernickname("");
        baseApplication.setUserImg("");
        baseApplication.setAppBg("");
        baseApplication.getChildList().clear();

        baseApplication.setIsLogin(false);
        // The current child is held statically on BaseApplication, so it is cleared through the
        // class rather than the instance.
        BaseApplication.setCurrentChild(null);

        GlobalVariables.setLogin(false);
        GlobalVariables.setS_id("");

        new SharedPreferencesUtil(getApplicationContext()).setValue("user_sid", "");
    }

}
