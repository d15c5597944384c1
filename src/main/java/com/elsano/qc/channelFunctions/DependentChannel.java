/*
 * Pairs a channel whose value an expression reads with a second channel reference; both are fixed
 * at construction and only returned by the getters.
 */
package com.elsano.qc.channelFunctions;

import com.elsano.qis.commsdeviceinterface.deviceChannels.Channel;

/**
 * A channel that a synthetic channel's expression reads, as ch0..chn
 */
public class DependentChannel {

    private final Channel channelRef;
    private final Channel ownerChannelRef;

    public DependentChannel(Channel channelRef, Channel ownerChannelRef) {
        this.channelRef = channelRef;
        this.ownerChannelRef = ownerChannelRef;
    }

    public Channel getChannelRef() {
        return channelRef;
    }

    public Channel getOwnerChannelRef() {
        return ownerChannelRef;
    }
}
