/*
 * Turns a table of getter-path conditions into an XPath string for NF-e documents. Only the
 * table's values are used: each is cleaned of a class-name prefix, the equality marker and every
 * "get". formXPath then sorts them, groups them by their first $-separated tag with cluster, and
 * recurses into each group. Plain conditions with no tag path are joined with "or", tag groups
 * become nfe:-prefixed steps joined with "and", and the top result gets a leading "//". Progress
 * and intermediate results are printed to standard output.
 */
package br.com.ixdeno.xmldb.exist;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public class CreateXPathQuery {

    /**
     * Keys are ignored and values are read in Hashtable order; an empty table yields "//".
     */
    public String createXPathQueryFromHashtable(Hashtable<String, String> sql) {
        Collection<String> values = sql.values();

        Vector<String> list = new Vector<String>();

        for (String s : values) {
            s = s.replace("br.com.ixdeno.versao200.TNFe","");
            s = s.replace("\'%igual%\'", "= ");
            // Removes every "get", including any inside field names or compared values, so
            // "$getProd" becomes "$Prod".
            s = s.replace("get", "");
            list.add(s);
        }
        
        System.out.println(list.toString());
        
        String query = formXPath(list,0);
        System.out.println(query);
        // The descendant axis lets the first step match at any depth.
        query = "//" + query;
        return query;
    }

    private void addToCluster(String firsttag, String sentence, Hashtable<String, Vector<String>> table) {
    }

    /**
     * Buckets sentences by their first tag. A sentence with no $ path part (split on $ gives at
     * most one piece) goes to the ORCAMPS bucket unchanged, and null or empty ones are dropped.
     * Otherwise the leading "$tag" is cut off and the rest is stored under the tag:
     * "$InfNFe$Det$Prod[CFOP= '5403']" goes to InfNFe as "$Det$Prod[CFOP= '5403']".
     */
    private Hashtable<String, Vector<String>> cluster(Vector<String> list) {
        Hashtable<String, Vector<String>> cluster = new Hashtable<String, Vector<String>>();
        Vector<String> listor;
        for (String sentence : list) {
            if(sentence==null || sentence.isEmpty()){
                continue;
            }
            if(sentence.split("\\$").length <=1){
                listor = cluster.get("ORCAMPS");
                if (listor == null) {
                    listor = new Vector<String>();
                }
                listor.add(sentence);
                cluster.put("ORCAMPS", listor);
                continue;
            }
            String firsttag = sentence.split("\\$")[1];
            Vector<String> sentences;
            // With exactly one tag, the tag ends at the first "[": "$Prod[CFOP= '5403']" gives tag
            // Prod and remainder "[CFOP= '5403']". "$Prod" alone gives Prod with an empty
            // remainder that is not stored, leaving an empty group.
            if (sentence.split("\\$").length == 2) {
                String[] splitcorchete = sentence.split("\\[");
                firsttag = splitcorchete[0].replace("$", "");
                
            }
            sentences = cluster.get(firsttag);
            if (sentences == null) {
                sentences = new Vector<String>();
            }
            // The first tag-length-plus-one characters, expected to be "$" plus the tag, are
            // deleted and the rest is kept.
            String sentencenew =
                sentence.substring(0, firsttag.length() + 1).replace("$" +
                                                                    firsttag,
                                                                    "") +
                sentence.substring(firsttag.length() + 1);

            if (!sentencenew.isEmpty()) {
                sentences.add(sentencenew);
            }
            cluster.put(firsttag, sentences);
        }
        return cluster;
    }

    /**
     * Builds one XPath level: sort, cluster, then either join the ORCAMPS conditions or recurse
     * into each tag group, and finally glue the pieces together; counter only feeds the printed
     * level markers.
     */
    private String formXPath(Vector<String> list,int counter) {
        System.out.println("***************** level: " + counter);
        // Orders by number of $-separated pieces, fewest first.
        Collections.sort(list, new Comparator<String>() {

            public int compare(String o1, String o2) {
                if (o1.split("\\$").length < o2.split("\\$").length)
                    return -1;
                else
                    return 1;
            }
        });
        Hashtable<String, Vector<String>> cluster = cluster(list);
        String finalvaluesentence = "";
        String continueuesentence = "";
        System.out.println(cluster.toString());
        String query;
        Hashtable<String, String> resultsubsentences =
            new Hashtable<String, String>();
        // When an ORCAMPS bucket exists, only that bucket produces output at this level; tag
        // groups in the same cluster are not used.
        if(!cluster.containsKey("ORCAMPS")){
            for (String tag : cluster.keySet()) {
                Vector<String> sentences = cluster.get(tag);
                System.out.println("tag:" + tag);
                System.out.println("sentences:" + sentences + " size:" + sentences.size());
                tag = repareTag(tag);
                // A tag with no remaining condition becomes an existence test, such as "nfe:prod
                // and ".
                if (sentences.isEmpty()) {
                    finalvaluesentence += tag + " and ";
                    continue;
                } else {
                    query = formXPath(sentences,counter++);
                    String subsentence = resultsubsentences.get(tag);
                    if (subsentence == null) {
                        subsentence = "";
                    }
                    subsentence += query;
                    resultsubsentences.put(tag, subsentence);
                }
            }
        }else{
            Vector<String> listor = cluster.get("ORCAMPS");
            // Several bracketed conditions are merged into one bracket by dropping the inner
            // brackets: "[a]", "[b]", "[c]" become "[a or b or c] or ", and the trailing "or" is
            // cut below.
            if (listor.size() != 1) {
                int i = 0;
                for (String tag : listor) {
                    if (i == 0) {
                        tag = tag.replace("]", "");
                    } else if (i == listor.size() - 1) {
                        tag = tag.replace("[", "");
                    } else {
                        tag = tag.replace("[", "");
                        tag = tag.replace("]", "");
                    }

                    finalvaluesentence += tag + " or ";
                    i++;
                }
            } else {
                finalvaluesentence += listor.get(0);
                finalvaluesentence+=" or ";
            }
        }
        continueuesentence = "";
        // Several subqueries are joined with "and", each wrapped in brackets unless it already
        // starts with "["; their order follows Hashtable iteration.
        if (resultsubsentences.size() != 1) {
            for (String tagg : resultsubsentences.keySet()) {
                if (resultsubsentences.get(tagg).startsWith("[")) {
                    continueuesentence +=
                            tagg + resultsubsentences.get(tagg) + " and ";
                } else {
                    continueuesentence +=
                            tagg + "[" + resultsubsentences.get(tagg) + "] and ";
                }

            }
        } else {
            for (String tagg : resultsubsentences.keySet()) {
                if (!resultsubsentences.get(tagg).startsWith("[")) {
                    continueuesentence =
                            tagg + "[" + resultsubsentences.get(tagg) +
                            "] and ";
                } else {
                    continueuesentence =
                            tagg + resultsubsentences.get(tagg) + " and ";
                }

            }
        }
            
        if(!continueuesentence.isEmpty()){
            // Appending "@" to the trimmed text marks its end, so only a trailing "and" is
            // removed.
            continueuesentence = continueuesentence.trim() + "@";
            continueuesentence = continueuesentence.replace("and@", "");
        }
        
        if(!finalvaluesentence.isEmpty()){
            finalvaluesentence = finalvaluesentence.trim() + "@";
            finalvaluesentence = finalvaluesentence.replace("and@", "");
            finalvaluesentence = finalvaluesentence.replace("or@", "");
    }
            
        if(!continueuesentence.isEmpty()){
            // Plain conditions become a predicate followed by the nested path, for example
            // "[nfe:x]/nfe:prod[CFOP= '5403']".
            finalvaluesentence = "[" + finalvaluesentence + "]"+"/"+continueuesentence;
        }
        
        if(finalvaluesentence.isEmpty()){
            finalvaluesentence = continueuesentence;
        }
        
        // With no plain conditions, the step above produced "[]/..." and the empty predicate is
        // stripped here. End to end, "$Prod[CFOP= '5403']" becomes "nfe:prod[CFOP= '5403']", and
        // the caller returns it as "//nfe:prod[CFOP= '5403']".
        finalvaluesentence = finalvaluesentence.replace("[]/", "");
        System.out.println("andquery:" +finalvaluesentence);
        System.out.println("***************** level close: " + counter);
        return finalvaluesentence.trim();

    }

    /**
     * Prefixes "nfe:" and lowercases the first letter unless the tag starts with "ICMS": "Prod"
     * gives "nfe:prod" and "ICMS00" gives "nfe:ICMS00".
     */
    private String repareTag(String tag) {
        if (!tag.startsWith("ICMS")) {
            tag = firstToLowerCase(tag);
        }
        tag = "nfe:" + tag;
        return tag;
    }

    /**
     * An empty string throws StringIndexOutOfBoundsException.
     */
    private String firstToLowerCase(String s) {
        s = s.substring(0, 1).toLowerCase() + s.substring(1);
        return s;
    }

    /**
     * Reads a serialized Hashtable from a fixed file and runs the conversion on it; any failure is
     * only printed.
     */
    public static void main(String[] args) {
        ObjectInputStream oos;
        try {
            oos = new ObjectInputStream(new FileInputStream(new File("C:\\query.txt")));
            Hashtable<String,String> obj = (Hashtable<String, String>) oos.readObject();
            oos.close();
            CreateXPathQuery creator = new CreateXPathQuery();
            creator.createXPathQueryFromHashtable(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
