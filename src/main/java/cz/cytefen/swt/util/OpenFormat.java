/*
 * One FileDialog filter: its name and the pattern built from its suffixes.
 */
package cz.cytefen.swt.util;

import java.util.Arrays;
import java.util.stream.Collectors;

public class OpenFormat {

	public final String name;

	/**
	 * The FileDialog pattern, for example "*.png" or "*.jpg;*.jpeg".
	 */
	public final String suffixesString;

	/**
	 * @param suffixes with their dot, for example ".png"
	 */
	public OpenFormat(String name, String... suffixes) {
		this.name = name;
		this.suffixesString = Arrays.stream(suffixes).map(s -> "*" + s).collect(Collectors.joining(";"));
	}

}
