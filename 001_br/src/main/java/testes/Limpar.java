/*
 * Splits on an escaped-space regex and prints the first token, 12341234.
 */
package testes;

public class Limpar {
    public static void main(String args[]) {

        System.out.println("12341234 sdgfre".split("\\ ")[0]);

    }
}
