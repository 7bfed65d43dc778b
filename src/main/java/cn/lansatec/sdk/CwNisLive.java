package cn.lansatec.sdk;

import java.util.HashMap;

/**
 * class CwNisLive 人脸图片活体检测(双目)
 */

public class CwNisLive {
    /**
     * @Title enableLogger
     * @Description 打开日志功能
     * @param enable true:打开; false: 关闭
     * @return 无
     */
    public final static native void enableLogger(boolean enable);

    /**
     * @Title getLastErrorCode
     * @Description 获取最近函数错误号
     * @return 函数错误号
     */
    public final static native int getLastErrorCode();

    /**
     * @Title clearLastErrorCode
     * @Description 清除函数返回错误号
     * @return 无
     */
    public final static native void clearLastErrorCode();

    /**
     * @Title getLastErrorMsg
     * @Description 通过函数返回错误号获取最近错误信息
     * @param errorCode:错误号
     * @return 错误信息(UTF8) eg:"CW_NIS_OK"
     */
    public final static native String getLastErrorMsg(int errorCode);

    /**
     * 上下文操作相关
     *
     * @param pCameraType     通道ID
     * @param pCameraIDType   通道类型
     * @return: 通道数量
     */
    public static native int getSupportCameraCount(int[] pCameraType, int[] pCameraIDType);

    /**
     * @param mInstance 上下文地址
     * @return 版本信息
     * @Title getVersion
     * @Description 获取版本号
     */
    public static native String getVersion(long mInstance);

    /**
     * @param moduleFolder  资源文件存放文件夹(UTF8)
     * @param cameraIDType  通道类型
     * @param detectMode  检测目标(0:检测距离最近的单张人脸; 1:检测多张人脸)
     * @return 上下文地址
     * @Title initService
     * @Description　构造上下文
     */
    public static native long initService(String moduleFolder, int cameraIDType, int detectMode);

    /**
     * @param mInstance 由initService返回的上下文地址
     * @return true:成功
     * @Title unInitService
     * @Description 析构上下文
     */
    public static native boolean unInitService(long mInstance);

    /**
     * @param mInstance       上下文地址
     * @param frameworkType    主框架类型(0:Visual 1:NIR 2:Depth)
     * @param mFrameworkData   主框架数据源
     * @param dFrameworkWidth  主框架宽(byte)
     * @param dFrameworkHeight 主框架高(byte)
     * @param mSubFrameData    辅助框架数据源
     * @param dSubFrameWidth   辅助框架宽(byte)
     * @param dSubFrameHeight  辅助框架高(byte)
     * @param dSubRotateType   辅助框架旋转类型(0:旋转0度 1:90度 2:180度 3:270度)
     * @param dSubMirrorType   辅助框架镜像类型(0:无镜像 1:水平 2:垂直 3:水平和垂直)
     * @param dSubRectL        辅助图像原始左边界
     * @param dSubRectT        辅助图像原始上边界
     * @param dSubRectR        辅助图像原始右边界
     * @param dSubRectB        辅助图像原始底边界
     * @param timestamp        时间戳
     * @return true:成功
     * @Title doPushFrames
     * @Description 预检测
     */
    public static native boolean doPushFrames(long mInstance,
                                              int frameworkType,
                                              byte[] mFrameworkData,
                                              int dFrameworkWidth,
                                              int dFrameworkHeight,
                                              byte[] mSubFrameData,
                                              int dSubFrameWidth,
                                              int dSubFrameHeight,
                                              int dSubRotateType,
                                              int dSubMirrorType,
                                              int dSubRectL,
                                              int dSubRectT,
                                              int dSubRectR,
                                              int dSubRectB,
                                              long timestamp);

    /**
     * @param mInstance 上下文地址
     * @return 获取结果
     * @Title doGetResult
     * @Description 获取检测结果
     */
    public static native HashMap<String,Object> doGetResult(long mInstance);

    /**
     * @param mInstance        上下文地址
     * @param frameworkType    主框架类型(0:Visual 1:NIR 2:Depth)
     * @param mFrameworkData   主框架数据源
     * @param dFrameworkWidth  主框架宽(byte)
     * @param dFrameworkHeight 主框架高(byte)
     * @param mSubFrameData    辅助框架数据源
     * @param dSubFrameWidth   辅助框架宽(byte)
     * @param dSubFrameHeight  辅助框架高(byte)
     * @param dSubRotateType   辅助框架旋转类型(0:旋转0度 1:90度 2:180度 3:270度)
     * @param dSubMirrorType   辅助框架镜像类型(0:无镜像 1:水平 2:垂直 3:水平和垂直)
     * @param dSubRectL        辅助图像原始左边界
     * @param dSubRectT        辅助图像原始上边界
     * @param dSubRectR        辅助图像原始右边界
     * @param dSubRectB        辅助图像原始底边界
     * @param timestamp        时间戳
     * @return 图像质量检测结果
     * @Title detectFacesRect
     * @Description 检测人脸框
     */
    public static native HashMap<String,Object> detectFacesRect(long mInstance,
                                                                int frameworkType,
                                                                byte[] mFrameworkData,
                                                                int dFrameworkWidth,
                                                                int dFrameworkHeight,
                                                                byte[] mSubFrameData,
                                                                int dSubFrameWidth,
                                                                int dSubFrameHeight,
                                                                int dSubRotateType,
                                                                int dSubMirrorType,
                                                                int dSubRectL,
                                                                int dSubRectT,
                                                                int dSubRectR,
                                                                int dSubRectB,
                                                                long timestamp);

    //配置信息和参数相关
    /**
     *
     * @Title setSkinScore
     * @Description 设置模型皮肤分数判定门限
     * @param mInstance  上下文地址
     * @param skinScore:皮肤分数门限(0-1)
     * @return true:设置成功;false:设置失败
     */
    public static native boolean setSkinScore(long mInstance, float skinScore);

    /**
     * @Title setParams
     * @Description 设置模型参数
     * @param mInstance  上下文地址
     * @param skinScore:皮肤分数门限(默认为:0.150)
     * @param poseYaw:侧脸判定的水平角度门限(默认为7.33度)
     * @param posePitch:侧脸判定的俯仰角度门限(默认为8.78度)
     * @param faceRangeLeft:人脸范围左边界偏移阈值（相对图像宽度）(默认为:0.2)
     * @param faceRangeRight:人脸范围右边界偏移阈值（相对图像宽度）(默认为:0.2)
     * @return true:设置成功;false:设置失败
     */
    public static native boolean setParams(long mInstance,
                                           float skinScore,
                                           float poseYaw,
                                           float posePitch,
                                           float faceRangeLeft,
                                           float faceRangeRight);

    /**
     * @Title setDebugLog
     * @Description 打开和关闭算法日志
     * @param mInstance  上下文地址
     * @param enableLog:是否打开日志(true-打开，false-关闭)
     * @param enableSaveBmp:是否保存中间结果图像(true-打开，false-关闭)
     * @return true:设置成功;false:设置失败
     */
    public static native boolean setDebugLog(long mInstance,
                                             boolean enableLog,
                                             boolean enableSaveBmp);

    /**
     * @param mInstance    上下文地址
     * @param mColorType   原图片色彩类型(opencv色彩空间)
     * @param mImageData   原始图片数据源
     * @param dImageWidth  原图片宽
     * @param dImageHeight 原图片高
     * @return 0:彩色 1:灰度 2:循环黑白
     * @Title isPictureGray
     * @Description 判断是否是灰度图
     */
    public static native int isPictureGray(long mInstance,
                                           int mColorType,
                                           byte[] mImageData,
                                           int dImageWidth,
                                           int dImageHeight);

    /**
     * @Title changeYuv420
     * @Description YUV导出色彩转换
     * @param imageData YUV数据
     * @param width 图片宽
     * @param height 图片高
     * @param srcType 输入通道类型
     * @param dstType 输出通道类型
     * @return 返回为0表示成功
     */
    public static native int changeYuv420(byte[] imageData,int width,int height,int srcType,int dstType);
}
