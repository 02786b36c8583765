/*
 * Renders navigation menu rows, each inflated from the layout its MenuNavigationItem names and
 * given that item's title.
 */
package com.aldatec.aldatec.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.classes.MenuNavigationItem;
import com.aldatec.aldatec.util.TextView_Hind;

import java.util.List;

public class MenuNavigationAdapter extends ArrayAdapter<MenuNavigationItem> {

	Context context;
	int resLayout;
	List<MenuNavigationItem> listViewItems;
	
	public MenuNavigationAdapter(Context context, int resource, List<MenuNavigationItem> listViewItems)
	{
	    super(context, resource, listViewItems);
	    this.context = context;
	    this.listViewItems = listViewItems;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MenuNavigationItem rowItem = listViewItems.get(position);
		
		// A fresh view is inflated on every call and convertView is not reused, so rows with
		// different layouts never get a recycled view of the wrong kind. Each of these layouts
		// must hold a TextView_Hind with id title.
		View itemView = View.inflate(context, rowItem.getLayout(), null);
		
	    TextView_Hind title = (TextView_Hind) itemView.findViewById(R.id.title);
	    
	    title.setText(rowItem.getTitle());
		
	    return itemView;
	}
	
}
