package com.lormeno.mobileapp.modules.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lormeno.mobileapp.activities.SmartModuleActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Base of the settings screens: a support-library fragment that shows a framework preference
 * screen, as android.preference.PreferenceFragment does. The framework makes the preference
 * manager and inflates preference XML only through members it hides, so those are reached by
 * reflection.
 */
public abstract class SettingsFragment extends Fragment {

    /** The activity the screen is shown in; set when the fragment is attached. */
    protected SmartModuleActivity mActivity;

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (SmartModuleActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            mPreferenceManager = constructor.newInstance(mActivity, 100);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        setupPreferencesFromResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(mActivity);
        mList.setId(android.R.id.list);
        return mList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPreferenceScreen != null) {
            mPreferenceScreen.bind(mList);
        }
    }

    /**
     * Builds the screen's preferences; called from onCreate.
     */
    protected abstract void setupPreferencesFromResources();

    /**
     * Adds the preferences of the XML resource to the screen.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        try {
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            mPreferenceScreen = (PreferenceScreen) inflate.invoke(mPreferenceManager, mActivity, preferencesResId, mPreferenceScreen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The screen's preference with that key, or null.
     */
    public Preference findPreference(CharSequence key) {
        return (mPreferenceScreen != null) ? mPreferenceScreen.findPreference(key) : null;
    }

    /**
     * A settings screen is the root of its module.
     */
    public boolean isModuleRootFragment() {
        return true;
    }
}
