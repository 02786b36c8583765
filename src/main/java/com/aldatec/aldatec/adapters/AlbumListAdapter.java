/*
 * Binds a list of album items to grid rows and handles taps on those rows in one of two modes. In
 * browse mode (imageUris is null) a tap opens the album or first asks to accept a shared invite,
 * and a long press starts an action mode where rows are selected and deleted. In upload mode
 * (imageUris set) a tap asks for confirmation, turns the pending image URIs into file paths,
 * checks the picture quota and may ask about resizing, then hands the images to
 * AlbumClickUploadListener and returns to browse mode. Selection state is shared between the
 * items' Selected flags, countSelected, editMode and actionMode, which toggleSelection,
 * deselectAll and onDestroyActionMode keep in step. Server calls go through RequestTask, and their
 * callbacks refresh the grid with update(null).
 */
package com.aldatec.aldatec.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.viewpager.widget.ViewPager;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.activities.FormActivity;
import com.aldatec.aldatec.activities.MeAlbum2Activity;
import com.aldatec.aldatec.classes.AlbumItem;
import com.aldatec.aldatec.fragments.ProgressDialogFragment;
import com.aldatec.aldatec.imageLoader.ImageLoader2;
import com.aldatec.aldatec.interfaces.AlbumClickUploadListener;
import com.aldatec.aldatec.util.Functions;
import com.aldatec.aldatec.util.Loading;
import com.aldatec.aldatec.util.ObservableGridView;
import com.aldatec.aldatec.util.RequestTask;
import com.aldatec.aldatec.util.TextView_Hind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListAdapter extends BaseAdapter {
    /**
     * Non-null only while the selection bar is shown; it is set by the long-press handler and
     * onCreateActionMode and cleared in onDestroyActionMode, so a null value means no selection is
     * in progress.
     */
    private ActionMode actionMode;
    /**
     * Images waiting to be placed in an album; while non-null, getView binds rows for upload
     * instead of browsing.
     */
    private ArrayList<Uri> imageUris;
    private List<AlbumItem> albumItems;
    private String authCode;
    private String textPicture;
    private String textPictures;
    private String textPrivate;
    private String textPublic;
    private ImageLoader2 imageLoader2;
    public static ProgressDialogFragment ProgressDialog;
    public static NotificationManager NotificationManager;
    public static NotificationCompat.Builder NotificationBuilder;
    private String MediaURL;
    private int MaxPictures;
    private int Available;


    public Context context = null;
    public Activity activity;
    static ViewPager mViewPagerFollower;

    /**
     * Rebuilt on each confirmed upload; it is a field so the resize dialog's buttons, which run
     * later, still reach the converted list.
     */
    ArrayList<Uri> imageUrisNew;
    AlbumClickUploadListener AlbumClickUploadListener;
    ObservableGridView albumList;
    TextView_Hind empty;

    /**
     * While true, a tap on a row toggles its selection instead of opening the album.
     */
    private boolean editMode = false;
    /**
     * Number of items whose Selected flag is true; only toggleSelection and deselectAll change it.
     */
    private int countSelected;

    /**
     * Hashes of the albums removed by the last confirmed delete, filled from the end of the list
     * backwards.
     */
    private ArrayList<String> selectedAlbumIds;



    /**
     * The label strings are read once here so getView can build row texts without a resource
     * lookup for every row.
     */
    public AlbumListAdapter(Context context, List<AlbumItem> albumItems, Activity activity, String authCode, ActionMode actionMode, ArrayList<Uri> imageUris, ObservableGridView albumList, AlbumClickUploadListener listener, TextView_Hind empty)
    {
        this.context = context;
        this.albumItems = albumItems;
        this.activity = activity;
        this.authCode = authCode;
        textPicture = context.getResources().getString(R.string.picture);
        textPictures = context.getResources().getString(R.string.pictures);
        textPrivate = context.getResources().getString(R.string.option_private);
        textPublic = context.getResources().getString(R.string.option_public);
        this.imageUris = imageUris;
        this.actionMode = actionMode;
        this.albumList = albumList;
        this.empty = empty;
        imageLoader2 = ImageLoader2.getInstance(context);
        MediaURL = Functions.getAPIURL_MediaURL_CDN();

        AlbumClickUploadListener = listener;

        Functions.initImageLoader(context);

    }

    @Override
    public int getCount() {
        return albumItems.size();
    }

    @Override
    public Object getItem(int position) {
        return albumItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a different album once items are removed
        // or reordered.
        return position;
    }

    /**
     * Passing null keeps the current list and only redraws, which the request callbacks use after
     * changing items in place; either way the grid and the empty-state text are swapped by whether
     * the list is empty.
     */
    public void update(List<AlbumItem> items)
    {
        if(items != null){
            albumItems = items;
        }
        this.notifyDataSetChanged();
        if(albumItems.size() == 0){
            albumList.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
        else{
            albumList.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves upload mode; the redraw makes getView bind every row with the browse listeners again.
     */
    public void cancelFromImageUris()
    {
        imageUris = null;
        AlbumListAdapter.this.notifyDataSetChanged();
    }

    /**
     * Rows are recycled through the ViewHolder in the view's tag. Listeners are created anew on
     * every bind because a recycled row view may now show a different position and album.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumItem item = albumItems.get(position);

        ViewHolder holder = null;
        if(convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.album_item, null);
            holder = new ViewHolder();
            holder.name = (TextView_Hind) convertView.findViewById(R.id.albumName);
            holder.users = (TextView_Hind) convertView.findViewById(R.id.albumUsers);
            holder.details = (TextView_Hind) convertView.findViewById(R.id.albumDetails);
            holder.imageView = (ImageView) convertView.findViewById(R.id.albumThumb);
            holder.mainItem = (RelativeLayout) convertView.findViewById(R.id.albumItemMain);
            holder.checkbox = (RelativeLayout) convertView.findViewById(R.id.albumCheckbox);
            holder.noImage = (TextView_Hind) convertView.findViewById(R.id.noImage);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Spread and Accept may be null on an item and count as false then.
        boolean Spread = item.Spread == null ? false : item.Spread;
        boolean Accept = item.Accept == null ? false : item.Accept;

        String Hash = item.Hash;
        String AlbumAlias = item.Alias;

        // The mode is chosen per bind: without pending images a row opens or selects, with them it
        // offers an upload and has no long-press selection.
        if(imageUris == null)
        {
            holder.mainItem.setOnClickListener(new AlbumClickListener(context, activity, convertView, position, item, authCode, Hash, null, Spread, Accept, AlbumAlias));
            holder.mainItem.setOnLongClickListener(new MyLovelyOnLongClickListener(position));
        }
        else{
            holder.mainItem.setOnClickListener(new UploadClickListener(context, activity, convertView, item, authCode, Hash));
        }

        // A picture name of the literal text "null" means the album has no cover, so the
        // placeholder label is shown instead of a thumbnail.
        if(item.getPictureName().equals("null")){
            holder.imageView.setImageDrawable(null);
            holder.noImage.setVisibility(View.VISIBLE);
        }
        else{
            holder.noImage.setVisibility(View.GONE);
            // A blank image is set first so a recycled row never shows the previous album's
            // thumbnail while the new one loads.
            holder.imageView.setImageResource(R.drawable.blank);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
             String url = item.getThumb();
            // The auth code travels as a query parameter on the thumbnail URL.
            imageLoader2.DisplayImage(url + "?code=" + authCode, holder.imageView);
        }
        // Zero and counts above one use the plural label, one uses the singular: 0 gives "0
        // pictures", 1 gives "1 picture", 5 gives "5 pictures".
        String text_count = item.CountPictures == 0 || item.CountPictures > 1 ? item.CountPictures + " " + textPictures : "1 "+ textPicture;
        String text_status = item.Public == true ? textPublic : textPrivate;
        holder.name.setText(item.getName());
        holder.details.setText(text_count + " · " + text_status);
        holder.users.setText(item.getUsers());

        // The checkbox overlay follows the item's Selected flag, so a selection change shows up
        // once the adapter redraws.
        if(item.Selected)
            holder.checkbox.setVisibility(View.VISIBLE);
        else
            holder.checkbox.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Flips the item's Selected flag and adjusts countSelected by one, then redraws the grid and
     * updates or ends the action mode. The view passed in is the row's main layout; the checkbox
     * looked up here is not touched, as its visibility comes from getView on the redraw.
     */
    private void toggleSelection(View v, int position) {
        AlbumItem item = albumItems.get(position);
        RelativeLayout main = (RelativeLayout) v;
        RelativeLayout checkbox = (RelativeLayout) main.findViewById(R.id.albumCheckbox);
        if(item.Selected) {
            countSelected--;
            item.Selected = false;
        }
        else{
            countSelected++;
            item.Selected = true;
        }
        // Finishing the action mode runs onDestroyActionMode, which clears actionMode and
        // editMode. Deselecting the last item therefore also leaves edit mode; the rows are
        // redrawn here, as no flag is left for deselectAll to clear.
        if(countSelected == 0) {
            this.notifyDataSetChanged();
            if(actionMode != null) {
                actionMode.finish();
            }
        }
        else {
            this.notifyDataSetChanged();
            if(actionMode != null) {
                // The title uses the singular label for exactly one selected album and the plural
                // otherwise, e.g. "1 selected album", "3 selected albums".
                if(countSelected == 1)
                actionMode.setTitle(countSelected + " " + context.getResources().getString(R.string.selected_album));
                else
                    actionMode.setTitle(countSelected + " " + context.getResources().getString(R.string.selected_albums));
            }
        }
    }

    /**
     * Clears every Selected flag and resets the counter and edit mode; it is called when the
     * action mode ends with albums still selected.
     */
    public void deselectAll(){
        for(int i = 0; i < albumItems.size(); i++) {
            AlbumItem item = albumItems.get(i);
            item.Selected = false;
        }
        countSelected = 0;
        editMode = false;
        this.notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        RelativeLayout mainItem;
        TextView_Hind name;
        TextView_Hind users;
        TextView_Hind details;
        ImageView imageView;
        RelativeLayout checkbox;
        TextView_Hind noImage;
    }

    /**
     * Holds the values of one row as they were at bind time and decides on a tap whether to
     * select, ask about a shared invite or open the album. The LinearLayout argument is passed as
     * null from getView.
     */
    public class AlbumClickListener implements View.OnClickListener{
        View View;
        LinearLayout MainLayout;
        String Code;
        String AlbumHash;
        String AlbumAlias;
        boolean Spread;
        boolean Accept;
        Activity Activity;
        Context Context;
        AlbumItem AlbumItem;
        int Position;

        public AlbumClickListener(Context context, Activity activity, View v, int position, AlbumItem item, String authCode, String hash, LinearLayout main, boolean spread, boolean accept, String alias){
            AlbumHash = hash;
            View = v;
            MainLayout = main;
            Activity = activity;
            Context = context;
            Spread = spread;
            Accept = accept;
            Code = authCode;
            AlbumItem = item;
            Position = position;
            AlbumAlias = alias;
        }

        @Override
        public void onClick(View view) {
            // In edit mode every tap only toggles selection; opening and invite handling are
            // skipped.
            if(!editMode) {
                // A spread album that is not yet accepted is an invite, so the user must accept it
                // before it opens.
                if (Spread == true && Accept == false) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity, R.style.DialogLight));
                    builder.setMessage(Context.getResources().getString(R.string.accept_invite))
                            .setPositiveButton(Context.getResources().getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(Context.getResources().getString(R.string.no), dialogClickListener)
                            .show();
                } else {
                    Intent intent = new Intent(activity, MeAlbum2Activity.class);
                    intent.putExtra("AlbumHash", AlbumHash);
                    intent.putExtra("AlbumAlias", AlbumAlias);
                    // The share URI is the share base URL, the user's alias, the album alias and a
                    // trailing slash, e.g. base + "u1" + "/" + "trip" + "/".
                    intent.putExtra("AlbumURI", Functions.getAPIURL_Share() + Functions.getUserAlias(Context) + "/" + AlbumAlias + "/");
                    // Request code 1010 marks the result as coming from the album screen.
                    activity.startActivityForResult(intent, 1010);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
            else{
                toggleSelection(view, Position);
            }
        }


        /**
         * Yes sends the accept request and on success marks the item accepted, redraws and opens
         * the album. An error does nothing, so the item stays unaccepted and the next tap asks
         * again. No fades the row out first and removes the item and sends the reject request only
         * when the fade ends.
         */
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        HashMap<String, String> params = new HashMap(2);
                        params.put("Code", Code);
                        params.put("AlbumHash", AlbumHash);

                        RequestTask task = new RequestTask(context, Functions.getAPIURL_SetAcceptAlbum(), params, new RequestTask.FragmentCallback() {
                            @Override
                            public void onTaskDone(String responseData) {
                                // The item object is changed in place, so update(null) redraws it
                                // without replacing the list.
                                AlbumItem.Accept = true;
                                update(null);

                                Intent intent = new Intent(activity, MeAlbum2Activity.class);
                                intent.putExtra("AlbumHash", AlbumHash);
                                intent.putExtra("AlbumAlias", AlbumAlias);
                                intent.putExtra("AlbumURI", Functions.getAPIURL_Share() + Functions.getUserAlias(Context) + "/" + AlbumAlias + "/");
                                activity.startActivityForResult(intent, 1010);
                                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }

                            @Override
                            public void onTaskError(boolean useDefaultErrorHandler, AlertDialog.Builder e) {

                            }

                        });

                        task.execute();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // View here is the row view captured at bind time, so the fade plays on
                        // the row that was tapped.
                        Animation slideUpIn = AnimationUtils.loadAnimation(context,R.anim.fadeout);
                        slideUpIn.setAnimationListener(new Animation.AnimationListener() {
                            public void  onAnimationStart (Animation animation) {
                            }
                            public void onAnimationRepeat(Animation animation) {
                            }
                            public void onAnimationEnd(Animation animation) {
                                // The item leaves the list before the request is sent, but the
                                // grid is redrawn only through update(null) in the success
                                // callback.
                                albumItems.remove(AlbumItem);

                                HashMap<String, String> parms = new HashMap(2);
                                parms.put("Code", Code);
                                parms.put("AlbumHash", AlbumHash);

                                RequestTask task1 = new RequestTask(context, Functions.getAPIURL_SetRejectAlbum(), parms, new RequestTask.FragmentCallback(){

                                    @Override
                                    public void onTaskDone(String responseData) {
                                        AlbumItem.Accept = false;
                                        update(null);
                                    }

                                    @Override
                                    public void onTaskError(boolean useDefaultErrorHandler, AlertDialog.Builder e) {

                                    }

                                });

                                task1.execute();


                            }
                        });
                        View.startAnimation(slideUpIn);

                        break;
                }
            }
        };
    }

    /**
     * Used in upload mode: a tap asks whether the pending images go into this album and then runs
     * the quota and resize checks before the upload is handed on.
     */
    public class UploadClickListener implements View.OnClickListener{
        View View;
        String Code;
        String AlbumHash;
        Activity Activity;
        Context Context;
        AlbumItem AlbumItem;

        public UploadClickListener(Context context, Activity activity, View view, AlbumItem item, String code, String hash){
            AlbumHash = hash;
            View = view;
            Activity = activity;
            Context = context;
            Code = code;
            AlbumItem = item;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity, R.style.DialogLight));
            builder.setMessage(Context.getResources().getString(R.string.choose_album_text, AlbumItem.Name))
                    .setPositiveButton(Context.getResources().getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(Context.getResources().getString(R.string.no), dialogClickListener)
                    .show();
        }

        /**
         * Yes converts the URIs, checks the quota and starts the upload or shows a dialog; No
         * simply closes the dialog and leaves upload mode on.
         */
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        imageUrisNew = new ArrayList<Uri>();
                        for(int z = 0; z < imageUris.size(); z ++)
                        {
                            try{
                                if(imageUris.get(z).toString().indexOf("FileProvider") > -1)
                                    imageUrisNew.add(imageUris.get(z));
                                else imageUrisNew.add(Uri.parse(Functions.getFilePathFromContentUri(imageUris.get(z), context.getContentResolver())));
                            }catch (Exception e){
                                String y = imageUris.get(z).toString().replace("file://","");
                                imageUrisNew.add(Uri.parse(y));
                            }
                        }

                        int userMaxPictures = Functions.getUserMaxPictures(context);
                        int countPictures = Functions.getUserCountPictures(context);
                        // Free slots are the user's limit minus the pictures already stored: a
                        // limit of 100 with 97 stored leaves 3, so 4 images are refused unless
                        // Functions.getHasAbo is true.
                        int available = userMaxPictures - countPictures;

                        if(available >= imageUrisNew.size()  || Functions.getHasAbo(context) == true) {
                            // Only users for whom Functions.getHasAbo is true are offered a choice
                            // of size; everyone else uploads at 1920.
                            if(Functions.getHasAbo(context) == true)
                            {
                                // Several images always ask; a single one only if it is larger than Full HD
                                boolean resize = true;
                                if(imageUrisNew.size() == 1)
                                {
                                    resize = false;
                                    // With a single image this loop runs once; it only reads the
                                    // image's size.
                                    for(int z = 0; z < imageUrisNew.size(); z ++)
                                    {
                                        String m = imageUrisNew.get(z).toString().replace("file://","");
                                        // Encoded characters are turned back because decodeFile
                                        // expects a plain file system path.
                                        m = Uri.decode(m);
                                        // The whole image is decoded just to learn its width and
                                        // height.
                                        Bitmap bmp = BitmapFactory.decodeFile(m);
                                        // A content URI is no file: its size is not known, so
                                        // the question is asked.
                                        if (bmp == null) {
                                            resize = true;
                                            break;
                                        }
                                        // An image of 1920 by 1080 fits, so it is uploaded at 1920
                                        // without a question; 4000 by 3000 does not, so the dialog
                                        // is shown.
                                        if (bmp.getWidth() <= 1920 && bmp.getHeight() <= 1920)
                                        {

                                        }
                                        else{
                                            resize = true;
                                            bmp.recycle(); bmp = null;
                                            break;
                                        }
                                    }
                                }

                                // The positive button is labelled cancel and does nothing; the
                                // negative one uploads at size 0 and the neutral one at 1920.
                                if(resize)
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity, R.style.DialogLight));
                                    builder.setMessage(context.getString(R.string.resize_dialog_text))
                                            .setPositiveButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            })
                                            .setNegativeButton(context.getString(R.string.resize_dialog_button_orginal), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    startUpload(0, imageUrisNew);
                                                }
                                            })
                                            .setNeutralButton(context.getString(R.string.resize_dialog_button_fullhd), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    startUpload(1920, imageUrisNew);
                                                }
                                            })
                                            .show();
                                }
                                else {
                                    startUpload(1920, imageUrisNew);
                                }
                            }
                            else {
                                startUpload(1920, imageUrisNew);
                            }
                        }
                        else{
                           // Over the quota the user may go to the packages form; the current
                           // activity is finished before the form is started.
                           AlertDialog.Builder builder2 = new AlertDialog.Builder(new ContextThemeWrapper(Activity, R.style.DialogLight));
                            builder2.setMessage(context.getResources().getString(R.string.limitation_pictures, userMaxPictures))
                                    .setPositiveButton(context.getString(R.string.more_space), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Activity.finish();
                                            Intent i = new Intent(context, FormActivity.class);
                                            i.putExtra("ViewType", "packages");
                                            Activity.startActivity(i);
                                        }
                                    })
                                    .setNegativeButton(context.getResources().getString(R.string.cancel), null).show();
                        }

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        /**
         * Passes the images and target size to the listener together with this row's album, then
         * leaves upload mode so the grid returns to browsing.
         */
        public void startUpload(int Size, ArrayList<Uri> Images){
            AlbumClickUploadListener.onClick(Context, Activity, AlbumItem, Code, AlbumHash, Images, Size);
            cancelFromImageUris();

        }
    }

    /**
     * On the first long press starts the action mode and selects the pressed row; while the mode
     * is already active a long press only sets edit mode and selects nothing.
     */
    public class MyLovelyOnLongClickListener implements View.OnLongClickListener{

        int position = 0;
        public MyLovelyOnLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (actionMode == null){
                actionMode = activity.startActionMode(callback);
                toggleSelection(v, position);
            }

            editMode = true;
            // Returning true consumes the long press so the row's click listener does not fire as
            // well.
            return true;
        }
    }

    /**
     * Drives the selection bar: it hides the set-as-standard entry, offers delete behind a
     * confirmation, and on closing clears any remaining selection together with actionMode and
     * editMode.
     */
    private ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mMode, Menu menu) {
            MenuInflater inflater = mMode.getMenuInflater();
            inflater.inflate(R.menu.list_select_menu, menu);
            menu.findItem(R.id.set_as_standard).setVisible(false);
            actionMode = mMode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete_id:
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogLight));
                    builder.setMessage(context.getResources().getString(R.string.delete_album_text))
                            .setPositiveButton(context.getResources().getString(R.string.yes), dialogDeleteAlbumClickListener)
                            .setNegativeButton(context.getResources().getString(R.string.no), dialogDeleteAlbumClickListener)
                            .show();
            }
            // True is returned for every item, so any menu click counts as handled.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // When the bar is closed by toggleSelection the count is already 0 and deselectAll is
            // skipped; closing it by hand with rows selected clears them here.
            if(countSelected > 0)
                deselectAll();

            AlbumListAdapter.this.actionMode = null;
            editMode = false;
        }
    };

    /**
     * Yes removes the selected albums from the list, sends one remove request for all of them and
     * shows a finished dialog at once, without waiting for the response. No has no case and leaves
     * the selection and the action mode as they are.
     */
    DialogInterface.OnClickListener dialogDeleteAlbumClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    selectedAlbumIds = new ArrayList<>();
                    // Walking from the end keeps the indices still to visit valid as items are
                    // removed: with three items where 0 and 2 are selected, index 2 goes first,
                    // then 1 is kept and 0 goes.
                    for(int z = albumItems.size() -1; z >=0; z--) {
                        if(albumItems.get(z).Selected) {
                            selectedAlbumIds.add(albumItems.get(z).Hash);
                            albumItems.remove(albumItems.get(z));
                        }
                    }

                    ArrayList<HashMap<String, String>> params = new ArrayList<>();
                    // Each album becomes its own map and only the first carries the auth code; two
                    // albums give [{Code, Albums: h1}, {Albums: h2}].
                    for(int z = 0; z < selectedAlbumIds.size(); z++) {
                        HashMap<String, String> par = new HashMap(2);
                        if (z == 0) par.put("Code", authCode);
                        par.put("Albums", String.valueOf(selectedAlbumIds.get(z)));
                        params.add(par);
                    }

                    final Loading loading = new Loading(activity, 0);

                    RequestTask task5 = new RequestTask(context, Functions.getAPIURL_RemoveAlbum(), params, new RequestTask.FragmentCallback() {
                        @Override
                        public void onTaskDone(String responseData) {
                            loading.Stop();

                            try{
                                // The response is parsed only to confirm it is JSON. Either
                                // way the album list is marked for refresh.
                                new JSONObject(responseData);
                                Functions.setUpdateAlbumList(context);
                                update(null);
                            }catch(JSONException ex){
                                Functions.setUpdateAlbumList(context);
                                Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }

                            // The action mode is finished once the request completes, whether or
                            // not the response parsed, unless the user has closed it already.
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                        }

                        @Override
                        public void onTaskError(boolean useDefaultErrorHandler, AlertDialog.Builder e) {
                            loading.Stop();
                            // The albums left the list before the request: it is fetched again on
                            // the next resume
                            Functions.setUpdateAlbumList(context);
                            Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }

                    });

                    task5.execute();

                    // Shown right after the request starts, so it appears before the server has
                    // answered.
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogLight));
                    builder2.setMessage(context.getResources().getString(R.string.delete_albums_finished))
                            .setNeutralButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The dialog has only the neutral button, so this check holds
                                    // for every press of it.
                                    if(i == DialogInterface.BUTTON_NEUTRAL) {
                                        dialogInterface.dismiss();
                                    }
                                }
                    })
                            .show();

                    break;
            }
        }
    };

}
