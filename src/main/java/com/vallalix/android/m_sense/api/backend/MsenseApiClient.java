package com.vallalix.android.m_sense.api.backend;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.msense.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service of the backend on the application's OkHttp client, which adds the
 * app's build and version headers, the first time getClient() is called; later calls re-use it.
 * The backend's base URL is the string resource backend_base_url; the system property
 * msense.backend.url, when set, points the app at another backend (a run or a test sets it to the
 * replacement server on this machine).
 */
public class MsenseApiClient {
    public static final String BASE_URL_PROPERTY = "msense.backend.url";

    /**
     * Built once and shared by all callers.
     */
    static MsenseApiInterface apiInterface;

    /**
     * instance is used only on the first call. Later calls return the stored service and ignore
     * it.
     */
    public static MsenseApiInterface getClient(MsenseApplication instance) {
        if (apiInterface == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_PROPERTY, instance.getString(R.string.backend_base_url)))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(instance.getOkHttpClient())
                    .build();
            // All calls of the service go through the application's OkHttp client and its headers.
            apiInterface = retrofit.create(MsenseApiInterface.class);
        }
        return apiInterface;
    }
}
