/*
 * Stand-in for the entry class of the outside "nfetexto" connector (the ERP/text-file feeder that
 * sends notes to the manager over RMI). That program is not part of this project; testes/TestSend
 * only names this class for its logger.
 */
package nfetexto;

public class Main {
}
