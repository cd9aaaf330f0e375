/*
 * Uploads a list of local media files to the server as one multipart POST on a background thread
 * and reports the outcome to subclass callbacks. onPreExecute builds a progress dialog,
 * doInBackground builds and sends the request, and onProgressUpdate and the optional Handler
 * receive upload percentages. onPostExecute then calls the failure or success callback, always
 * calls afterFinishUp, and finally deletes the compressed JPEG copies. The response body is kept
 * in serverurls between the background step and onPostExecute, and an empty body counts as
 * failure.
 */
package com.valritia.productions.gardenworld.maa.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.config.CommonEnumConstants.FileBaseUrlEnum;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.CustomMultipartEntity;
import com.valritia.productions.gardenworld.maa.image.ImageUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public abstract class AbstractHttpMultipartPost extends
        AsyncTask<String, Integer, Boolean> {
	
	private List<String> urlStrings;
	private List<String> lsTemporaryFilePath = new ArrayList<String>();
	private ProgressDialog pd;
	private String uuId;
	private Handler mHandler;
	private long totalSize;
	/**
	 * Sent to the server as the "baseurl" text part; it comes from the enum passed to either
	 * constructor.
	 */
	private String baseUrl = "";
	protected Context context = AppManager.getInstance().getMainActivity();
	protected Map<String, String> dataMap = new HashMap<String, String>();
	private String serverurls = "";
	
    public AbstractHttpMultipartPost(ArrayList<String> urlStrings, FileBaseUrlEnum fileBaseUrlEnum){
    	this.urlStrings = urlStrings;
    	this.baseUrl = fileBaseUrlEnum.getValue();
    }
    
    /**
     * Use this constructor to also receive progress messages on the given Handler, for example to
     * drive a video upload bar.
     */
    public AbstractHttpMultipartPost(ArrayList<String> urlStrings, FileBaseUrlEnum fileBaseUrlEnum,Handler mHandler){
    	this.urlStrings = urlStrings;
    	this.baseUrl = fileBaseUrlEnum.getValue();
    	this.mHandler = mHandler;
    }
    
    @Override
    protected void onPreExecute() {
    	// The dialog is shown and then hidden straight away, so it exists but stays invisible
    	// until showProgressDialog(true) is called.
    	pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在上传图片...");
		pd.setCancelable(true);
		pd.show();
		pd.hide();
    };
    	

    @Override
    protected Boolean doInBackground(String... params) {
    	//检查缓存文件夹是否存在
		File file = new File(Constants.COMPRESSIMG);
		if (!file.exists()) {
			file.mkdirs();
		}
		if(urlStrings != null && urlStrings.size()!=0){
			// Create a new HttpClient and Post Header
	    	HttpClient httpclient = new DefaultHttpClient();
	        HttpContext localContext =new BasicHttpContext();
	        HttpPost httppost = null;
	    	// The endpoint depends only on the first path: ["b.mp4","a.jpg"] posts to
	    	// UPLOAD_MEDIA, while ["a.jpg","b.mp4"] posts to UPLOAD_IMGS.
	    	if(urlStrings != null&& urlStrings.size() > 0 && urlStrings.get(0).substring(urlStrings.get(0).length() - 4, urlStrings.get(0).length()).equals(".mp4")){
	    		httppost = new HttpPost(UrlConstants.UPLOAD_MEDIA);
	    	}else{
	    		httppost = new HttpPost(UrlConstants.UPLOAD_IMGS);
	    	}
	    	try {
	    		CustomMultipartEntity entity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					
					@Override
					public void transferred(long num) {
						if(mHandler != null){
							Message msg = new Message();
							msg.arg1 = GlobalVariables.VIDEO_PRGO_SIZE;
							// The percentage uses totalSize, which is set just before the request
							// runs, so 512000 of 2048000 bytes gives 25.
							msg.arg2 = (int) ((num / (float) totalSize) * 100);
							msg.obj = num;
							mHandler.sendMessage(msg);
						}
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});
	    		// Each path becomes part "data"+i in list order. Paths ending in .mp3 or .mp4 are
	    		// sent as they are, and any other path is re-encoded as a JPEG under a fresh UUID
	    		// name in COMPRESSIMG.
	    		for (int i = 0; i < urlStrings.size(); i++) {
	    			uuId = UUID.randomUUID().toString();
					//音频和视频文件直接上传，不压缩
					if(urlStrings.get(i).substring(urlStrings.get(i).length() - 4, urlStrings.get(i).length()).equals(".mp3")){
						entity.addPart("data" + i, new FileBody(new File(urlStrings.get(i))));
					}else if(urlStrings.get(i).substring(urlStrings.get(i).length() - 4, urlStrings.get(i).length()).equals(".mp4")) {
						entity.addPart("data" + i, new FileBody(new File(urlStrings.get(i))));
					}else{
						ImageUtils.compressAndGenImage(ImageUtils.getBitmap(urlStrings.get(i)), Constants.COMPRESSIMG +"/"+ uuId + ".jpg", 100);
						entity.addPart("data" + i, new FileBody(new File(Constants.COMPRESSIMG +"/"+ uuId + ".jpg")));
						// The compressed copy is recorded here so that onPostExecute can delete it
						// after the callbacks have run.
						lsTemporaryFilePath.add(Constants.COMPRESSIMG +"/"+ uuId + ".jpg");
					}
	    		}
	    		entity.addPart("baseurl",new StringBody(baseUrl));
	    		entity.addPart("key", new StringBody("key"));
	    		// Measured after every part has been added, so it covers the whole body that the
	    		// progress listener counts against.
	    		totalSize = entity.getContentLength();
	    		httppost.setEntity(entity);
	    		// Make server call
    			HttpResponse response = httpclient.execute(httppost, localContext);
                //获取服务器响应实体
    			serverurls = EntityUtils.toString(response.getEntity());
                
	        } catch (Exception e) {  
	        	// Any failure while compressing, building or sending ends the task as failed, and
	        	// the finally block still shuts the client down.
	        	return false;  
	        } finally {
	        	httpclient.getConnectionManager().shutdown();
	        }
	    	// A request that completes still counts as failed when the server returns an empty
	    	// body.
	    	return StringUtils.isEmpty(serverurls) ? false : true;
		}else{
			// With a null or empty list nothing is sent and the result is true, so
			// onPostExecuteSuccess receives "".
			return true;
		}
    }

	
    @Override
    protected void onProgressUpdate(Integer... progress) {
		pd.setProgress((int) (progress[0]));
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
    	pd.dismiss();
    	// Exactly one of the two outcome callbacks runs, then afterFinishUp runs in both cases
    	// with the same serverurls.
    	if(!result){
    		onPostExecutefiled();
    	}else{
    		onPostExecuteSuccess(serverurls);
    	}
    	afterFinishUp(serverurls);
    	//释放临时文件
    	if(lsTemporaryFilePath != null && lsTemporaryFilePath.size() > 0){
    		for (String filePath : lsTemporaryFilePath) {
    			File temporaryFile = new File(filePath);
    			temporaryFile.delete();
    		}
    	}
    }
    
    @Override
    protected void onCancelled() {
    }
    
    /**
     * Only valid after onPreExecute has created pd; before that, pd is null.
     */
    public void showProgressDialog(boolean flag){
		if(flag ){
			pd.show();
		}else{
			pd.hide();
		}
	}
	
	/**
     * 用来接收结果
     */
    public abstract void onPostExecuteSuccess(String serverurls);
    
    /**
     * 上传文件失败
     */
    public abstract void onPostExecutefiled();
    
    /**
     * 文件处理完返回后的操作
     */
    public abstract void afterFinishUp(String serverurls);
	
}
