/*
 * Case-insensitive test of whether a path ends with an extension.
 */
package unnamed;

/**
 * File name helpers.
 */
public class FileNames {
	public static boolean hasExtension(String path, String extension) {
		return path.toLowerCase().endsWith(extension.toLowerCase());
	}
}
