/*
 * Shows the pending uploads as list rows, each with the album name and a line combining the
 * creation date, an upload-source label and the item's Orginal value. getView reuses recycled rows
 * through a ViewHolder kept in the view tag and rebuilds the text from the UploadItem at each
 * position. UploadQueClickListener opens an untitled, themed dialog holding the image layout.
 */
package com.aldatec.aldatec.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.classes.UploadItem;
import com.aldatec.aldatec.imageLoader.ImageLoader2;
import com.aldatec.aldatec.util.TextView_Hind;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class UploadQueAdapter extends BaseAdapter {

    Context context;
    /**
     * The list is read directly by getCount, getItem and getView; changes to it appear once
     * notifyDataSetChanged is called.
     */
    List<UploadItem> UploadItems;
    ImageLoader2 imageLoader2;
    Activity activity;

    public UploadQueAdapter(Context context, Activity activity, List<UploadItem> UploadItems) {
        this.context = context;
        this.UploadItems = UploadItems;
        this.activity = activity;
        imageLoader2 = ImageLoader2.getInstance(context);
    }

    @Override
    public int getCount() {
        return UploadItems.size();
    }

    @Override
    public Object getItem(int position) {
        return UploadItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; BaseAdapter's hasStableIds defaults to false, so the list does
        // not rely on these ids to track rows.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UploadItem row_pos = UploadItems.get(position);
        UploadQueAdapter.ViewHolder Holder = null;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.upload_que_item, null);

            Holder = new UploadQueAdapter.ViewHolder();
            Holder.albumName = (TextView_Hind) convertView.findViewById(R.id.albumName);
            Holder.created = (TextView_Hind) convertView.findViewById(R.id.created);
            Holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            Holder.mainItem = (LinearLayout) convertView.findViewById(R.id.mainItem);
            convertView.setTag(Holder);
        } else {
            Holder = (UploadQueAdapter.ViewHolder) convertView.getTag();
        }
        // Type codes map to labels: 1 camera, 2 gallery, and 3 and 4 both the automatic camera
        // upload; any other code leaves the label empty.
        int UploadTypeNumber = row_pos.getUploadType();
        String UploadTypeName = "";
        if (UploadTypeNumber == 1) {
            UploadTypeName = "Kamera";
        } else if (UploadTypeNumber == 2) {
            UploadTypeName = "Galerie";
        } else if (UploadTypeNumber == 3 || UploadTypeNumber == 4) {
            UploadTypeName = "Automatischer Upload (Kamera)";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);
        // The device's date format shows only the date, not the time; e.g., type 2 renders as
        // "<date> ~ Galerie ~ Orginal: <value>".
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
        Holder.created.setText(df.format(row_pos.getCreated()) + " ~ " + UploadTypeName + " ~ Orginal: " + row_pos.getOrginal());

        Holder.albumName.setText(row_pos.getAlbumName());
        return convertView;
    }

    /**
     * Click handler that shows an image dialog; the activity supplies the context that is themed
     * for the dialog.
     */
    public class UploadQueClickListener implements View.OnClickListener {
        String imagePath;
        Activity activity;

        public UploadQueClickListener(String ImagePath, Activity activity) {
            this.imagePath = ImagePath;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            File imgFile = new File(imagePath);
            Dialog dialog = new Dialog(new ContextThemeWrapper(activity, R.style.DialogLight));
            // The no-title feature must be requested before setContentView, which is why this call
            // comes first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            dialog.setContentView(R.layout.image);

            ImageView ImageView = (ImageView) dialog.findViewById(R.id.imageview);
            // The RelativeLayout params need the image view's parent in the image layout to be a
            // RelativeLayout; the 50 by 50 size is in pixels.
            ImageView.setLayoutParams(new RelativeLayout.LayoutParams(50, 50));
            dialog.show();
        }
    }

    /**
     * Holder filled once per inflated row in getView and stored as the view tag for reuse.
     */
    public static class ViewHolder {
        TextView_Hind created;
        TextView_Hind albumName;
        TextView_Hind albumHash;
        TextView_Hind code;
        ImageView imageView;
        LinearLayout mainItem;
    }
}
