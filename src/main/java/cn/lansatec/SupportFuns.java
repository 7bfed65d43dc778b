package cn.lansatec;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 支持函数
 */
class SupportFuns {
    /**
     * @param mContext: 上下文
     * @return int
     * @Title getPackgeVersion
     * @Description 获取当前内核versionCode
     */
    @SuppressWarnings("unused")
    protected static int getPackgeVersion(Context mContext) throws
            Exception {
        // Returns the versionCode of the calling app's own package. getPackageInfo throws
        // NameNotFoundException if the package name is unknown.
        PackageManager packageManager = mContext.getApplicationContext().getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        return packageInfo.versionCode;
    }

    /**
     * @param icurrentVersion: 需要比较的版本
     * @param sLastVerInfoPath:       versionCode存储为4个字节
     * @return true:需要覆盖
     * @Title isNewVersion
     * @Description 内核versionCode比较函数
     */
    @SuppressWarnings("unused")
    protected static boolean isNewVersion(
            int icurrentVersion,
            String sLastVerInfoPath) throws
            Exception {
        // Returns true and rewrites the file when no version is stored yet or the stored one
        // differs. A repeat call with the same version then returns false.
        boolean bCanOverride = false;
        File verFile = new File(sLastVerInfoPath);
        if (!verFile.exists()) {
            FileOutputStream os = new FileOutputStream(verFile);
            os.write(ByteBuffer.allocate(4).putInt(icurrentVersion).array());
            os.flush();
            os.close();
            bCanOverride = true;
        } else {
            FileInputStream is = new FileInputStream(verFile);
            // A file shorter than 4 bytes gives -1, and that case falls to the rewrite branch.
            byte[] buf = new byte[4];
            int lastVer = (4 == is.read(buf)) ? ByteBuffer.wrap(buf).getInt() : -1;
            is.close();
            if (
                    -1 != lastVer && lastVer == icurrentVersion
                    ) {
                bCanOverride = false;
            } else {
                FileOutputStream os =
                        new FileOutputStream(verFile);
                os.write(ByteBuffer.allocate(4).putInt(icurrentVersion).array());
                os.flush();
                os.close();
                bCanOverride = true;
            }
        }
        return bCanOverride;
    }

    /**
     * @param appContext: 应用上下文
     * @return Pair<Integer[], Integer[]> VID列表和PID列表, 无设备时为null
     * @Title getUSBinfo
     * @Description 获取当前USB列表中设备信息
     */
    protected static Pair<Integer[], Integer[]> getUSBinfo(Context appContext) {
        // Both lists grow in step, so index i of the two arrays describes the same device. Their
        // order follows getDeviceList's map and is not fixed.
        List<Integer> listVid = new ArrayList<>();
        List<Integer> listPid = new ArrayList<>();
        UsbManager mUsbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice mUsbDevice = deviceIterator.next();
            listVid.add(mUsbDevice.getVendorId());
            listPid.add(mUsbDevice.getProductId());
        }
        // Returns null, not empty arrays, when no USB device is attached, so callers must check
        // for null.
        if (listVid.size() > 0 && listPid.size() > 0) {
            Integer[] arrayVid = new Integer[listVid.size()];
            listVid.toArray(arrayVid);
            Integer[] arrayPid = new Integer[listPid.size()];
            listPid.toArray(arrayPid);
            return Pair.create(arrayVid, arrayPid);
        } else { //USB中无设备插入
            return null;
        }
    }
}
