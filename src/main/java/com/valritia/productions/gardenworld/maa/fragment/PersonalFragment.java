/*
 * Drives the personal settings screen: it binds the menu rows of the layout, sends taps to other
 * screens, clears image and cache files, checks for updates and signs the user out. onStart calls
 * initView, which sets the title and click listeners, and these reach the fields that findViewById
 * fills from the view root. onResume shows the user level cached on baseApplication, or fetches it
 * with getLeavel when a session exists. That request's async callbacks post to mHandler, which
 * writes the level into the text view. Signing out goes through an ExitView popup whose buttons
 * reach itemsOnClick; both the success and failure callbacks of the logout request clear the
 * session and open the login screen.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.components.UpdateManager;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragment;
import com.valritia.productions.gardenworld.maa.ui.AboutActivity;
import com.valritia.productions.gardenworld.maa.ui.ChangePasswordActivity;
import com.valritia.productions.gardenworld.maa.ui.ChildListActivity;
import com.valritia.productions.gardenworld.maa.ui.FeedbackActivity;
import com.valritia.productions.gardenworld.maa.ui.HelpActivity;
import com.valritia.productions.gardenworld.maa.ui.LoginActivity;
import com.valritia.productions.gardenworld.maa.ui.PersonInfoActivity;
import com.valritia.productions.gardenworld.maa.ui.SysSettingActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.ExitView;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.CustomScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Implements View.OnClickListener so one onClick handles every menu row and the exit button that
 * initView registers with this fragment.
 */
public class PersonalFragment extends BaseFragment implements
        android.view.View.OnClickListener {

    private static final String TAG = PersonalFragment.class.getSimpleName();

    private ImageView mBackgroundImageView = null;
    private CustomScrollView mScrollView = null;
    private Button mExitButton;
    private RelativeLayout personalinfo;
    private RelativeLayout childinfo;
    private RelativeLayout apps;
    private RelativeLayout changepassword;
    private RelativeLayout setting;
    private RelativeLayout feedback;
    private RelativeLayout update;
    private RelativeLayout aboutus;
    private RelativeLayout help;
    private RelativeLayout clear;
    private TextView userleavel;
    private TextView tvTitle;


    private ExitView exit;

    /**
     * Receives results from getLeavel's network callbacks: arg1 1 carries the level text in obj,
     * arg1 2 clears the text, and any other arg1 is ignored. The no-argument Handler binds to the
     * looper of the thread that constructs the fragment, so the TextView writes run on that
     * thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1:
                    // A null obj leaves the previous text in place instead of showing a null
                    // value.
                    if (msg.obj != null) {
                        userleavel.setText(msg.obj.toString());
                    }
                    break;
                case 2:
                    userleavel.setText("");
                    break;
            }

        }

    };

    /**
     * Listener for the buttons inside the ExitView popup; it is created once and passed to each
     * new ExitView that personal_exit builds.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {

                // Posts the logout request with the current session id and device token. The local
                // session is cleared only in the callbacks, so it stays set until the server
                // answers or the request fails.
                case R.id.btn_exit:
                    try {
                        final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getActivity()
                                .getApplicationContext());

                        LoadDatahandler datahandler = new LoadDatahandler() {
                            @Override
                            public void onSuccess(PssGenericResponse data) {
                                // Marks the user as signed out in shared preferences,
                                // baseApplication and GlobalVariables, so every one of these reads
                                // the signed-out state.
                                sharedPreferencesUtil
                                        .setValue("user_islogin", false);

                                baseApplication.setSessionId("");
                                baseApplication.setIsLogin(false);
                                GlobalVariables.setLogin(false);
                                GlobalVariables.setS_id("");

                                CommonTools.showShortToast(
                                        getActivity(),
                                        "退出登录成功");
                                SharedPreferencesUtil sharedPreferencesUtils = new SharedPreferencesUtil(
                                        getActivity().getApplicationContext());
                                sharedPreferencesUtils
                                        .setValue("user_sid", "");
                                Intent intent = new Intent(getActivity(),
                                        LoginActivity.class);
                                startActivity(intent);

                            }

                            // Failure repeats the success steps, so a network error still signs
                            // the user out locally and opens the login screen.
                            @Override
                            public void onFailure(String error, String message) {
                                Log.e(TAG, message);
                                sharedPreferencesUtil
                                        .setValue("user_islogin", false);

                                baseApplication.setSessionId("");
                                baseApplication.setIsLogin(false);
                                GlobalVariables.setLogin(false);
                                GlobalVariables.setS_id("");

                                CommonTools.showShortToast(
                                        getActivity(),
                                        "退出登录成功");
                                SharedPreferencesUtil sharedPreferencesUtils = new SharedPreferencesUtil(
                                        getActivity().getApplicationContext());
                                sharedPreferencesUtils
                                        .setValue("user_sid", "");
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        };
                        RequestParams params = new RequestParams();
                        params.add("s_id", baseApplication.getSessionId());
                        params.add("device_token", BaseApplication.getInstance().getToken());
                        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), datahandler);
                        String url = "http://www.service-host.example:8091/rest/session/logout/maa";
                        HttpClientUtil.asyncPost(url, params,
                                responseHandler);

                    } catch (Exception e) {
                    }


                    break;

                // Cancel only closes the popup. exit is assigned when personal_exit shows the
                // popup, and that is the only way this button can be reached.
                case R.id.btn_cancel:
                    exit.dismiss();
                    break;

            }
        }
    };

    /**
     * The cast assumes the hosting activity is MainActivity, which supplies isLogin and
     * openActivity for the rows below.
     */
    @Override
    public void onClick(View view) {
        MainActivity mainActivity = (MainActivity) getActivity();
        Intent intent;
        switch (view.getId()) {
            // Personal info falls back to the login screen when not logged in, while child info
            // shows a toast and stays on this screen.
            case R.id.personalinfo:
                if (mainActivity.isLogin()) {
                    mainActivity
                            .openActivity(PersonInfoActivity.class);
                } else {
                    mainActivity.openActivity(LoginActivity.class);
                }
                break;
            case R.id.childinfo:
                if (!mainActivity.isLogin()) {
                    CommonTools.showShortToast(getActivity(), "请登录后查看绑定信息");
                } else {
                    mainActivity.openActivity(ChildListActivity.class);
                }
                break;
            case R.id.apps:
                CommonTools.showShortToast(getActivity(), "功能完善中");
                break;
            // Change password, settings and feedback open without a login check.
            case R.id.changepassword:
                mainActivity
                        .openActivity(ChangePasswordActivity.class);
                break;
            case R.id.setting:
                mainActivity.openActivity(SysSettingActivity.class);
                break;
            case R.id.feedback:
                mainActivity.openActivity(FeedbackActivity.class);
                break;
            case R.id.update:
                // When updateState is 1, the stored dialog is shown again if one exists. Otherwise
                // a new UpdateManager checks for an update, and setShowNoUpdateMsg(true) makes it
                // report when none is found.
                if (BaseApplication.updateState == 1) {
                    if (null != MessageDialog.dialogDel2) {
                        MessageDialog.dialogDel2.show();
                    }
                } else {
                    UpdateManager upm = new UpdateManager(getActivity());
                    upm.setShowNoUpdateMsg(true);
                    upm.checkUpdate();
                }
                break;
            // Clears the ImageLoader memory and disk caches, then deletes the files under the app
            // cache directory. The success toast is shown in every case, because deleteFile does
            // not report whether anything was removed.
            case R.id.clear:
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                File dataFile = getActivity().getCacheDir();
                deleteFile(dataFile);
                CommonTools.showShortToast(getActivity(), "清理缓存成功");
                break;
            case R.id.aboutus:
                mainActivity.openActivity(AboutActivity.class);
                break;
            case R.id.help:
                mainActivity.openActivity(HelpActivity.class);
                break;
            // An empty session id means no one is signed in, so the button leads to login.
            // Otherwise the popup is anchored at the bottom centre of layout_personal in the host
            // activity.
            case R.id.personal_exit:
                if (StringUtils.isEmpty(baseApplication.getSessionId())) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    exit = new ExitView(getActivity(),
                            itemsOnClick);
                    exit.showAtLocation((View) getActivity().findViewById(R.id.layout_personal), Gravity.BOTTOM
                            | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stores the layout id before calling the base onCreateView, which returns the view for
        // this fragment.
        setContentViewId(R.layout.fragment_personal);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        // initView runs on every start. Repeating it is harmless, since setOnClickListener
        // replaces the earlier listener and the title is simply set again.
        super.onStart();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A cached level is shown directly. With none cached, a fetch is made only when there is a
        // session id, so a signed-out user keeps whatever text the view already held.
        if (StringUtils.isEmpty(baseApplication.getUserLeavel())) {
            if (!StringUtils.isEmpty(baseApplication.getSessionId())) {
                getLeavel();
            }
        } else {
            userleavel.setText(baseApplication.getUserLeavel());
        }
    }


    @Override
    protected void findViewById(View view) {
        mBackgroundImageView = (ImageView) view
                .findViewById(R.id.personal_background_image);
        mScrollView = (CustomScrollView) view
                .findViewById(R.id.personal_scrollView);
        mExitButton = (Button) view.findViewById(R.id.personal_exit);
        personalinfo = (RelativeLayout) view.findViewById(R.id.personalinfo);
        childinfo = (RelativeLayout) view.findViewById(R.id.childinfo);
        apps = (RelativeLayout) view.findViewById(R.id.apps);
        changepassword = (RelativeLayout) view.findViewById(R.id.changepassword);
        setting = (RelativeLayout) view.findViewById(R.id.setting);
        feedback = (RelativeLayout) view.findViewById(R.id.feedback);
        update = (RelativeLayout) view.findViewById(R.id.update);
        aboutus = (RelativeLayout) view.findViewById(R.id.aboutus);
        help = (RelativeLayout) view.findViewById(R.id.help);
        clear = (RelativeLayout) view.findViewById(R.id.clear);
        userleavel = (TextView) view.findViewById(R.id.userleavel);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);


    }

    @Override
    protected void initView() {
        tvTitle.setText("设置");
        // Hands the header image to the custom scroll view, which keeps it for its own use while
        // the content scrolls.
        mScrollView.setImageView(mBackgroundImageView);
        mExitButton.setOnClickListener(this);
        personalinfo.setOnClickListener(this);
        childinfo.setOnClickListener(this);
        apps.setOnClickListener(this);
        changepassword.setOnClickListener(this);
        setting.setOnClickListener(this);
        feedback.setOnClickListener(this);
        update.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        help.setOnClickListener(this);
        clear.setOnClickListener(this);
    }

    /**
     * Walks the tree recursively: files are deleted, and directories are entered but not removed.
     * For example, cache/a/b.txt is deleted while cache/a remains. A path that no longer exists is
     * skipped, and the return value of delete is ignored.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
        }
    }

    /**
     * Fetches the level for the current session. On success it stores the text on baseApplication,
     * so later onResume calls skip the request, and sends arg1 1 to mHandler. On failure it sends
     * arg1 2, which clears the label.
     */
    private void getLeavel() {
        LoadDatahandler loadHandler = new LoadDatahandler() {
            // Shared by both callbacks, but each callback assigns a fresh Message before sending,
            // because a Message instance cannot be queued twice.
            Message message;

            @Override
            public void onSuccess(PssGenericResponse data) {
                // If the response has no content, null is cached and sent. mHandler then leaves
                // the label unchanged, and onResume will try the fetch again.
                String leavel = data.getDataContent();
                baseApplication.setUserLeavel(leavel);
                message = new Message();
                message.arg1 = 1;
                message.obj = leavel;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String error, String messageStr) {

                message = new Message();
                message.arg1 = 2;
                mHandler.sendMessage(message);
            }

        };
        RequestParams params = new RequestParams();

        params.add("s_id", baseApplication.getSessionId());

        GenericResponseHandler responseHandler = new GenericResponseHandler(
                getActivity(), loadHandler, false);
        String url = "http://www.service-host.example:8091/rest/intergral/query/userleavel";
        HttpClientUtil.asyncPost(url, params,
                responseHandler);
    }
}
