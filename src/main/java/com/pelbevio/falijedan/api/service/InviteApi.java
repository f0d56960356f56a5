/*
 * Sends a tell-a-friend invitation as a form, by email with a culture field or by SMS to a phone,
 * each answered with a TellAFriend.
 */
package com.pelbevio.falijedan.api.service;

import com.pelbevio.falijedan.model.TellAFriend;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface InviteApi {

    @FormUrlEncoded
    @POST("invites/mail")
    Call<TellAFriend> inviteByMail(@Field("message") String message, @Field("email") String email, @Field("culture") String culture);

    @FormUrlEncoded
    @POST("invites/sms")
    Call<TellAFriend> inviteBySms(@Field("message") String message, @Field("phone") String phone);
}
