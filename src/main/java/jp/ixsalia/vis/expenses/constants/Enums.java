/*
 * Groups the integer-coded enums that the expense app exchanges with its server as JSON. Each
 * coded enum pairs a @SerializedName string, which Gson uses as the wire form of the constant in
 * place of its Java name, with an int returned by getValue(). The two are set separately and are
 * kept equal by hand in every constant here. The same word can carry different numbers in
 * different enums, so a number from one enum must never be looked up in another. ApprovalAction
 * has neither and travels under its constant names.
 */
package jp.ixsalia.vis.expenses.constants;

import com.google.gson.annotations.SerializedName;

/**
 * Serves only as a namespace for the nested enums and annotations.
 */
public class Enums {
    public enum SettingRowType {
        @SerializedName("0")
        group (0),

        @SerializedName("1")
        no_group(1),

        @SerializedName("2")
        comment(2);

        /**
         * The number returned by getValue(); it is fixed at construction and independent of
         * ordinal(), so inserting a constant never shifts it.
         */
        private final int value;
        SettingRowType (int value) {
            this .value = value;
        }
        public int getValue() {
            return value;
        }
    }
    /**
     * ExpenseStatus uses 0 for untreated and 1 for processed, whereas SearchType below uses 1 and
     * 2 for the same words because it reserves 0 for all.
     */
    public enum ExpenseStatus {

        @SerializedName("0")
        untreated(0),

        @SerializedName("1")
        processed(1);

        private final int value;
        ExpenseStatus(int value) {
            this .value = value;
        }
        public int getValue() {
            return value;
        }
    }
    /**
     * Constant names mix cases (Approval, Remand, UnApproval next to applied); Gson matches the
     * SerializedName text, not these names, so renaming a constant here does not change the JSON.
     */
    public enum ApplicationStatus {

        @SerializedName("0")
        unapplied(0),

        @SerializedName("1")
        applied(1),

        @SerializedName("2")
        Approval(2),

        @SerializedName("3")
        Remand(3),
        @SerializedName("4")
        UnApproval(4),

        @SerializedName("5")
        takeback(5),

        @SerializedName("6")
        reapply(6);


        private final int value;

        ApplicationStatus(int value) {
            this .value = value;
        }
        public int getValue() {
            return value;
        }

    }
    /**
     * Values skip numbers: formEntertainmentPre has ordinal 4 but value 7, and formBusinessTripPre
     * has ordinal 6 but value 41, so code must use getValue(), not ordinal(), to reach the server
     * code.
     */
    public enum AppItemType {

        @SerializedName("0")
        formEntertainment(0),

        @SerializedName("1")
        formTransport(1),

        @SerializedName("2")
        formExpense(2),

        @SerializedName("3")
        formBusinessTrip(3),
        @SerializedName("7")
        formEntertainmentPre(7),
        @SerializedName("12")
        formExpensePre(12),
        @SerializedName("41")
        formBusinessTripPre(41),


        /**
         * The lone semicolon ends the constant list after a trailing comma, so further constants
         * can be appended above it without editing the previous line.
         */
        ;
        private final int value;
        AppItemType(int value) {
            this .value = value;
        }
        public int getValue() {
            return value;
        }

    }
    /**
     * Shares constant names with AppItemType but not their numbers: formExpense is 1 here and 2
     * there, formEntertainment 4 here and 0 there, so the two must not be converted into each
     * other by value.
     */
    public enum ApplicationFormId {

        @SerializedName("1")
        formExpense(1),

        @SerializedName("2")
        formTransport(2),

        @SerializedName("3")
        formBusinessTrip(3),

        @SerializedName("4")
        formEntertainment(4),
        @SerializedName("5")
        formExpensePre(5),
        @SerializedName("6")
        formBusinessTripPre(6),
        @SerializedName("7")
        formEntertainmentPre(7),

        ;
        private final int value;
        ApplicationFormId(int value) {
            this .value = value;
        }
        public int getValue() {
            return value;
        }

    }

    /**
     * Add, edit and display use 0 to 2 as in ExpenseMode and ProxyExpenseMode; the two approval
     * modes add 3 and 4.
     */
    public enum ApplicationMode {

        @SerializedName("0")
        appModeAdd(0),

        @SerializedName("1")
        appModeEdit(1),

        @SerializedName("2")
        appModeDisplay(2),

        @SerializedName("3")
        appModeApprovalEdit(3),

        @SerializedName("4")
        appModeApprovalDisplay(4),

        ;
        private final int value;
        ApplicationMode(int value) {
            this .value = value;
        }
        public int getValue() {
            return value;
        }

    }
    /**
     * Like each enum here that has an all constant, 0 means all; the other numbers are per enum,
     * so remand is 4 here, 2 in ApprovePendingModeWF and 3 in ApproveMode.
     */
    public enum ApprovedModeWF {

        @SerializedName("0")
        all(0),

        @SerializedName("1")
        approving(1),

        @SerializedName("2")
        approved(2),

        @SerializedName("3")
        waitreapproval(3),

        @SerializedName("4")
        remand(4),

        @SerializedName("5")
        takeback(5),

        @SerializedName("6")
        denial(6),

        @SerializedName("7")
        withdraw(7),
        ;
        private final int value;
        ApprovedModeWF(int value) {
            this .value = value;
        }
        public int getValue() {
            return value;
        }

    }
    public enum ApprovePendingModeWF {

        @SerializedName("0")
        all(0),

        @SerializedName("1")
        approving(1),

        @SerializedName("2")
        remand(2),

        @SerializedName("3")
        takeback(3),
        ;
        private final int value;
        ApprovePendingModeWF(int value) {
            this .value = value;
        }
        public int getValue() {
            return value;
        }

    }
    public enum ApproveMode {

        @SerializedName("0")
        all(0),

        @SerializedName("1")
        yet(1),

        @SerializedName("2")
        done(2),

        @SerializedName("3")
        remand(3),

        @SerializedName("4")
        waitreapproval(4),

        @SerializedName("5")
        denial(5),
        ;
        private final int value;
        ApproveMode(int value) {
            this .value = value;
        }
        public int getValue() {
            return value;
        }

    }
    public enum ProxyExpenseMode {

        @SerializedName("0")
        expenseModeAdd(0),

        @SerializedName("1")
        expenseModeEdit(1),

        @SerializedName("2")
        expenseModeDisplay(2);

        private final int value;
        ProxyExpenseMode(int value) {
            this .value = value;
        }
        public int getValue() {
            return value;
        }

    }
    /**
     * Has the same names and numbers as ApplicationModeWF, constant by constant.
     */
    public enum ProxyApplicationMode {

        @SerializedName("0")
        all(0),

        @SerializedName("1")
        unapplied(1),

        @SerializedName("2")
        remand(2),

        @SerializedName("3")
        approving(3),

        @SerializedName("4")
        approved(4),

        @SerializedName("5")
        preliminary(5),

        @SerializedName("6")
        denial(6),

        @SerializedName("7")
        withdraw(7),

        @SerializedName("8")
        takeback(8);

        private final int value;
        ProxyApplicationMode(int value) {
            this .value = value;
        }
        public int getValue() {
            return value;
        }

    }
    public enum ApplicationModeWF {

        @SerializedName("0")
        all(0),

        @SerializedName("1")
        unapplied(1),

        @SerializedName("2")
        remand(2),

        @SerializedName("3")
        approving(3),

        @SerializedName("4")
        approved(4),

        @SerializedName("5")
        preliminary(5),

        @SerializedName("6")
        denial(6),

        @SerializedName("7")
        withdraw(7),

        @SerializedName("8")
        takeback(8);

        private final int value;
        ApplicationModeWF(int value) {
            this .value = value;
        }
        public int getValue() {
            return value;
        }

    }

    /**
     * Differs from ApplicationModeWF from 3 on: 3 is applied rather than approving, 4 is
     * preliminary and 5 approved, the reverse of 4 approved and 5 preliminary there.
     */
    public enum  ApplicationsMode {

        @SerializedName("0")
        all(0),

        @SerializedName("1")
        unapplied(1),

        @SerializedName("2")
        remand(2),

        @SerializedName("3")
        applied(3),
        @SerializedName("4")
        preliminary(4),

        @SerializedName("5")
        approved(5),

        @SerializedName("6")
        denial(6),

        @SerializedName("7")
        withdraw(7),

        @SerializedName("8")
        takeback(8);

        private final int value;
        ApplicationsMode(int value) {
            this .value = value;
        }
        public int getValue() {
            return value;
        }

    }

    /**
     * Same three constants and numbers as ProxyExpenseMode.
     */
    public enum ExpenseMode {

        @SerializedName("0")
        expenseModeAdd(0),

        @SerializedName("1")
        expenseModeEdit(1),

        @SerializedName("2")
        expenseModeDisplay(2);

        private final int value;
        ExpenseMode(int value) {
            this .value = value;
        }
        public int getValue() {
            return value;
        }

    }

    public enum SearchTypeCustom {
        @SerializedName("0")
        all(0),

        @SerializedName("1")
        unapplied(1),

        @SerializedName("2")
        applied(2);

        private final int value;
        SearchTypeCustom(int value) {
            this .value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SearchType {
        @SerializedName("0")
        all(0),

        @SerializedName("1")
        untreated(1),

        @SerializedName("2")
        processed(2),

        @SerializedName("3")
        personal(3);

        private final int value;
        SearchType(int value) {
            this .value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum UseType {
        @SerializedName("0")
        Personal(0),

        @SerializedName("1")
        Corporate(1),

        ;
        private final int value;
        UseType(int value) {
            this .value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Only 0 and 1 are defined; Gson yields null for status text that matches neither constant.
     */
    public enum ApiStatus {
        @SerializedName("0")
        success(0),
        @SerializedName("1")
        error(1),

        ;
        private final int value;
        ApiStatus(int value) {
            this .value = value;
        }

        public int getValue() {
            return value;
        }
    }
    /**
     * No SerializedName or value: Gson writes these by their Java names, so renaming a constant
     * changes what is sent.
     */
    public enum ApprovalAction {
        approvalall,
        denialall,
        remandall,
        takeback,
    }

    /**
     * Marks an int that tells the listener what kind of fragment interaction happened.
     */
    public @interface FragmentInteractionType {
    }

    /**
     * Marks an int that tells the listener which screen an interaction came from.
     */
    public @interface FragmentInteractionScreenType {
    }
}
