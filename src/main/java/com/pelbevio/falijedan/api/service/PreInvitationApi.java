/*
 * Retrofit calls for requests to join an event: creating one with a status, listing an event's
 * pending requests, and changing one request's status.
 */
package com.pelbevio.falijedan.api.service;

import com.pelbevio.falijedan.model.PaginationPreInvitationRequest;
import com.pelbevio.falijedan.model.PreInvitation;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface PreInvitationApi {

    @FormUrlEncoded
    @POST("events/{id}/pre-invitations")
    Call<PreInvitation> createPreInvitation(@Field("user_id") int userId, @Path("id") int eventId, @Field("status") int status);

    @GET("events/{id}/pre-invitations")
    Call<PaginationPreInvitationRequest> getUpcomingPreInvitations(@Path("id") int eventId);

    @FormUrlEncoded
    @PUT("pre-invitations/{id}")
    Call<PreInvitation> updatePreInvitationStatus(@Path("id") int preInvitationId, @Field("status") int status);
}
