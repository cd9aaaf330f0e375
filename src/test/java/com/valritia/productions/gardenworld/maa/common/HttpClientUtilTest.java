/*
 * Sends requests through HttpClientUtil to the Backend and checks what reaches the callbacks on
 * the main thread. One test drops every screen-side reference to its handler, forces garbage
 * collections and expects onFinish anyway. The other answers a GET with an HTML page and expects
 * GenericResponseHandler to report it to LoadDatahandler.onFailure as flag "error" with the
 * generic retry message.
 */
package com.valritia.productions.gardenworld.maa.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The requests of every screen: an answer that is on its way to the main thread reaches its handler.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilTest {

    @Test
    public void anAnswerWaitingForTheMainThreadOutlivesAGarbageCollection() throws Exception {
        AppTest.backend();
        // A one-element array lets the anonymous handler record the call, since captured locals
        // must be effectively final.
        final boolean[] finished = new boolean[1];
        // the screen keeps no reference to its handler: the request and its answer do
        HttpClientUtil.asyncPost("http://www.gardenworld.example:8091/rest/login/check", new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        // The second of sleep gives the request time to complete so that its answer is queued for
        // the main looper. The two gc calls would then reclaim a handler that is only weakly held.
        Thread.sleep(1000);
        System.gc();
        System.gc();
        // Idling the main looper runs the queued callbacks; onFinish can only have run here, so
        // false means the handler was lost.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished[0]);
    }

    @Test
    public void anAnswerThatIsNotTheAppsJsonIsAFailure() {
        AppTest.backend();
        // heard[0] holds the outcome and heard[1] is set by onFinish, which the test waits on.
        final String[] heard = new String[2];
        // a web page answers (200) where the app expects its JSON
        HttpClientUtil.asyncGet(UrlConstants.DOWNLOAD_IMG + "seed/game.html", new RequestParams(),
                new GenericResponseHandler(RuntimeEnvironment.getApplication(), new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse data) {
                        heard[0] = "success";
                    }

                    @Override
                    public void onFailure(String flag, String msg) {
                        // Records flag and message separated by a space, as asserted below.
                        heard[0] = flag + " " + msg;
                    }

                    @Override
                    public void onFinish() {
                        heard[1] = "finished";
                    }
                }, false));
        AppTest.until("the request to finish", () -> heard[1] != null);
        // The page answered with 200, yet the handler reports flag "error", so a body that is not
        // the expected JSON is treated as a failure.
        assertEquals("error 请求失败，请稍后重试", heard[0]);
    }
}
