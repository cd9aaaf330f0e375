/*
 * Uploads photos for a parent-child activity share, then saves the share with the s_id, mainid and
 * content from dataMap and the uploaded paths joined by commas. Results go to the Handler as arg1
 * 1 for success and arg1 2 for failure, with the server's message in obj when the save is
 * rejected. If no Handler was given, a toast is shown instead. Unlike the single-image uploaders,
 * it still saves the share when the upload reply is empty, sending an empty path.
 */
package com.valritia.productions.gardenworld.maa.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

public class SignupShareMultiPost extends AbstractHttpMultipartPost {

    private Handler mHandler;

    public SignupShareMultiPost(ArrayList<String> urlStrings, Map<String, String> dataMap,
        Handler mHandler) {
        super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.CIRLEEXCHANGE);
        this.dataMap = dataMap;
        this.mHandler = mHandler;
    }

    @Override
    public void onPostExecuteSuccess(String urls) {
        String urlType = "";
        if (!StringUtils.isEmpty(urls)) {
            JSONArray urlNotTypes = null;
            try {
                urlNotTypes = JSONArray.parseArray(urls);
            } catch (Exception e) {
                Message msg = new Message();
                msg.arg1 = 2;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                } else {
                    CommonTools.showShortToast(context, "亲子活动晒图失败！");
                }
                return;
            }
            // Each non-empty entry is appended with a leading comma, so ["a","","b"] builds
            // ",a,b", which the substring below trims to "a,b".
            for (int i = 0; i < (urlNotTypes).size(); i++) {
                if (!StringUtils.isEmpty(urlNotTypes.getString(i))) {
                    urlType = urlType + "," + urlNotTypes.getString(i);
                }
            }
        }
        // The check needs more than two characters, so a reply holding only a one-character path,
        // built as ",x", is saved with an empty path rather than "x".
        if (!StringUtils.isEmpty(urlType) && urlType.length() > 2) {
            request(dataMap.get("s_id"), dataMap.get("mainid"), dataMap.get("content"), urlType.substring(1, urlType.length()));
        } else {
            request(dataMap.get("s_id"), dataMap.get("mainid"), dataMap.get("content"), "");
        }

    }

    @Override
    public void onPostExecutefiled() {
        Message msg = new Message();
        msg.arg1 = 2;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        } else {
            CommonTools.showShortToast(context, "亲子活动晒图失败！");
        }

    }

    @Override
    public void afterFinishUp(String serverurls) {
    }

    /**
     * Sends the four fields as form parameters. Each callback chooses between a Handler message
     * and a toast every time it fires, so mHandler may be null.
     */
    public void request(String sId, String mainid, final String content, String urls) {
        LoadDatahandler h = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 1;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                } else {
                    CommonTools.showShortToast(context, "亲子活动晒图成功");
                }

            }

            @Override
            public void onFailure(String error, String message) {
                Message msg = new Message();
                msg.arg1 = 2;
                if (mHandler != null) {
                    // Only this failure path attaches a payload: the receiver gets the server's
                    // message text in obj.
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                } else {
                    CommonTools.showShortToast(context, "亲子活动晒图失败！");
                }

            }
        };

        RequestParams params = new RequestParams();
        params.add("sid", sId);
        params.add("mainid", mainid);
        params.add("content", content);
        params.add("path", urls);
        GenericResponseHandler handler = new GenericResponseHandler(AppManager.getInstance()
            .getMainActivity(), h, false);
        HttpClientUtil.asyncPost("http://www.app.example:8091/rest/pubactivity/save/share", params, handler);
    }
}
