package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Base of the handler classes, one per area of the API: each registers its routes and reaches
 * the data through the store.
 */
abstract class Area {

    final Store store;

    Area(Store store) {
        this.store = store;
    }

    abstract void register(Router router);

    /** The signed-in user of the call's Bearer token; 401 without a valid one. */
    Seed.User user(Call call) {
        Store.Session session = store.sessionOfAccessToken(call.bearer());
        if (session == null) {
            throw new ApiError(401, "認証情報が無効です。もう一度ログインしてください。");
        }
        Seed.User user = store.user(session.userId);
        if (user.refusedMessage != null) {
            throw new ApiError(401, user.refusedMessage);
        }
        return user;
    }

    /** A member of a JSON object as a string; null when absent or null, 400 when not a value. */
    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonPrimitive()) {
            throw new ApiError(400, key + " must be a value");
        }
        return e.getAsString();
    }
}
