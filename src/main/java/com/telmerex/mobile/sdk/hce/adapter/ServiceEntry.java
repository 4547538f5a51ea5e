package com.telmerex.mobile.sdk.hce.adapter;

import com.telmerex.mobile.sdk.types.AddressingMode;


/**
 * One registered service: its id and mode form the key, and its state follows the HCE lifecycle.
 */
public class ServiceEntry
{
    private long serviceId;
    private AddressingMode aidMode;
    private HceServiceState state;
    /**
     * Set on every real state change and never cleared here.
     */
    private boolean stateChanged;

    public ServiceEntry(long serviceId, AddressingMode aidMode)
    {
        this.serviceId = serviceId;
        this.aidMode = aidMode;
        this.state = HceServiceState.ServiceStateInit;
        this.stateChanged = false;
    }

    /**
     * The AID is a fixed prefix, then the service id as 4 bytes (HceUtils.longToBytes), the mode
     * byte and four zero bytes: 16 bytes. For id 1 in mode 0 this gives
     * A0000003570007000000010000000000.
     */
    public String buildAid() throws AidException
    {
        // build aid
        int mode = 0;
        switch (this.aidMode)
        {
            case ProjectIdMode:
                mode = 0;
                break;
            case MobileAppIdMode:
                mode = 1;
                break;
        }

        String aid;
        aid = "A0000003" + "57" + "00" + "07";
        try
        {
            aid += HceUtils.toHexString(HceUtils.longToBytes(this.serviceId));
            aid += HceUtils.toHexString((byte) mode);
            aid += "00000000";
        }
        catch (Exception e)
        {
            throw new AidException(e);
        }
        return aid;
    }

    /**
     * Sets a service state.
     *
     * @param state
     *            A state of service.
     */
    public void setState(HceServiceState state)
    {
        // The changed flag is set only when the new state differs from the old one.
        if (this.state != state)
            this.stateChanged = true;
        this.state = state;
    }

    /**
     * Returns a state of an service.
     *
     * @return state
     */
    public HceServiceState getState()
    {
        return this.state;
    }

    /**
     * Returns the status if an service is enabled or not.
     *
     * @return Returns true if the service is enabled.
     */
    public boolean isEnabled()
    {
        return this.state == HceServiceState.ServiceStateEnabled;
    }

    /**
     * Get the status if an service is busy.
     *
     * @return If busy return true
     */
    public boolean isBusy()
    {
        return this.state == HceServiceState.ServiceStateDisabled_HCE_busy
                || this.state == HceServiceState.ServiceStateEnabled_HCE_busy;
    }

    /**
     * Get the status if an service is enabled but in the busy state.
     *
     * @return If service is enabled but in the busy state return true
     */
    public boolean isEnabledBusy()
    {
        return this.state == HceServiceState.ServiceStateEnabled_HCE_busy;
    }

    /**
     * Get the status if an service is disabled but in the busy state.
     *
     * @return If service is disabled but in the busy state return true
     */
    public boolean isDisabledBusy()
    {
        return this.state == HceServiceState.ServiceStateDisabled_HCE_busy;
    }

    /**
     * Get the status if an service is enabled while
     * the hce interface is not ready.
     *
     * @return If the hce is not ready to send
     */
    public boolean isNotReady()
    {
        return this.state == HceServiceState.ServiceStateEnabled_HCE_not_ready;
    }

    /**
     * Returns the service id.
     *
     * @return The service id.
     */
    public long getServiceId()
    {
        return this.serviceId;
    }

    /**
     * Returns the mode of the service
     *
     * @return The mode of the service.
     */
    public AddressingMode getAidMode()
    {
        return this.aidMode;
    }
}
