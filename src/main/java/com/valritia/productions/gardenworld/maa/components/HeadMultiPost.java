/*
 * Uploads a new avatar image, then registers the resulting URL with the session service under the
 * s_id from dataMap. Outcomes are reported only through the supplied Handler. Success sends arg1 2
 * with the URL in obj. A parse failure or a rejected save sends arg1 3.
 */
package com.valritia.productions.gardenworld.maa.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HeadMultiPost extends AbstractHttpMultipartPost {

    private Handler mHandler;

    /**
     * The Handler must be non-null, because every outcome path sends to it without a check.
     */
    public HeadMultiPost(ArrayList<String> urlStrings, Map<String, String> dataMap, Handler mHandler) {
        super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.HEAD);
        this.dataMap = dataMap;
        this.mHandler = mHandler;
    }

    @Override
    public void onPostExecuteSuccess(String urls) {
        String urlType = "";
        if (!StringUtils.isEmpty(urls)) {
            List<Object> urlNotTypes;
            try {
                // Only JSONException is caught here, so a non-string element would fail later at
                // the cast, outside this handler.
                urlNotTypes = JSON.parseArray(urls);
            } catch (JSONException e) {
                onPostExecutefiled();
                return;
            }
            Iterator header = urlNotTypes.iterator();
            // Only the last array element survives, so a two-image reply saves just the second
            // URL.
            while (header.hasNext()) {
                urlType = (String) header.next();
            }
        } else {
            // An empty reply returns silently and sends no message to the Handler.
            return;
        }
        updateHeadForPss(dataMap.get("s_id"), urlType);
    }

    @Override
    public void onPostExecutefiled() {
        Message msg = new Message();
        msg.arg1 = 3;
        mHandler.sendMessage(msg);
    }

    @Override
    public void afterFinishUp(String serverurls) {
    }

    /**
     * urls is final so the success callback can put it in msg.obj for the receiver.
     */
    public void updateHeadForPss(String s_id, final String urls) {
        LoadDatahandler h = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 2;
                msg.obj = urls;
                mHandler.sendMessage(msg);

            }

            @Override
            public void onFailure(String error, String message) {
                Message msg = new Message();
                msg.arg1 = 3;
                mHandler.sendMessage(msg);
            }
        };


        RequestParams params = new RequestParams();
        params.add("sid", s_id);
        params.add("img", urls);

        GenericResponseHandler handler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(), h, true);
        HttpClientUtil.asyncPost("http://www.app.example:8091/rest/session/headset", params, handler);
    }

}
