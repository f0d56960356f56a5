/*
 * Retrofit calls for users: checking whether a phone is registered, reading details, profile and
 * contacts, rating or reporting a user, uploading a profile photo and renaming. Every call except
 * the phone check takes the user id in the path.
 */
package com.pelbevio.falijedan.api.service;

import com.pelbevio.falijedan.model.PhoneCheck;
import com.pelbevio.falijedan.model.Photo;
import com.pelbevio.falijedan.model.Profile;
import com.pelbevio.falijedan.model.Rating;
import com.pelbevio.falijedan.model.Report;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.model.UserDetails;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserApi {

    @GET("users/phone-check")
    Call<PhoneCheck> checkPhoneExists(@Query("phone") String phone);

    @GET("users/{id}")
    Call<UserDetails> getUserDetails(@Path("id") int userId);

    @GET("users/{id}/profile")
    Call<Profile> getProfile(@Path("id") int userId);

    @FormUrlEncoded
    @POST("users/{id}/ratings")
    Call<Rating> rateUser(@Path("id") int userId, @Field("rating_type_id") int category, @Field("rating") int rating);

    @POST("users/{id}/reports")
    Call<Report> reportUser(@Path("id") int userId);

    @GET("users/{id}/contacts")
    Call<List<User>> getUserContacts(@Path("id") int userId);

    @Multipart
    @POST("users/{id}/photo")
    Call<Photo> uploadUserPhoto(@Path("id") int userId, @Part MultipartBody.Part photo);

    @FormUrlEncoded
    @PUT("users/{id}")
    Call<User> updateUser(@Path("id") int userId, @Field("first_name") String firstName, @Field("last_name") String lastName);
}
