package cn.lansatec.sdk.Interface;

/**
 * The first group is initService's cameraIDType and the second its detectMode. Both groups start
 * at 0, so a constant from the wrong group is still accepted.
 */
public interface IInitType {
    /************************** 相机模块构造初始化类型 ***************************
     *    <li> CW_NIR_LIV_SELECT_MONOCULAR_CAMERA            = 0  单目可见光人脸活体检测 </li>
     *    <li> CW_NIR_LIV_SELECT_BINOCULAR_CAMERA            = 1  双目近红外人脸活体检测 </li>
     *    <li> CW_NIR_LIV_SELECT_BINOCULAR_MONOCULAR_CAMERA  = 2  单目可见光结合双目近红外人脸活体检测 </li>
     */
    //单个单目可见光人脸活体检测
    public static final int CW_NIR_LIV_SELECT_MONOCULAR_CAMERA = 0;
    //单个双目近红外人脸活体检测
    public static final int CW_NIR_LIV_SELECT_BINOCULAR_CAMERA = 1;
    //单个双目近红外人脸活体检测 单目可见光人脸活体检测
    public static final int CW_NIR_LIV_SELECT_BINOCULAR_MONOCULAR_CAMERA = 2;

    //多人脸 近距离检测 检测双目轮廓框距离距离最近人脸
    public static final int CW_NIS_LIV_DET_MODE_NEARST_FACE = 0;
    //多人脸 轮流检测
    public static final int CW_NIS_LIV_DET_MODE_MULTI_FACES = 1;

}
