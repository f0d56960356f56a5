/*
 * Gets the approximate device position from the relative path json/.
 */
package com.pelbevio.falijedan.api.service;

import com.pelbevio.falijedan.model.Location;

import retrofit2.Call;
import retrofit2.http.GET;

public interface LocationApi {

    @GET("json/")
    Call<Location> getLocation();
}
