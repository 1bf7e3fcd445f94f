package com.ixvodex.busmon;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files with one extension.
 */
public class ExtensionFilter extends FileFilter {

	private String extension;
	private String description;

	/**
	 * @param extension - The file name ending, such as ".BMtrace"
	 * @param description - The text the chooser shows for this filter
	 */
	public ExtensionFilter(String extension, String description) {
		this.extension = extension.toLowerCase();
		this.description = description;
	}

	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
	}

	public String getDescription() {
		return description;
	}
}
