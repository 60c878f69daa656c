// Stand-in for the Xing sign-in service's endpoints (scribejava's XingApi, OAuth 1.0a): a sign-in
// service can't be had, so they point at the stand-in networking server's OAuth pages on loopback
// (stubs/contentserver/NetworkingRoutes), which accept the sign-in at once.
package com.github.scribejava.apis;

import com.github.scribejava.core.builder.api.DefaultApi10a;
import com.github.scribejava.core.model.Token;

public class XingApi extends DefaultApi10a {

    static final String HOST = "http://127.0.0.1:8472/oauth/";

    private static final XingApi INSTANCE = new XingApi();

    public static XingApi instance() {
        return INSTANCE;
    }

    @Override
    public String getRequestTokenEndpoint() {
        return HOST + "xing/request_token";
    }

    @Override
    public String getAccessTokenEndpoint() {
        return HOST + "xing/access_token";
    }

    @Override
    public String getAuthorizationUrl(Token requestToken) {
        return HOST + "xing/authorize?oauth_token=" + requestToken.getToken();
    }
}
