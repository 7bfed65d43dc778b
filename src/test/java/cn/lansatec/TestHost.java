/*
 * start returns the Robolectric application with the directory from the appAssets system property
 * added to its assets; attachCameras registers count USB devices with the shadow UsbManager.
 */
package cn.lansatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part under Robolectric: the stubs' model pack as the app's asset config.zip,
 * and USB cameras attached to the device.
 */
class TestHost {
    static Context start() {
        Application app = RuntimeEnvironment.getApplication();
        app.getAssets().addAssetPath(System.getProperty("appAssets"));
        return app;
    }

    static void attachCameras(Context context, int count) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (int i = 0; i < count; i++) {
            // Each device gets its own path, product id 0x5678+i and serial, so they register as
            // separate cameras.
            UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/00" + i, 0x1234, 0x5678 + i,
                    0xEF, 2, 1, "maker", "camera " + i, "1.0", new UsbConfiguration[0], "SN" + i,
                    false, false, false, false, true).build(new IUsbSerialReader.Default());
            // true grants the app permission for the device.
            shadowOf(usbManager).addOrUpdateUsbDevice(camera, true);
        }
    }
}
