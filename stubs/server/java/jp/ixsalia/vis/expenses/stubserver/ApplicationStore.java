package jp.ixsalia.vis.expenses.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The applications (claims) of the server and their approval route: the model the application
 * and approval endpoints share. The applications themselves are the live list
 * store.seed.applications (seeded ones first); this class finds, creates and changes them.
 *
 * Status (Application.status, sent as applicationStatus / list status, lower case):
 * unapplied (draft), applied (on its route; workflow lists call it "approving"), approved (final
 * step approved), remand (sent back to the applicant), denial (denied, final), takeback (taken
 * back by the applicant before any approver acted), withdraw (withdrawn by the applicant, final).
 * A draft that is deleted leaves the list.
 */
final class ApplicationStore {

    static final String UNAPPLIED = "unapplied";
    static final String APPLIED = "applied";
    static final String APPROVED = "approved";
    static final String REMAND = "remand";
    static final String DENIAL = "denial";
    static final String TAKEBACK = "takeback";
    static final String WITHDRAW = "withdraw";

    /** Step states. */
    static final String STEP_WAITING = "";
    static final String STEP_APPROVED = "approved";
    static final String STEP_REMANDED = "remand";
    static final String STEP_DENIED = "denial";

    /** One application, as stored (and as seed.json "applications" writes it). */
    static final class Application {
        int id;
        /** "A" + six digits, given when first stored. */
        String applicationNo;
        /** The applicant (seed user id). */
        int userId;
        /** The user who made it for the applicant (proxy application); 0 = the applicant himself. */
        int proxyUserId;
        int managementFormId;
        String title = "";
        String status = UNAPPLIED;
        /** yyyy/MM/dd: drafting date (first save). */
        String filingDate;
        /** yyyy/MM/dd: application date (body 1007), set again by each apply. */
        String applicationDate;
        String deadlineDate;
        /** The applicant's memo of the last apply. */
        String note;
        /** Total amount (body 2023, else 2010, else the linked expenses' sum). */
        double amount;
        double temporaryAmount;
        /** The preliminary application this one follows (subsequent application); 0 none. */
        int preliminaryId;
        /** The subsequent application made from this preliminary one; 0 none yet. */
        int subsequentId;
        /** Values of the form's fields: {id: field id, reserveId, value}; header items (1001..1011) are not stored. */
        List<BodyItem> body = new ArrayList<>();
        /** Linked expenses, in their order on the form. */
        List<Long> expenseIds = new ArrayList<>();
        /** The route chosen at apply; 0 before. */
        int approvalRouteId;
        /** The route's steps, copied at apply; empty before. */
        List<Step> steps = new ArrayList<>();
        /** Index in steps of the step waiting for its approvers; -1 when none is. */
        int currentStep = -1;
        /** Applied again after a remand (approvers who had approved see it as waitreapproval). */
        boolean reapplied;
        /** Changed by every change; sent as a string. */
        int rowVersion = 1;
        /** Approver employee code → his last action on it (approved, remand, denial, takeback), kept across applies. */
        Map<String, String> handled = new LinkedHashMap<>();
    }

    static final class BodyItem {
        int id;
        int reserveId;
        String value;

        BodyItem() {
        }

        BodyItem(int id, int reserveId, String value) {
            this.id = id;
            this.reserveId = reserveId;
            this.value = value;
        }
    }

    /** One step of the route of an application. */
    static final class Step {
        int order;
        String name;
        String displayName;
        /** Employee codes of the approvers of the step. */
        List<String> approvers = new ArrayList<>();
        /** STEP_WAITING, STEP_APPROVED, STEP_REMANDED or STEP_DENIED. */
        String state = STEP_WAITING;
        /** Employee code of the approver who acted; null while waiting. */
        String actedBy;
        /** Employee code of the user who acted for him (proxy approval); null when none. */
        String actedByProxy;
        String note;
        /** yyyy/MM/dd HH:mm of the action. */
        String actedAt;
        /** Id of this step of this application, sent to approvers as approvalStateId. */
        int approvalStateId;
        /** Why the step waits again: TAKEBACK (its approver took back his approval), REMAND (sent back here); null otherwise. */
        String reopened;
    }

    private final Store store;
    private int nextId;
    private int nextStateId;

    ApplicationStore(Store store) {
        this.store = store;
        for (Application app : store.seed.applications) {
            nextId = Math.max(nextId, app.id);
            for (Step step : app.steps) {
                nextStateId = Math.max(nextStateId, step.approvalStateId);
            }
        }
        for (Application app : store.seed.applications) {
            if (app.applicationNo == null) {
                app.applicationNo = number(app.id);
            }
            if (app.steps.isEmpty() && app.approvalRouteId > 0 && !UNAPPLIED.equals(app.status)) {
                String status = app.status;
                startRoute(app, app.approvalRouteId);
                app.status = status;
                if (APPROVED.equals(status)) {
                    for (Step step : app.steps) {
                        step.state = STEP_APPROVED;
                        step.actedBy = step.approvers.get(0);
                        step.actedAt = app.applicationDate + " 10:00";
                        app.handled.put(step.actedBy, STEP_APPROVED);
                    }
                    app.currentStep = -1;
                }
            }
        }
    }

    // ---- finding ------------------------------------------------------------------------

    List<Application> all() {
        return store.seed.applications;
    }

    Application get(int id) {
        for (Application app : store.seed.applications) {
            if (app.id == id) {
                return app;
            }
        }
        return null;
    }

    /** The applications of one applicant, newest first. */
    List<Application> of(int userId) {
        List<Application> list = new ArrayList<>();
        for (Application app : store.seed.applications) {
            if (app.userId == userId) {
                list.add(0, app);
            }
        }
        return list;
    }

    /** The live (not withdrawn) application an expense is linked to; null when the expense is free. */
    Application ofExpense(long expenseId) {
        for (Application app : store.seed.applications) {
            if (!WITHDRAW.equals(app.status) && app.expenseIds.contains(expenseId)) {
                return app;
            }
        }
        return null;
    }

    Seed.Form form(int managementFormId) {
        for (Seed.Form form : store.seed.forms) {
            if (form.managementFormId == managementFormId) {
                return form;
            }
        }
        return null;
    }

    Seed.ApprovalRoute route(int id) {
        for (Seed.ApprovalRoute route : store.seed.approvalRoutes) {
            if (route.id == id) {
                return route;
            }
        }
        return null;
    }

    /** The step of an application waiting now; null when none. */
    static Step currentStep(Application app) {
        return app.currentStep >= 0 && app.currentStep < app.steps.size() ? app.steps.get(app.currentStep) : null;
    }

    static String value(Application app, int id, int reserveId) {
        for (BodyItem item : app.body) {
            if (item.id == id && item.reserveId == reserveId) {
                return item.value;
            }
        }
        return null;
    }

    // ---- changing -----------------------------------------------------------------------

    /** A new draft of the user, stored with its id and number. */
    Application create(int userId, int proxyUserId, int managementFormId) {
        Application app = new Application();
        app.id = ++nextId;
        app.applicationNo = number(app.id);
        app.userId = userId;
        app.proxyUserId = proxyUserId;
        app.managementFormId = managementFormId;
        app.filingDate = today();
        store.seed.applications.add(app);
        return app;
    }

    void delete(Application app) {
        store.seed.applications.remove(app);
        for (Application other : store.seed.applications) {
            if (other.subsequentId == app.id) {
                other.subsequentId = 0;
            }
        }
    }

    /** Puts the application on the route: status applied, steps copied, the first step waiting. */
    void startRoute(Application app, int routeId) {
        Seed.ApprovalRoute route = route(routeId);
        app.approvalRouteId = routeId;
        app.steps = new ArrayList<>();
        for (Seed.ApprovalStep s : route.steps) {
            Step step = new Step();
            step.order = s.order;
            step.name = s.name;
            step.displayName = s.displayName;
            step.approvers = new ArrayList<>(s.approvers);
            step.approvalStateId = ++nextStateId;
            app.steps.add(step);
        }
        app.currentStep = app.steps.isEmpty() ? -1 : 0;
        app.status = app.steps.isEmpty() ? APPROVED : APPLIED;
    }

    /** Whether any approver has acted on the application's current route. */
    static boolean anyStepActed(Application app) {
        for (Step step : app.steps) {
            if (!STEP_WAITING.equals(step.state)) {
                return true;
            }
        }
        return false;
    }

    /** Takes the application off its route (steps cleared): takeback / withdraw. */
    static void leaveRoute(Application app, String status) {
        app.status = status;
        app.currentStep = -1;
    }

    /** Marks a change: the next rowVersion. */
    static void touch(Application app) {
        app.rowVersion++;
    }

    /** Removes the expenses from every other live application (an expense sits on one only). */
    void unlinkElsewhere(Application app) {
        for (Application other : store.seed.applications) {
            if (other != app && !WITHDRAW.equals(other.status)) {
                for (Iterator<Long> it = other.expenseIds.iterator(); it.hasNext(); ) {
                    if (app.expenseIds.contains(it.next())) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * The applicant-side actions on an application: unapplied / takeback → Application, Delete;
     * remand → Application, Withdraw; applied → Withdraw, plus TakeBack while no approver acted;
     * approved, denial, withdraw → none.
     */
    static List<String> applicantActions(Application app) {
        List<String> actions = new ArrayList<>();
        switch (app.status) {
            case UNAPPLIED:
            case TAKEBACK:
                actions.add("Application");
                actions.add("Delete");
                break;
            case REMAND:
                actions.add("Application");
                actions.add("Withdraw");
                break;
            case APPLIED:
                actions.add("Withdraw");
                if (!anyStepActed(app)) {
                    actions.add("TakeBack");
                }
                break;
            default:
                break;
        }
        return actions;
    }

    /** The status label the lists show. */
    static String displayStatus(Application app) {
        switch (app.status) {
            case UNAPPLIED:
                return "未申請";
            case APPLIED:
                return "承認待ち";
            case APPROVED:
                return "承認済み";
            case REMAND:
                return "差戻し";
            case DENIAL:
                return "否認";
            case TAKEBACK:
                return "引戻し";
            case WITHDRAW:
                return "取下げ";
            default:
                return app.status;
        }
    }

    static String number(int id) {
        return String.format("A%06d", id);
    }

    static String today() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN).format(new Date());
    }
}
