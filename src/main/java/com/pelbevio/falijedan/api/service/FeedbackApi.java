package com.pelbevio.falijedan.api.service;

import com.pelbevio.falijedan.model.FeedbackMessage;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Posts a feedback message with the sender's user id as a form to feedback, answered with a
 * FeedbackMessage.
 */
public interface FeedbackApi {

    @FormUrlEncoded
    @POST("feedback")
    Call<FeedbackMessage> sendFeedback(@Field("user_id") int userId, @Field("message") String message);
}
