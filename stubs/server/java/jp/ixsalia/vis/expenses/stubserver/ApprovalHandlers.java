package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixsalia.vis.expenses.stubserver.ApplicationStore.Application;
import jp.ixsalia.vis.expenses.stubserver.ApplicationStore.Step;

/**
 * The approver's side of applications: the lists (without workflow Approval/get; with workflow
 * the pending and the handled ones), the detail, approve / deny / remand / take back (from the
 * detail one at a time, from the lists by targets), the earlier steps a remand may go back to,
 * the final approver's recalculation and save, and the approve-or-skip agent's lists. The model
 * is ApplicationStore. The approver is the employee code a step of the route names: the
 * signed-in user's own, or with proxyUserCode the approver he stands in for (proxyApprovalFor).
 *
 * How an application looks to an approver (view): yet (waiting for him), waitreapproval (waiting
 * for him again, or applied again after he acted), takenBack (waiting after he took back his
 * approval), remandedTo (sent back to his step), approving (he approved, still on its route),
 * approved, remand, takeback (taken back by the applicant), denial, withdraw.
 */
final class ApprovalHandlers extends Area {

    private static final int PAGE_SIZE = 20;

    private static final String APPROVE = "approve";
    private static final String DENY = "deny";
    private static final String REMAND = "remand";
    private static final String TAKE_BACK = "takeback";

    /** The lists: Approval/get (no workflow), unapproved-applications, approving-applications. */
    enum Kind { HOME, PENDING, HANDLED }

    /** The info key (and filter) each view counts under, per list; views not named count under "all" only. */
    private static final Map<Kind, Map<String, String>> KEYS = new HashMap<>();

    static {
        KEYS.put(Kind.HOME, Map.of("yet", "yet", "takenBack", "yet", "remandedTo", "yet", "approving", "done",
                "approved", "done", "remand", "remand", "waitreapproval", "waitreapproval", "denial", "denial"));
        KEYS.put(Kind.PENDING, Map.of("yet", "yet", "waitreapproval", "yet", "remandedTo", "remand",
                "takenBack", "takeback", "approving", "takeback"));
        KEYS.put(Kind.HANDLED, Map.of("yet", "yet", "approving", "yet", "approved", "done", "waitreapproval",
                "waitreapproval", "remand", "remand", "remandedTo", "remand", "takenBack", "takeback", "takeback",
                "takeback", "denial", "denial", "withdraw", "withdraw"));
    }

    /** searchType names that differ from their info key. */
    private static final Map<String, String> FILTERS = Map.of("all", "", "approving", "yet", "approved", "done");

    private static final Map<String, String> LABELS = new HashMap<>();

    static {
        String[] labels = {"yet", "未承認", "waitreapproval", "再承認待ち", "takenBack", "引き戻し", "remandedTo", "差し戻し",
                "approving", "承認中", "approved", "承認済", "remand", "差し戻し", "takeback", "引き戻し", "denial", "否認",
                "withdraw", "取り下げ"};
        for (int i = 0; i < labels.length; i += 2) {
            LABELS.put(labels[i], labels[i + 1]);
        }
    }

    private final ApplicationHandlers applications;

    ApprovalHandlers(Store store) {
        super(store);
        applications = new ApplicationHandlers(store);
    }

    @Override
    void register(Router router) {
        router.get("/api/v5/Approval/get", call -> list(call, Kind.HOME));
        router.get("/api/v5/approval/wf/unapproved-applications", call -> list(call, Kind.PENDING));
        router.get("/api/v5/approval/wf/approving-applications", call -> list(call, Kind.HANDLED));
        router.get("/api/v5/Approval/{id}", this::detail);
        router.get("/api/v5/approval/workflow", this::workflow);
        router.get("/api/v5/Approval/wf/returnsteps", this::returnSteps);
        router.post("/api/v5/Approval/approvalall", call -> targets(call, APPROVE));
        router.post("/api/v5/Approval/denialall", call -> targets(call, DENY));
        router.post("/api/v5/Approval/remandall", call -> targets(call, REMAND));
        router.post("/api/v5/Approval/takeback", call -> targets(call, TAKE_BACK));
        router.post("/api/v5/approval/approval", call -> one(call, APPROVE));
        router.post("/api/v5/Approval/denial", call -> one(call, DENY));
        router.post("/api/v5/Approval/remand", call -> one(call, REMAND));
        router.post("/api/v5/Approval/calc", applications::calc);
        router.post("/api/v5/approval/savewithcalc", this::saveWithCalc);
        router.get("/api/v4/skip/wf/proxyusers", this::skipUsers);
        router.get("/api/v4/skip/wf/agent-approval-or-skip", this::skipList);
    }

    // ---- who ----------------------------------------------------------------------------

    /** The approver a call acts as: the user's own code, or proxyUserCode when he may approve for it. */
    String approverCode(Seed.User user, String proxyUserCode) {
        String own = store.employeeOf(user).code;
        if (proxyUserCode == null || proxyUserCode.isEmpty() || proxyUserCode.equals(own)) {
            return own;
        }
        if (!user.proxyApprovalFor.contains(proxyUserCode)) {
            throw new ApiError(403, "代理承認の権限がありません。");
        }
        return proxyUserCode;
    }

    /** Index of the first step of the route the approver is on; -1 when none. */
    private static int stepIndex(Application app, String code) {
        for (int i = 0; i < app.steps.size(); i++) {
            if (app.steps.get(i).approvers.contains(code)) {
                return i;
            }
        }
        return -1;
    }

    /** On its route and waiting for the approver's step. */
    private static boolean pending(Application app, String code) {
        Step step = ApplicationStore.currentStep(app);
        return ApplicationStore.APPLIED.equals(app.status) && step != null && step.approvers.contains(code);
    }

    /** Workflow pull-up: waiting at a step before the approver's, which he may approve up to his own. */
    private boolean pullUp(Application app, String code) {
        return ApplicationStore.APPLIED.equals(app.status) && app.currentStep >= 0
                && stepIndex(app, code) > app.currentStep && store.companyOf(store.user(app.userId)).useWorkflowFlg;
    }

    /** The approver approved the step before the waiting one, whose approvers have not acted yet. */
    private static boolean mayTakeBack(Application app, String code) {
        if (!ApplicationStore.APPLIED.equals(app.status) || app.currentStep < 1) {
            return false;
        }
        Step previous = app.steps.get(app.currentStep - 1);
        return ApplicationStore.STEP_APPROVED.equals(previous.state) && code.equals(previous.actedBy);
    }

    private List<String> actions(Application app, String code) {
        if (pending(app, code) || pullUp(app, code)) {
            return Arrays.asList("Approval", "Denial", "Remand");
        }
        return mayTakeBack(app, code) ? Collections.singletonList("TakeBack") : Collections.emptyList();
    }

    /** The approver's view of the application (see the class comment); null when it is not his concern. */
    private static String view(Application app, String code) {
        String last = app.handled.get(code);
        if (ApplicationStore.APPLIED.equals(app.status)) {
            if (pending(app, code)) {
                String reopened = ApplicationStore.currentStep(app).reopened;
                if (ApplicationStore.TAKEBACK.equals(reopened)) {
                    return "takenBack";
                }
                if (ApplicationStore.REMAND.equals(reopened)) {
                    return "remandedTo";
                }
                return last != null ? "waitreapproval" : "yet";
            }
            if (last == null) {
                return null;
            }
            if (ApplicationStore.REMAND.equals(last)) {
                return "remand";
            }
            for (Step step : app.steps) {
                if (ApplicationStore.STEP_APPROVED.equals(step.state) && code.equals(step.actedBy)) {
                    return "approving";
                }
            }
            return "waitreapproval";
        }
        return last == null || ApplicationStore.UNAPPLIED.equals(app.status) ? null : app.status;
    }

    /** Whether the application is on the approver's lists: on his route, or acted on by him. */
    private static boolean concerns(Application app, String code) {
        return stepIndex(app, code) >= 0 || app.handled.containsKey(code);
    }

    // ---- lists --------------------------------------------------------------------------

    /**
     * pageNo, pageSize, searchType, searchWord (title, number or applicant), proxyUserCode (the
     * approver stood in for), jibunMode ("1": pending list without pull-ups). The pending list
     * also holds what the approver approved and may still take back (under takeback). HOME serves
     * companies without workflow, the others companies with it; the wrong one answers "wferror".
     */
    private void list(Call call, Kind kind) throws IOException {
        Seed.User user = user(call);
        if (store.companyOf(user).useWorkflowFlg != (kind != Kind.HOME)) {
            call.ok(Call.result("wferror", "ワークフロー連携の設定が変更されました。"));
            return;
        }
        call.ok(list(call, kind, approverCode(user, call.param("proxyUserCode"))));
    }

    /** The list answer of the approver of the code (also the proxy lists', for the approver stood in for). */
    JsonObject list(Call call, Kind kind, String code) {
        boolean own = "1".equals(call.param("jibunMode"));
        String type = call.param("searchType") == null ? "" : call.param("searchType");
        type = FILTERS.getOrDefault(type, type);
        String word = call.param("searchWord");
        int pageNo = Math.max(1, intParam(call, "pageNo", 1));
        int pageSize = Math.max(1, intParam(call, "pageSize", PAGE_SIZE));

        Map<String, Integer> counts = new HashMap<>();
        Map<String, Double> amounts = new HashMap<>();
        List<Application> hits = new ArrayList<>();
        List<Application> all = new ArrayList<>(store.applications.all());
        Collections.reverse(all);
        for (Application app : all) {
            boolean held = kind == Kind.HOME ? view(app, code) != null
                    : kind == Kind.PENDING ? pending(app, code) || (!own && pullUp(app, code)) || mayTakeBack(app, code)
                    : app.handled.containsKey(code);
            if (!held) {
                continue;
            }
            String key = KEYS.get(kind).getOrDefault(String.valueOf(view(app, code)), kind == Kind.PENDING ? "yet" : "");
            for (String k : new String[]{key, "all"}) {
                counts.merge(k, 1, Integer::sum);
                amounts.merge(k, app.amount, Double::sum);
            }
            if ((type.isEmpty() || type.equals(key)) && matches(app, word)) {
                hits.add(app);
            }
        }
        JsonObject info = new JsonObject();
        for (String key : new String[]{"all", "yet", "done", "remand", "waitreapproval", "takeback", "denial", "withdraw"}) {
            info.addProperty(key + "Count", counts.getOrDefault(key, 0));
            info.addProperty(key + "Amount", amounts.getOrDefault(key, 0d));
        }
        JsonArray data = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(hits.size(), pageNo * pageSize); i++) {
            data.add(item(hits.get(i), code, kind, i + 1));
        }
        JsonObject answer = Call.result("success", "");
        answer.addProperty("pageNo", pageNo);
        answer.addProperty("rows", hits.size());
        answer.addProperty("pages", Math.max(1, (hits.size() + pageSize - 1) / pageSize));
        answer.add("info", info);
        answer.add("data", data);
        if (kind == Kind.PENDING) {
            answer.addProperty("approvalHikiageFlag", pullsUp(code) ? 1 : 0);
        }
        return answer;
    }

    /** Whether the approver is on a later step of some route of his company (he may pull up approvals). */
    private boolean pullsUp(String code) {
        for (Seed.ApprovalRoute route : store.seed.approvalRoutes) {
            for (int i = 1; i < route.steps.size(); i++) {
                if (route.steps.get(i).approvers.contains(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matches(Application app, String word) {
        return word == null || word.trim().isEmpty() || app.title.contains(word.trim())
                || app.applicationNo.contains(word.trim()) || applicantName(app).contains(word.trim());
    }

    private String applicantName(Application app) {
        return Store.fullName(store.employeeOf(store.user(app.userId)));
    }

    private JsonObject item(Application app, String code, Kind kind, int row) {
        Seed.Form form = store.applications.form(app.managementFormId);
        String view = view(app, code);
        JsonObject o = new JsonObject();
        o.addProperty("id", app.id);
        o.addProperty("row", row);
        o.addProperty("rowVersion", String.valueOf(app.rowVersion));
        o.addProperty("title", app.title);
        o.addProperty("status", app.status);
        o.addProperty("displyStatus", LABELS.getOrDefault(String.valueOf(view), LABELS.get("yet")));
        // filingDate (and the pending list's deadline) are java.sql.Date in the DTOs: "MMM d, yyyy".
        o.addProperty("filingDate", ApplicationHandlers.listDate(app.applicationDate != null ? app.applicationDate : app.filingDate));
        if (app.deadlineDate != null) {
            o.addProperty("deadline", kind == Kind.HOME ? app.deadlineDate : ApplicationHandlers.listDate(app.deadlineDate));
        }
        o.addProperty("amount", app.amount);
        o.addProperty("approvalStateId", stateId(app, code));
        o.addProperty("formId", form.id);
        o.addProperty("managementFormId", app.managementFormId);
        o.addProperty("applicationNo", app.applicationNo);
        o.addProperty("applicantName", applicantName(app));
        o.addProperty("originalSaveName", "");
        o.addProperty("note", app.note);
        o.addProperty("preliminary", form.preliminary);
        o.addProperty("preliminaryId", app.preliminaryId);
        o.add("availableAction", strings(actions(app, code)));
        o.addProperty("selected", false);
        return o;
    }

    /** The step the approver acts on: the waiting one when it waits for him (or a pull-up), else the last he approved. */
    private int stateId(Application app, String code) {
        if (pending(app, code) || pullUp(app, code)) {
            return ApplicationStore.currentStep(app).approvalStateId;
        }
        int id = 0;
        for (Step step : app.steps) {
            if (code.equals(step.actedBy)) {
                id = step.approvalStateId;
            }
        }
        return id;
    }

    // ---- detail -------------------------------------------------------------------------

    /** GET Approval/{id}?proxyUserCode=: the application as its approver sees it. */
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
     * GET approval/workflow?TenantId&ApplicationId&proxyUserCode: the detail a workflow link opens.
     * TenantId is the link's key, "tenantId:applicationId"; ApplicationId, when not 0, names the
     * application instead. The tenant must be the user's.
     */
    private void workflow(Call call) throws IOException {
        Seed.User user = user(call);
        String[] key = String.valueOf(call.param("TenantId")).split(":");
        int id = intParam(call, "ApplicationId", 0);
        if (id == 0 && key.length > 1) {
            id = parseInt(key[1]);
        }
        if (!store.companyOf(user).tenantId.equals(key[0])) {
            throw new ApiError(404, "申請書が見つかりません。");
        }
        answerDetail(call, user, id);
    }

    private void answerDetail(Call call, Seed.User user, int id) throws IOException {
        String code = approverCode(user, call.param("proxyUserCode"));
        Application app = store.applications.get(id);
        if (app == null || !concerns(app, code)) {
            throw new ApiError(404, "申請書が見つかりません。");
        }
        call.ok(detailJson(app, code));
    }

    /** The application's form JSON (ApplicationHandlers.detailJson) with the approver's actions. */
    private JsonObject detailJson(Application app, String code) {
        Seed.ApprovalRoute route = store.applications.route(app.approvalRouteId);
        JsonObject o = applications.detailJson(app, store.user(app.userId));
        o.add("availableAction", strings(actions(app, code)));
        o.addProperty("userId", app.userId);
        o.addProperty("isFinalApprovalChangeAllowed", route != null && route.finalApprovalChangeAllowed);
        return o;
    }

    /** GET Approval/wf/returnsteps?id&proxyUserCode: where a remand may send the application (none when it may not be remanded). */
    private void returnSteps(Call call) throws IOException {
        Seed.User user = user(call);
        String code = approverCode(user, call.param("proxyUserCode"));
        Application app = store.applications.get(intParam(call, "id", 0));
        JsonArray steps = new JsonArray();
        if (app != null && actions(app, code).contains("Remand")) {
            steps.add(returnStep("申請者", 0, "申請者 (" + applicantName(app) + ")"));
            for (int i = 0; i < app.currentStep; i++) {
                Step step = app.steps.get(i);
                steps.add(returnStep(step.name, step.order, step.name + " (" + step.displayName + ")"));
            }
        }
        JsonObject data = new JsonObject();
        data.add("approval_step_returns", steps);
        JsonObject results = new JsonObject();
        results.addProperty("status", "success");
        results.add("data", data);
        JsonObject answer = Call.result("success", "");
        answer.add("results", results);
        call.ok(answer);
    }

    private static JsonObject returnStep(String name, int order, String label) {
        JsonObject o = new JsonObject();
        o.addProperty("approval_step_name", name);
        o.addProperty("approval_step_order", order);
        o.addProperty("approval_name", label);
        return o;
    }

    // ---- actions ------------------------------------------------------------------------

    /** {targets:[{id, approvalStateId, rowVersion}], note}, proxyUserCode param: the action on each; one refusal answers error. */
    private void targets(Call call, String action) throws IOException {
        Seed.User user = user(call);
        String code = approverCode(user, call.param("proxyUserCode"));
        JsonObject req = call.jsonObject();
        JsonArray targets = req.has("targets") && req.get("targets").isJsonArray() ? req.getAsJsonArray("targets") : new JsonArray();
        if (targets.size() == 0) {
            call.ok(Call.result("error", "対象の申請書がありません。"));
            return;
        }
        String refusal = null;
        int count = 0;
        for (JsonElement e : targets) {
            JsonObject t = e.getAsJsonObject();
            Application app = store.applications.get(parseInt(string(t, "id")));
            String result = check(app, code, string(t, "rowVersion"));
            if (result == null) {
                result = act(action, app, code, user, string(req, "note"), 0);
            }
            if (result == null) {
                count++;
            } else if (refusal == null) {
                refusal = result;
            }
        }
        call.ok(refusal != null ? Call.result("error", refusal) : Call.result("success", count + done(action)));
    }

    /**
     * The detail's approve / deny / remand: the whole form (PostApprovalDto) with the comment as
     * note and proxyUserCode; remand takes steporder (0 = back to the applicant). An approval with
     * isFinalApprovalChange stores the final approver's edits first.
     */
    private void one(Call call, String action) throws IOException {
        Seed.User user = user(call);
        JsonObject req = call.jsonObject();
        String proxy = string(req, "proxyUserCode");
        String code = approverCode(user, proxy != null ? proxy : call.param("proxyUserCode"));
        Application app = store.applications.get(parseInt(string(req, "id")));
        String refusal = check(app, code, string(req, "rowVersion"));
        boolean change = req.has("isFinalApprovalChange") && req.get("isFinalApprovalChange").getAsBoolean();
        if (refusal == null && APPROVE.equals(action) && change) {
            refusal = mayEdit(app, code) ? null : "この申請書は変更できません。";
            if (refusal == null) {
                storeEdits(app, req);
            }
        }
        if (refusal == null) {
            refusal = act(action, app, code, user, string(req, "note"), intParam(call, "steporder", 0));
        }
        call.ok(refusal != null ? Call.result("error", refusal) : Call.result("success", "1" + done(action)));
    }

    private static String done(String action) {
        switch (action) {
            case APPROVE:
                return "件承認しました。";
            case DENY:
                return "件否認しました。";
            case REMAND:
                return "件差し戻しました。";
            default:
                return "件引き戻しました。";
        }
    }

    private static String check(Application app, String code, String rowVersion) {
        if (app == null || !concerns(app, code)) {
            return "申請書が見つかりません。";
        }
        if (rowVersion != null && !rowVersion.equals(String.valueOf(app.rowVersion))) {
            return "申請書は他の操作で更新されています。開き直してから操作してください。";
        }
        return null;
    }

    /**
     * One action of the approver (code) by the user on the application; the refusal, or null when
     * done. Approve marks the waiting step (with a pull-up, every step up to his) approved and
     * moves on, the last one approving the application; deny ends it; remand (recorded on the
     * waiting step) sends it back to the applicant (stepOrder 0) or makes an earlier step and the
     * ones after it wait again; take back makes his step wait again.
     */
    private String act(String action, Application app, String code, Seed.User user, String note, int stepOrder) {
        List<String> allowed = actions(app, code);
        switch (action) {
            case APPROVE: {
                if (!allowed.contains("Approval")) {
                    return "この申請書は承認できません。";
                }
                int last = pending(app, code) ? app.currentStep : stepIndex(app, code);
                for (int i = app.currentStep; i <= last; i++) {
                    record(app.steps.get(i), ApplicationStore.STEP_APPROVED, code, user, note);
                }
                app.currentStep = last + 1;
                if (app.currentStep >= app.steps.size()) {
                    app.status = ApplicationStore.APPROVED;
                    app.currentStep = -1;
                }
                app.handled.put(code, ApplicationStore.STEP_APPROVED);
                break;
            }
            case DENY:
                if (!allowed.contains("Denial")) {
                    return "この申請書は否認できません。";
                }
                record(ApplicationStore.currentStep(app), ApplicationStore.STEP_DENIED, code, user, note);
                ApplicationStore.leaveRoute(app, ApplicationStore.DENIAL);
                app.handled.put(code, ApplicationStore.DENIAL);
                break;
            case REMAND: {
                if (!allowed.contains("Remand")) {
                    return "この申請書は差し戻せません。";
                }
                int to = -1;
                for (int i = 0; i < app.currentStep; i++) {
                    if (app.steps.get(i).order == stepOrder) {
                        to = i;
                    }
                }
                if (stepOrder > 0 && to < 0) {
                    return "差し戻し先が正しくありません。";
                }
                record(ApplicationStore.currentStep(app), ApplicationStore.STEP_REMANDED, code, user, note);
                if (to < 0) {
                    ApplicationStore.leaveRoute(app, ApplicationStore.REMAND);
                } else {
                    for (int i = to; i < app.currentStep; i++) {
                        record(app.steps.get(i), ApplicationStore.STEP_WAITING, null, null, null);
                    }
                    app.steps.get(to).reopened = ApplicationStore.REMAND;
                    app.currentStep = to;
                }
                app.handled.put(code, ApplicationStore.REMAND);
                break;
            }
            default: {
                if (!allowed.contains("TakeBack")) {
                    return "この申請書は引き戻せません。";
                }
                app.currentStep--;
                Step step = ApplicationStore.currentStep(app);
                record(step, ApplicationStore.STEP_WAITING, null, null, null);
                step.reopened = ApplicationStore.TAKEBACK;
                app.handled.put(code, ApplicationStore.TAKEBACK);
                break;
            }
        }
        ApplicationStore.touch(app);
        return null;
    }

    /** Sets a step's state and who acted (null code: waiting again, nobody). */
    private void record(Step step, String state, String code, Seed.User user, String note) {
        String userCode = user == null ? null : store.employeeOf(user).code;
        step.state = state;
        step.actedBy = code;
        step.actedByProxy = code == null || code.equals(userCode) ? null : userCode;
        step.note = note;
        step.actedAt = code == null ? null : ApplicationStore.now();
        step.reopened = null;
    }

    // ---- the final approver's edits -----------------------------------------------------

    /** The application waits at its last step for the approver, on a route that lets him change it. */
    private boolean mayEdit(Application app, String code) {
        Seed.ApprovalRoute route = store.applications.route(app.approvalRouteId);
        return pending(app, code) && app.currentStep == app.steps.size() - 1 && route != null
                && route.finalApprovalChangeAllowed;
    }

    /** Stores the posted form's values and the expenses it keeps (he may remove, not add), recomputed. */
    private void storeEdits(Application app, JsonObject req) {
        Seed.Form form = store.applications.form(app.managementFormId);
        applications.readBody(app, form, req.has("body") && req.get("body").isJsonArray() ? req.getAsJsonArray("body") : null);
        if (req.has("expenses") && req.get("expenses").isJsonArray()) {
            List<Long> kept = new ArrayList<>();
            for (JsonElement e : req.getAsJsonArray("expenses")) {
                long id = e.getAsJsonObject().get("id").getAsLong();
                if (app.expenseIds.contains(id) && !kept.contains(id)) {
                    kept.add(id);
                }
            }
            app.expenseIds = kept;
        }
        applications.compute(form, app.body, app.expenseIds, true);
        app.amount = applications.amountOf(app);
        ApplicationStore.touch(app);
    }

    /** POST approval/savewithcalc: the whole form; stores it recomputed and answers the detail. */
    private void saveWithCalc(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject req = call.jsonObject();
        String code = approverCode(user, call.param("proxyUserCode"));
        Application app = store.applications.get(parseInt(string(req, "id")));
        String refusal = check(app, code, string(req, "rowVersion"));
        if (refusal == null && !mayEdit(app, code)) {
            refusal = "この申請書は変更できません。";
        }
        if (refusal != null) {
            call.ok(Call.result("error", refusal));
            return;
        }
        storeEdits(app, req);
        call.ok(detailJson(app, code));
    }

    // ---- approve-or-skip agent ----------------------------------------------------------

    /** GET v4/skip/wf/proxyusers?searchWord: the employees the user may act for (skipFor), by name or code. */
    private void skipUsers(Call call) throws IOException {
        users(call, user(call).skipFor);
    }

    /** searchWord: the employees of the codes, by name or code (also the proxy user lists of ProxyHandlers). */
    void users(Call call, List<String> codes) throws IOException {
        String word = call.param("searchWord") == null ? "" : call.param("searchWord").trim();
        JsonArray list = new JsonArray();
        for (String code : codes) {
            Seed.User u = applications.userOfCode(code);
            Seed.Employee e = store.employeeOf(u);
            if (!word.isEmpty() && !(e.lastName + e.firstName).contains(word) && !code.contains(word)) {
                continue;
            }
            List<Seed.Department> departments = store.departmentsOf(e);
            Seed.Department d = departments.isEmpty() ? null : departments.get(0);
            JsonObject o = new JsonObject();
            o.addProperty("employee_external_code", code);
            // The screen shows family_name + last_name and swaps them on return: family is the surname.
            o.addProperty("family_name", e.lastName);
            o.addProperty("last_name", e.firstName);
            o.addProperty("dept_external_code", d == null ? "" : d.code);
            o.addProperty("dept_name", d == null ? "" : d.name);
            o.addProperty("dept_name_abbreviation", d == null ? "" : d.name);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("employee_list", list);
        JsonObject results = new JsonObject();
        results.add("data", data);
        JsonObject answer = Call.result("success", "");
        answer.add("results", results);
        call.ok(answer);
    }

    /**
     * GET v4/skip/wf/agent-approval-or-skip: the applications of the employee proxyUserCode names
     * (the user's first skipFor one when empty), echoed as proxyUser: searchType unapplied (not yet
     * in the approvers' hands: to be applied, or applied and not acted on), applied (acted on by
     * an approver, or finished), "" both; pages, searchWord.
     */
    private void skipList(Call call) throws IOException {
        Seed.User user = user(call);
        if (!store.companyOf(user).useWorkflowFlg) {
            call.ok(Call.result("wferror", "ワークフロー連携の設定が変更されました。"));
            return;
        }
        String code = call.param("proxyUserCode") == null || call.param("proxyUserCode").isEmpty()
                ? (user.skipFor.isEmpty() ? "" : user.skipFor.get(0)) : call.param("proxyUserCode");
        if (!user.skipFor.contains(code)) {
            throw new ApiError(403, "代行の権限がありません。");
        }
        Seed.User target = applications.userOfCode(code);
        String type = call.param("searchType") == null ? "" : call.param("searchType");
        String word = call.param("searchWord");
        int pageNo = Math.max(1, intParam(call, "pageNo", 1));
        int pageSize = Math.max(1, intParam(call, "pageSize", PAGE_SIZE));
        Map<String, Integer> counts = new HashMap<>();
        Map<String, Double> amounts = new HashMap<>();
        List<Application> hits = new ArrayList<>();
        for (Application app : store.applications.of(target.id)) {
            List<String> actions = ApplicationStore.applicantActions(app);
            String key = actions.contains("Application") || actions.contains("TakeBack") ? "unapplied" : "applied";
            for (String k : new String[]{key, "all"}) {
                counts.merge(k, 1, Integer::sum);
                amounts.merge(k, app.amount, Double::sum);
            }
            if ((type.isEmpty() || type.equals(key)) && matches(app, word)) {
                hits.add(app);
            }
        }
        JsonObject info = new JsonObject();
        for (String key : new String[]{"all", "unapplied", "applied"}) {
            info.addProperty(key + "Count", counts.getOrDefault(key, 0));
            info.addProperty(key + "Amount", amounts.getOrDefault(key, 0d));
        }
        JsonArray data = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(hits.size(), pageNo * pageSize); i++) {
            Application app = hits.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", app.id);
            o.addProperty("row", i + 1);
            o.addProperty("rowVersion", String.valueOf(app.rowVersion));
            o.addProperty("title", app.title);
            o.addProperty("status", app.status);
            o.addProperty("displyStatus", ApplicationStore.displayStatus(app));
            o.addProperty("filingDate", ApplicationHandlers.listDate(app.applicationDate != null ? app.applicationDate : app.filingDate));
            o.addProperty("amount", app.amount);
            o.addProperty("note", app.note);
            o.addProperty("originalSaveName", "");
            o.add("availableAction", strings(ApplicationStore.applicantActions(app)));
            o.addProperty("applicationNo", app.applicationNo);
            o.addProperty("preliminary", store.applications.form(app.managementFormId).preliminary);
            data.add(o);
        }
        Seed.Employee e = store.employeeOf(target);
        JsonObject proxyUser = new JsonObject();
        proxyUser.addProperty("code", code);
        proxyUser.addProperty("lastName", e.lastName);
        proxyUser.addProperty("firstName", e.firstName);
        proxyUser.addProperty("company", store.companyOf(target).name);
        JsonObject answer = Call.result("success", "");
        answer.addProperty("pageNo", pageNo);
        answer.addProperty("rows", hits.size());
        answer.addProperty("pages", Math.max(1, (hits.size() + pageSize - 1) / pageSize));
        answer.add("info", info);
        answer.add("data", data);
        answer.add("proxyUser", proxyUser);
        call.ok(answer);
    }

    // ---- small helpers ------------------------------------------------------------------

    private static JsonArray strings(List<String> list) {
        JsonArray array = new JsonArray();
        for (String s : list) {
            array.add(s);
        }
        return array;
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int intParam(Call call, String name, int fallback) {
        String v = call.param(name);
        return v == null || v.isEmpty() ? fallback : parseInt(v);
    }
}
