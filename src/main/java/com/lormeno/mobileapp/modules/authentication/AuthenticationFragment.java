/*
 * Login screen fragment that gathers credentials and starts the authentication service. With no
 * input view config it inflates a built-in layout whose submit button sends "UserName" and
 * "password" through uploadData. Otherwise the superclass builds a config-driven form, and
 * onButtonClick sends its values under the field keys from the config's auth options. Every path
 * calls AuthenticationManager.startAuthenticationService, and uploadFinished passes a non-null
 * response, with the submit view, to the static listener installed by the hosting module. For the
 * "websession" type, credentials are saved on form submission and resubmitted automatically
 * whenever the view is created.
 */
package com.lormeno.mobileapp.modules.authentication;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.authentication.AuthenticationListener;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.authentication.AuthenticationPrefs;
import com.lormeno.mobileapp.fragments.SmartInputViewFragment;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public class AuthenticationFragment extends SmartInputViewFragment
{
    /**
     * Request keys used only by the built-in layout path in uploadData.
     */
    private static final String USERNAME = "UserName";
    private static final String PASSWORD = "password";
    private static final String KEY_AUTH_URL = "auth_url";
    private static final String KEY_AUTH_TYPE = "auth_type";
    /**
     * Static, so it is shared by every instance and must be set before uploadFinished receives a
     * non-null response. AuthenticationModule sets it in its onCreate.
     */
    protected static AuthenticationListener sAuthSuccessListener;

    /**
     * The view that last triggered a submit. It is handed to the listener along with the response.
     */
    private View mSubmitButton;
    private EditText mUsername;
    private EditText mPassword;

    private String mAuthUrl;
    private String mAuthType;

    public static void setAuthSuccessListener(AuthenticationListener listener)
    {
        sAuthSuccessListener = listener;
    }

    /**
     * The arguments written here are read back in onCreate under the same keys.
     */
    public static AuthenticationFragment newInstance(String mboId, String authUrl, String authType)
    {
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString(KEY_AUTH_URL, authUrl);
        args.putString(KEY_AUTH_TYPE, authType);
        AuthenticationFragment fragment = new AuthenticationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Whether or not the authentication type is session.
     * @return true/else
     */
    private boolean isSessionAuthType()
    {
        // Exact, case-sensitive match. A null auth type counts as not session.
        return "websession".equals(mAuthType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if ( bundle != null )
        {
            mSelectedMboId = bundle.getString("key_mboId");
            mAuthUrl = bundle.getString(KEY_AUTH_URL);
            mAuthType = bundle.getString(KEY_AUTH_TYPE);
        }
    }

    @Override
    protected void getConfigJsonViewData()
    {
        DebugLog.method(7, mConfigJsonData);

        // Only the input view config is taken. If it is absent, mViewConfigData stays null and
        // onCreateView falls back to the built-in layout.
        if ( mConfigJsonData != null && mConfigJsonData.views != null )
        {
            // Get the config json view (layout) data for the module
            if ( mConfigJsonData.views.mInputViewConfigData != null )
                mViewConfigData = mConfigJsonData.views.mInputViewConfigData;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        DebugLog.method(5, mConfigJsonData);

        View view;

        if ( mViewConfigData == null )
        {
            view = inflater.inflate(R.layout.authentication_layout, null);
            if (view != null)
            {
                // Uses the splash screen image as the background only when a positive resource id
                // is configured.
                if (SmartApplication.getSplashScreenResId() > 0)
                    view.setBackgroundResource(SmartApplication.getSplashScreenResId());

                DebugLog.d(view);

                final Button submit = (Button) view.findViewById(R.id.buttonAuthenticationSubmit);
                mSubmitButton = submit;
                mUsername = (EditText) view.findViewById(R.id.authenticationUserName);
                mPassword = (EditText) view.findViewById(R.id.authenticationPassword);

                submit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Disabled on click so repeated taps do not start several authentication
                        // requests.
                        submit.setEnabled(false);
                        uploadData(null);
                    }
                });
            }
        }
        else
        {
            // Registers this fragment for flex button callbacks so the form's submit arrives in
            // onButtonClick.
            mSmartActivity.setIsUDF(true);
            FlexButtonHandler.setOnMenuItemListener(this);
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        // For the session authentication type, log the user back in with the
        // credentials that were saved at login.
        if ( isSessionAuthType() )
        {
            AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(getActivity());

            String userName = prefs.getUsername();
            String pw = prefs.getPassword();
            DebugLog.d("username=" + userName);
            // Auto-login runs only when both stored values are non-empty. The values go under the
            // config's field keys, so this path needs authOptionsData and its fieldKeys to be
            // present.
            if ( userName != null && pw != null && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pw) )
            {
                ContentValues vals = new ContentValues();
                vals.put(mConfigJsonData.authOptionsData.fieldKeys.username, userName);
                vals.put(mConfigJsonData.authOptionsData.fieldKeys.password, pw);
                AuthenticationManager.startAuthenticationService(mSmartActivity, mConfigJsonData, mAuthUrl, vals, mSelectedMboId);
            }
        }

        DebugLog.method(6, view);
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Hides the toolbar and bottom navigation while the login screen is visible, then resizes
        // the module container to fit.
        if ( mSmartToolbar != null && mSmartToolbar.isShownInAppConfig() )
            mSmartToolbar.hide();

        if ( mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig() )
            mSmartBottomNav.hide();

        configureModuleContainerSize();
    }

    @Override
    public void onStop()
    {
        // Restores the bars that the app config shows, for this module's id, and resizes the
        // container again.
        if ( mSmartToolbar != null && mSmartToolbar.isShownInAppConfig() )
            mSmartToolbar.showOrHide(mSmartActivity, mModuleConfigData.id);

        if ( mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig() )
            mSmartBottomNav.showOrHide();

        configureModuleContainerSize();
        super.onStop();
    }

    // Submit the auth credentials from the UDF submit button
    @Override
    public boolean onButtonClick(ComponentConstants.ComponentType componentType, View viewThatWasClicked)
    {
        DebugLog.method(7, componentType, viewThatWasClicked);

        // Clicks from any other component type are ignored.
        if ( ComponentConstants.ComponentType.btn_udfsubmit.equals(componentType) )
        {
            mSubmitButton = viewThatWasClicked;

            if ( mDetailViewLayout.requiredFieldsReady() )
            {
                viewThatWasClicked.setEnabled(false);

                ContentValues contentValues = mDetailViewLayout.getContentValues();
                // The config-driven form exposes its values under "Username" and "Password", which
                // are then re-keyed to the config's field keys below.
                String username    = contentValues.getAsString("Username");
                String userPassword   = contentValues.getAsString("Password");
                DebugLog.d("username=" + username);

                if ( isSessionAuthType() )
                {
                    // Save the session credentials so the user can be logged back in later
                    AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(getActivity());
                    // These stored values are what onCreateView resubmits for the session type.
                    prefs.commitUsername(username);
                    prefs.commitPassword(userPassword);
                }

                // Put into content values, and kick off the AuthenticationService
                ContentValues vals = new ContentValues();
                vals.put(mConfigJsonData.authOptionsData.fieldKeys.username, username);
                vals.put(mConfigJsonData.authOptionsData.fieldKeys.password, userPassword);
                AuthenticationManager.startAuthenticationService(mSmartActivity, mConfigJsonData, mAuthUrl, vals, mSelectedMboId);
            }
            else
            {
                // The button stays enabled in this branch, so the user can fill in the missing
                // fields and try again.
                Toast.makeText(mSmartActivity, R.string.missing_required_fields, Toast.LENGTH_SHORT).show();
            }
        }
        // Returns false on every path, including a handled submit.
        return false;
    }

    @Override
    public void uploadData(String guid)
    {
        DebugLog.method(7, guid);

        ContentValues vals = new ContentValues();
        // The EditTexts are set only when the built-in layout was inflated. Without them the
        // values sent are empty.
        if ( mUsername != null && mUsername.getText() != null )
            vals.put(USERNAME, mUsername.getText().toString());
        if ( mPassword != null && mPassword.getText() != null )
            vals.put(PASSWORD, mPassword.getText().toString());

        AuthenticationManager.startAuthenticationService(mSmartActivity, mConfigJsonData, mAuthUrl, vals, mSelectedMboId);
    }

    @Override
    protected void uploadFinished(JSONObject response)
    {
        DebugLog.method(7, response);

        // A null response is not forwarded, so the listener is never called for it.
        if ( response != null )
            sAuthSuccessListener.onAuthenticationResponse(response, mSubmitButton);
    }
}
