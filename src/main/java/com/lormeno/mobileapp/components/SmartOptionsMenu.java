package com.lormeno.mobileapp.components;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.lormeno.mobileapp.R;

import java.util.ArrayList;

/**
 * The options menu items a module shows: it lists the items, then puts them into the menu.
 */
public class SmartOptionsMenu {
	/** Opens the shown item for editing. */
	public static final int EditItem = 1;
	/** Submits the input view. */
	public static final int Checkmark = 2;
	/** Cancels the shown view. */
	public static final int Remove = 3;

	private final Context mContext;
	private final ArrayList<Integer> mItems = new ArrayList<>();

	public SmartOptionsMenu(Context context) {
		mContext = context;
	}

	/**
	 * Empties the list of items.
	 */
	public void clearMenu() {
		mItems.clear();
	}

	/**
	 * Adds the item (EditItem, Checkmark or Remove) to the end of the list.
	 */
	public void appendItemToOptionsMenu(int item) {
		mItems.add(item);
	}

	/**
	 * Puts the listed items into the menu, in order, in place of earlier ones with the same id;
	 * the first numberOfActionBarItems show in the action bar, the rest in the overflow.
	 */
	public void addItemsToMenu(Menu menu, int numberOfActionBarItems) {
		for (int i = 0; i < mItems.size(); i++) {
			int id;
			int title;
			switch (mItems.get(i)) {
				case EditItem:
					id = R.id.options_menu_item_reg_edit;
					title = R.string.Edit;
					break;
				case Checkmark:
					id = R.id.options_menu_item_reg_submit;
					title = R.string.Submit;
					break;
				default:
					id = R.id.options_menu_item_reg_cancel;
					title = R.string.Cancel;
					break;
			}
			menu.removeItem(id);
			MenuItem item = menu.add(Menu.NONE, id, i, mContext.getString(title));
			item.setShowAsAction(i < numberOfActionBarItems ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
		}
	}
}
