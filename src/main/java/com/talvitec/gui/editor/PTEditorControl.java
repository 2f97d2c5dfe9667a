package com.talvitec.gui.editor;

import com.talvitec.model.core2.Document;

import javax.swing.JComponent;

import unnamed.fs;

/**
 * The template canvas.
 */
public class PTEditorControl extends JComponent {
	public boolean a_4;
	/** The id of a location drawn as the current one (the simulator's), or null. */
	public String mark;

	public void a(Document d) {
	}

	public void a(fs template) {
	}

	public void a(String gesture, boolean selected) {
	}

	public void a() {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}

	public void a_3(float zoom) {
	}

	public void a(boolean grid) {
	}

	public void e() {
	}

	public void f() {
	}
}
