package com.lormeno.mobileapp.modules.lists.photogallery;

import android.os.Handler;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a picture and its JSON to the back office as a multipart form (the parts "json" and
 * "image") off the main thread, then sends message 3 to the handler; the answer is then read with
 * getHttpResponseCode and getHttpResponse.
 */
public class PGImageUpload {

    /** The message the handler gets when an upload has finished, whatever its outcome. */
    static final int MSG_UPLOAD_FINISHED = 3;

    private final Handler mHandler;
    private volatile String mImagePath;
    private volatile JSONObject mHttpResponse;
    private volatile int mHttpResponseCode;

    /**
     * The handler, made on the main thread, gets message 3 after each upload.
     */
    public PGImageUpload(SmartModuleActivity activity, Handler handler) {
        mHandler = handler;
    }

    /**
     * Posts the picture file at path with json to url. Nothing is sent when there is no such file
     * or url is not a full http(s) URL; the handler gets message 3 all the same.
     */
    public void uploadImage(final String url, final String path, final JSONObject json) {
        mImagePath = path;
        mHttpResponse = null;
        mHttpResponseCode = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(url, path, json);
                mHandler.sendEmptyMessage(MSG_UPLOAD_FINISHED);
            }
        }, "PGImageUpload").start();
    }

    /**
     * The JSON answer of the last upload; null before it ends, or when it was not JSON.
     */
    public JSONObject getHttpResponse() {
        return mHttpResponse;
    }

    /**
     * The HTTP status of the last upload; 0 when nothing was answered.
     */
    public int getHttpResponseCode() {
        return mHttpResponseCode;
    }

    /**
     * Deletes the picture file of the last upload.
     */
    public void deleteImage() {
        if (mImagePath != null && new File(mImagePath).delete()) {
            DebugLog.d("deleted " + mImagePath);
        }
    }

    private void post(String url, String path, JSONObject json) {
        File file = (path != null) ? new File(path) : null;
        if (file == null || !file.isFile() || !HttpUtils.isValidUrl(url)) {
            DebugLog.d("nothing to upload", url, path);
            return;
        }
        String boundary = "PGImageUpload" + System.currentTimeMillis();
        String imageType = URLConnection.guessContentTypeFromName(file.getName());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            try {
                writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"json\"\r\n"
                        + "Content-Type: application/json; charset=UTF-8\r\n\r\n" + json + "\r\n");
                writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: " + (imageType != null ? imageType : "image/jpeg") + "\r\n\r\n");
                InputStream in = new FileInputStream(file);
                try {
                    CacheUtilities.copyStream(in, out);
                } finally {
                    in.close();
                }
                writeText(out, "\r\n--" + boundary + "--\r\n");
            } finally {
                out.close();
            }
            mHttpResponseCode = conn.getResponseCode();
            String body = HttpUtils.getResponseBody(conn);
            DebugLog.d("upload " + url + ": " + mHttpResponseCode, body);
            if (body != null && body.trim().startsWith("{")) {
                mHttpResponse = new JSONObject(body);
            }
        } catch (IOException | JSONException e) {
            DebugLog.ex(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void writeText(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
