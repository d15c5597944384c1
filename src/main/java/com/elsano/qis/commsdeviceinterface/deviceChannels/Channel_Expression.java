package com.elsano.qis.commsdeviceinterface.deviceChannels;

import com.elsano.qc.channelFunctions.DependentChannel;

/**
 * A synthetic channel's expression, ex. a = ch0 + ch1; exp = a * 2, and the channels ch0..chn it reads
 */
public class Channel_Expression {

    private final String expression;
    private final DependentChannel[] dependentChannels;

    /**
     * The array is stored as given; its index order defines ch0..chn.
     */
    public Channel_Expression(String expression, DependentChannel[] dependentChannels) {
        this.expression = expression;
        this.dependentChannels = dependentChannels;
    }

    public String getExpression() {
        return expression;
    }

    /**
     * Returns the stored array itself, so changes to it are seen here.
     */
    public DependentChannel[] getDependentChannels() {
        return dependentChannels;
    }
}
