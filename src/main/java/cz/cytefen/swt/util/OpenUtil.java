/*
 * Helpers for SWT FileDialog filters and paths, plus post-processing of the chosen save path.
 * applyFormats turns format name and suffix pairs into parallel filter-name and extension arrays
 * and can preselect the filter for a suffix. setPath and setFolderPathOnly split a path with
 * PathUtil into folder and file name. checkSuffix reconciles the suffix the user typed with the
 * filter chosen in the dialog, asking when they differ. getOpenDialogFilterExtensions builds
 * extension patterns grouped by a key function.
 */
package cz.cytefen.swt.util;

import cz.cytefen.file.PathUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class OpenUtil {

	/**
	 * Apply formats to filterNames and filterExtensions.
	 */
	public static void applyFormats(FileDialog fd, OpenFormat... formats) {
		applyFormats(fd, null, formats);
	}

	/**
	 * Apply formats to filterNames and filterExtensions.
	 * 
	 * @param suffix at active index (use null to ignore this)
	 */
	public static void applyFormats(FileDialog fd, String suffix, OpenFormat... formats) {
		// Both lists stay parallel: index i of each comes from the same format, as FileDialog
		// pairs names and extensions by index.
		List<String> namesList = new ArrayList<>();
		List<String> extensionsList = new ArrayList<>();
		for (OpenFormat openFormat : formats) {
			namesList.add(openFormat.name);
			extensionsList.add(openFormat.suffixesString);
		}
		fd.setFilterNames(namesList.toArray(new String[namesList.size()]));
		fd.setFilterExtensions(extensionsList.toArray(new String[extensionsList.size()]));
		if (suffix != null) {
			// Only an extension string exactly equal to "*" + suffix matches, so a combined
			// pattern with several suffixes is never preselected.
			String searchSuffix = "*" + suffix;
			for (int i = 0; i < extensionsList.size(); i++) {
				String extension = extensionsList.get(i);
				if (searchSuffix.equals(extension)) {
					fd.setFilterIndex(i);
					// The first matching filter wins.
					break;
				}
			}
		}
	}

	/**
	 * Set filterPath and fileName to FileDialog. Set null to path to do nothing.
	 */
	public static void setPath(FileDialog fd, final String path) {
		if (path != null) {
			// Element 0 is used as the folder and element 1 as the file name.
			String[] fullPath = PathUtil.parseFullPath(path);
			fd.setFilterPath(fullPath[0]);
			fd.setFileName(fullPath[1]);
		}
	}

	/**
	 * Set only folder path
	 */
	public static void setFolderPathOnly(FileDialog fd, final String path) {
		if (path != null) {
			String[] fullPath = PathUtil.parseFullPath(path);
			fd.setFilterPath(fullPath[0]);
		}
	}

	/**
	 * Add the suffix from selected filter to savePath if there is no suffix, or ask the user whether to use it
	 * if the suffix differs from the selected filter.
	 * 
	 * @return the path to save to, or null when the user cancelled
	 */
	public static String checkSuffix(FileDialog fd, String savePath, Shell shell) {
		// This reads the filter chosen in the dialog, so it is meant to run after the dialog has
		// closed.
		int filterIndex = fd.getFilterIndex();
		if (filterIndex == -1) {
			//select filter or we miss parameters
			return savePath;
		}
		String[] filterExtensions = fd.getFilterExtensions();
		String dialogExtension = filterExtensions[filterIndex];
		// A filter with several patterns gives no single suffix to enforce, so the path is
		// returned unchanged.
		if (dialogExtension.contains(";")) {
			return savePath; //multiple matches -> cancel
		}
		// Element 0 is the path without its suffix and element 1 the suffix, compared with "" to
		// detect a missing suffix.
		String[] fullPathSuffix = PathUtil.parseFullPathSuffix(savePath);
		String suffix = fullPathSuffix[1];
		String[] dialogSuffParsing = PathUtil.parseFullPathSuffix(dialogExtension);
		String dialogSuffix = dialogSuffParsing[1];
		// A path typed without a suffix gets the selected filter's suffix appended, with no
		// prompt.
		if ("".equals(suffix)) {
			return fullPathSuffix[0] + dialogSuffix;
		}
		// The comparison is case-sensitive, so a suffix differing from the filter only in case
		// also triggers the question.
		if (("*" + suffix).equals(dialogExtension) == false) {
			MessageBox messageBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_WARNING);
			messageBox.setMessage("You filtered for '" + dialogExtension + "' but saving as '" + suffix + "'.\nDo you want to rather use '" + dialogSuffix + "' extension?");
			// Yes swaps in the filter's suffix, Cancel returns null, and No keeps the path as
			// typed.
			int result = messageBox.open();
			if (result == SWT.YES) {
				return fullPathSuffix[0] + dialogSuffix;
			} else if (result == SWT.CANCEL) {
				return null;
			}
		}
		return savePath;
	}

	/**
	 * groupKey can use grouping of file types, return null for own group
	 */
	public static String[] getOpenDialogFilterExtensions(Collection<String> suffixes, boolean addAllFormatsItem, boolean addUppercaseVariants, Function<String, String> groupKey) {
		// A null key is replaced by a random UUID, so each ungrouped suffix forms its own group;
		// sets drop duplicate suffixes within a group.
		Collection<Set<String>> groups = suffixes.stream().collect(Collectors.groupingBy(s -> {
			String key = groupKey.apply(s);
			// null group is handled individually
			return key != null ? key : UUID.randomUUID().toString();
		}, Collectors.toSet())).values();

		List<String> result = new ArrayList<>();
		// The combined entry comes first and lists every suffix in the collection's iteration
		// order, duplicates included.
		if (addAllFormatsItem) {
			StringBuilder sb = new StringBuilder();
			for (String supportedSuffix : suffixes) {
				if (sb.length() > 0) {
					sb.append(";");
				}
				// Example: suffixes ".png" and ".jpg" with uppercase variants give
				// "*.png;*.PNG;*.jpg;*.JPG".
				sb.append("*" + supportedSuffix + (addUppercaseVariants ? (";*" + supportedSuffix.toUpperCase()) : ""));
			}
			result.add(sb.toString());
		}
		// Group order and pattern order inside a group come from hash-based collections and are
		// therefore unspecified.
		for (Set<String> group : groups) {
			// A copy is filled so uppercase variants can be added while iterating the original
			// group.
			Set<String> set = new HashSet<>(group);
			if (addUppercaseVariants) {
				for (String string : group) {
					set.add(string.toUpperCase());
				}
			}
			String groupFormat = set.stream().map(s -> "*" + s).collect(Collectors.joining(";"));
			result.add(groupFormat);
		}
		return result.toArray(new String[result.size()]);
	}

}
