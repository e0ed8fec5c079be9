/*
 * Opens a goods category by Id from the database, or a fresh empty one when no positive Id is
 * given, and lets the user rename and save it. onCreate opens a DBAdapter, loads the item, fills
 * the name field and closes the adapter. The item stays in a field for the button handlers. Save
 * opens a second adapter, copies the text into Name, calls goodsCategoryAdapter.update and returns
 * the item's Id with RESULT_OK. Cancel returns the Id with RESULT_CANCELED and does not touch the
 * database.
 */
package co.branetec.tradeaccounting.activities.editors.dictionaries;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import co.branetec.agclasses.utils.Utils;
import co.branetec.agclasses.views.EditTextA;
import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.data.adapters.DBAdapter;
import co.branetec.tradeaccounting.entities.GoodsCategory;

public class EditorGoodsCategory extends Activity {
	   int Id = 0;
	   GoodsCategory item;

	   EditTextA editGCName;

	   Button btnOk;
	   Button btnCancel;
	   
	   @Override
	   public void onCreate(Bundle savedInstanceState) {
          Utils.setTheme(this, true);
	      super.onCreate(savedInstanceState);

	      setContentView(R.layout.editor_goods_category);

	      Bundle extras = getIntent().getExtras();	   	   
	         
   	   	  // A missing "Id" defaults to 0, which selects the new-item branch below.
   	   	  Id = extras.getInt("Id", 0);
   	   	
   	   	  DBAdapter dbA = new DBAdapter(this);
   	   	  dbA.open(); 
   	   	
   	   	  // For example, Id 5 loads row 5, while Id 0 or any negative value creates an empty
   	   	  // GoodsCategory to be inserted or updated on Save.
   	   	  if (Id > 0)   		
   	   	  	item = dbA.goodsCategoryAdapter.getItem(Id);
   	   	  else
   	   	  	item = new GoodsCategory();
   	   	
    	  editGCName = (EditTextA)findViewById(R.id.editGoodsCategory);

   	   	  editGCName.setText(item.Name);
	     
	      this.setTitle(R.string.titleGoodsCategoryCard);

	      btnOk = (Button)findViewById(R.id.btnGoodsCategoryOk);	
	      btnCancel = (Button)findViewById(R.id.btnGoodsCategoryCancel);	
	      
	      // The adapter is closed only after the item and widgets are set up. Each button handler
	      // opens its own adapter when it needs one.
	      dbA.close();   	   	

	      btnOk.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View view) {
	         	try{	          
	            DBAdapter dbA = new DBAdapter(EditorGoodsCategory.this);
	            dbA.open();
	            item.Name = editGCName.getText().toString();				
            	// The same update call is used for new and existing categories. The Id returned at
            	// the next step is read only after update, so it reflects whatever update leaves
            	// in item.Id.
            	dbA.goodsCategoryAdapter.update(item);
				dbA.close();
	            
	            Bundle b = new Bundle();
	            b.putInt("Id", item.Id);
	            Intent intent = new Intent(getBaseContext(), EditorGoodsCategory.class); 
	            intent.putExtras(b);
	            setResult(RESULT_OK, intent);
	            
	            finish(); 	               
	         	} catch (Exception e) {
	        		Utils.msgBox(e.getMessage(), EditorGoodsCategory.this);
	            }
	         }
	         
	      });
	      btnCancel.setOnClickListener(new View.OnClickListener() {
		       public void onClick(View view) {
		          Bundle b = new Bundle();
		          // For an unsaved new category this returns the Id the empty object holds.
		          b.putInt("Id", item.Id);
		          Intent intent = new Intent(getBaseContext(), EditorGoodsCategory.class);
		          intent.putExtras(b);
		          setResult(RESULT_CANCELED, intent);		          
		          finish();
		       }
		     });		        		 
	   }
	}
