package com.lormeno.mobileapp.ui.views;

/**
 * Names shared by the field components.
 */
public class ComponentConstants {

	/**
	 * The component kinds a view config names in its "type"; CanvasViewFactory picks the class.
	 */
	public enum ComponentType {
		/** a text that shows the value */
		txt_label,
		/** an editable text */
		txt_field,
		/** an on/off text (ToggleComponent) */
		btn_toggle,
		/** a date or dropdown picker (MaterialPickerButtonComponent) */
		btn_picker,
		/** a button that plays its url_audio or url_video value (ButtonComponent) */
		btn_button,
		/** a button like btn_button, hidden while its value is empty (ExternalButtonComponent) */
		btn_external,
		img_image,
		/** the image of the class option whose id is the value (FolderImageComponent) */
		img_folder,
		/** a picture, clicked: what its own action triggers say (ImageButtonComponent) */
		btn_image,
		/** picture pickers whose value is the picture chosen, heard by the screen */
		btn_image_picker,
		btn_material_image_picker,
		/** action buttons (CustomButtonComponent), heard by the screen */
		btn_custom,
		btn_udfsubmit,
		btn_rest_delete,
		btn_optin_submit,
	}
}
