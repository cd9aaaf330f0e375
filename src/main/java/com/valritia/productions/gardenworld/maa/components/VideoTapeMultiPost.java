/*
 * Uploads files under the circle-exchange base path, passing the Handler to the base class as well
 * as keeping it here. Success and failure each only show a toast: the returned URLs are not saved,
 * and afterFinishUp does nothing.
 */
package com.valritia.productions.gardenworld.maa.components;

import android.os.Handler;

import com.valritia.productions.gardenworld.maa.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maa.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;

import java.util.ArrayList;
import java.util.Map;

public class VideoTapeMultiPost extends AbstractHttpMultipartPost {

    private Handler mHandler;


    public VideoTapeMultiPost(ArrayList<String> urlStrings, Map<String, String> dataMap,
                              Handler mHandler) {
        // Unlike the other uploaders above, this calls the three-argument super constructor, which
        // receives the Handler.
        super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.CIRLEEXCHANGE, mHandler);
        this.dataMap = dataMap;
        this.mHandler = mHandler;
    }

    @Override
    public void onPostExecuteSuccess(String urls) {
        CommonTools.showShortToast(context, "小拍下上传成功！");
    }

    @Override
    public void onPostExecutefiled() {
        CommonTools.showShortToast(context, "失败，小拍下上传失败！");
    }

    @Override
    public void afterFinishUp(String serverurls) {
    }
}
