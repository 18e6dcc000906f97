/*
 * Turns a weather JSON string into a Weather object. Temperature, pressure and humidity come from
 * the nested "main" object, read as doubles and narrowed to float. The root "dt" value is read as
 * seconds and scaled to milliseconds. A missing or non-numeric field throws JSONException.
 */
package com.vallalix.android.m_sense.api.weather;

import com.vallalix.android.m_sense.data.model.Weather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weather service json responses parser
 */
public class JsonWeatherParser {
    //Weather response required fields
    private static final String DIR_MAIN = "main";
    private static final String DIR_LIST = "list";
    private static final String FN_TEMPERATURE = "temp";
    private static final String FN_PRESSURE = "pressure";
    private static final String FN_HUMIDITY = "humidity";
    private static final String FN_TIMESTAMP = "dt";

    public static Weather getWeatherObj(String response) throws JSONException {
        JSONObject jsonRoot = new JSONObject(response);
        //airtemp
        JSONObject jsonMain = jsonRoot.getJSONObject(DIR_MAIN);
        Weather weather = new Weather();
        // The temperature is stored as sent, with no unit conversion.
        weather.setAirTemperature((float) jsonMain.getDouble(FN_TEMPERATURE));
        weather.setAirPressure((float) jsonMain.getDouble(FN_PRESSURE));
        weather.setAirHumidity((float) jsonMain.getDouble(FN_HUMIDITY));
        // Seconds become milliseconds, so a dt of 1500000000 becomes 1500000000000; getLong keeps
        // the product in long range.
        weather.setMeasuredAtUtc(jsonRoot.getLong(FN_TIMESTAMP)*1000);

        return weather;
    }
}
