// Stand-in for the beacon SDK's action (SDK not available): what a beacon asks the app to present.
// Parcelable, so the SDK can hand it to the app under the extra "com.dalronor.sdk.Action".
package com.dalronor.sdk.action;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public abstract class Action implements Parcelable {

    private final UUID uuid;
    private final ActionType type;

    protected Action(UUID uuid, ActionType type) {
        this.uuid = uuid;
        this.type = type;
    }

    public UUID getUuid() {
        return uuid;
    }

    public ActionType getType() {
        return type;
    }

    /**
     * Writes the three texts of the subclass after the type and uuid.
     */
    protected abstract void writeContent(Parcel dest);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(uuid == null ? null : uuid.toString());
        writeContent(dest);
    }

    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            ActionType type = ActionType.valueOf(in.readString());
            String uuidString = in.readString();
            UUID uuid = uuidString == null ? null : UUID.fromString(uuidString);
            switch (type) {
                case MESSAGE_URI:
                    return new UriMessageAction(uuid, in.readString(), in.readString(), in.readString());
                case MESSAGE_WEBSITE:
                    return new VisitWebsiteAction(uuid, in.readString(), in.readString(), Uri.CREATOR.createFromParcel(in));
                default:
                    return new InAppAction(uuid, in.readString(), in.readString(), Uri.CREATOR.createFromParcel(in));
            }
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };
}
