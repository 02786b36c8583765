/*
 * Renders the people an album is shared with as list rows, each showing an avatar, a name, an
 * acceptance status and an author/admin badge. For viewers allowed to manage a row, tapping it
 * opens a dialog to grant or revoke admin rights or to remove the person. Admin changes go to the
 * item, the badge and the local database before the server request, and the error callback reverts
 * them. Removal fades the row out, drops it from the adapter and then posts the deletion,
 * re-adding the item if the request fails.
 */
package com.aldatec.aldatec.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.classes.SpreadItem;
import com.aldatec.aldatec.imageLoader.ImageLoader2;
import com.aldatec.aldatec.util.DBHandler;
import com.aldatec.aldatec.util.Functions;
import com.aldatec.aldatec.util.NonScrollListView;
import com.aldatec.aldatec.util.RequestTask;
import com.aldatec.aldatec.util.RoundedImageView;
import com.aldatec.aldatec.util.TextView_Hind;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpreadListAdapter extends ArrayAdapter<SpreadItem> {
    Context context;
    /**
     * The same list object is handed to ArrayAdapter, so adapter.remove and adapter.add in
     * removePerson change what getView reads by position.
     */
    ArrayList<SpreadItem> listViewItems;
    int resLayout;
    /**
     * Both status labels are looked up once in the constructor and reused for every row instead of
     * hitting resources on each bind.
     */
    String textAccept;
    String notAccept;
    Activity Activity;
    String Code;
    LinearLayout MainLayout;
    private ImageLoader2 imageLoader2;
    String AlbumHash;
    String MediaHost;
    String MediaURL;
    /**
     * AuthorAlbum and IsAdminAlbum describe the viewer's own role in the album and decide in
     * getView which rows get a click handler.
     */
    boolean IsAdminAlbum;
    boolean AuthorAlbum;

    public SpreadListAdapter(Context context, int resLayout, ArrayList<SpreadItem> listViewItems, Activity activity,
                             String code, LinearLayout mainLayout, String albumHash, String mediahost, String mediaurl, boolean authorAlbum, boolean isAdminAlbum) {
        super(context, resLayout, listViewItems);
        this.context = context;
        this.listViewItems = listViewItems;
        textAccept = context.getResources().getString(R.string.accept);
        notAccept = context.getResources().getString(R.string.not_accept);
        Activity = activity;
        Code = code;
        MainLayout = mainLayout;
        AlbumHash = albumHash;
        MediaHost = mediahost;
        MediaURL = mediaurl;
        imageLoader2 = ImageLoader2.getInstance(context);
        // Einstellungen übernehmen
        AuthorAlbum = authorAlbum;
        IsAdminAlbum = isAdminAlbum;
    }

    private void update() {
        // update view
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        // Reads the backing list directly rather than through getItem; this agrees with the
        // adapter count because ArrayAdapter works on this same list.
        final SpreadItem item = listViewItems.get(position);
        ViewHolder Holder;
        // Inflation and view lookups happen only when no recycled row is offered; otherwise the
        // holder stored in the view's tag is reused.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.spread_item, null);
            Holder = new ViewHolder();
            Holder.mainItem = (LinearLayout) rowView.findViewById(R.id.mainItem);
            Holder.title = (TextView_Hind) rowView.findViewById(R.id.name);
            Holder.status = (TextView_Hind) rowView.findViewById(R.id.status);
            Holder.thumb = (RoundedImageView) rowView.findViewById(R.id.thumb);
            Holder.author = (LinearLayout) rowView.findViewById(R.id.author);
            Holder.authorButton = (TextView_Hind) rowView.findViewById(R.id.authorButton);
            rowView.setTag(Holder);
        } else {
            Holder = (ViewHolder) rowView.getTag();
        }
        // Bild setzen
        if (item.getProfilePicture() == null) {
            // A missing picture, or one whose text contains "null" anywhere (for instance a URL
            // ending in /null), falls back to the bundled avatar image.
            Picasso.get().load(R.drawable.avatar).fit().centerCrop().into(Holder.thumb);
        } else if (item.getProfilePicture().contains("null")) {
            Picasso.get().load(R.drawable.avatar).fit().centerCrop().into(Holder.thumb);
        } else {
            // The album access code is appended as a query parameter; e.g., picture ".../p.jpg"
            // with Code "abc" loads ".../p.jpg?code=abc".
            String url = item.getProfilePicture() + "?code=" + Code;
            // Picasso
            Picasso.get().load(url).fit().centerCrop().into(Holder.thumb);
        }
        // Namen setzen
        String nameItem = "";
        // Name priority: the viewer's own row shows the localized "you" text, then a non-empty
        // view name, and only then the e-mail address.
        if (item.You) {
            nameItem = context.getString(R.string.you);
        } else if (item.getViewName().length() > 0) {
            nameItem = item.getViewName();
        } else {
            nameItem = item.getEMail();
        }
        Holder.title.setText(nameItem);
        // Status setzen
        String status = "";
        if (item.isAccept()) {
            status = textAccept;
        } else {
            status = notAccept;
        }
        // The color is set on every bind, one for accepted and another for not accepted, because a
        // recycled row may still carry the other state's color.
        if (item.isAccept() == false) {
            Holder.status.setTextColor(Color.parseColor("#8c8c8c"));
        } else {
            Holder.status.setTextColor(Color.parseColor("#1fa600"));
        }
        Holder.status.setText(status);
        // Wenn er der Author ist
        if (item.Author == true) {
            Holder.authorButton.setVisibility(View.VISIBLE);
            Holder.authorButton.setBackgroundResource(R.drawable.button_author);
            Holder.authorButton.setTextColor(context.getResources().getColor(R.color.blue));
        } else if (item.IsAdmin) {
            Holder.authorButton.setVisibility(View.VISIBLE);
            Holder.authorButton.setBackgroundResource(R.drawable.button_author);
            Holder.authorButton.setTextColor(context.getResources().getColor(R.color.blue));
        } else {
            Holder.authorButton.setVisibility(View.GONE);
        }
        // Prüfen ob wir der Author bzw Admin sind
        if ((AuthorAlbum == true && item.You == false) || (IsAdminAlbum == true && item.You == false && item.Author == false)) {
            // OnClick setzen
            Holder.mainItem.setOnClickListener(new OnItemClick(context, Activity, rowView, listViewItems,
                    item, Code, AlbumHash, item.getEMail(), MainLayout, Holder));
        } else {
            // OnClick auf null setzen
            Holder.mainItem.setOnClickListener(null);
            // Clicks are enabled only when the viewer is the album author and the row is someone
            // else, or the viewer is an album admin and the row is neither themselves nor the
            // author; e.g., an admin viewer gets no handler on the author's row. Listeners are
            // cleared here because a recycled row may still hold a handler bound to another item.
            Holder.authorButton.setOnClickListener(null);
        }
        return rowView;
    }

    /**
     * One instance per bound row; it captures the row's item, its view for the fade-out and its
     * holder for the badge, plus the album code and hash sent with each request.
     */
    public class OnItemClick implements View.OnClickListener {
        Activity Activity;
        Context Context;
        View View;
        ArrayList<SpreadItem> SpreadList;
        String EMail;
        SpreadItem SpreadItem;
        String Code;
        String AlbumHash;
        LinearLayout MainLayout;
        ViewHolder Viewholder;

        public OnItemClick(Context context, Activity activity, View view, ArrayList<SpreadItem> spreadList,
                           SpreadItem spreadItem, String code, String albumHash, String eMail, LinearLayout mainLayout, ViewHolder viewholder) {
            Code = code;
            AlbumHash = albumHash;
            EMail = eMail;
            SpreadItem = spreadItem;
            View = view;
            MainLayout = mainLayout;
            SpreadList = spreadList;
            Activity = activity;
            Context = context;
            Viewholder = viewholder;
        }

        public void onClick(View v) {
            final SpreadItem spreadItemNow = SpreadItem;
            final Context context = Context;
            String name ="";
            // The dialog title uses the view name, falling back to the e-mail address when the
            // name is empty.
            if (spreadItemNow.getViewName().length() > 0) {
                name = name + spreadItemNow.getViewName();
            } else {
                name = spreadItemNow.getEMail();
            }
            final String FinalName = name;
            // isAdminString is the first item of the dialog below, formatted with the name.
            String isAdminString = "";
            // The first dialog entry depends on the current flag: it offers revoking when the
            // person is already admin and granting otherwise.
            if (spreadItemNow.IsAdmin) {
                isAdminString = context.getResources().getString(R.string.set_not_to_admin_text,
                        name);
            } else {
                isAdminString = context.getResources().getString(R.string.set_to_admin_text,
                        name);
            }

            // Both branches build the same two entries, index 0 toggling admin and index 1
            // removing; they differ only in what index 0 does to the flag and badge.
            if (spreadItemNow.IsAdmin) {
                // Die Items des Dialog
                String items[] = new String[]{isAdminString,
                        context.getResources().getString(R.string.remove)};
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity, R.style.DialogLight));
                builder.setTitle(FinalName);
                // The close button only needs to dismiss the dialog, which AlertDialog does by
                // itself, so the listener body is empty.
                builder.setNegativeButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The local flag and badge change before the server call; updateIsAdmin
                            // turns them back if the request fails.
                            spreadItemNow.IsAdmin = false;
                            Viewholder.authorButton.setVisibility(View.GONE);
                            updateIsAdmin();
                        } else if (which == 1) {
                            removePerson();
                        }

                    }
                });

                builder.show();

            } else {
                // Die Items des Dialog
                String items[] = new String[]{isAdminString,
                        context.getResources().getString(R.string.remove)};
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity, R.style.DialogLight));
                builder.setTitle(FinalName);
                builder.setNegativeButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Setzt den Item auf Admin
                            spreadItemNow.IsAdmin = true;
                            // The badge is restyled as well as shown so it matches the
                            // author/admin styling getView applies.
                            Viewholder.authorButton.setVisibility(View.VISIBLE);
                            Viewholder.authorButton.setBackgroundResource(R.drawable.button_author);
                            Viewholder.authorButton.setTextColor(SpreadListAdapter.this.context.getResources().getColor(R.color.blue));
                            // Called only after the flag is set, so the new value is the one
                            // stored and sent.
                            updateIsAdmin();

                        } else if (which == 1) {
                            removePerson();
                        }

                    }
                });

                builder.show();
            }
        }

        /**
         * Saves the item's current IsAdmin flag to the local database and then posts it to the
         * server. Callers must flip the flag first, because this method sends whatever value the
         * item holds. A failed request flips it back, with the badge and the stored copy.
         */
        private void updateIsAdmin() {
            Functions.setUpdateAlbumSpreadList(context);
            // Kept final so the error callback can write the reverted flag back through the same
            // handler instance.
            final DBHandler dbHandler = new DBHandler(context, null);
            dbHandler.updateAlbumSpreadhEntry_IsAdmin(SpreadItem.ID, SpreadItem.AlbumID, SpreadItem.IsAdmin);
            // Parameter
            HashMap<String, String> params = new HashMap<String, String>(2);
            params.put("Code", Code);
            params.put("AlbumHash", AlbumHash);
            // The server identifies the person by the item ID sent as a decimal string under key
            // "Id".
            params.put("Id", String.valueOf(SpreadItem.getID()));
            // API Url
            String url = Functions.getAPIURL_SetIsAdminAlbum();
            // Task
            RequestTask RequestTask = new RequestTask(context, url, params,
                    new RequestTask.FragmentCallback() {
                        // Success needs no action because the flag, badge and stored copy were
                        // already changed before the request.
                        @Override
                        public void onTaskDone(String response) {

                        }

                        @Override
                        public void onTaskError(boolean cancel, AlertDialog.Builder dialog) {
                            SpreadItem.IsAdmin = !SpreadItem.IsAdmin;
                            Viewholder.authorButton.setVisibility(SpreadItem.IsAdmin ? View.VISIBLE : View.GONE);
                            dbHandler.updateAlbumSpreadhEntry_IsAdmin(SpreadItem.ID, SpreadItem.AlbumID, SpreadItem.IsAdmin);
                            Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
            // Execute
            RequestTask.execute();
        }

        private void removePerson() {
            // Adapter sammeln
            NonScrollListView UserList = (NonScrollListView) MainLayout.findViewById(R.id.Users);
            final SpreadListAdapter adapter = (SpreadListAdapter) UserList.getAdapter();
            // Animation
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadeout);
            // Removal and the server call wait until the fade-out ends, so the row vanishes only
            // after the animation finishes.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // ArrayAdapter.remove drops the item from the shared list; the explicit notify
                    // refreshes the list even if notifyOnChange was turned off.
                    adapter.remove(SpreadItem);
                    adapter.notifyDataSetChanged();
                    // Parameter
                    HashMap<String, String> params = new HashMap<String, String>(2);
                    params.put("Code", Code);
                    params.put("AlbumHash", AlbumHash);
                    params.put("id", String.valueOf(SpreadItem.getID()));
                    // API Url
                    String url = Functions.getAPIURL_DeleteConnection();
                    // Task
                    RequestTask RequestTask = new RequestTask(context, url, params,
                            new RequestTask.FragmentCallback() {
                                @Override
                                public void onTaskDone(String response) {
                                    try {
                                        Functions.setUpdateAlbumSpreadList(context);
                                        // Json erzeugen
                                        JSONObject jsonObj = new JSONObject(response);
                                        // The response must hold a boolean "Error" and an array
                                        // "Spread"; if either is missing, getBoolean or
                                        // getJSONArray throws and the handler returns without
                                        // touching the UI.
                                        Boolean error = jsonObj.getBoolean("Error");
                                        JSONArray SpreadArray = jsonObj.getJSONArray("Spread");
                                        if (error == false) {
                                            // An empty Spread array means nobody is left in the
                                            // album, so the participants headline is hidden; a
                                            // non-empty array or Error true leaves it visible.
                                            if (SpreadArray != null && SpreadArray.length() == 0) {
                                                // Überschrift "Personen"
                                                TextView_Hind headline = (TextView_Hind) MainLayout
                                                        .findViewById(R.id.HeadlineListParticipants);
                                                // Überschrift 0 Personen
                                                headline.setVisibility(LinearLayout.GONE);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        return;
                                    }

                                }

                                @Override
                                public void onTaskError(boolean cancel, AlertDialog.Builder dialog) {
                                    // The person is still in the album: the row comes back
                                    adapter.add(SpreadItem);
                                    // ArrayAdapter.add appends, so the restored person shows at
                                    // the end of the list rather than at the old position; the
                                    // toast then reports the failed request.
                                    Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                                }
                            });
                    // Execute
                    RequestTask.execute();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The fade-out runs on the row view captured when this handler was bound, not on the
            // clicked view v.
            View.startAnimation(animation);
        }
    }

    /**
     * Caches the row's child views so getView finds them once per inflated row; it is stored in
     * and read back from the row's tag.
     */
    private static class ViewHolder {
        LinearLayout mainItem;
        TextView_Hind title;
        TextView_Hind status;
        RoundedImageView thumb;
        LinearLayout author;
        TextView_Hind authorButton;
    }
}
