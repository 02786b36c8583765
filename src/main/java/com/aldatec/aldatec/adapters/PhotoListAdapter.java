/*
 * Backs an Android list of photo rows, where each row from photoItems is a header, an ad or up to
 * two thumbnails, and runs a contextual action mode for picking photos. getView picks a cached
 * holder by the view type derived from each row's layout, loads thumbnails from the media base URL
 * and wires listeners that either open the gallery at the photo's index in the flat photoItemsBig
 * list or toggle its selection. A long click starts the action mode, and toggleSelection keeps
 * countSelected, editMode, the menu and the mode title in step. The mode's menu hands the picked
 * IDs or picture paths to the delete, set-as-standard and share routines. Those routines call the
 * server through RequestTask and refresh the list or the album state when it answers.
 */
package com.aldatec.aldatec.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.aldatec.aldatec.R;
import com.aldatec.aldatec.activities.GalleryActivity;
import com.aldatec.aldatec.classes.PhotoItem;
import com.aldatec.aldatec.classes.PhotoItemResponse;
import com.aldatec.aldatec.imageLoader.ImageLoader2;
import com.aldatec.aldatec.interfaces.ImageDeleteListener;
import com.aldatec.aldatec.util.DBHandler;
import com.aldatec.aldatec.util.Functions;
import com.aldatec.aldatec.util.Loading;
import com.aldatec.aldatec.util.RequestTask;
import com.aldatec.aldatec.util.RoundedImageView;
import com.aldatec.aldatec.util.TextView_Hind;
import com.aldatec.aldatec.util.TextView_Hind_Bold;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each PhotoItem row carries a second photo in its ...2 fields (ID2, Thumb2, Selected2, Remove2,
 * Date2, LargePicture2), so every per-photo step below runs once per slot.
 */
public class PhotoListAdapter extends BaseAdapter {

    /**
     * Rows shown by the list, one PhotoItem per row; the reference is replaced by update() and by
     * the rebuilt list after a delete.
     */
    private ArrayList<PhotoItem> photoItems;
    ArrayList<PhotoItem> selectedPhotos = new ArrayList<PhotoItem>();

    ArrayList<Integer> selectedPhotosIds = new ArrayList<Integer>();

    private Activity activity;

    private LayoutInflater inflater;
    Context context;

    private ObservableListView albumList;
    /**
     * Set when the action mode is created; toggleSelection hides it once more than one photo is
     * picked, since set-as-standard sends a single ID.
     */
    private MenuItem itemsetAsStandard;

    /**
     * One entry per photo; it is only searched by ID to turn a tapped photo into GalleryActivity's
     * start position, and it is cleared together with photoItems.
     */
    private ArrayList<PhotoItem> photoItemsBig;

    private String AlbumHash;

    private int outCounter;
    /**
     * Number of header rows, counted in the constructor and used by getView to turn a row position
     * into a photo index.
     */
    private int headerCount;

    private ImageLoader2 imageLoader2;
    private boolean ShowAsGrid;

    private FrameLayout loading;
    private ImageView loadingAnimation;

    /**
     * CDN base put in front of every thumbnail path and every share path.
     */
    private String MediaURL;
    private String TextOClock;
    private RelativeLayout noPictures;

    /**
     * Shown when a tap hits a photo whose Remove flag is false.
     */
    private String TextCantSelect;

    /**
     * Sent with every server request and appended to share URLs as a query parameter.
     */
    private String Code;

    private int AuthUserID;

    /**
     * Told after a delete answer has been parsed and the list rebuilt.
     */
    private ImageDeleteListener imageDeleteListener;

    /**
     * The actionMode passed in becomes the first value of the shared field; a non-null one makes
     * long clicks do nothing until the mode is destroyed.
     */
    public PhotoListAdapter(boolean ShowAsGrid, int AuthUserID, Context context, ArrayList<PhotoItem> photoItems, ArrayList<PhotoItem> photoItemsBig, Activity activity, ActionMode actionMode, String Code, String AlbumHash, FrameLayout loading, ImageView loadingAnimation, RelativeLayout noPictures, ImageDeleteListener imageDeleteListener){
        this.photoItems = photoItems;
        this.activity = activity;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        this.photoItemsBig = photoItemsBig;

        this.actionMode = actionMode;

        this.Code = Code;
        this.AlbumHash = AlbumHash;

        this.loading = loading;
        this.loadingAnimation = loadingAnimation;

        // Runs after photoItems is assigned above, since it walks that list.
        headerCount = getHeaderCount();

        this.AuthUserID = AuthUserID;

        this.ShowAsGrid = ShowAsGrid;

        // Looked up once here, so getView does not fetch the base URL or strings for every row.
        MediaURL = Functions.getAPIURL_MediaURL_CDN();

        TextOClock = context.getResources().getString(R.string.oClock);

        TextCantSelect = context.getResources().getString(R.string.cant_select);

        this.noPictures = noPictures;

        this.imageDeleteListener = imageDeleteListener;

        imageLoader2 = ImageLoader2.getInstance(context);

        Functions.initImageLoader(context);
    }

    /**
     * Counts rows whose Header flag is set; an empty list gives 0.
     */
    public int getHeaderCount(){
        int count = 0;
        for(int i = 0; i < photoItems.size(); i++){
            if(photoItems.get(i).Header == true){
                count++;
            }
        }
        return count;
    }

    public void addItem(final PhotoItem item) {
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final String item) {
        notifyDataSetChanged();
    }

    /**
     * Empties both lists in place, so any caller holding the same ArrayList objects sees them
     * emptied as well.
     */
    public void clearListView(){
        photoItems.clear();
        photoItemsBig.clear();

        notifyDataSetChanged();
    }

    /**
     * Takes the given list references as they are rather than copying them, then redraws.
     */
    public void update(ArrayList<PhotoItem> photoItems, ArrayList<PhotoItem> photoItemsBig){
        this.photoItems = photoItems;
        this.photoItemsBig = photoItemsBig;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photoItems.size();
    }

    @Override
    public PhotoItem getItem(int i) {
        return photoItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the ID, so IDs shift whenever rows are added or removed.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Covers the types 0 to 14 from getItemViewType; ListView only hands back a recycled
        // convertView of the same type, which keeps the tag casts in getView valid.
        return 15;
    }

    @Override
    public int getItemViewType(int position) {
        PhotoItem photoItem = photoItems.get(position);

        int viewTypeReturn = 0;

        // Maps each row layout to a view type, with 0 for any layout not listed; for example
        // photo_item_header gives 13 and photo_item_ads 14, which getView treats specially, while
        // every other type uses the two-thumbnail ViewHolder.
        switch (photoItem.getLayout()){
            case R.layout.photo_item_landscape_small_landscape_small:
                viewTypeReturn = 1;
                break;
            case R.layout.photo_item_square_middle_square_middle:
                viewTypeReturn = 2;
                break;
            case R.layout.photo_item_portrait_big_portrait_big:
                viewTypeReturn = 3;
                break;
            case R.layout.photo_item_square_big_portrait_middle:
                viewTypeReturn = 4;
                break;
            case R.layout.photo_item_portrait_small_landscape_big:
                viewTypeReturn = 5;
                break;
            case R.layout.photo_item_portrait_middle_square_big:
                viewTypeReturn = 6;
                break;
            case R.layout.photo_item_square_small_landscape_middle:
                viewTypeReturn = 7;
                break;
            case R.layout.photo_item_landscape_middle_square_small:
                viewTypeReturn = 8;
                break;
            case R.layout.photo_item_landscape_null:
                viewTypeReturn = 9;
                break;
            case R.layout.photo_item_portrait_null:
                viewTypeReturn = 10;
                break;
            case R.layout.photo_item_square_null:
                viewTypeReturn = 11;
                break;
            case R.layout.photo_item_two_landscape_full:
                viewTypeReturn = 12;
                break;
            case R.layout.photo_item_header:
                viewTypeReturn = 13;
                break;
            case R.layout.photo_item_ads:
                viewTypeReturn = 14;
                break;
        }

        return viewTypeReturn;
    }


    /**
     * Caches a photo row's views; findViewById leaves a field null when the inflated layout lacks
     * that view, and getView checks each thumbnail for null before binding that slot.
     */
    public static class ViewHolder {
        public ImageView photoThumb;
        public RelativeLayout photoCheckbox;
        public ImageView photoThumb2;
        public RelativeLayout photoCheckbox2;
        public TextView photoDate;
        public TextView photoDate2;
        public TextView details;

        public View.OnClickListener onClickListener;
        public View.OnClickListener onClickListener2;

        public int ownCounter;
        public int ownCounter2;
    }

    public static class ViewHolderHeader {
        public TextView_Hind HeaderText;
        public TextView_Hind_Bold HeaderDate;
        public TextView_Hind HeaderTime;
        public RoundedImageView HeaderImage;
    }

    /**
     * Ad rows have no views to bind, so this holder is empty.
     */
    public static class ViewHolderAds {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        ViewHolderAds holderAds = null;

        ViewHolderHeader holderHeader = null;

        // Reading the row first means position must lie inside photoItems.
        PhotoItem photoItem = photoItems.get(position);

        int idPosition = 0;
        // Index of the row's first photo, counting two photos per row after the headers: with one
        // header, row 3 gives (3 - 1) * 2 = 4, so its thumbnails are tagged 4 and 5; row 0 keeps
        // 0.
        if(position > 0) idPosition = (position - headerCount) * 2;
        else idPosition = position;

        int type = getItemViewType(position);

        if(type == 13) {

            // A view is inflated only when nothing is recycled; the holder goes into the view's
            // tag so later reuse skips the findViewById lookups.
            if (convertView == null) {

                convertView = inflater.inflate(photoItem.getLayout(), null);

                holderHeader = new ViewHolderHeader();

                holderHeader.HeaderText = (TextView_Hind) convertView.findViewById(R.id.headerText);
                holderHeader.HeaderDate = (TextView_Hind_Bold) convertView.findViewById(R.id.headerDate);
                holderHeader.HeaderTime = (TextView_Hind) convertView.findViewById(R.id.headerTime);
                holderHeader.HeaderImage = (RoundedImageView) convertView.findViewById(R.id.headerImage);

                convertView.setTag(holderHeader);
            } else {
                holderHeader = (ViewHolderHeader) convertView.getTag();
            }
        }
        else{

            if(getItemViewType(position) == 14){

                if (convertView == null) {
                    convertView = inflater.inflate(photoItem.getLayout(), null);

                    holderAds = new ViewHolderAds();
                    // Ad rows keep no holder in their tag, so holderAds is null on reuse; nothing
                    // below binds data to them.
                    convertView.setTag(null);
                }
                else {
                    holderAds = (ViewHolderAds) convertView.getTag();
                }

            }
            else {

                if (convertView == null) {
                    convertView = inflater.inflate(photoItem.getLayout(), null);

                    holder = new ViewHolder();

                    holder.photoThumb = (ImageView) convertView.findViewById(R.id.photoThumb);
                    holder.photoCheckbox = (RelativeLayout) convertView.findViewById(R.id.photoCheckbox);

                    holder.photoThumb2 = (ImageView) convertView.findViewById(R.id.photoThumb2);
                    holder.photoCheckbox2 = (RelativeLayout) convertView.findViewById(R.id.photoCheckbox2);

                    holder.photoDate = (TextView) convertView.findViewById(R.id.photoDate);
                    holder.photoDate2 = (TextView) convertView.findViewById(R.id.photoDate2);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

            }

        }


        // At most one of the two holders is non-null, matching the type chosen above; for ad rows
        // both are null and the view is returned as inflated.
        if(holderHeader != null){

            // The default avatar is set first so a recycled header never shows another row's
            // image; it stays when the row has no header image.
            holderHeader.HeaderImage.setImageResource(R.drawable.avatar);
            holderHeader.HeaderText.setText(photoItem.getHeaderText());
            holderHeader.HeaderDate.setText(photoItem.getHeaderDate());
            holderHeader.HeaderTime.setText(photoItem.getHeaderTime() + " " + TextOClock);

            // get avatar
            if(photoItem.getHeaderImage() != null){
                // The header image is used as a full link, while thumbnails below get MediaURL in
                // front.
                String imageLoadLink = photoItem.getHeaderImage();
                imageLoader2.DisplayImage(imageLoadLink, holderHeader.HeaderImage, false);
            }

        }

        if(holder != null){
            if(holder.photoThumb != null){

                // Clearing to the blank drawable before the load stops a recycled view from
                // flashing the previous row's photo.
                holder.photoThumb.setImageResource(R.drawable.blank);

                String imageLoadLink = photoItem.getThumb();
                imageLoader2.DisplayImage(MediaURL + imageLoadLink, holder.photoThumb);

                // Checkboxes
                if(photoItem.Selected == true){
                    // The tick follows Selected on every bind, so a recycled view never keeps
                    // another row's tick.
                    holder.photoCheckbox.setVisibility(View.VISIBLE);
                }
                else{
                    holder.photoCheckbox.setVisibility(View.GONE);
                }

                holder.photoThumb.setTag(idPosition);

                // Listeners are rebuilt on each bind so they capture this row's position and
                // photo, not those of the row the view last showed.
                holder.photoThumb.setOnLongClickListener(new MyLovelyOnLongClickListener(position, (idPosition + 1)));
                // The first photo's ID is passed; the click listener looks it up in photoItemsBig.
                holder.photoThumb.setOnClickListener(new MyLovelyOnClickListener(position, idPosition, photoItem.getID()));

                holder.photoDate.setText(photoItem.Date);
            }
            if(holder.photoThumb2 != null){

                // The second slot repeats the same steps with the ...2 fields and photo index
                // idPosition + 1.
                holder.photoThumb2.setImageResource(R.drawable.blank);

                String imageLoadLink = photoItem.getThumb2();
                imageLoader2.DisplayImage(MediaURL + imageLoadLink, holder.photoThumb2);

                // Checkboxes
                if(photoItem.Selected2 == true){
                    holder.photoCheckbox2.setVisibility(View.VISIBLE);
                }
                else{
                    holder.photoCheckbox2.setVisibility(View.GONE);
                }

                holder.photoThumb2.setTag((idPosition + 1));

                holder.photoThumb2.setOnLongClickListener(new MyLovelyOnLongClickListener(position, (idPosition + 1)));
                holder.photoThumb2.setOnClickListener(new MyLovelyOnClickListener(position, (idPosition + 1), photoItem.getID2()));

                holder.photoDate2.setText(photoItem.Date2);

            }
        }

        return convertView;
    }

    /**
     * Linear search of photoItemsBig for the photo ID, giving its index, or 0 when the ID is
     * absent, so the gallery then opens at its first photo.
     */
    private int getRightPositionOfPhotoItem(int id){
        for(int i = 0; i < photoItemsBig.size(); i++){
            if(photoItemsBig.get(i).getID() == id){
                return i;
            }
        }
        return 0;
    }


    /**
     * Number of slots selected across all rows; toggleSelection raises and lowers it, and
     * onCreateActionMode and deselectAll reset it to 0.
     */
    private int countSelected;

    /**
     * Holds the row position, photo index and photo ID fixed when the row was bound.
     */
    public class MyLovelyOnClickListener implements View.OnClickListener {

        int position;
        int clickPosition;

        int id;
        int authUserID;

        public MyLovelyOnClickListener(int position, int clickPosition, int id){
            this.position = position;
            this.clickPosition = clickPosition;
            this.id = id;
            this.authUserID = authUserID;
        }

        @Override
        public void onClick(View view) {

            // Outside edit mode a tap opens GalleryActivity with the album hash and the photo's
            // index, and the activity's onActivityResult later sees request code 1013.
            if(editMode == false){

                Intent i = new Intent(activity, GalleryActivity.class);
                i.putExtra("StartPosition", getRightPositionOfPhotoItem(id));
                i.putExtra("AlbumHash", AlbumHash);
                activity.startActivityForResult(i, 1013);

            }
            else{
                // In edit mode the tap toggles the slot instead of opening the gallery.
                toggleSelection(view, position);
            }
        }
    }

    public class MyLovelyOnLongClickListener implements View.OnLongClickListener {

        int position;
        int clickPosition;

        public MyLovelyOnLongClickListener(int position, int clickPosition){
            this.position = position;
            this.clickPosition = clickPosition;
        }

        // Called when the user long-clicks on someView
        @Override
        public boolean onLongClick(View view) {

            // Only a long click with no open mode starts one and selects its photo; while a mode
            // is open, long clicks are swallowed and further picks come from taps, which see
            // editMode.
            if(actionMode == null){

                // Start the CAB using the ActionMode.Callback defined above
                actionMode = activity.startActionMode(callback);

                toggleSelection(view, position);
            }

            // Returning true consumes the long click, so the plain click listener does not fire as
            // well.
            return true;
        }
    };

    /**
     * Non-null while the contextual mode is open; set by the long click and in onCreateActionMode,
     * cleared in onDestroyActionMode.
     */
    private ActionMode actionMode;
    /**
     * True once at least one slot is selected; it decides whether a tap opens the gallery or
     * toggles a selection.
     */
    private boolean editMode = false;

    private ActionMode.Callback callback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.list_select_menu, menu);

            // get menu item (set as standard)
            itemsetAsStandard = menu.findItem(R.id.set_as_standard);

            actionMode = mode;

            // A new mode starts with nothing counted; the long click that opened it then counts
            // its own photo through toggleSelection.
            countSelected = 0;

            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a mode_menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Handle item selection

            switch (item.getItemId()){

                // IDs are collected row by row, first slot before second, and only the first is
                // sent; the menu item is hidden for more than one pick, so it is normally the only
                // one.
                case R.id.set_as_standard:

                    selectedPhotosIds = new ArrayList<Integer>();

                    for(int i = 0; i < photoItems.size(); i++){
                        if(photoItems.get(i).Selected == true){
                            selectedPhotosIds.add(photoItems.get(i).ID);
                        }
                        if(photoItems.get(i).Selected2 == true){
                            selectedPhotosIds.add(photoItems.get(i).ID2);
                        }
                    }

                    setSelectedPictureAsStandard(selectedPhotosIds.get(0));

                    // message
                    Toast.makeText(context, context.getResources().getString(R.string.set_as_standard), Toast.LENGTH_SHORT).show();

                    break;

                // Every selected ID, in the same row and slot order, goes to the server delete.
                case R.id.delete_id:

                    selectedPhotosIds = new ArrayList<Integer>();

                    for(int i = 0; i < photoItems.size(); i++){
                        if(photoItems.get(i).Selected == true){
                            selectedPhotosIds.add(photoItems.get(i).ID);
                        }
                        if(photoItems.get(i).Selected2 == true){
                            selectedPhotosIds.add(photoItems.get(i).ID2);
                        }
                    }

                    removeSelectedPictures(selectedPhotosIds);

                    break;

                // Sharing collects the large picture paths rather than IDs, again first slot
                // before second.
                case R.id.photoShare:

                    ArrayList<String> sharePhotos = new ArrayList<String>();

                    for(int i = 0; i < photoItems.size(); i++){
                        if(photoItems.get(i).Selected == true){
                            sharePhotos.add(photoItems.get(i).LargePicture);
                        }
                        if(photoItems.get(i).Selected2 == true){
                            sharePhotos.add(photoItems.get(i).LargePicture2);
                        }
                    }

                    sharePictures(sharePhotos, mode);

                    break;

                default:

                    break;
            }

            // Returns true for every item, unknown ones included, marking the click as handled.
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // The deselect pass and its redraw run only while something is still selected.
            if(countSelected > 0) {
                deselectAll();
            }

            actionMode = null;

            editMode = false;
        }
    };

    /**
     * Finds the tapped slot by searching the tapped view's parent, which must be a RelativeLayout:
     * if the parent holds photoCheckbox the first slot is toggled, else if it holds photoCheckbox2
     * the second. A slot only changes when its Remove flag is set; otherwise a message is shown
     * and countSelected stays.
     */
    private void toggleSelection(View itemView, int position)
    {
        PhotoItem photoItem = photoItems.get(position);

        if(((RelativeLayout)itemView.getParent()).findViewById(R.id.photoCheckbox) != null){

            if(photoItem.Remove == true) {
                if (photoItem.Selected == true) {
                    countSelected--;

                    photoItem.Selected = false;
                } else {
                    countSelected++;

                    photoItem.Selected = true;
                }
            }
            else{
                Toast.makeText(context, TextCantSelect, Toast.LENGTH_SHORT).show();
            }

        }
        else if(((RelativeLayout)itemView.getParent()).findViewById(R.id.photoCheckbox2) != null){

            if(photoItem.Remove2 == true) {
                if (photoItem.Selected2 == true) {
                    countSelected--;

                    photoItem.Selected2 = false;
                } else {
                    countSelected++;

                    photoItem.Selected2 = true;
                }
            }
            else{
                Toast.makeText(context, TextCantSelect, Toast.LENGTH_SHORT).show();
            }

        }

        // Dropping to zero selections ends the action mode; onDestroyActionMode then clears
        // editMode and the selection state. The rows are redrawn here, as no flag is left for
        // deselectAll to clear.
        if (countSelected == 0) {
            notifyDataSetChanged();
            if (actionMode != null) {
                actionMode.finish();
                editMode = false;
            }
        }
        else {
            // Any selection turns taps into toggles.
            editMode = true;

            // With two or more picks set-as-standard is hidden; with exactly one it is shown
            // again.
            if(countSelected > 1){
                itemsetAsStandard.setVisible(false);
            }
            else{
                itemsetAsStandard.setVisible(true);
            }

            notifyDataSetChanged();

            // there are some selected items
            if(actionMode != null) {
                // One pick gives a title such as "1 " plus the selected_picture string; more use
                // the selected_pictures string.
                if(countSelected == 1) {
                    actionMode.setTitle(countSelected + " " + context.getResources().getString(R.string.selected_picture));
                }
                else{
                    actionMode.setTitle(countSelected + " " + context.getResources().getString(R.string.selected_pictures));
                }
            }
        }
    }

    /**
     * Clears both flags on every row, resets the counter and edit mode, then redraws so every tick
     * disappears; onDestroyActionMode calls it when a mode ends with picks.
     */
    public void deselectAll()
    {
        for(int i = 0; i < photoItems.size(); i++){
            photoItems.get(i).Selected = false;
            photoItems.get(i).Selected2 = false;
        }

        this.countSelected = 0;
        editMode = false;

        notifyDataSetChanged();
    }


    /**
     * Builds one parameter map per ID, each with the ID under Images, and only the first also
     * carries Code and AlbumHash. Each ID is deleted from the local DBHandler store in the same
     * loop, before the request is sent.
     */
    public void removeSelectedPictures(ArrayList<Integer> selectedPhotosIds){

        final Loading loadingDialog = new Loading(activity, 0);

        ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();

        DBHandler db = new DBHandler(context, null);

        for(int i = 0; i < selectedPhotosIds.size(); i++){
            HashMap<String, String> classParams = new HashMap<String, String>(2);

            if(i == 0){
                classParams.put("Code", Code);
                classParams.put("AlbumHash", AlbumHash);
            }

            classParams.put("Images", String.valueOf(selectedPhotosIds.get(i)));

            params.add(classParams);

            db.deleteAlbumPictureEntry(selectedPhotosIds.get(i));
        }

        RequestTask requestTask = new RequestTask(context, Functions.getAPIURL_RemoveImages(), params, new RequestTask.FragmentCallback() {
            @Override
            public void onTaskDone(String responseData) {

                loadingDialog.Stop();

                try {
                    JSONObject data = new JSONObject(responseData);

                    // Grid view sorts by the taken time and the list by date; the server's answer
                    // is rebuilt into new row and photo lists in that order.
                    Comparator<PhotoItem> sortType = PhotoItem.byDate;

                    if(ShowAsGrid){
                        sortType = PhotoItem.byTaken;
                    }

                    PhotoItemResponse responseA = new Functions().generatePictureList(context, true, data, Code, ShowAsGrid, 0, sortType);

                    photoItems = responseA.photoItems;
                    photoItemsBig = responseA.photoItemsBig;

                    // The fields were replaced just above, so update mainly triggers the redraw.
                    update(photoItems, photoItemsBig);

                    // The empty-album view is shown only when no rows are left.
                    if(photoItems.size() == 0){
                        noPictures.setVisibility(View.VISIBLE);
                    }
                    else{
                        noPictures.setVisibility(View.GONE);
                    }

                    // The album list is flagged for refresh before the listener hears of the
                    // delete.
                    Functions.setUpdateAlbumList(context);
                    imageDeleteListener.onDelete();

                    Toast.makeText(context, context.getResources().getString(R.string.choosed_images_deleted), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    // The rows are gone here already: the album is fetched again on its next open
                    Functions.removeSyncPhotoList(context, AlbumHash);
                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }

                // The mode is finished after the response, so the selection stays visible while
                // the request is running; the user may have closed it already.
                if (actionMode != null) {
                    actionMode.finish();
                }

            }

            @Override
            public void onTaskError(boolean notConnect, AlertDialog.Builder builder) {
                loadingDialog.Stop();
                // The rows are gone here already: the album is fetched again on its next open
                Functions.removeSyncPhotoList(context, AlbumHash);
                Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });
        requestTask.execute();
    }

    /**
     * Shares the pictures as GalleryActivity shares one: each large picture is loaded, written to a
     * local file and handed out through the app's FileProvider; all go in one chooser, and the
     * selection is left then.
     */
    void sharePictures(final ArrayList<String> pictures, final ActionMode mode){

        final Loading loading = new Loading(activity, 0);
        // Filled by Picasso callbacks, one per loaded picture; whichever callback brings the count
        // up to pictures.size() opens the chooser.
        final ArrayList<Uri> imageUris = new ArrayList<Uri>();

        for(final String picture : pictures){
            final ImageView imageView = new ImageView(context);
            // Each picture loads into an ImageView that is never shown, so its bitmap can be
            // written out to a local file.
            Picasso.get().load(MediaURL + picture + "?Code=" + Code).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    imageUris.add(Functions.getLocalBitmapUri(context, imageView, picture));
                    if(imageUris.size() == pictures.size()){
                        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.setType("image/*");
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                        // The read grant lets the receiving app open the provider URIs.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_picture_yes_2)));
                        loading.Stop();
                        // Ending the mode runs onDestroyActionMode, which clears the selection.
                        mode.finish();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // A failed load keeps imageUris below pictures.size(), so no chooser opens for
                    // this batch and the mode stays open.
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    loading.Stop();
                }
            });
        }
    }

    /**
     * Asks the server to make one photo ID the album's standard picture, with a delayed spinner
     * while it waits.
     */
    public void setSelectedPictureAsStandard(final int picture){

        final Handler handler = new Handler();
        // The rotation pivots on the centre of the view, turning once per second without end.
        final RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setRepeatCount(Animation.INFINITE);
        ra.setDuration(1000);
        final Runnable runner = new Runnable() {
            public void run()
            {
                if (loadingAnimation != null)
                    loadingAnimation.setAnimation(ra);
                if (loading != null)
                    loading.setVisibility(View.VISIBLE);
            }
        };

        // The spinner appears only if the request is still running after two seconds; both
        // callbacks remove the runnable, so a quick answer never shows it.
        handler.postDelayed(runner, 2000);

        // Ending the mode first clears the selection through onDestroyActionMode before the
        // request goes out; actionMode must be non-null here.
        actionMode.finish();

        HashMap<String, String> params = new HashMap<String, String>(2);

        params.put("Code", Code);
        params.put("AlbumHash", AlbumHash);
        params.put("ID", String.valueOf(picture));

        // Captured because inside the callback below, this refers to the anonymous callback.
        final PhotoListAdapter photoListAdapter = this;

        RequestTask requestTask = new RequestTask(context, Functions.getAPIURL_SetImageAsStandard(), params, new RequestTask.FragmentCallback() {
            @Override
            public void onTaskDone(String responseData) {

                handler.removeCallbacks(runner);
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }

                // Redraws the rows once the server has accepted the change, then flags the album
                // list for refresh.
                photoListAdapter.notifyDataSetChanged();

                Functions.setUpdateAlbumList(context);
            }

            @Override
            public void onTaskError(boolean notConnect, AlertDialog.Builder builder) {
                handler.removeCallbacks(runner);
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });
        requestTask.execute();
    }
}
