package unnamed;

import com.talvitec.gui.verifier.Verification;
import com.talvitec.model.core2.Document;
import com.talvitec.model.system.SystemState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Vector;

/**
 * The connection to the verification engine: a local engine program (stdin/stdout) or a server
 * (socket). One line protocol, tab separated fields with \ newline tab CR escaped:
 * the engine first sends two identification lines; then
 * "check" or "load", then the model's records up to "end": "X path text" for every text (paths as
 * Document.resolve reads them), "L i j id name" a location, "E i j source target" a transition,
 * "I i id" the initial location of template i; answered by "error|warning path line col lastLine
 * lastCol message" lines, then "ok processes templates variables" (comma lists) or "fail".
 * "init" and "succ locations values" answer states "S locations values constraints sender receiver
 * transition" ("succ" ends with "end"); "spec text" answers "ok"; "verify 0|1 query" (1: depth
 * first) answers "T" or "F". Any command may answer "err message". "quit" ends.
 */
public class EngineConnection {
	public static final int LOCAL = 0, SERVER = 1, LOCAL_OR_SERVER = 2;

	public String c_2, b_2;
	public int e, f;

	private Process proc;
	private Socket sock;
	private BufferedReader in;
	private PrintWriter out;
	private String id1, id2;

	public boolean a() {
		return in != null;
	}

	public boolean isServer() {
		return sock != null;
	}

	public void a_2() throws EngineException, IOException {
		if (f != SERVER) {
			try {
				proc = new ProcessBuilder(c_2).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			} catch (IOException x) {
				if (f == LOCAL) {
					throw x;
				}
			}
		}
		if (proc == null) {
			sock = new Socket(b_2, e);
		}
		InputStream i = proc != null ? proc.getInputStream() : sock.getInputStream();
		OutputStream o = proc != null ? proc.getOutputStream() : sock.getOutputStream();
		out = new PrintWriter(new OutputStreamWriter(o, "UTF-8"));
		in = new BufferedReader(new InputStreamReader(i, "UTF-8"));
		id1 = read()[0];
		id2 = read()[0];
	}

	public void b_2() {
		out.print("quit\n");
		out.flush();
		close(false);
	}

	public void c() {
		close(true);
	}

	private void close(boolean kill) {
		if (proc != null && kill) {
			proc.destroy();
		}
		try {
			in.close();
			out.close();
			if (sock != null) {
				sock.close();
			}
		} catch (IOException x) {
		}
		proc = null;
		sock = null;
		in = null;
		out = null;
	}

	public String a_3() throws IOException {
		return id1;
	}

	public String b_3() throws IOException {
		return id2;
	}

	public LoadedModel load(Document d, Vector errs) throws EngineException, IOException {
		return model("load", d, errs);
	}

	public LoadedModel check(Document d, Vector errs) throws EngineException, IOException {
		return model("check", d, errs);
	}

	public SystemState a(LoadedModel model) throws EngineException, IOException {
		return state(send("init"));
	}

	public LoadedModel a(Document d) throws EngineException, IOException {
		return load(d, new Vector());
	}

	public void a(String spec) throws EngineException, IOException {
		send("spec", spec);
	}

	public char a(LoadedModel model, String query, Verification options) throws EngineException, IOException {
		return send("verify", options.depthFirst ? "1" : "0", query)[0].charAt(0);
	}

	public Vector a(LoadedModel model, SystemState state) throws EngineException, IOException {
		Vector v = new Vector();
		for (String[] r = send("succ", String.join(",", state.locations), join(state.values)); !r[0].equals("end"); r = read()) {
			v.add(state(r));
		}
		return v;
	}

	private static String join(int[] values) {
		String s = "";
		for (int x : values) {
			s += (s.isEmpty() ? "" : ",") + x;
		}
		return s;
	}

	private static String[] list(String s) {
		return s.isEmpty() ? new String[0] : s.split(",");
	}

	private static String esc(Object o) {
		return o == null ? "" : o.toString().replace("\\", "\\\\").replace("\n", "\\n").replace("\t", "\\t").replace("\r", "\\r");
	}

	private static void rec(StringBuilder s, Object... fields) {
		for (Object x : fields) {
			s.append(esc(x)).append('\t');
		}
		s.setCharAt(s.length() - 1, '\n');
	}

	private String[] send(Object... fields) throws EngineException, IOException {
		StringBuilder s = new StringBuilder();
		rec(s, fields);
		return raw(s);
	}

	private String[] raw(StringBuilder s) throws EngineException, IOException {
		out.print(s);
		out.flush();
		return read();
	}

	/** The next answer's fields, unescaped; an "err" answer throws EngineException with its message. */
	private String[] read() throws EngineException, IOException {
		String l = in.readLine();
		if (l == null) {
			throw new IOException("The engine closed the connection.");
		}
		String[] r = l.split("\t", -1);
		for (int i = 0; i < r.length; i++) {
			StringBuilder s = new StringBuilder();
			for (int j = 0; j < r[i].length(); j++) {
				char ch = r[i].charAt(j);
				s.append(ch == '\\' && ++j < r[i].length() ? "\n\t\\\r".charAt("nt\\r".indexOf(r[i].charAt(j))) : ch);
			}
			r[i] = s.toString();
		}
		if (r[0].equals("err")) {
			throw new EngineException(r[1]);
		}
		return r;
	}

	private LoadedModel model(String cmd, Document d, Vector errs) throws EngineException, IOException {
		StringBuilder s = new StringBuilder(cmd + "\n");
		for (String k : Document.TEXTS) {
			rec(s, "X", k, d.get(k));
		}
		int i = 0;
		for (TreeElement t = d.first; t != null; t = t.next, i++) {
			for (String k : new String[] {"name", "parameter", "declaration"}) {
				rec(s, "X", i + "/" + k, t.get(k));
			}
			rec(s, "I", i, t.get("init"));
			int j = 0;
			for (TreeElement x = t.first; x != null; x = x.next, j++) {
				String at = i + "/" + j + "/";
				if (Template.isTransition(x)) {
					rec(s, "E", i, j, x.get("source"), x.get("target"));
					for (String k : Template.LABELS) {
						rec(s, "X", at + k, x.get(k));
					}
				} else {
					rec(s, "L", i, j, x.get("id"), Template.stateName(x));
					rec(s, "X", at + "invariant", x.get("invariant"));
				}
			}
		}
		String[] r = raw(s.append("end\n"));
		for (; !r[0].equals("ok") && !r[0].equals("fail"); r = read()) {
			errs.add(new EngineError(r[0], r[1], Integer.parseInt(r[2]), Integer.parseInt(r[3]), Integer.parseInt(r[4]), Integer.parseInt(r[5]), r[6]));
		}
		if (r[0].equals("fail")) {
			return null;
		}
		LoadedModel u = new LoadedModel();
		u.a_3 = d;
		u.processes = list(r[1]);
		u.templates = list(r[2]);
		u.variables = list(r[3]);
		return u;
	}

	private static SystemState state(String[] r) {
		SystemState s = new SystemState();
		s.locations = list(r[1]);
		String[] v = list(r[2]);
		s.values = new int[v.length];
		for (int i = 0; i < v.length; i++) {
			s.values[i] = Integer.parseInt(v[i]);
		}
		s.constraints = list(r[3]);
		s.sender = Integer.parseInt(r[4]);
		s.receiver = Integer.parseInt(r[5]);
		s.transition = r[6];
		return s;
	}
}
