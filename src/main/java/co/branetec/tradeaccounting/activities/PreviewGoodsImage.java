/*
 * Shows a good's first picture and description, choosing a portrait or landscape layout from the
 * current orientation. The loaded Good is placed in the static DataEditorGood.ITEM, which is
 * shared with the good editor, and every read below goes through that field.
 */
package co.branetec.tradeaccounting.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.branetec.agclasses.utils.Utils;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.DataEditorGood;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.Good;

public class PreviewGoodsImage extends Activity {

	Button				btnAddToOrder;
	Button				btnReturnToMenu;

	ImageView			imgGood;

	TextView			txtDescription;

	int 				goodId = 0;

	DBAdapter		dbAdapter;

	/**
	 * Replaces the shared editor item, so any screen that reads DataEditorGood.ITEM afterwards
	 * sees this good.
	 */
	public void setDataItem(Good t) {
		DataEditorGood.ITEM = t;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this, true);
		super.onCreate(savedInstanceState);

		Configuration config =
			getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
			setContentView(R.layout.preview_image_vertical);
		else
			setContentView(R.layout.preview_image_horizontal);

		int id = this.getIntent().getExtras().getInt("Id", 0 );

		dbAdapter = new DBAdapter(this);
		// The adapter is opened even when no lookup is needed, and it is closed before the UI is
		// filled.
		dbAdapter.open();

		if( id > 0 ) {

			setDataItem(dbAdapter.goodAdapter.getItem(id));

		}
		else {
			setDataItem(new Good());
		}

		dbAdapter.close();

		this.setTitle(DataEditorGood.ITEM.Name);

		imgGood = (ImageView) findViewById(R.id.imgGood);
		// Without a first image the ImageView keeps whatever the layout gives it.
		if (DataEditorGood.ITEM.getFirstImage() != null)
			imgGood.setImageBitmap(DataEditorGood.ITEM.getFirstImage().getPicture(false));

		txtDescription = (TextView) findViewById(R.id.txtDescription);

		// A description stored as the text "null" is cleared in the shared item itself before
		// display.
		if( DataEditorGood.ITEM.Description.equalsIgnoreCase("null") ) {
			DataEditorGood.ITEM.Description = "";
		}

		txtDescription.setText( DataEditorGood.ITEM.Description );
	}
}
