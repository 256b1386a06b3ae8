package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;

public class ActionPlayVideoModule extends SmartModuleActivityLauncherBase
{
    public static final String VIDEO_URI = "videoURI";
    private static final String TAG = ActionPlayVideoModule.class.getSimpleName();

    @Override
    protected void doActivity(Bundle extras)
    {
        // Requires non-null extras containing VIDEO_URI. Otherwise getString or trim throws
        // NullPointerException.
        String videoUri = extras.getString(VIDEO_URI).trim();
        Intent videoIntent = new Intent(android.content.Intent.ACTION_VIEW);
        if ( videoUri.toLowerCase().endsWith("mp4") ||
             videoUri.toLowerCase().endsWith("m4v") ||
             videoUri.toLowerCase().endsWith("mov") ||
             videoUri.toLowerCase().endsWith("avi") ||
             videoUri.toLowerCase().endsWith("flv") ||
             videoUri.toLowerCase().endsWith("wmv") ||
             videoUri.toLowerCase().endsWith("mkv") ||
             videoUri.toLowerCase().endsWith("mpg") ||
             videoUri.toLowerCase().endsWith("mpeg") )
        {
            videoIntent.setDataAndType(Uri.parse(videoUri), "video/*");
        }
        else
            videoIntent.setData(Uri.parse(videoUri));

        startActivityForResult(videoIntent, 0);
    }

    @Override
    protected void activityReturnedData(Intent data)
    {

    }
}
