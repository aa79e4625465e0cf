/*
 * Pattern layout whose header is a caller-set string, returned by getHeader and null until
 * SetHeader is called.
 */
package bjca.org.util.log;

import org.apache.log4j.PatternLayout;

public class MyPatternLayout extends PatternLayout{
	private String Header=null;
	public MyPatternLayout(){}
	public MyPatternLayout( String pattern ){super( pattern );}
	public void SetHeader(String header)
	{
		Header=header;
	}
	@Override
	public String getHeader()
	{
		return Header;
	}

	public static void main(String[] args) {}
}
