/*
 * Contract with one getter and one setter for a single SdkInternalAppInstall; how it is stored is
 * left to implementations.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence;

import com.allatro.mobilesdk.digitalkey.internal.api.models.SdkInternalAppInstall;

/** Keeps the app install of this phone and login across starts. */
public interface AppInstallPersister {
    SdkInternalAppInstall getAppInstall();

    void setAppInstall(SdkInternalAppInstall appInstall);
}
