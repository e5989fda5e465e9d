/*
 * OcrStandIn: a plain stand-in for the receipt reader (OCR) behind /api/v5/expense/ocr and
 * /api/v5/receipt/ocr, which can't be had here. It reads nothing of what an image shows. It answers
 * in the shape the app reads (AnalyzeImageResponseDto) with only what can be known of the uploaded
 * file itself:
 *   paymentDate  a date written in the file name (20250512, 2025-05-12, 2025_05_12, 2025.05.12), or
 *                the millisecond time a camera shot is named after; else "0000/00/00" (unknown);
 *   amount       a sum written in the file name with 円 or ¥ ("1,200円", "¥980"); else 0;
 *   subject      the words of the file name that are left (camera and scanner prefixes such as IMG,
 *                DSC or scan and bare numbers not counted); else "";
 *   buckets      the amount goes to the tax bucket of the category suggested for the subject, as
 *                the app's own automatic transfer does (by date for "by date" categories);
 *   suggests     the categories /api/v5/expense/category/suggests gives for the subject.
 * A file whose bytes are not a readable JPEG, PNG or PDF gives ocrResult.status "AnalyzeError".
 * Nothing else is invented: what the file name does not tell stays empty, and the app then treats
 * the answer as "nothing recognized".
 */
package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OcrStandIn {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final String NO_DATE = "0000/00/00";
    private static final Pattern DAY = Pattern.compile("(?<!\\d)(20\\d{2})[-_.]?(0[1-9]|1[0-2])[-_.]?(0[1-9]|[12]\\d|3[01])(?!\\d)");
    private static final Pattern MILLIS = Pattern.compile("(?<!\\d)(1\\d{12})(?!\\d)");
    private static final Pattern SUM = Pattern.compile("[¥￥]\\s*(\\d[\\d,]*)|(\\d[\\d,]*)\\s*円");
    private static final Pattern GENERIC = Pattern.compile(
            "(?i)(img|dsc[nf]?|pxl|scan|screenshot|photo|image|picture|pic|cache|receipt|document)?\\d*");

    private OcrStandIn() {
    }

    /**
     * The AnalyzeImageResponseDto for a stored file (null: unknown id). suggests gives the
     * category suggestions for a payee text.
     */
    static JsonObject read(StoredFile file, Function<String, JsonArray> suggests) {
        JsonObject result = new JsonObject();
        result.addProperty("paymentDate", NO_DATE);
        result.addProperty("subject", "");
        for (String bucket : new String[]{"amount", "tax10PaymentAmount", "taxRelief8PaymentAmount",
                "nonTaxablePaymentAmount", "unTaxablePaymentAmount", "tax8PaymentAmount"}) {
            result.addProperty(bucket, 0);
        }
        JsonObject answer;
        JsonArray suggested = new JsonArray();
        if (file == null) {
            answer = Call.result("error", "画像が見つかりません。もう一度アップロードしてください。");
            result.addProperty("status", "AnalyzeError");
        } else if (!file.readable) {
            answer = Call.result("success", "");
            result.addProperty("status", "AnalyzeError");
        } else {
            answer = Call.result("success", "");
            result.addProperty("status", "success");
            String name = baseName(file.name);

            String date = NO_DATE;
            Matcher day = DAY.matcher(name);
            Matcher millis = MILLIS.matcher(name);
            if (day.find() && validDate(day.group(1) + "/" + day.group(2) + "/" + day.group(3))) {
                date = day.group(1) + "/" + day.group(2) + "/" + day.group(3);
                name = name.substring(0, day.start()) + " " + name.substring(day.end());
            } else if (millis.find()) {
                date = Instant.ofEpochMilli(Long.parseLong(millis.group(1))).atZone(ZoneId.systemDefault()).toLocalDate().format(DATE);
                name = name.substring(0, millis.start()) + " " + name.substring(millis.end());
            }

            double amount = 0;
            Matcher sum = SUM.matcher(name);
            int sumStart = -1;
            int sumEnd = -1;
            while (sum.find()) {
                String digits = sum.group(1) != null ? sum.group(1) : sum.group(2);
                amount = Double.parseDouble(digits.replace(",", ""));
                sumStart = sum.start();
                sumEnd = sum.end();
            }
            if (sumStart >= 0) {
                name = name.substring(0, sumStart) + " " + name.substring(sumEnd);
            }

            List<String> words = new ArrayList<>();
            for (String token : name.split("[\\s\\u3000_\\-]+")) {
                if (!token.isEmpty() && !GENERIC.matcher(token).matches() && token.codePoints().anyMatch(Character::isLetter)) {
                    words.add(token);
                }
            }
            String subject = String.join(" ", words);

            suggested = subject.isEmpty() ? new JsonArray() : suggests.apply(subject);
            int tax = suggested.size() > 0 ? suggested.get(0).getAsJsonObject().get("postToConsumptionTax").getAsInt() : 9;
            result.addProperty("paymentDate", date);
            result.addProperty("subject", subject);
            result.addProperty("amount", amount);
            result.addProperty(bucket(tax, NO_DATE.equals(date) ? LocalDate.now().format(DATE) : date), amount);
        }
        answer.add("ocrResult", result);
        answer.add("suggests", suggested);
        return answer;
    }

    /** The file name without its extension and the app's "cache" prefix and ".tmp" suffix. */
    private static String baseName(String fileName) {
        String name = fileName == null ? "" : fileName.replaceFirst("\\d+\\.[tT][mM][pP]$", "").replaceFirst("^cache", "");
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static boolean validDate(String date) {
        try {
            return LocalDate.parse(date, DATE.withResolverStyle(ResolverStyle.SMART)).format(DATE).equals(date);
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /**
     * The bucket a category's postToConsumptionTax names: 0 tax10, 1 reduced 8 %, 2 non-taxable,
     * 3 tax-exempt, 4 old 8 %, 9 (and no category) by date: old 8 % before 2019/10/01, else 10 %.
     */
    static String bucket(int postToConsumptionTax, String date) {
        switch (postToConsumptionTax) {
            case 0:
                return "tax10PaymentAmount";
            case 1:
                return "taxRelief8PaymentAmount";
            case 2:
                return "nonTaxablePaymentAmount";
            case 3:
                return "unTaxablePaymentAmount";
            case 4:
                return "tax8PaymentAmount";
            default:
                return "2019/10/01".compareTo(date) > 0 ? "tax8PaymentAmount" : "tax10PaymentAmount";
        }
    }
}
