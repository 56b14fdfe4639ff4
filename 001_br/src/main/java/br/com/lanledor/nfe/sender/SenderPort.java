/*
 * Sends messages through configured JAX-WS port classes. The constructor loads the sender
 * configuration from the manager and resolves its class names. It then fills a PortFactory with
 * the URL, namespace, port and service-name tables and an Invoker with the operation names.
 * enviarMensagemXML reads UF and TIPO from the properties and hands DPEC requests to SenderDPEC.
 * Otherwise it gets a port for the service id, UF and mode, invokes it and logs the result.
 */
package br.com.lanledor.nfe.sender;

import br.com.lanledor.nfe.dpec.sender.SenderDPEC;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.data.SenderConf;
import br.com.lanledor.nfe.util.logger.LoggingJava;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.logging.Level;

public class SenderPort extends Sender {
	private PortFactory factory = new PortFactory();
	private Invoker invoker;
	private SenderConf config;
	@SuppressWarnings("unused")
	private DispatchFactory dFactory;
	@SuppressWarnings("unused")
	private InvokerDispatch dInvoker;
	private SenderDPEC senderDpec;

	/**
	 * pfx, when not null, replaces the configured transmission PFX.
	 */
	public SenderPort(GerenciadorInterface gerenciador, String fileConfig, String pfx) throws Exception {
		super(gerenciador, pfx);
		senderDpec = new SenderDPEC(gerenciador);
		dFactory = new DispatchFactory();
		dInvoker = new InvokerDispatch();
		config = gerenciador.obterSenderConfig();
		
		// Maps configured keys to class names. Each class is loaded now, so a missing class makes
		// the constructor throw ClassNotFoundException.
		Hashtable<String,String> class_s = config.getClasses();
		Hashtable<String,Class> classs = new Hashtable<String, Class>();
		
		for(String t: class_s.keySet()){
			Class c = Class.forName(class_s.get(t));
			classs.put(t, c);
		}		
		
		factory.setNamespaceNames(config.getNamespaceNames());
		factory.setPortNames(config.getPortNames());
		factory.setUrlServicosHomolgacao(config.getUrlServicosHomolgacao());
		factory.setUrlServicosNormal(config.getUrlServicosNormal());
		factory.setUrlServicosScan(config.getUrlServicosScan());
		factory.setUrlServicosDpecHom(config.getUrlServicosDpecHom());
		factory.setClassServices(classs);
		factory.setNomeServico(config.getNomeServico());
		
		invoker = new Invoker();		
		invoker.setOperationNames(config.getNomeOperacao());		
		invoker.setClassServices(classs);
	}
	


	public String enviarMensagemXML(String idServico, String cnpj,
			String cabecalho, String xml, Hashtable prop, String idUsuario) throws RemoteException {
		String uf = (String) prop.get("UF");
		String tipo = (String) prop.get("TIPO");
		// prop must hold UF; a missing UF throws NullPointerException here. For "dpec", TIPO and
		// the user id go to SenderDPEC and no port is built.
		if(uf.equals("dpec")){
			return senderDpec.send(xml,tipo,idUsuario);
		}		
		Object port = factory.criarPort(idServico, uf, tipo);
		String result = invoker.invokePort(idServico, port, cabecalho, xml);
		LoggingJava.logger.log(Level.WARNING, "Resultado XML:"+result);
		return result;
	}
}
