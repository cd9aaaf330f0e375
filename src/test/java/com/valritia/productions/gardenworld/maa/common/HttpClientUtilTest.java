package com.valritia.productions.gardenworld.maa.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valritia.productions.gardenworld.maa.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The requests of every screen: an answer that is on its way to the main thread reaches its handler.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilTest {

    @Test
    public void anAnswerWaitingForTheMainThreadOutlivesAGarbageCollection() throws Exception {
        AppTest.backend();
        final boolean[] finished = new boolean[1];
        // the screen keeps no reference to its handler: the request and its answer do
        HttpClientUtil.asyncPost("http://www.gardenworld.example:8091/rest/login/check", new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        Thread.sleep(1000);
        System.gc();
        System.gc();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished[0]);
    }
}
