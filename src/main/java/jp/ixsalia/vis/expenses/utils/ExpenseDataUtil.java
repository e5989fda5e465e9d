/*
 * Caches one expense-list response as Gson JSON under a single key in a private SharedPreferences
 * file reached through the application instance. saveExpenseData overwrites that entry,
 * getExpenseData parses it back into the response type, and clearExpenseData wipes the whole file.
 */
package jp.ixsalia.vis.expenses.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import jp.ixsalia.vis.expenses.MyApplication;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;

public class ExpenseDataUtil {

    private static final String PREFS_NAME = "VIS_EXPENSES_EXPENSE";
    private static final String PREFS_KEY = "expenseData";

    public static void saveExpenseData(GetExpenseListResponseDto dto) {
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String expenseDataString = gson.toJson(dto);

        // commit writes before returning, so a following getExpenseData sees the new value.
        sharedPreferences.edit().putString(PREFS_KEY, expenseDataString).commit();
    }

    public static GetExpenseListResponseDto getExpenseData() {
        String expenseDataString = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_KEY, "");

        Gson gson = new Gson();
        return gson.fromJson(expenseDataString, GetExpenseListResponseDto.class);
    }

    public static void clearExpenseData() {
        // Clears every key in this preferences file, not only the expense entry.
        MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
