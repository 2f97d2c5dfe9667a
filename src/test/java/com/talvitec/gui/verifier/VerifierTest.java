/*
 * Checks the Verifier tab on the example model with a .q file beside it; Q holds three queries,
 * the first with one comment line, the second with two, and the third incomplete. load copies the
 * model and writes m.q into a new temp directory, passes the model's URL to si.a inside
 * TestApp.run, and returns the window's verifier. press clicks every button with that text inside
 * the verifier and waits for idle, and marks joins the third string of each list entry.
 */
package com.talvitec.gui.verifier;

import static org.junit.Assert.*;

import com.talvitec.TestApp;
import com.talvitec.gui.SystemInspector;

import java.awt.Component;
import java.io.File;
import java.nio.file.*;
import java.util.*;

import javax.swing.*;

import org.junit.Test;

/** The Verifier tab: checks, search order, .q files, unsaved queries. */
public class VerifierTest {
	static final String Q = "//reach\nE<> P1.Busy\n\n//a\n//b\nE<> x > 5\n\nE<> (\n";
	SystemInspector si;
	Path dir;

	Verifier load() throws Exception {
		si = TestApp.start();
		dir = Files.createTempDirectory("v");
		Files.copy(Paths.get("examples/model.xml"), dir.resolve("m.xml"));
		Files.writeString(dir.resolve("m.q"), Q);
		TestApp.run(() -> si.a(dir.resolve("m.xml").toUri().toURL()));
		return si.verifier;
	}

	void press(Verifier v, String name) throws Exception {
		List<Component> all = new ArrayList<Component>();
		TestApp.collect(v, all);
		for (Component c : all) {
			if (c instanceof JButton && name.equals(((JButton)c).getText())) {
				TestApp.edt(() -> { ((JButton)c).doClick(); return null; });
			}
		}
		TestApp.idle();
	}

	static DefaultListModel<?> list(Verifier v) throws Exception {
		return TestApp.field(v, "queries");
	}

	String marks(Verifier v) throws Exception {
		String s = "";
		for (Object q : list(v).toArray()) {
			s += ((String[])q)[2];
		}
		return s;
	}

	@Test
	public void checkQueriesOfProject() throws Exception {
		Verifier v = load();
		press(v, "Check");
		// The marks follow list order: T for the satisfied reach query, F for x > 5, and E for the
		// incomplete third query, whose status line is still written.
		assertEquals("[T] [F] [E] ", marks(v));
		String s = ((JTextArea)TestApp.field(v, "status")).getText();
		assertTrue(s, s.contains("E<> P1.Busy: Property is satisfied.\nE<> x > 5: Property is not satisfied.\n") && s.contains("E<> (: "));
	}

	@Test
	public void searchOrder() throws Exception {
		Verifier v = load();
		JMenuBar bar = si.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			for (Component c : bar.getMenu(i).getMenuComponents()) {
				// Item 1 of every Search order submenu is clicked, and the verification must then
				// be depth first.
				if (c instanceof JMenu && ((JMenu)c).getText().equals("Search order")) {
					((JMenu)c).getItem(1).doClick();
				}
			}
		}
		assertTrue(((Verification)TestApp.field(v, "verification")).depthFirst);
	}

	@Test
	public void saveAndReadBack() throws Exception {
		Verifier v = load();
		String f = dir.resolve("n.q").toString();
		TestApp.later(() -> v.saveQueriesAsAction.actionPerformed(null));
		TestApp.dialog("Save", f);
		TestApp.idle();
		// Saving must write the queries back with comments and blank lines exactly as they were in
		// m.q.
		assertEquals(Q, Files.readString(Paths.get(f)));
	}

	@Test
	public void changedQueriesAsk() throws Exception {
		Verifier v = load();
		// Insert adds a fourth query, so New asks first; Cancel keeps all four, and Don't save
		// empties the list.
		press(v, "Insert");
		TestApp.later(() -> v.newQueriesAction.actionPerformed(null));
		assertEquals("The queries were not saved. Save them now?", TestApp.dialog("Cancel"));
		TestApp.idle();
		assertEquals(4, list(v).size());
		TestApp.later(() -> v.newQueriesAction.actionPerformed(null));
		TestApp.dialog("Don't save");
		TestApp.idle();
		assertEquals(0, list(v).size());
	}
}
