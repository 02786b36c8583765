/*
 * Builds a form at runtime by turning each FormItem descriptor into Android views and appending
 * them, in list order, to one caller-supplied LinearLayout. The constructor keeps the activity,
 * context, target layout and item list, gets an image loader and loads a font from assets.
 * generate() then walks the list once and branches on each item's FormType to create and style the
 * matching widget. Ids, texts, adapters and listeners all come from the item, so behaviour is
 * wired by whoever fills the list. Image items size themselves later, in runnables posted to the
 * target layout, once it has a measured width.
 */
package com.aldatec.aldatec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.classes.FormItem;
import com.aldatec.aldatec.classes.IconItem;
import com.aldatec.aldatec.imageLoader.ImageLoader2;

import java.util.List;

public class FormBuilder {

    /**
     * Used to construct every view and to convert dp sizes to pixels.
     */
    private Context context;

    //layout
    private LinearLayout Layout;
    /**
     * The reference is stored as given, so changes the caller makes to the list before generate()
     * runs are picked up.
     */
    private List<FormItem> items;

    //image
    private ImageLoader2 imageLoader2;

    /**
     * Loaded once per builder and reused by the edit texts and buttons instead of reading the
     * asset for each view.
     */
    private Typeface typeface;

    /**
     * Needed where a plain Context is not enough: as the base for themed dialogs, and as the
     * target of the default BACK_BUTTON action.
     */
    private Activity activity;

    /**
     * The arguments are stored without checks. Typeface.createFromAsset throws if "Hind-Light.ttf"
     * cannot be read, so construction fails rather than falling back to a default font.
     */
    public FormBuilder(Activity activity, Context context, LinearLayout Layout, List<FormItem> items) {
        this.context = context;
        this.Layout = Layout;
        this.items = items;
        this.activity = activity;
        imageLoader2 = ImageLoader2.getInstance(context);
        typeface = Typeface.createFromAsset(context.getAssets(), "Hind-Light.ttf");
    }


    //generates all forms
    public void generate() {

        // Pixel sizes are computed once before the loop so every branch reuses the same values for
        // the current screen density.
        int dpToPx1dp = Functions.dpToPx(1, context);
        int dpToPx10dp = Functions.dpToPx(10, context);
        int dpToPx15dp = Functions.dpToPx(15, context);
        int dpToPx20dp = Functions.dpToPx(20, context);
        int dpToPx30dp = Functions.dpToPx(30, context);
        int dpToPx50dp = Functions.dpToPx(50, context);
        int dpToPx70dp = Functions.dpToPx(70, context);
        int dpToPx150dp = Functions.dpToPx(150, context);

        // Every branch appends exactly one top-level view to Layout. A FormType that matches no
        // branch adds nothing. Calling generate() again appends a second copy of the whole form.
        for (int i = 0; i < items.size(); i++) {

            FormItem item = items.get(i);

            // One table row holds one vertical cell per icon, and stretchAllColumns spreads the
            // cells evenly across the full width. An empty Icons list still adds an empty table
            // with a 20dp bottom margin.
            if (item.FormType.equals(FormItem.Type.ICON_LIST)) {
                LinearLayout.LayoutParams tableRowLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tableRowLayout.setMargins(0, 0,0, dpToPx20dp);
                TableLayout tableLayout = new TableLayout(context);
                tableLayout.setLayoutParams(tableRowLayout);
                tableLayout.setOrientation(LinearLayout.HORIZONTAL);
                tableLayout.setStretchAllColumns(true);
                TableRow tr = new TableRow(context);
                IconItem iconItem;
                for (int j = 0; j < item.Icons.size(); j++) {

                    iconItem = item.Icons.get(j);

                    LinearLayout linearlayout = new LinearLayout(context);
                    linearlayout.setOrientation(LinearLayout.VERTICAL);
                    linearlayout.setGravity(Gravity.CENTER_HORIZONTAL);

                    RelativeLayout.LayoutParams ivImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ivImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    ImageView ivImage = new ImageView(context);
                    ivImage.setLayoutParams(ivImageParams);
                    ivImage.setImageDrawable(iconItem.Icon);
                    // Only the image is clickable; the caption below it is not.
                    ivImage.setOnClickListener(iconItem.OnClick);
                    linearlayout.addView(ivImage);
                    // The size is set by changing the params object after addView. Because layout
                    // has not run yet, the icon still lays out as a fixed 70dp square.
                    ivImage.getLayoutParams().height = dpToPx70dp;
                    ivImage.getLayoutParams().width = dpToPx70dp;

                    TextView_Hind tvText = new TextView_Hind(context);
                    tvText.setText(iconItem.Name);
                    tvText.setGravity(Gravity.CENTER_HORIZONTAL);
                    // The single-argument setTextSize uses sp units.
                    tvText.setTextSize(10);
                    tvText.setTextColor(Color.parseColor("#bbbbbb"));
                    linearlayout.addView(tvText);


                    tr.addView(linearlayout);

                }

                tableLayout.addView(tr);
                this.Layout.addView(tableLayout);
            } else if (item.FormType.equals(FormItem.Type.LayoutView)) {
                this.Layout.addView(item.LayoutView);
            } else if (item.FormType.equals(FormItem.Type.EDITTEXT_MULTILINE)) {
                LinearLayout.LayoutParams layoutparamsEditText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                EditText etText = new EditText(context);
                // Ids are applied only when positive, so an unset id of zero leaves the view with
                // no explicit id.
                if(item.Id > 0) {
                    etText.setId(item.Id);
                }
                if (item.Focus == true) {
                    etText.setFocusable(true);
                    etText.setFocusableInTouchMode(true);
                    etText.requestFocus();
                }
                etText.setBackgroundResource(R.drawable.edittext_first_invert);

                // The text appearance is applied before the explicit size and colours, so the 20sp
                // size and the later hint colour override whatever the style sets.
                etText.setTextAppearance(context,  R.style.EditTextFirst_Invert);
                etText.setPadding(dpToPx15dp, dpToPx10dp, dpToPx15dp, dpToPx10dp);
                etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                etText.setText(item.Text);
                etText.setSingleLine(false);
                etText.setHint(item.Placeholder);
                etText.setTypeface(typeface);
                // Text starts at the top and wraps instead of scrolling sideways; the box grows
                // from 4 to 8 visible lines as text is added.
                etText.setGravity(Gravity.TOP);
                etText.setMaxLines(8);
                etText.setMinLines(4);
                etText.setHorizontallyScrolling(false);
                etText.setHintTextColor(Color.parseColor("#8c8c8c"));
                etText.setLayoutParams(layoutparamsEditText);
                this.Layout.addView(etText);

            } else if (item.FormType.equals(FormItem.Type.BUTTON)) {
                Button BtnSubmit = new Button(context);
                BtnSubmit.setAllCaps(false);
                // A positive Style is taken as a drawable resource id; otherwise the default
                // submit background is used.
                if (item.Style > 0) {
                    BtnSubmit.setBackgroundResource(item.Style);
                } else {
                    BtnSubmit.setBackgroundResource(R.drawable.button_submit);
                }

                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // which would stop generate() partway through.
                if (item.Color != null) {
                    BtnSubmit.setTextColor(Color.parseColor(item.Color));
                } else {
                    BtnSubmit.setTextColor(Color.parseColor("#FFFFFF"));
                }

                // The 20dp top margin only takes effect when Margin is also true, because the
                // params are built only in that case. With MarginTop alone the button keeps the
                // default params the layout supplies on addView.
                int op10Margin;
                if (item.MarginTop == true) {
                    op10Margin = dpToPx20dp;
                } else {
                    op10Margin = 0;
                }
                BtnSubmit.setTypeface(typeface);
                BtnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                BtnSubmit.setText(item.Text);
                if(item.Id > 0) {
                    BtnSubmit.setId(item.Id);
                }

                if (item.OnClickListener != null) {
                    BtnSubmit.setOnClickListener(item.OnClickListener);
                }

                if (item.Margin == true) {
                    LinearLayout.LayoutParams layoutparamsBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutparamsBtn.setMargins(0, op10Margin, 0, dpToPx10dp);
                    BtnSubmit.setLayoutParams(layoutparamsBtn);
                }
                // A zero radius removes any text shadow the button style might draw.
                BtnSubmit.setShadowLayer(0, 0, 0, 0);
                this.Layout.addView(BtnSubmit);

            } else  if(item.FormType.equals(FormItem.Type.DIALOG_CHOOSER)) {

                int op10Margin;
                if (item.Margin == true) {
                    op10Margin = dpToPx20dp;
                } else {
                    op10Margin = 0;
                }

                LinearLayout.LayoutParams layoutparamsBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutparamsBtn.setMargins(0, op10Margin, 0, dpToPx10dp);
                TextView_Hind text = new TextView_Hind(context);
                text.setBackgroundResource(R.drawable.button_chooser);
                text.setText(item.Text);
                text.setGravity(item.GravityItem);
                // A line-spacing multiplier of 0.8 packs wrapped lines closer than normal.
                text.setLineSpacing(1.0f, 0.8f);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                if(item.Id > 0) {
                    text.setId(item.Id);
                }
                // Without a dialog listener the row gets no click handler and opens nothing.
                if (item.DialogOnClickListener != null) {
                    text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The dialog is built from the activity wrapped in the DialogLight
                            // theme, and a new builder is created on every click.
                            AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogLight));

                            if (item.Title != null) {
                                alert.setTitle(item.Title);
                            }

                            alert.setItems(item.Items, item.DialogOnClickListener);
                            alert.show();
                        }
                    });
                }
                text.setTextColor(context.getResources().getColor(R.color.blue));
                text.setLayoutParams(layoutparamsBtn);
                this.Layout.addView(text);

            } else  if(item.FormType.equals(FormItem.Type.LISTVIEW)) {

                // The scroll listener is set once the list that is shown is chosen.
                ListView lv = new ListView(context);
                // When Scrollable is true, the list gets a fixed height of 200 raw pixels, not dp,
                // so its on-screen size depends on screen density.
                if(!item.Scrollable) {
                    lv = new NonScrollListView(context);
                }else {
                    AbsListView.LayoutParams layoutparamsLv = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 200);
                    lv.setLayoutParams(layoutparamsLv);
                }
                if (item.OnScrollClickListener != null) {
                    lv.setOnScrollListener(item.OnScrollClickListener);
                }

                // The id, adapter and both item listeners are applied without checks; null
                // listeners just leave those events unhandled.
                lv.setId(item.Id);
                lv.setAdapter(item.Adapter);
                lv.setOnItemClickListener(item.OnItemClickListener);
                lv.setOnItemLongClickListener(item.OnItemLongClickListener);
                this.Layout.addView(lv);

            } else  if(item.FormType.equals(FormItem.Type.IMAGE)) {
                final ImageView iv = new ImageView(context);
                if(item.Id > 0) {
                    iv.setId(item.Id);
                }
                if (item.OnClickListener != null) {
                    iv.setOnClickListener(item.OnClickListener);
                }

                this.Layout.post(new Runnable() {
                    @Override
                    public void run() {

                        int screenwidth = Layout.getWidth();
                        // Integer division happens before the multiplication. For example, width
                        // 1080 gives 1080 / 4 = 270 and 270 * 3 = 810, and width 1082 also gives
                        // 810.
                        int height = screenwidth / 4 * 3;

                        LinearLayout.LayoutParams layoutparamsiv = new LinearLayout.LayoutParams(screenwidth, height);
                        layoutparamsiv.gravity = Gravity.CENTER;
                        iv.setLayoutParams(layoutparamsiv);
                        // Here item.Text holds the image source passed to the loader, not display
                        // text.
                        imageLoader2.DisplayImage(item.Text, iv);

                    }
                });

                this.Layout.addView(iv);

            }  else  if(item.FormType.equals(FormItem.Type.EDIT_IMAGE)) {
                final RoundedImageView iv = new RoundedImageView(context);
                if(item.Id > 0) {
                    iv.setId(item.Id);
                }
                if (item.OnClickListener != null) {
                    iv.setOnClickListener(item.OnClickListener);
                }

                this.Layout.post(new Runnable() {
                    @Override
                    public void run() {

                        int screenwidth = Layout.getWidth();
                        int screenheight = Layout.getHeight();
                        int height = screenwidth / 3;
                        int height2 = screenheight / 3;

                        LinearLayout.LayoutParams layoutparamsiv = new LinearLayout.LayoutParams(height, height);
                        layoutparamsiv.gravity = Gravity.CENTER;
                        iv.setLayoutParams(layoutparamsiv);
                        // A positive Image is treated as a resource id; otherwise the image loads
                        // from item.URL.
                        if(item.Image > 0) {
                            imageLoader2.DisplayImage(item.Image, iv);
                        }else {
                            imageLoader2.DisplayImage(item.URL, iv);
                        }

                    }
                });

                this.Layout.addView(iv);

            } else if (item.FormType.equals(FormItem.Type.TEXTVIEW)) {

                int op10Margin;
                if (item.Margin == true) {
                    op10Margin = dpToPx20dp;
                } else {
                    op10Margin = 0;
                }

                LinearLayout.LayoutParams layoutparamsBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutparamsBtn.setMargins(0, op10Margin, 0, dpToPx10dp);
                TextView_Hind text = new TextView_Hind(context);
                text.setText(item.Text);
                text.setGravity(item.GravityItem);
                text.setLineSpacing(1.0f, 0.8f);
                if(item.FontSize > 0) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.FontSize);
                }else {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
                if (item.OnClickListener != null) {
                    text.setOnClickListener(item.OnClickListener);
                }
                if(item.Id > 0) {
                    text.setId(item.Id);
                }

                // A hidden text view is still added, so it keeps its place in the order and can be
                // found by id and shown later.
                if (item.View == false) {
                    text.setVisibility(View.GONE);
                }

                // A background resource replaces the 10dp bottom margin with 10dp bottom padding,
                // keeping the chosen top margin. For example, with Margin true the margins become
                // 0, 20dp, 0, 0.
                if (item.Background > 0) {
                    text.setBackgroundResource(item.Background);
                    layoutparamsBtn.setMargins(0, op10Margin, 0, 0);
                    text.setPadding(0, 0, 0, dpToPx10dp);


                }

                text.setTextColor(Color.parseColor("#4c4c4c"));
                text.setLayoutParams(layoutparamsBtn);
                this.Layout.addView(text);

            } else if (item.FormType.equals(FormItem.Type.SMALLTEXTVIEW)) {

                int op10Margin;
                if (item.Margin == true) {
                    op10Margin = dpToPx20dp;
                } else {
                    op10Margin = 0;
                }

                LinearLayout.LayoutParams layoutparamsBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutparamsBtn.setMargins(0, op10Margin, 0, dpToPx10dp);
                TextView_Hind text = new TextView_Hind(context);
                text.setText(item.Text);
                text.setGravity(item.GravityItem);
                text.setLineSpacing(1.0f, 0.8f);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                if (item.OnClickListener != null) {
                    text.setOnClickListener(item.OnClickListener);
                }

                if(item.Id > 0) {
                    text.setId(item.Id);
                }

                if (item.View == false) {
                    text.setVisibility(View.GONE);
                }

                if (item.Background > 0) {
                    text.setBackgroundResource(item.Background);
                    layoutparamsBtn.setMargins(0, op10Margin, 0, 0);
                    text.setPadding(0, 0, 0, dpToPx10dp);
                }

                text.setTextColor(Color.parseColor("#959595"));
                text.setLayoutParams(layoutparamsBtn);
                this.Layout.addView(text);

            } else if (item.FormType.equals(FormItem.Type.EDITTEXT)) {

                EditText et = new EditText(context);
                if (item.Focus == true) {
                    et.setFocusable(true);
                    et.setFocusableInTouchMode(true);
                    et.requestFocus();
                }

                if (item.Background == 0) {
                    et.setBackgroundResource(R.drawable.edittext_first_invert);
                } else {
                    et.setBackgroundResource(item.Background);
                }

                et.setTextAppearance(context, R.style.EditTextFirst_Invert);

                et.setPadding(dpToPx15dp, dpToPx15dp, dpToPx15dp, dpToPx15dp);
                et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                et.setCursorVisible(true);
                et.setText(item.Text);
                et.setSingleLine(true);
                et.setHint(item.Placeholder);
                et.setId(item.Id);
                et.setHintTextColor(Color.parseColor("#8c8c8c"));
                // Password items get masked text input; other items keep the default input type.
                if (item.Password == true) {
                    et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                et.setTypeface(typeface);
                this.Layout.addView(et);


            } else if (item.FormType.equals(FormItem.Type.EDITTEXT_WITH_BUTTON)) {

                LinearLayout LayoutAll = new LinearLayout(context);

                // Both children use MATCH_PARENT width with weights, so the layout shares out
                // negative leftover space. With a weight sum of 1.0, the edit text ends up with
                // 0.7 of the row and the button with 0.3, the reverse of the weights written here.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.3f);
                // This 2-pixel top margin is in raw pixels, not dp.
                params.setMargins(0, 2, 0, 0);
                EditText et = new EditText(context);
                et.setBackgroundResource(R.drawable.edittext_first_invert);
                et.setTextAppearance(context, R.style.EditTextFirst_Invert);

                et.setPadding(dpToPx15dp, dpToPx10dp, dpToPx15dp, dpToPx10dp);
                et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                et.setSingleLine(true);
                et.setHint(item.Placeholder);

                if (item.TextEdit != null) {
                    et.setText(item.TextEdit);
                }

                et.setId(item.Id);
                et.setHintTextColor(Color.parseColor("#8c8c8c"));

                et.setLayoutParams(params);
                LayoutAll.addView(et);

                Button BtnSubmit = new Button(context);

                LinearLayout.LayoutParams layoutparamsBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.7f);
                BtnSubmit.setLayoutParams(layoutparamsBtn);
                BtnSubmit.setAllCaps(false);
                BtnSubmit.setBackgroundResource(R.drawable.button_submit);
                BtnSubmit.setTextColor(Color.parseColor("#FFFFFF"));
                BtnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                BtnSubmit.setTypeface(null, Typeface.NORMAL);
                BtnSubmit.setText(item.Text);
                BtnSubmit.setId(item.Id2);
                if (item.OnClickListener != null) {
                    BtnSubmit.setOnClickListener(item.OnClickListener);
                }
                LayoutAll.addView(BtnSubmit);

                this.Layout.addView(LayoutAll);

            } else if (item.FormType.equals(FormItem.Type.HEADLINE)) {

                LinearLayout.LayoutParams layoutparamstext = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (item.Margin == true) {
                    layoutparamstext.setMargins(0, dpToPx30dp, 0, dpToPx15dp);
                }
                TextView_Hind text = new TextView_Hind(context);
                text.setTextSize(25);
                text.setGravity(item.GravityItem);
                text.setTextColor(Color.parseColor("#00aeef"));
                text.setText(item.Text);
                text.setLayoutParams(layoutparamstext);
                text.setId(item.Id);
                if (item.View == false) {
                    text.setVisibility(View.GONE);
                }
                this.Layout.addView(text);

            } else if (item.FormType.equals(FormItem.Type.BACK_BUTTON)) {

                LinearLayout.LayoutParams layoutparamstext = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutparamstext.setMargins(0, dpToPx20dp, 0, 0);
                TextView_Hind text = new TextView_Hind(context);
                text.setHintTextColor(Color.parseColor("#8c8c8c"));
                text.setText(item.Text);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                text.setGravity(Gravity.CENTER_HORIZONTAL);
                // A supplied listener replaces the default. Without one, a tap finishes the
                // activity given to the constructor.
                if (item.OnClickListener != null) {
                    text.setOnClickListener(item.OnClickListener);
                } else {
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                        }
                    });
                }
                text.setLayoutParams(layoutparamstext);
                this.Layout.addView(text);

            } else if (item.FormType.equals(FormItem.Type.SWITCHER)) {

                int op10Margin;
                if (item.Margin == true) {
                    op10Margin = dpToPx1dp;
                } else {
                    op10Margin = 0;
                }

                LinearLayout.LayoutParams layoutparamsBtn;
                layoutparamsBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx50dp);

                layoutparamsBtn.setMargins(0, 0, 0, 0);

                // A zero width with weights of 0.5 against a weight sum of 1.0 splits the row into
                // two equal halves.
                LinearLayout.LayoutParams layoutparamsTab1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
                layoutparamsTab1.setMargins(dpToPx1dp, op10Margin, 0, dpToPx1dp);
                LinearLayout.LayoutParams layoutparamsTab2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
                layoutparamsTab2.setMargins(0, op10Margin, dpToPx1dp, dpToPx1dp);

                RadioGroup ll = new RadioGroup(context);
                this.Layout.addView(ll);
                ll.setBackgroundColor(Color.parseColor("#CCCCCC"));
                ll.setWeightSum(1.0f);
                ll.setOrientation(RadioGroup.HORIZONTAL);
                ll.setLayoutParams(layoutparamsBtn);

                //1.Tab
                RadioButton rb1 = new RadioButton(context);
                ll.addView(rb1);
                // Only the first tab gets an id; the second gets none from here.
                rb1.setId(item.Id);

                // Active decides which tab starts checked and highlighted; the other tab gets the
                // matching normal style.
                if (item.Active == true) {
                    rb1.setChecked(true);
                    rb1.setBackgroundResource(R.drawable.switch_track_enabled);
                    rb1.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    rb1.setChecked(false);
                    rb1.setBackgroundResource(R.drawable.switch_track_normal_left);
                    rb1.setTextColor(Color.parseColor("#8c8c8c"));
                }
                // A zero drawable hides the radio circle, so only each tab's text and background
                // show.
                rb1.setButtonDrawable(0);
                rb1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                rb1.setText(item.TextActive);
                rb1.setGravity(Gravity.CENTER_HORIZONTAL);
                rb1.setLayoutParams(layoutparamsTab1);

                //2.Tab
                final RadioButton rb2 = new RadioButton(context);
                ll.addView(rb2);
                if (item.Active == true) {
                    rb2.setChecked(false);
                    rb2.setBackgroundResource(R.drawable.switch_track_normal_left);
                    rb2.setTextColor(Color.parseColor("#8c8c8c"));
                } else {
                    rb2.setChecked(true);
                    rb2.setBackgroundResource(R.drawable.switch_track_enabled);
                    rb2.setTextColor(Color.parseColor("#FFFFFF"));
                }
                rb2.setButtonDrawable(0);
                rb2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                rb2.setText(item.TextInActive);
                rb2.setGravity(Gravity.CENTER_HORIZONTAL);
                rb2.setLayoutParams(layoutparamsTab2);

                //Listener
                final RadioButton finalRb = rb1;
                // Each click listener sets the checked state, text colour and background of both
                // tabs explicitly, so the styling always matches the selection whichever tab was
                // tapped.
                rb1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        finalRb.setChecked(true);
                        rb2.setChecked(false);
                        finalRb.setTextColor(Color.parseColor("#FFFFFF"));
                        rb2.setTextColor(Color.parseColor("#8c8c8c"));
                        finalRb.setBackgroundResource(R.drawable.switch_track_enabled);
                        rb2.setBackgroundResource(R.drawable.switch_track_normal_left);

                    }
                });
                final RadioButton finalRb1 = rb1;
                rb2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        finalRb1.setChecked(false);
                        rb2.setChecked(true);
                        finalRb1.setTextColor(Color.parseColor("#8c8c8c"));
                        rb2.setTextColor(Color.parseColor("#FFFFFF"));
                        finalRb1.setBackgroundResource(R.drawable.switch_track_normal_left);
                        rb2.setBackgroundResource(R.drawable.switch_track_enabled);

                    }
                });


            }




        }



    }

}
