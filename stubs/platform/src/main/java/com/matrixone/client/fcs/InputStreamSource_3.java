// Stands in for the platform API: the files a file server check-in reads.
package com.matrixone.client.fcs;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamSource_3 {
	String getFileName();
	long getFileSize();
	String getFormat();
	InputStream getInputStream() throws IOException;
	boolean hasNext();
	void next();
	void reset();
	String getCorelationID();
}
