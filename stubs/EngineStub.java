// A STAND-IN for the verification engine program, which cannot be had here: a small core of the
// language, discrete steps only; clocks are kept and shown as text, not solved (their comparisons
// hold). Args: none (stdin/stdout) or --port N (a server). Protocol: see unnamed/EngineConnection.
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.function.Supplier;
import java.util.regex.*;

/**
 * Reads a model as tab-separated records up to a line "end", then parses and type-checks its
 * declaration, parameter, label, instantiation and system texts, all through one shared token
 * cursor (ts, p). Each state is packed into an int array: a location per process, then the
 * globals, then each process's own ints. serve runs the line protocol. check or load runs read,
 * and verify, init and successor requests are answered only after a load has returned "ok". verify
 * walks states breadth- or depth-first until an E<> query holds or an A[] query fails.
 */
public class EngineStub {
	static final int INT = 0;
	static final int CLOCK = 1;
	static final int CHAN = 2;
	static final int BOOL = 3;
	static final int CBOOL = 4;
	static final Pattern TOK = Pattern.compile(
			"\\s+|//.*|/\\*(?s:.*?)\\*/|[A-Za-z_]\\w*|\\d+|[=!<>]=|&&|:=|<>|\\[\\]|[-+*<>=(),;!?.]");

	static class Err extends RuntimeException {
		int[] at;
		Err(int[] at, String m) {
			super(m);
			this.at = at;
		}
	}
	static class N {
		String op;
		String s;
		N l;
		N r;
		N y;
		int v;
		int k;
		int type;
		boolean local;
		int[] at;
	}
	static class Tp {
		String name;
		Map<String, N> loc = new LinkedHashMap<>();
		int np;
		int init = -1;
		List<String> ids = new ArrayList<>();
		List<String> names = new ArrayList<>();
		List<N> inv = new ArrayList<>();
		List<Ed> eds = new ArrayList<>();
		Tp(String n) {
			name = n;
		}
	}
	static class Ed {
		int s;
		int t;
		N g;
		N ch;
		boolean snd;
		List<N[]> as;
		String text = "";
	}
	static class Pr {
		String name;
		Tp t;
		int base;
		List<N> args;
		Pr(String n, Tp t, List<N> a) {
			name = n;
			this.t = t;
			args = a;
		}
	}

	Map<String, String> tx = new HashMap<>();
	Map<String, N> globals = new LinkedHashMap<>();
	Map<String, N> scope;
	List<Tp> tps = new ArrayList<>();
	Map<String, Pr> inst = new HashMap<>();
	List<Pr> procs = new ArrayList<>();
	List<String> errs = new ArrayList<>();
	List<String> vars = new ArrayList<>();
	List<String> clocks = new ArrayList<>();
	List<Integer> ints = new ArrayList<>();
	List<N> ts;
	int p;
	int P;
	int slots;
	boolean query;

	// One tokenizer and one parser for declarations, labels and queries.
	static List<N> lex(String s) {
		List<N> r = new ArrayList<>();
		Matcher m = TOK.matcher(s);
		for (int i = 0, l = 1, c = 1; i < s.length();) {
			String t = m.region(i, s.length()).lookingAt() ? m.group() : "";
			int[] at = {l, c, l, c + Math.max(t.length(), 1) - 1};
			if (t.isEmpty()) {
				throw new Err(at, "bad token '" + s.charAt(i) + "'");
			}
			if (!Character.isWhitespace(t.charAt(0)) && t.charAt(0) != '/') {
				r.add(tok(t, at));
			}
			for (char ch : t.toCharArray()) {
				if (ch == '\n') {
					l++;
					c = 1;
				} else {
					c++;
				}
			}
			i += t.length();
		}
		r.add(tok("", r.isEmpty() ? new int[] {1, 1, 1, 1} : r.get(r.size() - 1).at));
		return r;
	}
	N peek() {
		return ts.get(p);
	}
	boolean is(String s) {
		if (peek().s.equals(s)) {
			p++;
			return true;
		}
		return false;
	}
	boolean end() {
		return peek().s.isEmpty();
	}
	Err bad() {
		return new Err(peek().at, end() ? "unexpected end" : "unexpected '" + peek().s + "'");
	}
	<R> R done(R r) {
		if (!end()) {
			throw bad();
		}
		return r;
	}
	void expect(String s) {
		if (is(s)) {
			return;
		}
		if (s.equals("=") && peek().s.equals(":=")) {
			throw new Err(peek().at, "Old syntax ':=': use Tools > Convert syntax");
		}
		throw new Err(peek().at, "'" + s + "' expected");
	}
	N name() {
		if (!peek().s.matches("[A-Za-z_]\\w*")) {
			throw bad();
		}
		return ts.get(p++);
	}
	static N tok(String s, int[] at) {
		N n = mk(null, null, null, 0, at);
		n.s = s;
		return n;
	}
	static int[] span(int[] a, int[] b) {
		return new int[] {a[0], a[1], b[2], b[3]};
	}
	static N mk(String op, N l, N r, int type, int[] at) {
		N n = new N();
		n.op = op;
		n.l = l;
		n.r = r;
		n.type = type;
		n.at = at;
		return n;
	}
	static N want(N n, int type) {
		if (type == CLOCK ? n.type > CLOCK : n.type != type && (type != BOOL || n.type != CBOOL)) {
			String[] w = {"an int", "an int or a clock", "a channel", "a condition"};
			throw new Err(n.at, "wrong type: " + w[type] + " expected");
		}
		return n;
	}
	N bin(String o, N l, N r, int type) {
		return mk(o, want(l, type), want(r, type), type, span(l.at, r.at));
	}
	N or() {
		N n = and();
		while (query && is("or")) {
			n = bin("or", n, and(), BOOL);
		}
		return n;
	}
	N and() {
		N n = not();
		while (is("&&") || query && is("and")) {
			n = bin("&&", n, not(), BOOL);
		}
		return n;
	}
	N not() {
		N t = peek();
		if (!query || !is("not")) {
			return cmp();
		}
		N n = want(not(), BOOL);
		return mk("not", n, null, BOOL, span(t.at, n.at));
	}
	N cmp() {
		N n = sum();
		String o = peek().s;
		if (!o.matches("[<>!=]=|[<>]")) {
			return n;
		}
		want(n, CLOCK);
		p++;
		N r = want(sum(), CLOCK);
		return mk(o, n, r, n.type == CLOCK || r.type == CLOCK ? CBOOL : BOOL, span(n.at, r.at));
	}
	N sum() {
		N n = prod();
		for (String o; (o = peek().s).matches("[-+]");) {
			p++;
			n = bin(o, n, prod(), INT);
		}
		return n;
	}
	N prod() {
		N n = atom();
		while (is("*")) {
			n = bin("*", n, atom(), INT);
		}
		return n;
	}
	N atom() {
		N t = peek(), y;
		if (is("(")) {
			N n = or();
			expect(")");
			return n;
		}
		t.op = "#";
		if (t.s.matches("\\d+")) {
			p++;
			t.v = Integer.parseInt(t.s);
			return t;
		}
		name();
		t.op = "$";
		if (query && t.s.equals("deadlock")) {
			t.op = "dl";
			t.type = BOOL;
			return t;
		}
		if (query && is(".")) {
			Pr pr = inst.get(t.s);
			N u = name();
			t.at = span(t.at, u.at);
			if ((t.k = procs.indexOf(pr)) < 0) {
				throw new Err(t.at, "unknown process " + t.s);
			}
			y = pr.t.loc.get(u.s);
			if ((t.v = pr.t.names.indexOf(u.s)) >= 0) {
				t.op = "@";
				t.type = BOOL;
				return t;
			}
			if (y == null || y.type != INT) {
				throw new Err(u.at, "unknown location or int " + u.s);
			}
			t.op = "P";
		} else {
			y = sym(t);
		}
		t.y = y;
		t.type = y.type;
		return t;
	}
	N sym(N t) {
		N y = scope != null && scope.containsKey(t.s) ? scope.get(t.s) : globals.get(t.s);
		if (y == null) {
			throw new Err(t.at, "unknown name " + t.s);
		}
		return y;
	}

	// The model's texts by path, each parsed on its own.
	<R> R text(String path, Supplier<R> f) {
		try {
			ts = lex(tx.getOrDefault(path, ""));
			p = 0;
			return f.get();
		} catch (Err e) {
			String at = String.format("error\t%s\t%d\t%d\t%d\t%d\t", path, e.at[0], e.at[1], e.at[2], e.at[3]);
			errs.add(at + esc(e.getMessage()));
		}
		return null;
	}
	N declare(Map<String, N> in, N t, int type) {
		t.type = type;
		t.v = in.size();
		t.local = in != globals;
		in.put(t.s, t);
		return t;
	}
	Object decls(Map<String, N> in) {
		while (!end()) {
			int type = Arrays.asList("int", "clock", "chan").indexOf(peek().s);
			if (type < 0) {
				throw bad();
			}
			p++;
			do {
				N y = declare(in, name(), type);
				if (type == INT && !peek().s.matches("[;,]")) {
					expect("=");
					y.l = want(sum(), INT);
				}
			} while (is(","));
			expect(";");
		}
		return null;
	}
	N cond() {
		return end() ? null : done(want(and(), BOOL));
	}
	Tp tpl(String n) {
		for (Tp t : tps) {
			if (t.name.equals(n)) {
				return t;
			}
		}
		return null;
	}

	String read(BufferedReader in) throws IOException {
		List<String[]> rs = new ArrayList<>();
		for (String l; !(l = in.readLine()).equals("end");) {
			String[] f = split(l);
			if (f[0].equals("X")) {
				tx.put(f[1], f[2]);
			} else {
				rs.add(f);
			}
			if (f[1].matches("\\d+/name")) {
				tps.add(new Tp(f[2].trim()));
			}
		}
		text("declaration", () -> decls(globals));
		for (int i = 0; i < tps.size(); i++) {
			Tp t = tps.get(i);
			String q = i + "/";
			scope = t.loc;
			text(q + "parameter", () -> {
				if (!end()) {
					do {
						expect("int");
						declare(t.loc, name(), INT);
					} while (is(","));
				}
				return done(t.np = t.loc.size());
			});
			text(q + "declaration", () -> decls(t.loc));
			for (String[] f : rs) {
				if (f[0].equals("L") && f[1].equals("" + i)) {
					t.ids.add(f[3]);
					t.names.add(f[4]);
					t.inv.add(text(q + f[2] + "/invariant", this::cond));
				}
			}
			for (String[] f : rs) {
				if (!f[1].equals("" + i)) {
					continue;
				}
				if (f[0].equals("I")) {
					t.init = t.ids.indexOf(f[2]);
				}
				if (!f[0].equals("E")) {
					continue;
				}
				Ed e = new Ed();
				String r = q + f[2] + "/";
				e.s = t.ids.indexOf(f[3]);
				e.t = t.ids.indexOf(f[4]);
				e.g = text(r + "guard", this::cond);
				text(r + "sync", () -> {
					if (end()) {
						return null;
					}
					N c = name();
					if ((e.ch = sym(c)).type != CHAN) {
						throw new Err(c.at, "wrong type: a channel expected");
					}
					if (!(e.snd = is("!")) && !is("?")) {
						throw new Err(peek().at, "'!' or '?' expected");
					}
					return done(null);
				});
				e.as = text(r + "assign", () -> {
					List<N[]> as = new ArrayList<>();
					if (!end()) {
						do {
							N c = name(), y = sym(c);
							expect("=");
							if (y.type == CHAN) {
								throw new Err(c.at, "wrong type: an int or a clock expected");
							}
							as.add(new N[] {y, want(sum(), INT)});
						} while (is(","));
					}
					return done(as);
				});
				for (String k : new String[] {"guard", "sync", "assign"}) {
					e.text += tx.getOrDefault(r + k, "").trim().replaceAll("(?s).+", "; $0");
				}
				e.text = e.text.replaceAll("(?s)^; (.*)", " { $1 }");
				t.eds.add(e);
			}
		}
		scope = null;
		text("instantiation", () -> {
			while (!end()) {
				N n = name(), c;
				expect("=");
				Tp t = tpl((c = name()).s);
				if (t == null) {
					throw new Err(c.at, "unknown name " + c.s);
				}
				List<N> a = new ArrayList<>();
				expect("(");
				if (!is(")")) {
					do {
						a.add(want(sum(), INT));
					} while (is(","));
					expect(")");
				}
				if (a.size() != t.np) {
					throw new Err(span(c.at, ts.get(p - 1).at), c.s + " takes " + t.np + " argument(s)");
				}
				expect(";");
				inst.put(n.s, new Pr(n.s, t, a));
			}
			return null;
		});
		text("system", () -> {
			expect("system");
			do {
				N n = name();
				Pr pr = inst.get(n.s);
				Tp t = tpl(n.s);
				if (pr == null && t != null && t.np == 0) {
					inst.put(n.s, pr = new Pr(n.s, t, new ArrayList<>()));
				}
				if (pr == null) {
					throw new Err(n.at, t == null ? "unknown name " + n.s : n.s + " needs arguments");
				}
				if (pr.t.init < 0) {
					throw new Err(n.at, pr.t.name + " has no initial location");
				}
				procs.add(pr);
			} while (is(","));
			expect(";");
			return done(null);
		});
		if (!errs.isEmpty()) {
			return "fail";
		}
		P = procs.size();
		slots = P + globals.size();
		reg("", P, globals);
		String ps = "", tn = "";
		for (Pr pr : procs) {
			reg(pr.name + ".", pr.base = slots, pr.t.loc);
			slots += pr.t.loc.size();
			ps += "," + pr.name;
			tn += "," + pr.t.name;
		}
		return String.join("\t", "ok", ps.substring(1), tn.substring(1), String.join(",", vars));
	}
	void reg(String pre, int base, Map<String, N> m) {
		for (N y : m.values()) {
			if (y.type == INT) {
				vars.add(pre + y.s);
				ints.add(base + y.v);
			} else if (y.type == CLOCK) {
				clocks.add(pre + y.s);
			}
		}
	}

	// A state: a location per process, the globals, then each process's own values.
	int at(N y, int b) {
		return (y.local ? b : P) + y.v;
	}
	int ev(N n, int[] s, int b) {
		switch (n.op) {
		case "#": return n.v;
		case "$": return s[at(n.y, b)];
		case "P": return s[pr(n.k).base + n.y.v];
		case "@": return s[n.k] == n.v ? 1 : 0;
		case "dl": return succ(s).isEmpty() ? 1 : 0;
		case "not": return 1 - ev(n.l, s, b);
		}
		int x = ev(n.l, s, b), y = ev(n.r, s, b), c = Integer.compare(x, y);
		String o = n.op;
		if (n.type == CBOOL) {
			// Any comparison involving a clock evaluates to 1 here, so clock guards and invariants
			// never block a step. The engine this imitates solves such constraints instead of
			// assuming they hold.
			return 1;
		}
		switch (o) {
		case "+": return x + y;
		case "-": return x - y;
		case "*": return x * y;
		case "or": return x | y;
		case "&&": return x & y;
		}
		boolean r = o.contains("=") && c == 0 || o.contains("<") && c < 0 || o.contains(">") && c > 0;
		return r == !o.equals("!=") ? 1 : 0;
	}
	int[] init() {
		int[] s = new int[slots];
		for (N y : globals.values()) {
			if (y.l != null) {
				s[P + y.v] = ev(y.l, s, 0);
			}
		}
		for (int a = 0; a < P; a++) {
			Pr pr = pr(a);
			s[a] = pr.t.init;
			for (N y : pr.t.loc.values()) {
				if (y.v < pr.t.np) {
					s[pr.base + y.v] = ev(pr.args.get(y.v), s, 0);
				} else if (y.l != null) {
					s[pr.base + y.v] = ev(y.l, s, pr.base);
				} else {
					s[pr.base + y.v] = 0;
				}
			}
		}
		return s;
	}
	boolean on(int a, Ed e, int[] s) {
		return s[a] == e.s && (e.g == null || ev(e.g, s, pr(a).base) != 0);
	}
	List<Object[]> succ(int[] s) {
		List<Object[]> r = new ArrayList<>();
		for (int a = 0; a < P; a++) {
			for (Ed e : pr(a).t.eds) {
				if (!on(a, e, s)) {
					continue;
				}
				if (e.ch == null) {
					fire(r, s, a, e, -1, null);
				} else if (e.snd) {
					for (int q = 0; q < P; q++) {
						for (Ed f : pr(q).t.eds) {
							if (q != a && f.ch != null && !f.snd && at(f.ch, pr(q).base) == at(e.ch, pr(a).base)
									&& on(q, f, s)) {
								fire(r, s, a, e, q, f);
							}
						}
					}
				}
			}
		}
		return r;
	}
	void fire(List<Object[]> r, int[] s, int a, Ed e, int q, Ed f) {
		int[] z = s.clone();
		String t = step(a, e, z) + (f == null ? "" : "  " + step(q, f, z));
		if (inv(a, z) && (q < 0 || inv(q, z))) {
			r.add(new Object[] {z, t, f == null ? -1 : a, q});
		}
	}
	String step(int a, Ed e, int[] s) {
		Pr pr = pr(a);
		for (N[] x : e.as) {
			// Clock assignments are skipped, so a clock reset leaves no trace in the state. The
			// imitated engine applies resets to its clock constraints.
			if (x[0].type == INT) {
				s[at(x[0], pr.base)] = ev(x[1], s, pr.base);
			}
		}
		s[a] = e.t;
		return pr.name + ": " + pr.t.names.get(e.s) + " -> " + pr.t.names.get(e.t) + e.text;
	}
	Pr pr(int a) {
		return procs.get(a);
	}
	boolean inv(int a, int[] s) {
		N n = pr(a).t.inv.get(s[a]);
		return n == null || ev(n, s, pr(a).base) != 0;
	}
	String str(N n, String pr) {
		if (n.op.equals("#")) {
			return "" + n.v;
		}
		if (n.op.equals("$")) {
			return (n.y.local ? pr + "." : "") + n.y.s;
		}
		return par(n.l, pr) + " " + n.op + " " + par(n.r, pr);
	}
	String par(N n, String pr) {
		return n.r != null ? "(" + str(n, pr) + ")" : str(n, pr);
	}
	void clk(N n, String pr, List<String> c) {
		if (n != null && n.op.equals("&&")) {
			clk(n.l, pr, c);
			clk(n.r, pr, c);
		} else if (n != null && n.type == CBOOL && !c.contains(str(n, pr))) {
			c.add(str(n, pr));
		}
	}
	String state(int[] s, String text, int snd, int rcv) {
		List<String> ids = new ArrayList<>(), vs = new ArrayList<>(), cs = new ArrayList<>();
		for (String c : clocks) {
			// Each clock is reported only as nonnegative, plus the clock atoms of the current
			// invariants gathered below, not as a solved constraint set like the imitated engine
			// reports.
			cs.add(c + " >= 0");
		}
		for (int a = 0; a < P; a++) {
			ids.add(pr(a).t.ids.get(s[a]));
			clk(pr(a).t.inv.get(s[a]), pr(a).name, cs);
		}
		for (int i : ints) {
			vs.add("" + s[i]);
		}
		return String.join("\t", "S", String.join(",", ids), String.join(",", vs), String.join(",", cs),
				"" + snd, "" + rcv, esc(text));
	}
	String verify(boolean dfs, String q) {
		ts = lex(q);
		p = 0;
		query = true;
		boolean E = is("E");
		if (!(E ? is("<>") : is("A") && is("[]"))) {
			throw new Err(null, "E<> or A[] expected");
		}
		N n = done(want(or(), BOOL));
		Deque<int[]> d = new ArrayDeque<>();
		Set<String> seen = new HashSet<>();
		for (int[] s = init(); s != null; s = dfs ? d.pollLast() : d.pollFirst()) {
			if (!seen.add(Arrays.toString(s))) {
				continue;
			}
			if (seen.size() > 100000) {
				throw new Err(null, "Search stopped after 100000 states.");
			}
			if ((ev(n, s, 0) != 0) == E) {
				return E ? "T" : "F";
			}
			for (Object[] x : succ(s)) {
				d.add((int[])x[0]);
			}
		}
		return E ? "F" : "T";
	}

	// The protocol: tab separated fields, \ n t r escaped.
	static String esc(String s) {
		return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\t", "\\t").replace("\r", "\\r");
	}
	static String[] split(String l) {
		String[] f = l.split("\t", -1);
		for (int i = 0; i < f.length; i++) {
			Matcher m = Pattern.compile("\\\\(.)").matcher(f[i]);
			f[i] = m.replaceAll(r -> Matcher.quoteReplacement("" + "\n\t\\\r".charAt("nt\\r".indexOf(r.group(1)))));
		}
		return f;
	}
	static void serve(InputStream is, OutputStream os) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
		out.print("Engine stand-in: discrete steps only, clocks shown, not solved.\nEngineStub 1.0 (stand-in)\n");
		out.flush();
		EngineStub cur = null;
		for (String l; (l = in.readLine()) != null && !l.equals("quit"); out.flush()) {
			String[] f = split(l);
			try {
				if (f[0].matches("check|load")) {
					EngineStub m = new EngineStub();
					String r = m.read(in);
					m.errs.forEach(out::println);
					out.println(r);
					if (f[0].equals("load") && r.startsWith("ok")) {
						cur = m;
					}
				} else if (f[0].equals("spec")) {
					out.println("ok");
				} else if (cur == null) {
					throw new Err(null, "No model loaded.");
				} else if (f[0].equals("verify")) {
					out.println(cur.verify(f[1].equals("1"), f[2]));
				} else if (f[0].equals("init")) {
					out.println(cur.state(cur.init(), "", -1, -1));
				} else {
					int[] s = new int[cur.slots];
					String[] ids = f[1].split(","), vs = f[2].split(",");
					for (int a = 0; a < cur.P; a++) {
						s[a] = cur.pr(a).t.ids.indexOf(ids[a]);
					}
					for (int i = 0; i < cur.ints.size(); i++) {
						s[cur.ints.get(i)] = Integer.parseInt(vs[i]);
					}
					for (Object[] x : cur.succ(s)) {
						out.println(cur.state((int[])x[0], (String)x[1], (Integer)x[2], (Integer)x[3]));
					}
					out.println("end");
				}
			} catch (RuntimeException e) {
				out.println("err\t" + esc("" + e.getMessage()));
			}
		}
	}

	public static void main(String[] a) throws IOException {
		if (a.length > 1) {
			try (ServerSocket ss = new ServerSocket(Integer.parseInt(a[1]), 5, InetAddress.getLoopbackAddress())) {
				for (;;) {
					try (Socket s = ss.accept()) {
						serve(s.getInputStream(), s.getOutputStream());
					} catch (IOException e) {
					}
				}
			}
		} else {
			serve(System.in, System.out);
		}
	}
}
