package com.vallalix.android.m_sense.api.weather;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Interface for using Retrofit to send a request for cloud weather from OpenWeatherMap web services
 */
public interface OwmApiInterface {
    // for historical weather api
    @GET("weather?type=hour&cnt=1&APPID=YOUR_OWM_APP_ID")
    Call<OwmWeatherResponse> getWeather(@Query("lat") double lat, @Query("lon") double lon, @Query("start") long utcMillis);

    // for current forecast api
    @GET("forecast?APPID=YOUR_OWM_APP_ID")
    Call<OwmForecastResponse> getWeatherForecast(@Query("lat") double lat, @Query("lon") double lon);
}
