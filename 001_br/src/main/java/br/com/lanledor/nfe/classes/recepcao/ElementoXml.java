package br.com.lanledor.nfe.classes.recepcao;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Read-only view of one element inside infNFe. The content itself stays in the DOM that JAXB
 * keeps, so a note that is read and written out again loses nothing.
 */
abstract class ElementoXml {

    protected final Element elemento;

    ElementoXml(Element elemento) {
        this.elemento = elemento;
    }

    /** Text of the first child with this name, or null when the note has no such element. */
    protected String texto(String nome) {
        Element e = primeiro(filhos(elemento), nome);
        return e == null ? null : e.getTextContent();
    }

    protected <T> T visao(String nome, Function<Element, T> f) {
        return visao(primeiro(filhos(elemento), nome), f);
    }

    static <T> T visao(Element e, Function<Element, T> f) {
        return e == null ? null : f.apply(e);
    }

    static List<Element> filhos(Node pai) {
        List<Element> l = new ArrayList<Element>();
        for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                l.add((Element) n);
            }
        }
        return l;
    }

    static <T> List<T> todos(List<Element> l, String nome, Function<Element, T> f) {
        List<T> r = new ArrayList<T>();
        if (l != null) {
            for (Element e : l) {
                if (nome.equals(e.getLocalName())) {
                    r.add(f.apply(e));
                }
            }
        }
        return r;
    }

    static Element primeiro(List<Element> l, String nome) {
        List<Element> r = todos(l, nome, Function.identity());
        return r.isEmpty() ? null : r.get(0);
    }
}
