/*
 * Copies the applet's bundled asset folder into the app's files area under applets/<mboId> each
 * time the module's fragment is built, then opens that folder in a WebAppletFragment. The asset
 * path is the module config's contentUrl. A failed copy is only logged, so the fragment still
 * opens with whatever the folder already holds.
 */
package com.lormeno.mobileapp.modules.webapplet;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The "Applet" module: puts the applet's files from its bundled content folder on disk and shows
 * them in a WebAppletFragment.
 */
public class WebAppletModule extends SmartModuleBase {
    /**
     * Parent folder, inside the app's files dir, of one folder per applet mboId.
     */
    private static final String APPLETS_DIR = "applets";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        inflateModuleFragment();

        return view;
    }

    @Override
    protected void inflateModuleFragment() {
        // Each module gets its own folder, so two applets never share files.
        File appletDir = new File(new File(mSmartActivity.getFilesDir(), APPLETS_DIR), mSelectedMboId);
        try {
            // Files already on disk are overwritten by the new copy.
            copyAssetFolder(mSmartActivity.getAssets(), mModuleConfigData.contentUrl, appletDir);
        } catch (IOException e) {
            DebugLog.ex(e);
        }
        // WebAppletFragment loads "file:///" + location + "index.html".
        String location = appletDir.getAbsolutePath().substring(1) + "/";
        // The location passed here is the absolute path without its leading slash:
        // /x/files/applets/m1 becomes x/files/applets/m1/.
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content,
                WebAppletFragment.newInstance(mSelectedMboId, location), null, false, true);
    }

    /**
     * Copies the files of an asset folder, and of its sub folders, into dir.
     */
    private static void copyAssetFolder(AssetManager assets, String assetPath, File dir) throws IOException {
        // Creates missing parents too; an existing folder is reused.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Can't create " + dir);
        }
        for (String name : assets.list(assetPath)) {
            String childPath = assetPath + "/" + name;
            String[] children = assets.list(childPath);
            // A name with children is treated as a folder and copied recursively; anything else is
            // opened as a file.
            if (children != null && children.length > 0) {
                copyAssetFolder(assets, childPath, new File(dir, name));
            } else {
                try (InputStream in = assets.open(childPath);
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    // Both streams are closed by the try block even if the copy throws.
                    CacheUtilities.copyStream(in, out);
                }
            }
        }
    }
}
