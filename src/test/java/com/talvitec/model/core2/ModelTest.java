/*
 * Tests the document model without the window: reading and writing .xml and .xta files, prototypes
 * with their listeners, and undo, redo and syntax conversion. load reads a file through a fresh
 * Prototype. shape flattens a document to text, one line per template and one per location or
 * transition, naming locations by Template.stateName, so two documents compare equal when their
 * structure and text fields match, whatever the file format.
 */
package com.talvitec.model.core2;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import unnamed.*;

public class ModelTest {
	static Document load(String path) throws Exception {
		return new Prototype().a(new File(path).toURI().toURL());
	}

	/** Templates, locations and transitions as one line of text each. */
	static String shape(Document d) {
		// The first line holds the declaration, instantiation and system texts joined by |; a
		// missing property prints as null.
		final StringBuilder s = new StringBuilder(d.get("declaration") + "|" + d.get("instantiation") + "|" + d.get("system"));
		for (TreeElement t = d.first; t != null; t = t.next) {
			s.append("\n" + t.get("name") + "(" + t.get("parameter") + ") " + t.get("declaration") + " init " + Template.stateName(((Template)t).initial()));
			for (TreeElement x = t.first; x != null; x = x.next) {
				// A transition prints its source and target looked up as locations and named, then
				// guard;sync;assign; any other child prints as a location with its invariant.
				s.append(Template.isTransition(x)
					? "\n " + Template.stateName(((Template)t).location((String)x.get("source"))) + "->"
					+ Template.stateName(((Template)t).location((String)x.get("target"))) + " " + x.get("guard") + ";" + x.get("sync") + ";" + x.get("assign")
					: "\n " + Template.stateName(x) + " " + x.get("invariant"));
			}
		}
		return s.toString();
	}

	@Test
	public void filesRoundTrip() throws Exception {
		Document d = load("examples/model.xml");
		// Both formats must keep the shape; layout such as nails and coordinates is checked for
		// .xml alone.
		for (String ext : new String[] {".xml", ".xta"}) {
			File f = File.createTempFile("model", ext);
			d.save(f.getPath());
			Document back = load(f.getPath());
			assertEquals(shape(d), shape(back));
			if (ext.equals(".xml")) {
				assertEquals("140,20", back.template("P0").first.next.next.get("nails"));
				assertEquals(Integer.valueOf(220), back.template("P0").first.next.get("x"));
			}
		}
		File xta = File.createTempFile("comments", ".xta");
		java.nio.file.Files.write(xta.toPath(), ("// a process P() sketch, with its state and init\nint x;\n"
			+ "process A() {\n// the state we init in\nclock c;\nint y;\nstate S; init S;\n}\n"
			+ "process B() {\nstate T, // wait\nU {x <= 3}; /* system */ init T;\n"
			+ "trans T -> U { guard x < 5; }, // go\nU -> T;\n}\nsystem A, B;").getBytes());
		// Comments that contain words such as process, state, init and system must not be read as
		// code: those before declarations stay in the declaration text, those among states and
		// transitions are dropped, and B's declaration ends up empty.
		assertEquals("// a process P() sketch, with its state and init\nint x;||system A, B;\n"
			+ "A() // the state we init in\nclock c;\nint y; init S\n S null\nB()  init T\n T null\n U x <= 3"
			+ "\n T->U x < 5;null;null\n U->T null;null;null", shape(load(xta.getPath())));
		try {
			// A model file of another kind fails with an IOException whose message names the
			// problem.
			load("pom.xml");
			fail();
		} catch (java.io.IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not a TALVITEC system"));
		}
	}

	@Test
	public void prototypesAndListeners() throws Exception {
		Prototype proto = new Prototype();
		proto.a(new Object[] {"#name", "<Untitled>", "#template/declaration:#tree.label", "#tree.caption"});
		final List<Object> seen = new ArrayList<Object>();
		proto.node("#name").addListener(new EventAdapter() {
			public void propertyChanged(PropertyNode node, Object was, Object is) {
				seen.add(is);
			}
		});
		Document d = proto.a(new File("examples/model.xml").toURI().toURL());
		assertEquals("<Untitled>", d.get("#name"));
		// d has no #name of its own, yet get returns the prototype's value.
		assertFalse(d.has("#name"));
		d.set("#name", "m.xml");
		assertEquals("#tree.caption", d.template("Q").node("declaration").get("#tree.label"));
		Document copy = (Document)d.clone();
		copy.reroot(new Prototype());
		copy.set("#name", "other");
		// The listener sits on the prototype's #name node and sees the set on d but not the one on
		// the copy rerooted onto an empty Prototype, whose own change also leaves d unchanged.
		assertEquals("[m.xml]", seen.toString());
		assertEquals("m.xml", d.get("#name"));
		assertNull(copy.template("Q").node("declaration").get("#tree.label"));
	}

	@Test
	public void undoRedoAndConvert() throws Exception {
		Document d = load("examples/model.xml");
		Template p0 = d.template("P0");
		d.execute(new SetProperty(p0, "name", "A"));
		// Two commands passed to one execute call form a single undo step: three execute calls
		// take exactly three undos, and the second undo brings Q back as the last template.
		d.execute(new RemoveTemplate(d.template("Q")), new SetProperty(d, "declaration", "int y := 1;"));
		d.execute(new ConvertSyntax());
		assertEquals("int y = 1;", d.get("declaration"));
		assertEquals(3, d.a_4);
		d.undo();
		assertEquals("int y := 1;", d.get("declaration"));
		d.undo();
		assertNotNull(d.template("Q"));
		assertNull(d.template("Q").next);
		d.undo();
		assertEquals("P0", p0.get("name"));
		// A fourth undo has nothing left and throws NothingToUndoException.
		try {
			d.undo();
			fail();
		} catch (NothingToUndoException e) {
		}
		d.redo();
		assertEquals("A", p0.get("name"));
		// A new command after a redo drops the rest of the redo history, so redo then throws
		// NothingToRedoException.
		d.execute(new SetProperty(p0, "name", "B"));
		try {
			d.redo();
			fail();
		} catch (NothingToRedoException e) {
		}
	}
}
