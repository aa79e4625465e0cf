/*
 * InputStreamReader that returns every read unchanged and prints it to standard output for
 * tracing; the constructors only pass their arguments on.
 */
package org.jivesoftware.smack.sm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class TestInputStreamReader extends InputStreamReader {
    public TestInputStreamReader(InputStream in, Charset cs) {
        super(in, cs);
       
    }
    
    public TestInputStreamReader(InputStream in, CharsetDecoder cs) {
        super(in, cs);       
    }

	public TestInputStreamReader(InputStream in,String charsetName) throws UnsupportedEncodingException {
		super(in, charsetName);
		
	}
	public TestInputStreamReader(InputStream in) {
		super(in);
		
	}

	@Override
	public int read() throws IOException {
		// Prints the raw int result, so a character shows as its numeric code and end of stream as
		// -1.
		int count = super.read();
		System.out.println("jdoe:readerstream--"+ count);
		return count;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		// Prints only the count characters filled from off; at end of stream (-1) an empty string
		// is printed.
		int count = super.read(cbuf, off, len);
		// nothing to print at end of stream
		System.out.println("jdoe:readerstream--"+(count > 0 ? new String(cbuf, off, count) : ""));
		return count;
	}

	
}
