// Stands in for the platform API: MQL on the stand-in's store, for the command shapes this
// project issues: list expr, print expr, add expression, print bus, mod bus.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import standin.Store;

public class MQLCommand {
	private String result = "";
	private String error = "";

	/**
	 * Here open always returns true and close does nothing, because executeCommand works directly
	 * on the in-memory store. The platform class opens and closes an MQL session with the server.
	 */
	public boolean open(Context context) { return true; }
	public void close(Context context) { }
	public String getResult() { return result; }
	public String getError() { return error; }

	/** Runs the command with $1, $2... taken from args; false with the error kept when it fails. */
	public boolean executeCommand(Context context, String command, String... args) throws MatrixException {
		result = "";
		error = "";
		List<String> t = new ArrayList<>();
		for (String token : tokens(command.trim().replaceAll(";$", "")))
			t.add(token.matches("\\$\\d+") ? args[Integer.parseInt(token.substring(1)) - 1] : token);
		try {
			result = run(t);
			return true;
		} catch (MatrixException | RuntimeException e) {
			error = String.valueOf(e.getMessage());
			return false;
		}
	}

	private static String run(List<String> t) throws MatrixException {
		String verb = t.get(0) + " " + t.get(1);
		synchronized (Store.class) {
			if (verb.equals("list expr") || verb.equals("list expression"))
				return Store.expressions.containsKey(t.get(2)) ? t.get(2) : "";
			if (verb.equals("print expr") || verb.equals("print expression")) {
				if (!Store.expressions.containsKey(t.get(2)))
					throw new MatrixException("Expression '" + t.get(2) + "' does not exist");
				return Store.expressions.get(t.get(2));
			}
			if (verb.equals("add expression")) {
				Store.expressions.put(t.get(2), t.size() > 4 ? t.get(4) : "");
				return "";
			}
			if (verb.equals("print bus")) {
				boolean byId = t.get(3).equals("select");
				Store.Obj o = byId ? Store.get(t.get(2)) : Store.find(t.get(2), t.get(3), t.get(4));
				if (o == null)
					throw new MatrixException("Business Object '" + String.join(" ", t.subList(2, byId ? 3 : 5)) + "' does not exist");
				return Store.select(o, t.get(byId ? 4 : 6));
			}
			if (verb.equals("mod bus")) {
				Store.Obj o = Store.get(t.get(2));
				if (o == null)
					throw new MatrixException("Business Object '" + t.get(2) + "' does not exist");
				if (t.get(3).equals("add") && t.get(4).equals("interface"))
					o.interfaces.add(t.get(5));
				else
					for (int i = 3; i + 1 < t.size(); i += 2)
						o.attrs.put(Store.attributeName(o, t.get(i)), t.get(i + 1));
				Store.touch(o);
				return "";
			}
		}
		throw new MatrixException("Unsupported command: " + String.join(" ", t));
	}

	private static List<String> tokens(String command) {
		List<String> out = new ArrayList<>();
		StringBuilder cur = null;
		char quote = 0;
		for (char c : command.toCharArray()) {
			if (quote != 0) {
				if (c == quote) quote = 0; else cur.append(c);
			} else if (c == '\'' || c == '"') {
				quote = c;
				if (cur == null) cur = new StringBuilder();
			} else if (Character.isWhitespace(c)) {
				if (cur != null) out.add(cur.toString());
				cur = null;
			} else {
				if (cur == null) cur = new StringBuilder();
				cur.append(c);
			}
		}
		if (cur != null)
			out.add(cur.toString());
		return out;
	}
}
