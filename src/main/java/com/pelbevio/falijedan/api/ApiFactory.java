package com.pelbevio.falijedan.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.app.App;
import com.pelbevio.falijedan.util.Prefs;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the REST backend. The base URL is the string setting
 * {@code api_base_url} (res/values/config.xml); the system property {@code falijedan.backend.url},
 * when set, overrides it and {@code location_api_url} alike (tests point the app at a backend
 * started on a free port this way). Each request carries the stored token as its Authorization
 * header.
 */
public class ApiFactory {

    public static final String BACKEND_URL_PROPERTY = "falijedan.backend.url";

    /**
     * Shared by every service's client, which adds the token on top of it.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static <T> T createService(Class<T> serviceClass, Context context) {
        return create(serviceClass, context);
    }

    public static <T> T create(Class<T> serviceClass, Context context) {
        final Context appContext = context.getApplicationContext();
        OkHttpClient client = CLIENT.newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // App's copy is lost with the process; the stored one is already "Bearer "-prefixed.
                        String token = App.getAuthToken();
                        if (TextUtils.isEmpty(token)) {
                            token = Prefs.getToken(appContext);
                        }
                        Request request = chain.request();
                        if (!TextUtils.isEmpty(token)) {
                            request = request.newBuilder().header("Authorization", token).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        return builder(appContext).client(client).build().create(serviceClass);
    }

    /**
     * A Retrofit with the services' base URL and converter, without the token; used to convert
     * error bodies.
     */
    public static Retrofit buildRetrofit() {
        return builder(App.getInstance()).build();
    }

    public static String getLocationApiUrl(Context context) {
        return System.getProperty(BACKEND_URL_PROPERTY, context.getString(R.string.location_api_url));
    }

    /**
     * Answers reach the screens on the main thread, as Retrofit does by itself only on a device.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private static Retrofit.Builder builder(Context context) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BACKEND_URL_PROPERTY, context.getString(R.string.api_base_url)))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD);
    }
}
