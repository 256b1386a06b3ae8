/*
 * Builds a vertical form from a screen's view configs: each config becomes one component chosen by
 * its type, placed in its own row with an optional label, and filled from the column of the given
 * ContentValues. Canvas keeps the components in config order and later reads them back for
 * required-field checks, for the values to save, and for wiring button clicks. Value toggles keep
 * their own on/off state, while bookmark and alert toggles are left out of the saved values.
 */
package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.ui.views.ButtonComponent;
import com.lormeno.mobileapp.ui.views.ComponentConstants.ComponentType;
import com.lormeno.mobileapp.ui.views.CustomButtonComponent;
import com.lormeno.mobileapp.ui.views.ExternalButtonComponent;
import com.lormeno.mobileapp.ui.views.FolderImageComponent;
import com.lormeno.mobileapp.ui.views.ImageButtonComponent;
import com.lormeno.mobileapp.ui.views.ImageComponent;
import com.lormeno.mobileapp.ui.views.ImagePickerButtonComponent;
import com.lormeno.mobileapp.ui.views.MaterialImagePickerButtonComponent;
import com.lormeno.mobileapp.ui.views.MaterialPickerButtonComponent;
import com.lormeno.mobileapp.ui.views.TextComponent;
import com.lormeno.mobileapp.ui.views.ToggleComponent;
import com.lormeno.mobileapp.ui.views.ViewInterface;

import java.util.ArrayList;

/**
 * Lays out one screen's fields from their view configs: the view's "type" (a ComponentType) picks
 * the component class, each field shows the value of its column, under its label.
 */
public class CanvasViewFactory {

	/**
	 * The fields of a REST page component.
	 */
	public static CanvasViewInterface getView(SmartModuleActivity activity, String pageId, ConfigRESTComponent component,
			ContentValues values, int width, int height, Drawable background, boolean scrollable) {
		// Uses the component's view configs; the id given is the page id.
		return getView(activity, pageId, component.views, values, width, height, background, scrollable);
	}

	/**
	 * The fields of the views, filled from values (may be null).
	 *
	 * @param id         The module (or page) the values belong to.
	 * @param width      The canvas width in pixels, or a ViewGroup.LayoutParams size.
	 * @param scrollable Puts the canvas in a scroll view.
	 */
	public static CanvasViewInterface getView(SmartModuleActivity activity, String id, ConfigRESTView[] views,
			ContentValues values, int width, int height, Drawable background, boolean scrollable) {
		// When scrollable, the layout sits inside a ScrollView, and the size set below applies to
		// that outer view.
		Canvas canvas = new Canvas(activity, scrollable);
		canvas.mLayout.setBackground(background);
		canvas.getView().setLayoutParams(new ViewGroup.LayoutParams(width, height));
		if (views != null) {
			for (ConfigRESTView view : views) {
				canvas.add(view, createComponent(activity, view, id), values);
			}
		}
		return canvas;
	}

	private static ComponentType getType(ConfigRESTView view) {
		try {
			// An unknown type name falls back to a text label.
			return ComponentType.valueOf(view.viewType);
		} catch (IllegalArgumentException e) {
			return ComponentType.txt_label;
		}
	}

	private static ViewInterface createComponent(SmartModuleActivity activity, ConfigRESTView view, String id) {
		ComponentType type = getType(view);
		// An empty data type falls back to the type's name, for example "txt_field".
		String dataType = TextUtils.isEmpty(view.dataType) ? type.name() : view.dataType;
		switch (type) {
			case txt_field:
				TextComponent field = new TextComponent(activity, dataType, id, 0, 0);
				// Only txt_field is editable; the default text component stays read-only.
				field.setEditable(true);
				return field;
			case btn_toggle:
				return new ToggleComponent(activity, dataType, id, 0, 0);
			case btn_picker:
				return new MaterialPickerButtonComponent(activity, dataType, id, 0, 0);
			case btn_button:
				return new ButtonComponent(activity, dataType, id, 0, 0);
			case btn_external:
				return new ExternalButtonComponent(activity, dataType, id, 0, 0);
			case img_image:
				return new ImageComponent(activity, dataType, id, 0, 0);
			case img_folder:
				return new FolderImageComponent(activity, dataType, id, 0, 0);
			// the screen tells the buttons it hears apart by their data type
			case btn_image:
				// These buttons get the type's name as their data type, even when the view config
				// gives one.
				return new ImageButtonComponent(activity, type.name(), id, 0, 0);
			case btn_image_picker:
				return new ImagePickerButtonComponent(activity, type.name(), id, 0, 0);
			case btn_material_image_picker:
				return new MaterialImagePickerButtonComponent(activity, type.name(), id, 0, 0);
			case btn_custom:
			case btn_udfsubmit:
			case btn_rest_delete:
			case btn_optin_submit:
				return new CustomButtonComponent(activity, type.name(), id, 0, 0);
			default:
				// Every other type, txt_label included, becomes a read-only text component.
				return new TextComponent(activity, dataType, id, 0, 0);
		}
	}

	/**
	 * A picture picker, whose value is the picture chosen (its image URI).
	 */
	private static boolean isImagePicker(ViewInterface component) {
		// Pickers are read through getImageUri rather than getData.
		return component instanceof ImagePickerButtonComponent || component instanceof MaterialImagePickerButtonComponent;
	}

	/**
	 * A toggle whose state is its own value, not a bookmark or alert lookup.
	 */
	private static boolean isValueToggle(ViewInterface component) {
		// Lower-cased, so "Bookmark" or "ALERT" in any case also marks a lookup toggle.
		String dataType = component.getDataType().toLowerCase();
		return component instanceof ToggleComponent && !dataType.contains("bookmark") && !dataType.contains("alert");
	}

	/**
	 * Holds the built components in the order their configs came, which is the order checks and
	 * reads walk them.
	 */
	private static class Canvas implements CanvasViewInterface {
		private final LinearLayout mLayout;
		private final View mView;
		private final ArrayList<ViewInterface> mComponents = new ArrayList<>();

		Canvas(SmartModuleActivity activity, boolean scrollable) {
			mLayout = new LinearLayout(activity);
			mLayout.setOrientation(LinearLayout.VERTICAL);
			if (scrollable) {
				ScrollView scrollView = new ScrollView(activity);
				scrollView.addView(mLayout);
				mView = scrollView;
			} else {
				mView = mLayout;
			}
		}

		void add(ConfigRESTView view, final ViewInterface component, ContentValues values) {
			LinearLayout row = new LinearLayout(mLayout.getContext());
			row.setOrientation(LinearLayout.VERTICAL);
			// Only exact TextComponent instances, not subclasses, and material pickers get a label
			// above them.
			if (!TextUtils.isEmpty(view.base.mLabel) && (component.getClass() == TextComponent.class
					|| component instanceof MaterialPickerButtonComponent)) {
				TextView label = new TextView(mLayout.getContext());
				label.setText(view.base.mLabel);
				row.addView(label);
			}
			// Theme, config and triggers are set before the value, so a value from values replaces
			// what the config set.
			component.setTheme(view.theme);
			component.setData(view);
			component.setActionTriggers(view.actionTriggers);
			String column = component.getColumnName();
			// With no values or no column, value is null and the component keeps its config data.
			String value = (values != null && !TextUtils.isEmpty(column)) ? values.getAsString(column) : null;
			if (isValueToggle(component)) {
				// "1" and "true" in any case mean on; null or anything else means off.
				component.setToggled("1".equals(value) || "true".equalsIgnoreCase(value));
				component.getView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This is the toggle's own listener; setButtonListeners leaves toggles
						// alone, so it is not replaced.
						component.setToggled(!component.isToggled());
					}
				});
			} else if (!TextUtils.isEmpty(value)) {
				component.setData(value);
			}
			// Runs for every toggle, lookup ones included, after any state has been set.
			if (component instanceof ToggleComponent) {
				((ToggleComponent) component).setupToggle();
			}
			row.addView(component.getView());
			mLayout.addView(row);
			mComponents.add(component);
		}

		@Override
		public boolean requiredFieldsReady() {
			// Stops at the first component not ready; an empty canvas counts as ready.
			for (ViewInterface component : mComponents) {
				if (!component.dataReady()) {
					return false;
				}
			}
			return true;
		}

		/**
		 * A value toggle gives "1" or "0", a picture picker its picture's URI; bookmark and alert
		 * toggles and components without a column give nothing.
		 */
		@Override
		public ContentValues getContentValues() {
			ContentValues values = new ContentValues();
			for (ViewInterface component : mComponents) {
				String column = component.getColumnName();
				// Components without a column are skipped, and so are bookmark and alert toggles.
				if (!TextUtils.isEmpty(column) && (isValueToggle(component) || !(component instanceof ToggleComponent))) {
					// A value toggle that is on on column "active" gives active="1", and "0" when
					// off.
					String value = isValueToggle(component) ? (component.isToggled() ? "1" : "0")
							: isImagePicker(component) ? component.getImageUri() : component.getData();
					// A null value leaves the column out instead of storing null.
					if (value != null) {
						values.put(column, value);
					}
				}
			}
			return values;
		}

		@Override
		public View getCanvas() {
			// The inner layout, even when a scroll view wraps it.
			return mLayout;
		}

		@Override
		public View getView() {
			return mView;
		}

		@Override
		public void setButtonListeners(View.OnClickListener listener) {
			for (ViewInterface component : mComponents) {
				// Replaces any listener these buttons and pickers had; other components keep
				// theirs.
				if (component instanceof CustomButtonComponent || component instanceof ImageButtonComponent || isImagePicker(component)) {
					component.getView().setOnClickListener(listener);
				}
			}
		}
	}
}
