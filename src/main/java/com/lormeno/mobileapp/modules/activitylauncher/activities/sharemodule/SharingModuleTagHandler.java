/*
 * Renders ul, ol and li tags for Html.fromHtml by writing plain text into the output Editable.
 * Each list opening inserts a line break. Each item gets indentation by nesting depth, then a
 * bullet or a running number, and a trailing newline on close. A stack of ListProp records holds
 * the type and item count of every open list, innermost last. mItemIdx holds the number of the
 * current ordered list and is restored from the stack when a nested ordered list closes.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities.sharemodule;

import android.text.Editable;
import android.text.Html;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Vector;

import org.xml.sax.XMLReader;

/**
 * One handler instance keeps list state across every handleTag call for a single parse, so it
 * should not be shared between parses.
 */
public class SharingModuleTagHandler implements Html.TagHandler
{
    /**
     * Its depth sets the indent of each item, and its top decides between a bullet and a number.
     */
    private ListTagStack mListTagStack = new ListTagStack();

    // lists
    private static final String BULLETED_LIST = "ul";
    private static final String ORDERED_LIST = "ol";
    private static final String LINE_ITEM = "li";
    /**
     * Bullet character followed by two spaces, written before each ul item's text.
     */
    private static final String BULLE_SIGN = "\u2022  ";
    /**
     * Written after the item number, giving prefixes like "3.  ".
     */
    private static final String NUMBER_SIGN = ".  ";

    // Data for the current Editable text within
    private int mStart             = 0;
    /**
     * Set when an item's close tag has been handled and cleared on the next open tag, so each
     * item's closing newline is added once.
     */
    private boolean mItemHandled   = false;
    /**
     * Number of the last item written in the current ordered list. It is incremented before use,
     * so the first item is 1.
     */
    private int mItemIdx           = 0;
    /**
     * The Editable from the latest handleTag call, which the helper methods write into.
     */
    private Editable mTagEditable;
    /**
     * One copy per nesting level below the outermost list.
     */
    private static final String INDENT_SPACE = "    ";

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
    {
        mTagEditable = output;

        if ( BULLETED_LIST.equalsIgnoreCase(tag) )
        {
            if ( opening )
            {
                mListTagStack.push(BULLETED_LIST);
                // Records the current end of the text and inserts a newline there, so the list
                // starts on its own line.
                mStart = mTagEditable.toString().length();
                mTagEditable.insert(mStart, "\n");
            }
            else
                mListTagStack.peak(true);   // Remove last list prop from stack
        }
        else if ( ORDERED_LIST.equalsIgnoreCase(tag) )
        {
            if ( opening )
            {
                // Each new ordered list restarts its numbering, so its first item becomes 1.
                setItemIdx(0);
                mListTagStack.push(ORDERED_LIST);
                mStart = mTagEditable.toString().length();
                mTagEditable.insert(mStart, "\n");
            }
            else
            {
                mListTagStack.peak(true);   // Remove last list prop from stack
                // After the nested list is popped, the enclosing list's item count becomes the
                // number again. Example: an outer ol has two items and a nested ol inside the
                // second; on closing the nested list mItemIdx becomes 2, so the next outer item is
                // numbered 3.
                ListTagStack.ListProp prop = mListTagStack.peak(false);
                if ( prop != null )
                    setItemIdx(prop.mSize);
                else
                    setItemIdx(0);
            }
        }
        else if ( LINE_ITEM.equalsIgnoreCase(tag) )
        {
            if ( opening )
                onListItemOpenTag();
            else
            {
                // Adds the closing newline only if this item has not been closed yet.
                if ( mItemHandled == false )
                    onListItemCloseTag();
            }
        }
    }

    //-------------------

    private void setItemIdx(int idx)
    {
        mItemIdx = idx;
    }

    private int increaseItemIdx()
    {
        return ++mItemIdx;
    }

    //-------------------

    private void onListItemOpenTag()
    {
        mStart = mTagEditable.toString().length();  // Save this list item location in Editable
        mItemHandled = false;
        // Counts the item against the innermost list, whose count is what the ordered-list close
        // restores. An li with no open list leaves the stack empty, and lastElement throws.
        mListTagStack.increaseSize();
        // Indent comes from nesting depth, not item count. Items of a top-level list get no
        // indent, and those in a list nested once get four spaces.
        int indent = mListTagStack.getSize() - 1;
        // mStart is the current end of the text, so this insert acts as an append.
        mTagEditable.insert(mStart, AppUtility.repeat(INDENT_SPACE, indent));
        ListTagStack.ListProp prop = mListTagStack.peak(false);
        String type = prop.mType;
        if ( BULLETED_LIST.equalsIgnoreCase(type) )
            mTagEditable.append(BULLE_SIGN);
        else if ( ORDERED_LIST.equalsIgnoreCase(type) )
        {
            // Example: the third item of an ordered list yields "3.  ".
            String idxStr = String.valueOf(increaseItemIdx()) + NUMBER_SIGN;
            mTagEditable.append(idxStr);
        }
    }

    private void onListItemCloseTag()
    {
        mItemHandled = true;
        // Ends the item's line, then logs the item's text from its saved start to the new end.
        mTagEditable.append("\n");
        int end = mTagEditable.toString().length();
        DebugLog.d("item=" + mTagEditable.toString().substring(mStart, end));
    }

    //-----------------------------------------------

    private class ListTagStack
    {
        /**
         * Used as a stack: push adds at the end and peak reads or removes the last element.
         */
        private Vector<ListProp> mVector = new Vector<ListProp>();

        public ListProp push(String type)
        {
            ListProp prop = new ListProp(type);
            mVector.addElement(prop);
            return prop;
        }

        /**
         * Returns the innermost list, removing it when pop is true. Returns null when no list is
         * open.
         */
        public ListProp peak(boolean pop)
        {
            if ( getSize() > 0 )
            {
                ListProp prop = mVector.lastElement();
                if ( pop )
                    mVector.remove(prop);
                return prop;
            }
            else
                return null;
        }

        /**
         * Number of currently open lists, that is, the nesting depth.
         */
        public int getSize()
        {
            if ( mVector != null )
                return mVector.size();
            else
                return -1;
        }

        /**
         * Adds one to the innermost list's item count. setElementAt stores the same object back in
         * the top slot.
         */
        public void increaseSize()
        {
            if ( mVector != null )
            {
                ListProp prop = mVector.lastElement();
                prop.mSize++;
                mVector.setElementAt(prop, mVector.size()-1);
            }
        }

        //-----------------------------------------------

        public class ListProp
        {
            /**
             * Tag name of the list, "ul" or "ol", compared case-insensitively when items are
             * written.
             */
            String mType;
            /**
             * Items opened so far in this list.
             */
            int mSize;

            public ListProp(String type)
            {
                this(type, 0);
            }

            public ListProp(String type, int size)
            {
                mType = type;
                mSize = size;
            }
        }
    }

}
