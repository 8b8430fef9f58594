package beltarix.biomech.Model;

import android.os.Build;

public class DeviceInfo {
    // Gets hardware device model name
    public String getModel()
    {
        return Build.MODEL;
    }

    public String getSerialNumber()
    {
        // Always returns "-1" and never reads a hardware serial.
        return "-1";
    }


    // Gets Android OS version string
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
