package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.ixsalia.vis.expenses.stubserver.ApplicationStore.Application;
import jp.ixsalia.vis.expenses.stubserver.ApplicationStore.BodyItem;
import jp.ixsalia.vis.expenses.stubserver.ApplicationStore.Step;

/**
 * The applicant's side of applications (claims): the list, the forms to start from, the form
 * built from its template (create), recalculation (calc), save, the routes to choose, apply,
 * take-back, withdraw, delete and the detail. The model is ApplicationStore.
 *
 * Body values: dates yyyy/MM/dd, date-times yyyy/MM/dd HH:mm, amounts plain digits, pickers
 * {"code","name"}, allowance rows (kind 23) {"name","amount","edited"}, attachments (kind 8)
 * [{"id","name","mime","cache","deleted"}] with ids of Store.files. Header values travel as body
 * items of id 0 with reserveIds 1001..1011 and are built from the applicant on the way out.
 */
final class ApplicationHandlers extends Area {

    private static final int PAGE_SIZE = 20;

    ApplicationHandlers(Store store) {
        super(store);
    }

    @Override
    void register(Router router) {
        router.get("/api/v5/application/get", call -> list(call, false));
        router.get("/api/v5/application/wf/applications", call -> list(call, true));
        router.post("/api/v5/application/getApplication", this::selectInfo);
        router.get("/api/v5/application/subsequentinfo", this::subsequentInfo);
        router.post("/api/v5/application/create", this::create);
        router.post("/api/v5/application/calc", this::calc);
        router.post("/api/v5/application/save", this::save);
        router.post("/api/v5/application/approvalRoutes", this::approvalRoutes);
        router.post("/api/v5/application/apply", this::apply);
        router.post("/api/v5/application/applywithattachment", this::apply);
        router.post("/api/v5/application/takebackall", this::takeback);
        router.post("/api/v5/application/withdrawall", this::withdraw);
        router.post("/api/v5/application/deleteall", this::deleteAll);
        router.get("/api/v5/application/workflow", this::workflow);
        router.get("/api/v5/application/{id}", this::detail);
    }

    // ---- who ----------------------------------------------------------------------------

    /** The user of an employee code; null when none. */
    Seed.User userOfCode(String code) {
        for (Seed.User u : store.seed.users) {
            if (store.employeeOf(u).code.equals(code)) {
                return u;
            }
        }
        return null;
    }

    /**
     * The applicant a call acts for: the signed-in user, or with proxyUserCode the user of that
     * employee code, whose applications the signed-in user may make (proxyApplicationFor).
     */
    private Seed.User applicant(Seed.User user, String proxyUserCode) {
        if (proxyUserCode == null || proxyUserCode.isEmpty() || proxyUserCode.equals(store.employeeOf(user).code)) {
            return user;
        }
        Seed.User target = userOfCode(proxyUserCode);
        if (target == null || !user.proxyApplicationFor.contains(proxyUserCode)) {
            throw new ApiError(403, "代理申請の権限がありません。");
        }
        return target;
    }

    /** The application of the id, which the user may act on as its applicant (or his proxy). */
    private Application own(Seed.User user, int id) {
        Application app = store.applications.get(id);
        if (app == null || !mayApply(user, app)) {
            return null;
        }
        return app;
    }

    private boolean mayApply(Seed.User user, Application app) {
        String code = store.employeeOf(store.user(app.userId)).code;
        return app.userId == user.id || user.proxyApplicationFor.contains(code) || user.skipFor.contains(code);
    }

    // ---- list ---------------------------------------------------------------------------

    /**
     * pageNo, pageSize, searchType ("" all, unapplied, remand, applied / approving, approved,
     * preliminary, denial, withdraw, takeback), searchWord (title or number). The workflow path
     * serves companies using the workflow, the other path the others; the wrong one answers
     * "wferror" (the company's setting changed since sign-in).
     */
    private void list(Call call, boolean workflow) throws IOException {
        Seed.User user = user(call);
        if (store.companyOf(user).useWorkflowFlg != workflow) {
            call.ok(Call.result("wferror", "ワークフロー連携の設定が変更されました。"));
            return;
        }
        call.ok(list(user, call));
    }

    /** The list answer of the user's applications (also the proxy list's, for the user acted for). */
    JsonObject list(Seed.User user, Call call) {
        String type = call.param("searchType") == null ? "" : call.param("searchType");
        String word = call.param("searchWord");
        int pageNo = Math.max(1, intParam(call, "pageNo", 1));
        int pageSize = Math.max(1, intParam(call, "pageSize", PAGE_SIZE));

        JsonObject info = new JsonObject();
        Map<String, Integer> counts = new HashMap<>();
        Map<String, Double> amounts = new HashMap<>();
        List<Application> hits = new ArrayList<>();
        for (Application app : store.applications.of(user.id)) {
            String key = app.status;
            counts.merge(key, 1, Integer::sum);
            amounts.merge(key, app.amount, Double::sum);
            counts.merge("all", 1, Integer::sum);
            amounts.merge("all", app.amount, Double::sum);
            if (form(app).preliminary) {
                counts.merge("preliminary", 1, Integer::sum);
                amounts.merge("preliminary", app.amount, Double::sum);
            }
            if (matches(app, type) && (word == null || word.isEmpty()
                    || app.title.contains(word) || app.applicationNo.contains(word))) {
                hits.add(app);
            }
        }
        for (String key : new String[]{"all", "unapplied", "applied", "approved", "remand", "denial", "takeback",
                "withdraw", "preliminary"}) {
            info.addProperty(key + "Count", counts.getOrDefault(key, 0));
            info.addProperty(key + "Amount", amounts.getOrDefault(key, 0d));
        }
        info.addProperty("approvingCount", counts.getOrDefault(ApplicationStore.APPLIED, 0));
        info.addProperty("approvingAmount", amounts.getOrDefault(ApplicationStore.APPLIED, 0d));

        JsonArray data = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(hits.size(), pageNo * pageSize); i++) {
            data.add(listItem(hits.get(i), i + 1));
        }
        JsonObject answer = Call.result("success", "");
        answer.addProperty("pageNo", pageNo);
        answer.addProperty("rows", hits.size());
        answer.addProperty("pages", Math.max(1, (hits.size() + pageSize - 1) / pageSize));
        answer.add("info", info);
        answer.add("forms", formInfos());
        answer.add("data", data);
        return answer;
    }

    private boolean matches(Application app, String type) {
        switch (type) {
            case "":
            case "all":
                return true;
            case "approving":
                return ApplicationStore.APPLIED.equals(app.status);
            case "preliminary":
                return form(app).preliminary;
            default:
                return type.equals(app.status);
        }
    }

    private JsonObject listItem(Application app, int row) {
        JsonObject item = new JsonObject();
        item.addProperty("id", app.id);
        item.addProperty("row", row);
        item.addProperty("applicationNo", app.applicationNo);
        item.addProperty("title", app.title);
        item.addProperty("status", app.status);
        item.addProperty("displyStatus", ApplicationStore.displayStatus(app));
        // ApplicationItem.filingDate is a java.sql.Date, which plain Gson reads as "MMM d, yyyy".
        item.addProperty("filingDate", listDate(app.applicationDate != null ? app.applicationDate : app.filingDate));
        item.addProperty("amount", app.amount);
        item.addProperty("note", app.note);
        item.add("availableAction", strings(ApplicationStore.applicantActions(app)));
        item.addProperty("managementFormId", app.managementFormId);
        item.addProperty("preliminary", form(app).preliminary);
        item.addProperty("rowVersion", String.valueOf(app.rowVersion));
        return item;
    }

    static String listDate(String date) {
        try {
            Date d = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).parse(date);
            return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(d);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    private JsonArray formInfos() {
        JsonArray forms = new JsonArray();
        for (Seed.Form form : store.seed.forms) {
            JsonObject f = new JsonObject();
            f.addProperty("id", form.id);
            f.addProperty("code", form.code);
            f.addProperty("name", form.name);
            f.addProperty("preliminary", form.preliminary);
            f.addProperty("explanation", form.explanation);
            f.addProperty("templateFormId", form.templateFormId);
            f.addProperty("managementFormId", form.managementFormId);
            f.addProperty("rowVersion", "1");
            f.addProperty("maxExpenseCount", form.maxExpenseCount);
            f.addProperty("version", 1);
            forms.add(f);
        }
        return forms;
    }

    // ---- forms to start from ------------------------------------------------------------

    /**
     * Body: one selected-expenses object, or an array of them (expenses chosen on the expense
     * list). Answers the forms and the applicant's preliminary applications; an approved one not
     * yet followed by a subsequent application has definitive 0.
     */
    private void selectInfo(Call call) throws IOException {
        Seed.User applicant = applicant(user(call), call.param("proxyUserCode"));
        call.json();
        JsonArray data = new JsonArray();
        for (Application app : store.applications.of(applicant.id)) {
            if (!form(app).preliminary) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", app.id);
            item.addProperty("applicationNo", app.applicationNo);
            item.addProperty("title", app.title);
            item.addProperty("amount", app.amount);
            item.addProperty("filingDate", app.applicationDate != null ? app.applicationDate : app.filingDate);
            item.addProperty("status", app.status);
            item.addProperty("preliminary", true);
            item.addProperty("definitive", app.subsequentId > 0 ? 1 : 0);
            item.addProperty("managementFormId", app.managementFormId);
            data.add(item);
        }
        JsonObject answer = Call.result("success", "");
        answer.add("data", data);
        answer.add("forms", formInfos());
        call.ok(answer);
    }

    /** managementFormId of a preliminary form → the form of its subsequent application. */
    private void subsequentInfo(Call call) throws IOException {
        user(call);
        Seed.Form form = store.applications.form(intParam(call, "managementFormId", 0));
        Seed.Form next = form == null ? null : store.applications.form(form.subsequentManagementFormId);
        if (next == null) {
            throw new ApiError(404, "事後申請の様式がありません。");
        }
        JsonObject info = new JsonObject();
        info.addProperty("formId", next.id);
        info.addProperty("managementFormId", next.managementFormId);
        JsonObject answer = Call.result("success", "");
        answer.add("info", info);
        call.ok(answer);
    }

    // ---- create / calc ------------------------------------------------------------------

    /**
     * {id, preliminaryId, managementFormId, proxyUserCode, expenses:[ids], body?}: the form of the
     * template with one body item a field, filled from the stored draft (id), the approved
     * preliminary application (preliminaryId) and the posted body, then from the expenses
     * (totals, term, payee) and the formulas. Nothing is stored.
     */
    private void create(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject req = call.jsonObject();
        Seed.User applicant = applicant(user, string(req, "proxyUserCode"));
        Application saved = req.has("id") ? own(applicant, req.get("id").getAsInt()) : null;
        int formId = saved != null ? saved.managementFormId : intOf(req, "managementFormId");
        Seed.Form form = store.applications.form(formId);
        if (form == null) {
            throw new ApiError(404, "申請書の様式がありません。");
        }

        Application draft = new Application();
        draft.userId = applicant.id;
        draft.proxyUserId = applicant == user ? 0 : user.id;
        draft.managementFormId = formId;
        draft.title = "";
        if (saved != null) {
            draft.id = saved.id;
            draft.applicationNo = saved.applicationNo;
            draft.title = saved.title;
            draft.status = saved.status;
            draft.filingDate = saved.filingDate;
            draft.applicationDate = saved.applicationDate;
            draft.preliminaryId = saved.preliminaryId;
            draft.rowVersion = saved.rowVersion;
            draft.body = copy(saved.body);
        }
        int preliminaryId = intOf(req, "preliminaryId");
        Application preliminary = preliminaryId > 0 ? own(applicant, preliminaryId) : null;
        if (preliminary != null) {
            draft.preliminaryId = preliminary.id;
            if (saved == null) {
                draft.title = preliminary.title;
                fillFromPreliminary(draft, form, preliminary);
            }
        }
        if (req.has("body") && req.get("body").isJsonArray()) {
            readBody(draft, form, req.getAsJsonArray("body"));
        }
        for (long id : longs(req.get("expenses"))) {
            Seed.Expense expense = expense(id);
            if (expense != null && expense.userId == applicant.id && !draft.expenseIds.contains(id)) {
                draft.expenseIds.add(id);
            }
        }
        compute(form, draft.body, draft.expenseIds, true);

        JsonObject answer = detailJson(draft, true);
        if (saved == null) {
            answer.remove("rowVersion");
            answer.add("availableAction", strings(java.util.Arrays.asList("Application")));
        }
        call.ok(answer);
    }

    /**
     * The whole form as the screen holds it; answers it with the body recomputed (expense totals,
     * allowance days and amounts, totals, formulas) and the expenses echoed. Nothing is stored.
     */
    void calc(Call call) throws IOException {
        user(call);
        JsonObject req = call.jsonObject();
        Seed.Form form = store.applications.form(intOf(req, "managementFormId"));
        if (form == null) {
            throw new ApiError(404, "申請書の様式がありません。");
        }
        List<BodyItem> body = bodyOf(req.getAsJsonArray("body"));
        List<Long> expenseIds = new ArrayList<>();
        if (req.has("expenses") && req.get("expenses").isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray("expenses")) {
                expenseIds.add(e.getAsJsonObject().get("id").getAsLong());
            }
        }
        compute(form, body, expenseIds, false);
        JsonObject answer = req.deepCopy();
        answer.addProperty("status", "success");
        answer.addProperty("message", "");
        answer.add("body", Call.GSON.toJsonTree(body));
        call.ok(answer);
    }

    /** Values of the preliminary application copied into the fields of the same name or reserveId. */
    private void fillFromPreliminary(Application draft, Seed.Form form, Application preliminary) {
        Seed.Form from = form(preliminary);
        for (Seed.FormField target : form.fields) {
            for (Seed.FormField source : from.fields) {
                boolean same = target.reserveId != 0 ? target.reserveId == source.reserveId
                        : source.reserveId == 0 && source.name.equals(target.name) && source.kind == target.kind;
                String value = ApplicationStore.value(preliminary, source.id, source.reserveId);
                if (same && value != null) {
                    put(draft.body, target.id, target.reserveId, value);
                }
            }
        }
    }

    /** The posted body: field values by id + reserveId, and 1007 / 1008 / 1009 from the header items. */
    void readBody(Application app, Seed.Form form, JsonArray body) {
        for (BodyItem item : bodyOf(body)) {
            if (item.id == 0) {
                if (item.reserveId == 1007) {
                    app.applicationDate = emptyToNull(item.value);
                } else if (item.reserveId == 1008 && item.value != null) {
                    app.title = item.value;
                } else if (item.reserveId == 1009) {
                    app.deadlineDate = emptyToNull(item.value);
                }
                continue;
            }
            for (Seed.FormField field : form.fields) {
                if (field.id == item.id && field.reserveId == item.reserveId) {
                    put(app.body, item.id, item.reserveId, item.value);
                }
            }
        }
    }

    private static List<BodyItem> bodyOf(JsonArray array) {
        List<BodyItem> body = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                JsonObject o = e.getAsJsonObject();
                body.add(new BodyItem(intOf(o, "id"), intOf(o, "reserveId"), string(o, "value")));
            }
        }
        return body;
    }

    /**
     * Recomputes the body of a form: with fromExpenses, the expense-derived values (2010 total,
     * 2024-2026 and 2028 tax breakdown, 2038 rebate, 2015/2016 first and last payment date, 2017
     * payment date, 2002 payee when empty); then allowance days (2041 from 2044/2045), allowance
     * rows (kind 23, per day × days unless edited), 2046 allowance total, 2023 grand total, 2027
     * (the expenses' and the allowances' non-taxable share) and the formula fields (kind 20).
     * Every field gets a body item.
     */
    void compute(Seed.Form form, List<BodyItem> body, List<Long> expenseIds, boolean fromExpenses) {
        for (Seed.FormField field : form.fields) {
            if (find(body, field.id, field.reserveId) == null) {
                body.add(new BodyItem(field.id, field.reserveId, ""));
            }
        }
        if (fromExpenses && form.maxExpenseCount > 0) {
            double total = 0, tax10 = 0, relief8 = 0, nonTaxable = 0, tax8 = 0, rebate = 0;
            String first = null, last = null, subject = null;
            for (long id : expenseIds) {
                JsonObject e = expenseItem(id);
                if (e == null) {
                    continue;
                }
                total += num(e, "paymentAmount");
                tax10 += num(e, "tax10PaymentAmount");
                relief8 += num(e, "taxRelief8PaymentAmount");
                nonTaxable += num(e, "nonTaxablePaymentAmount");
                tax8 += num(e, "tax8PaymentAmount");
                rebate += num(e, "cashlessRebate");
                String date = string(e, "paymentDate");
                if (date != null && (first == null || date.compareTo(first) < 0)) {
                    first = date;
                }
                if (date != null && (last == null || date.compareTo(last) > 0)) {
                    last = date;
                }
                if (subject == null) {
                    subject = string(e, "subject");
                }
            }
            setReserve(form, body, 2010, amount(total));
            setReserve(form, body, 2024, amount(tax10));
            setReserve(form, body, 2025, amount(relief8));
            setReserve(form, body, 2026, amount(nonTaxable));
            setReserve(form, body, 2028, amount(tax8));
            setReserve(form, body, 2038, amount(rebate));
            setReserve(form, body, 2015, first == null ? "" : first);
            setReserve(form, body, 2016, last == null ? "" : last);
            setReserve(form, body, 2017, last == null ? "" : last);
            BodyItem payee = reserve(form, body, 2002);
            if (payee != null && (payee.value == null || payee.value.isEmpty()) && subject != null) {
                payee.value = subject;
            }
        }

        int days = allowanceDays(value(form, body, 2044), value(form, body, 2045));
        if (days > 0) {
            setReserve(form, body, 2041, String.valueOf(days));
        }
        days = (int) parse(value(form, body, 2041));
        double allowanceTotal = 0;
        for (Seed.FormField field : form.fields) {
            if (field.kind != 23) {
                continue;
            }
            BodyItem item = find(body, field.id, field.reserveId);
            JsonObject row = item.value != null && item.value.startsWith("{")
                    ? JsonParser.parseString(item.value).getAsJsonObject() : new JsonObject();
            boolean edited = row.has("edited") && !row.get("edited").isJsonNull() && row.get("edited").getAsBoolean();
            double rowAmount = edited ? parse(string(row, "amount")) : field.perDay * days;
            row.addProperty("name", amount(field.perDay) + "円 × " + days + "日");
            row.addProperty("amount", amount(rowAmount));
            row.addProperty("edited", edited);
            item.value = row.toString();
            allowanceTotal += rowAmount;
        }
        setReserve(form, body, 2046, amount(allowanceTotal));
        double allowances = allowanceTotal + parse(value(form, body, 2014));
        setReserve(form, body, 2023, amount(parse(value(form, body, 2010)) + allowances));
        // 2027 (不課税) holds the expenses' share and the allowances, so 2023 equals the breakdown 2024-2028.
        double unTaxable = allowances;
        for (long id : expenseIds) {
            Seed.Expense e = expense(id);
            unTaxable += e == null ? 0 : e.unTaxablePaymentAmount;
        }
        setReserve(form, body, 2027, amount(unTaxable));

        for (Seed.FormField field : form.fields) {
            if (field.kind == 20 && field.options != null && field.options.has("fourArithmetic")) {
                find(body, field.id, field.reserveId).value = formula(form, body, field.options.getAsJsonObject("fourArithmetic"));
            }
        }
    }

    /**
     * Formula nodes in order, each applied to the running result by its operation (+ - * /, empty
     * = the first): nodeType "field" (the value of fieldId, or of reserveId), "value" (a
     * constant). The result is rounded to decimalPointPlace places (decimalPointOperation 0 half
     * up, 1 down, 2 up).
     */
    private String formula(Seed.Form form, List<BodyItem> body, JsonObject arithmetic) {
        BigDecimal result = BigDecimal.ZERO;
        for (JsonElement e : arithmetic.getAsJsonArray("formula")) {
            JsonObject node = e.getAsJsonObject();
            BigDecimal v;
            if ("field".equals(string(node, "nodeType"))) {
                int fieldId = intOf(node, "fieldId");
                int reserveId = intOf(node, "reserveId");
                v = BigDecimal.valueOf(parse(fieldId != 0 ? fieldValue(form, body, fieldId) : value(form, body, reserveId)));
            } else {
                v = BigDecimal.valueOf(parse(string(node, "value")));
            }
            String op = string(node, "operation");
            if (op == null || op.isEmpty()) {
                result = v;
            } else if (op.equals("+")) {
                result = result.add(v);
            } else if (op.equals("-")) {
                result = result.subtract(v);
            } else if (op.equals("*")) {
                result = result.multiply(v);
            } else if (op.equals("/")) {
                result = v.signum() == 0 ? BigDecimal.ZERO : result.divide(v, 10, RoundingMode.HALF_UP);
            }
        }
        int places = intOf(arithmetic, "decimalPointPlace");
        int operation = intOf(arithmetic, "decimalPointOperation");
        RoundingMode mode = operation == 1 ? RoundingMode.DOWN : operation == 2 ? RoundingMode.UP : RoundingMode.HALF_UP;
        return result.setScale(places, mode).stripTrailingZeros().toPlainString();
    }

    /** Days from the date of "from" to the date of "to", both counted; 0 when either is missing. */
    private static int allowanceDays(String from, String to) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
            long a = f.parse(from.substring(0, 10)).getTime();
            long b = f.parse(to.substring(0, 10)).getTime();
            return b < a ? 0 : (int) ((b - a) / 86400000L) + 1;
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    private static BodyItem find(List<BodyItem> body, int id, int reserveId) {
        for (BodyItem item : body) {
            if (item.id == id && item.reserveId == reserveId) {
                return item;
            }
        }
        return null;
    }

    private static void put(List<BodyItem> body, int id, int reserveId, String value) {
        BodyItem item = find(body, id, reserveId);
        if (item == null) {
            body.add(new BodyItem(id, reserveId, value));
        } else {
            item.value = value;
        }
    }

    /** The body item of the form's field with this reserveId; null when the form has none. */
    private static BodyItem reserve(Seed.Form form, List<BodyItem> body, int reserveId) {
        for (Seed.FormField field : form.fields) {
            if (field.reserveId == reserveId) {
                return find(body, field.id, reserveId);
            }
        }
        return null;
    }

    private static void setReserve(Seed.Form form, List<BodyItem> body, int reserveId, String value) {
        BodyItem item = reserve(form, body, reserveId);
        if (item != null) {
            item.value = value;
        }
    }

    private static String value(Seed.Form form, List<BodyItem> body, int reserveId) {
        BodyItem item = reserve(form, body, reserveId);
        return item == null ? null : item.value;
    }

    private static String fieldValue(Seed.Form form, List<BodyItem> body, int fieldId) {
        for (Seed.FormField field : form.fields) {
            if (field.id == fieldId) {
                BodyItem item = find(body, field.id, field.reserveId);
                return item == null ? null : item.value;
            }
        }
        return null;
    }

    /** A number of a body value ("¥1,200" → 1200); 0 when none. */
    private static double parse(String s) {
        if (s == null) {
            return 0;
        }
        try {
            String t = s.replace("¥", "").replace(",", "").trim();
            return t.isEmpty() ? 0 : Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String amount(double v) {
        return BigDecimal.valueOf(v).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    private static List<BodyItem> copy(List<BodyItem> body) {
        List<BodyItem> list = new ArrayList<>();
        for (BodyItem item : body) {
            list.add(new BodyItem(item.id, item.reserveId, item.value));
        }
        return list;
    }

    // ---- save / apply -------------------------------------------------------------------

    /**
     * Stores a draft: new (id 0) or the applicant's editable one (unapplied, remand, takeback) of
     * the same rowVersion; its body, attachments and expenses. Answers {applicationId, rowVersion}.
     */
    private void save(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject req = call.jsonObject();
        Object stored = store(user, req);
        if (stored instanceof String) {
            call.ok(Call.result("error", (String) stored));
            return;
        }
        Application app = (Application) stored;
        JsonObject answer = Call.result("success", "保存しました。");
        answer.addProperty("applicationId", app.id);
        answer.addProperty("rowVersion", String.valueOf(app.rowVersion));
        call.ok(answer);
    }

    /**
     * The application as posted (stored as by save), put on the chosen route: status applied.
     * The memo comes as note (form screen) or comment (list). applywithattachment posts the same
     * as the multipart part "data".
     */
    private void apply(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject req = call.path.toLowerCase().endsWith("applywithattachment") ? multipartData(call) : call.jsonObject();
        Seed.ApprovalRoute route = store.applications.route(intOf(req, "approvalRouteId"));
        Seed.User applicant = applicant(user, string(req, "proxyUserCode"));
        if (route == null || !routes(applicant, intOf(req, "managementFormId")).contains(route)) {
            call.ok(Call.result("error", "承認ルートを選択してください。"));
            return;
        }
        String missing = missingRequired(req);
        if (missing != null) {
            call.ok(Call.result("error", missing + "を入力してください。"));
            return;
        }
        Object stored = store(user, req);
        if (stored instanceof String) {
            call.ok(Call.result("error", (String) stored));
            return;
        }
        Application app = (Application) stored;
        boolean again = ApplicationStore.REMAND.equals(app.status);
        String memo = string(req, "note") != null && !string(req, "note").isEmpty() ? string(req, "note") : string(req, "comment");
        app.note = memo;
        if (app.applicationDate == null) {
            app.applicationDate = ApplicationStore.today();
        }
        store.applications.startRoute(app, route.id);
        app.reapplied = again;
        ApplicationStore.touch(app);
        call.ok(Call.result("success", "申請しました。"));
    }

    /** The first required value of a posted application left empty (its name); null when all are filled. */
    private String missingRequired(JsonObject req) {
        Application posted = new Application();
        posted.managementFormId = intOf(req, "managementFormId");
        Application stored = store.applications.get(intOf(req, "id"));
        if (stored != null) {
            posted.managementFormId = stored.managementFormId;
            posted.title = stored.title;
        }
        if (string(req, "title") != null && !string(req, "title").isEmpty()) {
            posted.title = string(req, "title");
        }
        Seed.Form form = form(posted);
        if (form == null) {
            return null;
        }
        readBody(posted, form, req.getAsJsonArray("body"));
        if (posted.title == null || posted.title.isEmpty()) {
            return "件名";
        }
        for (Seed.FormField field : form.fields) {
            String v = ApplicationStore.value(posted, field.id, field.reserveId);
            if (field.required && (v == null || v.isEmpty())) {
                return field.name;
            }
        }
        return null;
    }

    /**
     * Stores a posted application (save / apply): the Application, or the refusal message. The
     * body's header items give title, application and deadline dates; kind-8 values are kept
     * without the removed files and with the uploaded ones made permanent; the expenses are linked
     * (and taken off any other live application).
     */
    private Object store(Seed.User user, JsonObject req) {
        Seed.User applicant = applicant(user, string(req, "proxyUserCode"));
        int id = intOf(req, "id");
        Application app;
        Seed.Form form;
        if (id > 0) {
            app = own(applicant, id);
            if (app == null) {
                return "申請書が見つかりません。";
            }
            String rowVersion = string(req, "rowVersion");
            if (rowVersion != null && !rowVersion.equals(String.valueOf(app.rowVersion))) {
                return "申請書は他の操作で更新されています。開き直してから操作してください。";
            }
            if (!ApplicationStore.applicantActions(app).contains("Application")) {
                return "この申請書は変更できません。";
            }
            form = form(app);
        } else {
            form = store.applications.form(intOf(req, "managementFormId"));
            if (form == null) {
                return "申請書の様式がありません。";
            }
            app = store.applications.create(applicant.id, applicant == user ? 0 : user.id, form.managementFormId);
        }
        if (string(req, "title") != null && !string(req, "title").isEmpty()) {
            app.title = string(req, "title");
        }
        readBody(app, form, req.getAsJsonArray("body"));
        for (Seed.FormField field : form.fields) {
            if (field.kind == 8) {
                BodyItem item = find(app.body, field.id, field.reserveId);
                if (item != null) {
                    item.value = keptAttachments(item.value);
                }
            }
        }
        List<Long> expenseIds = new ArrayList<>();
        if (req.has("expenses") && req.get("expenses").isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray("expenses")) {
                long expenseId = e.getAsJsonObject().get("id").getAsLong();
                Seed.Expense expense = expense(expenseId);
                if (expense != null && expense.userId == applicant.id && !expenseIds.contains(expenseId)) {
                    expenseIds.add(expenseId);
                }
            }
        }
        linkExpenses(app, expenseIds);
        int preliminaryId = intOf(req, "preliminaryId");
        Application preliminary = preliminaryId > 0 ? own(applicant, preliminaryId) : null;
        if (preliminary != null && (preliminary.subsequentId == 0 || preliminary.subsequentId == app.id)) {
            app.preliminaryId = preliminary.id;
            preliminary.subsequentId = app.id;
        }
        compute(form, app.body, app.expenseIds, true);
        app.amount = amountOf(app);
        ApplicationStore.touch(app);
        return app;
    }

    /** Attachment list JSON: items marked deleted dropped, the rest kept as stored (cache false). */
    private String keptAttachments(String value) {
        if (value == null || !value.trim().startsWith("[")) {
            return "[]";
        }
        JsonArray kept = new JsonArray();
        for (JsonElement e : JsonParser.parseString(value).getAsJsonArray()) {
            JsonObject file = e.getAsJsonObject();
            if (file.has("deleted") && file.get("deleted").getAsBoolean()) {
                continue;
            }
            StoredFile stored = store.files.get(string(file, "id"));
            if (stored != null) {
                if (string(file, "name") == null || string(file, "name").isEmpty()) {
                    file.addProperty("name", stored.name);
                }
                file.addProperty("mime", stored.mime);
            }
            file.addProperty("cache", false);
            file.addProperty("deleted", false);
            kept.add(file);
        }
        return kept.toString();
    }

    /** Total of the application: 2023, else 2010, else a formula / amount field, else the expenses. */
    double amountOf(Application app) {
        Seed.Form form = form(app);
        for (int reserveId : new int[]{2023, 2010}) {
            String v = value(form, app.body, reserveId);
            if (v != null) {
                return parse(v);
            }
        }
        for (Seed.FormField field : form.fields) {
            if (field.kind == 20 || field.kind == 14) {
                return parse(ApplicationStore.value(app, field.id, field.reserveId));
            }
        }
        double sum = 0;
        for (long id : app.expenseIds) {
            JsonObject e = expenseItem(id);
            sum += e == null ? 0 : num(e, "paymentAmount");
        }
        return sum;
    }

    /** Routes of the applicant's company serving the form. */
    private List<Seed.ApprovalRoute> routes(Seed.User applicant, int managementFormId) {
        List<Seed.ApprovalRoute> list = new ArrayList<>();
        for (Seed.ApprovalRoute route : store.seed.approvalRoutes) {
            if (route.companyId == store.companyOf(applicant).id
                    && (route.managementFormIds.isEmpty() || route.managementFormIds.contains(managementFormId))) {
                list.add(route);
            }
        }
        return list;
    }

    /** Body: the application (GetApplicationResponseDto); answers the routes it may take. */
    private void approvalRoutes(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject req = call.jsonObject();
        List<Seed.ApprovalRoute> routes = routes(applicant(user, string(req, "proxyUserCode")), intOf(req, "managementFormId"));
        JsonArray data = new JsonArray();
        for (Seed.ApprovalRoute route : routes) {
            JsonObject r = new JsonObject();
            r.addProperty("id", route.id);
            r.addProperty("name", route.name);
            r.addProperty("code", route.code);
            r.addProperty("rowVersion", "1");
            r.addProperty("controlPageNo", 1);
            r.addProperty("searchCount", String.valueOf(routes.size()));
            r.addProperty("allCount", String.valueOf(routes.size()));
            data.add(r);
        }
        JsonObject answer = Call.result("success", "");
        answer.add("data", data);
        call.ok(answer);
    }

    // ---- take back / withdraw / delete --------------------------------------------------

    private interface TargetAction {
        /** The refusal message for the application, or null when done. */
        String run(Application app);
    }

    /** {targets:[{id (or Id), rowVersion}]}: the action on each; one refusal answers error. */
    private void targets(Call call, String done, TargetAction action) throws IOException {
        Seed.User applicant = applicant(user(call), call.param("proxyUserCode"));
        JsonObject req = call.jsonObject();
        String refusal = null;
        int count = 0;
        for (JsonElement e : req.getAsJsonArray("targets")) {
            JsonObject t = e.getAsJsonObject();
            Application app = own(applicant, t.has("id") ? intOf(t, "id") : intOf(t, "Id"));
            String result;
            if (app == null) {
                result = "申請書が見つかりません。";
            } else if (string(t, "rowVersion") != null && !string(t, "rowVersion").equals(String.valueOf(app.rowVersion))) {
                result = "申請書は他の操作で更新されています。開き直してから操作してください。";
            } else {
                result = action.run(app);
            }
            if (result == null) {
                count++;
            } else if (refusal == null) {
                refusal = result;
            }
        }
        call.ok(refusal != null ? Call.result("error", refusal) : Call.result("success", count + "件" + done));
    }

    private void takeback(Call call) throws IOException {
        targets(call, "の申請を引き戻しました。", app -> {
            if (!ApplicationStore.applicantActions(app).contains("TakeBack")) {
                return "承認が始まった申請書は引き戻せません。";
            }
            ApplicationStore.leaveRoute(app, ApplicationStore.TAKEBACK);
            ApplicationStore.touch(app);
            return null;
        });
    }

    private void withdraw(Call call) throws IOException {
        targets(call, "の申請を取り下げました。", app -> {
            if (!ApplicationStore.applicantActions(app).contains("Withdraw")) {
                return "この申請書は取り下げられません。";
            }
            ApplicationStore.leaveRoute(app, ApplicationStore.WITHDRAW);
            linkExpenses(app, new ArrayList<>());
            ApplicationStore.touch(app);
            return null;
        });
    }

    private void deleteAll(Call call) throws IOException {
        targets(call, "の申請書を削除しました。", app -> {
            if (!ApplicationStore.applicantActions(app).contains("Delete")) {
                return "この申請書は削除できません。";
            }
            linkExpenses(app, new ArrayList<>());
            store.applications.delete(app);
            return null;
        });
    }

    // ---- detail -------------------------------------------------------------------------

    /** GET application/{id}?proxyUserCode=: the applicant's (or his proxy's) application. */
    private void detail(Call call) throws IOException {
        Seed.User user = user(call);
        int id;
        try {
            id = Integer.parseInt(call.pathParam(0));
        } catch (NumberFormatException e) {
            throw new ApiError(404, "申請書が見つかりません。");
        }
        answerDetail(call, user, id);
    }

    /**
     * GET application/workflow?TenantId&ApplicationId&proxyUserCode: the detail of a workflow link.
     * The app sends the link's key as TenantId: "wf-app-<id>" names the application; otherwise
     * TenantId is the user's tenant and ApplicationId the application.
     */
    private void workflow(Call call) throws IOException {
        Seed.User user = user(call);
        String key = call.param("TenantId") == null ? "" : call.param("TenantId");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("wf-app-(\\d+)").matcher(key);
        int id;
        if (m.matches()) {
            id = Integer.parseInt(m.group(1));
        } else if (store.companyOf(user).tenantId.equals(key)) {
            id = intParam(call, "ApplicationId", 0);
        } else {
            throw new ApiError(404, "申請書が見つかりません。");
        }
        answerDetail(call, user, id);
    }

    /**
     * The application for its applicant (or his proxy applicant), and for an approver of its route
     * (or his proxy approver, proxyUserCode naming the approver): read-only, no actions.
     */
    private void answerDetail(Call call, Seed.User user, int id) throws IOException {
        String code = call.param("proxyUserCode");
        Seed.User viewer = user;
        if (code != null && !code.isEmpty() && !code.equals(store.employeeOf(user).code)) {
            viewer = userOfCode(code);
            if (viewer == null || !(user.proxyApplicationFor.contains(code) || user.proxyApprovalFor.contains(code))) {
                throw new ApiError(403, "代理の権限がありません。");
            }
        }
        Application app = store.applications.get(id);
        boolean applicantSide = app != null && mayApply(viewer, app);
        if (app == null || !(applicantSide || approves(viewer, app))) {
            throw new ApiError(404, "申請書が見つかりません。");
        }
        call.ok(detailJson(app, applicantSide));
    }

    /** Whether the user is an approver of a step of the application's route. */
    private boolean approves(Seed.User user, Application app) {
        String code = store.employeeOf(user).code;
        for (Step step : app.steps) {
            if (step.approvers.contains(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The application JSON of the form screens (GetApplicationResponseDto): the template's
     * fields, the body with the header items, the expenses, the route units and steps, and the
     * applicant's actions.
     */
    JsonObject detailJson(Application app, Seed.User applicant) {
        return detailJson(app, app.userId == applicant.id);
    }

    /** As above; applicantSide gives the applicant's actions, otherwise none. */
    JsonObject detailJson(Application app, boolean applicantSide) {
        Seed.User applicant = store.user(app.userId);
        Seed.Form form = form(app);
        Seed.Employee employee = store.employeeOf(applicant);
        List<Seed.Department> departments = store.departmentsOf(employee);
        Seed.Department department = departments.isEmpty() ? null : departments.get(0);
        Seed.User proxy = app.proxyUserId == 0 ? null : store.user(app.proxyUserId);

        JsonObject o = Call.result("success", "");
        o.addProperty("id", app.id);
        o.addProperty("formId", form.id);
        o.addProperty("title", app.title.isEmpty() ? form.name : app.title);
        o.addProperty("departmentId", department == null ? 0 : department.id);
        o.addProperty("applicationStatus", app.status);
        o.addProperty("amount", amountOf(app));
        o.addProperty("filingDate", app.filingDate);
        o.addProperty("deadlineDate", app.deadlineDate);
        o.addProperty("note", app.note);

        JsonArray fields = new JsonArray();
        int no = 0;
        for (Seed.FormField field : form.fields) {
            JsonObject f = new JsonObject();
            f.addProperty("id", field.id);
            f.addProperty("name", field.name);
            f.addProperty("kind", field.kind);
            f.addProperty("guide", field.guide);
            f.addProperty("order", field.order);
            f.addProperty("fieldNo", ++no);
            f.addProperty("required", field.required);
            f.addProperty("readOnly", field.readOnly);
            f.addProperty("displayMode", field.displayMode);
            f.addProperty("reserveId", field.reserveId);
            f.addProperty("options", field.options == null ? null : field.options.toString());
            f.addProperty("masterId", field.masterId);
            f.addProperty("deleted", false);
            fields.add(f);
        }
        o.add("fields", fields);

        JsonArray body = new JsonArray();
        body.add(bodyItem(1001, department == null ? "" : department.code));
        body.add(bodyItem(1002, department == null ? "" : department.name));
        body.add(bodyItem(1003, employee.code));
        body.add(bodyItem(1004, Store.fullName(employee)));
        body.add(bodyItem(1005, app.filingDate == null ? ApplicationStore.today() : app.filingDate));
        body.add(bodyItem(1006, app.applicationNo == null ? "" : app.applicationNo));
        body.add(bodyItem(1007, app.applicationDate == null ? ApplicationStore.today() : app.applicationDate));
        body.add(bodyItem(1008, app.title));
        if (app.deadlineDate != null) {
            body.add(bodyItem(1009, app.deadlineDate));
        }
        body.add(bodyItem(1010, proxy == null ? "" : store.employeeOf(proxy).code));
        body.add(bodyItem(1011, proxy == null ? "" : Store.fullName(store.employeeOf(proxy))));
        List<BodyItem> values = copy(app.body);
        compute(form, values, app.expenseIds, false);
        for (BodyItem item : values) {
            body.add(Call.GSON.toJsonTree(item));
        }
        o.add("body", body);

        JsonArray expenses = new JsonArray();
        int order = 0;
        for (long id : app.expenseIds) {
            JsonObject e = expenseItem(id);
            if (e != null) {
                e.addProperty("order", ++order);
                expenses.add(e);
            }
        }
        o.add("expenses", expenses);
        o.add("approvalRoutes", routeUnits(app, applicant));
        o.add("approvalSteps", stepUnits(app));
        o.addProperty("managementFormId", form.managementFormId);
        o.addProperty("maxExpenseCount", form.maxExpenseCount);
        o.add("availableAction", strings(applicantSide ? ApplicationStore.applicantActions(app) : new ArrayList<>()));
        o.addProperty("approvalRouteId", app.approvalRouteId);
        Application preliminary = store.applications.get(app.preliminaryId);
        Application subsequent = store.applications.get(app.subsequentId);
        o.addProperty("preliminaryId", preliminary == null ? 0 : preliminary.id);
        o.addProperty("preliminaryNo", preliminary == null ? null : preliminary.applicationNo);
        o.addProperty("subsequentId", subsequent == null ? 0 : subsequent.id);
        o.addProperty("subsequentNo", subsequent == null ? null : subsequent.applicationNo);
        o.addProperty("version", 1);
        o.addProperty("rowVersion", String.valueOf(app.rowVersion));
        o.addProperty("preliminary", form.preliminary);
        o.addProperty("templateFormId", form.templateFormId);
        o.addProperty("temporaryAmount", app.temporaryAmount);
        o.addProperty("proxyUserCode", app.proxyUserId == 0 ? "" : employee.code);
        o.addProperty("isExpenseAttach", form.maxExpenseCount > 0);
        return o;
    }

    private static JsonObject bodyItem(int reserveId, String value) {
        JsonObject item = new JsonObject();
        item.addProperty("id", 0);
        item.addProperty("reserveId", reserveId);
        item.addProperty("value", value);
        return item;
    }

    /** Route status rows: the applicant's own (order 0), then one a step of the route. */
    private JsonArray routeUnits(Application app, Seed.User applicant) {
        JsonArray units = new JsonArray();
        if (app.steps.isEmpty()) {
            return units;
        }
        Seed.ApprovalRoute route = store.applications.route(app.approvalRouteId);
        String routeName = route == null ? "" : route.name;
        JsonObject own = new JsonObject();
        own.addProperty("userName", Store.fullName(store.employeeOf(applicant)));
        own.addProperty("finalApproval", false);
        own.addProperty("status", "申請");
        own.addProperty("note", app.note == null ? "" : app.note);
        own.addProperty("approvalOrder", 0);
        own.addProperty("commentDataTime", app.applicationDate == null ? "" : app.applicationDate);
        own.addProperty("approvalRouteName", routeName);
        own.addProperty("isCurrent", false);
        own.addProperty("proxyUserName", app.proxyUserId == 0 ? "" : Store.fullName(store.employeeOf(store.user(app.proxyUserId))));
        units.add(own);
        for (int i = 0; i < app.steps.size(); i++) {
            Step step = app.steps.get(i);
            JsonObject u = new JsonObject();
            u.addProperty("userName", step.actedBy != null ? nameOfCode(step.actedBy) : namesOf(step.approvers, "、"));
            u.addProperty("finalApproval", i == app.steps.size() - 1);
            u.addProperty("status", stepStatus(app, i));
            u.addProperty("note", step.note == null ? "" : step.note);
            u.addProperty("approvalOrder", step.order);
            u.addProperty("commentDataTime", step.actedAt == null ? "" : step.actedAt);
            u.addProperty("approvalRouteName", routeName);
            u.addProperty("isCurrent", i == app.currentStep);
            u.addProperty("proxyUserName", step.actedByProxy == null ? "" : nameOfCode(step.actedByProxy));
            units.add(u);
        }
        return units;
    }

    private static String stepStatus(Application app, int i) {
        switch (app.steps.get(i).state) {
            case ApplicationStore.STEP_APPROVED:
                return "承認";
            case ApplicationStore.STEP_REMANDED:
                return "差戻し";
            case ApplicationStore.STEP_DENIED:
                return "否認";
            default:
                return i == app.currentStep ? "承認待ち" : "";
        }
    }

    private JsonArray stepUnits(Application app) {
        JsonArray units = new JsonArray();
        for (Step step : app.steps) {
            JsonObject u = new JsonObject();
            u.addProperty("approvalStepName", step.name);
            u.addProperty("displayName", step.displayName);
            u.addProperty("abridgementDisplayName", namesOf(step.approvers, ","));
            u.addProperty("displayOrder", step.order);
            units.add(u);
        }
        return units;
    }

    private String nameOfCode(String code) {
        Seed.User u = userOfCode(code);
        return u == null ? code : Store.fullName(store.employeeOf(u));
    }

    private String namesOf(List<String> codes, String separator) {
        List<String> names = new ArrayList<>();
        for (String code : codes) {
            names.add(nameOfCode(code));
        }
        return String.join(separator, names);
    }

    // ---- expenses (the expense helper's model) ------------------------------------------

    /** The expense of the id (Seed.expenses, the expense helper's model); null when none. */
    private Seed.Expense expense(long id) {
        for (Seed.Expense e : store.seed.expenses) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /**
     * An expense as the application's expense list shows it ({id, subject, paymentDate,
     * paymentAmount, tax breakdown, cashlessRebate, taxableTypeName, expenseType,
     * originalSaveName, rowVersion}); null when there is none of that id.
     */
    private JsonObject expenseItem(long id) {
        Seed.Expense e = expense(id);
        if (e == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("subject", e.subject);
        o.addProperty("paymentDate", e.paymentDate);
        o.addProperty("paymentAmount", e.paymentAmount);
        o.addProperty("tax10PaymentAmount", e.tax10PaymentAmount);
        o.addProperty("taxRelief8PaymentAmount", e.taxRelief8PaymentAmount);
        o.addProperty("nonTaxablePaymentAmount", e.nonTaxablePaymentAmount);
        o.addProperty("unTaxablePaymentAmount", e.unTaxablePaymentAmount);
        o.addProperty("tax8PaymentAmount", e.tax8PaymentAmount);
        o.addProperty("cashlessRebate", e.cashlessRebate);
        o.addProperty("taxableTypeName", e.taxableType == 1 ? "非課税" : "課税");
        o.addProperty("expenseType", e.expenseType);
        // 0 payment, 3 transport IC card (the icon of the row).
        o.addProperty("expenseOrigin", e.linkDataId > 0 && e.serviceType == 20 ? "3" : "0");
        boolean checked = e.image != null && e.image.has("checkResult") && e.image.get("checkResult").getAsBoolean();
        o.addProperty("originalSaveName", e.imageId.isEmpty() || !checked ? "必要" : "不要");
        o.addProperty("rowVersion", String.valueOf(e.rowVersion));
        return o;
    }

    /** Links the expenses to the application (and only these): each leaves the "untreated" list. */
    private void linkExpenses(Application app, List<Long> expenseIds) {
        app.expenseIds = new ArrayList<>(expenseIds);
        store.applications.unlinkElsewhere(app);
    }

    // ---- small helpers ------------------------------------------------------------------

    private Seed.Form form(Application app) {
        return store.applications.form(app.managementFormId);
    }

    private static JsonArray strings(List<String> list) {
        JsonArray array = new JsonArray();
        for (String s : list) {
            array.add(s);
        }
        return array;
    }

    private static List<Long> longs(JsonElement e) {
        List<Long> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                list.add(x.getAsLong());
            }
        }
        return list;
    }

    private static int intOf(JsonObject o, String key) {
        String s = string(o, key);
        try {
            return s == null || s.isEmpty() ? 0 : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new ApiError(400, key + " must be a number");
        }
    }

    private static double num(JsonObject o, String key) {
        String s = string(o, key);
        return s == null ? 0 : parse(s);
    }

    private static int intParam(Call call, String name, int fallback) {
        try {
            return call.param(name) == null ? fallback : Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    /** The JSON of the multipart part "data" (postWithToken with attachment files). */
    private static JsonObject multipartData(Call call) throws IOException {
        String text = new String(call.body(), StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (!text.startsWith("--") || lineEnd < 0) {
            return call.jsonObject();
        }
        String boundary = text.substring(0, lineEnd);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0 && part.substring(0, headerEnd).contains("name=\"data\"")) {
                String json = part.substring(headerEnd + 4);
                if (json.endsWith("\r\n")) {
                    json = json.substring(0, json.length() - 2);
                }
                byte[] bytes = json.getBytes(StandardCharsets.ISO_8859_1);
                return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        throw new ApiError(400, "part data required");
    }
}
