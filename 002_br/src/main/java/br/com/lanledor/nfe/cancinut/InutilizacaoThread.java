/*
 * Asks the tax service to void (inutilizar) NF-e numbers and records the outcome, either for one
 * note given by its key or for a range given by UF, year, CNPJ, model, series and start and end
 * numbers. The constructor used sets once, which makes run call either the single-note or the
 * range form of inutilizarNota. Both forms build the request with XMLFactory, sign its infInut
 * element, send it through GerenciadorProxy and pass the reply to a parser that maps its cStat to
 * note states in CacheNotas. For a range with no stored notes, criaChave and calculaChave build a
 * key ending in a check digit for each number so that a record can be saved.
 */
package br.com.lanledor.nfe.cancinut;

import br.com.lanledor.nfe.classes.inutilizacao.TInutNFe;
import br.com.lanledor.nfe.classes.inutilizacao.TRetInutNFe;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.logger.LoggingJava;
import br.com.lanledor.nfe.util.logger.NFeLogger;
import br.com.lanledor.nfe.util.xml.XMLFactory;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.io.FileWriter;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

import javax.xml.bind.JAXBElement;

public class InutilizacaoThread implements Runnable{

	private XMLGenerator xmlsInut;	
	private String CNPJ;
	private CacheNotas cacheNotas;
	private String idNota;
	private String tpAmb;
	/**
	 * UF through fim are set only by the range constructor, and idNota, CNPJ and chave only by the
	 * single-note one, so each mode reads just its own fields.
	 */
	private String UF;
	private String ano;
	private String cnpj;
	private String mod;
	private String serie;
	private String ini;
	private String fim;
	private String just;
	boolean contingencia;
	/**
	 * true makes run send the single-note request, false the range request.
	 */
	private boolean once;
	private Exception e;
	private GerenciadorChavesNota chave;
	/**
	 * Set only by processarRespostaInutVarias. It holds cStat, xMotivo and the mode joined by "|",
	 * and cont starts with a space: code 999 with motivo "X" outside contingency gives "999|X|
	 * normal". It stays empty in single-note mode.
	 */
	private String codigoResult;
	private String idUsuario;

	public InutilizacaoThread(String idNota, String tpAmb, String just, boolean contingencia,String idUsuario ) {
		xmlsInut = XMLFactory.getXmlsInut();
		codigoResult = "";
		cacheNotas = CacheNotas.obterInstancia();
		this.idNota = idNota;
		this.tpAmb = tpAmb;
		chave = new GerenciadorChavesNota(idNota);
		this.CNPJ = chave.getCnpj();
		this.just = just;
		once = true;
		this.contingencia = contingencia;
		this.idUsuario = idUsuario;
	}

	public InutilizacaoThread(String UF, String ano, String cnpj, String mod, String serie,
			 String ini, String fim, String just, boolean contingencia, String tpAmb, String idUsuario) {
		super();
		xmlsInut = XMLFactory.getXmlsInut();
		codigoResult = "";
		cacheNotas = CacheNotas.obterInstancia();
		this.UF = UF;
		this.ano = ano;
		this.cnpj = cnpj;
		this.mod = mod;
		this.serie = serie;
		this.ini = ini;
		this.fim = fim;
		this.just = just;
		once = false;
		this.contingencia = contingencia;
		this.tpAmb = tpAmb;
		this.idUsuario = idUsuario;
	}
	
	/**
	 * Returns true for every parsed reply and false only when parsing or state handling throws. A
	 * failure in the ERP notification before parsing is only printed.
	 */
	private boolean processarRespostaInut(String idNota, String tpAmb,String resultado) {
		try{
			String chaveNota = idNota.replace("NFe", "");
			if(this.contingencia){
				GerenciadorProxy.getGerenciador().notificarProtocoloInutilizcaoContingecia(chaveNota, tpAmb, resultado);
			}else{
				GerenciadorProxy.getGerenciador().notificarProtocoloInutilizcaoNormal(chaveNota, tpAmb, resultado);
			}
		}catch(Exception e){
			System.out.println("Nao foi possivel notificar ao ERP");
		}
		try {
			@SuppressWarnings("unchecked")
			JAXBElement<TRetInutNFe> inut = (JAXBElement<TRetInutNFe>) xmlsInut.toObject(resultado);
			int codigo = Integer.parseInt(inut.getValue().getInfInut().getCStat());
			LoggingJava.logger.log(Level.WARNING," Ajustando nota inutilizacao: " + idNota + " codigo: " + codigo );
			if(codigo == PropriedadesSistema.NOTA_INUTILIZADA.getId()){
				// The protocol is stored as nProt and dhRecbto joined by "|". After the state
				// change the reply is written to "<id>_inut_prot.xml" and the note is saved again.
				cacheNotas.ajustarEstadoNotaInut(idNota,tpAmb,new Long(PropriedadesSistema.NOTA_INUTILIZADA.getId()),resultado,inut.getValue().getInfInut().getNProt()+"|"+inut.getValue().getInfInut().getDhRecbto().toString(),true,true, this.idUsuario);
				EstadoNFe estado = cacheNotas.obterEstadoNota(idNota, tpAmb);
				String filename = estado.getId()+"_inut_prot.xml";
				String path = PathFileFinder.getINSTANCE().findXMLInutPath(estado.getId(), tpAmb, Calendar.getInstance().getTime());
				FileWriter fw = new FileWriter(path+"/"+filename);
				fw.write(resultado);
				fw.close();
				cacheNotas.salvarNota(estado);
				return true;
			}else if(codigo == 563 || codigo == 256){ //estes codigos tambem marcam a nota como inutilizada
				// Same handling as the branch above, except that the seventh argument to
				// ajustarEstadoNotaInut is false.
				cacheNotas.ajustarEstadoNotaInut(idNota,tpAmb,new Long(PropriedadesSistema.NOTA_INUTILIZADA.getId()),resultado,inut.getValue().getInfInut().getNProt()+"|"+inut.getValue().getInfInut().getDhRecbto().toString(),true,false, this.idUsuario);
				EstadoNFe estado = cacheNotas.obterEstadoNota(idNota, tpAmb);
				String filename = estado.getId()+"_inut_prot.xml";
				String path = PathFileFinder.getINSTANCE().findXMLInutPath(estado.getId(), tpAmb, Calendar.getInstance().getTime());
				FileWriter fw = new FileWriter(path+"/"+filename);
				fw.write(resultado);
				fw.close();
				cacheNotas.salvarNota(estado);
				return true;
			}else if(codigo == PropriedadesSistema.NOTA_INUTILIZADA.getId()){
				return false;
			}else{			
				// Any other code marks the note ERRO_INUTILIZACAO, stores the code as its state
				// number, keeps xMotivo when present and notifies both the ERP and the connector.
				EstadoNFe estado = cacheNotas.obterEstadoNota(idNota, tpAmb);
				estado.setEstado(EstadoNFe.ESTADO_NFE.ERRO_INUTILIZACAO);
				estado.setEstadoNFe(new Long(codigo));
				if(inut.getValue().getInfInut().getXMotivo() != null)
					estado.setMotivoErro(inut.getValue().getInfInut().getXMotivo());
				GerenciadorProxy.notificarNota(estado);
				GerenciadorProxy.notificarNotaConector(estado);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns true on every path, including when parsing throws, so run never repeats a range
	 * request that returned.
	 */
	private boolean processarRespostaInutVarias(Vector<EstadoNFe> notas,String resultado) {
		try {
			@SuppressWarnings("unchecked")
			JAXBElement<TRetInutNFe> inut = (JAXBElement<TRetInutNFe>) xmlsInut.toObject(resultado);
			Integer codigo = Integer.parseInt(inut.getValue().getInfInut().getCStat());
			String cont = " normal";
			if(contingencia){
				cont = " contingencia";
			}
			this.codigoResult = codigo.toString()+"|"+inut.getValue().getInfInut().getXMotivo()+"|"+cont;
			if(codigo.equals(PropriedadesSistema.NOTA_INUTILIZADA.getId())){
				GerenciadorProxy.getGerenciador().atualizarInut(serie, cnpj, ini, codigo+"", "Inutilizacao de numero homologado", cont);
				for(EstadoNFe nota: notas){ //ajustar estados aqui...
					// Only notes that filtrarNotas found in the cache are updated here, each
					// getting its state and code set and then notified. When the range was empty
					// the vector is still empty, so records created in inutilizarNota are not
					// touched again.
					cacheNotas.ajustarEstado(nota.getId(), tpAmb, EstadoNFe.ESTADO_NFE.INUTILIZADA, true, this.idUsuario);
					cacheNotas.ajustarEstadoNota(nota.getId(), nota.getAmbiente(), new Long(PropriedadesSistema.NOTA_INUTILIZADA.getId()), this.idUsuario);
					GerenciadorProxy.notificarNota(nota);
				}
				return true;
			}else{
				// A rejection still returns true after reporting its code and motivo through
				// atualizarInut.
				GerenciadorProxy.getGerenciador().atualizarInut(serie, cnpj, ini, codigo+"", inut.getValue().getInfInut().getXMotivo(), cont);				
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public boolean inutilizarNota(String UF, String ano, String cnpj, String mod, String serie,
			 String ini, String fim, String just, String tpAmb) throws RemoteException {
		// Header, signing and sending use the cnpj and UF fields, while the body uses the
		// parameters; run passes those same fields, so they match there. A failure while signing
		// or sending is only printed, resultado stays null, and the lookup and parsing below still
		// run.
		String cabecalho = XMLFactory.montarCabecalho(TInutNFe.class, this.cnpj);
		String inutString = XMLFactory.montarInutilizacao(UF, ano, cnpj, mod, serie, ini, fim, just, tpAmb);
		String resultado = null;
		try{
			inutString = GerenciadorProxy.getGerenciador().assinar(this.cnpj,inutString, "infInut");
			System.out.println(inutString);
			resultado = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_INUTILIZACAO, this.cnpj, cabecalho, inutString, this.UF, this.idUsuario);
			System.out.println("Resultado inut:"+resultado);
		} catch(Exception e){
			e.printStackTrace();
		}
		Vector<EstadoNFe> notas = cacheNotas.filtrarNotas(tpAmb, UF, ano, cnpj, mod, serie, ini, fim);
		System.out.println("Encontrada "+notas.size()+" notas");
		if(notas.isEmpty()){
			//nenhuma nota na faixa: cria registros inutilizados para cada numero
			DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
			// The range is inclusive and parsed as int, so ini "5" and fim "7" create three
			// records. They are saved as INUTILIZADA, with the justification as motivo and the
			// request XML, before the reply code is examined.
			int nI = Integer.parseInt(ini);
			int nF = Integer.parseInt(fim);
			for(int i = nI; i <= nF; i++){
				Date hoje = new Date();
				// Date.getMonth is zero-based, hence the +1, so ano "23" in March gives AAMM
				// "2303". The month comes from the current date, not from the range.
				int mes = hoje.getMonth()+1;
				String AAMM = ano+String.format("%02d", mes);
				String chave = criaChave(UF, AAMM,cnpj,mod,serie,Integer.toString(i));
				EstadoNFe e = new EstadoNFe();
				e.setAmbiente(tpAmb);
				e.setId("NFe"+chave);
				e.setCnpj(cnpj);
				e.setDataGerada(hoje);
				e.setEstado(EstadoNFe.ESTADO_NFE.INUTILIZADA);
				e.setMotivoErro(just);
				e.setDataActualizada(hoje);
				e.setDataEnviada(hoje);
				e.setXmlString(inutString);
				dao.salvar(e);
				GerenciadorProxy.notificarNota(e);
				GerenciadorProxy.notificarNotaConector(e);
				NFeLogger.log(e.getId(), e.getAmbiente(), e.getModoOperacao(), e.getEstado(),null, idUsuario);
			}
		}
		return processarRespostaInutVarias(notas,resultado);
	}

	/**
	 * Any failure while signing or sending returns false, and so does a null reply; otherwise the
	 * result comes from processarRespostaInut.
	 */
	public boolean inutilizarNota(String idNota, String tpAmb){
		LoggingJava.logger.log(Level.WARNING, "inutilizar nota: "+idNota);
		String cabecalho = XMLFactory.montarCabecalho(TInutNFe.class, CNPJ);
		String inutString = XMLFactory.montarInutilizacaoNota(idNota, tpAmb, CNPJ, just);
		String resultado = null;
		try {
			System.out.println("Inutilizando nota: "+inutString);
			LoggingJava.logger.log(Level.WARNING, "Nota ID: "+idNota+" xml: "+inutString);
			inutString = GerenciadorProxy.getGerenciador().assinar(CNPJ,inutString, "infInut");		
			resultado = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_INUTILIZACAO, CNPJ, cabecalho, inutString,chave.getUF(),this.idUsuario);
			System.out.println("result inut: "+resultado);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if(resultado != null){
		return processarRespostaInut(idNota, tpAmb,resultado);
		}
		return false;
	}

	public static void main(String[] args) {
	}	

	@Override
	public void run() {
		// counter is incremented before each try and the method returns when it reaches 3, so at
		// most two requests are made, and tries that throw count too. The 2-second pause runs only
		// after a try that did not throw.
		boolean result = false;
		int counter = 0;
		while(!result){
			if(++counter >= 3){
				return;
			}
			try {
				if(once) result = inutilizarNota(idNota, tpAmb);
				else result = inutilizarNota(UF, ano, cnpj, mod, serie, ini, fim, just,tpAmb);
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
				this.e = e;
			}
		}
	}

	public String getCodigoResult() {
		return codigoResult;
	}

	public Exception getE() {
		return e;
	}
	
	/**
	 * Works out a modulo-11 check digit from the first 43 characters and appends it to the whole
	 * string. Each digit is multiplied by weights running 4, 3, 2 and then 9 down to 2 repeatedly,
	 * and the products are summed. A remainder below 2 gives 0, otherwise 11 minus the remainder:
	 * a total of 105 leaves 6, giving 5, and a total of 100 leaves 1, giving 0. Input shorter than
	 * 43 characters, or with a non-digit in them, throws.
	 */
	String calculaChave( String chave) {
		String result = null;
		int[] multiplicador = { 4,3,2,9,8,7,6,5,4,3,2,9,8,7,6,5,4,3,2,9,8,7,6,5,4,3,2,9,8,7,6,5,4,3,2,9,8,7,6,5,4,3,2};
		int tmp1  = 0;
		int dv = 0;
		int dig = 0;
		int total = 0;
		//soma ponderada dos 43 digitos da chave sem o verificador
		for(int ind = 0; ind<43; ind++){
			dig = Integer.parseInt(chave.substring(ind,ind+1));
			total = total + (dig * multiplicador[ind]);
		}
		tmp1 = total%11;
		if (tmp1 < 2 )
			dv = 0;
		else
			dv = 11 - tmp1;
		//colocar dig verificador:
		result = chave + dv;
		return result;
	}

	/**
	 * Builds the base from UF padded to 2 digits, AAMM, cnpj as given, model "55", series padded
	 * to 3, number padded to 9 and the fixed "000000001", then adds the check digit. Series "1"
	 * gives "001" and number "42" gives "000000042". The base is 43 digits only when AAMM has 4
	 * digits, cnpj has 14 and series fits in 3.
	 */
	String criaChave(String cuf, String AAMM, String cnpj, String modelo, String serie, String numero){
		String chave = null;
		String taamm = AAMM;
		int tmp = Integer.parseInt(serie);		
		String tserie = String.format("%03d", tmp);
		tmp = Integer.parseInt(numero);
		String tnumero = String.format("%09d", tmp);
		tmp = Integer.parseInt(cuf);
		String tcuf = String.format("%02d", tmp);
		String trand = "000000001";
		String tmodelo = "55";
		chave = tcuf + taamm + cnpj + tmodelo + tserie + tnumero + trand;
		return calculaChave(chave);
	}
}
