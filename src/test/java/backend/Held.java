package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** What the running backend stand-in holds, for tests to look at (copies). */
public final class Held {
    private Held() {
    }

    private static Backend backend() {
        return BackendServer.backend();
    }

    public static JsonArray assets() {
        synchronized (backend()) {
            return backend().assets.deepCopy();
        }
    }

    public static JsonArray shipments() {
        synchronized (backend()) {
            return backend().shipments.deepCopy();
        }
    }

    /** The driver the backend holds under the id (as the login hands it back). */
    public static JsonObject driver(int hosDriverId) {
        synchronized (backend()) {
            return backend().driver(hosDriverId).deepCopy();
        }
    }

    public static List<JsonObject> fuelReceipts() {
        return copy(backend().fuelReceipts);
    }

    public static List<JsonObject> documents() {
        return copy(backend().documents);
    }

    /** The file the backend serves under the key ("receipt/5001", "doc/5002", "dvir/name.pdf"). */
    public static byte[] file(String key) {
        return backend().file(key);
    }

    private static List<JsonObject> copy(List<JsonObject> list) {
        synchronized (backend()) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : list) out.add(o.deepCopy());
            return out;
        }
    }
}
