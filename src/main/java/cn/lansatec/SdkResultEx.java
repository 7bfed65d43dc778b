/*
 * Parses the flat key/value map from the native liveness call into a list of per-face records.
 * Keys carry the face index as a prefix, so face 0's score is under "0_detect_score", and the
 * number of faces comes from "result_count". Each TFace holds a frame id, code, score and quality,
 * visible and near-infrared keypoints and boxes, and aligned and cropped images with their sizes.
 * Rect and PointF are not serializable, so those fields are transient and TFace writes them by
 * hand as int and float arrays, in a fixed order that readObject must follow exactly.
 */
package cn.lansatec;

import android.graphics.PointF;
import android.graphics.Rect;

import cn.lansatec.tool.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SdkResultEx implements Serializable {
    // 人脸列表
    List<TFace> mListFace = new ArrayList<TFace>();

    /**
     * Inner, not static, so each TFace holds a reference to its SdkResultEx, and serializing one
     * face also writes the enclosing object and its whole list.
     */
    public class TFace implements Serializable {
        // 桢号
        long    frameId = -1;
        // 错误码
        int code = -1;
        // 得分
        float score = 0;
        // 质量
        float faceQuality = 0;
        // 可见人脸关键点
        transient List<PointF> listVisKeypts = new ArrayList<PointF>();
        // 近红外人脸关键点
        transient List<PointF> listNisKeypts = new ArrayList<PointF>();
        // 可见人脸定位
        transient Rect rectVisFace = null;
        // 近红外人脸定位
        transient Rect rectNisFace = null;
        // 可见头像
        byte[] alignVisImg = null;
        /**
         * These sizes start at -1, but the constructor always overwrites them with the map value,
         * or 0 if the key is absent.
         */
        int alignVisWidth = -1;
        int alignVisHeight = -1;
        // 可见裁剪人脸图
        byte[] clipedFaceVisImg = null;
        int clipedFaceVisWidth = -1;
        int clipedFaceVisHeight = -1;
        // 近红外头像
        byte[] alignNisImg = null;
        int alignNisWidth = -1;
        int alignNisHeight = -1;
        // 人脸ID
        int faceId = 0;

        // Rect和PointF不可序列化, 以数值写出
        private void writeObject(ObjectOutputStream out) throws IOException {
            // Writes the ordinary fields first, then two entries for the visible and near-infrared
            // boxes, each an int[4] of left, top, right, bottom or null. Last come two float
            // arrays of interleaved x,y pairs; for example the points (1,2) and (3,4) become
            // {1,2,3,4}.
            out.defaultWriteObject();
            for (Rect rect : new Rect[]{rectVisFace, rectNisFace}) {
                out.writeObject((null == rect) ? null : new int[]{rect.left, rect.top, rect.right, rect.bottom});
            }
            for (List<PointF> list : Arrays.asList(listVisKeypts, listNisKeypts)) {
                float xy[] = new float[list.size() * 2];
                for (int k = 0; k < list.size(); k++) {
                    xy[2 * k] = list.get(k).x;
                    xy[2 * k + 1] = list.get(k).y;
                }
                out.writeObject(xy);
            }
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            // Reads in exactly the order writeObject wrote; a change to one must be matched in the
            // other or these casts fail.
            Rect rects[] = new Rect[2];
            for (int i = 0; i < rects.length; i++) {
                int ltrb[] = (int[]) in.readObject();
                rects[i] = (null == ltrb) ? null : new Rect(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
            }
            rectVisFace = rects[0];
            rectNisFace = rects[1];
            // defaultReadObject does not restore transient fields, and field initializers do not
            // run for a deserialized object, so the lists must be created here before they are
            // filled.
            listVisKeypts = new ArrayList<PointF>();
            listNisKeypts = new ArrayList<PointF>();
            for (List<PointF> list : Arrays.asList(listVisKeypts, listNisKeypts)) {
                float xy[] = (float[]) in.readObject();
                // The bound k + 1 < length drops a trailing unpaired value, so an odd-length array
                // cannot read past its end.
                for (int k = 0; k + 1 < xy.length; k += 2) {
                    list.add(new PointF(xy[k], xy[k + 1]));
                }
            }
        }

        @Override
        public String toString() {
            String sVisRect = (rectVisFace == null) ? "null" :
                    String.format("(%d,%d,%d,%d)",
                            rectVisFace.left, rectVisFace.top, rectVisFace.right, rectVisFace.bottom);
            String sNisRect = (rectNisFace == null) ? "null" :
                    String.format("(%d,%d,%d,%d)",
                            rectNisFace.left, rectNisFace.top, rectNisFace.right, rectNisFace.bottom);
            return String.format("code=%d score=%.2f faceQuality=%.2f alignVisImg=%s alignNisImg=%s rectVis=%s rectNis=%s faceid=%d",
                    code, score, faceQuality, null != alignVisImg, null != alignNisImg, sVisRect, sNisRect, faceId);
        }

        public long getFrameId() {
            return frameId;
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

        /**
         * Returns the list itself, so a caller changing it changes this face.
         */
        public List<PointF> getListVisKeypts() {
            return listVisKeypts;
        }

        public List<PointF> getListNisKeypts() {
            return listNisKeypts;
        }

        public Rect getRectVisFace() {
            return rectVisFace;
        }

        public Rect getRectNisFace() {
            return rectNisFace;
        }

        public byte[] getAlignVisImg() {
            return alignVisImg;
        }

        public int getAlignVisWidth() {
            return alignVisWidth;
        }

        public int getAlignVisHeight() {
            return alignVisHeight;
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

        public byte[] getAlignNisImg() {
            return alignNisImg;
        }

        public int getAlignNisWidth() {
            return alignNisWidth;
        }

        public int getAlignNisHeight() {
            return alignNisHeight;
        }

        public int getFaceId() {
            return faceId;
        }
    }

    // 总数
    public int getFaceCount() {
        return mListFace.size();
    }

    protected SdkResultEx(HashMap<String, Object> map) {
        mListFace.clear();
        // 人脸数量
        int resultCount = Utils.getIntVal(map.get("result_count"), 0);
        // 分析第i个人脸
        for (int i = 0; i < resultCount; i++) {
            // 获取第i个字段序列化
            String head = String.format("%d_", i);
            // 获取结果
            long frameId = Utils.getLongVal(map.get(head + "frame_id"), 0);
            // Any missing scalar key reads as 0, so a missing detect_code gives 0 rather than
            // TFace's starting value of -1.
            int code = Utils.getIntVal(map.get(head + "detect_code"), 0);
            float score = Utils.getFloatVal(map.get(head + "detect_score"), 0);
            float faceQuality = Utils.getFloatVal(map.get(head + "face_quality"), 0);
            // These arrays are cast without null checks. All four keypoint arrays must be present
            // because their lengths are read below, while the image arrays may be absent and
            // simply stay null.
            float visKeyptsX[] = (float [])map.get(head + "vis_keypts_x");
            float visKeyptsY[] = (float [])map.get(head + "vis_keypts_y");
            float nisKeyptsX[] = (float [])map.get(head + "nis_keypts_x");
            float nisKeyptsY[] = (float [])map.get(head + "nis_keypts_y");
            // Boxes arrive as x, y, width and height and are stored as Rect edges. For example, x
            // 10, y 20, width 100 and height 120 become left 10, top 20, right 110 and bottom 140.
            int faceVisRectX = Utils.getIntVal(map.get(head + "face_vis_rect_x"), 0);
            int faceVisRectY = Utils.getIntVal(map.get(head + "face_vis_rect_y"), 0);
            int faceVisRectWidth = Utils.getIntVal(map.get(head + "face_vis_rect_width"), 0);
            int faceVisRectHeight= Utils.getIntVal(map.get(head + "face_vis_rect_height"), 0);
            int faceNisRectX = Utils.getIntVal(map.get(head + "face_nis_rect_x"), 0);
            int faceNisRectY = Utils.getIntVal(map.get(head + "face_nis_rect_y"), 0);
            int faceNisRectWidth = Utils.getIntVal(map.get(head + "face_nis_rect_width"), 0);
            int faceNisRectHeight= Utils.getIntVal(map.get(head + "face_nis_rect_height"), 0);
            int alignVisWidth = Utils.getIntVal(map.get(head + "align_vis_width"), 0);
            int alignVisHeight = Utils.getIntVal(map.get(head + "align_vis_height"), 0);
            byte[] alignVisImg = (byte[]) map.get(head + "align_vis_img");
            int clipedFaceVisWidth = Utils.getIntVal(map.get(head + "cliped_face_vis_width"), 0);
            int clipedFaceVisHeight = Utils.getIntVal(map.get(head + "cliped_face_vis_height"), 0);
            byte[] clipedFaceVisImg = (byte[]) map.get(head + "cliped_face_vis_img");
            int alignNisWidth = Utils.getIntVal(map.get(head + "align_nis_width"), 0);
            int alignNisHeight = Utils.getIntVal(map.get(head + "align_nis_height"), 0);
            byte[] alignNisImg = (byte[]) map.get(head + "align_nis_img");
            int faceId = Utils.getIntVal(map.get(head + "face_id"), 0);
            // 格式化
            TFace tFace = new TFace();
            // 基本字段
            tFace.frameId = frameId;
            tFace.code = code;
            tFace.score = score;
            tFace.faceQuality = faceQuality;
            // 可见光关键点
            tFace.listVisKeypts.clear();
            // 数量 最小者
            int cnt = Math.min(visKeyptsX.length, visKeyptsY.length);
            // Pairs values only up to the shorter array, so 5 x values and 4 y values give 4
            // points.
            for (int k = 0; k < cnt; k++) {
                tFace.listVisKeypts.add( new PointF(visKeyptsX[k], visKeyptsY[k]) );
            }
            // 近红外关键点
            tFace.listNisKeypts.clear();
            cnt = Math.min(nisKeyptsX.length, nisKeyptsY.length);
            for (int k = 0; k < cnt; k++) {
                tFace.listNisKeypts.add( new PointF(nisKeyptsX[k], nisKeyptsY[k]) );
            }
            // 可见光位置
            tFace.rectVisFace = new Rect(faceVisRectX, faceVisRectY,
                    faceVisRectX + faceVisRectWidth, faceVisRectY + faceVisRectHeight);
            // 近红外位置
            tFace.rectNisFace = new Rect(faceNisRectX, faceNisRectY,
                    faceNisRectX + faceNisRectWidth, faceNisRectY + faceNisRectHeight);

            // Image arrays are stored as given, with no check that their length fits the width and
            // height.
            tFace.alignVisImg = alignVisImg;
            tFace.alignVisWidth = alignVisWidth;
            tFace.alignVisHeight = alignVisHeight;
            tFace.clipedFaceVisImg = clipedFaceVisImg;
            tFace.clipedFaceVisWidth = clipedFaceVisWidth;
            tFace.clipedFaceVisHeight = clipedFaceVisHeight;
            tFace.alignNisImg = alignNisImg;
            tFace.alignNisWidth = alignNisWidth;
            tFace.alignNisHeight = alignNisHeight;
            tFace.faceId = faceId;
            // 列表
            mListFace.add(tFace);
        }
    }

    public TFace getFaceItem(int index) {
        // An out-of-range index returns null instead of throwing. SdkResult asks only for index 0,
        // and only after checking the count.
        if (0<= index && index < mListFace.size()) {
            return mListFace.get(index);
        } else {
            return null;
        }
    }

}
