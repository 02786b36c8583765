/*
 * Carries a user ID and marketplace as a Parcelable and as JSON. The constructor reads the two
 * strings in the order writeToParcel writes them, so the two must change together. toString
 * pretty-prints the toJson result, or returns null on a JSON error.
 */
package com.amazon.device.associates;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

class UserData implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final String[] strings = {userId, marketplace};
        // Written one by one so the constructor can read them back with readString()
        for (String value : strings) {
            dest.writeString(value);
        }
    }

    public static final Parcelable.Creator<UserData> CREATOR = new ad();

    UserData(Parcel buf) {
        userId = buf.readString();
        marketplace = buf.readString();
    }

    private final String userId;
    private final String marketplace;

    JSONObject toJson() {
        final JSONObject jsonUserData = new JSONObject();
        try {
            // Both conditionals pass the stored value unchanged. A null value leaves its key out,
            // since put with null removes the key.
            jsonUserData.put("userId", userId == null ? null : userId);
            jsonUserData.put("marketplace", marketplace != null ? marketplace : null);
        } catch (JSONException e) {
            // Ignore JSON exceptions.
        }
        return jsonUserData;
    }

    @Override
    public String toString() {
        String printValue = null;
        try {
            printValue = toJson().toString(4);
        } catch (JSONException e) {
            // Ignore JSON exceptions. Return null.
        }
        return printValue;
    }
}
