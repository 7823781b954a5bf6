package com.lanvebex.newcontent.modeler;

import com.matrixone.client.fcs.InputStreamSource_3;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ENONewContentUPSStreamSource provides file stream source to clients using the UPS (Upload Server) for content upload(s)    
 *
 */

public class ENONewContentUPSStreamSource implements InputStreamSource_3 
{

    /**
     * The three arrays are parallel: index i of each describes one upload tuple, and _filecount is
     * the shared cursor into all of them.
     */
    private File[]      _file;

    private String[]    _filenames;

    private String[]    _correlationIDs;

    private int              _filecount; 


    /**
     * Constructor taking File[], Filename[] and CorrelationID[] are parameters 
     * 
     * @param files - the file array
     * @param filenames - the file names array
     * @param correlationIDs - the corelationIDs array
     * @throws IllegalArgumentException if the array lengths differ
     */
    public ENONewContentUPSStreamSource(File[] files, String[] filenames, String[] correlationIDs) 
    {
        this._file                      = new File[files.length];
        this._filenames         = new String[filenames.length];
        this._correlationIDs    = new String[correlationIDs.length];
        // Every cursor position must address a file, a name and a correlation ID, so differing
        // lengths are rejected here.
        if (files.length  != filenames.length || filenames.length != correlationIDs.length) {
           throw new IllegalArgumentException("#file!=#correlationID!=#filname");  
        }
        // Copying into new arrays keeps later writes to the caller's arrays from changing the
        // tuples.
        System.arraycopy(filenames, 0, this._filenames, 0, filenames.length);
        System.arraycopy(correlationIDs, 0, this._correlationIDs, 0, correlationIDs.length);
        for (int i=0; i < this._file.length; i++) {
           // Rebuilding each File from its absolute path resolves relative paths against the
           // working directory now, not when the stream is opened.
           this._file[i] = new File(files[i].getAbsolutePath());
        }
        this._filecount = 0;

    }   //end Constructor 


    /**
     * Returns file name associated to the current cycle
     * 
     * @return the file name
     */
    public String getFileName() 
    {

        // Accessors index with _filecount unchecked; once hasNext() is false they throw
        // ArrayIndexOutOfBoundsException.
        return this._filenames[this._filecount];

    }   //end getFileName


    /**
     * Returns file size for the file associated to the current cycle
     * 
     * @return the file size
     */
    public long getFileSize() 
    {

        // File.length() returns 0 for a missing file instead of throwing.
        return  this._file[this._filecount].length();

    }   //end getFileSize


    /**
     * Returns file format for the file associated to the current cycle
     * 
     * Not supported - the method always returns null. For more information
     * about file formats please consult the InputStreamSource_3 API's Java docs.
     * 
     * @return the file format
     */
    public String getFormat() 
    {

        return null;

    }   //end getFormat


    /**
     * Returns the InputStream associated to the current cycle
     * 
     * @return the input stream
     * @throws IOException
     */
    public InputStream getInputStream() throws IOException 
    {
        BufferedInputStream bufferedStream = null;
        try {
            // Each call opens a new stream on the current file, and the caller must close it.
            FileInputStream fis = new FileInputStream(this._file[this._filecount]);
            bufferedStream = new BufferedInputStream(fis);
        }
        catch (IOException ioe) {
            System.out.println("Error: getInputStream()");
            System.out.println(ioe.getMessage());
            throw ioe;
        }
        return bufferedStream;

    }   //end getInputStream


    /**
     * Indicates if there is a next cycle available
     * 
     * There is a next cycle as long as the internal current cycle index is less than the
     * size of the file array.
     * 
     * @return true as long as there is a next cycle available otherwise false
     */
    public boolean hasNext() 
    {

        // With empty arrays this is false from the start, so no accessor is reached.
        return this._filecount < this._file.length;

    }   //end hasNext


    /** 
     * Goes to the next available and associated tuple
     */
    public void next() 
    {

        // No bounds check here; callers test hasNext() before using the next tuple.
        ++this._filecount;

    }   //end next


    /** 
     * Resets the internal current cycle index to the first associated tuple
     */
    public void reset() 
    {

        this._filecount = 0;

    }   //end reset


    /** 
     * Returns the correlationID associated to the current cycle
     * 
     * @return the correlationID
     */
    public String getCorelationID() 
    {

        return this._correlationIDs[this._filecount];

    }   //end getCorrelationID

}   //end ENONewContentUPSStreamSource
