/*
 * Checks the main window as built at start: its menu bar and the action field behind each named
 * item, the tab titles, and the editor's split holding the problem table. Further tests cover
 * About and Help, dragging the tree pane out to its own window and back, the unsaved-changes
 * prompt on close, and whether GraphicsElement's static values survive release followed by
 * Settings.load. Every test uses the one window from TestApp.start.
 */
package com.talvitec.gui;

import static com.talvitec.TestApp.*;
import static org.junit.Assert.*;

import com.talvitec.gui.canvas.GraphicsElement;

import java.awt.*;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.*;

import org.junit.Test;

import unnamed.Settings;

public class WindowTest {
	@Test
	public void startBuildsMenusAndTabsFromXml() throws Exception {
		final SystemInspector si = start();
		assertTrue(si.getTitle().endsWith("TALVITEC"));
		String menus = "";
		int items = 0;
		for (MenuElement m : si.getJMenuBar().getSubElements()) {
			menus += ((JMenu)m).getText() + " ";
			for (Component c : ((JMenu)m).getMenuComponents()) {
				if (c instanceof JMenuItem && c.getName() != null) {
					JMenuItem i = (JMenuItem)c;
					// Each named item's action must be the very object held in the window field
					// named after the item plus "Action", so items map to fields by name.
					assertSame(i.getName(), field(si, i.getName() + "Action"), i.getAction());
					assertNotNull(i.getName(), i.getText());
					items++;
				}
			}
		}
		assertEquals("File Edit View Tools Simulator Queries Options Help ", menus);
		// Only items with a name are counted, so separators and unnamed items do not affect the
		// 43.
		assertEquals(43, items);
		JTabbedPane tabs = field(si, "tabs");
		assertEquals("Verifier", tabs.getTitleAt(2));
		assertEquals(3, tabs.getTabCount());
		Object editor = field(si, "editor");
		JSplitPane split = field(editor, "mainSplit");
		assertSame(field(editor, "problemTable"), ((JScrollPane)split.getBottomComponent()).getViewport().getView());
	}

	@Test
	public void helpAndAbout() throws Exception {
		final SystemInspector si = start();
		later(() -> si.aboutAction.actionPerformed(null));
		// About is queued because its dialog is modal; its message must contain Main's
		// release.version string.
		assertTrue(dialog("OK").contains(Main.getString("release.version")));
		edt(() -> { si.helpAction.actionPerformed(null); return null; });
		HelpBroker hb = field(si, "hb");
		assertTrue(hb.isDisplayed());
		assertEquals("top", hb.getCurrentID().id);
		// The help window is hidden again so that it does not stay open during later tests.
		edt(() -> { hb.setDisplayed(false); return null; });
	}

	@Test
	public void dragOutAndBack() throws Exception {
		final SystemInspector si = start();
		final Object editor = field(si, "editor");
		final Component tree = field(editor, "treePane");
		edt(() -> {
			List<Component> all = new ArrayList<Component>();
			collect((Container)editor, all);
			for (Component c : all) {
				// Every button labelled Drag out inside the editor is clicked; afterwards the tree
				// pane's window is no longer the main window.
				if (c instanceof JButton && "Drag out".equals(((JButton)c).getText())) {
					((JButton)c).doClick();
				}
			}
			return null;
		});
		final Window w = SwingUtilities.getWindowAncestor(tree);
		assertNotSame(si, w);
		assertTrue(w.isShowing());
		// A closing event on the separate window must put the tree pane back into the main window
		// and hide the separate one.
		edt(() -> { w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)); return null; });
		assertSame(si, SwingUtilities.getWindowAncestor(tree));
		assertFalse(w.isShowing());
	}

	@Test
	public void closeAsksFirstAndCancelStays() throws Exception {
		final SystemInspector si = start();
		// Adding a template makes an unsaved change, so the queued close event raises the save
		// prompt, and Cancel must leave the window showing.
		edt(() -> { si.addTemplateAction.actionPerformed(null); return null; });
		later(() -> si.dispatchEvent(new WindowEvent(si, WindowEvent.WINDOW_CLOSING)));
		assertTrue(dialog("Cancel").contains("not saved"));
		idle();
		assertTrue(si.isShowing());
		// New with Don't save clears the change, so later tests do not meet the same prompt.
		later(() -> si.newSystemAction.actionPerformed(null));
		dialog("Don't save");
		idle();
	}

	@Test
	public void settingsSurviveSaveAndLoad() throws Exception {
		int r = GraphicsElement.STATE_RADIUS;
		Color c = GraphicsElement.STATE_FILL_COL;
		// The changed values are passed through release and the fields are then reset, so the
		// asserts after Settings.load can pass only if load brings the changed values back.
		GraphicsElement.STATE_RADIUS = r + 5;
		GraphicsElement.STATE_FILL_COL = Color.red;
		GraphicsElement.release();
		GraphicsElement.STATE_RADIUS = r;
		GraphicsElement.STATE_FILL_COL = c;
		Settings.load(GraphicsElement.class, "graphics");
		assertEquals(r + 5, GraphicsElement.STATE_RADIUS);
		assertEquals(Color.red, GraphicsElement.STATE_FILL_COL);
		// The original values are set and released again, so later tests see them and not red or
		// the larger radius.
		GraphicsElement.STATE_RADIUS = r;
		GraphicsElement.STATE_FILL_COL = c;
		GraphicsElement.release();
	}
}
