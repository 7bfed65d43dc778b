/*
 * Groups the integer outcomes of the liveness engine: 0 to 3 for general success, failure,
 * permission and unknown errors; a 26000 block whose first two values give the live or not-live
 * verdict and whose rest name input, model, face-count, permission and pose problems; and 30001
 * for an application-defined code.
 */
package cn.lansatec.sdk.Interface;

/**
 * Codes 26000 and 26001 are verdicts rather than faults, and 26017 asks the caller to keep
 * supplying frames instead of reporting a failure.
 */
public interface IRstCode {
    /**
     * CwNisLive.getLastErrorMsg documents CW_NIS_OK as a sample message, so these numbers pair
     * with getLastErrorCode and getLastErrorMsg.
     */
    public static final int CW_NIS_OK  					= 0;
    /**
     * A general failure, kept apart from 26001, which reports a face judged not live.
     */
    public static final int CW_NIS_LIV_FAILED  					= 1;
    //调用者无权限调用双目活体 当前权限为NIS_TYPE_CNIR
    public static final int CW_NIS_LIV_ERR_UNAUTHORIZED = 2;
    //未知错误 没有加载模型等
    public static final int CW_NIS_LIV_ERR_UNKNOWN = 3;
    //-----------------------------------
    //活体
    public static final int CW_NIS_LIV_IS_LIVE			= 26000;
    //非活体
    public static final int CW_NIS_LIV_IS_UNLIVE		= 26001;

    /*****************图像质量检测错误号
     *
     */
    //分配内存失败
    public static final int CW_NIS_LIV_MALLOC_FAILED	= 26002;
    //模型加载异常
    public static final int CW_NIS_LIV_MODEL_FAILED	= 26003;
    //输入图像无数据
    public static final int CW_NIS_LIV_INPUT_UNINIT	= 26004;
    //输入图像中无人脸
    public static final int CW_NIS_LIV_INPUT_NO_FACE	= 26005;
    //解码图片失败
    public static final int CW_NIS_LIV_DECODE_FAILED	= 26006;
    //图片大小不合法 必须大于64
    public static final int CW_NIS_LIV_INPUT_IMAGE_UNVALID	= 26007;
    //无匹配人脸 即NIR人脸和VIS人脸数不一致
    public static final int CW_NIS_LIV_NO_PAIR_FACE	= 26008;
    //皮肤检测失败
    public static final int CW_NIS_LIV_SKIN_FAILED	= 26009;
    //距离检测失败
    public static final int CW_NIS_LIV_DIST_FAILED	= 26010;
    //禁止NIS检测框内人脸数大于1
    public static final int CW_NIS_LIV_NIS_NO_FACE	= 26011;
    //禁止VIS检测框内人脸数大于1
    public static final int CW_NIS_LIV_VIS_NO_FACE	= 26012;
    //人脸活体检测路数超限
    public static final int CW_NIS_LIV_UNAUTHORIZED	= 26013;
    //人脸数大于1
    public static final int CW_NIS_LIV_FACE_NUM_ERR	= 26014;
    //禁止使用双目活体摄像头
    public static final int CW_NIS_LIV_CAM_UNAUTHORIZED	= 26015;
    //未知错误
    public static final int CW_NIS_LIV_UNKNOWN	= 26016;
    //继续等待输入数据进行检测
    public static final int CW_NIS_LIV_IS_WAITE_FRAME	= 26017;
    //头部姿态不符合要求
    public static final int CW_NIS_LIV_HEAD_POSE_NOT_GOOD = 26018;
    //VIS可见光图片数据错误
    public static final int CW_NIS_LIV_VIS_WRONG_DATA= 26019;
    //用户自定义错误码
    public static final int CW_APP_NIS_LIV_CAM_UNAUTHORIZED	= 30001;
}
