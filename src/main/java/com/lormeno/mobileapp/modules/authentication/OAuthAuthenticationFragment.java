package com.lormeno.mobileapp.modules.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * The OAuth login screen: a web page, which the module's OauthAuthentication opens at the
 * provider's authorization URL and watches for the callback.
 */
public class OAuthAuthenticationFragment extends AuthenticationFragment
{
    public static OAuthAuthenticationFragment newInstance(String mboId)
    {
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        OAuthAuthenticationFragment fragment = new OAuthAuthenticationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.oauth_webpage_layout, container, false);
        DebugLog.method(5, view);
        sAuthSuccessListener.startAuthentication(null, view);
        return view;
    }
}
