/*
 * Checks how CreateXPathQuery turns search sentences into one XPath string; the sentences are
 * stored in a Hashtable under the keys "0", "1" and so on.
 */
package br.com.ixdeno.xmldb.exist;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

public class CreateXPathQueryTest {

    private static String query(String... sentences) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (int i = 0; i < sentences.length; i++) {
            table.put(String.valueOf(i), sentences[i]);
        }
        return new CreateXPathQuery().createXPathQueryFromHashtable(table);
    }

    @Test
    public void pathSentenceBecomesNestedPredicateWithNamespacePrefix() {
        // Each $-segment becomes an nfe:-prefixed step nested as a predicate, and '%igual%'
        // becomes =.
        assertEquals("//nfe:ide[nfe:nNF[. = 10]]", query("$getIde$getNNF[. '%igual%'10]"));
    }

    @Test
    public void sentencesWithoutPathAreJoinedWithOr() {
        // The output order follows the Hashtable's iteration, which here is the reverse of
        // insertion.
        assertEquals("//[nNF = 2 or nNF = 1]", query("[nNF = 1]", "[nNF = 2]"));
    }

    @Test
    public void valuesOfOneFieldAreOredInsideTheAndOfTheGroups() {
        // Sentences sharing the path $InfNFe$Ide$getNNF merge into one predicate joined with or;
        // different paths under InfNFe are joined with and.
        assertEquals("//nfe:infNFe[nfe:ide[nfe:nNF[. = '12' or . = '11' or . = '10']] and nfe:emit[nfe:xNome[. = 'X']]]",
                query("$InfNFe$Ide$getNNF[. '%igual%''10']", "$InfNFe$Ide$getNNF[. '%igual%''11']",
                        "$InfNFe$Ide$getNNF[. '%igual%''12']", "$InfNFe$Emit$getXNome[. '%igual%''X']"));
    }
}
