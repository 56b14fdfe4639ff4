/*
 * Sends a DPEC file to the tax service's DPEC reception endpoint and reads back the retDPEC reply.
 * The constructor loads the endpoint settings once from the remote manager. send builds the
 * versaoDados header, resolves the URL for the chosen environment, invokes the SOAP dispatch and
 * cuts the retDPEC fragment out of the response. make reads the payload file, sends it to
 * homologation and prints the reply's status code and reason. main prepares the arguments and SSL
 * settings, then looks up the manager before running make.
 */
package br.com.lanledor.nfe.dpec.sender;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.sender.DispatchFactory;
import br.com.lanledor.nfe.sender.InvokerDispatch;
import br.com.lanledor.nfe.serviceclients.ConfigurarSSLProperties;
import br.com.lanledor.nfe.util.EnviarNota;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.SenderConf;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;
import br.com.ixdeno.dpec.classes.TRetDPEC;

import java.rmi.RemoteException;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;

public class SenderDPEC {
	private SenderConf config;
	private DispatchFactory dFactory;
	private InvokerDispatch dInvoker;
	/**
	 * Copies the DPEC URLs for both environments, the service name and the namespace and port
	 * names from the manager's SenderConf into the DispatchFactory. send depends on these to
	 * resolve and build its endpoint. A RemoteException is only printed, which leaves config
	 * unset.
	 */
	public SenderDPEC(GerenciadorInterface gerenciador) {
		try {
			config = gerenciador.obterSenderConfig();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		dFactory = new DispatchFactory();
		dInvoker = new InvokerDispatch();
		dFactory.setUrlServicosDpecProd(config.getUrlServicosDpecProd());
		dFactory.setUrlServicosDpecHom(config.getUrlServicosDpecHom());
		dFactory.setNomeServico(config.getNomeServico());
		dFactory.setNamespaceNames(config.getNamespaceNames());
		dFactory.setPortNames(config.getPortNames());
	}
	
	/**
	 * Returns the text from the start of "<retDPEC" up to, but not including,
	 * "</sceRecepcaoDPECResult>", so the retDPEC element comes back without its SOAP wrapper. It
	 * returns null if either marker is missing.
	 */
	private String extracResult(String xmlSoap) {
		int pos1 = xmlSoap.indexOf("<retDPEC");
		int pos2 = xmlSoap.indexOf("</sceRecepcaoDPECResult>");
		if (pos1 != -1 && pos2 != -1)
			return xmlSoap.substring(pos1,pos2);
		else return null;
	}
	/**
	 * ambient picks the environment when obterURL resolves the "RecepcaoDPEC" service, and
	 * idUsuario is only logged. The raw reply from InvokerDispatch is trimmed by extracResult, so
	 * the caller gets null when the reply holds no retDPEC.
	 */
	public String send(String data, String ambient, String idUsuario) {
		String header = makeHeader();
		String url = dFactory.obterURL("RecepcaoDPEC","dpec", ambient);
		System.out.println("Data:"+data);
		System.out.println("HEader:"+header);
		System.out.println("Enviando DPEC a: "+url+" usuario: "+idUsuario);
		Dispatch<SOAPMessage> dispatch = dFactory.createDispath(url);
		String result = dInvoker.invoke(dispatch, header, data, PropriedadesSistema.ID_SERVICO_RECEPCAO_DPEC);
		System.out.println("Resultado:"+result);
		return extracResult(result);
	}
	
	/**
	 * The header body is only the versaoDados element with version 1.01. The invoker receives it
	 * separately from the payload.
	 */
	public String makeHeader() {
		String xmlString = 
			"<versaoDados>1.01</versaoDados>";
		return xmlString;
	}
	/**
	 * Reads the file named by PropriedadesMain.getOutros(). Any read error is printed and null is
	 * returned.
	 */
	public String makeData(){
		String data = null;
		try {
			data = EnviarNota.lerArquivo(PropriedadesMain.getOutros()); // -o: the DPEC file made by GeradorDPEC
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	public void sendDpecFile(String file) {
		
	}
	/**
	 * Runs one full cycle against homologation: it sends the file, unmarshals the extracted
	 * fragment as TRetDPEC and prints its status code and reason. A null or unparsable fragment
	 * ends in the catch block with only a stack trace.
	 */
	public void make() {
		makeHeader();
		String data = makeData();
		XMLGenerator gen = new XMLGenerator("br.com.ixdeno.dpec.classes");
		String result = send(data,PropriedadesSistema.ID_HOMOLOGACAO,null);	
		System.out.println(result);
		try {
			TRetDPEC ret = (TRetDPEC)gen.toObject(result);
			System.out.println(ret.getInfDPECReg().getCStat());
			System.out.println(ret.getInfDPECReg().getXMotivo());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println();
	}
	/**
	 * Arguments must be processed first, because the trust store and config paths come from
	 * PropriedadesMain. The manager is then looked up on localhost.
	 */
	public static void main(String[] args) {
		PropriedadesMain.processarComandos(args);
		ConfigurarSSLProperties.ajustarPropriedadesFwd(PropriedadesMain.getTrustStore(), PropriedadesMain.getConfig(),"SENHA_KEYSTORE","SENHA_CERTIFICADO");
		GerenciadorInterface ger = null;
		try {
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SenderDPEC test = new SenderDPEC(ger);
		test.make();
	}
}
