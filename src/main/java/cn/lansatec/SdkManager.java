/*
 * Wraps the native liveness library in a single shared manager. init copies the model archive from
 * assets into the disk cache folder, unpacks it, and creates a native service whose handle is kept
 * in the static sdkPtr. Every later call passes that handle, so init must succeed before frames,
 * results or settings are used, and unInit resets the handle to 0. putFrame and detectFacesRect
 * first check, through the stored Context, that enough supported USB cameras are attached. Native
 * results come back as key/value maps and are turned into SdkResult or Rect objects.
 */
package cn.lansatec;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Pair;

import cn.lansatec.sdk.CwNisLive;
import cn.lansatec.tool.Logs;
import cn.lansatec.tool.Utils;
import cn.lansatec.tool.Zip;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK功能接口封装
 */
public class SdkManager {
    // SDK版本信息
    public static final String VERSION = "算法版本:2.0.10.20180428" +
            "/NisLivenessDetect:" + "2.0.1.20171201" +
            "/BindingCamera:" + "YC-U3405W-305" +
            " App版本:" + "v1.2.6_livefront_bind_20180428";
    // 算法模型目录
    public static final String RES_MODEL_ZIP = "config.zip";
    /**
     * Folder under the cache root that unpacking the archive must produce; its full path is handed
     * to the native service as the model home.
     */
    public static final String HOME_DIR_NAME = "config";
    // 资源文件列表
    static String[] ModleFNameArray = {
            RES_MODEL_ZIP,

    };
    // 一对一活体支持摄像头最小数
    static final int MIN_SUPPORT_CAMERA_COUNT = 2;

    // 生成SDK实例
    static SdkManager mInst = null;

    private SdkManager() {
    }

    /**
     * Creates the single instance on first use, checking again inside the class lock so two
     * threads cannot both construct it.
     */
    public static SdkManager getInstance() {
        if (null == mInst) {
            synchronized (SdkManager.class) {
                if (null == mInst) {
                    mInst = new SdkManager();
                }
            }
        }
        return mInst;
    }

    // 实例指针
    static long sdkPtr = 0;
    // 运行上下文
    Context mContext = null;

    public static long getHandle() {
        return sdkPtr;
    }

    static {
        // 加载so库
        System.loadLibrary("CwNisLive");
    }

    // 回调函数
    public interface ISdkInitCallBack {
        void onFinish(int nErrorCode);
    }

    // 初始化
    public void init(final Context context, final ISdkInitCallBack callBack) {
        // 使用AsyncTask原生线程池执行
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            // Runs on the shared AsyncTask pool so the asset copy and native load stay off the
            // caller's thread. onFinish is called on that pool thread, not the UI thread, with the
            // code from the synchronous init and an empty assets subfolder.
            @Override
            public void run() {
                // 初始化
                int ret = init(context, "");
                // 回调
                if (null != callBack) {
                    callBack.onFinish(ret);
                }
            }
        });
    }

    // 初始化
    public int init(Context context, String assetsSubDir) {
        // 初始任务
        mContext = context;
        // 载入模型数据
        String rootPath = Utils.getDiskCacheDir(context);
        // If reading the package version or comparing it with rootPath/.version throws,
        // bCanOverride stays false. In that case false is passed when copying assets, and the
        // archive is not unzipped again.
        int packageVersion = 0;
        boolean bCanOverride = false;
        try {
            packageVersion = SupportFuns.getPackgeVersion(context);
            bCanOverride = SupportFuns.isNewVersion(packageVersion, rootPath + "/.version");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 日志
        Logs.W(SdkManager.class.getName() + "_version", String.format("packageVersion=%d override=%s",
                packageVersion, bCanOverride));
        // 开始时间
        long time = System.currentTimeMillis();
        boolean isOk = false;
        try {
            // 释放assets资源文件
            for (int i = 0; i < ModleFNameArray.length; i++) {
                // An empty assetsSubDir reads from the assets root. With "models" the source
                // becomes "models/config.zip", while the target is always rootPath/config.zip.
                Zip.assetsDataToDest(context, (Utils.isEmpty(assetsSubDir) ? "" : (assetsSubDir + "/")) + ModleFNameArray[i],
                        String.format("%s/%s", rootPath, ModleFNameArray[i]), bCanOverride);
            }
            // 释放Zip资源文件
            if (bCanOverride) {
                String fullZipPathName = String.format("%s/%s", rootPath, RES_MODEL_ZIP);
                // Unzipping into rootPath is what provides the HOME_DIR_NAME folder used below,
                // and it runs only when the version check allows overriding.
                Zip.unZipFolder(fullZipPathName, rootPath);
            }
            // isOk becomes true only if every copy and the unzip finished without throwing.
            // Otherwise ret stays -1 and no native service is created.
            isOk = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logs.W(SdkManager.class.getName() + "_assets", "Exception : " + e.getMessage());
        } finally {
            // 耗时
            Logs.W(SdkManager.class.getName() + "_useTime", String.format("assets = %d ms",
                    (System.currentTimeMillis() - time)));
        }
        // 置放模型
        int ret = -1;
        if (isOk) {
            // 初始化
            String sPathHome = rootPath + "/" + HOME_DIR_NAME;
            int nDetMode = SdkCodes.CW_NIS_LIV_DET_MODE_NEARST_FACE;
            int nCameraMode = SdkCodes.CW_NIR_LIV_SELECT_BINOCULAR_CAMERA;
            sdkPtr = CwNisLive.initService(sPathHome, nCameraMode, nDetMode);
            // 错误码判断
            ret = CwNisLive.getLastErrorCode();
            // The handle and the error code are checked against each other. An OK code with a 0
            // handle becomes -1, a failure code with a non-zero handle becomes -2, and a failure
            // code with a 0 handle is returned unchanged. sdkPtr keeps whatever the native call
            // returned, even when init fails.
            if (SdkCodes.CW_NIS_OK == ret) {
                if (0 == sdkPtr) {
                    ret = -1;
                }
            } else {
                if (0 != sdkPtr) {
                    ret = -2;
                }
            }
            // 日志
            Logs.W(SdkManager.class.getName() + "_init", (SdkCodes.CW_NIS_OK == ret) ? "success" : String.format("failed(%d)", ret));
        }
        return ret;
    }

    // 释放
    public void unInit() {
        // The handle is reset to 0 whatever the native release reports, so any later use needs a
        // fresh init.
        mContext = null;
        boolean ret = CwNisLive.unInitService(sdkPtr);
        sdkPtr = 0;
        Logs.W(SdkManager.class.getName() + "_unInit", ret ? "success" : "failed");
    }

    // 发送可见光+近红外视频帧
    public int putFrame(int nVisColorType, byte[] visData, int nVisWidth, int nVisHeight,
                        byte[] nisData, int nNisWidth, int nNisHeight,
                        int left, int top, int right, int bottom,
                        int nAngle, int nMirror) {
        // 摄像头认证
        boolean isOk = false;
        // Without a Context, either because init never ran or because unInit cleared it, the
        // camera check fails.
        if (mContext != null) {
            Pair<Integer[], Integer[]> infos = SupportFuns.getUSBinfo(mContext);
            if (null != infos && null != infos.first && null != infos.second) {
                // 桥接
                int groupCameraVID[] = new int[infos.first.length];
                for (int i = 0; i < infos.first.length; i++) {
                    groupCameraVID[i] = infos.first[i];
                }
                int groupCameraPID[] = new int[infos.second.length];
                for (int i = 0; i < infos.second.length; i++) {
                    groupCameraPID[i] = infos.second[i];
                }
                // 一对一活体支持设备判断
                int supportSize = CwNisLive.getSupportCameraCount(groupCameraVID, groupCameraPID);
                if (supportSize >= MIN_SUPPORT_CAMERA_COUNT) {
                    isOk = true;
                }
            }
        }
        // 判断摄像头
        if (!isOk) {
            // 30001 is returned when the camera check fails. A return of 0 means only that the
            // frame was handed to native code, not that a face was found.
            return 30001;
        }
        // The argument order differs from this method's own: angle and mirror come before the box.
        // The timestamp is milliseconds modulo 1000000, so it wraps every 1000 seconds.
        CwNisLive.doPushFrames(sdkPtr,
                nVisColorType, visData, nVisWidth, nVisHeight,
                nisData, nNisWidth, nNisHeight,
                nAngle, nMirror,
                left, top, right, bottom,
                System.currentTimeMillis() % 1000000);
        return 0;
    }


    // 获取结果
    public SdkResult getResult() {
        // A null or empty map gives null. A map that reports no faces still gives an SdkResult,
        // with code CW_NIS_LIV_IS_WAITE_FRAME.
        HashMap<String, Object> map = CwNisLive.doGetResult(sdkPtr);
        if (null != map && map.size() > 0) {
            // 格式化
            return new SdkResult(map);
        }
        return null;
    }

    // 检测人脸
    public Rect detectFacesRect(int nVisColorType, byte[] visData, int nVisWidth, int nVisHeight,
                        byte[] nisData, int nNisWidth, int nNisHeight,
                        int left, int top, int right, int bottom,
                        int nAngle, int nMirror) {
        // 摄像头认证
        boolean isOk = false;
        // Same camera check as putFrame, but a failure here returns null instead of an error code.
        if (mContext != null) {
            Pair<Integer[], Integer[]> infos = SupportFuns.getUSBinfo(mContext);
            if (null != infos && null != infos.first && null != infos.second) {
                // 桥接
                int groupCameraVID[] = new int[infos.first.length];
                for (int i = 0; i < infos.first.length; i++) {
                    groupCameraVID[i] = infos.first[i];
                }
                int groupCameraPID[] = new int[infos.second.length];
                for (int i = 0; i < infos.second.length; i++) {
                    groupCameraPID[i] = infos.second[i];
                }
                // 一对一活体支持设备判断
                int supportSize = CwNisLive.getSupportCameraCount(groupCameraVID, groupCameraPID);
                if (supportSize >= MIN_SUPPORT_CAMERA_COUNT) {
                    isOk = true;
                }
            }
        }
        // 检测
        if (isOk) {
            HashMap<String, Object> map = CwNisLive.detectFacesRect(sdkPtr,
                    nVisColorType, visData, nVisWidth, nVisHeight,
                    nisData, nNisWidth, nNisHeight,
                    nAngle, nMirror,
                    left, top, right, bottom,
                    System.currentTimeMillis() % 1000000);
            // A missing "code" key reads as -1, so only an explicit OK code yields a rectangle.
            // Missing coordinates read as 0.
            if (null != map && map.size() > 0) {
                // 错误码
                if (SdkCodes.CW_NIS_OK != Utils.getIntVal(map.get("code"), -1)) {
                    return null;
                }
                // 坐标
                int l = Utils.getIntVal(map.get("left"), 0);
                int t = Utils.getIntVal(map.get("top"), 0);
                int r = Utils.getIntVal(map.get("right"), 0);
                int b = Utils.getIntVal(map.get("bottom"), 0);
                // 格式化
                return new Rect(l, t, r, b);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    // 版本信息
    public String getVersion() {
        // A null from native code is returned as an empty string.
        String ver = CwNisLive.getVersion(sdkPtr);
        if (null == ver) {
            return "";
        }
        return ver;
    }

    // 设置肤色阈值
    public static void setSkinScore(float skinScore) {
        // Static, so it acts on whatever handle is current, including 0 before init.
        CwNisLive.setSkinScore(sdkPtr, skinScore);
    }

    // 设置参数，缺省项传-9999
    public boolean setParams(Map<String, Float> params) {
        // 分析
        Float FskinThreshold = params.get("skinThreshold");
        // Each of the five keys that is absent from the map is sent as -9999. A null map throws at
        // the first get.
        Float Fyaw = params.get("yaw");
        Float Fpitch = params.get("pitch");
        Float Froll = params.get("roll");
        Float Fclarity = params.get("clarity");
        return CwNisLive.setParams(sdkPtr,
                (null != FskinThreshold) ? FskinThreshold : -9999.0F,
                (null != Fyaw) ? Fyaw : -9999.0F,
                (null != Fpitch) ? Fpitch : -9999.0F,
                (null != Froll) ? Froll : -9999.0F,
                (null != Fclarity) ? Fclarity : -9999.0F);
    }

    // 灰度图检测
    public int isPictureGray(int nColorType, byte[] imgData, int nWidth, int nHeight) {
        return CwNisLive.isPictureGray(sdkPtr, nColorType, imgData, nWidth, nHeight);
    }

    // 错误码
    public String getErrorMessage(int nErrorCode) {
        return CwNisLive.getLastErrorMsg(nErrorCode);
    }

    // Debug日志
    public boolean setDebugJniLogger(boolean bEnable) {
        // Switches logging in the native bridge for all handles, not per handle, and always
        // reports true.
        CwNisLive.enableLogger(bEnable);
        return true;
    }

    // 算法日志
    public boolean setDebugAlgorithmLogger(boolean bEnable) {
        // The third native flag is always passed as false here.
        return CwNisLive.setDebugLog(sdkPtr, bEnable, false);
    }

}
