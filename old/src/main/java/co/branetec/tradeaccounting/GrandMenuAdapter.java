package co.branetec.tradeaccounting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds GrandMenuItem rows into the menu_item layout. The list is kept by reference, so changes
 * the caller makes to it show on the next redraw.
 */
public class GrandMenuAdapter extends BaseAdapter {
	ArrayList<GrandMenuItem> menuItems;
    
    private LayoutInflater mInflater;
    
    public GrandMenuAdapter (Context ctx, ArrayList<GrandMenuItem> GrandMenuItems) {
    	menuItems = GrandMenuItems;
    	mInflater = LayoutInflater.from(ctx);
    }

    public int getCount() {
        return menuItems.size();
    }
    
    /**
     * Returns the position, not the GrandMenuItem, so click handlers must index their own list by
     * position.
     */
    public Object getItem(int position) {
        return position;
    }
    
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
    	// A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row
        ViewHolder holder;
        
        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the view supplied by ListView is
        // null
        if (convertView == null) 
        {
            convertView = mInflater.inflate(R.layout.menu_item, null);

            holder = new ViewHolder();
            holder.llMenuItem = (LinearLayout) convertView.findViewById(R.id.llMenuItem);   
            holder.MenuPng = (ImageView) convertView.findViewById(R.id.imgMenuItem);
            holder.MenuText = (TextView) convertView.findViewById(R.id.txtMenuText);
            holder.MenuComment = (TextView) convertView.findViewById(R.id.txtMenuComment);
            
            convertView.setTag(holder);
            
        } else 
        {
        	// Get the ViewHolder back to get fast access to the TextView and the ImageView.
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Bind the data efficiently with the holder.
        try
	    {
	        // Any exception while setting the icon is swallowed so the caption, comment and
	        // visibility are still bound.
	        holder.MenuPng.setImageResource(menuItems.get(position).menuPNG);
	    } catch (Exception e){
	    	;
	    }
    	
        holder.MenuText.setText(menuItems.get(position).menuCaption);
        // Caption width is the list width minus the icon width, e.g. 480 - 64 = 416 px. Either
        // width can read 0 before the first layout pass.
        holder.MenuText.setWidth(parent.getWidth()-holder.MenuPng.getWidth());
        
        // A comment id of 0 means the row has no comment, and the comment text is cleared.
        if (menuItems.get(position).menuComment != 0)
        {
        	holder.MenuComment.setText(menuItems.get(position).menuComment);
        }
        else
        {
        	holder.MenuComment.setText("");
        };
        
    	// Hidden rows are collapsed with GONE but are still counted and keep their position, so
    	// click positions stay aligned with list indexes.
    	if (menuItems.get(position).isVisible)
    	{
    		holder.MenuPng.setVisibility(View.VISIBLE);
    		holder.llMenuItem.setVisibility(View.VISIBLE);
    	}
        else
        {
        	holder.MenuPng.setVisibility(View.GONE);
    		holder.llMenuItem.setVisibility(View.GONE);
        };
  
        return convertView;
    }
    
    static class ViewHolder 
    {
    	LinearLayout llMenuItem;
    	ImageView MenuPng;
        TextView MenuText;
    	TextView MenuComment;
    }

}
