/*
 * Binds user entries to list rows showing the user name and an accepted or not-accepted status,
 * each in its own color, reusing recycled rows through a ViewHolder kept in the view tag.
 */
package com.aldatec.aldatec.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.classes.UserItem;
import com.aldatec.aldatec.util.TextView_Hind;

import java.util.List;

public class UserListAdapter extends ArrayAdapter<UserItem> {
    Context context;
    List<UserItem> listViewItems;
    int resLayout;
    String textAccept;
    String notAccept;

    public UserListAdapter(Context context, int resLayout, List<UserItem> listViewItems) {
        super(context, resLayout, listViewItems);
        this.context = context;
        this.listViewItems = listViewItems;
        // Both status texts are loaded once here and reused for every row.
        textAccept = context.getResources().getString(R.string.accept);
        notAccept = context.getResources().getString(R.string.not_accept);
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        UserItem item = listViewItems.get(position);
        UserListAdapter.ViewHolder Holder;
        // Inflation and lookups happen only when no recycled row is offered; otherwise the cached
        // holder is taken from the tag.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.user_item, null);
            Holder = new UserListAdapter.ViewHolder();
            Holder.title = (TextView_Hind) rowView.findViewById(R.id.name);
            Holder.status = (TextView_Hind) rowView.findViewById(R.id.status);
            rowView.setTag(Holder);
        } else {
            Holder = (UserListAdapter.ViewHolder) rowView.getTag();
        }
        // Namen setzen
        String nameItem = item.getUserName();
        Holder.title.setText(nameItem);
        // Status setzen
        String status = "";
        if (item.getAccept()) {
            status = textAccept;
        } else {
            status = notAccept;
        }
        // The color is reset on every bind so a recycled row never keeps the previous user's
        // status color.
        if (item.getAccept() == false) {
            Holder.status.setTextColor(Color.parseColor("#FF0000"));
        } else {
            Holder.status.setTextColor(Color.parseColor("#1fa600"));
        }
        Holder.status.setText(status);
        return rowView;
    }

    /**
     * Caches the name and status views of one row so they are looked up only once per inflation.
     */
    private static class ViewHolder {
        TextView_Hind title;
        TextView_Hind status;
    }
}
