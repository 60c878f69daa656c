// Stand-in for the LinkedIn sign-in service's endpoints (scribejava's LinkedInApi20, OAuth 2.0): a
// sign-in service can't be had, so they point at the stand-in networking server's OAuth pages on
// loopback (stubs/contentserver/NetworkingRoutes), which accept the sign-in at once.
package com.github.scribejava.apis;

import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.extractors.AccessTokenExtractor;
import com.github.scribejava.core.extractors.JsonTokenExtractor;
import com.github.scribejava.core.model.OAuthConfig;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.utils.OAuthEncoder;

public class LinkedInApi20 extends DefaultApi20 {

    private static final LinkedInApi20 INSTANCE = new LinkedInApi20();

    public static LinkedInApi20 instance() {
        return INSTANCE;
    }

    @Override
    public Verb getAccessTokenVerb() {
        return Verb.POST;
    }

    @Override
    public String getAccessTokenEndpoint() {
        return XingApi.HOST + "linkedin/access_token";
    }

    @Override
    public AccessTokenExtractor getAccessTokenExtractor() {
        return new JsonTokenExtractor();
    }

    @Override
    public String getAuthorizationUrl(OAuthConfig config) {
        return XingApi.HOST + "linkedin/authorize?response_type=code&client_id=" + OAuthEncoder.encode(config.getApiKey())
                + "&redirect_uri=" + OAuthEncoder.encode(config.getCallback()) + "&state=" + OAuthEncoder.encode(config.getState())
                + "&scope=" + OAuthEncoder.encode(config.getScope());
    }
}
