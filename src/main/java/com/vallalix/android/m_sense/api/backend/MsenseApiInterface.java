/*
 * Declares the backend's REST endpoints for Retrofit, which builds the implementation at runtime
 * from these annotations. Each method returns a Call that the caller runs with execute() or
 * enqueue(). Paths are relative to the base URL the client was built with, and bodies and replies
 * pass through the client's Gson converter.
 */
package com.vallalix.android.m_sense.api.backend;

import com.vallalix.android.m_sense.api.backend.rest.JsonFactor;
import com.vallalix.android.m_sense.api.backend.rest.JsonFactorPullResponse;
import com.vallalix.android.m_sense.api.backend.rest.JsonFactorQtyPullResponse;
import com.vallalix.android.m_sense.api.backend.rest.JsonQty;
import com.vallalix.android.m_sense.api.backend.rest.VersionCheckResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for using Retrofit to send requests to the M-sense backend. Calls that act for a
 * logged in user carry its JWT in the Authorization header.
 */
public interface MsenseApiInterface {
    // the app's version travels in the m-sense-version header of every request
    @GET("version")
    Call<VersionCheckResponse> checkVersion();

    /**
     * Takes no token, like createUser, updateEmail and the reset calls. Its AuthResponse supplies
     * the token that the other calls take.
     */
    @POST("auth")
    Call<AuthResponse> auth(@Body ApiUser user);

    @POST("users")
    Call<Void> createUser(@Body ApiUser user);

    /**
     * Uploads local factor changes, with the time of the last factor pull as since.
     */
    @POST("factors")
    Call<Void> pushFactors(@Header("Authorization") String token, @Query("since") long lastFactorPull,
                           @Body List<JsonFactor> factors);

    /**
     * Sends both the stored and the current factor set version. The response's pullTimestamp
     * becomes since for the next pull.
     */
    @GET("factors")
    Call<JsonFactorPullResponse> pullFactors(@Header("Authorization") String token, @Query("since") long lastFactorPull,
                                             @Query("storedFactorsetVersion") int storedFactorsetVersion,
                                             @Query("factorsetVersion") int factorsetVersion);

    /**
     * Sends both pull times and the factor set version. Each returned JsonQty names its factor by
     * server id in fId.
     */
    @GET("qtys")
    Call<JsonFactorQtyPullResponse> pullQtys(@Header("Authorization") String token, @Query("since") long lastQtyPull,
                                             @Query("factorsSince") long lastFactorPull,
                                             @Query("factorsetVersion") int factorsetVersion);

    /**
     * Takes the same query parameters as pullQtys, with the local changes as the body.
     */
    @POST("qtys")
    Call<Void> pushQtys(@Header("Authorization") String token, @Query("since") long lastQtyPull,
                        @Query("factorsSince") long lastFactorPull, @Query("factorsetVersion") int factorsetVersion,
                        @Body List<JsonQty> qtys);

    /**
     * The Gson converter reads the reply as a JSON boolean.
     */
    @POST("user/password/verification")
    Call<Boolean> verifyPassword(@Header("Authorization") String token, @Body PasswordVerificationContainer password);

    @DELETE("user")
    Call<Void> deleteUser(@Header("Authorization") String token);

    @PUT("user")
    Call<Void> updateUser(@Header("Authorization") String token, @Body ApiUser user);

    /**
     * This overload takes the JWT and both passwords; the overload below takes a reset token
     * instead.
     */
    @PUT("user/password")
    Call<Void> updatePassword(@Header("Authorization") String token, @Body UpdatePasswordContainer passwords);

    // the token is the one of the reset link sent by mail
    @PUT("password-reset")
    Call<Void> updatePassword(@Query("token") String resetToken, @Body ResetPasswordContainer password);

    /**
     * Names the user by id in the path instead of by a token; the body carries the password.
     */
    @PUT("users/{userId}/email")
    Call<Void> updateEmail(@Path("userId") long userId, @Body UpdateEmailContainer email);

    /**
     * Call<Void> reports only the HTTP status, with no body to read.
     */
    @POST("password-reset")
    Call<Void> requestResetPasswordLink(@Body RequestResetPasswordContainer email);
}
