// Stand-in for the beacon SDK's website action (SDK not available): a subject, a body and the site to visit.
package com.dalronor.sdk.action;

import android.net.Uri;
import android.os.Parcel;

import java.util.UUID;

public class VisitWebsiteAction extends Action {

    private final String subject;
    private final String body;
    private final Uri uri;

    public VisitWebsiteAction(UUID uuid, String subject, String body, Uri uri) {
        super(uuid, ActionType.MESSAGE_WEBSITE);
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
