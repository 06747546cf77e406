package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's data: the seed file's tree, changed by the writes, plus the tokens handed out at login.
 */
public class SchoolState {

    final JsonObject data;
    /** cloud token -> account */
    private final Map<String, JsonObject> cloudTokens = new HashMap<String, JsonObject>();
    /** school token -> relation (user_id, school_code …) */
    private final Map<String, JsonObject> schoolTokens = new HashMap<String, JsonObject>();
    private final Map<String, String> pushRegistrations = new HashMap<String, String>();

    SchoolState(JsonObject data) {
        this.data = data;
    }

    public JsonObject data() {
        return data;
    }

    public JsonArray array(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    /** The first element of an array whose field has the value, or null. */
    public static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    JsonObject account(String username) {
        return find(array("accounts"), "username", username);
    }

    synchronized String issueCloudToken(JsonObject account) {
        String token = UUID.randomUUID().toString();
        cloudTokens.put(token, account);
        return token;
    }

    synchronized JsonObject cloudAccount(String token) {
        return token == null ? null : cloudTokens.get(token);
    }

    synchronized String issueSchoolToken(JsonObject relation) {
        String token = UUID.randomUUID().toString();
        schoolTokens.put(token, relation);
        return token;
    }

    /** The relation (teacher in a school) that a school token belongs to, or null. */
    synchronized JsonObject schoolUser(String token) {
        return token == null ? null : schoolTokens.get(token);
    }

    synchronized void registerPush(String userKey, String registrationId) {
        pushRegistrations.put(userKey, registrationId);
    }

    public synchronized String pushRegistration(String userKey) {
        return pushRegistrations.get(userKey);
    }

    /** An IM frame from a client: cmd "message" goes to the recipient as cmd "fromMsg". */
    void relay(SchoolServer server, String fromUid, String frame) {
        ImMessages.relay(server, fromUid, frame);
    }
}
