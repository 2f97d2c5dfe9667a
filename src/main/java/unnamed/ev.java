package unnamed;

import com.talvitec.gui.verifier.Verification;
import com.talvitec.model.core2.Document;
import com.talvitec.model.system.SystemState;

import java.io.IOException;
import java.util.Vector;

/**
 * The connection to the verification engine: a local engine program or a server.
 */
public class ev {
	public static final int a = 0, b = 1, c = 2;

	public String c_2, b_2;
	public int e, f;

	public boolean a() {
		return false;
	}

	public boolean b() {
		return false;
	}

	public void a_2() throws p, IOException {
	}

	public void b_2() {
	}

	public void c() {
	}

	public String a_3() throws IOException {
		return null;
	}

	public String b_3() throws IOException {
		return null;
	}

	public cU b(Document d, Vector errs) throws p, IOException {
		return null;
	}

	public cU a(Document d, Vector errs) throws p, IOException {
		return null;
	}

	public SystemState a(cU model) throws p, IOException {
		return null;
	}

	public cU a(Document d) throws p, IOException {
		return null;
	}

	public void a(String spec) throws p, IOException {
	}

	public char a(cU model, String query, Verification options) throws p, IOException {
		return 0;
	}

	public Vector a(cU model, SystemState state) throws p, IOException {
		return null;
	}
}
