/*
 * Installs a process-wide uncaught-exception handler that writes each crash's stack trace to a
 * file under a fixed directory on external storage. It then passes the crash on to the handler
 * that was installed before. init also lists that directory and, if it holds any entries, asks
 * UploadLogManager to upload them with the given parameters. setDebugMode sets the shared debug
 * flags used by the log helpers.
 */
package com.valritia.productions.gardenworld.maa.log;

import android.content.Context;
import android.os.Environment;

import com.valritia.productions.gardenworld.maa.log.upload.HttpParameters;
import com.valritia.productions.gardenworld.maa.log.upload.UploadLogManager;
import com.valritia.productions.gardenworld.maa.log.utils.Constants;
import com.valritia.productions.gardenworld.maa.log.utils.LogHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志收集: 未捕获的异常写入日志目录, 启动时上传上次留下的日志
 */
public class LogCollector {
    private static final String FILEPATH = Environment.getExternalStorageDirectory().getPath() + "/Dubugerror/maa/";

    public static void setDebugMode(boolean isDebug) {
        Constants.DEBUG = isDebug;
        LogHelper.enableDefaultLog = isDebug;
    }

    public static void init(Context context, HttpParameters params) {
        // Capturing the previous handler before replacing it lets the earlier crash behaviour
        // still run after the log is written.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                writeLog(ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
        String[] logs = new File(FILEPATH).list();
        if (logs != null && logs.length > 0) {
            UploadLogManager.getInstance(context).uploadLogFile(params);
        }
    }

    private static void writeLog(Throwable ex) {
        File dir = new File(FILEPATH);
        dir.mkdirs();
        // The file name is the current time formatted down to the second, followed by .log.
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".log";
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            LogHelper.e("LogCollector", e.getMessage());
        }
    }
}
