/*
 * Checks the server for a newer app build and, when one is reported, opens the update screen or
 * starts the download service. checkUpdate schedules UpdateApp two seconds later on a Handler;
 * UpdateApp sends the local version code to the update endpoint, and the returned version map
 * decides whether the user is prompted. showNoUpdateMsg controls whether an up-to-date result is
 * announced, so a manual check can set it before calling checkUpdate. checkVersion is a second
 * decision path that starts UpdateService either directly or after a confirmation dialog.
 */
package com.valritia.productions.gardenworld.maa.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.service.UpdateService;
import com.valritia.productions.gardenworld.maa.ui.SystemUpdateActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;

import java.util.Map;

/**
 * 版本更新
 */

public class UpdateManager {

    /**
     * Built once when the class is initialised, so it reads the app_id string from the application
     * instance at that moment; the local version code is appended on each request.
     */
    private static final String URL_UPDATEVERSION = "http://www.app.example:8091/rest/update/maa/" + BaseApplication.getInstance().getString(R.string.app_id);

    /**
     * The default of false keeps automatic checks quiet when no newer version exists.
     */
    private boolean showNoUpdateMsg = false;
    private Activity activity;
    BaseApplication baseApplication;

    public void setShowNoUpdateMsg(boolean showNoUpdateMsg) {
        this.showNoUpdateMsg = showNoUpdateMsg;
    }

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * A Handler created with no arguments binds to the Looper of the thread that constructs this
     * object, so UpdateApp runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            UpdateApp();
        }
    };

    public void checkUpdate() {
        // Each call queues its own run of UpdateApp after 2000 ms.
        handler.postDelayed(updateThread, 2000);
    }

    private void UpdateApp() {

        LoadDatahandler h = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // A null data object is taken to mean the server reports no newer version.
                if (data.getConcreteDataObject() == null) {
                    if (showNoUpdateMsg) {
                        CommonTools.showShortToast(activity, "您当前使用的已是最新版本，无需升级！");
                    }
                } else {
                    Map<String, String> config = (Map) data.getConcreteDataObject();
                    String url = CommonTools.getStringByMap(config, "versionurl");
                    String content = CommonTools.getStringByMap(config, "versioninfo");
                    // versioncode, and forced below, are parsed with Integer.parseInt, so a
                    // non-numeric value throws NumberFormatException inside this callback.
                    int versioncode = Integer.parseInt(CommonTools
                            .getStringByMap(config, "versioncode"));
                    String version = CommonTools.getStringByMap(config, "versionname");
                    String updateTime = CommonTools.getStringByMap(config, "createdate");
                    // The server's version code is stored globally before the comparison, even
                    // when no update follows.
                    BaseApplication.serverVersion = versioncode;
                    if (BaseApplication.localVersion < versioncode) {
                        int forced = Integer.parseInt(CommonTools
                                .getStringByMap(config, "forced"));
                        // forced 1 always opens the update screen and resets is_warn_update to
                        // "1", so a later optional update will prompt again. forced 0 prompts only
                        // while that flag, which defaults to "1", still equals "1". Example: local
                        // 5, server 6, forced 0 and a stored "0" shows nothing. Any other forced
                        // value also shows nothing.
                        if (forced == 1) {
                            new SharedPreferencesUtil(activity.getApplicationContext()).setValue("is_warn_update", "1");
                            Intent intent_ = new Intent(activity, SystemUpdateActivity.class);
                            intent_.putExtra("app_name", activity.getResources().getString(
                                    R.string.app_id));
                            intent_.putExtra("down_url", url);
                            intent_.putExtra("content", content);
                            intent_.putExtra("version", version);
                            intent_.putExtra("updateTime", updateTime);
                            activity.startActivity(intent_);
                        } else if (forced == 0 && new SharedPreferencesUtil(activity.getApplicationContext()).getValue("is_warn_update", "1").equals("1")) {
                            Intent intent_ = new Intent(activity, SystemUpdateActivity.class);
                            intent_.putExtra("app_name", activity.getResources().getString(
                                    R.string.app_id));
                            intent_.putExtra("down_url", url);
                            intent_.putExtra("content", content);
                            intent_.putExtra("version", version);
                            intent_.putExtra("updateTime", updateTime);
                            activity.startActivity(intent_);
                        }
                    } else {
                        if (showNoUpdateMsg) {
                            CommonTools.showShortToast(activity, "您当前使用的已是最新版本，无需升级！");
                        }
                    }

                }
            }

            @Override
            public void onFailure(String error, String message) {
                // The server's message is shown as a long toast whatever the value of
                // showNoUpdateMsg.
                CommonTools.showLongToast(activity, message);
            }
        };
        GenericResponseHandler handler = new GenericResponseHandler(activity, h, false);
        HttpClientUtil.asyncGet(URL_UPDATEVERSION + "/" + BaseApplication.localVersion, null, handler);
    }

    /**
     * A type of 0 starts UpdateService at once, while any other type first asks through an
     * AlertDialog. Both paths set BaseApplication.updateState to 1 before starting the service
     * with the download URL, the type as forced, and content.
     */
    private void checkVersion(int servervison, final String url, String versioninfo,
                              final int type, final String content) {
        baseApplication = (BaseApplication) activity.getApplication();
        if (BaseApplication.localVersion < servervison) {
            if (type == 0) {
                BaseApplication.updateState = 1;
                Intent updateIntent = new Intent(activity, UpdateService.class);
                updateIntent.putExtra("app_name", activity.getResources().getString(
                        R.string.app_id));
                updateIntent.putExtra("down_url", url);
                updateIntent.putExtra("forced", type);
                updateIntent.putExtra("content", content);
                activity.startService(updateIntent);
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle("软件升级")
                    .setMessage("发现新版本,建议立即更新使用.")
                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            BaseApplication.updateState = 1;
                            // 开启更新服务UpdateService
                            Intent updateIntent = new Intent(activity,
                                    UpdateService.class);
                            updateIntent.putExtra("app_name", activity.getResources()
                                    .getString(R.string.app_id));
                            updateIntent.putExtra("down_url", url);
                            updateIntent.putExtra("forced", type);
                            updateIntent.putExtra("content", content);
                            activity.startService(updateIntent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancelling only closes the dialog; updateState keeps its current
                            // value.
                            dialog.dismiss();
                        }
                    });
                AlertDialog alertDial = alert.create();
                alertDial.show();
            }
        } else {
            if (showNoUpdateMsg) {
                CommonTools.showShortToast(activity, "您当前使用的已是最新版本，无需升级！");
            }
        }
    }
}
