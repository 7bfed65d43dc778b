/*
 * Robolectric tests of SdkManager and its native binding CwNisLive: unpacking the model pack at
 * init, the init callback, release, the camera gate on frames, single-shot verdicts, thresholds,
 * grey detection, error names, debug logging and YUV layout changes. The SDK is a singleton, so
 * every test starts from TestHost.start and ends with unInit. The push helper calls the binding
 * with the handle directly to get frames past the camera check.
 */
package cn.lansatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;

import cn.lansatec.sdk.CwNisLive;
import cn.lansatec.tool.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    /**
     * 128x128 visible frames; push pairs them with 64x64 NIR frames.
     */
    static final int W = 128, H = 128;
    final SdkManager sdk = SdkManager.getInstance();
    Context context;

    @Before
    public void setUp() {
        context = TestHost.start();
    }

    @After
    public void tearDown() {
        sdk.unInit();
    }

    static byte[] frame(int size, int value) {
        byte[] data = new byte[size];
        Arrays.fill(data, (byte) value);
        return data;
    }

    // Behind the camera-binding check: a visible frame and a half-size NIR frame, face box (32,32,96,96).
    static void push(int nisValue) {
        // Sizes are 128*128 = 16384 grey bytes and 64*64 = 4096 NIR bytes; below, nisValue 200
        // gives a live verdict and 20 a skin failure.
        assertTrue(CwNisLive.doPushFrames(SdkManager.getHandle(), SdkCodes.CW_IMG_GRAY8, frame(W * H, 90), W, H,
                frame(W * H / 4, nisValue), W / 2, H / 2, 0, 0, 32, 32, 96, 96, 0));
    }

    @Test
    public void initUnpacksTheModelPackOncePerAppVersion() {
        // a versionCode above one byte
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 300;
        // The first init returns 0 and unpacks the model pack under the cache directory's config
        // folder.
        assertEquals(0, sdk.init(context, ""));
        File modelFile = new File(Utils.getDiskCacheDir(context), "config/README.txt");
        assertTrue(modelFile.delete());
        sdk.unInit();
        // Re-init with the same versionCode does not unpack again, so the deleted file stays gone;
        // 300 checks the stored version is not cut to one byte.
        assertEquals(0, sdk.init(context, ""));
        assertFalse(modelFile.exists());
    }

    @Test
    public void initWithoutTheModelPackFails() {
        assertEquals(-1, sdk.init(context, "missing"));
        // A failed init leaves no native handle behind, shown as 0.
        assertEquals(0, SdkManager.getHandle());
    }

    @Test
    public void initWithCallbackReportsItsResult() throws Exception {
        final int[] result = {Integer.MIN_VALUE};
        final CountDownLatch done = new CountDownLatch(1);
        sdk.init(context, nErrorCode -> {
            result[0] = nErrorCode;
            done.countDown();
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(0, result[0]);
    }

    @Test
    public void unInitReleasesTheVersionWithTheContext() {
        sdk.init(context, "");
        assertNotEquals("", sdk.getVersion());
        sdk.unInit();
        // The version string is empty again once the SDK is released.
        assertEquals("", sdk.getVersion());
    }

    @Test
    public void framesAreRefusedWithoutTwoBoundCameras() {
        byte[] vis = frame(W * H, 90);
        // Before init the code is 30001, named CW_APP_NIS_LIV_CAM_UNAUTHORIZED.
        assertEquals(30001, sdk.putFrame(SdkCodes.CW_IMG_GRAY8, vis, W, H, vis, W, H, 32, 32, 96, 96, 0, 0));
        sdk.init(context, "");
        TestHost.attachCameras(context, 2);
        // Attaching two USB devices is not enough on its own: frames are still refused, and
        // detection and results give null.
        assertEquals(30001, sdk.putFrame(SdkCodes.CW_IMG_GRAY8, vis, W, H, vis, W, H, 32, 32, 96, 96, 0, 0));
        assertNull(sdk.detectFacesRect(SdkCodes.CW_IMG_GRAY8, vis, W, H, vis, W, H, -8, 32, 96, 200, 0, 0));
        assertNull(sdk.getResult());

        HashMap<String, Object> box = CwNisLive.detectFacesRect(SdkManager.getHandle(), SdkCodes.CW_IMG_GRAY8,
                vis, W, H, vis, W, H, 0, 0, -8, 32, 96, 200, 0);
        // The binding clamps the box (-8,32)-(96,200) to the 128x128 frame: left -8 becomes 0 and
        // bottom 200 becomes 128, with code 0.
        assertEquals(Arrays.asList(0, 0, 32, 96, H), Arrays.asList(box.get("code"),
                box.get("left"), box.get("top"), box.get("right"), box.get("bottom")));
    }

    @Test
    public void getResultGivesTheVerdictOfThePushedFrameOnce() {
        sdk.init(context, "");
        assertNull(sdk.getResult());
        push(200);
        SdkResult live = sdk.getResult();
        assertEquals(SdkCodes.CW_NIS_LIV_IS_LIVE, live.getCode());
        assertEquals(new Rect(32, 32, 96, 96), live.getRectBestFace());
        // The NIR box is half the visible one because the NIR frame is half size: 32/2 = 16 and
        // 96/2 = 48; the aligned image is 64*64 = 4096 bytes.
        assertEquals(new Rect(16, 16, 48, 48), live.getRectBestFaceNis());
        assertEquals(64 * 64, live.getAlignImg().length);
        // A verdict is handed out once; asking again without a new frame gives null.
        assertNull(sdk.getResult());
        push(20);
        assertEquals(SdkCodes.CW_NIS_LIV_SKIN_FAILED, sdk.getResult().getCode());
    }

    @Test
    public void thresholdsDecideTheVerdict() {
        sdk.init(context, "");
        // With the skin score at 0.9 the default threshold yields a skin failure; setting
        // skinThreshold to 0.5 turns the same frame live.
        SdkManager.setSkinScore(0.9f);
        push(200);
        assertEquals(SdkCodes.CW_NIS_LIV_SKIN_FAILED, sdk.getResult().getCode());
        Map<String, Float> params = new HashMap<>();
        params.put("skinThreshold", 0.5f);
        assertTrue(sdk.setParams(params));
        push(200);
        assertEquals(SdkCodes.CW_NIS_LIV_IS_LIVE, sdk.getResult().getCode());
    }

    @Test
    public void isPictureGrayTellsGrayFromColour() {
        sdk.init(context, "");
        byte[] bgr = frame(W * H * 3, 77);
        assertEquals(1, sdk.isPictureGray(SdkCodes.CW_IMG_BGR888, bgr, W, H));
        // Byte 4 is the second pixel's middle channel; making it differ from 77 turns the frame
        // colour.
        bgr[4] = 10;
        assertEquals(0, sdk.isPictureGray(SdkCodes.CW_IMG_BGR888, bgr, W, H));
        byte[] nv21 = frame(W * H * 3 / 2, 128);
        assertEquals(1, sdk.isPictureGray(SdkCodes.CW_IMG_NV21, nv21, W, H));
        // Moving the first chroma byte after the 16384 luma bytes off 128 makes the NV21 frame
        // colour.
        nv21[W * H] = 0;
        assertEquals(0, sdk.isPictureGray(SdkCodes.CW_IMG_NV21, nv21, W, H));
        // A 128-byte buffer is too short for 128x128 BGR888, giving -1.
        assertEquals(-1, sdk.isPictureGray(SdkCodes.CW_IMG_BGR888, new byte[W], W, H));
    }

    @Test
    public void getErrorMessageNamesTheCode() {
        assertEquals("CW_NIS_LIV_IS_LIVE", sdk.getErrorMessage(SdkCodes.CW_NIS_LIV_IS_LIVE));
        assertEquals("CW_APP_NIS_LIV_CAM_UNAUTHORIZED", sdk.getErrorMessage(30001));
    }

    @Test
    public void debugLoggersWriteToStderr() {
        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Debug output goes to stderr, so it is captured here; the finally block turns the JNI
        // logger off and restores stderr for later tests.
        System.setErr(new PrintStream(log, true));
        try {
            sdk.init(context, "");
            assertTrue(sdk.setDebugJniLogger(true));
            assertTrue(sdk.setDebugAlgorithmLogger(true));
            push(200);
        } finally {
            sdk.setDebugJniLogger(false);
            System.setErr(stderr);
        }
        // The JNI logger names each binding call; the algorithm logger prints the skin score line.
        assertTrue(log.toString().contains("CwNisLive.doPushFrames"));
        assertTrue(log.toString().contains("skin score 0.784"));
    }

    @Test
    public void changeYuv420ConvertsLayoutsInPlace() {
        byte[] nv21 = new byte[W * H * 3 / 2];
        // NV21 chroma follows the luma interleaved as V,U pairs, here V=1 and U=2.
        for (int i = W * H; i < nv21.length; i += 2) {
            nv21[i] = 1;
            nv21[i + 1] = 2;
        }
        byte[] data = nv21.clone();
        assertEquals(0, CwNisLive.changeYuv420(data, W, H, SdkCodes.CW_IMG_NV21, SdkCodes.CW_IMG_YUV420P));
        // In YUV420P the U plane starts at 16384 and holds 2, and the V plane starts 4096 bytes
        // later and holds 1; converting back restores the exact bytes.
        assertEquals(2, data[W * H]);
        assertEquals(1, data[W * H + W * H / 4]);
        assertEquals(0, CwNisLive.changeYuv420(data, W, H, SdkCodes.CW_IMG_YUV420P, SdkCodes.CW_IMG_NV21));
        assertArrayEquals(nv21, data);
        // A target outside the YUV420 layouts is rejected with a non-zero code.
        assertNotEquals(0, CwNisLive.changeYuv420(data, W, H, SdkCodes.CW_IMG_NV21, SdkCodes.CW_IMG_BGR888));
    }
}
