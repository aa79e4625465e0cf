/*
 * Log4j file appender that writes the layout header only when the log file did not exist before it
 * was opened or is being replaced. setFile checks whether the file exists, opens the stream and wraps it in a buffer if
 * asked, hands the writer to the inherited setup, and records the new settings in the inherited
 * fields. Only then does it write the header for a new file. The constructors pass straight
 * through to FileAppender.
 */
package bjca.org.util.log;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class MyFileAppender extends FileAppender {
	// The header is only written when the log file does not exist yet
	private boolean needHeader(String fname) throws IOException
	{
		// True only when no file exists at the path, so any existing file, even an empty one,
		// suppresses the header.
		return !(new File(fname).exists());
	}
    /**
     * Changes the filename that logging file appender will use.
     *
     * @param file		Path to log file.
     * @param append	If <code>true</code>, logs will be appended to to an existing file, if exists.
     *					Otherwise, logs will be send to a new file replacing any existing one.
     * @param bufferedIO	The initial state of buffered I/O.
     * @param bufferSize	The initial buffer size.
     */
    @Override
	public synchronized void setFile(String file, boolean append,
									 boolean bufferedIO, int bufferSize) throws IOException {
        // After this debug line, buffered mode turns off immediate flush, since flushing every
        // event would defeat the buffer.
        LogLog.debug("setFile called: " + file + ", " + append);        //Log requested change
        //If io is buffered, initially set immediate flush to false
        if (bufferedIO == true)
            setImmediateFlush(false);
		// Releases the current writer before a new stream replaces it.
		reset();
		// Must run before the FileOutputStream below, which creates a missing file and would make
		// needHeader always false.
		boolean writeHeader=!append || needHeader(file);
		OutputStream ostream = new FileOutputStream(file, append);
        Writer writer = createWriter(ostream);
        //If io is buffered, construct a buffered writer and configure it
        if (bufferedIO == true)
            writer = new BufferedWriter(writer, bufferSize);
        // Hands the writer to the inherited setup that later appends go through.
        setQWForFiles(writer);
        this.fileName = file;	//Update filename
        this.fileAppend = append;	//Update append flag
        this.bufferedIO = bufferedIO;	//Update buffered I/O state
        this.bufferSize = bufferSize;	//Update buffer size
		// Runs last so the header goes through the fully installed writer; with MyPatternLayout
		// the text is whatever SetHeader stored.
		if(writeHeader)this.writeHeader();
        LogLog.debug("setFile ended");        //Log end of change
	}

	public static void main(String[] args) {

	}
	public MyFileAppender() {
	}
    /**
     * @throws IOException
     * @see FileAppender#FileAppender(Layout, String, boolean, boolean, int)
     */
	public MyFileAppender(Layout layout, String logFile,
						  boolean append, boolean bufferedIO, int bufferSize) throws
			IOException {
		super(layout, logFile, append, bufferedIO, bufferSize);
	}
    /**
     * @throws IOException
     * @see FileAppender#FileAppender(Layout, String, boolean)
     */
	public MyFileAppender(Layout layout, String logFile, boolean append) throws
			IOException {
		super(layout, logFile, append);
	}
    /**
     * @throws IOException
     * @see FileAppender#FileAppender(Layout, String)
     */
	public MyFileAppender(Layout layout, String logFile) throws IOException {
		super(layout, logFile);
	}
}
