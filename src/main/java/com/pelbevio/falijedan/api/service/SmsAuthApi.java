/*
 * Two-step SMS login: registering a name and phone returns a User, whose id is then posted
 * together with the received SMS code to obtain a Token.
 */
package com.pelbevio.falijedan.api.service;

import com.pelbevio.falijedan.model.Token;
import com.pelbevio.falijedan.model.User;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SmsAuthApi {

    @FormUrlEncoded
    @POST("auth/sms/register")
    Call<User> registerSmsUser(@Field("first_name") String firstName, @Field("last_name") String lastName, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("auth/sms/verify")
    Call<Token> verifySmsLogin(@Field("user_id") int userId, @Field("sms_code") int smsCode);
}
