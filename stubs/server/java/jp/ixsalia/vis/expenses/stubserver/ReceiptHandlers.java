package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scanned receipts and the items the data link brings in. Both are linked items of the store,
 * in one id space: a receipt is a linked item with serviceType 10. An item is untreated until an
 * expense is made from it (an expense whose linkDataId is its id), then treated.
 */
final class ReceiptHandlers extends Area {

    static final int SERVICE_TYPE_RECEIPT = 10;

    ReceiptHandlers(Store store) {
        super(store);
    }

    @Override
    void register(Router router) {
        router.get("/api/v5/receipt/get", this::receipts);
        router.post("/api/v5/receipt/add", this::addReceipt);
        router.get("/api/v5/dataConnect/get", this::linkedData);
        router.post("/api/v5/dataconnect/deleteall", this::deleteAll);
    }

    /** searchType untreated / treated, pageNo, pageSize: {totalPage, requestList}, newest first. */
    private void receipts(Call call) throws IOException {
        Seed.User user = user(call);
        boolean treated = "treated".equals(call.param("searchType"));
        List<Seed.LinkedItem> items = new ArrayList<>();
        for (Seed.LinkedItem item : store.seed.linkedData) {
            if (item.userId == user.id && item.serviceType == SERVICE_TYPE_RECEIPT && (expenseOf(item) != null) == treated) {
                items.add(0, item);
            }
        }
        int size = number(call.param("pageSize"), 20);
        JsonArray list = new JsonArray();
        for (Seed.LinkedItem item : page(items, number(call.param("pageNo"), 1), size)) {
            Seed.Expense expense = expenseOf(item);
            JsonObject o = new JsonObject();
            o.addProperty("id", item.id);
            o.addProperty("imageId", item.imageId);
            o.addProperty("imageMime", item.imageMime);
            o.addProperty("expenseId", expense == null ? 0 : expense.id);
            o.addProperty("expenseType", expense == null ? "" : expense.expenseType);
            o.add("image", item.image);
            o.addProperty("subject", item.subject);
            o.addProperty("paymentDate", item.paymentDate);
            o.addProperty("amount", item.amount);
            o.addProperty("tax10PaymentAmount", item.tax10PaymentAmount);
            o.addProperty("taxRelief8PaymentAmount", item.taxRelief8PaymentAmount);
            o.addProperty("nonTaxablePaymentAmount", item.nonTaxablePaymentAmount);
            o.addProperty("unTaxablePaymentAmount", item.unTaxablePaymentAmount);
            o.addProperty("tax8PaymentAmount", item.tax8PaymentAmount);
            o.addProperty("cashlessRebate", item.cashlessRebate);
            o.addProperty("originalSaveName", item.originalSaveName);
            list.add(o);
        }
        JsonObject answer = Call.result("success", "");
        answer.addProperty("totalPage", (items.size() + size - 1) / size);
        answer.add("requestList", list);
        call.ok(answer);
    }

    /**
     * Body PostReceiptRequestDto: the uploaded file imageFile.id becomes the image of a new
     * untreated receipt (same id), with the values sent. The original must be kept ("必要") when
     * the upload's check failed.
     */
    private void addReceipt(Call call) throws IOException {
        Seed.User user = user(call);
        JsonObject body = call.jsonObject();
        JsonElement imageFile = body.get("imageFile");
        StoredFile file = imageFile != null && imageFile.isJsonObject()
                ? store.files.get(string(imageFile.getAsJsonObject(), "id")) : null;
        if (file == null || file.userId != user.id) {
            call.ok(Call.result("error", "領収書の画像がありません。もう一度アップロードしてください。"));
            return;
        }
        Seed.LinkedItem item = new Seed.LinkedItem();
        for (Seed.LinkedItem other : store.seed.linkedData) {
            item.id = Math.max(item.id, other.id);
        }
        item.id++;
        item.userId = user.id;
        item.serviceType = SERVICE_TYPE_RECEIPT;
        item.imageId = file.id;
        item.imageMime = file.mime;
        JsonElement image = body.get("image");
        item.image = image != null && image.isJsonObject() ? image.getAsJsonObject() : file.imageItem();
        JsonElement checkResult = item.image.get("checkResult");
        item.originalSaveName = checkResult != null && !checkResult.getAsBoolean() ? "必要" : "不要";
        String paymentDate = string(body, "paymentDate");
        item.paymentDate = paymentDate == null ? "" : paymentDate;
        String subject = string(body, "subject");
        item.subject = subject == null ? "" : subject;
        item.memo = "";
        item.amount = amount(body, "amount");
        item.tax10PaymentAmount = amount(body, "tax10PaymentAmount");
        item.taxRelief8PaymentAmount = amount(body, "taxRelief8PaymentAmount");
        item.nonTaxablePaymentAmount = amount(body, "nonTaxablePaymentAmount");
        item.unTaxablePaymentAmount = amount(body, "unTaxablePaymentAmount");
        item.tax8PaymentAmount = amount(body, "tax8PaymentAmount");
        item.cashlessRebate = amount(body, "cashlessRebate");
        store.seed.linkedData.add(item);
        call.ok(Call.result("success", "領収書を登録しました。"));
    }

    /**
     * The user's untreated linked items other than receipts, newest first: {pageNo, rows, pages,
     * info {untreatedCount, untreatedAmount}, data}.
     */
    private void linkedData(Call call) throws IOException {
        Seed.User user = user(call);
        List<Seed.LinkedItem> items = new ArrayList<>();
        double amount = 0;
        for (Seed.LinkedItem item : store.seed.linkedData) {
            if (item.userId == user.id && item.serviceType != SERVICE_TYPE_RECEIPT && expenseOf(item) == null) {
                items.add(0, item);
                amount += item.amount;
            }
        }
        int size = number(call.param("pageSize"), 20);
        int pageNo = number(call.param("pageNo"), 1);
        JsonArray data = new JsonArray();
        for (Seed.LinkedItem item : page(items, pageNo, size)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", item.id);
            o.addProperty("serviceType", item.serviceType);
            o.addProperty("paymentDate", item.paymentDate);
            o.addProperty("subject", item.subject);
            o.addProperty("amount", item.amount);
            o.addProperty("paymentAmount", item.amount);
            o.addProperty("memo", item.memo);
            data.add(o);
        }
        JsonObject info = new JsonObject();
        info.addProperty("untreatedCount", items.size());
        info.addProperty("untreatedAmount", amount);
        JsonObject answer = Call.result("success", "");
        answer.addProperty("pageNo", pageNo);
        answer.addProperty("rows", items.size());
        answer.addProperty("pages", (items.size() + size - 1) / size);
        answer.add("info", info);
        answer.add("data", data);
        call.ok(answer);
    }

    /** Body {targets:[id]}: deletes the user's linked items and receipts with those ids. */
    private void deleteAll(Call call) throws IOException {
        Seed.User user = user(call);
        JsonElement targets = call.jsonObject().get("targets");
        if (targets == null || !targets.isJsonArray()) {
            throw new ApiError(400, "targets required");
        }
        Set<Long> ids = new HashSet<>();
        for (JsonElement id : targets.getAsJsonArray()) {
            ids.add(id.getAsLong());
        }
        int before = store.seed.linkedData.size();
        store.seed.linkedData.removeIf(item -> item.userId == user.id && ids.contains((long) item.id));
        call.ok(Call.result("success", (before - store.seed.linkedData.size()) + "件削除しました。"));
    }

    /** The expense made from the item; null while it is untreated. */
    private Seed.Expense expenseOf(Seed.LinkedItem item) {
        for (Seed.Expense expense : store.seed.expenses) {
            if (expense.userId == item.userId && expense.linkDataId == item.id) {
                return expense;
            }
        }
        return null;
    }

    private static double amount(JsonObject o, String key) {
        String value = string(o, key);
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private static <T> List<T> page(List<T> items, int pageNo, int size) {
        int from = Math.min((pageNo - 1) * size, items.size());
        return items.subList(from, Math.min(from + size, items.size()));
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
