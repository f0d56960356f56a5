/*
 * Declares the Retrofit calls for events, from paged public listings and single events to changes,
 * reports and photo transfer. Each method only builds a Call, which the caller runs, as
 * CreateEventActivity does with enqueue. leaveEvent and getPhoto return the raw body with no model
 * parsed from it. Form methods send each list element as its own phones[] pair, and Retrofit
 * leaves a null field value out of the body.
 */
package com.pelbevio.falijedan.api.service;

import com.pelbevio.falijedan.model.Event;
import com.pelbevio.falijedan.model.EventPublic;
import com.pelbevio.falijedan.model.PaginationEventPublic;
import com.pelbevio.falijedan.model.Report;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface EventApi {

    @GET("events/public")
    Call<PaginationEventPublic> getPublicEvents(@Query("user_id") int userId, @Query("page") int page);

    @GET("events/{id}")
    Call<Event> getEvent(@Path("id") int eventId);

    @GET("events/public/{id}")
    Call<EventPublic> getPublicEvent(@Path("id") int eventId);

    @POST("events/{id}/leave")
    Call<ResponseBody> leaveEvent(@Path("id") int eventId);

    @DELETE("events/{id}")
    Call<Event> deleteEvent(@Path("id") int eventId);

    @POST("events/{id}/cancel")
    Call<Event> cancelEvent(@Path("id") int eventId);

    @FormUrlEncoded
    @PUT("events/{id}/participants")
    Call<Event> updateEventParticipant(@Path("id") int eventId, @Field("phones[]") ArrayList<String> phones, @Field("user_id") int participantId);

    @FormUrlEncoded
    @PUT("events/{id}/privacy")
    Call<Event> updateEventPrivacy(@Path("id") int eventId, @Field("phones[]") ArrayList<String> phones, @Field("privacy_status") int privacyStatus);

    @POST("events/{id}/reports")
    Call<Report> reportEvent(@Path("id") int eventId);

    @FormUrlEncoded
    @POST("events")
    Call<Event> createEvent(@Field("user_id") int userId, @Field("sport") String sport, @Field("address") String address, @Field("description") String description, @Field("pitch") String pitch, @Field("number_of_participants") int numberOfParticipants, @Field("dateTime") String dateTime, @Field("privacy_status") int privacyStatus, @Field("latitude") Double latitude, @Field("longitude") Double longitude, @Field("price") int price, @Field("message") String message, @Field("phones[]") ArrayList<String> phones);

    @FormUrlEncoded
    @PUT("events/{id}")
    Call<Event> updateEvent(@Path("id") int eventId, @Field("sport") String sport, @Field("address") String address, @Field("description") String description, @Field("pitch") String pitch, @Field("number_of_participants") int numberOfParticipants, @Field("dateTime") String dateTime, @Field("privacy_status") int privacyStatus, @Field("latitude") Double latitude, @Field("longitude") Double longitude, @Field("price") int price, @Field("message") String message, @Field("phones[]") ArrayList<String> phones);

    @GET
    Call<ResponseBody> getPhoto(@Url String photoUrl);

    @Multipart
    @POST("events/{id}/photo")
    Call<Event> uploadEventPhoto(@Path("id") int eventId, @Part MultipartBody.Part photo);
}
