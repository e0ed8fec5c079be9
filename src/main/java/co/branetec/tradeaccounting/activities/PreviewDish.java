/*
 * Shows one Good, passed in as the serializable extra GOOD_ITEM, in a portrait dialog with its
 * name, first image and description. Both buttons send the same Good back to the caller under the
 * same key and then finish. Only the result code differs: RESULT_OK for the add-to-order button
 * and RESULT_CANCELED for the return-to-menu button.
 */
package co.branetec.tradeaccounting.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.entities.Good;

public class PreviewDish extends Activity{
    
    TextView txtGoodItemName;
    ImageView imgGood;
    TextView txtDescription;
    Button btnAddToOrder;
    Button btnReturnToMenu;
    Good item;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        //set rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The theme is set before super.onCreate and setContentView so that the dialog theme
        // applies to the inflated layout.
        setTheme(android.R.style.Theme_Holo_Light_Dialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_dish);
        
        //read serialized good item
        item = (Good)getIntent().getExtras().get("GOOD_ITEM");
        
        txtGoodItemName = (TextView)findViewById(R.id.txtGoodItemName);
        txtGoodItemName.setText(item.Name);
        
        //set picture proportion
        Display display = getWindowManager().getDefaultDisplay();
        int picWidth = display.getWidth(); 
        // The picture is the screen width less 8 pixels at a 3:2 ratio, so a 728-pixel-wide screen
        // gives 720 by 480.
        int picHeight = (int)((picWidth - 8) / 1.5);
                
        //set image
        imgGood = (ImageView)findViewById(R.id.imgGood);
        // A good without images gets a null bitmap, which leaves the image view empty.
        imgGood.setImageBitmap(item.getFirstImage() == null ? null : item.getFirstImage().getPicture(picWidth - 8, picHeight, false));
        
        txtDescription = (TextView)findViewById(R.id.txtDescription);
        txtDescription.setText(item.Description);
        
        btnAddToOrder = (Button)findViewById(R.id.btnAddToOrder);
        btnAddToOrder.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent DetailIntent = new Intent(getBaseContext(), PreviewDish.class);
                Bundle ItemBundle = new Bundle();
                ItemBundle.putSerializable("GOOD_ITEM", item);
                DetailIntent.putExtras(ItemBundle);
                setResult(RESULT_OK, DetailIntent);
                finish();                
            }            
        });
        
        btnReturnToMenu = (Button)findViewById(R.id.btnReturnToMenu);
        btnReturnToMenu.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent DetailIntent = new Intent(getBaseContext(), PreviewDish.class);
                Bundle ItemBundle = new Bundle();
                ItemBundle.putSerializable("GOOD_ITEM", item);
                DetailIntent.putExtras(ItemBundle);
                setResult(RESULT_CANCELED, DetailIntent);
                finish();                
            }            
        });
    }     
}
