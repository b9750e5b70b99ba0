/*
 * Stand-in for the prayer-times server that KonHttpFacadeImplMod calls
 * (SERVER_URL http://prayer-times.example/), which can't be had. It answers the
 * client's three requests: registration, the list of cities and the month's data.
 * The times are computed with adhan for the city's coordinates and time zone;
 * the cities, advertising lines, daily information lines and the emergency
 * message come from prayer-times.txt beside this file.
 *
 * Start: java prayertimes.PrayerTimesServer [port]  (listens on 127.0.0.1)
 */
package prayertimes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PrayerTimesServer {

    public static final int DEFAULT_PORT = 8088;

    private final Map<String, List<String>> sections = new HashMap<String, List<String>>();
    private final HttpServer server;
    private final CalculationParameters parameters;
    private final long zuhrAfterZenith;
    private int lastApplicationId;

    public PrayerTimesServer(int port) throws IOException {
        readData();
        parameters = CalculationMethod.valueOf(setting("method")).getParameters();
        parameters.madhab = Madhab.valueOf(setting("madhab"));
        zuhrAfterZenith = 60000L * Integer.parseInt(setting("zuhr-after-zenith"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/yananiqabulitu.php", ex -> answer(ex, register()));
        server.createContext("/shaharlarisemlege.php", ex -> answer(ex, cities()));
        server.createContext("/waqitcibaru.php", ex -> answer(ex, month(query(ex))));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new PrayerTimesServer(port);
        System.out.println("Prayer-times server stand-in on 127.0.0.1:" + port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Reads prayer-times.txt: "[section]" lines, each followed by its lines; "#" starts a comment. */
    private void readData() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                PrayerTimesServer.class.getResourceAsStream("prayer-times.txt"), StandardCharsets.UTF_8));
        try {
            List<String> section = null;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = new ArrayList<String>();
                    sections.put(line.substring(1, line.length() - 1), section);
                } else if (section != null && !line.isEmpty() && !line.startsWith("#")) {
                    section.add(line);
                }
            }
        } finally {
            in.close();
        }
    }

    /** The lines of a section of the data file. */
    public List<String> section(String name) {
        return sections.get(name);
    }

    private String setting(String name) {
        for (String line : section("settings")) {
            if (line.startsWith(name + "=")) {
                return line.substring(name.length() + 1).trim();
            }
        }
        throw new IllegalStateException("no setting " + name);
    }

    /** Returns the city's fields: id, name, latitude, longitude, time-zone id; or null. */
    private String[] city(String id) {
        for (String line : section("cities")) {
            String[] city = line.split(";");
            if (city[0].equals(id)) {
                return city;
            }
        }
        return null;
    }

    private synchronized List<String> register() {
        List<String> lines = new ArrayList<String>();
        lines.add("1");
        lines.add(String.valueOf(++lastApplicationId));
        return lines;
    }

    private List<String> cities() {
        List<String> lines = new ArrayList<String>();
        lines.add(String.valueOf(section("cities").size()));
        for (String line : section("cities")) {
            String[] city = line.split(";");
            lines.add(city[0]);
            lines.add(city[1]);
        }
        return lines;
    }

    /** Advertising lines, the month's times, a line of information a day, the emergency message. */
    private List<String> month(Map<String, String> query) {
        String[] city = city(query.get("CITY"));
        if (city == null) {
            return null;
        }
        List<String> lines = new ArrayList<String>();
        addSection(lines, section("advertising"));
        LocalDate today = LocalDate.now();
        int days = today.lengthOfMonth();
        lines.add(String.valueOf(days));
        for (int day = 1; day <= days; day++) {
            int[][] times = times(city, today.withDayOfMonth(day));
            lines.add(join(times[0]));
            lines.add(join(times[1]));
        }
        List<String> info = section("info");
        lines.add(String.valueOf(days));
        for (int day = 1; day <= days; day++) {
            lines.add(info.get((day - 1) % info.size()));
        }
        List<String> emergency = section("emergency");
        addSection(lines, emergency.isEmpty() ? emergency : emergency.subList(0, 1));
        return lines;
    }

    private static void addSection(List<String> lines, List<String> section) {
        lines.add(String.valueOf(section.size()));
        lines.addAll(section);
    }

    private static String join(int[] numbers) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < numbers.length; i++) {
            result.append(i == 0 ? "" : " ").append(numbers[i]);
        }
        return result.toString();
    }

    /** Hours [0] and minutes [1] of Фаджр, Восход, Зенит, Зухр, Аср, Магриб, Иша of the city's day. */
    public int[][] times(int cityId, LocalDate day) {
        return times(city(String.valueOf(cityId)), day);
    }

    private int[][] times(String[] city, LocalDate day) {
        PrayerTimes t = new PrayerTimes(
                new Coordinates(Double.parseDouble(city[2]), Double.parseDouble(city[3])),
                new DateComponents(day.getYear(), day.getMonthValue(), day.getDayOfMonth()), parameters);
        Date zuhr = new Date(t.dhuhr.getTime() + zuhrAfterZenith);
        Date[] all = { t.fajr, t.sunrise, t.dhuhr, zuhr, t.asr, t.maghrib, t.isha };
        int[][] result = new int[2][all.length];
        for (int i = 0; i < all.length; i++) {
            ZonedDateTime time = all[i].toInstant().atZone(ZoneId.of(city[4]));
            result[0][i] = time.getHour();
            result[1][i] = time.getMinute();
        }
        return result;
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }

    /** Sends the lines, each ending in "\n", as UTF-8 with a Content-Length; null lines give 404. */
    private static void answer(HttpExchange ex, List<String> lines) throws IOException {
        if (lines == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            StringBuilder body = new StringBuilder();
            for (String line : lines) {
                body.append(line).append('\n');
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
        ex.close();
    }
}
