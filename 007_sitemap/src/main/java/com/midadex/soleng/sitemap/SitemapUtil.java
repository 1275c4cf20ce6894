package com.midadex.soleng.sitemap;

import java.io.File;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * File and path helpers for the sitemap generator.
 */
public class SitemapUtil {
	/** The logger object. */
	private static final Logger log = Logger.getLogger(SitemapUtil.class.getName());

	/** The prefixes that SitemapMain gives the link files it writes. */
	private static final String GENERATED_PREFIXES = "(" + SitemapConfig.DETAIL_PAGE_PREFIX + "|"
		+ SitemapConfig.NAVIGATION_PAGE_PREFIX + "|" + SitemapConfig.SEARCH_TERM_PAGE_PREFIX + "|"
		+ SitemapConfig.STATIC_PAGE_PREFIX + ")";

	private SitemapUtil() {
	}

	/**
	 * Returns the absolute directory of the given file, ending with a separator, so that
	 * relative paths can be appended to it directly.
	 *
	 * @param file path of a file, absolute or relative to the working directory
	 * @return the absolute directory of the file, with a trailing separator
	 */
	public static String getAbsolutePath(String file) {
		// getAbsoluteFile first, so a bare name like "index.xml" gets the working directory as
		// parent instead of null.
		File parent = new File(file).getAbsoluteFile().getParentFile();
		String dir = parent.getPath();
		// A root directory already ends with a separator; this avoids doubling it.
		return dir.endsWith(File.separator) ? dir : dir + File.separator;
	}

	/**
	 * Removes the output of an earlier run from the index file's directory: the index file
	 * itself and the link files named prefix + number + the index file's extension. Other
	 * files are left alone. The directory is created when it does not exist.
	 *
	 * @param absPath the path prefixed to a relative index file (ends with a separator)
	 * @param indexFile the relative or absolute path of the index file
	 */
	public static void clearParentDir(String absPath, String indexFile) {
		File index = new File(indexFile);
		// absPath applies only to relative index paths; with a null absPath the path resolves
		// against the working directory.
		if (!index.isAbsolute() && absPath != null) {
			index = new File(absPath + indexFile);
		}
		File dir = index.getAbsoluteFile().getParentFile();
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				log.warning("Could not create the sitemap output directory " + dir);
			}
			// A newly created directory is empty, so there is nothing to delete.
			return;
		}
		// The extension is quoted so its dot matches only a dot: for "out/index.xml", prefix +
		// "7.xml" matches, but prefix + ".xml" (no number) and "keep.txt" do not.
		Pattern generated = Pattern.compile(GENERATED_PREFIXES + "\\d+" + Pattern.quote(getFileExt(indexFile)));
		File[] files = dir.listFiles();
		// listFiles gives null on an I/O error; nothing is deleted then.
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Only plain files are deleted, even when a directory's name matches.
			if (f.isFile() && (f.getName().equals(index.getName()) || generated.matcher(f.getName()).matches())) {
				if (!f.delete()) {
					log.warning("Could not delete the old sitemap file " + f);
				}
			}
		}
	}

	/**
	 * Returns the extension of the file name, including the dot (".xml"), or "" when the name
	 * has none.
	 *
	 * @param path a file path
	 * @return the extension with its dot, or ""
	 */
	public static String getFileExt(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 so a name starting with its only dot (".profile") has no extension; "a/b.tar.gz"
		// gives ".gz".
		return dot > 0 ? name.substring(dot) : "";
	}

	/**
	 * Returns the directory part of the path, ending with a separator ("../sitemap/" for
	 * "../sitemap/index.xml"), or "" when the path names no directory.
	 *
	 * @param path a file path
	 * @return the directory with a trailing separator, or ""
	 */
	public static String getFilePath(String path) {
		// getParent is null for a bare name like "index.xml".
		String parent = new File(path).getParent();
		if (parent == null) {
			return "";
		}
		return parent.endsWith(File.separator) ? parent : parent + File.separator;
	}
}
