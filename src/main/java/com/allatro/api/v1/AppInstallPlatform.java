package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

/**
 * Type of device the app is running on
 */
public enum AppInstallPlatform {

   /**
    * Gson maps the lowercase JSON strings to these constants; the declaration order also sets the
    * ordinals used when AppInstall is parcelled.
    */
   @SerializedName("ios")
   IOS,

   @SerializedName("android")
   ANDROID
}
