/*
 * Shows the read-only details of one good, loaded by the Id extra, as the info tab of PreviewGood.
 * Names, category, quantities, unit names and five sale prices are copied from the Good into
 * labels of the layout. A missing or non-positive Id shows a new, empty Good instead of closing
 * the screen.
 */
package co.branetec.tradeaccounting.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Good;
import co.branetec.tradeaccounting.utils.TAConstants;

public class PreviewGoodInfo extends Activity {

    Good item;

    int Id = 0;

    DBAdapter dbAdapter;

    TextView Name;
    TextView SKU;
    TextView Comment;
    TextView GoodsCategory;
    TextView Price1;
    TextView Price2;
    TextView Price3;
    TextView Price4;
    TextView Price5;
    TextView Quantity;
    TextView QuantityInPack;
    TextView txtDefaultQuantity;
    TextView txtUOM1;
    TextView txtUOM2;
    TextView txtUOM3;

    TableRow trQuantity;
    TableRow trQuantityInPack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setTheme(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_good_info);

        Id = getIntent().getExtras().getInt( "Id", 0 );

        // Unlike PreviewGood, a non-positive Id does not finish the activity; a new Good with its
        // default values fills the labels.
        if( Id > 0 ) {

            dbAdapter = new DBAdapter(this);
            dbAdapter.open();

            item = dbAdapter.goodAdapter.getItem(Id);

            dbAdapter.close();
        }
        else {
            item = new Good();
        }

        this.setTitle(R.string.titleGoodPreview);

        Name = (TextView) findViewById(R.id.txtGoodItemName);
        Name.setText(item.Name);

        SKU = (TextView) findViewById(R.id.txtSKU);
        SKU.setText(item.SKU);

        Comment = (TextView) findViewById(R.id.txtComment);
        Comment.setText(item.Comment);

        GoodsCategory = (TextView) findViewById(R.id.txtGoodsCategory);
        GoodsCategory.setText(item.getGoodsCategory().Name);

        // A service has no stock, so both quantity rows are hidden and their text views are never
        // looked up. For a service, Quantity and QuantityInPack stay null.
        if ( item.GoodType == TAConstants.GoodType.Service ){
            trQuantity = (TableRow) findViewById(R.id.trQuantity);
            trQuantity.setVisibility(View.GONE);

            trQuantityInPack = (TableRow) findViewById(R.id.trQuantityInPack);
            trQuantityInPack.setVisibility(View.GONE);
        }
        else {
            Quantity = (TextView) findViewById(R.id.txtQuantity);
            // Every quantity is shown with three decimal places, including the default quantity
            // below, which is shown for services too.
            Quantity.setText(Utils.NumberFormat(item.Quantity, 3));

            QuantityInPack = (TextView) findViewById(R.id.txtQuantityInPack);
            QuantityInPack.setText(Utils.NumberFormat(item.QuantityInPack, 3));
        }

        txtDefaultQuantity = (TextView) findViewById(R.id.txtDefaultQuantity);
        txtDefaultQuantity.setText(Utils.NumberFormat(item.DefaultQuantity,3));

        // All three unit labels show the same unit name from getUOM().
        txtUOM1 = (TextView) findViewById(R.id.txtUOM1);
        txtUOM1.setText(item.getUOM().Name);
        txtUOM2 = (TextView) findViewById(R.id.txtUOM2);
        txtUOM2.setText(item.getUOM().Name);
        txtUOM3 = (TextView) findViewById(R.id.txtUOM3);
        txtUOM3.setText(item.getUOM().Name);

        // Each price label uses its own formatted getter on Good, one for each of sale prices 1 to
        // 5.
        Price1 = (TextView) findViewById(R.id.txtPrice1);
        Price1.setText(item.getSalePrice1Formatted());

        Price2 = (TextView) findViewById(R.id.txtPrice2);
        Price2.setText(item.getSalePrice2Formatted());

        Price3 = (TextView) findViewById(R.id.txtPrice3);
        Price3.setText(item.getSalePrice3Formatted());

        Price4 = (TextView) findViewById(R.id.txtPrice4);
        Price4.setText(item.getSalePrice4Formatted());

        Price5 = (TextView) findViewById(R.id.txtPrice5);
        Price5.setText(item.getSalePrice5Formatted());
    }

}
