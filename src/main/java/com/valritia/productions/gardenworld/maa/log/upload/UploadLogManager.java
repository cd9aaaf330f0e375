/*
 * A process-wide singleton runs log uploads on one dedicated HandlerThread, so callers never block
 * on network I/O. uploadLogFile queues a single message unless an upload is already in flight. The
 * handler skips the upload when the log directory is absent or empty, and clears isRunning when
 * done, which allows the next request.
 */
package com.valritia.productions.gardenworld.maa.log.upload;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.File;

public class UploadLogManager {
    private static final String TAG =UploadLogManager.class.getName();
    private static UploadLogManager sInstance = null;

    private HandlerThread mHandlerThread;
    private static volatile MyHandler mHandler;
    private volatile Looper mLooper;

    private HttpParameters params;
    
    private  volatile boolean isRunning = false;
    
    private final String FILEPATH = Environment.getExternalStorageDirectory().getPath() + "/Dubugerror/maa/";
    
    private UploadLogManager(Context context) {
        mHandlerThread = new HandlerThread(TAG + ":HandlerThread");
        mHandlerThread.start();
    }
    
    public synchronized static UploadLogManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UploadLogManager(context);
        }
        return sInstance;
    }
    
    public void uploadLogFile(HttpParameters parameters) {
        // Shared with the handler thread, which reads it only when the message runs, so a later
        // call's parameters can replace these.
        this.params = parameters;
        // getLooper waits until the thread started in the constructor has prepared its looper.
        mLooper = mHandlerThread.getLooper();
        mHandler = new MyHandler(mLooper);
        if (mHandlerThread != null && !isRunning) {
            // mark as running before the handler thread can reset the flag
            isRunning = true;
            mHandler.sendMessage(mHandler.obtainMessage());
        }
    }
    
    private final class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            File file = new File(FILEPATH);
            if(file == null || !file.exists() || !file.isDirectory() || file.list().length == 0) {
                isRunning = false;
                return;
            }
            HttpManager.uploadFile(params);
            // Cleared whatever the upload returned; files that failed to upload stay on disk for
            // the next call.
            isRunning = false;
        }
    }
}
