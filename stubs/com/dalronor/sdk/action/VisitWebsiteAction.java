// Stand-in for the beacon SDK's website action (SDK not available): a subject, a body and the site to visit.
package com.dalronor.sdk.action;

import android.net.Uri;

import java.util.UUID;

public class VisitWebsiteAction extends InAppAction {

    public VisitWebsiteAction(UUID uuid, String subject, String body, Uri uri) {
        super(uuid, ActionType.MESSAGE_WEBSITE, subject, body, uri);
    }
}
