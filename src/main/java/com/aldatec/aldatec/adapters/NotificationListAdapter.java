/*
 * Lists notifications with sender picture, subject, body, date and view name, and attaches two
 * click handlers to each row. Tapping a row opens the album in MeAlbum2Activity with request code
 * 1010. For a non-member it first checks that the album still exists and offers to join; joining
 * replaces the local album table with the albums in the server reply. The remove icon fades the
 * row out, drops the item from the shared list (showing the empty text when none remain) and
 * reports the notification as read. The item list is held by reference, so changes made by the
 * listeners appear after update().
 */
package com.aldatec.aldatec.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.aldatec.aldatec.R;
import com.aldatec.aldatec.activities.MeAlbum2Activity;
import com.aldatec.aldatec.classes.AlbumItem;
import com.aldatec.aldatec.classes.NotificationItem;
import com.aldatec.aldatec.imageLoader.ImageLoader2;
import com.aldatec.aldatec.util.DBHandler;
import com.aldatec.aldatec.util.Functions;
import com.aldatec.aldatec.util.RequestTask;
import com.aldatec.aldatec.util.RoundedImageView;
import com.aldatec.aldatec.util.TextView_Hind;
import com.aldatec.aldatec.util.TextView_Hind_Bold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseAdapter over a caller-supplied list. getCount, getItem and getView all index that same list,
 * so a removal made by the remove listener changes the rows once update() runs.
 */
public class NotificationListAdapter extends BaseAdapter 
{
	public Context context;
	private Activity activity;
	
	private List<NotificationItem> notificationItems;
	
	private ImageLoader2 imageLoader2;
	
	/**
	 * authCode is sent as the "Code" parameter on every request the row listeners make.
	 */
	private String authCode;
	/**
	 * Prefix for profile picture URLs; it is also passed to parseAlbumItem when the join reply is
	 * parsed.
	 */
	private String MediaURL;
	
	/**
	 * empty and listView swap visibility when the last notification is removed.
	 */
	private TextView empty;
	private ObservableListView listView;

	public NotificationListAdapter(Context context, List<NotificationItem> notificationItems, Activity activity, String authCode, TextView empty, ObservableListView listView)
	{	
		this.context = context;
		this.notificationItems = notificationItems;
		this.activity = activity;
		this.authCode = authCode;
		this.MediaURL = Functions.getAPIURL_MediaURL();
		
		this.imageLoader2 = ImageLoader2.getInstance(context);
		
		this.empty = empty;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return notificationItems.size();
	}

	@Override
	public Object getItem(int position) {
		return notificationItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so an item's id shifts when an item above it is removed.
		return position;
	}
	
    /**
     * Redraw hook the listeners call after changing an item or the list.
     */
    public void update()
    {
    	notifyDataSetChanged();
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	ViewHolder holder = null;
    	
        NotificationItem item = notificationItems.get(position);

		// Views are found once per inflated row and cached in its tag; recycled rows reuse them.
		if (convertView == null)
        {
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            convertView = li.inflate(R.layout.notification_item, null);
            
            holder = new ViewHolder();
            
            holder.subject			= (TextView_Hind)convertView.findViewById(R.id.subject);
			holder.body 			= (TextView_Hind)convertView.findViewById(R.id.body);
			holder.date 			= (TextView_Hind)convertView.findViewById(R.id.date);
			holder.imageView 		= (RoundedImageView)convertView.findViewById(R.id.notificationThumb);
			holder.mainItem 		= (RelativeLayout)convertView.findViewById(R.id.notificationMainItem);
			holder.remove			= (ImageView)convertView.findViewById(R.id.remove);
			holder.viewName			= (TextView_Hind_Bold)convertView.findViewById(R.id.viewName);
			
			holder.buttons			= (LinearLayout)convertView.findViewById(R.id.buttons);
			holder.buttonAccept		= (TextView_Hind)convertView.findViewById(R.id.buttonAccept);
			holder.buttonReject		= (TextView_Hind)convertView.findViewById(R.id.buttonReject);
            
            convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder)convertView.getTag();
        }
        
		// A picture name of the text "null" gets the avatar. Otherwise, for example, "p1.jpg"
		// loads MediaURL + "s_p1.jpg". Setting the avatar also clears a picture left in a recycled
		// row.
		if (!item.ProfilePicture.equals("null"))
			imageLoader2.DisplayImage(MediaURL + "s_" + item.ProfilePicture, holder.imageView, false);
		else
			holder.imageView.setImageResource(R.drawable.avatar);
		
		// Only type 2 reads Accept, but every type ends with the buttons GONE; nothing here sets
		// them VISIBLE, so recycled rows never show them.
		if (item.Type == 2)
		{
			boolean answered = item.Accept;
			
			// The accept/reject buttons stay hidden regardless of the answer.
			answered = true;
			
			if (answered)
			{
				holder.buttons.setVisibility(LinearLayout.GONE);
			}
		}
		else
		{
			holder.buttons.setVisibility(LinearLayout.GONE);
		}
		
		// Both listeners are recreated on every bind, so a recycled row acts on the item it now
		// shows.
		holder.mainItem.setOnClickListener(new NotificationClickListener(context, activity, convertView, item, authCode, item.AlbumHash, holder.mainItem));
		
		holder.body.setText(item.Body);
		// The date follows a bullet: Created "2 h" shows " • 2 h".
		holder.date.setText(" \u2022 " + item.Created);
		holder.subject.setText(item.Subject);
		
		holder.remove.setOnClickListener(new NotificationRemoveClickListener(context, activity, convertView, item, authCode));
		
		holder.viewName.setText(item.ViewName);

        return convertView;
    }
    
    /**
     * Views of one row, created once per inflated row and stored as that row's tag.
     */
    public static class ViewHolder {
    	TextView_Hind subject;
    	TextView_Hind body;
    	TextView_Hind date;
    	ImageView remove;
    	
    	RoundedImageView imageView;
    	RelativeLayout mainItem;
    	TextView_Hind_Bold viewName;
    	
    	LinearLayout buttons;
    	TextView_Hind buttonAccept;
    	TextView_Hind buttonReject;
    }
    
    /**
     * Opens the notification's album. Code is the adapter's authCode and AlbumHash is the item's
     * album; both are sent as request parameters, and AlbumHash is also the activity extra.
     */
    public class NotificationClickListener implements View.OnClickListener
    {
    	View View;
        RelativeLayout MainLayout;
        Activity Activity;
        Context Context;
    	String Code;
    	String AlbumHash;
    	NotificationItem NotificationItem;
    	
    	public NotificationClickListener(Context context, Activity activity, View View, NotificationItem NotificationItem, String Code, String AlbumHash, RelativeLayout MainLayout)
    	{
    		this.AlbumHash = AlbumHash;
    		this.View = View;
    		this.MainLayout = MainLayout;
    		this.Activity = activity;
    		this.Context = context;
    		
    		this.Code = Code;
    		this.NotificationItem = NotificationItem;
    	}

	    public void onClick(View v)
	    {
	    	// A member goes straight to the album. A non-member first triggers an AlbumExists
	    	// request: a true "Exists" brings a join question, a false one a deleted-album notice.
	    	if (!NotificationItem.IsMember)
	    	{
		    	HashMap<String, String> params = new HashMap<String, String>(2);
		    	params.put("Code", Code);
		    	params.put("AlbumHash", AlbumHash);
		    	
				new RequestTask(context, Functions.getAPIURL_AlbumExists(), params, new RequestTask.FragmentCallback()
				{
					@Override
					public void onTaskDone(String data)
					{
						try {
							JSONObject JSONObject = new JSONObject(data);
							
							// getBoolean throws JSONException when "Exists" is absent, and the
							// catch tells the user that something went wrong.
							Boolean Exists = JSONObject.getBoolean("Exists");
							
							if (Exists)
							{
								// Dialogs use the activity wrapped in the DialogLight theme.
								AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogLight));
								builder.setMessage(context.getString(R.string.not_a_member_text))
								.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										HashMap<String, String> params = new HashMap<String, String>(2);
										params.put("Code", Code);
										params.put("AlbumHash", AlbumHash);
										
										// Joining posts the same Code and AlbumHash to
										// SetAcceptAlbum; the reply is read for an "Albums" array.
										new RequestTask(context, Functions.getAPIURL_SetAcceptAlbum(), params, new RequestTask.FragmentCallback()
										{
											@Override
											public void onTaskDone(String data)
											{
												try {
													// IsMember is set before parsing, so even if the
													// reply fails to parse, the next tap on this row
													// skips the join dialog.
													NotificationClickListener.this.NotificationItem.IsMember  = true;
													NotificationListAdapter.this.update();
													
													JSONObject mainObjs = new JSONObject(data);
													
													ArrayList<AlbumItem> albums = new ArrayList<AlbumItem>();
										        	// A reply without an "Albums" key throws
										        	// JSONException here, which leaves the database
										        	// untouched and shows something_went_wrong.
										        	JSONArray albumJSONArray = (JSONArray)mainObjs.get("Albums");
										        	
										        	for (int i = 0; i < albumJSONArray.length(); i++)
										        	{
										        		JSONObject albumJSONObject = (JSONObject)albumJSONArray.get(i);
										        		
										        		AlbumItem currentAlbum = new Functions().parseAlbumItem(albumJSONObject, MediaURL, "");
										        		{
										        			albums.add(currentAlbum);
										        		}
										        	}

										        	// All album rows are deleted and replaced by the
										        	// parsed list, and the album list update is flagged,
										        	// before the album screen opens.
										        	synchronized (this)
										        	{
										        		DBHandler dbHandler = new DBHandler(context, null);
										        	
										        		dbHandler.deleteAllAlbumEntries();
										        		dbHandler.insertAlbumEntry(albums);
										        		
										        		Functions.setUpdateAlbumList(context);
										        		
										        		Intent intent = new Intent(activity, MeAlbum2Activity.class);
												        intent.putExtra("AlbumHash",  AlbumHash);
												        // This uses the same request code, 1010, as the
												        // member path below.
												        activity.startActivityForResult(intent, 1010);
										        	}
												} catch (JSONException e) {
													e.printStackTrace();
													Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
												}
											}

											@Override
											public void onTaskError(boolean result, AlertDialog.Builder alert) { }
										}).execute();
									}
								})
								.setNegativeButton(context.getResources().getString(R.string.no), null).show();
							}
							else
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogLight));
								builder.setMessage(context.getString(R.string.album_deleted))
								.setPositiveButton(context.getResources().getString(R.string.okay), null).show();
								
								// For a deleted album only an okay dialog is shown and no further
								// request is made.
								return;
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onTaskError(boolean result, AlertDialog.Builder alert) { }
				}).execute();
	    	}
	    	else
	    	{
	    		Intent intent = new Intent(activity, MeAlbum2Activity.class);
		        intent.putExtra("AlbumHash",  AlbumHash);
		        activity.startActivityForResult(intent, 1010);
	    	}
	    }
    }
    
    /**
     * Removes one notification from the list and reports it to the server as read.
     */
    public class NotificationRemoveClickListener implements View.OnClickListener
    {
    	View View;
        Activity Activity;
        Context Context;
    	String Code;
    	NotificationItem NotificationItem;
    	
    	public NotificationRemoveClickListener(Context context, Activity activity, View View, NotificationItem NotificationItem, String Code)
    	{
    		this.View = View;
    		this.Activity = activity;
    		this.Context = context;
    		this.Code = Code;
    		this.NotificationItem = NotificationItem;
    	}

	    public void onClick(View v)
	    {
	    	Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fadeout);
        	fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation arg0) { }
				
				@Override
				public void onAnimationRepeat(Animation arg0) { }
				
				@Override
				public void onAnimationEnd(Animation arg0)
				{
					// The list changes only when the fade ends, so the faded view is not rebound
					// to another item mid-animation.
					notificationItems.remove(NotificationItem);
					
					// Removing the only notification leaves size 0, which hides the list and shows
					// the empty text.
					if (notificationItems.size() == 0)
					{
						listView.setVisibility(android.view.View.GONE);
						empty.setVisibility(android.view.View.VISIBLE);
					}
					
					NotificationListAdapter.this.update();
					
					HashMap<String, String> params = new HashMap<String, String>(2);
			    	params.put("Code", Code);
			    	// The notification is identified by its numeric ID sent as text; the server
			    	// reply is ignored.
			    	params.put("id", String.valueOf(NotificationItem.ID));
		    	
			    	new RequestTask(context, Functions.getAPIURL_SetNotificationAsRead(), params, new RequestTask.FragmentCallback()
					{
						@Override
						public void onTaskDone(String data) { }

						@Override
						public void onTaskError(boolean result, AlertDialog.Builder alert) { }
					}).execute();
				}
			});

			// Animates the row view captured when the listener was created at bind time.
			View.startAnimation(fadeOutAnimation);
	    }
    }
}
