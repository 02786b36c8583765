/*
 * Renders a fixed list of subscription offers as rows in the given LinearLayout and runs purchases
 * through the Play Billing client. The constructor reads a stored auth code from shared
 * preferences, builds the item list and the billing client, queries existing subscriptions and
 * prices, and only calls Markup once prices come back. Tapping a clickable row writes the row's
 * SKU and package name into shared fields, then Buy starts the billing flow. The purchases-updated
 * listener acknowledges each purchase and hands it to the purchase callback, which posts the order
 * to the upgrade API and on success restarts into MeActivity. Each query method stores its
 * callback in a field, so a later call replaces the handler of an earlier one.
 */
package com.aldatec.aldatec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.aldatec.aldatec.R;
import com.aldatec.aldatec.activities.MeActivity;
import com.aldatec.aldatec.classes.InAppItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppHelper {

    /**
     * One client is built in the constructor; every query method calls startConnection on it again
     * before querying.
     */
    private BillingClient billingClient;

    /**
     * These callbacks are read from the fields when results arrive, not captured per call, so the
     * purchase listener also feeds new purchases to whatever checkInApp stored last.
     */
    PriceCallback priceCallback;
    Callback callback;
    PurchaseCallback pcallback;
    Activity activity;
    Context context;
    LinearLayout Layout;
    SharedPreferences prefs;
    ArrayList<InAppItem> InAppItems;
    Activity hostActivity;
    /**
     * Preference file name and keys; only prefAuthCode is read in this class.
     */
    String pref = "com.aldatec.app";
    String prefAuthCode = "com.aldatec.app.authChode";
    String prefRemoveAds = "com.aldatec.app.removeAds";

    /**
     * When true, Markup skips any item whose Name is "remove_ads".
     */
    boolean HideRemoveAdsLayout = false;

    /**
     * Code is null when no auth code was stored, and then goes into the upgrade request as null.
     */
    String Code;
    String PurchasedItem;
    /**
     * Set by the row click listener just before Buy, and read later in Buy's purchase callback and
     * server response.
     */
    String SelectedSKU;
    String SelectedPackageName;

    public InAppHelper(Activity activty, Context context, LinearLayout layout) {
        this.context = context;
        this.hostActivity = activty;
        this.activity = activty;
        this.Layout = layout;

        // Load the code
        prefs = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        Code = prefs.getString(prefAuthCode, null);

        // Show loading
        new Loading(activty, 0);

        // Fill items
        GenerateInAppItems();

        // Billing
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {

            // The listener can receive a null list; then neither callback runs.
            if (list != null) {

                for (int i = 0; i < list.size(); i++) {
                    Purchase curPurchase = list.get(i);
                    // Play Billing refunds purchases that stay unacknowledged, so each new one is
                    // acknowledged here; the acknowledge result is ignored.
                    if (!curPurchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(curPurchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                        });
                    }

                    // Every purchase in the update goes to pcallback in list order, including ones
                    // that were already acknowledged.
                    if (pcallback != null)
                        pcallback.purchased(list.get(i));
                }

                // callback holds whatever checkInApp stored last, which after construction is the
                // empty lambda below.
                if(callback != null)
                    callback.list(list);
            }
        };

        // The listener lambda above reads the billingClient field, which is assigned here before
        // any purchase update can arrive; enablePendingPurchases is required by the library before
        // build.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Check for in app purchases
        checkInApp((list) -> {

        });

        // Check for Price
        String[] skus = new String[InAppItems.size()];
        // Collects item Names in list order, so the query asks for "free", "10000" and
        // "abo_premium".
        for (int i = 0; i < InAppItems.size(); i++)
            skus[i] = InAppItems.get(i).Name;

        // For each returned detail, the matching item by Name gets its price; the "free" item is
        // excluded so it keeps its local label.
        checkPrice(skus, skuDetailsList -> {
            for (SkuDetails skuDetails : skuDetailsList) {
                for (int x = 0; x < InAppItems.size(); x++) {
                    // Example: a price string "4,00 €" becomes "4 €" after removing ",00" and then
                    // "4€" after removing all whitespace; "4,99 €" becomes "4,99€".
                    if (!InAppItems.get(x).Name.equals("free") && InAppItems.get(x).Name.equals(skuDetails.getSku()))
                        InAppItems.get(x).Price = skuDetails.getPrice().replace(",00", "").replaceAll("\\s+", "");
                }
            }
            // Markup only runs from here, so if setup fails or no details come back the layout
            // stays empty.
            Markup();
        });
    }

    /**
     * Connects, queries active "subs" purchases, acknowledges any not yet acknowledged, and passes
     * the list on; a null list tells the caller the connection failed, while an empty list means
     * no subscriptions.
     */
    public void checkInApp(Callback callback) {
        this.callback = callback;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingClient != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync("subs", (billingResult1, list) -> {

                        for (int i = 0; i < list.size(); i++) {
                            Purchase curPurchase = list.get(i);
                            if (!curPurchase.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(curPurchase.getPurchaseToken())
                                                .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult2 -> {
                                });
                            }
                        }

                        if (callback != null)
                            callback.list(list);
                    });
                }
                else if (callback != null) {
                    // Setup returned a non-OK code, reported as null like a disconnect.
                    callback.list(null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (callback != null) {
                    callback.list(null);
                }
            }
        });
    }

    /**
     * Connects and asks for SUBS details of all given SKUs; on non-OK setup or a disconnect the
     * callback never runs.
     */
    public void checkPrice(String[] item, PriceCallback priceCallback) {
        this.priceCallback = priceCallback;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //check for price

                    List<String> skuList = new ArrayList<>(Arrays.asList(item));
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(params.build(),
                            (billingResult1, skuDetailsList) -> {

                                // A null list skips the callback; the field is read at response
                                // time, so a newer checkPrice call made before the response
                                // arrives receives it instead.
                                if (skuDetailsList != null)
                                    if (InAppHelper.this.priceCallback != null)
                                        InAppHelper.this.priceCallback.itemPrice(skuDetailsList);
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Looks up one SUBS SKU and launches the billing flow with the first detail found; nothing
     * happens if the SKU is unknown, and the outcome arrives through the purchases-updated
     * listener, which calls pcallback.
     */
    public void purchase(String item, PurchaseCallback pcallback) {
        this.pcallback = pcallback;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    List<String> skuList = new ArrayList<>();
                    skuList.add(item);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

                    billingClient.querySkuDetailsAsync(params.build(),
                            (billingResult1, skuDetailsList) -> {

                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetailsList.get(0))
                                            .build();
                                    // The response code is discarded; the purchase result comes
                                    // through the listener.
                                    billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Builds three items; their Names are the SKUs used for price lookup and purchase, and list
     * order is the row order in Markup.
     */
    private void GenerateInAppItems() {
        InAppItems = new ArrayList<>();

        // The currency symbol comes from a string resource and is appended to "0" for the free
        // item.
        String currencySymbol = context.getResources().getString(R.string.euro);

        InAppItem freeItem = new InAppItem("free",
                context.getResources().getString(R.string.package_free_name),
                context.getResources().getString(R.string.package_free_description),
                "0" + currencySymbol, "free", false);
        InAppItems.add(freeItem);

        InAppItem item1 = new InAppItem("10000",
                context.getResources().getString(R.string.package_10000_name),
                context.getResources().getString(R.string.package_10000_description),
                "-", "package4", true);
        InAppItems.add(item1);

        InAppItem item2 = new InAppItem("abo_premium", context.getResources().getString(R.string.package_abo),
                context.getResources().getString(R.string.package_abo_text),
                "-", "abo", context.getResources().getString(R.string.package_abo_subtext), true);
        InAppItems.add(item2);
    }

    /**
     * Clears the container first, so calling it again replaces the rows instead of appending.
     */
    public void Markup() {
        this.Layout.removeAllViews();

        Typeface.createFromAsset(context.getAssets(), "Hind-Light.ttf");
        // Markup
        int padding = Functions.dpToPx(18, context);
        for (int i = 0; i < InAppItems.size(); i++) {

            InAppItem item = InAppItems.get(i);

            if (HideRemoveAdsLayout && item.Name.equals("remove_ads"))
                continue;

            // Layout
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 20 pixel bottom margin separates consecutive rows.
            layoutParams.setMargins(0, 0, 0, 20);
            LinearLayout layout = new LinearLayout(this.context);
            layout.setLayoutParams(layoutParams);
            layout.setPadding(padding, padding, padding, padding);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            if (item.Name.equals("abo_premium"))
                layout.setBackgroundResource(R.drawable.buy_box_unlimited);
            else
                layout.setBackgroundResource(R.drawable.buy_box);


            // Button on click?
            if (item.Onclick) {
                // The listener captures the item's Name as SKU and AppServiceName as package name;
                // items with Onclick false get no listener.
                layout.setOnClickListener(new MyLovelyOnLongClickListener(item.Name, item.AppServiceName));
            }

            // Texts
            LinearLayout.LayoutParams layoutParamsText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f);
            LinearLayout layoutText = new LinearLayout(this.context);
            layoutText.setGravity(Gravity.RIGHT);
            layoutText.setLayoutParams(layoutParamsText);
            layoutText.setOrientation(LinearLayout.VERTICAL);

            TextView_Hind headline = new TextView_Hind(this.context);
            headline.setTextSize(22);
            headline.setTextColor(Color.parseColor("#000000"));
            headline.setText(item.Headline);
            layoutText.addView(headline);

            TextView_Hind subheadline = new TextView_Hind(this.context);
            subheadline.setTextSize(13);
            subheadline.setTextColor(Color.parseColor("#8c8c8c"));
            subheadline.setText(item.Description);
            subheadline.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutText.addView(subheadline);

            layout.addView(layoutText);

            LinearLayout.LayoutParams layoutParamsText2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);
            layoutParamsText2.setMargins(0, 0, 0, 0);
            LinearLayout layoutText2 = new LinearLayout(this.context);
            layoutText2.setLayoutParams(layoutParamsText2);
            layoutText2.setOrientation(LinearLayout.VERTICAL);
            layoutText2.setGravity(Gravity.RIGHT);

            TextView_Hind price = new TextView_Hind(this.context);
            price.setText(item.Price);
            price.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            price.setTextSize(35);
            price.setGravity(Gravity.RIGHT);
            price.setTextColor(context.getResources().getColor(R.color.blue));
            layoutText2.addView(price);

            // Only items with a non-empty Subtext get the small line under the price; of the three
            // built items only the subscription passes one.
            if (item.Subtext != null && !item.Subtext.isEmpty()) {
                TextView_Hind subtext = new TextView_Hind(this.context);
                subtext.setText(item.Subtext);
                subtext.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                subtext.setTextSize(10);
                subtext.setGravity(Gravity.RIGHT);
                subtext.setTextColor(Color.parseColor("#8c8c8c"));
                layoutText2.addView(subtext);
            }

            layout.addView(layoutText2);

            Layout.addView(layout);
        }
    }

    /**
     * Starts a purchase for the SKU; the callback runs once per purchase the listener delivers and
     * acts only when the purchase's first SKU equals SelectedSKU.
     */
    public void Buy(String ITEM_SKU) {
        Functions.MD5(new Date().toString());

        purchase(ITEM_SKU, purchase1 -> {
            if (purchase1.getSkus().get(0).equals(SelectedSKU)) {

                // Shows the overlay with no delay; it is stopped when the request returns.
                Loading ll = new Loading(hostActivity, 0);

                // Request fields sent to the upgrade API: auth code, package name, and the order
                // ID, token and signature from the purchase.
                HashMap<String, String> object = new HashMap<String, String>();
                object.put("Code", Code);
                object.put("PackageName", SelectedPackageName);
                object.put("OrderID", purchase1.getOrderId());
                object.put("Token", purchase1.getPurchaseToken());
                object.put("Signature", purchase1.getSignature());
                new RequestTask(context, Functions.getAPIURL_Upgrade(), object, new RequestTask.FragmentCallback() {
                    @Override
                    public void onTaskDone(String output) {

                        ll.Stop();

                        JSONObject reader = null;
                        try {
                            reader = new JSONObject(output);
                            // If output is not JSON or lacks a boolean "Error", the exception goes
                            // to the catch below and no message is shown.
                            Boolean error = reader.getBoolean("Error");

                            if (!error) {

                                // Refresh album Data
                                Functions.setUpdateAlbumList(context);

                                // The chosen package name picks the success message: removeAds
                                // also stores the flag, abo shows a dialog, and anything else
                                // shows a toast.
                                if (SelectedPackageName.equals("removeAds")) {
                                    Functions.setRemoveAds(context, true);

                                    Toast.makeText(context, context.getResources().getString(R.string.purchased_remove_Ads), Toast.LENGTH_LONG).show();
                                } else if (SelectedPackageName.equals("abo")) {
                                    new AlertDialog.Builder(new ContextThemeWrapper(hostActivity, R.style.DialogLight))
                                            .setMessage(context.getResources().getString(R.string.package_abo_descripton))
                                            .setPositiveButton(context.getResources().getString(R.string.okay), null)
                                            .show();
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.purchased_package), Toast.LENGTH_LONG).show();
                                }

                                // To interface
                                Intent intent = new Intent(hostActivity, MeActivity.class);
                                // NEW_TASK with CLEAR_TASK starts MeActivity as the only activity
                                // in a fresh task, so back does not return to this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                hostActivity.startActivity(intent);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onTaskError(boolean error, AlertDialog.Builder builder) {

                    }
                }).execute();
            }
        });
    }

    /**
     * Receives the subscription list from checkInApp or the purchase listener, or null when
     * billing setup fails or disconnects.
     */
    public interface Callback {
        void list(List<Purchase> list);
    }

    /**
     * Receives the SKU details found by checkPrice; it is not called when the list is null.
     */
    public interface PriceCallback {
        void itemPrice(List<SkuDetails> skuDetailsList);
    }

    /**
     * Called once for each purchase the billing listener receives.
     */
    public interface PurchaseCallback {
        void purchased(Purchase purchase);
    }

    /**
     * Click handler for one row; it writes its SKU and package name into the outer fields before
     * Buy, because the purchase callback and server response read them later.
     */
    public class MyLovelyOnLongClickListener implements View.OnClickListener {

        String ITEM_SKU;
        String PackageName;

        public MyLovelyOnLongClickListener(String ITEM_SKU, String PackageName) {
            this.ITEM_SKU = ITEM_SKU;
            this.PackageName = PackageName;
        }

        @Override
        public void onClick(View view) {

            SelectedSKU = ITEM_SKU;
            SelectedPackageName = PackageName;

            Buy(ITEM_SKU);
        }
    }
}
