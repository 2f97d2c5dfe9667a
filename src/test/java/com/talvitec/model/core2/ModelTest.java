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
		final StringBuilder s = new StringBuilder(d.a_3("declaration") + "|" + d.a_3("instantiation") + "|" + d.a_3("system"));
		for (TreeElement t = d.c; t != null; t = t.b_6) {
			s.append("\n" + t.a_3("name") + "(" + t.a_3("parameter") + ") " + t.a_3("declaration") + " init " + Template.stateName(((Template)t).initial()));
			for (TreeElement x = t.c; x != null; x = x.b_6) {
				s.append(Template.isTransition(x) ? "\n " + Template.stateName(((Template)t).location((String)x.a_3("source"))) + "->"
					+ Template.stateName(((Template)t).location((String)x.a_3("target"))) + " " + x.a_3("guard") + ";" + x.a_3("sync") + ";" + x.a_3("assign")
					: "\n " + Template.stateName(x) + " " + x.a_3("invariant"));
			}
		}
		return s.toString();
	}

	@Test
	public void filesRoundTrip() throws Exception {
		Document d = load("examples/model.xml");
		for (String ext : new String[] {".xml", ".xta"}) {
			File f = File.createTempFile("model", ext);
			d.a_13(f.getPath());
			Document back = load(f.getPath());
			assertEquals(shape(d), shape(back));
			if (ext.equals(".xml")) {
				assertEquals("140,20", back.a_11("P0").c.b_6.b_6.a_3("nails"));
				assertEquals(Integer.valueOf(220), back.a_11("P0").c.b_6.a_3("x"));
			}
		}
		File xta = File.createTempFile("comments", ".xta");
		java.nio.file.Files.write(xta.toPath(), ("// a process P() sketch, with its state and init\nint x;\n"
			+ "process A() {\n// the state we init in\nclock c;\nint y;\nstate S; init S;\n}\n"
			+ "process B() {\nstate T, // wait\nU {x <= 3}; /* system */ init T;\n"
			+ "trans T -> U { guard x < 5; }, // go\nU -> T;\n}\nsystem A, B;").getBytes());
		assertEquals("// a process P() sketch, with its state and init\nint x;||system A, B;\n"
			+ "A() // the state we init in\nclock c;\nint y; init S\n S null\nB()  init T\n T null\n U x <= 3"
			+ "\n T->U x < 5;null;null\n U->T null;null;null", shape(load(xta.getPath())));
		try {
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
		proto.a_2("#name").a(new EventAdapter() {
			public void a(PropertyNode node, Object was, Object is) {
				seen.add(is);
			}
		});
		Document d = proto.a(new File("examples/model.xml").toURI().toURL());
		assertEquals("<Untitled>", d.a_3("#name"));
		assertFalse(d.a("#name"));
		d.a_4("#name", "m.xml");
		assertEquals("#tree.caption", d.a_11("Q").a_2("declaration").a_3("#tree.label"));
		Document copy = (Document)d.clone();
		copy.a(new Prototype());
		copy.a_4("#name", "other");
		assertEquals("[m.xml]", seen.toString());
		assertEquals("m.xml", d.a_3("#name"));
		assertNull(copy.a_11("Q").a_2("declaration").a_3("#tree.label"));
	}

	@Test
	public void undoRedoAndConvert() throws Exception {
		Document d = load("examples/model.xml");
		Template p0 = d.a_11("P0");
		d.a(new SetProperty(p0, "name", "A"));
		d.a(new RemoveTemplate(d.a_11("Q")), new SetProperty(d, "declaration", "int y := 1;"));
		d.a(new ConvertSyntax());
		assertEquals("int y = 1;", d.a_3("declaration"));
		assertEquals(3, d.a_4);
		d.b_3();
		assertEquals("int y := 1;", d.a_3("declaration"));
		d.b_3();
		assertNotNull(d.a_11("Q"));
		assertNull(d.a_11("Q").b_6);
		d.b_3();
		assertEquals("P0", p0.a_3("name"));
		try {
			d.b_3();
			fail();
		} catch (NothingToUndoException e) {
		}
		d.c();
		assertEquals("A", p0.a_3("name"));
		d.a(new SetProperty(p0, "name", "B"));
		try {
			d.c();
			fail();
		} catch (NothingToRedoException e) {
		}
	}
}
