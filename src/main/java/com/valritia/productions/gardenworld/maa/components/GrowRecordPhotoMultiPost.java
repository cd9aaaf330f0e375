/*
 * Uploads grow-record photos through the multipart base class and, once the upload returns its
 * server URLs, saves one of them as an album photo with the owner, child and note taken from
 * dataMap. onPostExecuteSuccess picks the URL and hands it to updateHeadForPss, which posts it
 * asynchronously and shows a toast for the result. A parse failure goes to onPostExecutefiled
 * instead. afterFinishUp closes the hosting screen, so the context given to the constructor has to
 * be an Activity.
 */
package com.valritia.productions.gardenworld.maa.components;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GrowRecordPhotoMultiPost extends AbstractHttpMultipartPost {

    private Context addPhotoContext;

    /**
     * dataMap must hold the keys ouid, childid and note, which are read only after the upload
     * succeeds; a missing key is read as null.
     */
    public GrowRecordPhotoMultiPost(ArrayList<String> urlStrings, Map<String, String> dataMap, Context context) {
        super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.GROWRECORDPHOTO);
        this.dataMap = dataMap;
        this.addPhotoContext = context;
    }

    @Override
    public void onPostExecuteSuccess(String urls) {
        String urlType = "";
        if (!StringUtils.isEmpty(urls)) {
            try {
                // The reply is expected to be a JSON array of strings, and the loop keeps only the
                // last element: ["a.jpg","b.jpg"] yields "b.jpg", and an empty array leaves
                // urlType as "".
                List<Object> urlNotTypes = JSON.parseArray(urls);
                Iterator header = urlNotTypes.iterator();
                while (header.hasNext()) {
                    urlType = (String) header.next();
                }
            } catch (RuntimeException e) {
                onPostExecutefiled();
                return;
            }
        } else {
            // An empty reply ends here, with neither the save request nor a failure toast.
            return;
        }
        updateHeadForPss(dataMap.get("ouid"), urlType, dataMap.get("childid"), dataMap.get("note"));
    }

    @Override
    public void onPostExecutefiled() {
        CommonTools.showShortToast(context, "上传图片失败");
    }

    @Override
    public void afterFinishUp(String serverurls) {
        // The cast throws if the constructor received a context that is not an Activity.
        Activity activity = (Activity) addPhotoContext;
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public void updateHeadForPss(String ouId, String urls, String childId, String note) {

        LoadDatahandler h = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                CommonTools.showShortToast(addPhotoContext, "添加成功");
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(addPhotoContext, "添加失败");
            }
        };
        RequestParams params = new RequestParams();
        params.add("ouid", ouId);
        params.add("img", urls);
        params.add("note", note);
        params.add("childid", childId);
        GenericResponseHandler handler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(), h, false);
        HttpClientUtil.asyncPost("http://www.app.example:8091/rest/albumSchool/savePhoto", params, handler);
    }
}
