package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The shell's calls: version check, profile, notification settings, push device registration and
 * data-link (IC card) settings.
 */
final class HomeHandlers extends Area {

    HomeHandlers(Store store) {
        super(store);
    }

    @Override
    void register(Router router) {
        router.get("/api/common/versionCheck/android", this::versionCheck);
        router.get("/api/Home/Profile", this::profile);
        router.post("/api/Home/Profile/Update", this::updateProfile);
        router.get("/api/Home/NotificationSettings/Get", this::notificationSettings);
        router.post("/api/Home/NotificationSettings/change", this::changeNotificationSettings);
        router.post("/api/common/notification/Add", this::addDevice);
        router.post("/api/common/notification/Delete", this::deleteDevice);
        router.get("/api/Home/DataLinkageSettings/Get", this::dataLinkageSettings);
        router.post("/api/Home/DataLinkageSettings/Change", this::changeDataLinkageSettings);
    }

    /**
     * Needs no token (the tutorial asks before sign-in). The seeded status is answered, except
     * that "refresh" becomes "success" for a sign-in made by an authorization naming tenant_id,
     * which is the re-login the app makes in answer to "refresh".
     */
    private void versionCheck(Call call) throws IOException {
        Seed.VersionCheck check = store.seed.versionCheck;
        Store.Session session = store.sessionOfAccessToken(call.bearer());
        String status = check.status;
        if ("refresh".equals(status) && session != null && session.tenantNamed) {
            status = "success";
        }
        JsonObject answer = Call.result(status, check.message);
        answer.addProperty("version", String.join(",", check.versions));
        answer.addProperty("tenantId", session == null ? "" : store.companyOf(store.user(session.userId)).tenantId);
        answer.addProperty("versionCode", check.versionCode);
        call.ok(answer);
    }

    private void profile(Call call) throws IOException {
        Seed.User user = user(call);
        Seed.Employee employee = store.employeeOf(user);
        List<Seed.Department> departments = store.departmentsOf(employee);

        JsonObject result = new JsonObject();
        result.addProperty("rowVersion", String.valueOf(user.rowVersion));
        result.addProperty("loginId", user.loginId);
        result.addProperty("companyName", store.companyOf(user).name);
        result.addProperty("name", Store.fullName(employee));
        result.addProperty("departmentName", departments.isEmpty() ? "" : departments.get(0).name);
        result.addProperty("notificationEmail", user.email);
        result.addProperty("fileSrc", user.avatar);
        JsonObject answer = Call.result("success", "");
        answer.add("result", result);
        call.ok(answer);
    }

    /**
     * Body {rowVersion, name, notificationEmail, fileSrc}; stored on the user, so the next
     * userdata shows it. "name" is "last first", split at the first space.
     */
    private void updateProfile(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject body = call.jsonObject();
        String rowVersion = string(body, "rowVersion");
        if (rowVersion != null && !rowVersion.equals(String.valueOf(user.rowVersion))) {
            call.ok(Call.result("error", "プロフィールは他の操作で更新されています。開き直してから変更してください。"));
            return;
        }
        String name = string(body, "name");
        if (name != null) {
            String trimmed = name.replace('\u3000', ' ').trim();
            if (trimmed.isEmpty()) {
                call.ok(Call.result("error", "氏名を入力してください。"));
                return;
            }
            Seed.Employee employee = store.employeeOf(user);
            String[] parts = trimmed.split("\\s+", 2);
            employee.lastName = parts[0];
            employee.firstName = parts.length > 1 ? parts[1] : "";
        }
        String email = string(body, "notificationEmail");
        if (email != null) {
            user.email = email;
        }
        String fileSrc = string(body, "fileSrc");
        if (fileSrc != null) {
            user.avatar = fileSrc.isEmpty() ? null : fileSrc;
        }
        user.rowVersion++;
        call.ok(Call.result("success", "プロフィールを更新しました。"));
    }

    private void notificationSettings(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject answer = Call.result("success", "");
        answer.add("data", store.notificationSettings(user).deepCopy());
        call.ok(answer);
    }

    /** Body: the 22 flags (PostNotificationRequestDto); the known ones are stored for the user. */
    private void changeNotificationSettings(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject body = call.jsonObject();
        JsonObject settings = store.notificationSettings(user).deepCopy();
        for (Map.Entry<String, JsonElement> flag : settings.entrySet()) {
            JsonElement value = body.get(flag.getKey());
            if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                flag.setValue(value);
            }
        }
        user.notificationSettings = settings;
        call.ok(Call.result("success", "通知設定を更新しました。"));
    }

    /** Body {platform, deviceToken}: registers the device for the user's pushes. */
    private void addDevice(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject body = call.jsonObject();
        String platform = string(body, "platform");
        String deviceToken = string(body, "deviceToken");
        if (deviceToken == null || deviceToken.isEmpty()) {
            call.ok(Call.result("error", "deviceToken がありません。"));
            return;
        }
        List<Store.Device> devices = store.devices(user.id);
        for (Store.Device d : devices) {
            if (d.deviceToken.equals(deviceToken)) {
                call.ok(Call.result("success", "通知先は登録済みです。"));
                return;
            }
        }
        devices.add(new Store.Device(platform, deviceToken));
        call.ok(Call.result("success", "通知先を登録しました。"));
    }

    /** Body {platform, deviceToken}: removes the device. */
    private void deleteDevice(Call call) throws IOException {
        Seed.User user = user(call);
        String deviceToken = string(call.jsonObject(), "deviceToken");
        Iterator<Store.Device> it = store.devices(user.id).iterator();
        while (it.hasNext()) {
            if (it.next().deviceToken.equals(deviceToken)) {
                it.remove();
            }
        }
        call.ok(Call.result("success", "通知先を削除しました。"));
    }

    /** A top-level array of the user's IC cards, [{id, cardName, cooperationFlg}]. */
    private void dataLinkageSettings(Call call) throws IOException {
        Seed.User user = user(call);
        JsonArray answer = new JsonArray();
        for (Seed.IcCard card : store.seed.icCards) {
            if (card.userId == user.id) {
                JsonObject item = new JsonObject();
                item.addProperty("id", card.id);
                item.addProperty("cardName", card.cardName);
                item.addProperty("cooperationFlg", card.cooperationFlg);
                answer.add(item);
            }
        }
        call.ok(answer);
    }

    /** Body: the same array; each of the user's cards named by id takes the cooperationFlg sent. */
    private void changeDataLinkageSettings(Call call) throws IOException {
        Seed.User user = user(call);
        JsonElement body = call.json();
        if (!body.isJsonArray()) {
            throw new ApiError(400, "JSON array body required");
        }
        for (JsonElement element : body.getAsJsonArray()) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject item = element.getAsJsonObject();
            String id = string(item, "id");
            JsonElement flag = item.get("cooperationFlg");
            for (Seed.IcCard card : store.seed.icCards) {
                if (card.userId == user.id && card.id.equals(id) && flag != null && flag.isJsonPrimitive()) {
                    card.cooperationFlg = flag.getAsBoolean();
                }
            }
        }
        call.ok(Call.result("success", "データ連携設定を更新しました。"));
    }
}
