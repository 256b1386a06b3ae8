package com.lormeno.mobileapp.modules.activitylauncher.activities.sharemodule;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharingModuleTagHandlerTest {

	/**
	 * Html.fromHtml on API 24 and later renders ul and li itself and hands the handler only the
	 * other tags, so the tags of "<ul><li>a</li><li>b<ol><li>one</li><li>two</li></ol></li></ul>"
	 * are handed over here in the order the parser reads them.
	 */
	@Test
	public void nestedListsGetBulletsNumbersAndIndent() {
		SharingModuleTagHandler handler = new SharingModuleTagHandler();
		SpannableStringBuilder out = new SpannableStringBuilder();
		String[] events = {"<ul", "<li", "a", ">li", "<li", "b", "<ol", "<li", "one", ">li",
				"<li", "two", ">li", ">ol", ">li", ">ul"};
		for (String event : events) {
			if (event.startsWith("<") || event.startsWith(">")) {
				handler.handleTag(event.startsWith("<"), event.substring(1), out, null);
			} else {
				out.append(event);
			}
		}
		assertEquals("\n\u2022  a\n\u2022  b\n    1.  one\n    2.  two\n", out.toString());
	}
}
