/*
 * Retrofit calls for invitations: changing one invitation's status or mute flag, reading one or a
 * user's paged lists, and inviting phones or re-inviting user ids to an event. The {id} slot holds
 * different kinds of id, so each path tells whether it expects an invitation, user or event id.
 */
package com.pelbevio.falijedan.api.service;

import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.MuteNotification;
import com.pelbevio.falijedan.model.PaginationInvitation;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EventInvitationApi {

    @FormUrlEncoded
    @PUT("invitations/{id}/status")
    Call<Invitation> updateInvitationStatus(@Path("id") int invitationId, @Field("status") int status);

    @GET("invitations/{id}")
    Call<Invitation> getInvitationDetails(@Path("id") int invitationId);

    @GET("users/{id}/invitations")
    Call<PaginationInvitation> getInvitations(@Path("id") int userId, @Query("page") int page, @Query("order") String order);

    @GET("users/{id}/invitations/history")
    Call<PaginationInvitation> getInvitationHistory(@Path("id") int userId, @Query("page") int page);

    @FormUrlEncoded
    @PUT("invitations/{id}/mute")
    Call<MuteNotification> updateMuteNotification(@Path("id") int invitationId, @Field("mute_notifications") boolean muteNotifications);

    @FormUrlEncoded
    @POST("events/{id}/invitations")
    Call<Invitation> invitePhones(@Path("id") int eventId, @Field("phones[]") ArrayList<String> phones, @Field("message") String message);

    @FormUrlEncoded
    @POST("events/{id}/reinvite")
    Call<List<Invitation>> reinviteUsers(@Path("id") int eventId, @Field("user_ids[]") ArrayList<Integer> userIds, @Field("message") String message);
}
