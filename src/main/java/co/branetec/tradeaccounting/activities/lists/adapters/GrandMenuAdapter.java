package co.branetec.tradeaccounting.activities.lists.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.branetec.tradeaccounting.R;
import co.branetec.tradeaccounting.main_menu.GrandMenuItem;

import java.util.ArrayList;

/**
 * An adapter of the Grand Menu
 */
public class GrandMenuAdapter extends BaseAdapter {
    /**
     * Read on every call. getCount needs a non-null list, while getItem and getItemId tolerate
     * null.
     */
    public ArrayList<GrandMenuItem> menuItems;

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Built from a view inflated once only to keep its default background. Unselected items get a
     * copy of that drawable, so a recycled view that was painted as selected gets its normal background
     * back.
     */
    private ViewHolder exampleHolder;

    /**
     * Constructor of MenuAdapter.
     * Inflates an example view whose default background is reused
     * for items that are not selected.
     */
    public GrandMenuAdapter(Context context, ArrayList<GrandMenuItem> menuItems){
        super();

        this.menuItems = menuItems;

        this.context = context;
        this.mInflater = LayoutInflater.from(context);

        //layout of the example view
        View v = mInflater.inflate(R.layout.menu_item,
                null);

        //create example ViewHolder object
        exampleHolder = new ViewHolder();

        //find necessary resources and put them away
        exampleHolder.llMenuItemMain = (LinearLayout)v.findViewById(
                R.id.layoutMenuItemMain);
        // Of this holder, only llMenuItemWithoutGroup is read, in getView.
        exampleHolder.llMenuItemWithoutGroup = (LinearLayout)v.findViewById(
                R.id.layoutMenuItemWithoutGroup);
        exampleHolder.llMenuItem = (LinearLayout)v.findViewById(
                R.id.llMenuItem);
        exampleHolder.MenuGroupHeader = (TextView)v.findViewById(R.id.txtMenuGroupHeader);

        exampleHolder.MenuPng = (ImageView)v.findViewById(R.id.imgMenuItem);

        exampleHolder.MenuText = (TextView)v.findViewById(R.id.txtMenuText);

        exampleHolder.MenuComment = (TextView)v.findViewById(R.id.txtMenuComment);

    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions or a null list give null here and 0 from getItemId, instead of an
        // exception.
        if(this.menuItems != null && position >= 0 && position < this.menuItems.size()){
            return menuItems.get(position);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if(this.menuItems != null && position >= 0 && position < this.menuItems.size()){
            return menuItems.get(position).id;
        }else{
            return 0;
        }
    }

    /**
     * Binds a menu item to its view; the selected item
     * is painted with another color.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Recycled views keep their ViewHolder in the tag. Every field set below must be reset for
        // each item, or the previous item's value stays.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.menu_item, null);
            //viewObjectHolder
            holder = new ViewHolder();
            holder.llMenuItemMain = (LinearLayout)convertView.
                    findViewById(R.id.layoutMenuItemMain);
            holder.llMenuItemWithoutGroup = (LinearLayout)convertView.
                    findViewById(R.id.layoutMenuItemWithoutGroup);
            holder.llMenuItem = (LinearLayout)convertView.
                    findViewById(R.id.llMenuItem);
            holder.MenuGroupHeader = (TextView)convertView.findViewById(R.id.txtMenuGroupHeader);

            holder.MenuPng = (ImageView)convertView.findViewById(R.id.imgMenuItem);
            holder.MenuText = (TextView)convertView.findViewById(R.id.txtMenuText);
            holder.MenuComment = (TextView)convertView.findViewById(R.id.txtMenuComment);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Set main properties to the item
        try{
            // Any exception setting the icon is ignored. A recycled view then keeps the previous
            // item's icon.
            holder.MenuPng.setImageResource(
                    menuItems.get(position).menuPNG);
        }catch (Exception ex){
        }

        // 0 means no group header. A non-zero value goes to setText(int) and is read as a string
        // resource id.
        if (menuItems.get(position).menuGroupCaption != 0) {
            holder.MenuGroupHeader.setVisibility(View.VISIBLE);
            holder.MenuGroupHeader.setText(
                    menuItems.get(position).menuGroupCaption
            );
        }else{
            holder.MenuGroupHeader.setVisibility(View.GONE);
        }

        holder.MenuText.setText(
                menuItems.get(position).menuCaption
        );
        // Uses widths measured at bind time. Both are 0 before the first layout pass.
        holder.MenuText.setWidth(
                parent.getWidth() - holder.MenuPng.getWidth()
        );

        // When menuComment is 0 the text is cleared.
        if(menuItems.get(position).menuComment != 0)
            holder.MenuComment.setText(
                    menuItems.get(position).menuComment
            );
        else
            holder.MenuComment.setText("");

        //Set item visible property
        if (menuItems.get(position).isVisible) {
            // Hiding an item hides the icon and the item row, but not the group header.
            holder.MenuPng.setVisibility(View.VISIBLE);
            holder.llMenuItem.setVisibility(View.VISIBLE);
        } else {
            holder.MenuPng.setVisibility(View.GONE);
            holder.llMenuItem.setVisibility(View.GONE);
        }

        //check for selected item and paint it another color
        if(menuItems.get(position).isSelected){
            holder.llMenuItemWithoutGroup.setBackgroundColor(
                    context.getResources().getColor(R.color.colorMenuItemSelected));
        }else{
            // setBackground needs API 16, hence @SuppressLint("NewApi") on this method. Each
            // unselected item gets its own copy of the default background.
            Drawable background = exampleHolder.llMenuItemWithoutGroup.getBackground();
            holder.llMenuItemWithoutGroup.setBackground(
                    background == null ? null : background.getConstantState().newDrawable());
        }

        return convertView;
    }

    /**
     * Keeps references to the item's views
     * so they are not looked up again on every bind.
     */
    static class ViewHolder {
        LinearLayout llMenuItemMain;
        LinearLayout llMenuItemWithoutGroup;
        LinearLayout llMenuItem;
        TextView MenuGroupHeader;
        ImageView MenuPng;
        TextView MenuText;
        TextView MenuComment;
    }
}
