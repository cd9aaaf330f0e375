// Stand-in for the RongCloud IMLib SDK (io.rong.imlib), which no registry serves: the connect
// callback and its error code, as the app uses them.
package io.rong.imlib;

public class RongIMClient {

    public enum ErrorCode {
        /** The IM server cannot be reached. */
        RC_NET_UNAVAILABLE
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }
}
