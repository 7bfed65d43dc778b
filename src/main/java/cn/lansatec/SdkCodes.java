/*
 * Turns raw integer codes from the native liveness service into yes/no answers, and turns a
 * rotation in degrees and two mirror flags into the image codes the frame calls take. All
 * constants come from the four implemented interfaces.
 */
package cn.lansatec;

import cn.lansatec.sdk.Interface.IColorType;
import cn.lansatec.sdk.Interface.IImageCode;
import cn.lansatec.sdk.Interface.IInitType;
import cn.lansatec.sdk.Interface.IRstCode;

/**
 * 常量辅助函数
 */
public class SdkCodes implements IColorType, IRstCode, IImageCode, IInitType {
    // 判断是否初始化成功
    public static boolean isInitOk(int code) {
        if (CW_NIS_OK == code) {
            return true;
        }
        return false;
    }

    // 判断活体检测是否成功
    public static boolean isDetectOk(int code) {
        if (CW_NIS_LIV_IS_LIVE == code) {
            return true;
        }
        return false;
    }

    // 判断是否攻击
    public static boolean isDetectAttack(int code) {
        // Any of these five codes counts as an attack. A code that is neither the live code nor
        // one of these is neither a pass nor an attack, so callers must test both methods.
        if (CW_NIS_LIV_IS_UNLIVE == code ||
                CW_NIS_LIV_SKIN_FAILED == code ||
                CW_NIS_LIV_NIS_NO_FACE == code ||
                CW_NIS_LIV_VIS_NO_FACE == code ||
                CW_NIS_LIV_NO_PAIR_FACE == code) {
            return true;
        }
        return false;
    }



    public static int getAngleCode(int angle) {
        int nAngleCode = CW_IMG_ANGLE_0;
        // Only exact multiples of 90 map to a code: 450 gives 90 and maps to CW_IMG_ANGLE_90,
        // while 45 stays at CW_IMG_ANGLE_0. A negative angle such as -90 keeps a negative
        // remainder in Java and also stays at CW_IMG_ANGLE_0.
        if (90 == (angle % 360)) {
            nAngleCode = CW_IMG_ANGLE_90;
        } else if (180 == (angle % 360)) {
            nAngleCode = CW_IMG_ANGLE_180;
        } else if (270 == (angle % 360)) {
            nAngleCode = CW_IMG_ANGLE_270;
        }
        return nAngleCode;
    }

    public static int getMirrorCode(boolean bLeftRight, boolean bTopBottom) {
        int nMirrorCode = CW_IMG_MIRROR_NONE;
        // When both flags are false, no branch matches and the code stays CW_IMG_MIRROR_NONE.
        if (bLeftRight && !bTopBottom) {    // 左右镜像
            nMirrorCode = CW_IMG_MIRROR_HOR;
        } else if (!bLeftRight && bTopBottom) { // 上下镜像
            nMirrorCode = CW_IMG_MIRROR_VER;
        } else if (bLeftRight && bTopBottom) {  // 上下左右镜像
            nMirrorCode = CW_IMG_MIRROR_HV;
        }
        return nMirrorCode;
    }
}
