// Stand-in for the RongCloud IMKit SDK (io.rong.imkit), which no registry serves: a plain stand-in
// with only the members the app calls; it connects to no IM server.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final String TAG = "RongIM";

    private static Context context;
    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;

    /** The user infos the app handed in, by user id. */
    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static synchronized RongIM getInstance() {
        if (instance == null) {
            instance = new RongIM();
        }
        return instance;
    }

    /**
     * There is no IM server: the connection fails, reported on the main thread as the SDK reports it.
     */
    public static void connect(String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
            }
        });
    }

    /** The app's source of user infos; the stand-in shows no chat, so it asks for none. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    /** The chat screen belongs to the IM service, which is not here: nothing opens. */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        Log.i(TAG, "IM stand-in: no chat with " + targetUserId);
    }

    /**
     * With no IM server no message arrives: the listener hears the unread count, 0, on the main thread.
     */
    public void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener,
            Conversation.ConversationType... conversationTypes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMessageIncreased(0);
            }
        });
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }
}
