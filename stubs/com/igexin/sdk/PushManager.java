// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: the members the app
// calls, and the way the SDK reaches the app. It reaches no push server: initialize hands the app its
// client id, and receivePayload (called where the push server would push, e.g. by test code) hands it
// a pass-through message, both as the SDK does, by the broadcast "com.igexin.sdk.action.<PUSH_APPID>"
// to the app's own receiver (PUSH_APPID: the application's meta-data), with the extras "action"
// 10002 and "clientid", or 10001 and "payload" (the message's bytes).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    /** The SDK's "action" codes: a pass-through message arrived; the client id is known. */
    static final int GET_MSG_DATA = 10001;
    static final int GET_CLIENTID = 10002;

    private static PushManager instance;

    private Context context;
    /** This install's client id: made on the first start, the same afterwards. */
    private String clientId;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Starts the push service: keeps the application context and hands the app its client id. */
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        Bundle extras = new Bundle();
        extras.putInt("action", GET_CLIENTID);
        extras.putString("clientid", clientId);
        send(extras);
    }

    /** A pass-through message from the push server (the app's JSON), as it reaches the started service. */
    public void receivePayload(String payload) {
        Bundle extras = new Bundle();
        extras.putInt("action", GET_MSG_DATA);
        extras.putByteArray("payload", payload.getBytes(StandardCharsets.UTF_8));
        extras.putString("taskid", UUID.randomUUID().toString());
        extras.putString("messageid", UUID.randomUUID().toString());
        send(extras);
    }

    private void send(Bundle extras) {
        String appId = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            appId = info.metaData == null ? null : info.metaData.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            // no app id
        }
        if (appId == null) {
            Log.w("PushManager", "push stand-in: no PUSH_APPID meta-data, nothing delivered");
            return;
        }
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }
}
