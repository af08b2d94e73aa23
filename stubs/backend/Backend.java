/*
 * Backend stand-in: the app's PHP backend can't be had here, so this small server answers the same
 * calls on this machine. Each call is a POST of one form field, brarono_request, holding a JSON
 * object; each reply is {"brarono_respone": {"success": "true"|"false", ...}}. State is kept in
 * memory, seeded from stubs/seed.json. Start it alone with the command in README.md.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    private static final long MINUTE = 60 * 1000L;

    private final HttpServer server;
    private final String base;
    private final JSONObject data;
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private int nextId = 1000;

    public Backend(int port, String seedFile) throws IOException, JSONException {
        base = "http://localhost:" + port + "/brarono/";
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        JSONObject user = data.getJSONArray("users").getJSONObject(0);
        user.put("image", storeImage("user_" + user.getString("user_id"), (String) user.remove("image_data")));
        long now = System.currentTimeMillis();
        for (JSONObject goal : goals(null)) {
            goal.put("review_due", now + goal.getLong("review_in_minutes") * MINUTE);
            goal.put("confirm_due", now + goal.getLong("confirm_in_minutes") * MINUTE);
            goal.put("reviewed", "false");
            goal.put("confirmed", "false");
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/brarono/", this::handle);
    }

    public static Backend start(int port) throws IOException, JSONException {
        Backend backend = new Backend(port, "stubs/seed.json");
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in at http://localhost:" + (args.length > 0 ? args[0] : "8089") + "/brarono/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/brarono/".length());
        byte[] body;
        int status = 200;
        if (name.startsWith("images/") && images.containsKey(name)) {
            body = images.get(name);
        } else if (name.endsWith(".php") && exchange.getRequestMethod().equals("POST")) {
            try {
                JSONObject answer;
                try {
                    answer = answer(name, request(exchange));
                } catch (JSONException | RuntimeException e) {
                    answer = refusal("Bad request: " + e.getMessage());
                }
                body = new JSONObject().put("brarono_respone", answer).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            status = 404;
            body = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JSONObject request(HttpExchange exchange) throws IOException, JSONException {
        String form = new String(readAll(exchange), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && URLDecoder.decode(parts[0], "UTF-8").equals("brarono_request")) {
                return new JSONObject(URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        throw new JSONException("no brarono_request field");
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private JSONObject answer(String name, JSONObject request) throws JSONException {
        switch (name) {
            case "login.php":
                for (JSONObject user : list(data.getJSONArray("users"))) {
                    if (user.getString("email").equalsIgnoreCase(request.getString("email"))
                            && user.getString("password").equals(request.getString("password"))) {
                        return success(user);
                    }
                }
                return refusal("Invalid email or password.");
            case "securityquestion.php":
                return success(null).put("questions", named("security_question", data.getJSONArray("security_questions")));
            case "timezone.php":
                return success(null).put("timezone", named("name", data.getJSONArray("timezones")));
            case "country.php": {
                JSONArray countries = new JSONArray();
                for (JSONObject country : list(data.getJSONArray("countries"))) {
                    countries.put(new JSONObject().put("name", country.getString("name")));
                }
                return success(null).put("country", countries);
            }
            case "state.php": {
                JSONArray countries = data.getJSONArray("countries");
                int id = Integer.parseInt(request.getString("country_id"));
                if (id < 0 || id >= countries.length()) {
                    return refusal("Unknown country.");
                }
                return success(null).put("state", named("name", countries.getJSONObject(id).getJSONArray("states")));
            }
            case "editprofile.php": {
                JSONObject user = find(data.getJSONArray("users"), "user_id", request.getString("user_id"));
                if (user == null) {
                    return refusal("Unknown user.");
                }
                update(user, request);
                return success(user);
            }
            case "supporterlist.php": {
                JSONArray supporters = new JSONArray();
                for (JSONObject supporter : list(data.getJSONArray("supporters"))) {
                    if (supporter.getString("owner_id").equals(request.getString("user_id"))) {
                        supporters.put(withoutPassword(supporter));
                    }
                }
                return success(null).put("supporters", supporters);
            }
            case "supporteradd.php": {
                String email = request.getString("email");
                if (find(data.getJSONArray("users"), "email", email) != null
                        || find(data.getJSONArray("supporters"), "email", email) != null) {
                    return refusal("Email already exists.");
                }
                JSONObject supporter = new JSONObject().put("user_id", String.valueOf(nextId++))
                        .put("owner_id", request.getString("user_id")).put("email", email)
                        .put("password", request.getString("password")).put("image", "").put("gender", "0");
                for (String key : new String[]{"first_name", "last_name", "alternate_email", "answer", "company_name",
                        "phone_no", "address", "zip_code", "country_id", "state_id", "security_question_id"}) {
                    supporter.put(key, "");
                }
                update(supporter, request);
                data.getJSONArray("supporters").put(supporter);
                return success(null).put("message", "Supporter added.");
            }
            case "supporterupdate.php": {
                JSONObject supporter = find(data.getJSONArray("supporters"), "user_id", request.getString("supporter_id"));
                if (supporter == null || !supporter.getString("owner_id").equals(request.getString("user_id"))) {
                    return refusal("Unknown supporter.");
                }
                update(supporter, request);
                return success(null).put("message", "Supporter updated.");
            }
            case "goallist_report.php":
            case "goallist.php": {
                JSONArray categories = new JSONArray();
                for (JSONObject category : list(data.getJSONArray("categories"))) {
                    if (category.getString("user_id").equals(request.getString("user_id"))) {
                        JSONArray goals = new JSONArray();
                        for (JSONObject goal : list(category.getJSONArray("goals"))) {
                            goals.put(goalView(goal, name.equals("goallist_report.php")));
                        }
                        categories.put(new JSONObject().put("category_name", category.getString("category_name"))
                                .put("goal_list", goals));
                    }
                }
                return success(null).put("category_list", categories);
            }
            case "reviewconfirm.php": {
                for (JSONObject goal : goals(request.getString("user_id"))) {
                    if (goal.getString("goal_id").equals(request.getString("goal_id"))) {
                        goal.getJSONArray("review_list").put(new JSONObject()
                                .put("plan_value", request.getString("plan_value"))
                                .put("actual_value", request.getString("actual_value"))
                                .put("slider_value", request.getString("slider_value"))
                                .put("review_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
                        // A save while the review is due is a review, else one while the confirmation is
                        // due is a confirmation; each holds as reopen says.
                        long now = System.currentTimeMillis();
                        String step = now < goal.getLong("review_due") && now >= goal.getLong("confirm_due")
                                ? "confirm" : "review";
                        goal.put(step + "ed", "true");
                        goal.put(step + "_due", goal.getLong(step + "_due") + 24 * 60 * MINUTE);
                        return success(null).put("message", "Reviewed.");
                    }
                }
                return refusal("Unknown goal.");
            }
            default:
                return refusal("Unknown call " + name);
        }
    }

    /** Copies the request's values for the record's editable keys; a picture is stored and linked. */
    private void update(JSONObject record, JSONObject request) throws JSONException {
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (record.has(key) && !key.equals("user_id") && !key.equals("owner_id") && !key.equals("image")
                    && !key.equals("password")) {
                record.put(key, request.getString(key));
            }
        }
        if (request.has("gender")) {
            record.put("gender", request.getString("gender").equals("Male") ? "1" : "0");
        }
        if (!request.optString("image").isEmpty()) {
            record.put("image", storeImage("user_" + record.getString("user_id"), request.getString("image")));
        }
    }

    private String storeImage(String name, String base64) {
        String path = "images/" + name + ".png";
        images.put(path, Base64.getMimeDecoder().decode(base64));
        return base + path;
    }

    /**
     * A review holds until the confirmation or the next review falls due, a confirmation until its
     * next due time; from then on it is open.
     */
    private static void reopen(JSONObject goal, long now) throws JSONException {
        if (now >= goal.getLong("review_due") || now >= goal.getLong("confirm_due")) {
            goal.put("reviewed", "false");
        }
        if (now >= goal.getLong("confirm_due")) {
            goal.put("confirmed", "false");
        }
    }

    private JSONObject goalView(JSONObject goal, boolean withReviews) throws JSONException {
        long now = System.currentTimeMillis();
        reopen(goal, now);
        JSONObject view = new JSONObject(goal.toString());
        for (String key : new String[]{"review_in_minutes", "confirm_in_minutes", "review_due", "confirm_due"}) {
            view.remove(key);
        }
        if (!withReviews) {
            view.remove("review_list");
        }
        view.put("review_time", String.valueOf(now >= goal.getLong("review_due")));
        view.put("confirm_time", String.valueOf(now >= goal.getLong("confirm_due")));
        view.put("review_diff", timeUntil(goal.getLong("review_due"), now));
        view.put("confirm_diff", timeUntil(goal.getLong("confirm_due"), now));
        return view;
    }

    private static String timeUntil(long due, long now) {
        long seconds = Math.max(0, due - now) / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private Iterable<JSONObject> goals(String userId) throws JSONException {
        List<JSONObject> goals = new ArrayList<JSONObject>();
        for (JSONObject category : list(data.getJSONArray("categories"))) {
            if (userId == null || category.getString("user_id").equals(userId)) {
                goals.addAll(list(category.getJSONArray("goals")));
            }
        }
        return goals;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (JSONObject item : list(array)) {
            if (item.getString(key).equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }

    private static JSONArray named(String key, JSONArray names) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            items.put(new JSONObject().put(key, names.getString(i)));
        }
        return items;
    }

    private static JSONObject withoutPassword(JSONObject record) throws JSONException {
        JSONObject copy = new JSONObject(record.toString());
        copy.remove("password");
        return copy;
    }

    private static JSONObject success(JSONObject record) throws JSONException {
        JSONObject answer = record == null ? new JSONObject() : withoutPassword(record);
        return answer.put("success", "true");
    }

    private static JSONObject refusal(String message) throws JSONException {
        return new JSONObject().put("success", "false").put("message", message);
    }
}
