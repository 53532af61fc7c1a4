/*
 * A list row describing one text split rule: a display name, the separator characters, an enabled
 * flag and a domain flag. getReg turns the separator characters into a regular-expression
 * character class. The row's description and spoken text show the enabled state and the
 * separators. PROPERTY_FILTER limits fastjson serialization to name, seperator and valid, so
 * domain is never written out.
 */
package com.elvator.editor;

import android.content.Context;

import com.alibaba.fastjson.serializer.PropertyFilter;

import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;

import java.util.regex.Pattern;

public class SplitMode extends CommonListItem {
	public static final PropertyFilter PROPERTY_FILTER = new PropertyFilter() {
		@Override
		public boolean apply(Object obj, String name, Object value) {
			return Pattern.matches("^(name|seperator|valid)$", name); //$NON-NLS-1$
		}
	};
	private String name;
	private boolean domain;
	private String seperator; //$NON-NLS-1$
	private boolean valid = true;

	public SplitMode() {
	}
	
	public SplitMode(String name, String sep, boolean domain) {
		this.name = name;
		this.seperator = sep;
		this.domain = domain;
	}
	
	
	@Override
	protected String getDescription() {
		return DeviceUtil.context.getString(this.valid ? R.string.enabled :
				R.string.not_enabled) + "  " + this.seperator; //$NON-NLS-1$
	}

	@Override
	protected String getItem() {
		return this.name;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Adds a newline to the separators if missing, escapes regex metacharacters and wraps
	 * everything in brackets. For example, the separators ",." become ",." plus a newline, the dot
	 * becomes "\.", and the result is "[,\.]" with the newline inside the brackets. The backslash
	 * comes first in the list so the backslashes added for later characters are not escaped again.
	 */
	public String getReg() {
		String sep = this.seperator; //$NON-NLS-1$
		if (!sep.contains("\n")) { //$NON-NLS-1$
			sep = sep + "\n"; //$NON-NLS-1$
		}
		String[] regs = new String[] { "\\", "$", "(", ")", "*", "+", "-", ".", "[", "]", "?", "^", "{", "}", "|" }; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$//$NON-NLS-9$//$NON-NLS-10$//$NON-NLS-11$//$NON-NLS-12$//$NON-NLS-13$//$NON-NLS-14$//$NON-NLS-15$
		for (String str : regs) {
			if (sep.contains(str)) {
				sep = sep.replace(str, "\\" + str); //$NON-NLS-1$
			}
		}
		sep = "[" + sep + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		return sep;
	}

	public String getSeperator() {
		return this.seperator;
	}

	@Override
	protected String getSpeakString() {
		Context ctx = DeviceUtil.context;
		StringBuilder sb = new StringBuilder();
		sb.append(this.name);
		sb.append(",");
		sb.append(ctx.getString(this.valid ? R.string.enabled : R.string.disabled));
		sb.append(",");
		// Each separator character is replaced by the name DeviceUtil.getCharName gives it, and
		// the names are appended with no delimiter between them.
		for (int i = 0; i < this.seperator.length(); ++i) {
			char ch = this.seperator.charAt(i);
			String str = DeviceUtil.getCharName(DeviceUtil.context, ch);
			sb.append(str);
		}
		return sb.toString();
	}

	public boolean isDomain() {
		return this.domain;
	}

	public boolean isValid() {
		return this.valid;
	}

	public void setDomain(boolean domain) {
		this.domain = domain;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSeperator(String seperator) {
		this.seperator = seperator;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
