/*
 * Builds a Document from a system file. The document's prototype is set to this object, every key
 * in Document.TEXTS starts as an empty text, and the file is then parsed as XML with an nta root
 * or, for .xta and .ta names, as the textual format. Both readers create templates whose locations
 * and transitions become TreeElement children, appended in file order and linked by location ids.
 * a(Object[]) fills defaults into this prototype or its template prototype from alternating key
 * and value entries.
 */
package unnamed;

import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Element;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The prototype root of a system, and its loader: load(URL) reads a system file (XML, or the textual
 * format for .xta and .ta) into a new Document whose prototype is this one.
 */
public class Prototype extends Element {
	/**
	 * The prototype that Template.b passes to root for the templates of documents whose prototype
	 * is this object.
	 */
	public Element template = new Element();

	/** Sets defaults from key/value pairs: "#template/" addresses the template prototype, ':' a node. */
	public void a(Object[] props) {
		// The condition i + 1 < length stops at a key that has no value, so the last entry of an
		// odd-length array is ignored.
		for (int i = 0; i + 1 < props.length; i += 2) {
			String key = (String)props[i];
			Element e = this;
			if (key.startsWith("#template/")) {
				e = template;
				key = key.substring("#template/".length());
			}
			// Every segment before the last names a node walked from e, and the last segment is
			// the property that gets set; "a:b:c" sets c on node b of node a.
			String[] path = key.split(":");
			for (int j = 0; j < path.length - 1; j++) {
				e = e.node(path[j]);
			}
			e.set(path[path.length - 1], props[i + 1]);
		}
	}

	public Document a(URL url) throws IOException {
		Document d = new Document();
		d.prototype = this;
		// Every text key exists even when the file omits it, and setText in the textual reader
		// leaves blank texts at this empty value.
		for (String text : Document.TEXTS) {
			d.set(text, "");
		}
		InputStream in = url.openStream();
		try {
			// The format is chosen from the file name's extension alone, never from the content.
			if (FileNames.hasExtension(url.getFile(), ".xta") || FileNames.hasExtension(url.getFile(), ".ta")) {
				readXta(d, new String(in.readAllBytes(), "UTF-8"));
			} else {
				readXml(d, in);
			}
		} catch (IOException e) {
			// I/O errors pass through unchanged, so a failed read is not reported as a bad format.
			throw e;
		} catch (Exception e) {
			// Any other failure becomes an IOException that names the file and keeps the cause.
			// Examples are an XML parse error, unbalanced brackets, a missing process or a
			// non-numeric coordinate.
			throw new IOException(url.getFile() + " is not a TALVITEC system: " + e.getMessage(), e);
		} finally {
			// Closes the stream on every path, including failures.
			in.close();
		}
		return d;
	}

	/**
	 * Keeps only element children and skips the text, whitespace and comment nodes between tags.
	 */
	private static List<org.w3c.dom.Element> children(Node n) {
		List<org.w3c.dom.Element> list = new ArrayList<org.w3c.dom.Element>();
		NodeList l = n.getChildNodes();
		for (int i = 0; i < l.getLength(); i++) {
			if (l.item(i) instanceof org.w3c.dom.Element) {
				list.add((org.w3c.dom.Element)l.item(i));
			}
		}
		return list;
	}

	private static Integer number(org.w3c.dom.Element x, String attribute) {
		String s = x.getAttribute(attribute);
		// A missing attribute reads as an empty string and becomes 0. A non-numeric value throws
		// NumberFormatException, which load turns into an IOException.
		return Integer.valueOf(s.length() == 0 ? "0" : s);
	}

	private static void readXml(Document d, InputStream in) throws Exception {
		org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		if (!root.getTagName().equals("nta")) {
			throw new IllegalArgumentException("the root element is <" + root.getTagName() + ">, not <nta>");
		}
		for (org.w3c.dom.Element x : children(root)) {
			if (x.getTagName().equals("template")) {
				Template t = d.newTemplate();
				for (org.w3c.dom.Element y : children(x)) {
					String tag = y.getTagName();
					if (tag.equals("location")) {
						TreeElement l = new TreeElement();
						l.set("id", y.getAttribute("id"));
						l.set("x", number(y, "x"));
						l.set("y", number(y, "y"));
						for (org.w3c.dom.Element z : children(y)) {
							// A name child is stored under "name". Any other child is stored under
							// its kind attribute, so kind="invariant" sets "invariant".
							l.set(z.getTagName().equals("name") ? "name" : z.getAttribute("kind"), z.getTextContent());
						}
						// Appending after last keeps file order; last walks the whole list, so
						// each append costs one step per existing child.
						t.insert(t.last(), l);
					} else if (tag.equals("transition")) {
						TreeElement tr = new TreeElement();
						String nails = "";
						for (org.w3c.dom.Element z : children(y)) {
							if (z.getTagName().equals("nail")) {
								// Each nail adds "x,y " to the text, so two nails give "10,20
								// 30,40" after trim, the form Template.nails parses.
								nails += number(z, "x") + "," + number(z, "y") + " ";
							} else if (z.getTagName().equals("label")) {
								tr.set(z.getAttribute("kind"), z.getTextContent());
							} else {
								// Any other child, such as source or target, stores its ref
								// attribute, which holds a location id.
								tr.set(z.getTagName(), z.getAttribute("ref"));
							}
						}
						if (nails.length() > 0) {
							tr.set("nails", nails.trim());
						}
						t.insert(t.last(), tr);
					} else if (tag.equals("init")) {
						t.set("init", y.getAttribute("ref"));
					} else {
						// Any other template child stores its text content under its tag name.
						t.set(tag, y.getTextContent());
					}
				}
				d.insert(d.last(), t);
			} else {
				// Top-level children other than templates become document properties named by
				// their tag.
				d.set(x.getTagName(), x.getTextContent());
			}
		}
	}

	/** Index just past the bracket that closes the one at i. */
	private static int close(String s, int i) {
		// depth counts opening and closing brackets of both kinds, and i must point at an opening
		// one. For "f(a(b))" with i = 1, depth rises to 2 at index 3 and falls back to 0 at index
		// 6, so 7 is returned.
		int depth = 0;
		for (; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '{' || ch == '(') {
				depth++;
			} else if ((ch == '}' || ch == ')') && --depth == 0) {
				return i + 1;
			}
		}
		// Reaching the end of the text without closing throws, and load reports this as a bad
		// file.
		throw new IllegalArgumentException("unbalanced brackets");
	}

	/** Splits at sep outside brackets. */
	private static List<String> split(String s, char sep) {
		List<String> list = new ArrayList<String>();
		// Separators inside brackets are skipped, so "a, f(b, c)" split at ',' gives "a" and "f(b,
		// c)". Pieces are trimmed, and an empty input gives one empty piece.
		int depth = 0, start = 0;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			depth += ch == '{' || ch == '(' ? 1 : ch == '}' || ch == ')' ? -1 : 0;
			if (ch == sep && depth == 0) {
				list.add(s.substring(start, i).trim());
				start = i + 1;
			}
		}
		list.add(s.substring(start).trim());
		return list;
	}

	/**
	 * Captures the process name, and the match ends just after the opening parenthesis.
	 */
	private static final Pattern PROCESS = Pattern.compile("\\bprocess\\s+(\\w+)\\s*\\(");
	private static final Pattern SECTION = Pattern.compile("\\b(state|init|trans)\\b");
	/**
	 * Matches source -> target followed by an optional braced label block; DOTALL lets that block
	 * span lines.
	 */
	private static final Pattern EDGE = Pattern.compile("(\\w+)\\s*->\\s*(\\w+)\\s*(\\{.*\\})?", Pattern.DOTALL);
	/**
	 * Matches a state name with an optional braced invariant, and group 3 holds the invariant
	 * without its braces.
	 */
	private static final Pattern STATE = Pattern.compile("(\\w+)\\s*(\\{(.*)\\})?", Pattern.DOTALL);
	private static final Pattern COMMENT = Pattern.compile("//[^\n]*|/\\*(?s:.*?)\\*/");

	/** The text with its comments blanked out, so that keywords and brackets are found in the code alone. */
	private static String code(String s) {
		Matcher c = COMMENT.matcher(s);
		StringBuffer b = new StringBuffer();
		while (c.find()) {
			// Every comment character except a newline becomes a space. The result therefore keeps
			// the input's length and line breaks, and offsets found in it also index the original
			// text.
			c.appendReplacement(b, c.group().replaceAll("[^\n]", " "));
		}
		c.appendTail(b);
		return b.toString();
	}

	private static void readXta(Document d, String s) {
		// Keywords and brackets are searched in the blanked code, while stored texts are cut from
		// s at the same offsets, so those texts keep their comments.
		String code = code(s);
		Matcher p = PROCESS.matcher(code);
		int end = 0;
		// Each search restarts after the previous process body, so the word process inside a body
		// is not matched.
		while (p.find(end)) {
			// Only on the first match is the text before "process" stored as the global
			// declaration.
			if (end == 0) {
				setText(d, "declaration", s.substring(0, p.start()));
			}
			Template t = d.newTemplate();
			t.set("name", p.group(1));
			// p.end() - 1 is the '(' just matched, and params lies just past its closing ')', so
			// the parameter text is what lies between them.
			int params = close(code, p.end() - 1);
			setText(t, "parameter", s.substring(p.end(), params - 1));
			// The body starts at the first '{' after the parameters. If there is none, open is -1
			// and close throws.
			int open = code.indexOf('{', params);
			end = close(code, open);
			String body = s.substring(open + 1, end - 1);
			String bodyCode = code.substring(open + 1, end - 1);
			Matcher sec = SECTION.matcher(bodyCode);
			// at ends as the start of the earliest section keyword, or the body's length when
			// there is none; the text before it becomes the template's declaration.
			int at = body.length();
			List<String[]> sections = new ArrayList<String[]>();
			while (sec.find()) {
				at = Math.min(at, sec.start());
				// The state and init sections end at the next ';', while trans runs to the end of
				// the body.
				int stop = sec.group(1).equals("trans") ? body.length() : bodyCode.indexOf(';', sec.end());
				sections.add(new String[] {sec.group(1), bodyCode.substring(sec.end(), stop).trim()});
				// The search resumes after the section, so the words state or init inside a
				// section are not read as new sections. After trans the region is empty and the
				// loop ends.
				sec.region(Math.min(stop + 1, body.length()), body.length());
			}
			setText(t, "declaration", body.substring(0, at));
			for (String[] section : sections) {
				if (section[0].equals("state")) {
					int i = 0;
					for (String st : split(section[1], ',')) {
						Matcher mt = STATE.matcher(st);
						if (mt.matches()) {
							TreeElement l = new TreeElement();
							// Locations get ids id0, id1, and so on, in the order of the entries
							// that match, and are laid out four per row 150 apart. The sixth (i =
							// 5) goes to x = 50 + 150 * 1 = 200 and y = 50 + 150 * 1 = 200.
							l.set("id", "id" + i);
							l.set("name", mt.group(1));
							l.set("x", Integer.valueOf(50 + 150 * (i % 4)));
							l.set("y", Integer.valueOf(50 + 150 * (i / 4)));
							if (mt.group(3) != null) {
								l.set("invariant", mt.group(3).trim());
							}
							t.insert(t.last(), l);
							i++;
						}
					}
				} else if (section[0].equals("init")) {
					// idOf turns the state name into that location's id. When init comes before
					// state in the body, no location exists yet and the name is stored as it is.
					t.set("init", idOf(t, section[1]));
				} else {
					// Drops the trailing ';' so the last edge still matches EDGE.
					String trans = section[1].endsWith(";") ? section[1].substring(0, section[1].length() - 1) : section[1];
					for (String tr : split(trans, ',')) {
						Matcher mt = EDGE.matcher(tr);
						if (mt.matches()) {
							TreeElement x = new TreeElement();
							// Source and target names become location ids, and an unknown name is
							// stored as written.
							x.set("source", idOf(t, mt.group(1)));
							x.set("target", idOf(t, mt.group(2)));
							if (mt.group(3) != null) {
								// The braces are stripped and the labels are split at ';' outside
								// brackets. A label's first word is its kind, so "guard x < 3"
								// sets guard to "x < 3", and a label without a space is ignored.
								for (String label : split(mt.group(3).substring(1, mt.group(3).length() - 1), ';')) {
									int sp = label.indexOf(' ');
									if (sp > 0) {
										x.set(label.substring(0, sp), label.substring(sp + 1).trim());
									}
								}
							}
							t.insert(t.last(), x);
						}
					}
				}
			}
			d.insert(d.last(), t);
		}
		// end stays 0 only when no process matched, because close always returns a positive index.
		if (end == 0) {
			throw new IllegalArgumentException("no process found");
		}
		String rest = s.substring(end);
		Matcher sys = Pattern.compile("\\bsystem\\b").matcher(code.substring(end));
		// The text after the last process, up to the word system, is the instantiation, and the
		// rest from system onward is the system text. Without that word, everything goes to the
		// instantiation.
		int at = sys.find() ? sys.start() : rest.length();
		setText(d, "instantiation", rest.substring(0, at));
		setText(d, "system", rest.substring(at));
	}

	/** Stores a text of the textual format; an empty one stays unset, as in XML. */
	private static void setText(Element e, String key, String text) {
		if (text.trim().length() > 0) {
			e.set(key, text.trim());
		}
	}

	private static String idOf(Template t, String name) {
		// Scans the children in order and returns the id of the first location with that name, or
		// the name itself when none matches.
		for (TreeElement x = t.first; x != null; x = x.next) {
			if (!Template.isTransition(x) && name.equals(x.get("name"))) {
				return x.get("id").toString();
			}
		}
		return name;
	}
}
