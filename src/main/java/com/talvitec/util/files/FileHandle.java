/*
 * Keeps the current file and one JFileChooser that starts in Main.currentDir and collects the
 * filters added through a. The open and save dialogs preselect the current file and replace it
 * only when approved, so a cancelled dialog leaves it as it was. The save variant appends a
 * default extension when the chosen name's extension belongs to no registered filter. The
 * remaining methods report the path, existence and writability, and open an output stream to the
 * file.
 */
package com.talvitec.util.files;

import com.talvitec.gui.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A file chosen by the user, with its filters. The dialogs are a JFileChooser in a modal JDialog.
 */
public class FileHandle {
	private JFrame frame;
	private JFileChooser chooser;
	private List<String> exts = new ArrayList<String>();
	private File file;

	public FileHandle(JFrame frame) {
		this.frame = frame;
		chooser = new JFileChooser(Main.currentDir);
	}

	public void a(String extensions, String description, boolean select) {
		FileNameExtensionFilter f = new FileNameExtensionFilter(description, extensions.split(","));
		// exts gathers the extensions of every filter added, and the save dialog checks names
		// against them.
		exts.addAll(Arrays.asList(f.getExtensions()));
		chooser.addChoosableFileFilter(f);
		if (select) {
			chooser.setFileFilter(f);
		}
	}

	public void a(String path) {
		file = path == null ? null : new File(path);
	}

	public void a_3() {
		file = null;
	}

	public boolean a_5(String title) {
		return choose(title, false);
	}

	public boolean a(String title, String extension) {
		if (!choose(title, true)) {
			return false;
		}
		String n = file.getName();
		// With filters for "xml": "model" has no dot, so the whole name is compared, fails, and
		// becomes "model.xml"; "a.xml" is kept.
		if (!exts.contains(n.substring(n.lastIndexOf('.') + 1))) {
			file = new File(file.getPath() + "." + extension);
		}
		return true;
	}

	private boolean choose(String title, boolean save) {
		chooser.setDialogTitle(title);
		chooser.setSelectedFile(file);
		if ((save ? chooser.showSaveDialog(frame) : chooser.showOpenDialog(frame)) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		file = chooser.getSelectedFile();
		return true;
	}

	public String c() {
		return file == null ? null : file.getPath();
	}

	public boolean b_2() {
		return file != null && file.exists();
	}

	public boolean c_2() {
		// A file not yet present counts as writable when its parent directory is.
		return file != null && (file.exists() ? file.canWrite() : file.getAbsoluteFile().getParentFile().canWrite());
	}

	public OutputStream a_7() throws IOException {
		return new FileOutputStream(file);
	}
}
