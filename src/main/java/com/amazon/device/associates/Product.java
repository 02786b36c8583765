/*
 * Holds product fields as a Parcelable and renders them as JSON. writeToParcel writes four
 * strings, then rating, image and price, in exactly the order the Parcel constructor reads them
 * back, so the two must change together. toJson nests the image and price through their a()
 * results, and toString prints that JSON with a four-space indent.
 */
package com.amazon.device.associates;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

class Product implements Parcelable {

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    final String[] strings = {productId, title, description, brand};
    // Written one by one so the constructor can read them back with readString()
    for (String value : strings) {
      dest.writeString(value);
    }
    dest.writeDouble(rating);
    // A null image or price is written as a null marker, so readParcelable returns null for it.
    dest.writeParcelable(image, flags);
    dest.writeParcelable(price, flags);
  }

  public static final Parcelable.Creator<Product> CREATOR = new af();

  Product(Parcel buf) {
    productId = buf.readString();
    title = buf.readString();
    description = buf.readString();
    brand = buf.readString();
    rating = buf.readDouble();
    image = buf.readParcelable(Image.class.getClassLoader());
    price = buf.readParcelable(Price.class.getClassLoader());
  }

  private final String productId;
  private final String title;
  private final String description;
  private final String brand;
  private final double rating;
  private final Image image;
  private final Price price;

  JSONObject toJson() {
    final JSONObject jsonProduct = new JSONObject();
    try {
      jsonProduct.put("productId", productId);
      jsonProduct.put("title", title);
      jsonProduct.put("description", description);
      // A null image or price leaves its key out, because JSONObject.put with a null value removes
      // the key.
      jsonProduct.put("image", image != null ? image.a() : null);
      jsonProduct.put("price", price != null ? price.a() : null);
      // A NaN or infinite rating throws JSONException here, so brand is skipped and a partial
      // object is returned.
      jsonProduct.put("rating", rating);
      jsonProduct.put("brand", brand);
    } catch (JSONException e) {
      // Ignore JSON exceptions.
    }
    return jsonProduct;
  }

  @Override
  public String toString() {
    String printValue = null;
    try {
      // Returns null only if the JSON cannot be printed.
      printValue = toJson().toString(4);
    } catch (JSONException e) {
      // Ignore JSON exceptions. Return null.
    }
    return printValue;
  }
}
