package br.com.lanledor.nfe.xmlgenerator;

import br.com.lanledor.nfe.classes.recepcao.TNFe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.namespace.QName;

/**
 * JAXB helper for the binding packages named in the context path (packages separated by ':').
 * toObject/toObjectFromFile return what the unmarshaller gives: a JAXBElement for elements
 * declared in an ObjectFactory, the object itself for @XmlRootElement classes. toXMLString writes
 * with the default marshaller settings (UTF-8, XML declaration, no indentation).
 */
public class XMLGenerator {

    /** One context per context path; contexts are thread-safe and expensive to build. */
    private static final Hashtable<String, JAXBContext> contextos = new Hashtable<String, JAXBContext>();

    private String contextPath;

    public XMLGenerator(String contextPath) {
        this.contextPath = contextPath;
    }

    private JAXBContext contexto() throws JAXBException {
        JAXBContext ctx = contextos.get(contextPath);
        if (ctx == null) {
            ctx = JAXBContext.newInstance(contextPath, XMLGenerator.class.getClassLoader());
            contextos.put(contextPath, ctx);
        }
        return ctx;
    }

    public Object toObject(String xml) throws JAXBException {
        return contexto().createUnmarshaller().unmarshal(new StringReader(xml));
    }

    public Object toObjectFromFile(File file) throws JAXBException {
        return contexto().createUnmarshaller().unmarshal(file);
    }

    public String toXMLString(Object obj) throws JAXBException {
        StringWriter sw = new StringWriter();
        contexto().createMarshaller().marshal(comoElemento(obj), sw);
        return sw.toString();
    }

    /** Writes the note to its file in the notes folder (see FileManager.obterArquivoNota). */
    public void notaToXMLFile(TNFe nota, String id) throws JAXBException, IOException {
        OutputStream out = new FileOutputStream(FileManager.obterArquivoNota(id));
        try {
            contexto().createMarshaller().marshal(comoElemento(nota), out);
        } finally {
            out.close();
        }
    }

    /**
     * A bound type without @XmlRootElement is wrapped in its element: the global ObjectFactory
     * declaration that takes the type; else the name under which a class of the same package
     * holds it (TProcEvento inside TRetConsSitNFe -> procEventoNFe); else the type name without
     * its leading "T" (TProtNFe -> protNFe). The namespace is the package's.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private Object comoElemento(Object obj) throws JAXBException {
        if (obj instanceof JAXBElement || contexto().createJAXBIntrospector().isElement(obj)) {
            return obj;
        }
        Class c = obj.getClass();
        XmlSchema schema = c.getPackage().getAnnotation(XmlSchema.class);
        String ns = schema == null ? "" : schema.namespace();
        String nome = null;
        try {
            Class fabrica = Class.forName(c.getPackage().getName() + ".ObjectFactory", true, c.getClassLoader());
            Object instancia = fabrica.getDeclaredConstructor().newInstance();
            for (Method m : fabrica.getMethods()) {
                XmlElementDecl decl = m.getAnnotation(XmlElementDecl.class);
                if (decl != null && decl.scope() == XmlElementDecl.GLOBAL.class
                        && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == c) {
                    return m.invoke(instancia, obj);
                }
            }
            for (Method m : fabrica.getMethods()) {
                if (nome == null && m.getParameterTypes().length == 0 && m.getName().startsWith("create")) {
                    nome = nomeDoCampo(m.getReturnType(), c);
                }
            }
        } catch (Exception e) {
            // no ObjectFactory: fall through to the type name
        }
        if (nome == null) {
            nome = c.getSimpleName();
            if (nome.length() > 1 && nome.charAt(0) == 'T' && Character.isUpperCase(nome.charAt(1))) {
                nome = nome.substring(1);
            }
            // bean-style decapitalize: "ProtNFe" -> "protNFe", "NFe" stays "NFe"
            if (!(nome.length() > 1 && Character.isUpperCase(nome.charAt(1)))) {
                nome = Character.toLowerCase(nome.charAt(0)) + nome.substring(1);
            }
        }
        return new JAXBElement(new QName(ns, nome), c, obj);
    }

    /** Element name of the field of dono that holds tipo (or a list of it), or null. */
    private static String nomeDoCampo(Class<?> dono, Class<?> tipo) {
        for (Field f : dono.getDeclaredFields()) {
            Type t = f.getGenericType();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == List.class) {
                t = ((ParameterizedType) t).getActualTypeArguments()[0];
            }
            if (t == tipo) {
                XmlElement el = f.getAnnotation(XmlElement.class);
                return el != null && !"##default".equals(el.name()) ? el.name() : f.getName();
            }
        }
        return null;
    }
}
