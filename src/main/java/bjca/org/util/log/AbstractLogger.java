/*
 * Base for loggers, where subclasses assign the shared logger field and implement Log.
 */
package bjca.org.util.log;

import org.apache.log4j.Logger;

public abstract class AbstractLogger {
	protected Logger logger = null;
	public AbstractLogger() {
	}
	public abstract void Log(String s);
}
