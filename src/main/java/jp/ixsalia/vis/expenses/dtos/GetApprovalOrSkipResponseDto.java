/*
 * Carries one application as returned for an approval or skip screen, with each field bound to its
 * JSON key by Gson's @SerializedName. The form layout arrives as FormField entries in fields, the
 * entered values as ApplicationBodyItem entries in body, and the expense lines as
 * ApplicationExpenseItem entries in expenses. OrderComparator and ExpenseOrderComparator let
 * callers sort form fields and expenses by their order value, while approvalRoutes and
 * availableActions carry the route status and the permitted actions.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class GetApprovalOrSkipResponseDto extends ResponseDto implements Cloneable
{
	@SerializedName("id")
	public int id;
	/**
	 * Unlike the other nested types this one is not static, so an instance created with new needs
	 * an enclosing GetApprovalOrSkipResponseDto.
	 */
	public class ApprovalRouteUnit implements Serializable
	{
		@SerializedName("userName")
		public String userName;

		@SerializedName("status")
		public String status;

		@SerializedName("note")
		public String note;
	}
	@SerializedName("maxExpenseCount")
	public int maxExpenseCount;

	@SerializedName("title")
	public String title = "";

	@SerializedName("managementFormId")
	public int managementFormId;

	@SerializedName("deadlineDate")
	public String deadlineDate;

	@SerializedName("filingDate")
	public String filingDate;

	@SerializedName("departmentId")
	public int departmentId;

	@SerializedName("formId")
	public int formId;

	@SerializedName("comment")
	public String comment;

	@SerializedName("version")
	public int version;

	@SerializedName("applicationStatus")
	public String applicationStatus;

	@SerializedName("amount")
	public double amount;

	@SerializedName("rowVersion")
	public String rowVersion;


	public static class FormField implements Serializable
	{
		@SerializedName("order")
		public int order;

		@SerializedName("options")
		public String options;

		@SerializedName("choices")
		public String choices;

		@SerializedName("deleted")
		public boolean deleted;

		@SerializedName("kind")
		public int kind;

		@SerializedName("displayMode")
		public String displayMode;

		@SerializedName("required")
		public boolean required;

		@SerializedName("id")
		public int id;

		@SerializedName("reserveId")
		public int reserveId;

		@SerializedName("name")
		public String name;

		@SerializedName("masterId")
		public int masterId;

		@SerializedName("fieldNo")
		public int fieldNo;

		@SerializedName("readOnly")
		public boolean readOnly;

		@SerializedName("guide")
		public String guide;

		/**
		 * Transient, so Gson's default settings neither read nor write it and Java serialization
		 * skips it; it stays null unless code assigns it after parsing.
		 */
		public transient ApplicationBodyItem bodyItem;
	}

	/**
	 * Starts as an empty list, so a response without a fields key still yields a non-null list.
	 */
	@SerializedName("fields")
	public ArrayList<FormField> fields = new ArrayList<>();

	public static class OrderComparator implements Comparator<FormField>
	{
		@Override
		public int compare(FormField item1, FormField item2)
		{
			// Ascending by order: a field with order 3 against one with order 5 gives -2, so the
			// order 3 field sorts first.
			return item1.order - item2.order;
		}
	}

	public static class ExpenseOrderComparator implements Comparator<ApplicationExpenseItem>
	{
		@Override
		public int compare(ApplicationExpenseItem item1, ApplicationExpenseItem item2)
		{
			// Same ascending rule for expenses; two items left at the default order of 1 compare
			// equal.
			return item1.order - item2.order;
		}
	}


	public static class ApplicationBodyItem implements Serializable
	{
		@SerializedName("reserveId")
		public int reserveId;
		@SerializedName("value")
		public String value;
		@SerializedName("id")
		public int id;
	}

	@SerializedName("body")
	public ArrayList<ApplicationBodyItem> body = new ArrayList<>();


	public static class ApplicationExpenseItem implements Serializable
	{
		/**
		 * Gson builds this class through its no-arg constructor, so an expense whose JSON lacks
		 * order keeps 1.
		 */
		@SerializedName("order")
		public int order = 1;
		@SerializedName("subject")
		public String subject;
		@SerializedName("paymentAmount")
		public double paymentAmount;
		@SerializedName("paymentDate")
		public String paymentDate;
		@SerializedName("id")
		public int id;
	}

	@SerializedName("expenses")
	public ArrayList<ApplicationExpenseItem> expenses = new ArrayList<>();

	@SerializedName("approvalRoutes")
	public ArrayList<ApprovalRouteUnit> approvalRoutes;

	@SerializedName("approvalRouteId")
	public int approvalRouteId;

	/**
	 * The JSON key is the singular availableAction while the Java field is plural; with no
	 * initializer it is null when the key is absent.
	 */
	@SerializedName("availableAction")
	public ArrayList<String> availableActions;

	@SerializedName("preliminaryId")
	public int preliminaryId;

	@SerializedName("preliminary")
	public boolean preliminary;

	@SerializedName("templateFormId")
	public int templateFormId;

	@SerializedName("note")
	public String note;

	@SerializedName("temporaryAmount")
	public double temporaryAmount;
}
