/*
 * Checks the pure classifiers in SdkCodes: which codes count as init success, live or attack, and
 * how rotation angles and mirror flags map to frame codes.
 */
package cn.lansatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SdkCodesTest {
    @Test
    public void classifiesInitAndDetectCodes() {
        assertTrue(SdkCodes.isInitOk(SdkCodes.CW_NIS_OK));
        assertFalse(SdkCodes.isInitOk(-1));
        assertTrue(SdkCodes.isDetectOk(SdkCodes.CW_NIS_LIV_IS_LIVE));
        assertFalse(SdkCodes.isDetectOk(SdkCodes.CW_NIS_LIV_SKIN_FAILED));
        // A skin failure and a missing paired face both count as attacks, while IS_LIVE is success
        // and not an attack.
        assertTrue(SdkCodes.isDetectAttack(SdkCodes.CW_NIS_LIV_SKIN_FAILED));
        assertTrue(SdkCodes.isDetectAttack(SdkCodes.CW_NIS_LIV_NO_PAIR_FACE));
        assertFalse(SdkCodes.isDetectAttack(SdkCodes.CW_NIS_LIV_IS_LIVE));
    }

    @Test
    public void anglesAndMirrorsGiveFrameCodes() {
        // 450 wraps to 90, but -90 and 45 both fall back to ANGLE_0 rather than to 270 or a
        // nearest right angle.
        assertEquals(SdkCodes.CW_IMG_ANGLE_90, SdkCodes.getAngleCode(450));
        assertEquals(SdkCodes.CW_IMG_ANGLE_270, SdkCodes.getAngleCode(270));
        assertEquals(SdkCodes.CW_IMG_ANGLE_0, SdkCodes.getAngleCode(-90));
        assertEquals(SdkCodes.CW_IMG_ANGLE_0, SdkCodes.getAngleCode(45));
        assertEquals(SdkCodes.CW_IMG_MIRROR_NONE, SdkCodes.getMirrorCode(false, false));
        assertEquals(SdkCodes.CW_IMG_MIRROR_HOR, SdkCodes.getMirrorCode(true, false));
        assertEquals(SdkCodes.CW_IMG_MIRROR_VER, SdkCodes.getMirrorCode(false, true));
        assertEquals(SdkCodes.CW_IMG_MIRROR_HV, SdkCodes.getMirrorCode(true, true));
    }
}
