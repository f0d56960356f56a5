/*
 * Reads the app version record with a single GET on app-versions, relative to the service's base
 * URL.
 */
package com.pelbevio.falijedan.api.service;

import com.pelbevio.falijedan.model.AppVersion;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AppVersionApi {

    @GET("app-versions")
    Call<AppVersion> getAppVersions();
}
