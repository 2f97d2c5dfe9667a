/*
 * Drives the template canvas with synthetic mouse events and editor calls, and checks the model
 * changes the tools make, zoom and snapping, painting, and PostScript export. canvas gets the
 * shared window, queues its a_4, waits for idle, and then picks up the editor, its control and the
 * document it edits. click dispatches one event on the event thread straight to the control, and
 * the tool-name variant selects that tool first, then sends a press and a release at the same
 * point.
 */
package com.talvitec.gui.editor;

import static com.talvitec.TestApp.*;
import static com.talvitec.gui.canvas.GraphicsElement.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import com.talvitec.gui.Main;
import com.talvitec.gui.SystemInspector;
import com.talvitec.model.core2.Document;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;

import javax.swing.*;

import org.junit.Test;

import unnamed.*;

public class CanvasTest {
	PTEditorTrimmer e;
	PTEditorControl c;
	Document d;

	void canvas() throws Exception {
		SystemInspector s = start();
		later(s::a_4);
		idle();
		e = field(s, "editor");
		c = field(e, "control");
		d = PTEditorTrimmer.getDocument(e);
	}

	void click(int id, int x, int y) throws Exception {
		edt(() -> {
			// Every event is a single left-button event at x, y with no modifiers.
			c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, BUTTON1));
			return null;
		});
	}

	void click(String tool, int x, int y) throws Exception {
		e.selectTool(tool, true);
		click(MOUSE_PRESSED, x, y);
		click(MOUSE_RELEASED, x, y);
	}

	@Test
	public void toolsUndoably() throws Exception {
		canvas();
		Template t = (Template)d.first;
		click("select-location-tool", 300, 100);
		TreeElement l = t.last();
		click("select-transition-tool", 100, 100);
		click("select-transition-tool", 300, 100);
		TreeElement tr = t.last();
		assertEquals("id1", tr.get("target"));
		// The nail tool on the transition stores the click point in nails as the text "x,y".
		click("select-nail-tool", 200, 101);
		assertEquals("200,101", tr.get("nails"));
		assertNull(c.hit(300, 113));
		// After Select, a press, drag and release moves the location from y 100 to 140.
		click("select-select-tool", 300, 100);
		click(MOUSE_PRESSED, 300, 100);
		click(MOUSE_DRAGGED, 320, 140);
		click(MOUSE_RELEASED, 320, 140);
		assertEquals(140, l.get("y"));
		// The double click opens a modal edit dialog, so it is queued; the loop then polls up to
		// ten million times until a showing dialog yields components, and the first text field
		// found there is set to the name.
		later(() -> c.dispatchEvent(new MouseEvent(c, MOUSE_CLICKED, 0, 0, 320, 140, 2, false, BUTTON1)));
		ArrayList<Component> k = new ArrayList<>();
		for (int i = 0; k.isEmpty() && i < 1e7; i++) {
			for (Window w : Window.getWindows()) {
				collect(w instanceof JDialog && w.isShowing() ? w : new JPanel(), k);
			}
		}
		((JTextField)k.stream().filter(x -> x instanceof JTextField).findFirst().get()).setText("Idle");
		dialog("OK");
		idle();
		assertEquals("Idle", l.get("name"));
		// Five undos take back, newest first, the rename, the move, the nail, the transition and
		// the location, after which t.first has no sibling.
		d.undo();
		d.undo();
		assertEquals(100, l.get("y"));
		d.undo();
		d.undo();
		d.undo();
		assertNull(t.first.next);
	}

	@Test
	public void zoomGridSnapDraw() throws Exception {
		canvas();
		e.actionA3(2f);
		e.actionD();
		int w = c.getWidth() - c.getPreferredSize().width, h = c.getHeight() - c.getPreferredSize().height;
		assertTrue(w >= 0 && h >= 0 && Math.min(w, h) < 2);
		e.actionA();
		e.setControlFlag(true);
		e.actionE();
		click("select-location-tool", 203, 259);
		e.actionF();
		e.actionF();
		click("select-location-tool", 203, 259);
		e.setControlFlag(false);
		TreeElement l = d.first.last();
		assertEquals(Arrays.asList(208, 200, 256), Arrays.asList(d.first.first.next.get("x"), l.get("x"), l.get("y")));
		click("select-location-tool", 150, 203);
		// Snapify moves the location placed at 150,203 to 152,200.
		start().snapifyAction.actionPerformed(null);
		assertArrayEquals(new int[] {152, 200}, PTEditorControl.xy(d.first.last()));
		BufferedImage im = new BufferedImage(300, 300, 1);
		// mark names the element painted in the selected colour; the location at 200,256 is id2,
		// and mark is cleared after painting so the shared control is left as it was.
		c.mark = "id2";
		c.paint(im.getGraphics());
		c.mark = null;
		assertEquals(STATE_FILL_COL.getRGB(), im.getRGB(100, 100));
		assertEquals(SELECTED_COL.getRGB(), im.getRGB(200, 256));
	}

	@Test
	public void saveTemplateAsPostScript() throws Exception {
		canvas();
		File f = File.createTempFile("template", ".eps");
		SystemInspector s = start();
		// Queued because the save chooser is modal; the path is typed in through the dialog
		// helper.
		later(() -> s.savetTemplateToPostScriptAction.actionPerformed(null));
		dialog("Save", f.getPath());
		idle();
		String eps = new String(java.nio.file.Files.readAllBytes(f.toPath()));
		// Passing eps as the assertion message shows the whole file if the check fails.
		assertTrue(eps, eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0\n%%Title: ") && eps.contains(" 12 c ") && eps.endsWith("%%EOF\n"));
	}
}
