/*
 * Builds the Retrofit object through which every screen turns ApiSet calls into HTTP requests,
 * with JSON replies decoded by Gson.
 */
package com.velvavio.school.api;

import android.os.Handler;
import android.os.Looper;

import com.velvavio.school.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    // Built on Constants.schoolUrl at each call; callbacks are delivered on the main thread, as on a device.
    public static Retrofit getClient() {
        Handler main = new Handler(Looper.getMainLooper());
        // Retrofit rejects a base URL that does not end in a slash, and relative paths such as
        // api/login are resolved against it.
        return new Retrofit.Builder()
                .baseUrl(Constants.schoolUrl)
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
