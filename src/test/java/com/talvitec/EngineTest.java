/*
 * JUnit tests that run the Engine with the program stubs/server on the example examples/model.xml.
 * They cover the inspector window's syntax check and reload jobs, the positions reported for parse
 * errors, stepping through successor states and answering queries, and falling back from a missing
 * local program to a server on a free port. doc loads the example through Prototype. engine gives
 * a fresh Engine the program path, the port and the connection mode.
 */
package com.talvitec;

import static org.junit.Assert.*;

import com.talvitec.engine.Engine;
import com.talvitec.gui.SystemInspector;
import com.talvitec.gui.verifier.Verification;
import com.talvitec.model.core2.Document;
import com.talvitec.model.system.SystemState;
import com.talvitec.util.ObservablePointer;

import java.io.File;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import javax.swing.*;

import org.junit.Test;

import unnamed.*;

/** The engine's jobs and rules against the stand-in. */
public class EngineTest {
	static Document doc() throws Exception {
		return new Prototype().a(new File("examples/model.xml").toURI().toURL());
	}

	static Engine engine(String program, int mode, int port) {
		Engine e = new Engine();
		e.setStringOption(program);
		e.setIntOption(port);
		e.setSecondIntOption(mode);
		return e;
	}

	@Test
	public void windowJobs() throws Exception {
		SystemInspector si = TestApp.start();
		JTextArea status = TestApp.field(si.verifier, "status");
		JTabbedPane tabs = TestApp.field(si, "tabs");
		TestApp.run(() -> si.a(new File("examples/model.xml").toURI().toURL()));
		si.engine.resetEngine();
		TestApp.run(() -> si.checkSyntaxAction.actionPerformed(null));
		assertTrue(status.getText().startsWith("Established direct connection to local server.\nEngine stand-in:"));
		// A job waits on this latch inside the inspector's executor. The status is checked while
		// the job is held, and the new system only after countDown.
		CountDownLatch hold = new CountDownLatch(1);
		si.executor.submit(() -> { hold.await(); return null; });
		LoadedModel old = si.getSystem();
		TestApp.edt(() -> { si.loadFromEditorAction.actionPerformed(null); return null; });
		// An empty job on the event thread lets the events queued by the load action run before
		// the status is read.
		TestApp.edt(() -> null);
		assertTrue(status.getText().endsWith("Disconnected.\n"));
		hold.countDown();
		TestApp.idle();
		// Once the held job ends and the application is idle, the load has replaced the system
		// object.
		assertNotSame(old, si.getSystem());

		Document d = (Document)((ObservablePointer)TestApp.field(si, "currentDocument")).a;
		// ":=" is the old assignment syntax, so the check records exactly one error on the
		// declaration node.
		TestApp.run(() -> { d.execute(new SetProperty(d, "declaration", "int x := 1;\nchan go;")); si.checkSyntaxAction.actionPerformed(null); });
		assertEquals(1, ((Vector)d.node("declaration").get("errors")).size());
		TestApp.run(() -> tabs.setSelectedIndex(1));
		// With errors present, switching tabs asks a question that is answered Yes, then shows a
		// message about syntax errors.
		TestApp.dialog("Yes");
		assertTrue(TestApp.dialog("OK").contains("syntax errors"));
		TestApp.later(() -> si.saveSystemAsAction.actionPerformed(null));
		// Saving to a temporary .xta path reports the same syntax errors.
		TestApp.dialog("Save", File.createTempFile("engine", ".xta").getPath());
		assertTrue(TestApp.dialog("OK").contains("syntax errors"));
		// Restoring valid syntax and checking again removes the errors property.
		TestApp.run(() -> { d.execute(new SetProperty(d, "declaration", "int x;\nchan go;")); si.checkSyntaxAction.actionPerformed(null); tabs.setSelectedIndex(0); });
		assertNull(d.node("declaration").get("errors"));
	}

	@Test
	public void errorPlaces() throws Exception {
		Document d = doc();
		// d.first is the first template and this node is its third child, reported below as path
		// 0/2.
		TreeElement tr = d.first.first.next.next;
		d.set("declaration", "int x;\nchan go;\nint y := 1;");
		tr.set("guard", "go < 3");
		tr.set("sync", "stop!");
		d.set("system", "system P1, Q#;");
		Vector<EngineError> v = new Vector<>();
		// With errors, parseModel returns null and fills v.
		assertNull(engine("stubs/server", EngineConnection.LOCAL, 0).parseModel(d, v));
		String s = "";
		for (EngineError f : v)
			s += f.path + " " + f.line + "," + f.column + "-" + f.lastLine + "," + f.lastColumn + " " + f.message + "\n";
		assertEquals("declaration 3,7-3,8 Old syntax ':=': use Tools > Convert syntax\n0/2/guard 1,1-1,2 wrong type: an int or a clock expected\n"
			+ "0/2/sync 1,1-1,4 unknown name stop\nsystem 1,13-1,13 bad token '#'\n", s);
	}

	@Test
	public void stepsAndQueries() throws Exception {
		Engine e = engine("stubs/server", EngineConnection.LOCAL, 0);
		Document d = doc();
		d.set("declaration", "int x, n = 2;\nchan req, go;");
		d.first.set("declaration", "clock c, u;");
		LoadedModel m = e.loadModel(d, new Vector());
		SystemState s = m.a_4;
		// The trace starts with the variable names, including P1's parameter id, followed by the
		// initial clock constraints.
		String t = Arrays.toString(m.variables) + Arrays.toString(s.constraints);
		// Steps while the current state has successors, requiring exactly one each time. After
		// each step it appends the values, sender, receiver and transition text of the state
		// reached.
		for (Vector n; !(n = e.query(m, s)).isEmpty(); t += "\n" + Arrays.toString(s.values) + s.sender + s.receiver + s.transition) {
			assertEquals(1, n.size());
			s = (SystemState)n.get(0);
		}
		assertTrue(t.startsWith("[x, n, P1.id][P1.c >= 0, P1.u >= 0, P1.c <= 5]\n"
			+ "[1, 2, 1]01P1: Idle -> Busy { x < 3; go!; x = x + id, c = 0 }  Q: Wait -> Wait { go? }\n[1, 2, 1]-1-1"));
		assertTrue(t.endsWith("[3, 2, 1]-1-1P1: Busy -> Idle"));
		Verification v = new Verification();
		String r = "";
		for (String q : new String[] {"E<> x == 3 and P1.Idle", "E<> x > 3", "A[] x <= 3", "A[] not deadlock"}) {
			// The search order flips before each query, so both orders are used, and the expected
			// answers are T, F, T, F.
			v.depthFirst = !v.depthFirst;
			r += e.verify(m, "", q, v);
		}
		assertEquals("TFTF", r);
		// A query naming an unknown location or variable must throw EngineException with this
		// message; fail runs only if verify returns.
		try { fail("" + e.verify(m, "", "E<> P1.y", v)); } catch (EngineException x) { assertEquals("unknown location or int y", x.getMessage()); }
	}

	@Test
	public void fallBackToServer() throws Exception {
		// Binding port 0 picks a free port, which is closed at once so the server can take it.
		ServerSocket f = new ServerSocket(0);
		int port = f.getLocalPort();
		f.close();
		Process server = new ProcessBuilder("stubs/server", "--port", "" + port).start();
		try {
			// The local program path does not exist, so LOCAL_OR_SERVER mode must connect to the
			// server on that port.
			Engine e = engine("no/such/engine", EngineConnection.LOCAL_OR_SERVER, port);
			// Polls up to 99 times, sleeping 200 ms after each failure, while the server starts.
			for (int i = 0; i < 99 && !e.backend.a(); i++) {
				try { e.getSecondOutput(); } catch (EngineException x) { Thread.sleep(200); }
			}
			assertEquals("EngineStub 1.0 (stand-in)", e.getSecondOutput());
			assertTrue(e.backend.isServer());
			assertNotNull(e.loadModel(doc(), new Vector()));
			// In LOCAL mode the same missing program has no fallback, so getFirstOutput must
			// throw.
			try { fail(engine("no/such/engine", EngineConnection.LOCAL, port).getFirstOutput()); }
			catch (EngineException x) { }
		} finally {
			// The server process is stopped whatever the test's outcome.
			server.destroy();
		}
	}
}
