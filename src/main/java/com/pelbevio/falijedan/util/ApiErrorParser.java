package com.pelbevio.falijedan.util;

import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.model.error.APIErrorPhones;

import java.io.IOException;
import java.lang.annotation.Annotation;

public class ApiErrorParser {

    /**
     * Turns an error response to an instance of {@code APIErrorPhones} class.
     */
    public static APIErrorPhones parseErrorPhones(retrofit2.Response<?> response) {
        retrofit2.Converter converter = ApiFactory.buildRetrofit()
                .responseBodyConverter(APIErrorPhones.class, new Annotation[0]);

        APIErrorPhones error;

        try {
            error = (APIErrorPhones) converter.convert(response.errorBody());
        } catch (IOException e) {
            // fall back to an empty error
            error = new APIErrorPhones();
        }

        return error;
    }
}
