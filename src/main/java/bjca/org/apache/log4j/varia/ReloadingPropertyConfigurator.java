/*
 * Implements log4j's Configurator contract for URL and stream sources; a PropertyConfigurator is
 * created with each instance, and both doConfigure overloads accept a LoggerRepository but contain
 * no statements.
 */
package bjca.org.apache.log4j.varia;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.Configurator;
import org.apache.log4j.spi.LoggerRepository;

import java.io.InputStream;
import java.net.URL;

/**
 * Preliminary configurator; configuring through it currently does nothing.
 */
public class ReloadingPropertyConfigurator implements Configurator {
    
    PropertyConfigurator delegate = new PropertyConfigurator();

    public
    ReloadingPropertyConfigurator() {
    }
    
    public
    void doConfigure(URL url, LoggerRepository r) {
    }

    public
    void doConfigure(InputStream inputStream, LoggerRepository r) {
    }
}
