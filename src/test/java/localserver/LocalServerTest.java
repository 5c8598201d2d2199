package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Placeholder through plain OkHttp until UserApi/PetApi and RetrofitCreator are in the build; then
 * the same flow goes through the app's own Retrofit APIs.
 */
public class LocalServerTest {

    private LocalServer server;
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void start() throws IOException {
        server = new LocalServer(0, "127.0.0.1:1883").start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private Response get(String path) throws IOException {
        return http.newCall(new Request.Builder().url(server.baseUrl() + path).build()).execute();
    }

    private JsonObject call(String path, String... form) throws IOException {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path);
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
            request.post(body.build());
        }
        try (Response response = http.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static JsonElement data(JsonObject response) {
        assertEquals(response.toString(), LocalServer.CODE_OK, response.get("code").getAsInt());
        return response.get("data");
    }

    /** Signs up ann@example.org with the code the server "mailed", logs in, returns "uid/sid". */
    private String signUpAndLogIn() throws IOException {
        data(call("sendverification/1/1?account=ann@example.org&type=1&customer=c&language=en"));
        JsonObject wrongCode = call("registeruser/1/1", "email", "ann@example.org", "user", "Ann", "pwd", "pw", "code", "x");
        assertNotEquals(LocalServer.CODE_OK, wrongCode.get("code").getAsInt());
        data(call("registeruser/1/1", "email", "ann@example.org", "user", "Ann", "pwd", "pw",
                "code", server.verificationCode("ann@example.org")));
        assertNotEquals(LocalServer.CODE_OK, call("login/1/1", "user", "ann@example.org", "pwd", "bad").get("code").getAsInt());
        JsonObject id = data(call("login/1/1", "user", "ANN@example.org", "pwd", "pw")).getAsJsonObject();
        return id.get("userId").getAsString() + "/" + id.get("sessionId").getAsString();
    }

    @Test
    public void registerLogInAndListPets() throws IOException {
        String session = signUpAndLogIn();
        long pid = data(call("registerpet/1/1/" + session, "name", "Rex", "type", "1")).getAsJsonObject().get("pid").getAsLong();
        data(call("bindtracker/1/1/" + session + "?pet=" + pid + "&identity=TRK1"));

        JsonObject pet = data(call("getpets/1/1/" + session)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Rex", pet.get("name").getAsString());
        assertEquals("TRK1", pet.getAsJsonObject("tracker").get("identity").getAsString());

        data(call("logout/1/1/" + session));
        try (Response expired = get("getpets/1/1/" + session)) {
            assertEquals(403, expired.code());
        }
    }

    @Test
    public void subscriptionStaysUnpaidUntilTheTestSetsIt() throws IOException {
        String session = signUpAndLogIn();
        long plan = server.addPricePlan("1 month", 1, 9.9, "CNY", false, false);
        long item = data(call("api/v1/billing/additem/1/1/" + session + "?target=TRK1")).getAsJsonObject().get("id").getAsLong();
        long payment = data(call("api/v1/payment/submit/1/1/" + session + "?item=" + item + "&plan=" + plan))
                .getAsJsonObject().get("id").getAsLong();

        assertEquals("PENDING", data(call("api/v1/payment/status/1/1/" + session + "?payment=" + payment))
                .getAsJsonObject().get("state").getAsString());
        assertEquals(PayRoutes.UNPAID, data(call("gettrackertype/1/1/" + session + "?identity=TRK1"))
                .getAsJsonObject().get("paymentStatus").getAsString());

        server.setSubscriptionPaid("TRK1", plan, System.currentTimeMillis() + 86_400_000L);
        JsonObject paid = data(call("api/v1/billing/item/1/1/" + session + "?target=TRK1")).getAsJsonObject();
        assertEquals(PayRoutes.PAID, paid.get("status").getAsString());
        assertEquals("SUCCESS", paid.getAsJsonObject("currentPayment").get("state").getAsString());
    }
}
