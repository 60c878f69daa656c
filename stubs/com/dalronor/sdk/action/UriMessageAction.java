// Stand-in for the beacon SDK's message action (SDK not available): a title, a text and a link.
package com.dalronor.sdk.action;

import android.os.Parcel;

import java.util.UUID;

public class UriMessageAction extends Action {

    private final String title;
    private final String content;
    private final String uri;

    public UriMessageAction(UUID uuid, String title, String content, String uri) {
        super(uuid, ActionType.MESSAGE_URI);
        this.title = title;
        this.content = content;
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUri() {
        return uri;
    }

    @Override
    protected void writeContent(Parcel dest) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(uri);
    }
}
