/*
 * Lets the user edit the address of a delivery point handed in by the caller, and passes the
 * edited object back as the activity result. onCreate reads the serialized DeliveryPoint and
 * Contractor from the "DELIVERY_POINT" and "CONTRACTOR" extras, shows the point's Name in the
 * address field, and wires up two buttons. Save copies the text back into Name and returns the
 * whole object with RESULT_OK. Cancel returns only the point's Id with RESULT_CANCELED. Nothing is
 * written to the database here; the caller gets the changed object and stores it itself.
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
import co.branetec.tradeaccounting.entities.Contractor;
import co.branetec.tradeaccounting.entities.DeliveryPoint;

public class EditorDeliveryPoint extends Activity {
	   int Id = 0;
	   DeliveryPoint item;
	   Contractor parentContractor;

	   EditTextA editDeliveryAddress;

	   Button btnOk;
	   Button btnCancel;
	   
	   @Override
	   public void onCreate(Bundle savedInstanceState) {
          // Utils.setTheme runs before super.onCreate and setContentView, which is where an
          // activity's theme must already be set for the inflated views to use it.
          Utils.setTheme(this, true);
	      super.onCreate(savedInstanceState);

	      setContentView(R.layout.editor_delivery_point);

	      Bundle extras = getIntent().getExtras();	   	   	   

   	   	  // The caller must supply extras; if it supplies none, getExtras returns null and this
   	   	  // line throws.
   	   	  item = (DeliveryPoint)extras.get("DELIVERY_POINT");
   	   	  parentContractor = (Contractor)extras.get("CONTRACTOR");

    	  editDeliveryAddress = (EditTextA)findViewById(R.id.editDeliveryAddress);

   	   	  editDeliveryAddress.setText(item.Name);

	      this.setTitle(R.string.titleDeliveryPoint);

	      // кнопка Save
	      btnOk = (Button)findViewById(R.id.btnOk);	
	      // кнопка Cancel
	      btnCancel = (Button)findViewById(R.id.btnCancel);	

	      btnOk.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View view) {
	         	// Name is overwritten before it is checked, so a rejected blank entry still leaves
	         	// the held item with that text while the editor stays open.
	         	item.Name = editDeliveryAddress.getText().toString();
				// A blank field shows the empty-address message and keeps the activity open. Text
				// made only of spaces is not blank by this test and is accepted.
				if (item.Name == null || item.Name.equalsIgnoreCase("")){
					Utils.msgBox(R.string.msgDeliveryPointIsEmpty, EditorDeliveryPoint.this);	               	
				}else{
		            Intent intent = new Intent(getBaseContext(), EditorDeliveryPoint.class); 
		            Bundle b = new Bundle();
		            // The full edited object goes back under the same key it arrived with.
		            b.putSerializable("DELIVERY_POINT", item);
		            intent.putExtras(b);
		            setResult(RESULT_OK, intent);	            
		            finish();
				}
	         }
	      });
	      btnCancel.setOnClickListener(new View.OnClickListener() {
		       public void onClick(View view) {
		          Bundle b = new Bundle();
		          // Cancel returns only the Id, so anything typed into the field is dropped.
		          b.putInt("Id", item.Id);
		          Intent intent = new Intent(getBaseContext(), EditorDeliveryPoint.class);
		          intent.putExtras(b);
		          setResult(RESULT_CANCELED, intent);		          
		          finish();
		       }
		     });		        		 
	   }
	}
