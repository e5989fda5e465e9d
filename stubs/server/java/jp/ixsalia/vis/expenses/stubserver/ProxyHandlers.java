package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/**
 * Acting for another user (proxy): the users the caller may act for, with search; the chosen
 * user's expenses and applications, and the chosen approver's pending and handled approvals,
 * served from the same stored data as the own lists. A list asked for without a proxyUserCode is
 * the first allowed user's, and every list names the user it is about as proxyUser (absent when
 * the caller may act for nobody). The actions on the listed items are the expense, application
 * and approval calls, which take the same proxyUserCode.
 */
final class ProxyHandlers extends Area {

    private final ExpenseHandlers expenses;
    private final ApplicationHandlers applications;
    private final ApprovalHandlers approvals;

    ProxyHandlers(Store store) {
        super(store);
        expenses = new ExpenseHandlers(store);
        applications = new ApplicationHandlers(store);
        approvals = new ApprovalHandlers(store);
    }

    @Override
    void register(Router router) {
        router.get("/api/v5/application/wf/proxyusers", call -> approvals.users(call, user(call).proxyApplicationFor));
        router.get("/api/v5/approval/wf/proxyusers", call -> approvals.users(call, user(call).proxyApprovalFor));
        router.get("/api/v5/expense/wf/proxyexpenses", this::expenses);
        router.get("/api/v5/application/wf/proxyapplications", this::applications);
        router.get("/api/v5/approval/wf/proxy-unapproved-applications", call -> approvals(call, ApprovalHandlers.Kind.PENDING));
        router.get("/api/v5/approval/wf/proxy-approving-applications", call -> approvals(call, ApprovalHandlers.Kind.HANDLED));
    }

    /** pageNo, pageSize, searchType (unpersonal, untreated, processed), searchWord, proxyUserCode. */
    private void expenses(Call call) throws IOException {
        Seed.User user = user(call);
        Seed.User target = target(user, user.proxyApplicationFor, call.param("proxyUserCode"));
        JsonObject answer = target == null ? empty() : expenses.list(target, call.param("searchType"),
                call.param("searchWord"), intParam(call, "pageNo", 1), intParam(call, "pageSize", 20));
        answer.add("proxyUser", person(target));
        call.ok(answer);
    }

    /** pageNo, pageSize, searchType (all, unapplied, remand, approving, …), searchWord, proxyUserCode. */
    private void applications(Call call) throws IOException {
        Seed.User user = user(call);
        if (!store.companyOf(user).useWorkflowFlg) {
            call.ok(Call.result("wferror", "ワークフロー連携の設定が変更されました。"));
            return;
        }
        Seed.User target = target(user, user.proxyApplicationFor, call.param("proxyUserCode"));
        JsonObject answer = target == null ? empty() : applications.list(target, call);
        answer.add("proxyUser", person(target));
        call.ok(answer);
    }

    /**
     * pageNo, pageSize, searchType, searchWord, jibunMode (pending list), proxyUserCode: the
     * approver's pending or handled list. The deadline goes as the text yyyy/MM/dd ("" for none).
     */
    private void approvals(Call call, ApprovalHandlers.Kind kind) throws IOException {
        Seed.User user = user(call);
        Seed.User target = target(user, user.proxyApprovalFor, call.param("proxyUserCode"));
        JsonObject answer = target == null ? empty() : approvals.list(call, kind, store.employeeOf(target).code);
        for (JsonElement row : answer.getAsJsonArray("data")) {
            ApplicationStore.Application app = store.applications.get(row.getAsJsonObject().get("id").getAsInt());
            row.getAsJsonObject().addProperty("deadline", app.deadlineDate == null ? "" : app.deadlineDate);
        }
        answer.add("proxyUser", person(target));
        call.ok(answer);
    }

    /**
     * The user a list is about: the one of the code, which must be among the codes the caller may
     * act for, or without a code the first of those; null when the caller may act for nobody.
     */
    private Seed.User target(Seed.User user, List<String> codes, String code) {
        if (code == null || code.isEmpty()) {
            for (String c : codes) {
                if (colleague(user, c) != null) {
                    return colleague(user, c);
                }
            }
            return null;
        }
        if (!codes.contains(code) || colleague(user, code) == null) {
            throw new ApiError(403, "この社員の代理はできません。");
        }
        return colleague(user, code);
    }

    /** The user of the employee code in the caller's company; null when none. */
    private Seed.User colleague(Seed.User user, String code) {
        for (Seed.User u : store.seed.users) {
            if (store.employeeOf(u).code.equals(code) && store.companyOf(u) == store.companyOf(user)) {
                return u;
            }
        }
        return null;
    }

    /** The proxyUser of a list answer; JSON null for none. */
    private JsonObject person(Seed.User u) {
        if (u == null) {
            return null;
        }
        Seed.Employee e = store.employeeOf(u);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("code", e.code);
        o.addProperty("firstName", e.firstName);
        o.addProperty("lastName", e.lastName);
        return o;
    }

    private static int intParam(Call call, String name, int otherwise) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A list answer with nothing in it. */
    private static JsonObject empty() {
        JsonObject answer = Call.result("success", "");
        answer.addProperty("pages", 0);
        answer.add("info", new JsonObject());
        answer.add("data", new JsonArray());
        return answer;
    }
}
