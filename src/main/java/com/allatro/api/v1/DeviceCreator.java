package com.allatro.api.v1;

import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public interface DeviceCreator
{
  /**
   * Base URL the endpoint path below is resolved against.
   */
  String DEFAULT_URL = "https://device-setup.green.api.example/v1";

/**
  retrofit-generated impl of the corresponding REST endpoint for creating a device
*/
  @POST("/devices") DeviceDetails createDevice(@Header("ALLATRO-Access-Key") String accessKey,
                                               @Body CreateDeviceRequest request);
}
