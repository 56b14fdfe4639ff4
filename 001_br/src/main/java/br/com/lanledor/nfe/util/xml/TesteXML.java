/*
 * Builds one sample ArquivoConfiguracao by hand and writes it out as XML through an XMLGenerator
 * made for this package. inicializar fills in system settings, two lists of service endpoints and
 * a list of 21 schema name/version pairs. It attaches each part to the root before the tree is
 * turned into a string and written to a fixed file. main runs that once and then prints the local
 * host.
 */
package br.com.lanledor.nfe.util.xml;

import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.io.FileWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class TesteXML {

	/**
	 * Built once per instance with the package name of the bound classes; inicializar uses it only
	 * to turn the finished tree into a string.
	 */
	private XMLGenerator xmls = new XMLGenerator("br.com.lanledor.nfe.util.xml");
	
	public void inicializar() {
		ArquivoConfiguracao cfg = new ArquivoConfiguracao();
		
		// The flat ConfiguracaoSistema is wrapped in ArquivoConfiguracao.ConfiguracaoSistema
		// through setConf, because the root's setter takes the wrapper type, not the settings
		// object itself.
		ConfiguracaoSistema conf = new ConfiguracaoSistema();
		conf.setDiretorioArquivos("C:/nfe");
		conf.setUrlBancoDados("jdbc:derby://localhost/nfe");
		conf.setUsuario("app");
		conf.setPassword("app");
		conf.setTipoAmbiente("homologacao");
		conf.setModoOperacao("normal");
		conf.setIpGerenciador("localhost");
		conf.setIpDramevex("localhost");
		
		
		ArquivoConfiguracao.ConfiguracaoSistema value = new ArquivoConfiguracao.ConfiguracaoSistema();
		value.setConf(conf);
		cfg.setConfiguracaoSistema(value);
		
		//url servicos repeticoes
		ArquivoConfiguracao.ServicosCnpjNormais servicos_normais = new ArquivoConfiguracao.ServicosCnpjNormais();
		
		// url1 sets every field seen here, including batch size, timeout, note count and
		// processing time, and lists the same two cnpj values as url2.
		UrlServicos url1 = new UrlServicos();
		url1.setCnpj(new String[]{"1234567890", "123123"});
		url1.setNFeRecepcao("https://servidor.example:8181/NFeServices12/NfeRecepcao?wsdl");
		url1.setNFeRetRecepcao("https://servidor.example:8181/NFeServices12/NfeRetRecepcao?wsdl");
		url1.setNFeCancelamento("https://servidor.example:8181/NFeServices12/NfeCancelamento?wsdl");
		url1.setNFeConsulta("https://servidor.example:8181/NFeServices12/NfeConsulta?wsdl");
		url1.setNFeEstadoServicos("https://servidor.example:8181/NFeServices12/NfeStatusServico?wsdl");
		url1.setNFeInutilizacao("https://servidor.example:8181/NFeServices12/NfeInutilizacao?wsdl");
		url1.setFileKey("/home/usuario/Programs/glassfish-v2ur2/domains/domain1/config/mystore3.jks");
		url1.setFileTrust("/home/usuario/Programs/glassfish-v2ur2/domains/domain1/config/mystore3.jks");
		url1.setTamanhoLote(5000000L);
		url1.setTimeout(5000L);
		url1.setNNota(3);
		url1.setTempoProc(50000L);
		
		// url2 sets only the endpoints and the key and trust files, leaving batch size, timeout,
		// note count and processing time unset.
		UrlServicos url2 = new UrlServicos();
		url2.setCnpj(new String[]{"1234567890", "123123"});
		url2.setNFeRecepcao("http://localhost:8080/NFeServices/NfeRecepcao?wsdl");
		url2.setNFeRetRecepcao("http://localhost:8080/NFeServices/NfeRetRecepcao?wsdl");
		url2.setNFeCancelamento("http://localhost:8080/NFeServices/NfeCancelamento?wsdl");
		url2.setNFeConsulta("http://localhost:8080/NFeServices/NfeConsulta?wsdl");
		url2.setNFeEstadoServicos("http://localhost:8080/NFeServices/NfeStatusServico?wsdl");
		url2.setNFeInutilizacao("http://localhost:8080/NFeServices/NfeInutilizacao?wsdl");
		
		url2.setFileKey("/home/usuario/Programs/glassfish-v2ur2/domains/domain1/config/teste.jks");
		url2.setFileTrust("/home/usuario/Programs/glassfish-v2ur2/domains/domain1/config/teste.jks");

		
		servicos_normais.getServico().add(url1);
		
		cfg.setServicosCnpjNormais(servicos_normais);
		
		//url servicos repeticoes
		ArquivoConfiguracao.ServicosCnpjScan servicos_scan = new ArquivoConfiguracao.ServicosCnpjScan();
		// This add goes to the normal list already attached to cfg, not to servicos_scan, so that
		// list object holds url1 then url2.
		servicos_normais.getServico().add(url2);
		
		// The same url1 and url2 objects now sit in both lists, so a change to either object
		// affects both lists.
		servicos_scan.getServico().add(url1);
		servicos_scan.getServico().add(url2);
		
		cfg.setServicosCnpjScan(servicos_scan);
		
		// getElementos creates its list on first use, and the add order below sets the order of
		// the entry elements in the XML; all 21 entries share a single cnpj.
		ListaVersoes lista = new ListaVersoes();
		lista.setCnpj(new String[]{"1234567890"});
		Entrada e1 = new Entrada();
		e1.setNomeEsquema("NFe");
		e1.setVersaoEsquema("1.12");
		
		Entrada e2 = new Entrada();
		e2.setNomeEsquema("enviNFe");
		e2.setVersaoEsquema("1.12");
		
		Entrada e3 = new Entrada();
		e3.setNomeEsquema("retEnviNFe");
		e3.setVersaoEsquema("1.12");
		
		Entrada e4 = new Entrada();
		e4.setNomeEsquema("consReciNFe");
		e4.setVersaoEsquema("1.11");
		
		Entrada e5 = new Entrada();
		e5.setNomeEsquema("retconsReciNFe");
		e5.setVersaoEsquema("1.11");
		
		Entrada e6 = new Entrada();
		e6.setNomeEsquema("procNFe");
		e6.setVersaoEsquema("1.12");
		
		Entrada e7 = new Entrada();
		e7.setNomeEsquema("cancNFe");
		e7.setVersaoEsquema("1.07");
		
		Entrada e8 = new Entrada();
		e8.setNomeEsquema("retCancNFe");
		e8.setVersaoEsquema("1.07");
		
		Entrada e9 = new Entrada();
		e9.setNomeEsquema("procCancNFe");
		e9.setVersaoEsquema("1.07");
		
		Entrada e10 = new Entrada();
		e10.setNomeEsquema("inutNFe");
		e10.setVersaoEsquema("1.07");
		
		Entrada e11 = new Entrada();
		e11.setNomeEsquema("retInutNFe");
		e11.setVersaoEsquema("1.07");
		
		Entrada e12 = new Entrada();
		e12.setNomeEsquema("procInutNFe");
		e12.setVersaoEsquema("1.07");
		
		Entrada e13 = new Entrada();
		e13.setNomeEsquema("consSitNFe");
		e13.setVersaoEsquema("1.07");

		Entrada e14 = new Entrada();
		e14.setNomeEsquema("retconsSitNFe");
		e14.setVersaoEsquema("1.07");
		
		Entrada e15 = new Entrada();
		e15.setNomeEsquema("consStatServ");
		e15.setVersaoEsquema("1.07");

		Entrada e16 = new Entrada();
		e16.setNomeEsquema("retConsStatServ");
		e16.setVersaoEsquema("1.07");
		
		Entrada e17 = new Entrada();
		e17.setNomeEsquema("consCad");
		e17.setVersaoEsquema("1.01");
		
		Entrada e18 = new Entrada();
		e18.setNomeEsquema("retConsCad");
		e18.setVersaoEsquema("1.01");
		
		Entrada e19 = new Entrada();
		e19.setNomeEsquema("cadEmiDFe");
		e19.setVersaoEsquema("1.01");
		
		Entrada e20 = new Entrada();
		e20.setNomeEsquema("atuCadEmiDFe");
		e20.setVersaoEsquema("1.01");

		Entrada e21 = new Entrada();
		e21.setNomeEsquema("retAtuCadEmiDFe");
		e21.setVersaoEsquema("1.01");
		
		
		lista.getElementos().add(e1);
		lista.getElementos().add(e2);
		lista.getElementos().add(e3);
		lista.getElementos().add(e4);
		lista.getElementos().add(e5);
		lista.getElementos().add(e6);
		lista.getElementos().add(e7);
		lista.getElementos().add(e8);
		lista.getElementos().add(e9);
		lista.getElementos().add(e10);
		lista.getElementos().add(e11);
		lista.getElementos().add(e12);
		lista.getElementos().add(e13);
		lista.getElementos().add(e14);
		lista.getElementos().add(e15);
		lista.getElementos().add(e16);
		lista.getElementos().add(e17);
		lista.getElementos().add(e18);
		lista.getElementos().add(e19);
		lista.getElementos().add(e20);
		lista.getElementos().add(e21);
	
		// The one ListaVersoes goes into the VersoesEsquemas wrapper before that wrapper is set on
		// cfg, which completes the tree.
		ArquivoConfiguracao.VersoesEsquemas versoes = new ArquivoConfiguracao.VersoesEsquemas();
		versoes.getVersao().add(lista);
		cfg.setVersoesEsquemas(versoes);
		
		// Any failure in serialization or writing is printed and swallowed, so inicializar returns
		// normally and the caller gets no sign of it.
		try {
			FileWriter fw = new FileWriter("/home/usuario/configuracao2.xml");
			
			fw.write(xmls.toXMLString(cfg));
			
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Writes the sample file first, then prints the local host; a failed host lookup is printed
	 * instead of stopping the program.
	 */
	public static void main(String[] args) {
		TesteXML xml = new TesteXML();
		xml.inicializar();
		try {
			System.out.println("->" + InetAddress.getLocalHost());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

}
