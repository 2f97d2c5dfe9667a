package com.talvitec.util.files;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFrame;

/**
 * A file chosen by the user, with its filters.
 */
public class FileHandle {
	public FileHandle(JFrame frame) {
	}

	public void a(String extensions, String description, boolean all) {
	}

	public void a(String path) {
	}

	public void a_3() {
	}

	public boolean a_5(String title) {
		return false;
	}

	public boolean a(String title, String extension) {
		return false;
	}

	public String c() {
		return null;
	}

	public boolean b_2() {
		return false;
	}

	public boolean c_2() {
		return false;
	}

	public OutputStream a_7() throws IOException {
		return null;
	}
}
