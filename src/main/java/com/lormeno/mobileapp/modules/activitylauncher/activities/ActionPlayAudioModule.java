/*
 * Plays an audio URI by handing it to whichever installed app handles ACTION_VIEW for audio
 * content.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;

public class ActionPlayAudioModule extends SmartModuleActivityLauncherBase
{
    public static final String AUDIO_URI = "audioURI";
    private static final String TAG = ActionPlayAudioModule.class.getSimpleName();

    @Override
    protected void doActivity(Bundle extras)
    {
        // Requires non-null extras that contain AUDIO_URI. A null bundle or missing value throws
        // NullPointerException here.
        String audioUri = extras.getString(AUDIO_URI).trim();
        Intent audioIntent = new Intent(android.content.Intent.ACTION_VIEW);
        audioIntent.setDataAndType(Uri.parse(audioUri), "audio/*");
        startActivityForResult(audioIntent, 0);
    }

    @Override
    protected void activityReturnedData(Intent data)
    {

    }
}
