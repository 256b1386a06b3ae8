package com.lormeno.mobileapp.authentication.types.oauth;

import org.scribe.builder.api.DefaultApi20;
import org.scribe.extractors.AccessTokenExtractor;
import org.scribe.extractors.JsonTokenExtractor;
import org.scribe.model.OAuthConfig;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuth20ServiceImpl;
import org.scribe.utils.OAuthEncoder;

/**
 * An OAuth module's OAuth 2.0 service, on scribe's: the authorization URL the login page opens,
 * the callback URL the provider sends the user back to, and the exchange of a code for a token
 * at the token URL (the provider answers JSON).
 */
public class OAuth20Service extends OAuth20ServiceImpl {

    private final String mCallBackUrl;

    /**
     * responseType: "token" (implicit flow) or "code" (explicit flow); config holds the client
     * id, secret and callback URL.
     */
    public OAuth20Service(String authorizationUrl, String tokenUrl, String responseType, OAuthConfig config) {
        super(new Api(authorizationUrl, tokenUrl, responseType), config);
        mCallBackUrl = config.getCallback();
    }

    /**
     * The URL the provider redirects to when the user has logged in.
     */
    public String getCallBackUrl() {
        return mCallBackUrl;
    }

    /**
     * The provider's endpoints as scribe asks for them.
     */
    private static class Api extends DefaultApi20 {
        private final String mAuthorizationUrl;
        private final String mTokenUrl;
        private final String mResponseType;

        Api(String authorizationUrl, String tokenUrl, String responseType) {
            mAuthorizationUrl = authorizationUrl;
            mTokenUrl = tokenUrl;
            mResponseType = responseType;
        }

        @Override
        public String getAccessTokenEndpoint() {
            return mTokenUrl;
        }

        @Override
        public Verb getAccessTokenVerb() {
            return Verb.POST;
        }

        @Override
        public AccessTokenExtractor getAccessTokenExtractor() {
            return new JsonTokenExtractor();
        }

        @Override
        public String getAuthorizationUrl(OAuthConfig config) {
            StringBuilder url = new StringBuilder(mAuthorizationUrl);
            url.append(mAuthorizationUrl.contains("?") ? '&' : '?');
            url.append("response_type=").append(OAuthEncoder.encode(mResponseType));
            url.append("&client_id=").append(OAuthEncoder.encode(config.getApiKey()));
            url.append("&redirect_uri=").append(OAuthEncoder.encode(config.getCallback()));
            return url.toString();
        }
    }
}
