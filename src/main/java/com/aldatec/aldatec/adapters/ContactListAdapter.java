/*
 * Binds contact rows (photo or default avatar, display name, email) and puts an invite control on
 * each. Tapping invite opens a Yes/No dialog. Yes fades the row out, removes the contact from the
 * adapter of the Contacts list in MainLayout once the fade ends, and posts the invitation to the
 * spread-album API with the shared Code and AlbumHash. The adapter's fields are handed unchanged
 * to every InviteListener it creates, so all rows share one code, album, layout and spread list.
 */
package com.aldatec.aldatec.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.classes.ContactItem;
import com.aldatec.aldatec.classes.SpreadItem;
import com.aldatec.aldatec.imageLoader.ImageLoader2;
import com.aldatec.aldatec.util.Functions;
import com.aldatec.aldatec.util.NonScrollListView;
import com.aldatec.aldatec.util.RequestTask;
import com.aldatec.aldatec.util.RoundedImageView;
import com.aldatec.aldatec.util.TextView_Hind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ArrayAdapter over the caller's list. getView reads listViewItems directly, while removal goes
 * through ArrayAdapter.remove, which works on the same list passed to super.
 */
public class ContactListAdapter extends ArrayAdapter<ContactItem> {

	Context context;
	List<ContactItem> listViewItems;
	
	/**
	 * Layout that contains the Contacts list view; the invite dialog finds the adapter to remove
	 * from through it.
	 */
	LinearLayout MainLayout;
	
	ImageLoader2 ImageLoader;
	/**
	 * Code and AlbumHash are sent to the spread-album API as "Code" and "id".
	 */
	String Code;
	String AlbumHash;
	
	// Spread list
	ArrayList<SpreadItem> SpreadList;
	/**
	 * In the shown code the spread list and its adapter are only handed on to each InviteListener.
	 */
	SpreadListAdapter SpreadListAdapter;
	Activity Activity;
	
    public ContactListAdapter(Context context, int resource, Activity activity, ArrayList<SpreadItem> SpreadList, String Code, SpreadListAdapter SpreadListAdapter,
    		String AlbumHash, List<ContactItem> listViewItems, LinearLayout MainLayout)
    {
        super(context, resource, listViewItems);
        this.context = context;
        this.listViewItems = listViewItems;
        this.Code = Code;
        this.AlbumHash = AlbumHash;
        this.SpreadListAdapter = SpreadListAdapter;
        this.MainLayout = MainLayout;
        this.SpreadList = SpreadList;
        this.Activity = activity;
        ImageLoader = ImageLoader2.getInstance(context);
    }

    private static class ViewHolder {
    	TextView_Hind displayName;
        TextView_Hind email;
        TextView_Hind invite;
        RoundedImageView photo;    
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
		ViewHolder viewHolder = null;
		ContactItem rowItem = listViewItems.get(position);
		
        // An inflated row keeps its views in a ViewHolder tag, so a recycled row skips the
        // findViewById lookups.
        if (convertView == null)
		{
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.contact_item, null);
            viewHolder = new ViewHolder();
            
            viewHolder.displayName	= (TextView_Hind)convertView.findViewById(R.id.displayName);
            viewHolder.email 		= (TextView_Hind)convertView.findViewById(R.id.email);
            viewHolder.invite 		= (TextView_Hind)convertView.findViewById(R.id.invite);
            viewHolder.photo 		= (RoundedImageView)convertView.findViewById(R.id.photo);

            convertView.setTag(viewHolder);
        }
        else 
            viewHolder = (ViewHolder) convertView.getTag();
        
        // A contact without a photo gets the avatar, also in a recycled row.
        if (rowItem.getPhoto() != null)
        	viewHolder.photo.setImageBitmap(rowItem.getPhoto());
        else
        	viewHolder.photo.setImageResource(R.drawable.avatar);

        viewHolder.displayName.setText(rowItem.getDisplayName());
        viewHolder.email.setText(rowItem.getEMail());
        // A new listener is set on every bind, so a recycled row invites the contact it now shows
        // and fades its own view.
        viewHolder.invite.setOnClickListener(new InviteListener(context, Activity, convertView, SpreadList, rowItem, ContactListAdapter.this, SpreadListAdapter, Code, AlbumHash, rowItem.getEMail(), MainLayout));

        return convertView;
    }

    /**
     * Confirms and sends one invitation. It holds copies of the adapter's state plus the row's
     * view, contact and email.
     */
    public class InviteListener implements View.OnClickListener
    {
    	// Spread list
    	ContactListAdapter ContactListAdapter;
    	SpreadListAdapter SpreadListAdapter;
    	
    	LinearLayout MainLayout;
    	
    	ArrayList<SpreadItem> SpreadList;
        Activity Activity;
        Context Context;
    	String Code;
    	String AlbumHash;
    	String EMail;
    	
    	View View;
    	ContactItem ContactItem;
    	
    	public InviteListener(Context context, Activity activity, View View, ArrayList<SpreadItem> SpreadList, ContactItem ContactItem, 
    			ContactListAdapter ContactListAdapter, SpreadListAdapter SpreadListAdapter, String Code, 
    			String AlbumHash, String EMail, LinearLayout MainLayout)
    	{
    		this.Code = Code;
    		this.AlbumHash = AlbumHash;
    		this.EMail = EMail;
    		
    		this.ContactListAdapter = ContactListAdapter;
    		this.SpreadListAdapter = SpreadListAdapter;
    		this.ContactItem = ContactItem;
    		this.View = View;
    		this.MainLayout = MainLayout;
    		this.SpreadList = SpreadList;
    		this.Activity = activity;
    		this.Context = context;
    	}

	    public void onClick(View v)
	    {
			// The inviteQuestion string takes the display name and the email as its format
			// arguments.
			String invitationText = Context.getResources().getString(R.string.inviteQuestion, ContactItem.getDisplayName(), ContactItem.getEMail());
			
		    // The dialog is built on the activity because a dialog needs an activity window.
		    AlertDialog.Builder builder = new AlertDialog.Builder(Activity);
			builder.setMessage(invitationText)
			.setPositiveButton(Context.getResources().getString(R.string.yes), dialogClickListener)
			.setNegativeButton(Context.getResources().getString(R.string.no), dialogClickListener).show();
	    }
	    
	    /**
	     * One listener serves both buttons: Yes (BUTTON_POSITIVE) sends the invite and No does
	     * nothing.
	     */
	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	            switch (which) {
	            case DialogInterface.BUTTON_POSITIVE:
					// The adapter removed from is the one set on the Contacts list inside
					// MainLayout, cast to ContactListAdapter; the cast throws if that list holds
					// another adapter type.
					final ContactListAdapter contactListAdapter = (ContactListAdapter) ((NonScrollListView) MainLayout.findViewById(R.id.Contacts)).getAdapter();
	            	Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fadeout);
	            	fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() 
					{
						@Override
						public void onAnimationStart(Animation arg0) { }
						
						@Override
						public void onAnimationRepeat(Animation arg0) { }
						
						@Override
						public void onAnimationEnd(Animation animation)
						{
							// Removal waits for the fade to end, so the fading row is not rebound
							// to another contact mid-animation.
							contactListAdapter.remove(ContactItem);
							contactListAdapter.notifyDataSetChanged();
						}
					});

					View.startAnimation(fadeOutAnimation);

	            	// The parameters are Code, the album hash under the key id, and the contact's
	            	// email.
	            	HashMap<String, String> params = new HashMap<String, String>(2);
					params.put("Code", Code);
					params.put("id", AlbumHash);
					params.put("Email", EMail);
					
					// The request is sent as soon as Yes is pressed, in parallel with the fade,
					// not after the row is removed. A failed request is told, though the contact
					// stays removed from the list.
					new RequestTask(context, Functions.getAPIURL_SpreadAlbum(), params, new RequestTask.FragmentCallback()
					{
						@Override
						public void onTaskDone(String data)
						{
							// On success the added_user toast is shown and Functions marks the
							// album spread list for update; the reply data is not read.
							Toast toast = Toast.makeText(context, context.getResources().getString(R.string.added_user), Toast.LENGTH_SHORT);
							toast.show();
							
							Functions.setUpdateAlbumSpreadList(Context);
						}

						@Override
						public void onTaskError(boolean result, AlertDialog.Builder alert) {
							Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
						}
					}).execute();
								
		            break;
		        case DialogInterface.BUTTON_NEGATIVE:
		        	// Do nothing.

		            break;
	            }
	        }
	    };
    }
}
