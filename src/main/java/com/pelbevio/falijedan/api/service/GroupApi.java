/*
 * Retrofit calls for a user's contact groups: listing them by user id, creating or updating one as
 * a form with a name and its phones, and deleting one by group id.
 */
package com.pelbevio.falijedan.api.service;

import com.pelbevio.falijedan.model.Group;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface GroupApi {

    @GET("users/{id}/groups")
    Call<List<Group>> getUserGroups(@Path("id") int userId);

    @FormUrlEncoded
    @POST("groups")
    Call<Group> createGroup(@Field("user_id") int userId, @Field("phones[]") List<String> phones, @Field("name") String name);

    @FormUrlEncoded
    @PUT("groups/{id}")
    Call<Group> updateGroup(@Path("id") int groupId, @Field("user_id") int userId, @Field("name") String name, @Field("phones[]") List<String> phones);

    @DELETE("groups/{id}")
    Call<Group> deleteGroup(@Path("id") int groupId);
}
