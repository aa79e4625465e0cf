package bjca.org.apache.log4j.varia;

import bjca.org.apache.log4j.PropertyConfigurator;
import bjca.org.apache.log4j.spi.Configurator;
import bjca.org.apache.log4j.spi.LoggerRepository;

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
}
