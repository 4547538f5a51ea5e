package com.telmerex.mobile.sdk.model;

import com.telmerex.mobile.sdk.core2.RfInterfaces;
import com.telmerex.mobile.sdk.api.model.PushProvider;

/**
 * Contains information regarding a mobile phone and SDK.
 * 
 *
 */
public class DeviceInfo
{
    /**
     * Vendor property.
     */
    private String vendor = null;

    /**
     * Model property.
     */
    private String model = null;

    /**
     * OS version property.
     */
    private String osVersion = null;

    /**
     * Version property.
     */
    private String sdkVersion = null;

    /**
     * Push Type property.
     */
    private PushProvider pushType = null;

    /**
     * Push Token property.
     */
    private String pushToken = null;

    /**
     * Interfaces property.
     */
    private RfInterfaces interfaces = null;

    /**
     * C'tor.
     */
    public DeviceInfo()
    {

    }

    /**
     * C'tor with initializing parameters.
     *
     * @param vendor
     *            - Vendor.
     * @param model
     *            - Model.
     * @param osVersion
     *            - OS version
     * @param sdkVersion
     *            - SDK version
     * @param pushType
     *            - The push type
     * @param pushToken
     *            - The push token
     * @param interfaces
     *            - The rf interfaces
     */
    public DeviceInfo(final String vendor, final String model, final String osVersion,
            final String sdkVersion, final PushProvider pushType, final String pushToken, final RfInterfaces interfaces)
    {
        this.vendor = vendor;
        this.model = model;
        this.osVersion = osVersion;
        this.sdkVersion = sdkVersion;
        this.pushType = pushType;
        this.pushToken = pushToken;
        this.interfaces = interfaces;
    }

    /**
     * Vendor getter.
     *
     * @return The phone's vendor
     */
    public String getVendor()
    {
        return this.vendor;
    }

    /**
     * Vendor setter.
     *
     * @param vendor
     *            - The vendor.
     */
    public void setVendor(final String vendor)
    {
        this.vendor = vendor;
    }

    /**
     * Model getter.
     *
     * @return model
     */
    public String getModel()
    {
        return this.model;
    }

    /**
     * Model setter.
     *
     * @param model
     *            - The model.
     */
    public void setModel(final String model)
    {
        this.model = model;
    }

    /**
     * OS version getter.
     *
     * @return The OS version
     */
    public String getOsVersion()
    {
        return this.osVersion;
    }

    /**
     * OS version setter.
     *
     * @param osVersion
     *            - The OS version
     */
    public void setOsVersion(final String osVersion)
    {
        this.osVersion = osVersion;
    }

    /**
     * SDK version getter.
     *
     * @return sdkVersion
     */
    public String getSdkVersion()
    {
        return this.sdkVersion;
    }

    /**
     * SDK version setter.
     *
     * @param sdkVersion
     *            - The SDK version
     */
    public void setSdkVersion(final String sdkVersion)
    {
        this.sdkVersion = sdkVersion;
    }
    
    /**
     * Push Type getter.
     *
     * @return The Push Type
     */
    public PushProvider getPushType()
    {
        return this.pushType;
    }
    
    /**
     * The push type setter.
     *
     * @param pushType
     *            - The push type
     */
    public void setPushType(final PushProvider pushType)
    {
        this.pushType = pushType;
    }
    
    /**
     * The push token getter.
     *
     * @return The push token
     */
    public String getPushToken()
    {
        return this.pushToken;
    }
    
    /**
     * The push token setter.
     *
     * @param pushToken
     *            - The push token
     */
    public void setPushToken(String pushToken)
    {
        this.pushToken = pushToken;
    }
    
    /**
     * The RF interfaces getter.
     *
     * @return The rf interfaces.
     */
    public RfInterfaces getInterfaces()
    {
        return this.interfaces;
    }

    /**
     * The RF interfaces setter.
     *
     * @param interfaces
     *            - The rf interfaces
     */
    public void setInterfaces(final RfInterfaces interfaces)
    {
        this.interfaces = interfaces;
    }
    
    /**
     * Returns a new DeviceInfo which includes changed parts of the current
     * device info compared to a new one.
     *
     * @param oldDeviceInfo
     *            - Current DeviceInfo
     * @param newDeviceInfo
     *            - New DeviceInfo
     * @return The new DeviceInfo
     */
    public static DeviceInfo diff(final DeviceInfo oldDeviceInfo, final DeviceInfo newDeviceInfo)
    {
        final DeviceInfo res = new DeviceInfo();
        
        // Fields are compared null-safely; a null argument still throws NullPointerException.
        if (!isEqual(oldDeviceInfo.getVendor(), newDeviceInfo.getVendor()))
        {
            // Fields that are equal stay null in the result, so a null field in the result means
            // "unchanged", not "cleared".
            res.vendor = newDeviceInfo.getVendor();
        }

        if (!isEqual(oldDeviceInfo.getModel(), newDeviceInfo.getModel()))
        {
            res.model = newDeviceInfo.getModel();
        }

        if (!isEqual(oldDeviceInfo.getOsVersion(), newDeviceInfo.getOsVersion()))
        {
            res.osVersion = newDeviceInfo.getOsVersion();
        }

        if (!isEqual(oldDeviceInfo.getSdkVersion(), newDeviceInfo.getSdkVersion()))
        {
            res.sdkVersion = newDeviceInfo.getSdkVersion();
        }
        
        // PushProvider is compared with equals; for an enum this is identity.
        if (!isEqual(oldDeviceInfo.getPushType(), newDeviceInfo.getPushType()))
        {
            res.pushType = newDeviceInfo.getPushType();
        }

        if (!isEqual(oldDeviceInfo.getPushToken(), newDeviceInfo.getPushToken()))
        {
            res.pushToken = newDeviceInfo.getPushToken();
        }
        
        // This relies on RfInterfaces defining equals; with identity equality, equal but separate
        // instances always count as changed.
        if (!isEqual(oldDeviceInfo.getInterfaces(), newDeviceInfo.getInterfaces()))
        {
            res.interfaces = newDeviceInfo.getInterfaces();
        }

        // When nothing differs the result has no fields set and hasData() returns false.
        return res;
    }

    private static boolean isEqual(final Object a, final Object b)
    {
        return a != null ? a.equals(b) : b == null;
    }
    
    /**
     * Checks if the DeviceInfo holds information regarding a mobile phone and
     * SDK version.
     *
     * @return true / false
     */
    public boolean hasData()
    {
        boolean res = false;

        // Any single non-null field is enough to make this true; an instance from the no-arg
        // constructor returns false.
        res |= this.sdkVersion != null;
        res |= this.vendor != null;
        res |= this.model != null;
        res |= this.osVersion != null;
        res |= this.pushType != null;
        res |= this.pushToken != null;
        res |= this.interfaces != null;

        return res;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        String res = "SDK Device Info ";

        if (hasData())
        {
            res += "with data:";

            if (this.vendor != null)
            {
                res += " -> Phone Vendor: " + this.vendor;
            }

            if (this.model != null)
            {
                res += " -> Phone Model: " + this.model;
            }

            if (this.osVersion != null)
            {
                res += " -> Phone OS Version: " + this.osVersion;
            }

            if (this.sdkVersion != null)
            {
                res += " -> SDK Version: " + this.sdkVersion;
            }
            
            if (this.pushType != null)
            {
                res += " -> Push Type: " + this.pushType;
            }

            if (this.pushToken != null)
            {
                // The push token is written into the string as is, so this text carries it
                // wherever it gets logged.
                res += " -> Push Token: " + this.pushToken;
            }
            
            if (this.interfaces != null)
            {
                res += " -> Interfaces: " + this.interfaces.toString();
            }
        } else
        {
            res += "without data";
        }

        return res;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        
        if (null == obj || getClass() != obj.getClass())
        {
            return false;
        }
        
        final DeviceInfo o = (DeviceInfo) obj;
        
        // Null-safe comparison: two null fields count as equal, while null and non-null count as
        // different.
        if (this.vendor != null ? !this.vendor.equals(o.vendor) : o.vendor != null)
        {
            return false;
        }
        
        if (this.model != null ? !this.model.equals(o.model) : o.model != null)
        {
            return false;
        }
        
        if (this.osVersion != null ? !this.osVersion.equals(o.osVersion) : o.osVersion != null)
        {
            return false;
        }

        if (this.interfaces != null ? !this.interfaces.equals(o.interfaces) : o.interfaces != null)
        {
            return false;
        }
        
        if (this.pushType != null ? !this.pushType.equals(o.pushType) : o.pushType != null)
        {
            return false;
        }
        
        if (this.pushToken != null ? !this.pushToken.equals(o.pushToken) : o.pushToken != null)
        {
            return false;
        }
        
        // The result must stay consistent with hashCode, which mixes in the same seven fields; add
        // any new field to both.
        return (this.sdkVersion != null ? this.sdkVersion.equals(o.sdkVersion) : o.sdkVersion == null);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Standard 17/31 polynomial hash; null fields add 0, so an empty instance hashes to 17
        // multiplied by 31 seven times, with int overflow allowed.
        int res = 17;

        res = 31 * res + (this.vendor != null ? this.vendor.hashCode() : 0);
        res = 31 * res + (this.model != null ? this.model.hashCode() : 0);
        res = 31 * res + (this.osVersion != null ? this.osVersion.hashCode() : 0);
        res = 31 * res + (this.sdkVersion != null ? this.sdkVersion.hashCode() : 0);
        res = 31 * res + (this.pushType != null ? this.pushType.hashCode() : 0);
        res = 31 * res + (this.pushToken != null ? this.pushToken.hashCode() : 0);
        res = 31 * res + (this.interfaces != null ? this.interfaces.hashCode() : 0);

        return res;
    }
}
