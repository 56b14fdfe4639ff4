/*
 * Shows the certificates from the trust store named by the session's manager in a six-column
 * table, with one row per X.509 entry. Each row gives the alias, subject common name, issuer,
 * validity dates and whether the certificate is valid now. createPartControl builds the viewer,
 * and createColumns adds one label provider per column, each of which casts the row element to
 * Certificado. getCertificados reads the store and returns the array the viewer uses as input,
 * which is set once, when the part is created.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.ixdeno.cockpitrap.data.Certificado;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.ManagerProxy;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

public class ValidaMyRootView extends ViewPart {

    public static final String ID="seu.pacote.CertificadoView";

	private TableViewer viewer;

    public void createPartControl(Composite parent) {
        parent.setLayout(new FillLayout(SWT.VERTICAL));
        viewer=new TableViewer(parent, SWT.FULL_SELECTION |SWT.BORDER);
        // ArrayContentProvider lets the Certificado array be passed straight to setInput, giving
        // one row per element.
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        // The columns are created before the input is set, so the rows are built with their label
        // providers already in place.
        createColumns();
        Certificado[] certificados=getCertificados();
        viewer.setInput(certificados);
    }
    
    private void createColumns() {
        // Titles and widths are parallel arrays: index i of each describes the i-th column, in the
        // order the columns are added below.
        String[] titles={"Alias", "Site", "Emissor", "Data Inicial", "Data Final", "Válido"};
        int[] bounds={250,250,450,150,150,50};
        
        TableViewerColumn colAlias=createTableViewerColumn(titles[0],bounds[0]);
        colAlias.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Certificado certificado=(Certificado)element;
                return certificado.getAlias();
            }
        });

        TableViewerColumn colSite=createTableViewerColumn(titles[1],bounds[1]);
        colSite.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Certificado certificado=(Certificado)element;
                return certificado.getSite();
            }
        });

        TableViewerColumn colEmissor=createTableViewerColumn(titles[2],bounds[2]);
        colEmissor.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Certificado certificado=(Certificado)element;
                return certificado.getEmissor();
            }
        });

        TableViewerColumn colDataInicial=createTableViewerColumn(titles[3],bounds[3]);
        colDataInicial.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Certificado certificado=(Certificado)element;
                return certificado.getDataInicial();
            }
        });

        TableViewerColumn colDataFinal=createTableViewerColumn(titles[4],bounds[4]);
        colDataFinal.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Certificado certificado = (Certificado)element;
                return certificado.getDataFinal();
            }
        });

        TableViewerColumn colValido=createTableViewerColumn(titles[5],bounds[5]);
        colValido.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Certificado certificado=(Certificado)element;
                // Validity is shown as 'Sim' or 'Não' from the flag computed at load time; it is
                // not rechecked when the cell is drawn.
                return certificado.isValido()?"Sim":"Não";
            }
        });
    }

    /**
     * Creates a resizable, movable column on the viewer with the given header and pixel width; the
     * caller attaches the label provider.
     */
    private TableViewerColumn createTableViewerColumn(String title,int bound) {
        final TableViewerColumn viewerColumn=new TableViewerColumn(viewer,SWT.NONE);
        final TableColumn column=viewerColumn.getColumn();
        column.setText(title);
        column.setWidth(bound);
        column.setResizable(true);
        column.setMoveable(true);
        return viewerColumn;
    }

    public void setFocus() {
        viewer.getControl().setFocus();
    }

    /**
     * Builds one Certificado for each X.509 entry in the trust store; entries that are not X.509
     * are skipped. obterServicosConfig is called before obterTrustStore, and the result of
     * obterTrustStore is opened as a file path to a JKS store using the literal password. Any
     * exception while loading or iterating is printed, and the method returns the rows collected
     * so far. A missing file therefore gives an empty table rather than an error.
     */
    public Certificado[] getCertificados() {
        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        List<Certificado> certs=new ArrayList<Certificado>();
        try {
            ManagerProxy manager=ClientSession.getInstance().getManagerproxy();
			manager.obterServicosConfig();
            String jksFilePath=manager.obterTrustStore();
            char[] jksPassword="TRUSTSTORE_PASSWORD".toCharArray();
            FileInputStream fis=new FileInputStream(jksFilePath);
            KeyStore keyStore=KeyStore.getInstance("JKS");
            keyStore.load(fis,jksPassword);
            Enumeration<String> aliases=keyStore.aliases();
            Date currentDate=new Date();
            while (aliases.hasMoreElements()) {
                String alias=aliases.nextElement();
                Certificate certificate=keyStore.getCertificate(alias);
                if (certificate instanceof X509Certificate) {
                    X509Certificate x509Certificate=(X509Certificate)certificate;
                    boolean check=false;
                    try{
                    	// checkValidity throws if the current date falls before notBefore or after
                    	// notAfter. Catching any exception turns that case into false.
                    	x509Certificate.checkValidity(currentDate);
                    	check=true;
                    }catch(Exception e){
                    	check=false;
                    }
                    
                    String subjectDN=x509Certificate.getSubjectDN().toString();
                    String issuerDN=x509Certificate.getIssuerDN().toString();
                    String siteName=extractSiteName(subjectDN);
                    // The subject DN is reduced to its common name by extractSiteName, while the
                    // issuer is shown as the full DN. Both dates use the dd/MM/yyyy HH:mm:ss
                    // formatter created above.
                    Certificado cert=new Certificado(alias,siteName,issuerDN,sdf.format(x509Certificate.getNotBefore()),sdf.format(x509Certificate.getNotAfter()),check);
                    
                    certs.add(cert);
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // Copies the list into an array of exactly its size. An empty list gives an empty array,
        // which the viewer shows as an empty table.
        Certificado[] certificados=new Certificado[certs.size()];
        for (int i=0; i < certs.size(); i++) {
            certificados[i]=certs.get(i);
        }
        return certificados;
    }

    /**
     * Returns the text after the first 'CN=' up to the next comma, or to the end of the string.
     * For 'CN=host1, O=X' the comma is at index 8, so substring(3, 8) gives 'host1'. If there is
     * no 'CN=', the fixed fallback message is returned.
     */
    private static String extractSiteName(String subjectDN) throws CertificateParsingException {
        int cnIndex=subjectDN.indexOf("CN=");
        if (cnIndex != -1) {
            int endIndex=subjectDN.indexOf(",", cnIndex);
            if (endIndex == -1) {
                endIndex=subjectDN.length();
            }
            return subjectDN.substring(cnIndex + 3, endIndex);
        }
        return "Nome do site nao encontrado";
    }
}
