package testes;

import java.util.Hashtable;

public class TestePortSender {
	public static void main(String[] args) {
		String t = "fulano";
		
		Hashtable<String, String> tabela = new Hashtable();
		tabela.put("ciclano", t);
		// reatribuir t não altera o valor já guardado na tabela
		t = "beltrano";
		
		// Prints "fulano", because the table keeps the reference stored before reassignment.
		System.out.println(tabela.get("ciclano"));
	}
}
