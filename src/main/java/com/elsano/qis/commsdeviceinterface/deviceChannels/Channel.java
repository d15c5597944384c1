package com.elsano.qis.commsdeviceinterface.deviceChannels;

/**
 * A device channel, holding its latest value as read from the device
 */
public class Channel {

    /**
     * Reads 0.0 until setChannelValue is called.
     */
    private double channelValue;

    public double getChannelValue() {
        return channelValue;
    }

    public void setChannelValue(double channelValue) {
        this.channelValue = channelValue;
    }
}
