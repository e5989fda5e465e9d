/*
 * Shows the strings from the "items" extra as a single-choice radio list and returns the checked
 * string when the toolbar's right button is pressed. On start, the entry equal to the "item" extra
 * is checked, or the first entry if none matches. Row taps only move the check through
 * setCheckedByPosition and pass the list to the adapter again. The result carries the caller's
 * viewId back unchanged.
 */
package jp.ixsalia.vis.expenses.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.utils.LogUtil;
import jp.ixsalia.vis.expenses.views.adapters.RadioAdapter;
import jp.ixsalia.vis.expenses.views.classes.RadioItem;

public class RadioSelectActivity extends BaseActivity implements RadioAdapter.OnRadioClick {
    public static final String RESULT_STRING = "resultString";
    private int viewId = -1;
    private RecyclerView mRvRadio;
    private RadioAdapter mAdapter;
    private ArrayList<RadioItem> radioItems = new ArrayList<>();

    @Override
    int getLayoutResId() {
        return R.layout.activity_radio_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String titleName = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            titleName = extras.getString("title", "");
            viewId = extras.getInt("viewId", -1);
            // The items must be built before setRadioItemsCheckState, which looks for the
            // preselected entry among them.
            radioItems = CreateRadioItems((String[]) getIntent().getExtras().getSerializable("items"));
            setRadioItemsCheckState(extras.getString("item", ""));
        }

        initToolBar(titleName);
        initView();
    }

    /**
     * Numbers the items from 1 in array order, e.g. {"A","B","C"} gives ids 1, 2 and 3; a null
     * array yields an empty list.
     */
    private ArrayList<RadioItem> CreateRadioItems(String[] strings) {
        ArrayList<RadioItem> radioItems = new ArrayList<>();
        if (strings != null) {
            int index = 0;
            for (String item : strings) {
                radioItems.add(new RadioItem(++index, item));
            }
        }
        return radioItems;
    }

    /**
     * Every entry whose display name equals selectItem is checked, so duplicate names can leave
     * more than one checked until a row is tapped. An empty list is left untouched, which keeps
     * get(0) from running on it.
     */
    private void setRadioItemsCheckState(String selectItem) {
        Boolean isNotFoundSelected = true;
        if (radioItems.size() != 0) {
            for (int i = 0; i < radioItems.size(); i++) {
                if (radioItems.get(i).getDispName().equals(selectItem)) {
                    radioItems.get(i).setChecked(true);
                    isNotFoundSelected = false;
                }
            }
            if (isNotFoundSelected) {
                // もし選択値が一致しない場合は先頭のデータを選択済みとする。
                radioItems.get(0).setChecked(true);
            }
        }
    }

    private void initToolBar(String titleName) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (!TextUtils.isEmpty(titleName))
            ((TextView) findViewById(R.id.title)).setText(titleName);
        else
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.app_name));

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_back_ios_blue);

        // This button is the only way a choice is returned; a row tap does not close the screen.
        TextView textView = (TextView) mToolbar.findViewById(R.id.rightTextButton);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.item_select);
        textView.setOnClickListener((view)->{
            onClickHandler();
        });
    }

    /**
     * Takes the display name of the last checked entry, or "" if none is checked; e.g. after
     * tapping position 2 of {"A","B","C"}, this returns "C".
     */
    private void onClickHandler(){
        String selectedItem = "";
        if (radioItems.size() != 0){
            for (int i = 0; i < radioItems.size(); i++){
                if (radioItems.get(i).getChecked()){
                    selectedItem = radioItems.get(i).getDispName();
                }
            }
        }
        setResult(selectedItem);
    }

    private void initView() {
        mRvRadio = (RecyclerView) findViewById(R.id.select_list);
        mAdapter = new RadioAdapter(this, this, radioItems);
        mRvRadio.setAdapter(mAdapter);
        mRvRadio.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Returns the string under RESULT_STRING with RESULT_OK plus viewId, -1 when that extra was
     * absent, then closes.
     */
    protected void setResult(String str){
        Intent intent = new Intent();
        intent.putExtra(RESULT_STRING, str);
        intent.putExtra("viewId", viewId);
        LogUtil.log().d("viewId:"+viewId);
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRadioClick(int position) {
        setCheckedByPosition(position);
    }

    /**
     * Checks only the entry at position and unchecks all others; a position outside the list
     * unchecks every entry, after which the select button returns "".
     */
    private void setCheckedByPosition(int position) {
        if (radioItems.size() != 0) {
            for (int i = 0; i < radioItems.size(); i++) {
                if (i == position) {
                    radioItems.get(i).setChecked(true);
                }else{
                    radioItems.get(i).setChecked(false);
                }
            }
        }

        // radioItems is the list the adapter was built with; it is passed back after each change
        // to the flags.
        mAdapter.setData(radioItems);
    }
}
