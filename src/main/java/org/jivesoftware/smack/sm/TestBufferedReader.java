/*
 * BufferedReader that returns every read unchanged and prints what was read to standard output to
 * trace incoming data; single-character reads pass through without printing.
 */
package org.jivesoftware.smack.sm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class TestBufferedReader extends BufferedReader {
    public TestBufferedReader(Reader in, int sz) {
        super(in, sz);
    }
    
    
    
    public TestBufferedReader(Reader in) {
    	super(in);
	}



	@Override
	public int read() throws IOException {
		return super.read();
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		
		// Prints only the count characters filled from off; at end of stream (-1) an empty string
		// is printed.
		int count = super.read(cbuf, off, len);
		// nothing to print at end of stream
		System.out.println("jdoe:reader--"+ (count > 0 ? new String(cbuf, off, count) : ""));
		return count;
	}

	

	@Override
	public String readLine() throws IOException {
		String string = super.readLine();
		// At end of stream readLine returns null, which is printed as null.
		System.out.println("jdoe:reader--"+string);
		return string;
	}
	

   
}
