/*
 * Shows one album's pictures full screen in a swipeable pager, with an options bar for share,
 * download, delete or report and a position caption. onCreate reads the auth code from
 * preferences, or sends the user to MainActivity if there is none. It then reads the album hash
 * and start index from the extras, sorts the album's pictures and wires the pager. Each page
 * change updates the shared globalPosition and rebinds the caption and the buttons for that
 * picture. Each page first shows a preview image and can then load the full image on tap. Deleting
 * removes the picture from the list, the database and the server, and closing or going back
 * returns an "Update" flag to the caller.
 */
package com.aldatec.aldatec.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.classes.AlbumItem;
import com.aldatec.aldatec.classes.PhotoItem;
import com.aldatec.aldatec.imageLoader.FailReason;
import com.aldatec.aldatec.imageLoader.ImageLoader2;
import com.aldatec.aldatec.interfaces.ImageLoadingListener;
import com.aldatec.aldatec.services.DownloadService;
import com.aldatec.aldatec.util.AdHelper;
import com.aldatec.aldatec.util.DBHandler;
import com.aldatec.aldatec.util.Functions;
import com.aldatec.aldatec.util.Loading;
import com.aldatec.aldatec.util.RequestTask;
import com.aldatec.aldatec.util.TextView_Hind;
import com.aldatec.aldatec.util.ViewPagerFixed;
import com.aldatec.aldatec.util.ZoomOutPageTransformer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryActivity extends Activity {
    Activity activity;
    Context context;
    /**
     * Name of the preferences file; prefAuthCode is the key of the auth code stored inside it.
     */
    String pref = "com.aldatec.app";
    String prefAuthCode = "com.aldatec.app.authChode";
    /**
     * Auth code sent as a query parameter on every media URL and as the "Code" field of removal
     * requests.
     */
    String Code = "";
    String AlbumHash = "";
    String PictureUri;
    AlbumItem albumItem;

    /**
     * startPosition is the index the gallery opens at. globalPosition tracks the page now shown
     * and is moved by onPageSelected and by the delete handler.
     */
    int startPosition = 0;
    int globalPosition;
    /**
     * True while the options bar is considered on screen; topBar and the delayed hide runnables
     * read and flip it so the bar is never animated the same way twice in a row.
     */
    boolean showOptions = true;
    // Adapter - ViewPagerFixed
    ImagePagerAdapter adapter;
    ViewPagerFixed viewPager;
    // Options
    RelativeLayout galleryOptions;
    TextView_Hind galleryCaption;
    RelativeLayout galleryOuter;
    ImageView galleryShare;
    ImageView galleryDownload;
    ImageView galleryDelete;
    ImageView galleryReport;
    ImageView galleryClose;
    /**
     * Distance in pixels the options bar slides up to hide, 150dp converted for this screen.
     */
    float dp150;
    // Media - Pictures
    String MediaURL;
    // Progressbar
    ProgressBar progressBar;
    // ImageLoader
    ImageLoader2 imageLoader2;
    // Pictures
    ArrayList<PhotoItem> pictures;
    // Sort Method
    Comparator<PhotoItem> sort;
    boolean showAsGrid;
    /**
     * Replaced each time a page is built or an image finishes loading, so it holds the most
     * recently created attacher rather than the current page's.
     */
    PhotoViewAttacher mAttacher;
    // AdHelper
    AdHelper adHelper;
    boolean isWifi = false;
    /**
     * Set after a delete and returned as the "Update" extra, so the caller knows its picture list
     * changed.
     */
    boolean updatePreviousPictureList = false;
    /**
     * Attached to the share button only once some page's preview has loaded; shareIntent picks the
     * pager's current item, not the page that set the listener.
     */
    View.OnClickListener shareListener = new View.OnClickListener() {
        public void onClick(View v) {
            shareIntent();
        }
    };
    View.OnClickListener deleteListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The dialog is built on the activity, not the application context, because a dialog
            // needs an activity window; the wrapper applies the light dialog style.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogLight));
            builder.setMessage(context.getResources().getString(R.string.delete_image))
                    .setPositiveButton(context.getResources().getString(R.string.delete_image_yes), dialogOnDeleteClickListener)
                    .setNegativeButton(context.getResources().getString(R.string.cancel), dialogOnDeleteClickListener).show();
        }
    };
    // Delete Dialog Listener
    DialogInterface.OnClickListener dialogOnDeleteClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Both buttons share this listener; only the positive one does any work.
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    try {
                        // Nothing is changed while offline, so local and server state are not
                        // split by a failed request.
                        if (!Functions.IsConnected(context)) {
                            Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Get current PictureID
                        int currentPictureID = pictures.get(globalPosition).ID;
                        // Remove from pictures
                        pictures.remove(pictures.get(globalPosition));
                        // Remove from adapter
                        adapter.notifyDataSetChanged();
                        // Setting the adapter again rebuilds every page. The adapter keeps the
                        // default getItemPosition, so notifyDataSetChanged alone would keep the
                        // old pages on screen.
                        viewPager.setAdapter(adapter);
                        // Remove from database
                        DBHandler dbHandler = new DBHandler(context, null);
                        dbHandler.deleteAlbumPictureEntry(currentPictureID);
                        // Removing the last picture returns "NoImages" to the caller and closes
                        // the gallery.
                        if (pictures.size() == 0) {
                            Intent myIntent = new Intent();
                            myIntent.putExtra("NoImages", true);
                            setResult(RESULT_OK, myIntent);
                            finish();
                        }
                        // Keeps the index in range after the list shrank. With 5 pictures,
                        // deleting index 4 leaves 4, so 4+1 > 4 moves to index 3 and the caption
                        // reads "4/4". Deleting index 2 keeps index 2, which now holds the next
                        // picture, and the caption reads "3/4".
                        if ((globalPosition + 1) > pictures.size()) {
                            globalPosition = pictures.size() - 1;
                            initGalleryCaption(globalPosition, pictures.size());
                        } else {
                            initGalleryCaption(globalPosition, pictures.size());
                        }
                        // Moving away from index 0 fires onPageSelected, which rebinds the
                        // buttons; the check below covers staying on 0.
                        viewPager.setCurrentItem(globalPosition);
                        // setAdapter has put the pager on index 0, so staying there selects no
                        // page: the buttons are set for the picture that moved up here.
                        if (globalPosition == 0) {
                            initGalleryOptions(globalPosition);
                            initGalleryReport(globalPosition);
                            initGalleryDownload(globalPosition);
                        }
                        updatePreviousPictureList = true;
                        // Server
                        ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
                        HashMap<String, String> param_data = new HashMap<String, String>(2);
                        param_data.put("Code", Code);
                        param_data.put("AlbumHash", AlbumHash);
                        param_data.put("Images", String.valueOf(currentPictureID));
                        params.add(param_data);
                        // Both callbacks are empty, so the server's answer has no effect; the
                        // local removal already happened above.
                        RequestTask task = new RequestTask(context, Functions.getAPIURL_RemoveImages(), params, new RequestTask.FragmentCallback() {
                            @Override
                            public void onTaskDone(String responseString) {

                            }

                            @Override
                            public void onTaskError(boolean error, AlertDialog.Builder builder) {

                            }
                        });
                        task.execute();
                    } catch (Exception ignored) {
                    }
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    break;
            }
        }
    };
    // Share Dialog Listener
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        // Shares the current picture on the positive button, after the same connectivity check as
        // the share action.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    if (!Functions.IsConnected(context)) {
                        Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    shareIntent();
                    break;
            }
        }
    };
    // Share Dialog Listener 2
    DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
        // The positive button shares the current picture; the negative button closes the dialog
        // with no action.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    if (!Functions.IsConnected(context)) {
                        Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    shareIntent();
                    break;
                case AlertDialog.BUTTON_NEUTRAL:
                    if (!Functions.IsConnected(context)) {
                        Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // The application context serves toasts, resources, the database and the adapter; dialogs
        // and Loading get the activity instead.
        context = getApplicationContext();
        // PagerAdapter = Pictures (ViewPagerFixed)
        adapter = new ImagePagerAdapter(context);
        activity = this;
        //Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Media URL
        MediaURL = Functions.getAPIURL_MediaURL_CDN();
        // Check if Wifi is Activated
        isWifi = Functions.WifiConnected(context);
        // ImageLoader - Init
        imageLoader2 = ImageLoader2.getInstance(context, 2);
        // ViewPagerFixed
        viewPager = (ViewPagerFixed) findViewById(R.id.view_pager);
        // Gallery Options & Caption
        galleryOptions = (RelativeLayout) findViewById(R.id.galleryOptions);
        // Init PXLS
        dp150 = Functions.dpToPx(150, context);
        // Caption
        galleryCaption = (TextView_Hind) findViewById(R.id.galleryCaption);
        // Outer
        galleryOuter = (RelativeLayout) findViewById(R.id.galleryOuter);
        // Buttons
        galleryShare = (ImageView) findViewById(R.id.galleryShare);
        galleryDownload = (ImageView) findViewById(R.id.galleryDownload);
        galleryDelete = (ImageView) findViewById(R.id.galleryDelete);
        galleryReport = (ImageView) findViewById(R.id.galleryReport);
        galleryClose = (ImageView) findViewById(R.id.galleryClose);
        // Activity
        activity = this;
        // Get Authentication Code from Preference
        SharedPreferences prefs = getSharedPreferences(pref, Context.MODE_PRIVATE);
        // Read before any extras, so a missing code stops the screen before anything touches the
        // database or network.
        Code = prefs.getString(prefAuthCode, null);
        // With no auth code, MainActivity starts in a cleared task and the gallery closes.
        if (Code == null) {
            Intent launchNextActivity = new Intent(this, MainActivity.class);
            launchNextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchNextActivity);
            finish();
            return;
        }
        // Get Bundle Extras
        Bundle extras = getIntent().getExtras();
        // All binding happens inside this block; without extras the layout shows with no pages or
        // listeners.
        if (null != extras) {
            // Get Start Position
            if (extras.containsKey("StartPosition")) {
                // An index into the album screen's list, so the list built below must use the same
                // sort for it to point at the same picture.
                startPosition = extras.getInt("StartPosition");
                globalPosition = startPosition;
            }
            // AlbumHash
            if (extras.containsKey("AlbumHash")) {
                AlbumHash = extras.getString("AlbumHash");
            }
            DBHandler dbHandler = new DBHandler(context, null);
            // The album is looked up by hash; its ID selects which pictures are loaded below.
            albumItem = dbHandler.getAlbum(AlbumHash);
            // Show as grid or other
            showAsGrid = Functions.getShowAsGrid(context, AlbumHash);
            // Sort Method: the album screen's order, since StartPosition is an index into its list
            sort = null;
            // The grid view uses byTaken and the other view uses byDate, matching the order the
            // album screen shows.
            if (showAsGrid) {
                sort = PhotoItem.byTaken;
            } else {
                sort = PhotoItem.byDate;
            }
            // Generate Picture List
            pictures = new Functions().generatePictureList(context, false, null, Code, showAsGrid, albumItem.ID, sort).photoItemsBig;
            // Show Gallery Options
            TranslateAnimation translateFirstClick = new TranslateAnimation(0, 0, -dp150, 0);
            translateFirstClick.setDuration(0);
            translateFirstClick.setFillAfter(true);
            // Set
            galleryOptions.startAnimation(translateFirstClick);
            // Animate Up
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (showOptions) {
                        showOptions = false;
                        TranslateAnimation translateTransaction = new TranslateAnimation(0, 0, 0, -dp150);
                        translateTransaction.setDuration(400);
                        translateTransaction.setFillAfter(true);
                        // Set
                        galleryOptions.startAnimation(translateTransaction);
                    }
                }
            }, 4000);
            // The pager listener is attached after setCurrentItem, so no selection event fires for
            // the first page; the first picture's caption and buttons are bound here instead.
            final int globalPosition = startPosition;
            // Functions
            initViewPager();
            initGalleryOptions(globalPosition);
            initGalleryCaption(globalPosition, pictures.size());
            initGalleryReport(globalPosition);
            initGalleryDownload(globalPosition);
            initGalleryClose();
        }
    }

    void initViewPager() {
        // Zoom-out transition between the pages
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Only 1 outside
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        // Called before the listener is set, so jumping to the start index does not count as a
        // page change.
        viewPager.setCurrentItem(startPosition);
        // Listener
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // An interstitial is offered only on a real change of picture and only when an
                // AdHelper has been set.
                if (i != globalPosition) {
                    if (adHelper != null) {
                        adHelper.showInterstitial();
                    }
                }
                // Updated before rebinding, because the delete handler and the caption use this
                // field.
                globalPosition = i;
                initGalleryOptions(globalPosition);
                initGalleryCaption(globalPosition, pictures.size());
                initGalleryReport(globalPosition);
                initGalleryDownload(globalPosition);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * A picture the user may remove gets the delete button and no report button; any other gets
     * report only. The report click itself is bound in initGalleryReport.
     */
    void initGalleryOptions(int position) {
        if (pictures.get(position).Remove) {
            galleryDelete.setVisibility(View.VISIBLE);
            galleryDelete.setOnClickListener(deleteListener);
            galleryReport.setVisibility(View.GONE);
        } else {
            galleryReport.setVisibility(View.VISIBLE);
            galleryDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a 1-based position: index 0 of 12 pictures reads "1/12".
     */
    void initGalleryCaption(int position, int count) {
        galleryCaption.setText((position + 1) + "/" + count);
    }

    /**
     * pos is captured when the listener is bound; rebinding on every page change keeps it on the
     * picture shown. FormActivity opens in report mode for this picture ID, with request code
     * 1028.
     */
    void initGalleryReport(final int pos) {
        galleryReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchNextActivity = new Intent(GalleryActivity.this, FormActivity.class);
                launchNextActivity.putExtra("ViewType", "report_image");
                launchNextActivity.putExtra("PictureID", pictures.get(pos).ID);
                GalleryActivity.this.startActivityForResult(launchNextActivity, 1028);
            }
        });
    }

    /**
     * Like shareIntent, a picture flagged Orginal is fetched with the "xl_" prefix: a LargePicture
     * of "abc.jpg" becomes MediaURL + "xl_abc.jpg?Code=" + Code.
     */
    void initGalleryDownload(final int pos) {
        galleryDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Functions.IsConnected(context)) {
                    Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Check for orginal image
                if (pictures.get(pos).Orginal) {
                    downloadFile(MediaURL + "xl_" + pictures.get(pos).LargePicture + "?Code=" + Code);
                } else {
                    downloadFile(MediaURL + pictures.get(pos).LargePicture + "?Code=" + Code);
                }
            }
        });
    }

    /**
     * Returns the same "Update" result as the back button, so either way out tells the caller
     * whether a delete happened.
     */
    void initGalleryClose() {
        galleryClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.putExtra("Update", updatePreviousPictureList);
                setResult(RESULT_OK, myIntent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed, which finishes the activity.
        Intent myIntent = new Intent();
        myIntent.putExtra("Update", updatePreviousPictureList);
        setResult(RESULT_OK, myIntent);
        super.onBackPressed();
    }

    void shareIntent() {
        if (!Functions.IsConnected(context)) {
            Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the pager's current item rather than globalPosition; both match after each page
        // change.
        int position = viewPager.getCurrentItem();
        String PictureLarge;
        // A picture kept as original is shared as its "xl_" variant, as download fetches it.
        if (pictures.get(position).Orginal) {
            PictureLarge = MediaURL + "xl_" + pictures.get(position).LargePicture + "?Code=" + Code;
        } else {
            PictureLarge = MediaURL + pictures.get(position).LargePicture + "?Code=" + Code;
        }
        final Loading loading = new Loading(activity, 0);
        // Picasso loads into this off-screen view, which is passed to Functions.getLocalBitmapUri
        // along with a file name; the chooser receives the returned URI.
        final ImageView imageView = new ImageView(context);
        Picasso.get().load(PictureLarge).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                Uri imageUri = getLocalBitmapUri(imageView);
                // Display share Intent
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // Lets the app chosen in the chooser read the shared URI.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Lets Go
                startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_picture_yes_2)));
                // The loading indicator is stopped on both outcomes, so a failed fetch never
                // leaves it on screen.
                loading.Stop();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                loading.Stop();
            }
        });
    }

    /**
     * Builds one page per entry in pictures from the gallery_item layout. Pages are added to and
     * removed from the container directly.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;

        public ImagePagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The view returned by instantiateItem is the object, so this is an identity check;
            // the cast needs the gallery_item root to be a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.gallery_item, container, false);
            final ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            final TextView_Hind loadHD = (TextView_Hind) itemView.findViewById(R.id.loadHD);
            TextView_Hind dateTextView = (TextView_Hind) itemView.findViewById(R.id.date);
            // Get Date
            String date = pictures.get(position).Date;
            dateTextView.setText(date);
            // Set PhotoView - Pinch to zoom
            mAttacher = new PhotoViewAttacher(imageView);
            // Image urls
            final String PictureS = MediaURL + "m_" + pictures.get(position).LargePicture + "?code=" + Code;
            final String PictureL = MediaURL + pictures.get(position).LargePicture + "?code=" + Code;
            // Once the preview loads, zoom is rebuilt for the new image, a tap toggles the options
            // bar, and the load-HD label appears. The label's listener keeps the preview bitmap
            // and the target view.
            imageLoader2.DisplayImage(PictureS, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, ImageView view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, ImageView view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, final ImageView loadedView, final Bitmap loadedBitmap) {
                    // ImageLoadedSuccess
                    // Set PhotoView - Pinch to zoom
                    mAttacher = new PhotoViewAttacher(loadedView);
                    mAttacher.update();
                    // ViewTapListener
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            topBar(true);
                        }
                    });
                    loadHD.setVisibility(View.VISIBLE);
                    // OnClickListener - LoadHD image
                    loadHD.setOnClickListener(new LoadHDImageClickListener(loadHD, PictureL, loadedBitmap, imageView));
                    // Share Button Listener
                    galleryShare.setOnClickListener(shareListener);
                }

                @Override
                public void onLoadingCancelled(String imageUri, ImageView view) {

                }
            });
            // The page's view is tagged with its index, for example "gallery_item_3".
            itemView.setTag("gallery_item_" + position);
            container.addView(itemView);
            return itemView;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Loads the full image for one page on demand; it keeps the label, the full URL, the preview
     * bitmap and the page's image view.
     */
    public class LoadHDImageClickListener implements View.OnClickListener {
        String PictureL;
        TextView_Hind LoadHD;
        ImageView ImageView;
        Bitmap SmallImage;

        public LoadHDImageClickListener(TextView_Hind loadHD, String pictureL, Bitmap smallImage, ImageView imageView) {
            PictureL = pictureL;
            SmallImage = smallImage;
            ImageView = imageView;
            LoadHD = loadHD;
        }

        @Override
        public void onClick(View v) {
            if (!Functions.IsConnected(context)) {
                Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                return;
            }
            // The listener is removed before loading starts so repeated taps cannot queue several
            // full-resolution loads. A failed load gives it back, for another try.
            LoadHD.setOnClickListener(null);
            // Start ImageLoader LOAD HIGH-RES
            imageLoader2.DisplayImage(PictureL, null, false, SmallImage, ImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, ImageView view) {
                    // The shared progress bar is shown while loading and hidden again on both
                    // success and failure.
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, ImageView view, FailReason failReason) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // Rebinding this same instance makes the label tappable again after a failed
                    // load.
                    LoadHD.setOnClickListener(LoadHDImageClickListener.this);
                }

                @Override
                public void onLoadingComplete(String imageUri, final ImageView loadedView, Bitmap loadedBitmap) {
                    LoadHD.setText(context.getString(R.string.loaded_hd_picture));
                    progressBar.setVisibility(View.INVISIBLE);
                    // Set PhotoView - Pinch to zoom
                    mAttacher = new PhotoViewAttacher(ImageView);
                    mAttacher.update();
                    // ViewTapListener
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                        @Override
                        public void onViewTap(View view, float x, float y) {
                            topBar(true);
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, ImageView view) {

                }
            });
        }
    }

    // Download a bitmap from URL
    public Bitmap getBitmapFromURL(String src) {
        try {
            java.net.URL url = new java.net.URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    Uri getLocalBitmapUri(ImageView imageView) {
        // The file name joins Date's year (years since 1900), zero-based month, day, hour, minute
        // and second with no padding, so it changes from second to second.
        Date mydate = new Date();
        String name = "" + mydate.getYear() + mydate.getMonth() + mydate.getDate() + mydate.getHours() + mydate.getMinutes() + mydate.getSeconds() + ".jpg";
        return Functions.getLocalBitmapUri(context, imageView, name);
    }

    /**
     * Toggles the options bar. A shown bar slides up by dp150 over 400 ms; a hidden bar slides
     * back down and schedules a hide 4000 ms later that only runs if the bar is still shown.
     */
    void topBar(boolean goAway) {
        if (showOptions) {
            showOptions = false;
            TranslateAnimation translateTransaction = new TranslateAnimation(0, 0, 0, -dp150);
            translateTransaction.setDuration(400);
            translateTransaction.setFillAfter(true);
            // Set
            galleryOptions.startAnimation(translateTransaction);
        } else {
            showOptions = true;
            TranslateAnimation translateTransaction = new TranslateAnimation(0, 0, -dp150, 0);
            translateTransaction.setDuration(400);
            translateTransaction.setFillAfter(true);
            // Set
            galleryOptions.startAnimation(translateTransaction);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (showOptions) {
                        showOptions = false;
                        TranslateAnimation translateTransaction = new TranslateAnimation(0, 0, 0, -dp150);
                        translateTransaction.setDuration(400);
                        translateTransaction.setFillAfter(true);
                        // Set
                        galleryOptions.startAnimation(translateTransaction);
                    }
                }
            }, 4000);
        }
    }

    // Download URL
    void downloadFile(String URL) {
        // Checked again here, so every path into a download sees the offline toast.
        if (!Functions.IsConnected(context)) {
            Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        // START DOWNLOAD SERVICE
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        new DownloadService(URL, context, activity);
    }
}
