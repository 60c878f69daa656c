// Stand-in for the beacon SDK's in-app action (SDK not available): a subject, a body and a link to open in the app.
package com.dalronor.sdk.action;

import android.net.Uri;
import android.os.Parcel;

import java.util.UUID;

public class InAppAction extends Action {

    private final String subject;
    private final String body;
    private final Uri uri;

    public InAppAction(UUID uuid, String subject, String body, Uri uri) {
        this(uuid, ActionType.MESSAGE_IN_APP, subject, body, uri);
    }

    protected InAppAction(UUID uuid, ActionType type, String subject, String body, Uri uri) {
        super(uuid, type);
        this.subject = subject;
        this.body = body;
        this.uri = uri;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    protected void writeContent(Parcel dest) {
        dest.writeString(subject);
        dest.writeString(body);
        Uri.writeToParcel(dest, uri);
    }
}
