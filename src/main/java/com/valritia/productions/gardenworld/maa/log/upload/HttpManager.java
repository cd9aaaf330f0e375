/*
 * Uploads every regular file in a fixed external-storage log directory, plus optional string
 * parameters, as one multipart POST, and deletes those files only when the upload succeeds. The
 * directory is listed once, and that snapshot decides both which files are attached and which are
 * deleted, so files written during the upload stay on disk. Success requires that no exception is
 * thrown and that the response body is non-empty.
 */
package com.valritia.productions.gardenworld.maa.log.upload;

import android.os.Environment;

import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.CustomMultipartEntity;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpManager {
    
    public static boolean uploadFile(HttpParameters parameters) {

        String result = null;
        boolean success = true;
       
       final String FILEPATH = Environment.getExternalStorageDirectory().getPath() + "/Dubugerror/maa/";
       
       HttpClient httpClient = new DefaultHttpClient();
       HttpContext httpContext =new BasicHttpContext();
       HttpPost httpPost = new HttpPost(UrlConstants.UPLOAD_IMGS);
       String[] sent = null;
       
       try{
            CustomMultipartEntity multipartContent = new CustomMultipartEntity(
                        new CustomMultipartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });
            
            // Attach every log file in the directory with FileBody
            File file = new File(FILEPATH);
            String[] list = file.list();
            // Kept outside the try so that the deletion step below reuses the exact listing that
            // was sent.
            sent = list;
            // If the directory is missing, list() yields null and the resulting exception lands in
            // the catch, so success is false and deletion is skipped.
            for(int i = 0; i < list.length; i++){
                File fileImg = new File(FILEPATH + list[i]);
                if (fileImg.isDirectory()) {
                    continue;
                }
                // Part names use the listing index, so skipped directories leave gaps: entries
                // [a.log, sub, b.log] give data0 and data2.
                multipartContent.addPart("data" + i ,new FileBody(fileImg));
            }
            
          // 请求参数同时传到服务器端
           if (parameters != null) {
               for (int i = 0; i < parameters.size(); i++) {
                   String key = parameters.getKey(i);
                   multipartContent.addPart(key, new StringBody(parameters
                           .getValue(key).toString()));
               }
           }
           httpPost.setEntity(multipartContent);
           HttpResponse response = httpClient.execute(httpPost, httpContext);
           result = EntityUtils.toString(response.getEntity());
        } catch (Exception e){
            success = false;
        } finally {
            // Runs on every path, releasing the client's connections after either success or
            // failure.
            httpClient.getConnectionManager().shutdown();
        }
       
        // Any non-empty body counts as success; the status code is not read.
        if (StringUtils.isEmpty(result)) {
            success = false;
        }
       if(success) {
           // delete the uploaded files
           File file = new File(FILEPATH);
           String[] list = sent;
           for(int i = 0; i < list.length; i++){
               File fileImg = new File(FILEPATH + list[i]);
               if (fileImg.isDirectory()) {
                   continue;
               }
               fileImg.delete();
           }
       }
        return success;
    }
}
