/*
 * Uploads a fixed list of files one at a time through a cursor: an index selects the current file,
 * whose name, size, stream and correlation ID the getters return. `next` advances the index,
 * `hasNext` compares it with the file count, and `reset` returns it to zero. A caller must check
 * `hasNext` before reading, because every per-file getter indexes the arrays at the cursor.
 */
package com.lanvebex.newcontent.modeler;

import com.matrixone.client.fcs.InputStreamSource_3;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ENONewContentUPSStreamSource implements InputStreamSource_3 {

	private File[]   _file;
	private String[] _filenames;
	private String[] _correlationIDs;
	/**
	 * Cursor shared by all per-file getters; once it reaches the array length, they throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private int      _filecount;

	public ENONewContentUPSStreamSource(File[] file, String[] filenames, String[] correlationIDs)
	{
		_file=new File[file.length];
		_filenames=new String[filenames.length];
		_correlationIDs=new String[correlationIDs.length];

		// The three arrays are allocated before this check, but a length mismatch still aborts
		// construction with IllegalArgumentException.
		if ((file.length!=filenames.length)||(filenames.length!=correlationIDs.length))
		{
			throw new IllegalArgumentException("#file!=#correlationID!=#filname");	
		}

		System.arraycopy(filenames, 0, _filenames, 0, filenames.length);
		System.arraycopy(correlationIDs, 0, _correlationIDs, 0, correlationIDs.length);

		for(int i=0;i<_file.length;++i )
		{
			// Each entry is rebuilt from its absolute path, while the single-file constructor
			// keeps the caller's File object as given.
			_file[i]=new File(file[i].getAbsolutePath());
		}

		_filecount=0;
	}

	public ENONewContentUPSStreamSource(File file, String filename, String correlationID)
	{
		_file=new File[1];
		_filenames=new String[1];
		_correlationIDs=new String[1];

		_file[0]=file;
		_filenames[0]=filename;
		_correlationIDs[0]=correlationID;

		_filecount=0;
	}

	@Override
	public String getFileName() {
		return _filenames[_filecount];
	}

	@Override
	public long getFileSize() {
		return _file[_filecount].length();
	}

	@Override
	public long getSize() {

		long size=0;
		for(int i=0;i<_file.length;++i)
		{
			// Sums every file regardless of the cursor, and skips null entries instead of failing
			// on them.
			if (null != _file[i])size+=_file[i].length();
		}

		return size;
	}

	@Override
	public String getFormat() {

		return null;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		InputStream strm = null;
		try {
			strm = new BufferedInputStream(new FileInputStream(_file[_filecount]));

		} catch (IOException e) {
			System.out.println("Error: getInputStream()");
			System.out.println(e.getMessage());			
			// The error is printed and the same IOException is rethrown, so the upload caller
			// still sees the failure.
			throw e;
		}
		return strm;
	}

	@Override
	public boolean hasNext() {
		return (_filecount<_file.length);
	}

	@Override
	public void next() {
		++_filecount;
	}

	@Override
	public void reset() {
		_filecount=0;
	}

	public String getCorelationID()
	{
		return _correlationIDs[_filecount];
	}

}
