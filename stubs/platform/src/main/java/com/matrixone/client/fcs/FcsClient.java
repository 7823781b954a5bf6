// Stands in for the platform API: the file server client. Check-in keeps the bytes of every file
// of the source under the ticket; check-out writes the files of a ticket.
package com.matrixone.client.fcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import standin.Store;

public class FcsClient {

	/** Returns the receipt that a common check-in takes. */
	public static String checkin(String ticket, String url, String cookie, Map<?, ?> headers, InputStreamSource_3 source,
			String host) throws IOException {
		Map<String, Store.StoredFile> files = Store.uploads.get(ticket);
		if (files == null)
			throw new IOException("Unknown check-in ticket");
		for (source.reset(); source.hasNext(); source.next())
			try (InputStream in = source.getInputStream()) {
				files.put(source.getCorelationID(), new Store.StoredFile(source.getFileName(), null, in.readAllBytes()));
			}
		return ticket;
	}

	public static void checkout(String ticket, String url, String cookie, Map<?, ?> headers, OutputStreamSource target,
			String host) throws IOException {
		List<Store.StoredFile> files = Store.downloads.remove(ticket);
		if (files == null)
			throw new IOException("Unknown check-out ticket");
		for (int i = 0; i < files.size(); i++)
			try (OutputStream out = target.getNextOutputStream(files.get(i).name, i == files.size() - 1)) {
				out.write(files.get(i).bytes);
			}
	}
}
