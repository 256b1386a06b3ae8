package com.lormeno.mobileapp.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts other apps.
 */
public class IntentUtils {

    /**
     * Opens an email app on a mailto: link, with its address, subject and body.
     */
    public static void emailIntent(Context context, String mailtoUrl) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(mailtoUrl)));
    }
}
