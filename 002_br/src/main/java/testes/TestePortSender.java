/*
 * Declares an entry point whose main method does no work.
 */
package testes;

public class TestePortSender {
	public static void main(String[] args) {
	}
}
