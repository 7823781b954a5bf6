// Stands in for the platform API: where a file server check-out writes.
package com.matrixone.client.fcs;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputStreamSource {
	OutputStream getNextOutputStream(String fileName, boolean last) throws IOException;
}
