/*
 * Registers a device token for a user by posting user_id, device_type_id and device_token as a
 * form to devices, answered with a Device.
 */
package com.pelbevio.falijedan.api.service;

import com.pelbevio.falijedan.model.Device;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DeviceApi {

    @FormUrlEncoded
    @POST("devices")
    Call<Device> registerDevice(@Field("user_id") int userId, @Field("device_type_id") int deviceTypeId, @Field("device_token") String deviceToken);
}
