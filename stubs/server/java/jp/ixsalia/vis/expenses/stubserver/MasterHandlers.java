package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The master searches of the form pickers: code masters (kind-12 fields), departments and
 * employees of the user's company, each filtered by a search word and paged.
 */
final class MasterHandlers extends Area {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    MasterHandlers(Store store) {
        super(store);
    }

    @Override
    void register(Router router) {
        router.get("/api/v5/Setting/Master/Get", this::masterRows);
        router.get("/api/Setting/Department/Get", this::departments);
        router.get("/api/Setting/Employee/Get", this::employees);
    }

    /**
     * searchParentId names the master; its rows whose code or name holds searchWord and that are
     * valid on masterBaseDate (today when absent), as childData [{code, name}].
     */
    private void masterRows(Call call) throws IOException {
        user(call);
        String word = word(call);
        String baseDate = call.param("masterBaseDate");
        String day = baseDate == null || baseDate.isEmpty()
                ? LocalDate.now().format(DATE) : baseDate.replace('-', '/');
        Seed.Master master = null;
        for (Seed.Master m : store.seed.masters) {
            if (String.valueOf(m.id).equals(call.param("searchParentId"))) {
                master = m;
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        if (master != null) {
            for (Seed.MasterRow row : master.rows) {
                boolean valid = (row.validFrom == null || row.validFrom.isEmpty() || row.validFrom.compareTo(day) <= 0)
                        && (row.validTo == null || row.validTo.isEmpty() || row.validTo.compareTo(day) >= 0);
                if (valid && (row.code.contains(word) || row.name.contains(word))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("code", row.code);
                    item.addProperty("name", row.name);
                    rows.add(item);
                }
            }
        }
        JsonObject answer = Call.result("success", "");
        answer.add("childData", page(call, rows));
        call.ok(answer);
    }

    /** The company's departments whose code or name holds searchWord, as data [Department]. */
    private void departments(Call call) throws IOException {
        Seed.User user = user(call);
        String word = word(call);
        int companyId = store.companyOf(user).id;
        int all = 0;
        List<JsonObject> rows = new ArrayList<>();
        for (Seed.Department d : store.seed.departments) {
            if (d.companyId != companyId) {
                continue;
            }
            all++;
            if (d.code.contains(word) || d.name.contains(word)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", d.id);
                item.addProperty("code", d.code);
                item.addProperty("name", d.name);
                item.addProperty("applicablePeriod", d.applicablePeriod);
                item.addProperty("rowVersion", "1");
                rows.add(item);
            }
        }
        for (JsonObject item : rows) {
            item.addProperty("allCount", all);
            item.addProperty("searchCount", rows.size());
            item.addProperty("controlPageNo", pageNo(call));
        }
        JsonObject answer = Call.result("success", "");
        answer.add("data", page(call, rows));
        call.ok(answer);
    }

    /**
     * The company's employees whose code, last name, first name or "last first" holds
     * searchWord, as data [{id, code, lastName, firstName}].
     */
    private void employees(Call call) throws IOException {
        Seed.User user = user(call);
        String word = word(call);
        int companyId = store.companyOf(user).id;
        List<JsonObject> rows = new ArrayList<>();
        for (Seed.Employee e : store.seed.employees) {
            if (e.companyId == companyId && (e.code.contains(word) || Store.fullName(e).contains(word))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", e.id);
                item.addProperty("code", e.code);
                item.addProperty("lastName", e.lastName);
                item.addProperty("firstName", e.firstName);
                rows.add(item);
            }
        }
        JsonObject answer = Call.result("success", "");
        answer.add("data", page(call, rows));
        call.ok(answer);
    }

    private static String word(Call call) {
        String word = call.param("searchWord");
        return word == null ? "" : word.trim();
    }

    private static int pageNo(Call call) {
        return number(call.param("searchPageNo"), 1);
    }

    /** Page searchPageNo (from 1) of searchPageSize rows. */
    private static JsonArray page(Call call, List<JsonObject> rows) {
        int size = number(call.param("searchPageSize"), rows.size());
        int from = (pageNo(call) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    private static int number(String value, int otherwise) {
        try {
            int n = Integer.parseInt(value);
            return n > 0 ? n : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
