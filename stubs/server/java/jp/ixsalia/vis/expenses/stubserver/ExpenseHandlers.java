package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The expense calls: the expense list and one expense, check / add / change / delete, the category
 * choices, suggestions and latest category, the route history, the station and fare search
 * (RouteSearch), the account (kamoku) and sub-account (hojyo) lists, the period check, uploads
 * (CacheFiles/Post, kept as StoredFile) with their download (voucherbox), and the OCR stand-in
 * (OcrStandIn).
 */
final class ExpenseHandlers extends Area {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu/MM/dd").withResolverStyle(ResolverStyle.STRICT);

    private static final String[] BUCKETS = {"tax10PaymentAmount", "taxRelief8PaymentAmount",
            "nonTaxablePaymentAmount", "unTaxablePaymentAmount", "tax8PaymentAmount"};
    /** The conditions of the fare search, each "normal" (use) or "never". */
    private static final String[] KINDS = {"shinkansen", "limitedExpress", "localBus", "highwayBus", "plane",
            "connectionBus", "liner", "sleeperTrain", "ship"};
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    ExpenseHandlers(Store store) {
        super(store);
    }

    @Override
    void register(Router router) {
        router.get("/api/v5/expense/get", this::list);
        router.get("/api/v5/expense/get/{id}", this::one);
        router.post("/api/v5/expense/check", this::check);
        router.post("/api/v5/expense/add", this::add);
        router.post("/api/v5/expense/change", this::change);
        router.post("/api/v5/expense/delete", this::delete);
        router.post("/api/v5/expense/deleteAll", this::deleteAll);
        router.get("/api/v5/Setting/Category/Groups", this::categoryGroups);
        router.get("/api/v5/expense/choicesInfo/get", this::choicesInfo);
        router.get("/api/v5/expense/category/suggests", this::categorySuggests);
        router.get("/api/v5/expense/category/latest", this::categoryLatest);
        router.get("/api/v5/expense/route/history", this::routeHistory);
        router.get("/api/common/ekispert/station", this::stations);
        router.get("/api/common/ekispert/price", this::prices);
        router.get("/api/Setting/Kamoku/Get", this::kamoku);
        router.get("/api/Setting/Hojyo/Get", this::hojyo);
        router.get("/api/v5/receipt/periodcheck", this::periodCheck);
        router.post("/api/CacheFiles/Post", this::upload);
        router.get("/api/common/voucherbox/image/{id}", this::image);
        router.get("/api/v5/expense/ocr", this::ocr);
        router.get("/api/v5/receipt/ocr", this::ocr);
    }

    // ---- the list and one expense -------------------------------------------------------

    /** pageNo, pageSize, searchType, searchWord: a page of the user's expenses. */
    private void list(Call call) throws IOException {
        Seed.User user = user(call);
        call.ok(list(user, call.param("searchType"), call.param("searchWord"),
                intParam(call, "pageNo", 1), intParam(call, "pageSize", 20)));
    }

    /**
     * A page of the owner's expenses, newest first: personal (useType 0), untreated (business, in
     * no application), processed (business, in an application) or else every business one, whose
     * payee, category or memo holds the word. info gives the totals of each kind for that word.
     */
    JsonObject list(Seed.User owner, String searchType, String word, int pageNo, int pageSize) {
        double[] untreated = new double[2];
        double[] processed = new double[2];
        double[] personal = new double[2];
        List<Seed.Expense> rows = new ArrayList<>();
        for (Seed.Expense e : store.seed.expenses) {
            if (e.userId != owner.id || !matches(e, word)) {
                continue;
            }
            String kind = e.useType == 0 ? "personal" : application(e) == null ? "untreated" : "processed";
            double[] total = kind.equals("personal") ? personal : kind.equals("untreated") ? untreated : processed;
            total[0]++;
            total[1] += e.paymentAmount;
            boolean named = "personal".equals(searchType) || "untreated".equals(searchType) || "processed".equals(searchType);
            if (named ? kind.equals(searchType) : !kind.equals("personal")) {
                rows.add(e);
            }
        }
        rows.sort(Comparator.comparing((Seed.Expense e) -> e.paymentDate).thenComparingInt(e -> e.id).reversed());
        int pages = (rows.size() + pageSize - 1) / pageSize;
        JsonArray data = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i >= 0 && i < rows.size() && i < pageNo * pageSize; i++) {
            JsonObject item = listItem(rows.get(i));
            item.addProperty("row", i + 1);
            item.addProperty("pages", pages);
            data.add(item);
        }
        JsonObject info = new JsonObject();
        info.addProperty("untreatedCount", (int) untreated[0]);
        info.addProperty("untreatedAmount", untreated[1]);
        info.addProperty("processedCount", (int) processed[0]);
        info.addProperty("processedAmount", processed[1]);
        info.addProperty("personalCount", (int) personal[0]);
        info.addProperty("personalAmount", personal[1]);
        info.addProperty("allCount", (int) (untreated[0] + processed[0]));
        info.addProperty("allAmount", untreated[1] + processed[1]);

        JsonObject answer = Call.result("success", "");
        answer.addProperty("pageNo", pageNo);
        answer.addProperty("rows", rows.size());
        answer.addProperty("pages", pages);
        answer.add("info", info);
        answer.add("data", data);
        return answer;
    }

    private boolean matches(Seed.Expense e, String word) {
        if (word == null || word.trim().isEmpty()) {
            return true;
        }
        String w = word.trim();
        Seed.Category c = category(e.categoryId);
        return e.subject.contains(w) || e.place.contains(w) || e.memo.contains(w) || (c != null && c.name.contains(w));
    }

    private JsonObject listItem(Seed.Expense e) {
        Seed.Category c = category(e.categoryId);
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("applicationId", applicationId(e));
        o.addProperty("expenseType", e.expenseType);
        o.addProperty("paymentDate", e.paymentDate);
        o.addProperty("subject", e.subject);
        amounts(o, e);
        o.addProperty("categoryId", e.categoryId);
        o.addProperty("categoryName", c == null ? "" : c.name);
        o.addProperty("iconType", c == null ? 0 : c.iconType);
        o.addProperty("memo", e.memo);
        o.addProperty("useType", e.useType);
        o.addProperty("taxableType", e.taxableType);
        o.addProperty("taxableTypeName", taxableTypeName(e));
        o.addProperty("rowVersion", String.valueOf(e.rowVersion));
        o.addProperty("originalSaveName", originalSaveName(e));
        o.addProperty("selected", false);
        return o;
    }

    private static void amounts(JsonObject o, Seed.Expense e) {
        o.addProperty("paymentAmount", e.paymentAmount);
        o.addProperty("tax10PaymentAmount", e.tax10PaymentAmount);
        o.addProperty("taxRelief8PaymentAmount", e.taxRelief8PaymentAmount);
        o.addProperty("nonTaxablePaymentAmount", e.nonTaxablePaymentAmount);
        o.addProperty("unTaxablePaymentAmount", e.unTaxablePaymentAmount);
        o.addProperty("tax8PaymentAmount", e.tax8PaymentAmount);
        o.addProperty("cashlessRebate", e.cashlessRebate);
    }

    private static String taxableTypeName(Seed.Expense e) {
        return e.taxableType == 1 ? "非課税" : "課税";
    }

    /** The paper original must be kept unless a readable image of it is stored. */
    private static String originalSaveName(Seed.Expense e) {
        boolean checked = e.image != null && e.image.has("checkResult") && e.image.get("checkResult").getAsBoolean();
        return e.imageId.isEmpty() || !checked ? "必要" : "不要";
    }

    /** The expense with its user (and the proxy who registered it, when one did). */
    private void one(Call call) throws IOException {
        Seed.User user = user(call);
        Seed.Expense e = expense(parseInt(call.pathParam(0)));
        if (e == null || store.companyOf(store.user(e.userId)) != store.companyOf(user)) {
            throw new ApiError(404, "経費が見つかりません。");
        }
        Seed.Category c = category(e.categoryId);
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("expenseType", e.expenseType);
        o.addProperty("paymentDate", e.paymentDate);
        o.addProperty("subject", e.subject);
        o.addProperty("place", e.place);
        o.addProperty("displayRoute", e.displayRoute);
        o.addProperty("viaList", e.viaList);
        o.addProperty("conditions", e.conditions);
        o.addProperty("memo", e.memo);
        amounts(o, e);
        o.addProperty("fare", e.fare);
        o.addProperty("categoryId", e.categoryId);
        o.addProperty("categoryName", c == null ? "" : c.name);
        o.addProperty("iconType", c == null ? 0 : c.iconType);
        o.addProperty("postToConsumptionTax", c == null ? 9 : c.postToConsumptionTax);
        o.addProperty("useType", e.useType);
        o.addProperty("taxableType", e.taxableType);
        o.addProperty("taxableTypeName", taxableTypeName(e));
        o.addProperty("imageId", e.imageId);
        o.addProperty("imageMime", e.imageMime);
        o.add("image", e.image == null ? new JsonObject() : e.image.deepCopy());
        o.addProperty("linkDataId", String.valueOf(e.linkDataId));
        // false locks date, payee and amount in the form: they came from an IC card record.
        o.addProperty("linkDataFlg", !(e.linkDataId > 0 && e.serviceType == 20));
        o.addProperty("serviceType", e.serviceType);
        o.addProperty("applicationId", String.valueOf(applicationId(e)));
        o.addProperty("userId", String.valueOf(e.userId));
        o.addProperty("originalSave", originalSaveName(e).equals("必要"));
        o.addProperty("originalSaveName", originalSaveName(e));
        o.addProperty("rowVersion", String.valueOf(e.rowVersion));

        JsonObject answer = Call.result("success", "");
        if (e.registrantId != 0) {
            answer.add("user", person(store.user(e.userId)));
            answer.add("proxyUser", person(store.user(e.registrantId)));
        }
        answer.add("expense", o);
        call.ok(answer);
    }

    private JsonObject person(Seed.User u) {
        Seed.Employee employee = store.employeeOf(u);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", Store.fullName(employee));
        o.addProperty("code", employee.code);
        return o;
    }

    // ---- check, add, change, delete -----------------------------------------------------

    /** Body PostExpenseRequestDto: error for what can't be saved, warning for a likely double entry. */
    private void check(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject body = call.jsonObject();
        int id = intOf(body, "id");
        Seed.Expense old = id == 0 ? null : expense(id);
        String error = id != 0 && old == null ? "経費が見つかりません。" : invalid(body);
        if (error != null) {
            call.ok(Call.result("error", error));
            return;
        }
        Seed.User owner = old != null ? store.user(old.userId) : ownerFor(user, string(body, "proxyUserCode"));
        for (Seed.Expense e : store.seed.expenses) {
            if (e.userId == owner.id && e.id != id && e.paymentDate.equals(string(body, "paymentDate"))
                    && e.subject.equals(text(body, "subject")) && e.paymentAmount == number(body, "paymentAmount")) {
                call.ok(Call.result("warning", "同じ利用日・支払先・金額の経費が既に登録されています。このまま保存しますか？"));
                return;
            }
        }
        call.ok(Call.result("success", ""));
    }

    /**
     * Body PostExpenseRequestDto with id 0: stores the expense (and its return trip when roundTrip),
     * answers the new ids. The message offers another entry (続けて) when continuousRegist, or says
     * the form's limit of expenses is reached (達).
     */
    private void add(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject body = call.jsonObject();
        // A linked item registered directly as a personal expense (the data-link page) brings its
        // amount only: no tax breakdown, and the app's own category id 5.
        boolean linkedPersonal = number(body, "linkDataId") > 0 && !bool(body, "useType");
        String error = linkedPersonal ? null : invalid(body);
        if (error != null) {
            call.ok(Call.result("error", error));
            return;
        }
        Seed.User owner = ownerFor(user, string(body, "proxyUserCode"));
        boolean roundTrip = bool(body, "roundTrip") && "transport".equals(string(body, "expenseType"));
        int count = roundTrip ? 2 : 1;
        int max = 0;
        for (Seed.Form form : store.seed.forms) {
            if (form.managementFormId == intOf(body, "managementFormId")) {
                max = form.maxExpenseCount;
            }
        }
        int already = intOf(body, "expensesCount");
        if (max > 0 && already + count > max) {
            call.ok(Call.result("error", "この申請書に登録できる経費は" + max + "件までです。"));
            return;
        }

        Seed.Expense e = new Seed.Expense();
        e.id = nextId();
        e.userId = owner.id;
        e.registrantId = owner == user ? 0 : user.id;
        write(body, e);
        long linkDataId = (long) number(body, "linkDataId");
        for (Seed.LinkedItem item : store.seed.linkedData) {
            if (linkDataId > 0 && item.id == linkDataId && item.userId == owner.id) {
                e.linkDataId = item.id;
                e.serviceType = item.serviceType;
            }
        }
        store.seed.expenses.add(e);
        JsonArray ids = new JsonArray();
        ids.add(e.id);
        if (roundTrip) {
            Seed.Expense back = new Seed.Expense();
            write(body, back);
            back.id = nextId();
            back.userId = e.userId;
            back.registrantId = e.registrantId;
            back.viaList = String.join(":", reversed(e.viaList.split(":")));
            back.displayRoute = String.join(" - ", reversed(e.displayRoute.split(" - ")));
            back.subject = back.displayRoute;
            store.seed.expenses.add(back);
            ids.add(back.id);
        }

        String message;
        if (max > 0 && already + count >= max) {
            message = "経費を登録しました。この申請書に登録できる経費の上限（" + max + "件）に達しました。";
        } else if (bool(body, "continuousRegist")) {
            message = "経費を登録しました。続けて登録しますか？";
        } else {
            message = "経費を登録しました。";
        }
        JsonObject answer = Call.result("success", message);
        answer.add("expenseIds", ids);
        call.ok(answer);
    }

    /** Body PostExpenseRequestDto with the id and the rowVersion it was read at. */
    private void change(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject body = call.jsonObject();
        Seed.Expense e = expense(intOf(body, "id"));
        String error = e == null ? "経費が見つかりません。" : !mayChange(user, e) ? "この経費は変更できません。" : invalid(body);
        if (error == null && !text(body, "rowVersion").isEmpty() && !text(body, "rowVersion").equals(String.valueOf(e.rowVersion))) {
            error = "経費は他の操作で更新されています。開き直してから変更してください。";
        }
        if (error != null) {
            call.ok(Call.result("error", error));
            return;
        }
        write(body, e);
        e.rowVersion++;
        JsonObject answer = Call.result("success", "経費を更新しました。");
        JsonArray ids = new JsonArray();
        ids.add(e.id);
        answer.add("expenseIds", ids);
        call.ok(answer);
    }

    /** Body {id, rowVersion}. */
    private void delete(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject body = call.jsonObject();
        Seed.Expense e = expense(intOf(body, "id"));
        if (e == null || !mayDelete(user, e)) {
            call.ok(Call.result("error", "この経費は削除できません。"));
            return;
        }
        if (!text(body, "rowVersion").isEmpty() && !text(body, "rowVersion").equals(String.valueOf(e.rowVersion))) {
            call.ok(Call.result("error", "経費は他の操作で更新されています。開き直してから削除してください。"));
            return;
        }
        store.seed.expenses.remove(e);
        call.ok(Call.result("success", "経費を削除しました。"));
    }

    /** Body {targets:[expense rows]}: deletes those of them the user may delete. */
    private void deleteAll(Call call) throws IOException {
        Seed.User user = user(call);
        JsonElement targets = call.jsonObject().get("targets");
        int deleted = 0;
        if (targets != null && targets.isJsonArray()) {
            for (JsonElement target : targets.getAsJsonArray()) {
                Seed.Expense e = target.isJsonObject() ? expense(intOf(target.getAsJsonObject(), "id")) : null;
                if (e != null && mayDelete(user, e)) {
                    store.seed.expenses.remove(e);
                    deleted++;
                }
            }
        }
        call.ok(deleted == 0 ? Call.result("error", "削除できる経費がありません。")
                : Call.result("success", deleted + "件の経費を削除しました。"));
    }

    /** What makes the body unsavable, or null. */
    private String invalid(JsonObject body) {
        String type = text(body, "expenseType");
        if (!type.equals("normal") && !type.equals("transport")) {
            return "経費の種類が正しくありません。";
        }
        LocalDate date;
        try {
            date = LocalDate.parse(text(body, "paymentDate"), DATE);
        } catch (DateTimeParseException e) {
            return "利用日を正しく入力してください。";
        }
        if (date.isAfter(LocalDate.now())) {
            return "利用日に未来の日付は指定できません。";
        }
        if (text(body, "subject").trim().isEmpty()) {
            return type.equals("transport") ? "経路を選択してください。" : "支払先を入力してください。";
        }
        double amount = number(body, "paymentAmount");
        if (amount <= 0) {
            return "金額を入力してください。";
        }
        double sum = 0;
        for (String bucket : BUCKETS) {
            sum += number(body, bucket);
        }
        if (sum != amount) {
            return "金額と内訳の合計が一致していません。";
        }
        if (number(body, "cashlessRebate") > amount) {
            return "キャッシュレス還元額が金額を超えています。";
        }
        Seed.Category c = category(intOf(body, "categoryId"));
        if (c == null) {
            return "カテゴリを選択してください。";
        }
        if (!c.expenseTypes.contains(type)) {
            return "カテゴリ「" + c.name + "」は" + (type.equals("transport") ? "交通費" : "通常の経費") + "には使えません。";
        }
        JsonElement file = body.get("imageFile");
        String cacheId = file != null && file.isJsonObject() ? text(file.getAsJsonObject(), "id") : "";
        if (!cacheId.isEmpty() && !store.files.containsKey(cacheId)) {
            return "領収書の画像が見つかりません。もう一度選択してください。";
        }
        return null;
    }

    /** Copies the request's values into the expense; a new image comes as imageFile (a cache id). */
    private void write(JsonObject body, Seed.Expense e) {
        e.expenseType = text(body, "expenseType");
        e.paymentDate = text(body, "paymentDate");
        e.subject = text(body, "subject");
        e.memo = text(body, "memo");
        e.paymentAmount = number(body, "paymentAmount");
        e.tax10PaymentAmount = number(body, "tax10PaymentAmount");
        e.taxRelief8PaymentAmount = number(body, "taxRelief8PaymentAmount");
        e.nonTaxablePaymentAmount = number(body, "nonTaxablePaymentAmount");
        e.unTaxablePaymentAmount = number(body, "unTaxablePaymentAmount");
        e.tax8PaymentAmount = number(body, "tax8PaymentAmount");
        e.cashlessRebate = number(body, "cashlessRebate");
        e.categoryId = intOf(body, "categoryId");
        e.useType = bool(body, "useType") ? 1 : 0;
        e.taxableType = intOf(body, "taxableType");
        boolean transport = e.expenseType.equals("transport");
        e.fare = transport ? number(body, "fare") : 0;
        e.place = transport ? text(body, "place") : "";
        e.viaList = transport ? text(body, "viaList") : "";
        e.displayRoute = transport ? text(body, "displayRoute") : "";
        e.conditions = transport ? text(body, "conditions") : "";

        JsonElement file = body.get("imageFile");
        String cacheId = file != null && file.isJsonObject() ? text(file.getAsJsonObject(), "id") : "";
        String imageId = cacheId.isEmpty() ? text(body, "imageId") : cacheId;
        StoredFile stored = store.files.get(imageId);
        JsonElement image = body.get("image");
        e.imageId = imageId;
        e.imageMime = imageId.isEmpty() ? "" : stored != null ? stored.mime : text(body, "imageMime");
        e.image = imageId.isEmpty() ? null : image != null && image.isJsonObject() ? image.getAsJsonObject()
                : stored != null ? stored.imageItem() : e.image;
    }

    private boolean mayChange(Seed.User user, Seed.Expense e) {
        ApplicationStore.Application app = application(e);
        if (actsFor(user, e)) {
            return app == null || ApplicationStore.UNAPPLIED.equals(app.status)
                    || ApplicationStore.REMAND.equals(app.status) || ApplicationStore.TAKEBACK.equals(app.status);
        }
        return app != null && ApplicationStore.APPLIED.equals(app.status) && isApprover(user)
                && store.companyOf(store.user(e.userId)) == store.companyOf(user);
    }

    private boolean mayDelete(Seed.User user, Seed.Expense e) {
        return actsFor(user, e) && application(e) == null;
    }

    /** The owner, the proxy who registered it, or a proxy of the owner. */
    private boolean actsFor(Seed.User user, Seed.Expense e) {
        return e.userId == user.id || e.registrantId == user.id
                || user.proxyApplicationFor.contains(store.employeeOf(store.user(e.userId)).code);
    }

    private static boolean isApprover(Seed.User user) {
        return Arrays.asList(user.role.split(",")).contains("Approvaler");
    }

    /**
     * The user whose expenses a call is about: the caller, or the employee a proxyUserCode names
     * when the caller is his proxy (or an approver, who reads an applicant's history).
     */
    Seed.User ownerFor(Seed.User user, String code) {
        if (code == null || code.isEmpty() || "-1".equals(code) || code.equals(store.employeeOf(user).code)) {
            return user;
        }
        if (user.proxyApplicationFor.contains(code) || isApprover(user)) {
            for (Seed.User u : store.seed.users) {
                if (store.employeeOf(u).code.equals(code) && store.companyOf(u) == store.companyOf(user)) {
                    return u;
                }
            }
        }
        throw new ApiError(403, "この社員の経費は扱えません。");
    }

    private ApplicationStore.Application application(Seed.Expense e) {
        return store.applications.ofExpense(e.id);
    }

    private int applicationId(Seed.Expense e) {
        ApplicationStore.Application app = application(e);
        return app == null ? -1 : app.id;
    }

    Seed.Expense expense(int id) {
        for (Seed.Expense e : store.seed.expenses) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    private int nextId() {
        int max = 0;
        for (Seed.Expense e : store.seed.expenses) {
            max = Math.max(max, e.id);
        }
        return max + 1;
    }

    private static String[] reversed(String[] parts) {
        List<String> list = new ArrayList<>(Arrays.asList(parts));
        Collections.reverse(list);
        return list.toArray(new String[0]);
    }

    // ---- categories ---------------------------------------------------------------------

    Seed.Category category(int id) {
        for (Seed.Category c : store.seed.categories) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject categoryItem(Seed.Category c, double rate) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("iconType", c.iconType);
        o.addProperty("rate", rate);
        o.addProperty("postToConsumptionTax", c.postToConsumptionTax);
        return o;
    }

    private void categoryGroups(Call call) throws IOException {
        user(call);
        JsonArray data = new JsonArray();
        for (Seed.CategoryGroup g : store.seed.categoryGroups) {
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("name", g.name);
            o.addProperty("iconType", g.iconType);
            data.add(o);
        }
        JsonObject answer = Call.result("success", "");
        answer.add("data", data);
        call.ok(answer);
    }

    /** The categories an expense can take (the picker groups them by iconType). */
    private void choicesInfo(Call call) throws IOException {
        user(call);
        JsonArray categories = new JsonArray();
        for (Seed.Category c : store.seed.categories) {
            categories.add(categoryItem(c, 0));
        }
        JsonObject answer = Call.result("success", "");
        answer.add("categories", categories);
        call.ok(answer);
    }

    /** branchDesc (the payee): the categories it suggests, best first. */
    private void categorySuggests(Call call) throws IOException {
        Seed.User user = user(call);
        String payee = call.param("branchDesc");
        JsonObject answer = Call.result("success", "");
        answer.add("suggests", suggests(user, payee == null ? "" : payee));
        call.ok(answer);
    }

    /**
     * Categories of normal expenses for a payee, best first: the one the user took last time for
     * the same payee (rate 1), then those whose keywords the payee holds, rated by the share of the
     * payee the keywords cover (1 = all of it).
     */
    JsonArray suggests(Seed.User user, String payee) {
        String text = payee.trim();
        JsonArray answer = new JsonArray();
        if (text.isEmpty()) {
            return answer;
        }
        Set<Integer> taken = new LinkedHashSet<>();
        Seed.Expense last = null;
        for (Seed.Expense e : store.seed.expenses) {
            if (e.userId == user.id && e.expenseType.equals("normal") && e.subject.equals(text)
                    && category(e.categoryId) != null && (last == null || e.id > last.id)) {
                last = e;
            }
        }
        if (last != null) {
            answer.add(categoryItem(category(last.categoryId), 1));
            taken.add(last.categoryId);
        }
        List<Seed.Category> found = new ArrayList<>();
        Map<Integer, Double> rates = new HashMap<>();
        String lower = text.toLowerCase();
        for (Seed.Category c : store.seed.categories) {
            int covered = 0;
            for (String keyword : c.keywords) {
                if (lower.contains(keyword.toLowerCase())) {
                    covered += keyword.length();
                }
            }
            if (covered > 0 && c.expenseTypes.contains("normal") && !taken.contains(c.id)) {
                found.add(c);
                rates.put(c.id, Math.min(1.0, Math.round(100.0 * covered / text.length()) / 100.0));
            }
        }
        found.sort(Comparator.comparingDouble((Seed.Category c) -> rates.get(c.id)).reversed());
        for (Seed.Category c : found) {
            answer.add(categoryItem(c, rates.get(c.id)));
        }
        return answer;
    }

    /** expenseType, proxyUserCode: the category of the user's latest expense of that type (or none). */
    private void categoryLatest(Call call) throws IOException {
        Seed.User owner = ownerFor(user(call), call.param("proxyUserCode"));
        String type = call.param("expenseType") == null ? "normal" : call.param("expenseType");
        Seed.Expense last = null;
        for (Seed.Expense e : store.seed.expenses) {
            if (e.userId == owner.id && e.expenseType.equals(type) && category(e.categoryId) != null
                    && (last == null || e.id > last.id)) {
                last = e;
            }
        }
        JsonObject answer = Call.result("success", "");
        if (last != null) {
            answer.add("category", categoryItem(category(last.categoryId), 1));
        }
        call.ok(answer);
    }

    /** proxyUserCode: the places and station lists of the user's transport expenses, latest first, each once. */
    private void routeHistory(Call call) throws IOException {
        Seed.User owner = ownerFor(user(call), call.param("proxyUserCode"));
        List<Seed.Expense> transport = new ArrayList<>();
        for (Seed.Expense e : store.seed.expenses) {
            if (e.userId == owner.id && e.expenseType.equals("transport") && !e.viaList.isEmpty()) {
                transport.add(e);
            }
        }
        transport.sort(Comparator.comparingInt((Seed.Expense e) -> e.id).reversed());
        Set<String> seen = new LinkedHashSet<>();
        JsonArray result = new JsonArray();
        for (Seed.Expense e : transport) {
            if (seen.add(e.place + "\n" + e.viaList)) {
                JsonObject o = new JsonObject();
                o.addProperty("place", e.place);
                o.addProperty("viaList", e.viaList);
                result.add(o);
            }
        }
        JsonObject answer = Call.result("success", "");
        answer.add("result", result);
        call.ok(answer);
    }

    // ---- stations and fares ---------------------------------------------------------------

    /** name (the app encodes it once more): the stations whose name or reading holds it. */
    private void stations(Call call) throws IOException {
        user(call);
        String name = call.param("name") == null ? "" : call.param("name");
        if (name.contains("%")) {
            name = Call.decode(name);
        }
        JsonArray list = new JsonArray();
        for (Seed.Station s : store.seed.stations) {
            if (!name.isEmpty() && (s.name.contains(name) || s.yomi.contains(name))) {
                JsonObject o = new JsonObject();
                o.addProperty("name", s.name);
                list.add(o);
            }
        }
        JsonObject answer = Call.result("success", "");
        answer.add("resultList", list);
        call.ok(answer);
    }

    /** viaList "A:B:C", answerCount, the conditions, surchargeKind, preferredTicketOrder: candidate routes. */
    private void prices(Call call) throws IOException {
        user(call);
        String viaList = call.param("viaList") == null ? "" : call.param("viaList");
        List<String> stations = Arrays.asList(viaList.split(":"));
        for (String name : stations) {
            boolean known = false;
            for (Seed.Station s : store.seed.stations) {
                known |= s.name.equals(name);
            }
            if (!known) {
                JsonObject answer = Call.result("error", "駅「" + name + "」が見つかりません。");
                answer.add("routes", new JsonArray());
                call.ok(answer);
                return;
            }
        }
        Map<String, String> conditions = new HashMap<>();
        for (String kind : KINDS) {
            conditions.put(kind, call.param(kind));
        }
        String surcharge = call.param("surchargeKind") == null ? "free" : call.param("surchargeKind");
        RouteSearch search = new RouteSearch(store.seed.fares, conditions, "ic".equals(call.param("preferredTicketOrder")), surcharge);
        JsonArray routes = search.search(stations, Math.max(1, intParam(call, "answerCount", 5)), viaList);
        JsonObject answer = Call.result("success", routes.size() == 0 ? "経路が見つかりませんでした。" : "");
        answer.add("routes", routes);
        call.ok(answer);
    }

    // ---- accounts ---------------------------------------------------------------------------

    /** searchWord: the accounts whose code or name holds it, as data [{id, code, name}]. */
    private void kamoku(Call call) throws IOException {
        user(call);
        String word = call.param("searchWord") == null ? "" : call.param("searchWord");
        JsonArray data = new JsonArray();
        for (Seed.Kamoku k : store.seed.kamoku) {
            if (k.code.contains(word) || k.name.contains(word)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", k.id);
                o.addProperty("code", k.code);
                o.addProperty("name", k.name);
                data.add(o);
            }
        }
        JsonObject answer = Call.result("success", "");
        answer.add("data", data);
        call.ok(answer);
    }

    /** searchParentId, searchWord: the sub-accounts of that account holding the word, as childData. */
    private void hojyo(Call call) throws IOException {
        user(call);
        String word = call.param("searchWord") == null ? "" : call.param("searchWord");
        int parent = parseInt(call.param("searchParentId"));
        JsonArray data = new JsonArray();
        for (Seed.Hojyo h : store.seed.hojyo) {
            if (h.parentId == parent && (h.code.contains(word) || h.name.contains(word))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", h.id);
                o.addProperty("parentId", h.parentId);
                o.addProperty("code", h.code);
                o.addProperty("name", h.name);
                data.add(o);
            }
        }
        JsonObject answer = Call.result("success", "");
        answer.add("childData", data);
        call.ok(answer);
    }

    // ---- period check ---------------------------------------------------------------------

    /**
     * paymentDate, entryDate (the receipt image's upload date, may be ""): for a company that keeps
     * receipts as scans, the scan must follow the payment within two months and seven days
     * ("false" asks the user); otherwise, or without a scan, "true".
     */
    private void periodCheck(Call call) throws IOException {
        Seed.User user = user(call);
        LocalDate paid;
        try {
            paid = LocalDate.parse(call.param("paymentDate") == null ? "" : call.param("paymentDate"), DATE);
        } catch (DateTimeParseException e) {
            call.ok(Call.result("error", "利用日を正しく入力してください。"));
            return;
        }
        String entry = call.param("entryDate") == null ? "" : call.param("entryDate");
        String result = "true";
        String message = "";
        if (store.companyOf(user).useScannerStorageFlg && entry.length() >= 10) {
            LocalDate entered = LocalDate.parse(entry.substring(0, 10), DATE);
            if (paid.isAfter(entered)) {
                result = "false";
                message = "利用日が領収書の登録日（" + entry.substring(0, 10) + "）より後です。このまま保存しますか？";
            } else if (paid.plusMonths(2).plusDays(7).isBefore(entered)) {
                result = "false";
                message = "領収書の登録が利用日から2か月と7日を過ぎています。原本を保管してください。このまま保存しますか？";
            }
        }
        JsonObject answer = Call.result("success", message);
        answer.addProperty("result", result);
        call.ok(answer);
    }

    // ---- uploads, images and OCR --------------------------------------------------------------

    /**
     * multipart/form-data, each file part stored (ApiClient.postImage sends one, part "file"):
     * the ids, the first file's upload data, and whether the receipt reader can take it.
     */
    private void upload(Call call) throws IOException {
        Seed.User user = user(call);
        String type = call.header("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            throw new ApiError(400, "multipart/form-data required");
        }
        JsonArray ids = new JsonArray();
        StoredFile first = null;
        for (byte[][] part : parts(call.body(), boundary.group(1))) {
            String headers = new String(part[0], StandardCharsets.UTF_8);
            Matcher name = FILE_NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            Matcher mime = Pattern.compile("(?im)^Content-Type:\\s*([^\\s;]+)").matcher(headers);
            StoredFile file = StoredFile.save(store.files, user.id, name.group(1), mime.find() ? mime.group(1) : null, part[1]);
            ids.add(file.id);
            first = first == null ? file : first;
        }
        if (first == null) {
            call.ok(Call.result("error", "ファイルがありません。"));
            return;
        }
        boolean checked = first.imageItem().get("checkResult").getAsBoolean();
        JsonObject answer = Call.result("success", checked ? "" : "画像を読み取れませんでした。ファイルを確認してください。");
        answer.add("ids", ids);
        answer.addProperty("ocrPermission", first.readable);
        answer.addProperty("ocrMessage", first.readable ? "領収書の内容を読み取って入力しますか？" : "");
        answer.add("image", first.imageItem());
        call.ok(answer);
    }

    /** The parts of a multipart body, each {header bytes, content bytes}. */
    private static List<byte[][]> parts(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<byte[][]> parts = new ArrayList<>();
        int start = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        while (start >= 0) {
            int from = start + delimiter.length - 2;
            if (from + 2 <= body.length && body[from] == '-' && body[from + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            int end = indexOf(body, delimiter, Math.max(headerEnd, from));
            if (headerEnd < 0 || end < 0) {
                break;
            }
            parts.add(new byte[][]{Arrays.copyOfRange(body, from, headerEnd), Arrays.copyOfRange(body, headerEnd + 4, end)});
            start = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The stored file's bytes, with its type. */
    private void image(Call call) throws IOException {
        user(call);
        StoredFile file = store.files.get(call.pathParam(0));
        if (file == null) {
            throw new ApiError(404, "画像が見つかりません。");
        }
        call.sendBytes(200, file.mime, file.bytes);
    }

    /** id (a stored file): what the OCR stand-in reads of it. */
    private void ocr(Call call) throws IOException {
        Seed.User user = user(call);
        StoredFile file = store.files.get(call.param("id") == null ? "" : call.param("id"));
        call.ok(OcrStandIn.read(file, payee -> suggests(user, payee)));
    }

    // ---- values -------------------------------------------------------------------------------

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static int intParam(Call call, String name, int otherwise) {
        String v = call.param(name);
        return v == null || v.isEmpty() ? otherwise : parseInt(v);
    }

    /** A member as text; "" when absent or null. */
    private static String text(JsonObject o, String key) {
        String s = string(o, key);
        return s == null ? "" : s;
    }

    private static double number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? 0 : e.getAsDouble();
    }

    private static int intOf(JsonObject o, String key) {
        return (int) number(o, key);
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }
}
