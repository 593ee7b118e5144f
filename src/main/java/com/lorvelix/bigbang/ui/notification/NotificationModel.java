/*
 * Carries a notification's id, the Activity class to open and a string map of parameters across a
 * Parcel. writeToParcel and the Parcel constructor must read and write the fields in the same
 * order. CREATOR is what Android uses to rebuild an instance from a Parcel, as
 * NotificationReceiver does when it reads the extra.
 */
package com.lorvelix.bigbang.ui.notification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class NotificationModel implements Parcelable {
    public int notificationId;
    public Class<?> nextPage;
    public Map<String,String> params;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.notificationId);
        dest.writeSerializable(this.nextPage);
        // The map is flattened as its size followed by alternating key and value strings, so
        // {a=1,b=2} becomes 2, "a", "1", "b", "2", with entry order following the map's iteration.
        dest.writeInt(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public NotificationModel() {
    }

    protected NotificationModel(Parcel in) {
        this.notificationId = in.readInt();
        this.nextPage = (Class<?>) in.readSerializable();
        int size = in.readInt();
        this.params = new HashMap<String, String>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            params.put(key, value);
        }
    }

    public static final Creator<NotificationModel> CREATOR = new Creator<NotificationModel>() {
        @Override
        public NotificationModel createFromParcel(Parcel source) {
            return new NotificationModel(source);
        }

        @Override
        public NotificationModel[] newArray(int size) {
            return new NotificationModel[size];
        }
    };
}
