/*
 * Builds one Retrofit service for the weather web API on first use and keeps it in a static field
 * for later calls. getWeatherForecast runs the forecast request synchronously on the calling
 * thread. It then turns each returned entry into a Weather, converting Kelvin to Celsius and
 * seconds to milliseconds. It returns null when the call fails, when the status is not 200, or
 * when the body has no list, so callers must check for null.
 */
package com.vallalix.android.m_sense.api.weather;

import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.m_sense.data.model.Weather;
import com.vallalix.android.m_sense.util.NonFatalWarning;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Handles a request to weather service such as OpenWeatherMap. The first time
 * getOwmApiInterface() is called, builds all required Retrofit objects, on follwoing calls re-uses
 * already built objects.
 */
public class RetrofitWeatherHttpClient {
    /**
     * Null until the first getOwmApiInterface call; after that each call returns this same
     * instance, whatever application is passed later.
     */
    static OwmApiInterface owmApiInterface;
    private static final String TAG = RetrofitWeatherHttpClient.class.getSimpleName();

    public static OwmApiInterface getOwmApiInterface(MsenseApplication instance) {
        if(owmApiInterface == null) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(System.getProperty("msense.weather.url", "https://api.openweathermap.org/data/2.5/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(instance.getPlainHttpClient());
            Retrofit retrofit = builder.build();
            owmApiInterface = retrofit.create(OwmApiInterface.class);
        }
        return owmApiInterface;
    }

    public static List<Weather> getWeatherForecast(MsenseApplication instance, double lat, double lon) {
        OwmApiInterface service = getOwmApiInterface(instance);
        Call<OwmForecastResponse> call = service.getWeatherForecast(lat, lon);
        Response<OwmForecastResponse> response;
        OwmForecastResponse responseBody;
        List<Weather> weatherList;
        try {
            response = call.execute();
            // isSuccessful accepts any 2xx code, so the extra check narrows success to exactly
            // 200; a 204, for example, returns null.
            if(!response.isSuccessful() || response.code() != HttpURLConnection.HTTP_OK ){
                String errorMsg = "Retrofit call was not successful:\nRaw Response:\n"
                        + ((response.raw() == null) ? "null" : response.raw().toString())
                        + ";\n";
                new NonFatalWarning(TAG, errorMsg);
                return null;
            }
            responseBody = response.body();
        } catch (IOException e) {
            // Network or I/O failures are logged through the application and reported as null
            // rather than thrown.
            instance.logError(e);
            return null;
        }

        if(responseBody.getForecastList() == null) {
            String errorMsg = "Retrofit response body forecast list is null:\nRaw Response:\n"
                    + ((response.raw() == null) ? "null" : response.raw().toString())
                    + "\n";
            new NonFatalWarning(TAG, errorMsg);
            weatherList = null;
        } else {
            weatherList = new ArrayList<>();
            for(OwmWeatherResponse weatherResponse : responseBody.getForecastList()) {
                Weather weather = new Weather();
                // Converts Kelvin to Celsius, so a temp of 293.15 becomes 20.0.
                weather.setAirTemperature(weatherResponse.getMain().getTemp() - 273.15F);
                weather.setAirPressure(weatherResponse.getMain().getPressure());
                weather.setAirHumidity(weatherResponse.getMain().getHumidity());
                weather.setMeasuredAtUtc(weatherResponse.getDt()*1000L);
                weatherList.add(weather);
            }
        }

        // A list that is present but empty yields an empty, non-null list.
        return weatherList;
    }
}
