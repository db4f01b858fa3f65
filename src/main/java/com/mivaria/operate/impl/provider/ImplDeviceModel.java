package com.mivaria.operate.impl.provider;

/**
 * Whether the game runs on a cloud device, and which one; CloudCompat fills it in.
 */
public class ImplDeviceModel {

    public boolean cloud;
    public String device;

    public boolean isCloud() {
        return cloud;
    }

    public String device() {
        return device;
    }
}
