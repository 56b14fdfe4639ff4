package br.com.ixdeno.xmldb.exist;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.ixdeno.xmldb.XMLDBInterfaceProvider;

import java.io.File;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;

import org.exist.xmldb.DatabaseImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Database;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.modules.CollectionManagementService;
import org.xmldb.api.modules.XMLResource;
import org.xmldb.api.modules.XQueryService;

/**
 * Guarda as NF-e no eXist pela API XML:DB, na colecao de urlXMLDB (usuario admin, senha senhaXMLDB).
 * Uma URL local (xmldb:exist:///db/...) roda o banco dentro desta JVM, configurado por
 * exist/conf.xml do classpath e com os dados em diretorioArquivos/xmldb; com host e porta
 * (xmldb:exist://host:8080/exist/xmlrpc/db/...) fala com um servidor eXist.
 */
public class XMLDBConnectorExits implements XMLDBInterfaceProvider{

    public static final String NFE = "http://www.portalfiscal.inf.br/nfe";

    private Collection colecao;

    /**
     * Executa a XPath (prefixo nfe ligado ao namespace da NF-e; parameters viram variaveis externas)
     * e devolve uma nota por documento achado. No gerenciador (banco configurado) vem o registro de
     * ESTADONFE; sem ele, o registro montado do XML guardado.
     */
    public Vector<EstadoNFe> findXMLDocument(String xQueryKey, Hashtable<String, Object> parameters) throws Exception {
        XQueryService service = (XQueryService) abrir().getService("XQueryService", "1.0");
        service.setNamespace("nfe", NFE);
        if (parameters != null)
            for (Map.Entry<String, Object> p : parameters.entrySet())
                service.declareVariable(p.getKey(), p.getValue());
        DocumentBuilderFactory leitor = DocumentBuilderFactory.newInstance();
        leitor.setNamespaceAware(true);
        Vector<EstadoNFe> notas = new Vector<EstadoNFe>();
        Set<String> vistos = new HashSet<String>();
        DAOGenerico<EstadoNFe> dao = PropriedadesSistema.getBdConfig() == null ? null : new DAOGenerico<EstadoNFe>(EstadoNFe.class);
        try {
            for (ResourceIterator it = service.query(xQueryKey).getIterator(); it.hasMoreResources();) {
                Resource achado = it.nextResource();
                String id = achado instanceof XMLResource ? ((XMLResource) achado).getDocumentId() : null;
                if (id == null || !vistos.add(id))
                    continue;
                String xml = (String) achado.getParentCollection().getResource(id).getContent();
                EstadoNFe nota = new EstadoNFe();
                nota.setId(id);
                nota.setAmbiente(null);
                nota.setXmlString(xml);
                Element raiz = leitor.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
                nota.setCnpj(valor(raiz, "emit"));
                nota.setCnpjDestino(valor(raiz, "dest"));
                EstadoNFe salva = dao == null ? null : dao.buscarPorIdObject(new EntidadeId(id, nota.getAmbiente()));
                notas.add(salva != null ? salva : nota);
            }
        } finally {
            if (dao != null)
                dao.close();
        }
        return notas;
    }

    /**
     * Grava (ou substitui) o documento xmlName e devolve a chave, o caminho dele no banco. props nao
     * tem uso no eXist.
     */
    public String saveXMLDocument(String xmlName, String xmlDocument, Hashtable<String, String> props) throws Exception {
        Collection col = abrir();
        XMLResource doc = (XMLResource) col.createResource(xmlName, XMLResource.RESOURCE_TYPE);
        doc.setContent(xmlDocument);
        col.storeResource(doc);
        return col.getName() + "/" + xmlName;
    }

    /** CNPJ (ou CPF) do primeiro grupo emit/dest do documento. */
    private String valor(Element raiz, String grupo) {
        NodeList grupos = raiz.getElementsByTagNameNS(NFE, grupo);
        if (grupos.getLength() == 0)
            return null;
        for (String campo : new String[] { "CNPJ", "CPF" }) {
            NodeList v = ((Element) grupos.item(0)).getElementsByTagNameNS(NFE, campo);
            if (v.getLength() > 0)
                return v.item(0).getTextContent().trim();
        }
        return null;
    }

    /**
     * Registra o driver do eXist e abre a colecao de urlXMLDB na primeira chamada, criando-a dentro
     * da colecao pai quando ainda nao existe.
     */
    private synchronized Collection abrir() throws Exception {
        if (colecao != null)
            return colecao;
        String url = ConfiguracaoSys.getUrlxmldb().trim();
        String senha = ConfiguracaoSys.getSenhaxmldb() == null ? "" : ConfiguracaoSys.getSenhaxmldb();
        Database db = new DatabaseImpl();
        db.setProperty("create-database", "true");
        db.setProperty("configuration", "exist/conf.xml");
        db.setProperty("data-dir", new File(ConfiguracaoSys.getPastaWrapper(), "xmldb").getAbsolutePath());
        DatabaseManager.registerDatabase(db);
        colecao = DatabaseManager.getCollection(url, "admin", senha);
        if (colecao == null) {
            int barra = url.lastIndexOf('/');
            Collection pai = DatabaseManager.getCollection(url.substring(0, barra), "admin", senha);
            colecao = ((CollectionManagementService) pai.getService("CollectionManagementService", "1.0"))
                    .createCollection(url.substring(barra + 1));
        }
        colecao.setProperty(OutputKeys.INDENT, "no");
        return colecao;
    }

}
