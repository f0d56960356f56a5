/*
 * Retrofit calls for an event's comments: reading a page with a page size chosen by the caller,
 * posting one as a form, and deleting or reporting one. Listing and posting take the event id in
 * the path, deleting and reporting the message id.
 */
package com.pelbevio.falijedan.api.service;

import com.pelbevio.falijedan.model.EventMessage;
import com.pelbevio.falijedan.model.PaginationEventMessage;
import com.pelbevio.falijedan.model.Report;
import com.pelbevio.falijedan.model.SuccessMessage;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EventMessageApi {

    @GET("events/{id}/messages")
    Call<PaginationEventMessage> getEventMessages(@Path("id") int eventId, @Query("page") int page, @Query("per_page") int pageSize);

    @FormUrlEncoded
    @POST("events/{id}/messages")
    Call<EventMessage> postEventMessage(@Path("id") int eventId, @Field("user_id") int userId, @Field("message") String message);

    @DELETE("messages/{id}")
    Call<SuccessMessage> deleteEventMessage(@Path("id") int messageId);

    @POST("messages/{id}/reports")
    Call<Report> reportEventMessage(@Path("id") int messageId);
}
