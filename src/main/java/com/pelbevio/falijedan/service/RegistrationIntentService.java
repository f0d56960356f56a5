/*
 * Registers the device's current Firebase instance ID token with the server. onHandleIntent runs
 * on the IntentService worker thread, reads the token and, when one exists, passes it to
 * registerToken.
 */
package com.pelbevio.falijedan.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.DeviceApi;
import com.pelbevio.falijedan.model.Device;
import com.pelbevio.falijedan.util.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationIntentService extends IntentService {
    private static final String logTag = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(logTag);
    }

    private void registerToken(String token) {
        DeviceApi deviceApi = ApiFactory.createService(DeviceApi.class, this);
        // The request carries the stored user ID, the fixed value 2 and the token; enqueue runs it
        // asynchronously, and both callbacks are empty, so neither success nor failure changes
        // anything here.
        deviceApi.registerDevice(Prefs.getUserId(this), 2, token).enqueue(new Callback<Device>() {
            @Override
            public void onResponse(Call<Device> call, Response<Device> response) {
            }

            @Override
            public void onFailure(Call<Device> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            // Without a token yet, onTokenRefresh starts this service again once there is one
            if (token != null) {
                registerToken(token);
            }
        } catch (Exception e) {
            // An exception while reading the token is printed and the service finishes without
            // registering.
            e.printStackTrace();
        }
    }
}
