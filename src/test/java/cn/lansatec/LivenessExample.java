/*
 * Walks the SDK once as a host app would: start the host, attach two cameras, initialise
 * asynchronously, tune the skin threshold, check a frame for colour, push one frame pair and print
 * the verdict, then release the SDK. It prints rather than asserts, so it shows the order of
 * calls, not expected values.
 */
package cn.lansatec;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK used as an app uses it, with Robolectric as the host app (TestHost does the host's part):
 * mvn -B test -Dtest=LivenessExample. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessExample {
    @Test
    public void run() throws Exception {
        Context context = TestHost.start();
        // Frames are only accepted with two bound cameras, so the devices are attached before
        // init.
        TestHost.attachCameras(context, 2);

        final SdkManager sdk = SdkManager.getInstance();
        final CountDownLatch ready = new CountDownLatch(1);
        sdk.init(context, nErrorCode -> {
            System.out.println("init: " + nErrorCode + " ok=" + SdkCodes.isInitOk(nErrorCode));
            ready.countDown();
        });
        // The wait is capped at 20 seconds and its outcome is not checked, so the run goes on even
        // if the callback never fired.
        ready.await(20, TimeUnit.SECONDS);
        System.out.println("version: " + sdk.getVersion());

        Map<String, Float> params = new HashMap<>();
        params.put("skinThreshold", 0.3f);
        System.out.println("setParams: " + sdk.setParams(params));
        SdkManager.setSkinScore(0.4f);

        // A 640x480 NV21 visible frame without colour and a bright NIR frame
        int width = 640, height = 480;
        // NV21 size is 640*480 = 307200 luma bytes plus 153600 interleaved chroma bytes; chroma at
        // 128 carries no colour, so isPictureGray reports the frame as grey.
        byte[] visData = new byte[width * height * 3 / 2];
        Arrays.fill(visData, (byte) 128);
        byte[] nisData = new byte[width * height];
        Arrays.fill(nisData, (byte) 180);
        System.out.println("isPictureGray: " + sdk.isPictureGray(SdkCodes.CW_IMG_NV21, visData, width, height));

        // The face box (200,120)-(440,360) is a 240x240 square centred in the frame, with angle 0
        // and no mirroring.
        int ret = sdk.putFrame(SdkCodes.CW_IMG_NV21, visData, width, height, nisData, width, height,
                200, 120, 440, 360, SdkCodes.getAngleCode(0), SdkCodes.getMirrorCode(false, false));
        System.out.println("putFrame: " + ret + " " + sdk.getErrorMessage(ret));
        System.out.println("getResult: " + sdk.getResult());
        sdk.unInit();
    }
}
