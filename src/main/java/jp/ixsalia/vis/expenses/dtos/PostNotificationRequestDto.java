/*
 * Holds twenty-two boolean flags in two blocks of eleven with matching suffixes, each flag with an
 * is/set pair. Gson reads and writes the private fields directly by reflection, so the accessor
 * names play no part in the JSON keys.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * [概要]
 *   通知設定。n で始まる項目はプッシュ通知、e で始まる項目はメール通知の設定。
 *   Sent to /api/Home/NotificationSettings/change and read back as the "data" of the get reply.
 */
public class PostNotificationRequestDto extends RequestDto {

    /**
     * First push flag; its mail twin is eFinalExpenseChange. Every flag is a primitive, so a key
     * missing from the JSON leaves it false.
     */
    @SerializedName("nFinalExpenseChange")
    private boolean nFinalExpenseChange;

    @SerializedName("nFinalOriginalSave")
    private boolean nFinalOriginalSave;

    @SerializedName("nLinkage")
    private boolean nLinkage;

    @SerializedName("nApproval")
    private boolean nApproval;

    @SerializedName("nDenial")
    private boolean nDenial;

    @SerializedName("nRemand")
    private boolean nRemand;

    /**
     * The three Final…Change flags for approval, denial and remand follow nRemand in the same
     * order as the plain nApproval, nDenial and nRemand.
     */
    @SerializedName("nFinalApprovalChange")
    private boolean nFinalApprovalChange;

    @SerializedName("nFinalDenialChange")
    private boolean nFinalDenialChange;

    @SerializedName("nFinalRemandChange")
    private boolean nFinalRemandChange;

    /**
     * nApprovalRequest is separate from nApproval: a different key and a different switch.
     */
    @SerializedName("nApprovalRequest")
    private boolean nApprovalRequest;

    /**
     * Last push flag; the e block starts right after it.
     */
    @SerializedName("nExpired")
    private boolean nExpired;

    /**
     * The mail flags repeat the push list in the same order, so each eX pairs with the nX of the
     * same suffix.
     */
    @SerializedName("eFinalExpenseChange")
    private boolean eFinalExpenseChange;

    @SerializedName("eFinalOriginalSave")
    private boolean eFinalOriginalSave;

    @SerializedName("eLinkage")
    private boolean eLinkage;

    @SerializedName("eApproval")
    private boolean eApproval;

    @SerializedName("eDenial")
    private boolean eDenial;

    @SerializedName("eRemand")
    private boolean eRemand;

    @SerializedName("eFinalApprovalChange")
    private boolean eFinalApprovalChange;

    @SerializedName("eFinalDenialChange")
    private boolean eFinalDenialChange;

    @SerializedName("eFinalRemandChange")
    private boolean eFinalRemandChange;

    @SerializedName("eApprovalRequest")
    private boolean eApprovalRequest;

    /**
     * eExpired closes the mail block, mirroring nExpired.
     */
    @SerializedName("eExpired")
    private boolean eExpired;

    /**
     * The accessors keep the field's lower-case first letter after is/set (isnFinalExpenseChange,
     * not isNFinalExpenseChange), so callers must use these exact names. They are plain methods
     * and do not change the JSON keys.
     */
    public boolean isnFinalExpenseChange() {
        return nFinalExpenseChange;
    }

    /**
     * Setters only store the value, with no validation or side effects.
     */
    public void setnFinalExpenseChange(boolean nFinalExpenseChange) {
        this.nFinalExpenseChange = nFinalExpenseChange;
    }

    public boolean isnFinalOriginalSave() {
        return nFinalOriginalSave;
    }

    public void setnFinalOriginalSave(boolean nFinalOriginalSave) {
        this.nFinalOriginalSave = nFinalOriginalSave;
    }

    public boolean isnLinkage() {
        return nLinkage;
    }

    public void setnLinkage(boolean nLinkage) {
        this.nLinkage = nLinkage;
    }

    public boolean isnApproval() {
        return nApproval;
    }

    public void setnApproval(boolean nApproval) {
        this.nApproval = nApproval;
    }

    public boolean isnDenial() {
        return nDenial;
    }

    public void setnDenial(boolean nDenial) {
        this.nDenial = nDenial;
    }

    public boolean isnRemand() {
        return nRemand;
    }

    public void setnRemand(boolean nRemand) {
        this.nRemand = nRemand;
    }

    public boolean isnFinalApprovalChange() {
        return nFinalApprovalChange;
    }

    public void setnFinalApprovalChange(boolean nFinalApprovalChange) {
        this.nFinalApprovalChange = nFinalApprovalChange;
    }

    public boolean isnFinalDenialChange() {
        return nFinalDenialChange;
    }

    public void setnFinalDenialChange(boolean nFinalDenialChange) {
        this.nFinalDenialChange = nFinalDenialChange;
    }

    public boolean isnFinalRemandChange() {
        return nFinalRemandChange;
    }

    public void setnFinalRemandChange(boolean nFinalRemandChange) {
        this.nFinalRemandChange = nFinalRemandChange;
    }

    public boolean isnApprovalRequest() {
        return nApprovalRequest;
    }

    public void setnApprovalRequest(boolean nApprovalRequest) {
        this.nApprovalRequest = nApprovalRequest;
    }

    public boolean isnExpired() {
        return nExpired;
    }

    /**
     * setnExpired changes only the push flag; the mail flag needs seteExpired.
     */
    public void setnExpired(boolean nExpired) {
        this.nExpired = nExpired;
    }

    /**
     * Getters and setters for the mail flags start here, in the same order as the push accessors.
     */
    public boolean iseFinalExpenseChange() {
        return eFinalExpenseChange;
    }

    public void seteFinalExpenseChange(boolean eFinalExpenseChange) {
        this.eFinalExpenseChange = eFinalExpenseChange;
    }

    public boolean iseFinalOriginalSave() {
        return eFinalOriginalSave;
    }

    public void seteFinalOriginalSave(boolean eFinalOriginalSave) {
        this.eFinalOriginalSave = eFinalOriginalSave;
    }

    public boolean iseLinkage() {
        return eLinkage;
    }

    public void seteLinkage(boolean eLinkage) {
        this.eLinkage = eLinkage;
    }

    public boolean iseApproval() {
        return eApproval;
    }

    public void seteApproval(boolean eApproval) {
        this.eApproval = eApproval;
    }

    public boolean iseDenial() {
        return eDenial;
    }

    public void seteDenial(boolean eDenial) {
        this.eDenial = eDenial;
    }

    public boolean iseRemand() {
        return eRemand;
    }

    /**
     * seteRemand and setnRemand are independent: changing one channel leaves the other untouched.
     */
    public void seteRemand(boolean eRemand) {
        this.eRemand = eRemand;
    }

    public boolean iseFinalApprovalChange() {
        return eFinalApprovalChange;
    }

    public void seteFinalApprovalChange(boolean eFinalApprovalChange) {
        this.eFinalApprovalChange = eFinalApprovalChange;
    }

    public boolean iseFinalDenialChange() {
        return eFinalDenialChange;
    }

    public void seteFinalDenialChange(boolean eFinalDenialChange) {
        this.eFinalDenialChange = eFinalDenialChange;
    }

    public boolean iseFinalRemandChange() {
        return eFinalRemandChange;
    }

    public void seteFinalRemandChange(boolean eFinalRemandChange) {
        this.eFinalRemandChange = eFinalRemandChange;
    }

    public boolean iseApprovalRequest() {
        return eApprovalRequest;
    }

    public void seteApprovalRequest(boolean eApprovalRequest) {
        this.eApprovalRequest = eApprovalRequest;
    }

    /**
     * Last accessor pair. Adding a notification kind takes a field and its is/set pair, plus, to
     * keep the pattern, a twin flag on the other channel.
     */
    public boolean iseExpired() {
        return eExpired;
    }

    public void seteExpired(boolean eExpired) {
        this.eExpired = eExpired;
    }
}
