package br.com.lanledor.nfe.util.logger;

import java.util.logging.Logger;

public class LoggingJava {

    /**
     * Shared logger for the whole br.com.lanledor.nfe package tree, so any child logger inherits
     * its handlers and level.
     */
    public static final Logger logger = Logger.getLogger("br.com.lanledor.nfe");
    
}
