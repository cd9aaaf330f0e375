/*
 * Uploads a small-task post's image and video, then saves them together with the text content
 * under s_id. The upload reply is split by hand rather than parsed as JSON. Each entry is sorted
 * by its extension into video (mp4) or image, and its quotes are stripped only when the fields are
 * sent. A successful save posts a message with what set to 3 to the Handler, while a failure only
 * shows a toast.
 */
package com.valritia.productions.gardenworld.maa.components;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class SmallTaskShowMultiPost extends AbstractHttpMultipartPost {
    public static final String TAG = "gggggg";
    private String s_id;
    private String content;
    private Handler handler;
    private String img;
    private String vedio;

    public SmallTaskShowMultiPost(ArrayList<String> urlStrings,String s_id, String content, Handler handler) {
        super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.SMALLTASK);
        this.s_id = s_id;
        this.content = content;
        this.handler = handler;
    }

    @Override
    public void onPostExecuteSuccess(String urls) {
        // Dropping the first and last characters removes the array brackets: ["a.jpg","b.mp4"]
        // becomes "a.jpg","b.mp4" before the split on commas.
        String substring = urls.substring(1, urls.length() - 1);
        final String[] array = substring.split(",");
        Log.d(TAG, "onCreate: "+substring);
        for (int i = 0; i <= array.length-1; i++) {
            // entries are still quoted, so the extension sits just before the closing quote
            String last = array[i].substring(array[i].length() - 4, array[i].length() - 1);
            // If several entries share a kind, the later one wins, so one image and one video are
            // kept.
            if ("mp4".equals(last)) {
             vedio=array[i];
            } else {
               img =array[i];
            }
        }
        sendCircleinfoToHttp(s_id,img,vedio,content);
    }

    @Override
    public void onPostExecutefiled() {
        CommonTools.showShortToast(context,"失败，您的视频未能发布成功！");
    }

    @Override
    public void afterFinishUp(String serverurls) {

    }
    /**
     * Inside the callback, handler still names the field passed to the constructor, because the
     * local GenericResponseHandler with the same name is declared after it.
     */
    private  void sendCircleinfoToHttp(String s_id,String img,String vedio,String text){

        LoadDatahandler h = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(context,"小拍秀发布失败");
            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", s_id);
        // substring(1, length-1) strips the quotes left over from the split, turning the quoted
        // "a.jpg" into a.jpg.
        params.add("img", img.substring(1,img.length()-1));
        params.add("video", vedio.substring(1,vedio.length()-1));
        params.add("content", text);
        GenericResponseHandler handler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(), h, false);
        HttpClientUtil.asyncPost("http://www.app.example:8091/rest/videotape/save/info", params, handler);

    }
}
