// Stands in for the OpenWeatherMap web service (api.openweathermap.org), which runs and tests here cannot reach.
package org.openweathermap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vallalix.backend.BackendServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Map;

/**
 * A small HTTP server on this machine that answers "forecast?lat=..&lon=.." with 40 three-hourly
 * forecasts from the current three-hour slot on, in OpenWeatherMap's JSON shape (temperature in
 * Kelvin, pressure in hPa, humidity in percent, time in seconds since the epoch). The values are
 * computed from the place and the time: a mean temperature that falls with the latitude, a season
 * by the day of the year, a day by the local solar hour, and a pressure wave passing over a few
 * days.
 *
 * Start it with {@code java org.openweathermap.ForecastServer [port]}; it prints its port. The app
 * asks it when the system property "msense.weather.url" holds its base URL,
 * {@code http://localhost:<port>/data/2.5/}.
 */
public class ForecastServer implements HttpHandler {
    private static final long SLOT_SECONDS = 3 * 60 * 60;
    private static final int SLOTS = 40;

    private final HttpServer server;

    private ForecastServer(HttpServer server) {
        this.server = server;
    }

    public static ForecastServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ForecastServer forecastServer = new ForecastServer(server);
        server.createContext("/", forecastServer);
        server.start();
        return forecastServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ForecastServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = BackendServer.parseQuery(exchange.getRequestURI().getRawQuery());
        int code;
        String body;
        if (!exchange.getRequestURI().getPath().endsWith("/forecast")) {
            code = 404;
            body = "{\"cod\":\"404\",\"message\":\"Internal error\"}";
        } else if (!query.containsKey("lat") || !query.containsKey("lon")) {
            code = 400;
            body = "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}";
        } else {
            code = 200;
            body = forecast(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")),
                    System.currentTimeMillis() / 1000);
        }
        BackendServer.sendJson(exchange, code, body);
    }

    static String forecast(double lat, double lon, long nowSeconds) {
        StringBuilder json = new StringBuilder("{\"cod\":\"200\",\"cnt\":" + SLOTS + ",\"list\":[");
        long first = nowSeconds - nowSeconds % SLOT_SECONDS;
        for (int i = 0; i < SLOTS; i++) {
            long dt = first + i * SLOT_SECONDS;
            double solarHour = ((dt / 3600.0 + lon / 15.0) % 24 + 24) % 24;
            double dayOfYear = (dt / 86400.0) % 365.25;
            double daily = Math.cos(2 * Math.PI * (solarHour - 15) / 24);
            double season = Math.cos(2 * Math.PI * (dayOfYear - 200) / 365.25) * Math.signum(lat);
            double celsius = 28 - 0.4 * Math.abs(lat) + 0.25 * Math.abs(lat) * season + 5 * daily;
            double wave = Math.sin(2 * Math.PI * dt / (5 * 86400.0) + Math.toRadians(lon) + Math.toRadians(lat));
            long pressure = Math.round(1013 + 12 * wave);
            long humidity = Math.max(5, Math.min(100, Math.round(70 - 18 * daily - 10 * wave)));
            if (i > 0) {
                json.append(',');
            }
            json.append(String.format(Locale.ROOT,
                    "{\"dt\":%d,\"main\":{\"temp\":%.2f,\"pressure\":%d,\"humidity\":%d}}",
                    dt, celsius + 273.15, pressure, humidity));
        }
        return json.append("]}").toString();
    }
}
