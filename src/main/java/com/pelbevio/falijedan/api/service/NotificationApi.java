/*
 * Fetches one page of a user's notifications, with the user id in the path and the page in the
 * query.
 */
package com.pelbevio.falijedan.api.service;

import com.pelbevio.falijedan.model.PaginationNotification;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NotificationApi {

    @GET("users/{id}/notifications")
    Call<PaginationNotification> getUserNotifications(@Path("id") int userId, @Query("page") int page);
}
