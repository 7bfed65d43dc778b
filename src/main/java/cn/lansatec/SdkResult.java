/*
 * Holds one face taken from a native result map. The constructor parses the map through
 * SdkResultEx and copies the first face's code, score, quality, aligned and cropped images with
 * their sizes, face boxes and ids into plain fields. The getters return those fields.
 */
package cn.lansatec;

import android.graphics.Rect;

import java.io.Serializable;
import java.util.HashMap;

public class SdkResult implements Serializable{
    // 错误码
    int code = -1;
    // 得分
    float score = 0;
    // 质量
    float faceQuality = 0;
    // 头像
    byte[] alignImg = null;
    /**
     * Widths and heights stay -1 when no face was parsed. Once a face is copied they take the
     * map's value, which is 0 if the key was missing.
     */
    int alignWidth = -1;
    int alignHeight = -1;
    // 裁剪人脸图
    byte[] clipedFaceVisImg = null;
    int clipedFaceVisWidth = -1;
    int clipedFaceVisHeight = -1;
    // 人脸定位
    Rect rectBestFace = null;
    // 近红外头像
    byte[] alignNisImg = null;
    int alignNisWidth = -1;
    int alignNisHeight = -1;
    // 人脸定位
    Rect rectBestFaceNis = null;
    // 人脸ID
    int faceId = 0;
    // 桢号
    long	frameId = -1;

    @Override
    public String toString() {
        // Images are reported only as present or absent, not as their contents.
        return String.format("code=%d score=%.2f faceQuality=%.2f alignVisImg=%s rectVis=%s alignNisImg=%s rectNis=%s",
                code, score, faceQuality, null != alignImg, rectBestFace, null != alignNisImg, rectBestFaceNis);
    }

    /**
     * Leaves every field at its default, so the code is -1.
     */
    protected SdkResult() {

    }

    protected SdkResult(HashMap<String, Object> map) {
        // 结果列表
        SdkResultEx resultEx = new SdkResultEx(map);
        // Only the first face is kept. With no faces the code becomes CW_NIS_LIV_IS_WAITE_FRAME
        // and every other field keeps its default.
        if (resultEx.getFaceCount() > 0) {
            // 选第一个
            SdkResultEx.TFace tFace = resultEx.getFaceItem(0);
            code = tFace.getCode();
            score = tFace.getScore();
            faceQuality = tFace.getFaceQuality();
            // The byte arrays and Rect objects are the same instances the TFace holds, not copies.
            alignImg = tFace.getAlignVisImg();
            alignWidth = tFace.getAlignVisWidth();
            alignHeight = tFace.getAlignVisHeight();
            clipedFaceVisImg = tFace.getClipedFaceVisImg();
            clipedFaceVisWidth = tFace.getClipedFaceVisWidth();
            clipedFaceVisHeight = tFace.getClipedFaceVisHeight();
            rectBestFace = tFace.getRectVisFace();
            alignNisImg = tFace.getAlignNisImg();
            alignNisWidth = tFace.getAlignNisWidth();
            alignNisHeight = tFace.getAlignNisHeight();
            rectBestFaceNis = tFace.getRectNisFace();
            faceId = tFace.getFaceId();
            frameId = tFace.getFrameId();
        } else {
            code = SdkCodes.CW_NIS_LIV_IS_WAITE_FRAME;
        }
    }

    public int getCode() {
        return code;
    }

    public float getScore() {
        return score;
    }

    public float getFaceQuality() {
        return faceQuality;
    }

    public byte[] getAlignImg() {
        return alignImg;
    }

    public int getAlignWidth() {
        return alignWidth;
    }

    public int getAlignHeight() {
        return alignHeight;
    }

    public Rect getRectBestFace() {
        return rectBestFace;
    }

    public byte[] getAlignNisImg() {
        return alignNisImg;
    }

    public int getAlignNisWidth() {
        return alignNisWidth;
    }

    public int getAlignNisHeight() {
        return alignNisHeight;
    }

    public Rect getRectBestFaceNis() {
        return rectBestFaceNis;
    }

    public int getFaceId() {
        return faceId;
    }

    public long getFrameId() {
        return frameId;
    }

    public byte[] getClipedFaceVisImg() {
        return clipedFaceVisImg;
    }

    public int getClipedFaceVisWidth() {
        return clipedFaceVisWidth;
    }

    public int getClipedFaceVisHeight() {
        return clipedFaceVisHeight;
    }

}
