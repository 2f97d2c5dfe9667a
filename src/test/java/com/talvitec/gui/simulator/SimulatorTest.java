/*
 * Runs the Simulator on a small two-process system, written to a temp .xta file once per class: T
 * goes from A to B sending on a and setting x to 1, then from B to C, while U receives a at W. The
 * helpers reach the Simulator's private fields by name. press runs a named Action field through
 * TestApp.run, so queued work is done before it returns, and next resets and then takes one step.
 */
package com.talvitec.gui.simulator;

import static org.junit.Assert.*;

import com.talvitec.TestApp;
import com.talvitec.gui.SystemInspector;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.swing.*;
import org.junit.*;

/** The Simulator's jobs against the engine stand-in. */
public class SimulatorTest {
	static SystemInspector si;
	static Simulator s;

	@BeforeClass
	public static void load() throws Exception {
		si = TestApp.start();
		s = si.simulator;
		File f = File.createTempFile("sim", ".xta");
		Files.writeString(f.toPath(), "int x;chan a;process T(){clock c;state A{c<=5},B,C;init A;trans A->B{sync a!;assign x=1;},B->C;}"
			+ "process U(){state W;init W;trans W->W{sync a?;};}system T,U;");
		TestApp.run(() -> si.a(f.toURI().toURL()));
	}

	static <T> T field(Object o, String n) throws Exception {
		return TestApp.field(o, n);
	}

	static String text(String n) throws Exception {
		return field(s, n).toString();
	}

	static void press(String b) throws Exception {
		TestApp.run(() -> ((Action)field(s, b)).actionPerformed(null));
	}

	static void next() throws Exception {
		press("reset");
		press("next");
	}

	static void view(Action a, boolean on) throws Exception {
		// Each call gives the action a new JCheckBoxMenuItem, selected as on says, as the event
		// source.
		TestApp.run(() -> a.actionPerformed(new ActionEvent(new JCheckBoxMenuItem("", on), 0, null)));
	}

	@Test
	public void steps() throws Exception {
		next();
		assertEquals("[x = 1]", text("values"));
		// A second step takes B->C to C, where nothing is enabled; selecting trace entry 1 goes
		// back to the state after the first step, with B->C enabled.
		press("next");
		assertEquals("[]", text("enabled"));
		TestApp.run(() -> ((JList)field(s, "traceList")).setSelectedIndex(1));
		assertEquals("[x = 1]", text("values"));
		assertTrue(text("enabled").startsWith("[T: B -> C"));
		press("reset");
		assertEquals("[x = 0]", text("values"));
	}

	@Test
	public void processes() throws Exception {
		next();
		List c = field(s, "canvases");
		assertEquals("id1", field(c.get(0), "mark"));
		JTabbedPane p = field(si, "tabs");
		// The zoom action runs while tab 1 is selected, and the tab is switched back afterwards;
		// the second canvas must then hold zoom 2.
		TestApp.run(() -> { p.setSelectedIndex(1); si.zoomTo200Action.actionPerformed(null); p.setSelectedIndex(0); });
		assertEquals(2F, field(c.get(1), "zoom"), 0);
	}

	@Test
	public void views() throws Exception {
		press("reset");
		for (boolean on : new boolean[] {true, false}) {
			view(s.viewProcessesAction, !on);
			view(s.viewVariablesAction, !on);
			// Each pass sets the two panels opposite to the full-DBM view; with the full view on,
			// the clock list also holds the lower bound T.c >= 0.
			view(s.viewFullDBMAction, on);
			assertEquals(!on, ((Component)field(s, "processView")).isVisible());
			assertEquals(!on, ((Component)field(s, "variables")).isVisible());
			assertEquals(on ? "[T.c >= 0, T.c <= 5]" : "[T.c <= 5]", text("clocks"));
		}
	}

	@Test
	public void chart() throws Exception {
		next();
		JMSCLog m = field(s, "msc");
		// After one step the chart's preferred height is two and a half rows, and the arrow colour
		// is sampled at COLUMN, one and a half rows down.
		assertEquals(JMSCLog.ROW * 5 / 2, m.getPreferredSize().height);
		BufferedImage i = new BufferedImage(300, 99, 1);
		m.paint(i.getGraphics());
		assertEquals(JMSCLog.ARROW_COL.getRGB(), i.getRGB(JMSCLog.COLUMN, JMSCLog.ROW * 3 / 2));
	}
}
