/*
 * Builds the flat native result map by hand, with keys prefixed by face index, and checks that
 * SdkResultEx exposes every face and survives Java serialization while SdkResult keeps only face
 * 0.
 */
package cn.lansatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class SdkResultTest {
    @Test
    public void flattensTheFirstOfTheNativeFaces() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result_count", 2);
        for (int i = 0; i < 2; i++) {
            map.put(i + "_detect_code", 26000 + i);
            map.put(i + "_face_vis_rect_x", 10 * (i + 1));
            map.put(i + "_face_vis_rect_y", 20);
            map.put(i + "_face_vis_rect_width", 30);
            map.put(i + "_face_vis_rect_height", 40);
            // The x and y keypoint arrays differ in length and the list takes the shorter: 5 and 4
            // give 4, 0 and 1 give 0.
            map.put(i + "_vis_keypts_x", new float[]{1, 2, 3, 4, 5});
            map.put(i + "_vis_keypts_y", new float[]{1, 2, 3, 4});
            map.put(i + "_nis_keypts_x", new float[0]);
            map.put(i + "_nis_keypts_y", new float[]{1});
        }
        SdkResultEx resultEx = new SdkResultEx(map);
        assertEquals(2, resultEx.getFaceCount());
        assertEquals(26001, resultEx.getFaceItem(1).getCode());
        assertEquals(4, resultEx.getFaceItem(1).getListVisKeypts().size());
        assertEquals(0, resultEx.getFaceItem(1).getListNisKeypts().size());
        // Index 2 is past result_count, so no face is returned.
        assertNull(resultEx.getFaceItem(2));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(resultEx);
        SdkResultEx.TFace face = ((SdkResultEx) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject()).getFaceItem(1);
        // The rect is built from x, y, width and height: face 1 at (20,20) sized 30x40 gives
        // (20,20,50,60).
        assertEquals(new Rect(20, 20, 50, 60), face.getRectVisFace());
        assertEquals(resultEx.getFaceItem(1).getListVisKeypts(), face.getListVisKeypts());

        SdkResult result = new SdkResult(map);
        assertEquals(26000, result.getCode());
        assertEquals(new Rect(10, 20, 40, 60), result.getRectBestFace());
        // The map has no NIS rect keys, so the NIR box is all zeros.
        assertEquals(new Rect(0, 0, 0, 0), result.getRectBestFaceNis());
    }

    @Test
    public void noResultCountMeansWaitingForFrames() {
        // Without result_count the result reads as still waiting for frames.
        assertEquals(SdkCodes.CW_NIS_LIV_IS_WAITE_FRAME, new SdkResult(new HashMap<String, Object>()).getCode());
    }
}
