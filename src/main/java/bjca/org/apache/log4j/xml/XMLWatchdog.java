package bjca.org.apache.log4j.xml;

import org.apache.log4j.LogManager;
import org.apache.log4j.helpers.FileWatchdog;
import org.apache.log4j.xml.DOMConfigurator;

/**
   The <code>XMLWatchdog</code> class adapts the {@link
   FileWatchdog} class to watch changes in an XML configuration file
   and reconfigure log4j accordingly.
 */
class XMLWatchdog  extends FileWatchdog {

  XMLWatchdog(String filename) {
    super(filename);
  }
  

  /**
     Run a new {@link DOMConfigurator} on <code>filename</code> against the
     current logger repository to reconfigure log4j. */
    public
    void doOnChange() {
        new DOMConfigurator().doConfigure(filename, LogManager.getLoggerRepository());
    }
}
