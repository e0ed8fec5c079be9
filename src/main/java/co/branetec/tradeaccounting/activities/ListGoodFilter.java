/*
 * Filter screen for the goods list: it receives the current search text, category id, goods type
 * index and OnlyExists flag as intent extras, lets the user change them with an edit field, two
 * spinners and a check box, and returns them under the same keys. Spinner listeners update the
 * static fields as selections change, while the search text and check box are read only when Ok is
 * pressed. LoadGC fills the category spinner from the database with an extra first entry meaning
 * any category.
 */
package co.branetec.tradeaccounting.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.views.EditTextA;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.data.adapters.GoodsCategoryAdapter;
import co.branetec.tradeaccounting.entities.GoodsCategory;
import co.branetec.tradeaccounting.utils.TAConstants;

import java.util.ArrayList;

public class ListGoodFilter extends Activity {
    /**
     * Filter state is static, so it is shared by every instance; onCreate overwrites it from the
     * extras each time.
     */
    private static String searchQuery = "";
    private static int goodsCategoryId = 0;
    private static int goodType = TAConstants.GoodType.Good;
    private static boolean onlyExists = false;

    private ArrayList<GoodsCategory> gcList;

    Button btnOk, btnCancel;
    EditTextA editSearchQuery;

    Spinner spnGoodsCategory, spnGoodType;
    CheckBox chkOnlyExists;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setTheme(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_good_filter);

        DBAdapter dbAdapter = new DBAdapter(this);
        dbAdapter.open();

        // The starting intent must carry extras; all four keys are read from this bundle.
        Bundle bundle = getIntent().getExtras();
        searchQuery = bundle.getString("SearchQuery");
        goodsCategoryId = bundle.getInt("GoodsCategoryId", 0);
        // The default here is 0, the "any type" row, not the field's initial value.
        goodType = bundle.getInt("GoodType", 0);
        onlyExists = bundle.getBoolean("OnlyExists", false);

        editSearchQuery = (EditTextA) findViewById(R.id.editSearchQuery);
        editSearchQuery.setText(searchQuery);

        spnGoodsCategory = (Spinner) findViewById(R.id.spnGoodsCategory);
        LoadGC(dbAdapter);

        // Category 0 leaves the spinner on its first row, the "any category" entry. Otherwise
        // getItemPosition gets gcList after LoadGC inserted that entry, so the position it returns
        // lines up with the spinner rows.
        if (goodsCategoryId > 0) {
            spnGoodsCategory.setSelection(GoodsCategoryAdapter.getItemPosition(goodsCategoryId, gcList));
        }

        // Row order defines goodType: 0 any type, 1 good, 2 service; the index is stored and
        // returned as is.
        ArrayList<String> gt = new ArrayList<String>();
        gt.add(getString(R.string.txtAnyType));
        gt.add(getString(R.string.strGoodTypeGood));
        gt.add(getString(R.string.strGoodTypeService));
        ArrayAdapter<String> gt_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gt);
        gt_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnGoodType = (Spinner) findViewById(R.id.spnGoodType);
        spnGoodType.setAdapter(gt_adapter);
        spnGoodType.setSelection(goodType);

        chkOnlyExists = (CheckBox) findViewById(R.id.chkOnlyExists);
        chkOnlyExists.setChecked(onlyExists);

        btnOk = (Button) findViewById(R.id.btnOk);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        dbAdapter.close();

        // Button Ok
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the check box and the text are read here; category and type come from the
                // spinner listeners.
                onlyExists = chkOnlyExists.isChecked();

                Bundle bundle = new Bundle();
                bundle.putString("SearchQuery", editSearchQuery.getText().toString());
                bundle.putInt("GoodsCategoryId", goodsCategoryId);
                bundle.putInt("GoodType", goodType);
                bundle.putBoolean("OnlyExists", onlyExists);
                Intent intent = new Intent(getBaseContext(), ListGoodFilter.class);
                intent.putExtras(bundle);

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Button Cancel
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns an intent with no extras.
                Intent intent = new Intent(getBaseContext(), ListGoodFilter.class);

                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        spnGoodsCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Index i maps to gcList.get(i) because the spinner items were built from gcList in
            // the same order; index 0 gives Id 0.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                // On select spinner item
                goodsCategoryId = gcList.get(index).Id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spnGoodType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                // On select spinner item
                goodType = index;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Replaces gcList with the categories from the database (getList called with null), then
     * inserts a placeholder with Id 0 at the front, so e.g. 2 categories become 3 spinner rows,
     * index 0 meaning no category filter.
     */
    private void LoadGC(DBAdapter dbAdapter) {
        gcList = dbAdapter.goodsCategoryAdapter.getList(null);

        ArrayList<String> items = new ArrayList<String>();
        GoodsCategory noGC = new GoodsCategory();
        noGC.Id = 0;
        noGC.Name = getString(R.string.txtAnyCategory);
        gcList.add(0, noGC);
        for (GoodsCategory item : gcList) {
            items.add(item.Name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnGoodsCategory.setAdapter(adapter);
    }

}
