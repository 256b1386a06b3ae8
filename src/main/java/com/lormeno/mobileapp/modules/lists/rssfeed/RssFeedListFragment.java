/*
 * Shows one module's feed as a list, reading it again each time the list is created. onAttach
 * takes the module's mboId and content URL from the arguments, onCreate registers on the default
 * EventBus, and onActivityCreated binds a SimpleAdapter to mRows and starts loadFeed. loadFeed is
 * static: it fetches and parses the feed off the main thread, stores the response's cache headers,
 * and posts a FeedLoadedEvent from onPostExecute, which runs on the main thread. onEvent keeps
 * only events for its own mboId and rebuilds mEntries and mRows together, so a row's position is
 * also its index into mEntries.
 */
package com.lormeno.mobileapp.modules.lists.rssfeed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.preferences.ModuleCacheCtlPrefs;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import de.greenrobot.event.EventBus;

/**
 * A module's feed (Atom, as YouTube serves it, or RSS) as a list: a row per entry with its title
 * and date; pressing a row opens the entry's link.
 */
public class RssFeedListFragment extends SmartListFragmentBase {
    /**
     * These keys name the values in each parsed entry and in each adapter row; TITLE, LINK and
     * THUMBNAIL also double as the XML element names parseFeed matches.
     */
    private static final String TITLE = "title";
    private static final String LINK = "link";
    private static final String DATE = "date";
    private static final String THUMBNAIL = "thumbnail";

    /**
     * Posted on the default EventBus when a module's feed has been read anew.
     */
    public static class FeedLoadedEvent {
        /**
         * Every registered fragment receives every FeedLoadedEvent, so the mboId is what lets a
         * fragment ignore feeds of other modules.
         */
        final String mMboId;
        final List<ContentValues> mEntries;

        FeedLoadedEvent(String mboId, List<ContentValues> entries) {
            mMboId = mboId;
            mEntries = entries;
        }
    }

    protected String mMboId;
    protected String mModuleContentUrl;

    /**
     * Kept index for index with mRows: onEvent fills both from the same loop, which is what lets
     * onListItemClick use the row position to find the link.
     */
    private final ArrayList<ContentValues> mEntries = new ArrayList<>();
    /**
     * The adapter reads this list directly, so it is refilled in place and the adapter notified
     * rather than replaced.
     */
    private final ArrayList<Map<String, String>> mRows = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle b = getArguments();
        if (b != null) {
            mMboId = b.getString("key_mboId");
            mModuleContentUrl = b.getString("key_contentUrl");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime up to onDestroy, so an event arriving before
        // the view exists still fills mEntries and mRows for the adapter made later.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only title and date are shown, as the two text lines of the platform list item.
        setListAdapter(new SimpleAdapter(mSmartActivity, mRows, android.R.layout.simple_list_item_2,
                new String[] {TITLE, DATE}, new int[] {android.R.id.text1, android.R.id.text2}));
        setEmptyText(getString(R.string.feed_empty));
        // ifChanged is false here, so the request carries no conditional headers and cannot get a
        // 304, which would post nothing and leave the list empty.
        loadFeed(mSmartActivity, mMboId, mModuleContentUrl, false);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the entries of this module's feed when it has been read.
     */
    public void onEvent(FeedLoadedEvent event) {
        // TextUtils.equals also treats two null ids as a match.
        if (!TextUtils.equals(event.mMboId, mMboId)) {
            return;
        }
        // Each event replaces the whole list; entries are never merged with earlier ones.
        mEntries.clear();
        mEntries.addAll(event.mEntries);
        mRows.clear();
        for (ContentValues entry : mEntries) {
            Map<String, String> row = new HashMap<>();
            row.put(TITLE, entry.getAsString(TITLE));
            row.put(DATE, entry.getAsString(DATE));
            mRows.add(row);
        }
        // Null when the event lands between onCreate and onActivityCreated; the rows are already
        // in mRows, and the adapter created later is built over that list.
        if (getListAdapter() != null) {
            ((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        String link = mEntries.get(position).getAsString(LINK);
        // An entry without a link does nothing when pressed.
        if (!TextUtils.isEmpty(link)) {
            mSmartActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    /**
     * Reads the module's feed at url in the background and posts a FeedLoadedEvent with its
     * entries. With ifChanged, the request carries the ETag and date of the last read, and a feed
     * that has not changed (304) posts nothing. A failed read posts nothing either.
     */
    public static void loadFeed(final Context context, final String mboId, final String url, final boolean ifChanged) {
        // Fetched on the calling thread, before the background task starts.
        final ModuleCacheCtlPrefs cacheCtl = ModuleCacheCtlPrefs.getInstance(context);
        new AsyncTask<Void, Void, List<ContentValues>>() {
            @Override
            protected List<ContentValues> doInBackground(Void... params) {
                try {
                    ContentValues headers = new ContentValues();
                    // Each conditional header is sent only when a value was stored for this exact
                    // URL, so a first read is always unconditional.
                    if (ifChanged && cacheCtl.getEtag(url) != null) {
                        headers.put("If-None-Match", cacheCtl.getEtag(url));
                    }
                    if (ifChanged && cacheCtl.getDate(url) != null) {
                        headers.put("If-Modified-Since", cacheCtl.getDate(url));
                    }
                    HttpURLConnection conn = HttpUtils.getUrlConnection(context, "GET", url, null, headers,
                            false, null, null, true, null, false);
                    // No connection means nothing is posted and the list keeps what it shows.
                    if (conn == null) {
                        return null;
                    }
                    MSHttpResponse response = new MSHttpResponse(conn);
                    DebugLog.d("feed " + url + ": " + response.respCode);
                    // Any status other than 200, 304 included, ends here without posting.
                    if (response.respCode != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    // Parsing runs before the cache headers are saved, so a feed that fails to
                    // parse leaves the old headers and a later conditional read is not answered
                    // 304 for a feed that was never shown.
                    List<ContentValues> entries = parseFeed(HttpUtils.getResponseBody(conn));
                    cacheCtl.saveHttpResponse(url, response);
                    return entries;
                } catch (IOException | XmlPullParserException e) {
                    DebugLog.ex(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<ContentValues> entries) {
                if (entries != null) {
                    // The event carries the mboId given to loadFeed, which subscribers compare
                    // against their own.
                    EventBus.getDefault().post(new FeedLoadedEvent(mboId, entries));
                }
            }
        }.execute();
    }

    /**
     * The entries (Atom entry or RSS item) of a feed: the first title, link (href or text), date
     * (published, pubDate or updated) and thumbnail url of each.
     */
    private static List<ContentValues> parseFeed(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces on, getName gives the local name, so a prefixed element such as
        // media:thumbnail matches "thumbnail".
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        ArrayList<ContentValues> entries = new ArrayList<>();
        ContentValues entry = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            // Elements outside an entry or item, such as the channel's own title, are skipped
            // because entry stays null until one starts.
            if (event == XmlPullParser.START_TAG && ("entry".equals(name) || "item".equals(name))) {
                entry = new ContentValues();
            } else if (event == XmlPullParser.END_TAG && ("entry".equals(name) || "item".equals(name)) && entry != null) {
                entries.add(entry);
                entry = null;
            } else if (event == XmlPullParser.START_TAG && entry != null) {
                // An Atom link gives its URL in href; an RSS link has none and falls through to
                // the text case below.
                if (LINK.equals(name) && parser.getAttributeValue(null, "href") != null) {
                    putFirst(entry, LINK, parser.getAttributeValue(null, "href"));
                } else if (THUMBNAIL.equals(name)) {
                    putFirst(entry, THUMBNAIL, parser.getAttributeValue(null, "url"));
                } else if (TITLE.equals(name) || LINK.equals(name)) {
                    // nextText reads the text up to the element's end tag; for <title> My video
                    // </title> it stores "My video".
                    putFirst(entry, name, parser.nextText().trim());
                } else if ("published".equals(name) || "pubDate".equals(name) || "updated".equals(name)) {
                    // Whichever date element comes first wins: an entry with published and then
                    // updated keeps published.
                    putFirst(entry, DATE, parser.nextText().trim());
                }
            }
        }
        return entries;
    }

    /**
     * Keeps the first value for a key, so repeated elements such as several Atom links do not
     * overwrite it.
     */
    private static void putFirst(ContentValues entry, String key, String value) {
        if (!entry.containsKey(key)) {
            entry.put(key, value);
        }
    }
}
