package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The backend stand-in through real HTTP, as the app's Api calls it. */
public class StubServerTest {
    private static final long DAY = 86400, TODAY = LocalDate.now().toEpochDay() * DAY;
    private final OkHttpClient client = new OkHttpClient();
    private StubServer server;
    private String token;
    private int status;

    @Before
    public void startAndSignIn() throws IOException {
        server = StubServer.start(0);
        token = ((JSONObject) call("POST", "users/sign_in", null, json("email", "alex@example.com", "password", "password1"))).getString("auth_token");
    }

    @After
    public void stop() { server.stop(); }

    @Test
    public void signInChecksThePasswordAndCallsTheToken() throws IOException {
        JSONObject wrong = (JSONObject) call("POST", "users/sign_in", null, json("email", "alex@example.com", "password", "nope"));
        assertEquals(401, status);
        assertEquals("Invalid email or password.", wrong.getJSONArray("errors").getJSONObject(0).getString("detail"));
        JSONObject user = (JSONObject) call("POST", "users/sign_in", null,
                new FormBody.Builder().add("user[email]", "alex@example.com").add("user[password]", "password1").build());
        assertEquals(token, user.getString("auth_token"));
        assertNull(user.get("password"));

        call("GET", "users/1", null, null);
        assertEquals(401, status);
        call("GET", "users/1", "bad-token", null);
        assertEquals(401, status);
        assertEquals("alex@example.com", ((JSONObject) call("GET", "users/1", token, null)).getString("email"));
        assertNull("another user's token stays hidden", ((JSONObject) call("GET", "users/2", token, null)).get("auth_token"));

        call("POST", "users/password", null, json("email", "nobody@example.com"));
        assertEquals(404, status);
        JSONObject taken = (JSONObject) call("POST", "users", null, json("user", Map.of("email", "alex@example.com", "password", "secret1")));
        assertEquals(422, status);
        assertNotNull(taken.getJSONArray("email"));

        assertEquals(0, ((JSONObject) call("POST", "users/start_trial", token, json())).getIntValue("success"));
        assertFalse(((JSONObject) call("GET", "users/1", token, null)).getBooleanValue("premium"));
        server.grantTrials(true);
        assertEquals(1, ((JSONObject) call("POST", "users/start_trial", token, json())).getIntValue("success"));
        assertTrue(((JSONObject) call("GET", "users/1", token, null)).getBooleanValue("premium"));
    }

    @Test
    public void aCreatedWorkoutIsListedShownAndOnTheCalendar() throws IOException {
        assertFalse(event("workout", 102).getBooleanValue("completed"));
        Map<String, Object> set = Map.of("reps", 5, "weight", 135, "total_points", 9);
        long id = ((JSONObject) call("POST", "workouts", token, json("workout", Map.of("name", "Leg day", "workout_date", TODAY,
                "plan_workout_id", 102, "blocks", List.of(Map.of("exercises", List.of(Map.of("exercise_id", 2, "workout_exercise_sets", List.of(set, set))))))))).getLongValue("id");

        JSONArray listed = (JSONArray) call("GET", "workouts?per=30&user_id=1", token, null);
        assertEquals("newest first", id, listed.getJSONObject(0).getLongValue("id"));
        JSONObject shown = (JSONObject) call("GET", "workouts/" + id + "?all_fields=true", token, null);
        JSONObject exercise = shown.getJSONArray("blocks").getJSONObject(0).getJSONArray("exercises").getJSONObject(0);
        assertEquals(2, exercise.getJSONArray("workout_exercise_sets").size());
        assertEquals(1350, exercise.getIntValue("total_weight"));
        assertEquals(18, shown.getIntValue("total_points"));

        JSONObject summary = event("logged-workout", id);
        assertEquals("summary", summary.getString("affinity"));
        assertEquals(TODAY, summary.getLongValue("date"));
        assertTrue("the scheduled workout is done", event("workout", 102).getBooleanValue("completed"));

        call("PUT", "workouts/" + id, token, json("workout", Map.of("name", "Heavy legs")));
        assertEquals("Heavy legs", event("logged-workout", id).getString("text"));
        assertEquals(3, ((JSONObject) call("GET", "users/1", token, null)).getIntValue("num_workouts"));
    }

    @Test
    public void moveAndRemoveChangeTheCalendar() throws IOException {
        DateTimeFormatter us = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        call("PUT", "calendar/move", token, json("id", 103, "type", "workout", "date", LocalDate.now().plusDays(5).format(us)));
        assertEquals(TODAY + 5 * DAY, event("workout", 103).getLongValue("date"));
        call("PUT", "calendar/move", token, json("id", 2, "type", "logged-workout", "date", LocalDate.now().format(us)));
        assertEquals(TODAY, ((JSONObject) call("GET", "workouts/2", token, null)).getLongValue("workout_date"));

        call("DELETE", "calendar/remove?id=103&type=workout", token, null);
        assertEquals(200, status);
        assertNull(event("workout", 103));
        call("DELETE", "calendar/remove?id=103&type=workout", token, null);
        assertEquals(404, status);
        call("DELETE", "calendar/remove", token, json("id", 1, "type", "logged-workout"));
        assertNull(event("logged-workout", 1));
        call("GET", "workouts/1", token, null);
        assertEquals(404, status);
        call("DELETE", "calendar/remove?id=201&type=workout", token, null);
        assertEquals("another user's event", 404, status);
    }

    @Test
    public void favoritesChangeLaterReads() throws IOException {
        assertEquals(1, ((JSONArray) call("GET", "favorites?fetch_all=true&type=exercise", token, null)).size());
        long id = ((JSONObject) call("POST", "favorites", token, json("favoriteable_type", "Workout", "favoriteable_id", 1)))
                .getJSONObject("favorite").getLongValue("id");
        JSONArray workouts = (JSONArray) call("GET", "favorites?fetch_all=true&type=workout", token, null);
        assertEquals(1, workouts.getJSONObject(0).getLongValue("favoriteable_id"));
        assertTrue(((JSONObject) call("GET", "workouts/1", token, null)).getBooleanValue("favorite"));

        call("DELETE", "favorites/" + id, token, null);
        assertFalse(((JSONObject) call("GET", "workouts/1", token, null)).getBooleanValue("favorite"));
        assertEquals("404", ((JSONObject) call("DELETE", "favorites/" + id, token, null)).getString("status"));
    }

    @Test
    public void profileSettingsAndImageChangeLaterReads() throws IOException {
        call("PUT", "users/1", token, json("first_name", "Sam", "privacy_level", 0, "uses_metric", true, "birthdate", 631152000));
        JSONObject user = (JSONObject) call("GET", "users/1", token, null);
        assertEquals("Sam", user.getString("first_name"));
        assertEquals(0, user.getIntValue("privacy_level"));
        assertTrue(user.getBooleanValue("uses_metric"));
        assertEquals(631152000, user.getLongValue("birthdate"));
        call("PUT", "users/2", token, json("first_name", "Hacked"));
        assertEquals(403, status);

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, (byte) 0xff, '\r', '\n'};
        call("PUT", "users/1", token, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user[profile_image]", "profile.png", RequestBody.create(MediaType.parse("image/png"), png)).build());
        String url = ((JSONObject) call("GET", "users/1", token, null)).getString("profile_image");
        assertTrue(url.startsWith(server.baseUrl()));
        try (Response r = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(png, r.body().bytes());
        }

        JSONObject saved = (JSONObject) call("PUT", "users/1/settings", token, json("push_notifications", 0, "email_badges", 0));
        assertEquals(1, saved.getIntValue("success"));
        JSONObject settings = (JSONObject) call("GET", "users/1/settings", token, null);
        assertEquals(0, settings.getIntValue("push_notifications"));
        assertEquals(1, settings.getIntValue("vibrate_on_timer_expired"));
    }

    @Test
    public void notificationsAreMarkedRead() throws IOException {
        JSONObject unread = ((JSONArray) call("GET", "notifications", token, null)).getJSONObject(0);
        assertFalse(unread.getBooleanValue("read"));
        long time = unread.getLongValue("time");
        call("PUT", "notifications/read", token, json("from", time, "to", time));
        assertTrue(((JSONArray) call("GET", "notifications", token, null)).getJSONObject(0).getBooleanValue("read"));
        assertEquals(1, ((JSONObject) call("POST", "push_tokens", token, json("token", "device-1"))).getIntValue("tokens"));
    }

    @Test
    public void syncReportsWhatChangedSinceTheGivenTime() throws IOException {
        JSONObject initial = (JSONObject) call("GET", "sync?if-modified-since=0&initial=1", token, null);
        assertEquals(7, initial.getJSONArray("exercises").size());
        assertEquals(List.of(1, 2), initial.getJSONArray("workouts"));
        long now = System.currentTimeMillis() / 1000;
        assertEquals(List.of(), ((JSONObject) call("GET", "sync?if-modified-since=" + now, token, null)).getJSONArray("workouts"));

        Object id = ((JSONObject) call("POST", "workouts", token, json("name", "Run"))).get("id");
        call("DELETE", "calendar/remove?id=2&type=logged-workout", token, null);
        JSONObject later = (JSONObject) call("GET", "sync?if-modified-since=" + now, token, null);
        assertEquals(List.of(id, 2), later.getJSONArray("workouts"));
        assertEquals(List.of(), later.getJSONArray("exercises"));
        assertEquals(List.of(), ((JSONObject) call("GET", "sync?if-modified-since=" + (now + 3600), token, null)).getJSONArray("workouts"));
    }

    private Object call(String method, String path, String apiToken, RequestBody body) throws IOException {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + "/" + path).method(method, body);
        if (apiToken != null) request.header("API-TOKEN", apiToken);
        try (Response response = client.newCall(request.build()).execute()) {
            status = response.code();
            return JSON.parse(response.body().string());
        }
    }

    private static RequestBody json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return RequestBody.create(MediaType.parse("application/json"), o.toJSONString());
    }

    /** The dashboard's calendar call, three weeks around today; the event with that type and id, or null. */
    private JSONObject event(String type, long id) throws IOException {
        JSONArray events = (JSONArray) call("GET", "calendar?affinity=summary,logger,webview&start=" + (TODAY - 7 * DAY) + "&end=" + (TODAY + 14 * DAY), token, null);
        return events.stream().map(e -> (JSONObject) e).filter(e -> type.equals(e.getString("object_type")) && e.getLongValue("object_id") == id)
                .findFirst().orElse(null);
    }
}
