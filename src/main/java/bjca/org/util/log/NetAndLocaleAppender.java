/*
 * Appender that sends each event to a network appender when it reports ready and to a local file
 * appender otherwise. A switch forces local-only output, and close and activateOptions go to both
 * appenders.
 */
package bjca.org.util.log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.FileAppender;
import org.apache.log4j.spi.LoggingEvent;

final class NetAndLocaleAppender extends AppenderSkeleton
{
	private FileAppender localeappender;
	private MySocketAppender netappender;
	private boolean usedremotelog=true;
	public NetAndLocaleAppender(MySocketAppender netLog,FileAppender localeLog)
	{
		localeappender=localeLog;
		netappender=netLog;
	}
	public void setUsedRemoteLog(boolean usednet)
	{
		usedremotelog=usednet;
	}
	@Override
	protected void append(LoggingEvent event)
	{
		if(usedremotelog)
		{
			if(netappender.getnetready()) {
				netappender.append(event);
			}//准备好了 输出到网络
			// Readiness is read again instead of using else, so the local file receives the event
			// whenever this second check reports not ready, even after a network attempt.
			if(!netappender.getnetready())localeappender.append(event);//否则输出到本地
		}
		else {
			localeappender.append(event);
		}
	}
	public boolean requiresLayout(){
		throw new UnsupportedOperationException("Method requiresLayout() not yet implemented.");
	}
	public void close(){
		localeappender.close();
		netappender.close();
	}

    /**
     * Activates the options of both the local and the network appender.
     */
	@Override
	public void activateOptions() {
		System.out.println("b1 hee");
		localeappender.activateOptions();
		netappender.activateOptions();
	}
}
