/*
 * Accepts files whose extension matches a suffix case-insensitively, or every file when the suffix
 * is null or empty.
 */
package com.oblerio.maps;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 文件扩展名过滤类
 */
public class ExtensionFilter implements FilenameFilter {
	private String suffix;

	public ExtensionFilter(String suffix) {
		this.suffix = suffix;
	}

	@Override
	public boolean accept(File dir, String name) {
		if (suffix == null || suffix.length() == 0)
			return true;
		int index = name.lastIndexOf('.');
		// index > 0 rejects names without a dot and names starting with one; for example,
		// "city.MAP" matches "map".
		if (index > 0 && name.substring(index + 1).compareToIgnoreCase(suffix) == 0)
			return true;
		return false;
	}
}
