/*
 * Holds a system as a tree: the global texts are properties of the document, and the templates are
 * its children, each holding locations and transitions. Every change goes through execute, which
 * applies a batch of commands, pushes it for undo, clears redo and raises the version; undo and
 * redo move whole batches between the two stacks. visit walks templates and property nodes depth
 * first, and resolve maps engine error paths back to elements or nodes. save picks the textual or
 * the XML form by file extension, and a clone starts with empty histories.
 */
package com.talvitec.model.core2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Stack;

import unnamed.NothingToRedoException;
import unnamed.PropertyNode;
import unnamed.FileNames;
import unnamed.Command;
import unnamed.NothingToUndoException;
import unnamed.Template;
import unnamed.TreeElement;
import unnamed.Prototype;
import unnamed.Visitor;

/**
 * A system: global texts ("declaration", "instantiation", "system") and its templates as children.
 * Every change goes through a command, which raises the version a_4 and can be undone.
 */
public class Document extends TreeElement {
	/**
	 * Keys of the document-level texts; EngineConnection sends them in this order as "X" records.
	 */
	public static final String[] TEXTS = {"declaration", "instantiation", "system"};

	/**
	 * Starts at 0 and goes up by one on each execute, undo or redo that runs; changed copies it
	 * into "#version".
	 */
	public int a_4;
	/** The live document this one was cloned from, or null; a save names only that one. */
	public Document original;
	/**
	 * Each entry is one batch, undone or redone as a unit; redo is filled only by undo.
	 */
	private Stack<Command[]> undo = new Stack<Command[]>(), redo = new Stack<Command[]>();

	public void execute(Command... commands) {
		// An empty batch makes no undo step, keeps the redo history and leaves the version
		// unchanged.
		if (commands.length > 0) {
			for (Command command : commands) {
				command.execute(this);
			}
			undo.push(commands);
			// A new change discards redo, since those batches were recorded against a state that
			// no longer holds.
			redo.clear();
			changed();
		}
	}

	public void undo() throws NothingToUndoException {
		if (undo.isEmpty()) {
			throw new NothingToUndoException();
		}
		Command[] commands = undo.pop();
		// Reverse order lets each command undo against the state it left behind: batch [A, B] is
		// undone as B, then A.
		for (int i = commands.length - 1; i >= 0; i--) {
			commands[i].undo(this);
		}
		redo.push(commands);
		changed();
	}

	public void redo() throws NothingToRedoException {
		if (redo.isEmpty()) {
			throw new NothingToRedoException();
		}
		Command[] commands = redo.pop();
		for (Command command : commands) {
			command.execute(this);
		}
		undo.push(commands);
		changed();
	}

	/** Raises the version and tells the listeners of "#version", such as the tree and the canvas. */
	private void changed() {
		a_4++;
		set("#version", Integer.valueOf(a_4));
	}

	public void visit(Visitor visitor) {
		visit(this, visitor);
	}

	/**
	 * Order of calls: a template is visited before its own nodes, then its children recurse, so
	 * the document's texts come first, then each template followed by its locations and
	 * transitions.
	 */
	private static void visit(Element e, Visitor visitor) {
		if (e instanceof Template) {
			visitor.visit((Template)e);
		}
		for (PropertyNode node : e.nodes()) {
			visitor.visit(node);
		}
		if (e instanceof TreeElement) {
			for (TreeElement k = ((TreeElement)e).first; k != null; k = k.next) {
				visit(k, visitor);
			}
		}
	}

	public Template newTemplate() {
		Template t = new Template();
		// The document's prototype must be a Prototype; setting both texts to "" gives the
		// template its own nodes for them.
		t.prototype = ((Prototype)prototype).template;
		t.set("parameter", "");
		t.set("declaration", "");
		return t;
	}

	public TreeElement lastTemplate() {
		return last();
	}

	public Template template(String name) {
		for (TreeElement k = first; k != null; k = k.next) {
			// name must not be null; the first template with an equal "name" wins, and null means
			// none.
			if (k instanceof Template && name.equals(k.get("name"))) {
				return (Template)k;
			}
		}
		return null;
	}

	/**
	 * Resolves an error path: child indices, then a property key, as in "declaration",
	 * "0/parameter" or "0/3/guard"; a path ending in an index names the element itself.
	 */
	public Element resolve(String path) {
		Element e = this;
		// For "0/3/guard": 0 picks the first template, 3 skips three siblings to reach its fourth
		// child, and "guard" returns that child's node.
		for (String s : path.split("/")) {
			if (s.length() > 0 && Character.isDigit(s.charAt(0))) {
				TreeElement k = e instanceof TreeElement ? ((TreeElement)e).first : null;
				for (int i = Integer.parseInt(s); k != null && i > 0; i--) {
					k = k.next;
				}
				// An index past the last child gives null rather than an element.
				if (k == null) {
					return null;
				}
				e = k;
			} else {
				// The first non-index segment ends the walk, and any later segments are ignored.
				return e.node(s);
			}
		}
		return e;
	}

	public void reroot(Prototype prototype) {
		root(prototype);
		for (TreeElement k = first; k != null; k = k.next) {
			k.root(prototype.template);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		Document copy = (Document)super.clone();
		copy.original = this;
		// Fresh stacks keep the copy's undo from replaying commands recorded on the original.
		copy.undo = new Stack<Command[]>();
		copy.redo = new Stack<Command[]>();
		return copy;
	}

	public void save(String path) throws IOException {
		PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
		try {
			if (FileNames.hasExtension(path, ".xta") || FileNames.hasExtension(path, ".ta")) {
				writeXta(out);
			} else {
				writeXml(out);
			}
		} finally {
			out.close();
		}
		// PrintWriter swallows IOExceptions, so write failures only show up through checkError
		// after closing.
		if (out.checkError()) {
			throw new IOException("Could not write " + path);
		}
	}

	private static String text(Element e, String key) {
		Object v = e.get(key);
		return v == null ? "" : v.toString();
	}

	private void writeXta(PrintWriter out) {
		out.println(text(this, "declaration"));
		for (TreeElement k = first; k != null; k = k.next) {
			// Every child must be a Template, or this cast fails.
			Template t = (Template)k;
			out.println("process " + text(t, "name") + "(" + text(t, "parameter") + ") {");
			out.println(text(t, "declaration"));
			String states = "", trans = "";
			for (TreeElement x = t.first; x != null; x = x.next) {
				if (Template.isTransition(x)) {
					String labels = "";
					for (String l : Template.LABELS) {
						if (text(x, l).trim().length() > 0) {
							labels += l + " " + text(x, l) + "; ";
						}
					}
					// The first entry begins a new indented line and later ones add a comma first,
					// so two locations give "state\n    a,\n    b;".
					trans += (trans.length() > 0 ? ",\n    " : "\n    ")
						+ Template.stateName(t.location(text(x, "source")))
						+ " -> " + Template.stateName(t.location(text(x, "target"))) + " { " + labels + "}";
				} else {
					String inv = text(x, "invariant").trim();
					states += (states.length() > 0 ? ",\n    " : "\n    ") + Template.stateName(x) + (inv.length() > 0 ? " { " + inv + " }" : "");
				}
			}
			out.println("state" + states + ";");
			if (t.initial() != null) {
				out.println("init " + Template.stateName(t.initial()) + ";");
			}
			if (trans.length() > 0) {
				out.println("trans" + trans + ";");
			}
			out.println("}");
		}
		out.println(text(this, "instantiation"));
		out.println(text(this, "system"));
	}

	private static String esc(String s) {
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void tag(PrintWriter out, String indent, String name, Element e, String key) {
		if (e.has(key)) {
			// Only properties set on the element itself are written, since has ignores the
			// prototype; the closing tag keeps only the first word, so "label kind=..." closes as
			// </label>.
			out.println(indent + "<" + name + ">" + esc(e.get(key).toString()) + "</" + name.split(" ")[0] + ">");
		}
	}

	private void writeXml(PrintWriter out) {
		out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		out.println("<nta>");
		tag(out, "  ", "declaration", this, "declaration");
		for (TreeElement k = first; k != null; k = k.next) {
			out.println("  <template>");
			tag(out, "    ", "name", k, "name");
			tag(out, "    ", "parameter", k, "parameter");
			tag(out, "    ", "declaration", k, "declaration");
			for (TreeElement x = k.first; x != null; x = x.next) {
				if (Template.isTransition(x)) {
					out.println("    <transition>");
					out.println("      <source ref=\"" + esc(text(x, "source")) + "\"/>");
					out.println("      <target ref=\"" + esc(text(x, "target")) + "\"/>");
					for (String l : Template.LABELS) {
						tag(out, "      ", "label kind=\"" + l + "\"", x, l);
					}
					for (int[] n : Template.nails(x)) {
						out.println("      <nail x=\"" + n[0] + "\" y=\"" + n[1] + "\"/>");
					}
					out.println("    </transition>");
				} else {
					out.println("    <location id=\"" + esc(text(x, "id")) + "\" x=\"" + text(x, "x") + "\" y=\"" + text(x, "y") + "\">");
					tag(out, "      ", "name", x, "name");
					tag(out, "      ", "label kind=\"invariant\"", x, "invariant");
					out.println("    </location>");
				}
			}
			// The init reference is written only when the template holds its own "init".
			if (k.has("init")) {
				out.println("    <init ref=\"" + esc(text(k, "init")) + "\"/>");
			}
			out.println("  </template>");
		}
		tag(out, "  ", "instantiation", this, "instantiation");
		tag(out, "  ", "system", this, "system");
		out.println("</nta>");
	}
}
