package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The data file stubs/server/seed.json, as Gson reads it. The objects read from it are the live
 * data of the server: handlers change them in place.
 */
final class Seed {

    VersionCheck versionCheck = new VersionCheck();
    List<Company> companies = new ArrayList<>();
    List<Department> departments = new ArrayList<>();
    List<Employee> employees = new ArrayList<>();
    List<User> users = new ArrayList<>();
    /** The 22 notification flags a user has until he changes them. */
    JsonObject notificationDefaults = new JsonObject();
    List<Kamoku> kamoku = new ArrayList<>();
    List<Hojyo> hojyo = new ArrayList<>();
    List<CategoryGroup> categoryGroups = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Form> forms = new ArrayList<>();
    List<ApprovalRoute> approvalRoutes = new ArrayList<>();
    List<Master> masters = new ArrayList<>();
    List<Station> stations = new ArrayList<>();
    List<Fare> fares = new ArrayList<>();
    List<IcCard> icCards = new ArrayList<>();
    List<LinkedItem> linkedData = new ArrayList<>();
    List<Expense> expenses = new ArrayList<>();
    /** Applications (ApplicationStore's model); seeded ones, then the ones the calls make. */
    List<ApplicationStore.Application> applications = new ArrayList<>();

    static final class VersionCheck {
        List<String> versions = new ArrayList<>();
        /** "success", or "refresh" to send old sign-ins through the browser again. */
        String status = "success";
        String message = "";
        int versionCode;
    }

    static final class Company {
        int id;
        String tenantId;
        String name;
        boolean useWorkflowFlg;
        boolean useScannerStorageFlg;
    }

    static final class Department {
        int id;
        int companyId;
        String code;
        String name;
        String applicablePeriod;
    }

    static final class Employee {
        int id;
        int companyId;
        String code;
        String lastName;
        String firstName;
        List<Integer> departmentIds = new ArrayList<>();
    }

    static final class User {
        int id;
        String loginId;
        int employeeId;
        String email;
        /** Comma list without spaces, e.g. "User,Approvaler". */
        String role = "User";
        String avatar;
        /** When set, /api/v1/userdata refuses this user with 401 and this message. */
        String refusedMessage;
        List<String> proxyApplicationFor = new ArrayList<>();
        List<String> proxyApprovalFor = new ArrayList<>();
        List<String> skipFor = new ArrayList<>();
        /** Changed by each profile update. */
        int rowVersion = 1;
        /** The user's own notification flags once he saved them; null until then. */
        JsonObject notificationSettings;
    }

    static final class Kamoku {
        int id;
        String code;
        String name;
    }

    static final class Hojyo {
        int id;
        int parentId;
        String code;
        String name;
    }

    static final class CategoryGroup {
        int id;
        String name;
        int iconType;
    }

    static final class Category {
        int id;
        String name;
        int iconType;
        int postToConsumptionTax;
        int kamokuId;
        int hojyoId;
        List<String> expenseTypes = new ArrayList<>();
        List<String> keywords = new ArrayList<>();
    }

    static final class Form {
        int id;
        int managementFormId;
        int templateFormId;
        String code;
        String name;
        String explanation;
        boolean preliminary;
        /** For a preliminary form: the form of its subsequent application. */
        int subsequentManagementFormId;
        int maxExpenseCount;
        List<FormField> fields = new ArrayList<>();
    }

    static final class FormField {
        int id;
        String name;
        int kind;
        int order;
        int reserveId;
        boolean required;
        boolean readOnly;
        String displayMode = "Fixed";
        String guide;
        int masterId;
        /** FieldOptions; the app receives it as a JSON string. */
        JsonObject options;
        /** Allowance amount per day of a kind-23 field. */
        double perDay;
    }

    static final class ApprovalRoute {
        int id;
        int companyId;
        String code;
        String name;
        /** Forms the route serves; empty = every form. */
        List<Integer> managementFormIds = new ArrayList<>();
        boolean finalApprovalChangeAllowed;
        List<ApprovalStep> steps = new ArrayList<>();
    }

    static final class ApprovalStep {
        int order;
        String name;
        String displayName;
        /** Employee codes. */
        List<String> approvers = new ArrayList<>();
    }

    static final class Master {
        int id;
        String code;
        String name;
        List<MasterRow> rows = new ArrayList<>();
    }

    static final class MasterRow {
        String code;
        String name;
        /** yyyy/MM/dd, empty = open. */
        String validFrom;
        String validTo;
    }

    static final class Station {
        String name;
        String yomi;
    }

    static final class Fare {
        String line;
        String lineColorHex;
        /** train, shinkansen, limitedExpress, localBus, highwayBus, plane, ... */
        String kind;
        String from;
        String to;
        double fare;
        double icFare;
        int minutes;
        /** free / reserved / green surcharge; null for lines without one. */
        JsonObject charge;
    }

    static final class IcCard {
        String id;
        int userId;
        String cardName;
        boolean cooperationFlg;
    }

    /**
     * One expense of a user; what /api/v5/expense/add and change store. The application it is
     * attached to is the application's side (ApplicationStore.ofExpense).
     */
    static final class Expense {
        int id;
        int userId;
        /** The user who registered it for userId (his proxy); 0 when he did himself. */
        int registrantId;
        /** normal / transport. */
        String expenseType = "normal";
        /** yyyy/MM/dd. */
        String paymentDate;
        /** The payee; for transport the route shown (displayRoute). */
        String subject = "";
        /** Transport: the place visited. */
        String place = "";
        String displayRoute = "";
        /** Transport: the stations, "A:B:C". */
        String viaList = "";
        /** Transport: the route conditions (ConditionDto JSON). */
        String conditions = "";
        String memo = "";
        double paymentAmount;
        double tax10PaymentAmount;
        double taxRelief8PaymentAmount;
        double nonTaxablePaymentAmount;
        double unTaxablePaymentAmount;
        double tax8PaymentAmount;
        double cashlessRebate;
        double fare;
        int categoryId;
        /** 1 business, 0 personal. */
        int useType = 1;
        /** 0 taxable, 1 tax-free. */
        int taxableType;
        /** The stored receipt image (an uploaded file's id); "" when none. */
        String imageId = "";
        String imageMime = "";
        /** The image's upload data (ImageItem), as the app sent it. */
        JsonObject image;
        /** The linked item (linkedData id) it was made from; 0 when none. */
        long linkDataId;
        int serviceType;
        int rowVersion = 1;
    }

    static final class LinkedItem {
        int id;
        int userId;
        String icCardId;
        int serviceType;
        String paymentDate;
        String subject;
        double amount;
        String memo;
        /** Receipts (serviceType 10): the stored image, its upload data and the values read. */
        String imageId;
        String imageMime;
        JsonObject image;
        String originalSaveName;
        double tax10PaymentAmount;
        double taxRelief8PaymentAmount;
        double nonTaxablePaymentAmount;
        double unTaxablePaymentAmount;
        double tax8PaymentAmount;
        double cashlessRebate;
    }
}
