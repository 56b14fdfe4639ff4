/*
 * Prints the name of every print service; a null flavor and null attributes match all services.
 */
package testes;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class Teste {

	public static void main(String[] args) {
		PrintService ps[] = PrintServiceLookup.lookupPrintServices(null,null);
		for(PrintService p : ps){
			System.out.println(p.getName());
		}
	}

}
