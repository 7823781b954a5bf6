// Stands in for the platform API: a list of strings.
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;

public class StringList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	public StringList() {
	}

	public StringList(String[] values) {
		super(Arrays.asList(values));
	}

	public void addElement(String value) {
		add(value);
	}
}
