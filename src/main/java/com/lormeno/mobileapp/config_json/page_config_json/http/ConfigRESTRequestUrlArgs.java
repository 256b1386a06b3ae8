package com.lormeno.mobileapp.config_json.page_config_json.http;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;

import org.json.JSONObject;

///
/// The URL arguments a GOTO action hands to the page it opens: each "{name}" of that page's
/// request URLs takes the value of a field of the item opened, ex: {"noteId": "id"}.
///
public class ConfigRESTRequestUrlArgs implements Parcelable {

	/** Argument name to field name. */
	private final ContentValues mArgFields;

	public ConfigRESTRequestUrlArgs(JSONObject json) {
		mArgFields = new ContentValues();
		Iterator<String> names = json.keys();
		while (names.hasNext()) {
			String name = names.next();
			mArgFields.put(name, json.optString(name));
		}
	}

	private ConfigRESTRequestUrlArgs(ContentValues argFields) {
		mArgFields = argFields;
	}

	/**
	 * The arguments' values: each argument name with the value of its field in values (null
	 * values give none).
	 */
	public ContentValues getUrlArgValues(ContentValues values) {
		ContentValues args = new ContentValues();
		if (values != null) {
			for (String name : mArgFields.keySet()) {
				String value = values.getAsString(mArgFields.getAsString(name));
				if (value != null) {
					args.put(name, value);
				}
			}
		}
		return args;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mArgFields, flags);
	}

	public static final Creator<ConfigRESTRequestUrlArgs> CREATOR = new Creator<ConfigRESTRequestUrlArgs>() {
		@Override
		public ConfigRESTRequestUrlArgs createFromParcel(Parcel source) {
			return new ConfigRESTRequestUrlArgs((ContentValues) source.readParcelable(ContentValues.class.getClassLoader()));
		}

		@Override
		public ConfigRESTRequestUrlArgs[] newArray(int size) {
			return new ConfigRESTRequestUrlArgs[size];
		}
	};
}
