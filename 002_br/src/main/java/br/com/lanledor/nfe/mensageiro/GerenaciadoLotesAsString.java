/*
 * Groups signed NF-e XML documents for one issuer CNPJ into lots and hands each closed lot to a
 * TratadorLoteThread started on its own thread. preProcessarNota checks any stored state for the
 * note and signs and normalizes the XML. It then persists an EstadoNFe and any new transporter or
 * recipient Empresa, and queues the note through adicionarNota. adicionarNota fills the buffer
 * until the note count or size limit would be exceeded, while run polls every second and flushes
 * an idle, non-empty buffer through enviarLote. The operating mode and contingency handlers are
 * shared state changed by synchronized methods, and the current mode is passed to each new lot
 * handler.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.cockpitserver.CockpitPartch;
import br.com.lanledor.nfe.controle.ControleLotesAsString;
import br.com.lanledor.nfe.controle.ControleLotesAsStringInstance;
import br.com.lanledor.nfe.danfe.ImprimirDANFE;
import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.mensageiro.contingencia.ContingenciaDPEC;
import br.com.lanledor.nfe.mensageiro.contingencia.EstrategiaContingencia;
import br.com.lanledor.nfe.mensageiro.contingencia.TratadorContingenciaLanledor;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.Empresa;
import br.com.lanledor.nfe.persistence.Empresa.TIPO_EMPRESA;
import br.com.lanledor.nfe.persistence.EntidadeCnpj;
import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.persistence.EstadoNFeOld;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.IDSetManager;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema.ESTRATEGIA;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.logger.LoggingJava;
import br.com.lanledor.nfe.util.logger.NFeLogger;
import br.com.lanledor.nfe.util.xml.XMLFactory;
import br.com.ixdeno.sefaz.epec.EstrategiaEPECImpl;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class GerenaciadoLotesAsString extends Thread {
	private static Random rand = new Random(Calendar.getInstance()
			.getTimeInMillis());

	/**
	 * Maximum notes per lot; it stays 0 until setNUMERO_NOTAS is called, and with 0 every
	 * adicionarNota takes the flush branch.
	 */
	private int NUMERO_NOTAS;
	/**
	 * Size bound compared against the buffered note lengths plus the empty lot envelope; it must
	 * be set before adicionarNota runs, because unboxing a null Long throws NullPointerException.
	 */
	private Long MAX_TAMANHO_ARQUIVO;

	/**
	 * Idle time in milliseconds after which run flushes a non-empty buffer; it must be set before
	 * the thread starts, for the same unboxing reason.
	 */
	private Long TIME_OUT;
	private Long INTERVALO;

	private MODO_OP modoAtual;
	private ESTRATEGIA estrategiaAtual;

	/**
	 * Note XML waiting for the next lot; each flush replaces it with a new Vector.
	 */
	private Vector<String> bufferNotas;

	/**
	 * Sum of the buffered notes' string lengths, excluding the lot envelope.
	 */
	private Long tamanhoLote=0L;
	/**
	 * Time in milliseconds of the last queued note or timeout flush; checkTimeout measures
	 * idleness from it.
	 */
	private Long timeOut;
	private CacheNotas cacheNotas;
	/**
	 * Ids of the notes in the current buffer; adicionarNota uses it to drop a repeated id.
	 */
	private Set<String> notasDoLote = new HashSet<String>();

	private EstrategiaContingencia contigencia;

	private EstrategiaContingencia contingenciaDpec;

	private boolean isSuspend = false;

	private ImprimirDANFE imprimir = new ImprimirDANFEImpl();
	private boolean stop;

	/**
	 * Lot id to handler; the same table is also handed to every TratadorLoteThread.
	 */
	private Hashtable<String, TratadorLoteThread> threadLotes;
	private ControleLotesAsString consultor;

	private String tpAmb;
	
	private String CNPJ;

	private String UF;

	private DAOGenerico<EstadoNFeOld> daoNotaOld;
	private DAOGenerico<EstadoNFe> daoNota;

	private DAOGenerico<Empresa> daoEmp;

	/**
	 * The lot limits are left unset here, and ajustarEstrategia(LANLEDOR) installs the initial
	 * contingency handler so contigencia is non-null.
	 */
	public GerenaciadoLotesAsString(String tpAmb, String CNPJ, String UF, MODO_OP modoAtual, DAOGenerico<EstadoNFe>daoNota,DAOGenerico<EstadoNFeOld>daoNotaOld, DAOGenerico<Empresa> daoEmp) {
		
		this.daoNota = daoNota;
		this.daoNotaOld = daoNotaOld;
		this.daoEmp = daoEmp;

		this.tpAmb = tpAmb;
		this.CNPJ = CNPJ;
		this.UF = UF;

		this.modoAtual = modoAtual;
		
		this.bufferNotas = new Vector<String>();
		timeOut = Calendar.getInstance().getTimeInMillis();
		cacheNotas = CacheNotas.obterInstancia();

		consultor = new ControleLotesAsStringInstance(this.tpAmb,this.CNPJ,this.UF);

		threadLotes = new Hashtable<String, TratadorLoteThread>();

		contingenciaDpec = new ContingenciaDPEC(this.CNPJ);
		
		estrategiaAtual = ESTRATEGIA.LANLEDOR;
		
		ajustarEstrategia(estrategiaAtual, null);
	}

	/**
	 * Refreshes the note first so the copy holds the stored values, then saves every field into an
	 * EstadoNFeOld with its lot cleared.
	 */
	private void backupNota(EstadoNFe nota) {
		EstadoNFeOld old = new EstadoNFeOld();
		daoNota.refresh(nota);
		old.setIdNota(nota.getId());
		old.setAmbiente(nota.getAmbiente());
		old.setCnpj(nota.getCnpj());
		old.setAssinada(nota.isAssinada());
		old.setCnpjDestino(nota.getCnpjDestino());
		old.setDataActualizacao(nota.getDataActualizada());
		old.setDataAutorizada(nota.getDataAutorizada());
		old.setDataEnviada(nota.getDataEnviada());
		old.setDataGerada(nota.getDataGerada());
		old.setEstado(nota.getEstado());
		old.setEstadoNFe(nota.getEstadoNFe());
		old.setModoOperacao(nota.getModoOperacao());
		old.setXmlStringRecibo(nota.getXmlStringRecibo());
		old.setXmlString(nota.getXmlString());
		old.setProtocoloXML(nota.getProtocoloXML());
		old.setLote(null);
		daoNotaOld.salvar(old);

	}

	/**
	 * A note already in a final state makes this throw RemoteException after notifying the
	 * manager. A signing failure is reported and the method returns without persisting anything.
	 */
	public void preProcessarNota(String CNPJEmitente,String CNPJDestino,String idNota,String tpAmb,String nota,Date data, Hashtable<String, Object>props, String idUsuario) throws RemoteException{

		boolean wasCont = false;
		MODO_OP lastOp = null;
		EntidadeId id = new EntidadeId(idNota,tpAmb);

		EstadoNFe existente = daoNota.buscarPorIdObject(id);

		if(existente!=null) {
			daoNota.refresh(existente);
			GerenciadorProxy.getGerenciador().atualizarNota(existente);

			// These four states are final at SEFAZ, so resubmitting the note is refused.
			if(existente.getEstado() == ESTADO_NFE.AUTORIZADA ||
					existente.getEstado() == ESTADO_NFE.CANCELADA ||
					existente.getEstado() == ESTADO_NFE.INUTILIZADA ||
					existente.getEstado() == ESTADO_NFE.USO_DENEGADO){

				GerenciadorProxy.getGerenciador().retornoExcecao(existente.getId(), tpAmb, "enviarNota", "NF-e ja autorizada/cancelada/inutilizada/denegada na SEFAZ:"+existente.getId());
				GerenciadorProxy.notificarNotaConector(existente );
				throw new RemoteException("NF-e ja autorizada/cancelada/inutilizada/denegada na SEFAZ:"+existente.getId());
			}

			// A note first issued in a contingency mode keeps that mode on resubmission instead of
			// taking modoAtual.
			if(existente.getModoOperacao() == MODO_OP.CONTINGENCIA ||
					existente.getModoOperacao() == MODO_OP.CONTINGENCIA_DPEC ||
					existente.getModoOperacao() == MODO_OP.CONTINGENCIA_EPEC ||
					existente.getModoOperacao() == MODO_OP.CONTINGENCIA_SCAN){

				lastOp = existente.getModoOperacao();
				wasCont = true;
			}
		}
		
		GerenciadorInterface gerenciador = GerenciadorProxy.getGerenciador();

		try{
			System.out.println("Assinando nota: "+idNota);
			// The header is cut before signing so only the NFe element is signed, and the default
			// namespace is added afterwards. Only a literal bare "<NFe>" tag receives it.
			nota = (nota.replace(" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\"", ""));
			nota = tirarCabecalho(nota);
			nota = gerenciador.assinar(CNPJEmitente,nota,"infNFe");
			nota = nota.replace("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
		}catch (Exception e) {
			GerenciadorProxy.getGerenciador().retornoExcecao(idNota, tpAmb, "enviarNota", "Problemas na assinatura da nota: "+idNota);
			System.out.println("Problemas na assinatura da nota: "+nota);
			return;
		}

		// A fresh record is built in GERADA with send data and lot cleared; existing records are
		// replaced through unir below.
		EstadoNFe e = new EstadoNFe();
		e.setAssinada(false);
		e.setId(idNota);
		e.setAmbiente(tpAmb);
		e.setDataGerada(new Date());
		e.setEstado(ESTADO_NFE.GERADA);
		e.setXmlString(nota);
		e.setDataActualizada(data);
		if(wasCont==true)
			e.setModoOperacao(lastOp);
		else
			e.setModoOperacao(this.modoAtual);
		
		e.setCnpj(CNPJEmitente);
		e.setCnpjDestino(CNPJDestino);
		e.setEstadoNFe(null);
		e.setDataEnviada(null);
		
		e.setLote(null);
		e.setServerName(PropriedadesMain.getServerName());

		// Failures while registering companies are printed and do not stop the note from being
		// stored.
		if(props!=null) {

			try {
				
				// The transporter is registered only when both cnpjtransp and transpnome are
				// present and no Empresa exists for that CNPJ and environment.
				if(props.containsKey("cnpjtransp") && props.get("cnpjtransp") !=null &&
						props.containsKey("transpnome") && props.get("transpnome") != null){

					String cnpjtransp = props.get("cnpjtransp").toString();
					e.setCnpjTransp(cnpjtransp);
					String transpnome = props.get("transpnome").toString();

					EntidadeCnpj eCnpj = new EntidadeCnpj(cnpjtransp, tpAmb);
					Empresa emp = daoEmp.buscarPorIdObject(eCnpj);
					if(emp==null) {
						emp = new Empresa();
						emp.setCnpj(cnpjtransp);
						emp.setAmbiente(tpAmb);
						emp.setNome(transpnome);
						emp.setTipo(TIPO_EMPRESA.TRANSP);
						daoEmp.salvar(emp);
						daoEmp.flush();
					}

				}

				// The recipient is registered the same way, but only when a recipient CNPJ was
				// given.
				if(CNPJDestino !=null && !CNPJDestino.isEmpty() && props.containsKey("destnome") && props.get("destnome") != null){

					String destnome = props.get("destnome").toString();

					EntidadeCnpj eCnpj = new EntidadeCnpj(CNPJDestino, tpAmb);
					Empresa emp = daoEmp.buscarPorIdObject(eCnpj);
					if(emp==null) {
						emp = new Empresa();
						emp.setCnpj(CNPJDestino);
						emp.setAmbiente(tpAmb);
						emp.setNome(destnome);
						emp.setTipo(TIPO_EMPRESA.DEST);
						daoEmp.salvar(emp);
						daoEmp.flush();
					}
				}
			} catch (Exception e1) {

				e1.printStackTrace();
			}
		}
		System.out.println("props: "+props);

		// For example, TYPE_CUSTOMER "Site X" with no TXT gives "Site X|". Any other type, such as
		// "ERP" with PEDIDO "123" and no DEMI, gives "ERP|123|".
		if(props!= null && props.get("TYPE_CUSTOMER")!=null) {

			String tipoCustomer = props.get("TYPE_CUSTOMER").toString();

			String texto = props.get("TXT")!=null ? props.get("TXT").toString():"";
			
			if(tipoCustomer.contains("Site") ||
					tipoCustomer.contains("UNILOG")) {
				
				e.setOutros(tipoCustomer+"|"+texto);
				
			} else {
				
			String pedido = props.get("PEDIDO")!=null ? props.get("PEDIDO").toString():"";
			String demi = props.get("DEMI")!=null ? props.get("DEMI").toString():"";
	
			
			e.setOutros(tipoCustomer+"|"+pedido+"|"+demi);
			}
		}

		if(props!= null && props.get("TEXTO_AVULSO")!=null && !props.get("TEXTO_AVULSO").equals("")){
			e.setObservacao(props.get("TEXTO_AVULSO").toString());
		}

		// The flag is set when any tPag in the signed XML equals "15"; a parse failure yields no
		// codes, so the flag stays unset.
		if(PropriedadesMain.isSAPBoleto()) {
		
			List<String> pagamentos = extrairFormasPagamento(nota);
			if(pagamentos.size()>0) {
				// forma de pagamento 15 = boleto
				for(String pag : pagamentos){
					if(pag.equals("15")) {
						e.setGerouBoleto(true);
						break;
					}

				}
			}
		}
		// The existing record is refreshed again, and an AUTORIZADA note is left untouched by the
		// merge. Otherwise the new record replaces it, or is saved when none existed.
		if(existente!=null) {
			
			daoNota.refresh(existente);
			if(existente.getEstado()!=ESTADO_NFE.AUTORIZADA)
				daoNota.unir(e);
		}else			
			daoNota.salvar(e);

		// The note is flushed before it is queued, so its record is written before any lot
		// containing it is started.
		daoNota.flush();
		adicionarNota(idNota,tpAmb,nota, idUsuario);

		LoggingJava.logger.log(Level.WARNING,"nota ja processada:"+idNota);

		// Boleto monitoring is scheduled only after the note is queued and only for notes flagged
		// above.
		if(PropriedadesMain.isSAPBoleto()
				&& e.getGerouBoleto())
			MonitorarBoletosService.getInstance().agendarNota(idNota,tpAmb,nota,CNPJEmitente,CNPJDestino,data, idUsuario);

	}
	
	/**
	 * Same as the full overload with no extra properties, so no companies, outros or observacao
	 * are set.
	 */
	public void preProcessarNota(String CNPJEmitente,String CNPJDestino,String idNota,String tpAmb,String nota,Date data,  String idUsuario) throws RemoteException{
		preProcessarNota( CNPJEmitente, CNPJDestino, idNota, tpAmb, nota, data, null,  idUsuario);
	}

	/**
	 * The triggering note is never in the lot it closes, and it starts the next buffer. With
	 * NUMERO_NOTAS 50 and 50 buffered, the 51st flushes the 50 and starts a new buffer. With
	 * tamanhoLote 9000, envelope 500, note 600 and limit 10000, 10100 is not below 10000, so it
	 * flushes as well.
	 */
	public synchronized void adicionarNota(String idNota,String tpAmb,String nota, String idUsuario) {
		System.out.println("Adicionando nota: "+idNota);
		GerenciadorProxy.notificarNota(cacheNotas.obterEstadoNota(idNota,tpAmb));
		
		System.out.println("-------> Antes de chamar o log <-------");
		NFeLogger.log(idNota, tpAmb, Mensageiro.modoAtual.get(CNPJ), ESTADO_NFE.GERADA, null, idUsuario);
		System.out.println("-------> Depois de chamar o log <-------");

		// A note without "<NFe" makes tirarCabecalho throw, and the exception propagates to the
		// caller.
		nota = tirarCabecalho(nota);
		// The idle timer is reset even for a duplicate id, which postpones the timeout flush.
		timeOut = Calendar.getInstance().getTimeInMillis();

		if(notasDoLote.contains(idNota))
			return;

		if((bufferNotas.size()<NUMERO_NOTAS) && ((tamanhoLote+XMLFactory.tamanhoLoteVazio()+nota.length()<MAX_TAMANHO_ARQUIVO))){			
			bufferNotas.add(nota);
			notasDoLote.add(idNota);
			tamanhoLote+=nota.length();

		}else{
			String idLote =obterIDLote();
			String lote = XMLFactory.montarLote(idLote,bufferNotas,CNPJ);

			TratadorLoteThread tratador = new TratadorLoteThread(idLote,tpAmb, lote, 
					CNPJ, UF, notasDoLote, modoAtual, imprimir, threadLotes, idUsuario);

			threadLotes.put(idLote, tratador);

			bufferNotas = new Vector<String>();
			notasDoLote.clear();
			tamanhoLote=0L;
			bufferNotas.add(nota);
			notasDoLote.add(idNota);
			tamanhoLote+=nota.length();
			Thread t = new Thread(tratador);			
			t.start();
		}	

	}
	
	/**
	 * Flushes whatever is buffered as one lot. Any exception is only printed and leaves the buffer
	 * in place for a later attempt.
	 */
	public synchronized void enviarLote(String tpAmb, String idUsuario){

		try {
			String idLote = obterIDLote();

			String lote = XMLFactory.montarLote(idLote,bufferNotas,CNPJ);

			// With no environment given, the lot's tpAmb tag is used, falling back to XMLFactory.
			// A non-empty tag in the lot also overrides a different value passed in.
			if (tpAmb == null || tpAmb.equals("")) {

				tpAmb = CockpitPartch.getValueByTag(lote, "tpAmb");
				if (tpAmb == null || tpAmb.equals("")) {
					tpAmb = XMLFactory.obterTipoAmbiente(CNPJ, tpAmb);
				}
			}
			else  {
				String ambiente = CockpitPartch.getValueByTag(lote, "tpAmb");
				if (ambiente != null && !ambiente.equals("") && !ambiente.equals(tpAmb)) {
					tpAmb = ambiente;
				}
			}

			TratadorLoteThread tratador = new TratadorLoteThread(idLote,tpAmb, lote, 
					CNPJ, UF, notasDoLote, modoAtual, imprimir, threadLotes, idUsuario);

			// The handler is registered under its lot id before its thread starts.
			threadLotes.put(idLote, tratador);

			bufferNotas = new Vector<String>();
			notasDoLote.clear();

			tamanhoLote=0L;

			Thread t = new Thread(tratador);			
			t.start();
		} catch (Exception e) {
			System.out.println("Erro timeout: "+e.getMessage());
		}
	}

	/**
	 * Lot ids come from the shared IDSetManager sequence.
	 */
	private String obterIDLote(){
		return IDSetManager.getNexIdSet().toString();
	}	

	public synchronized void ajustarModoOperacao(MODO_OP modo){
		modoAtual = modo;
	}

	/**
	 * Returns to NORMAL and lets the current contingency handler leave contingency.
	 */
	public synchronized  void ajustarModoEnvio(String tpAmb, String idUsuario){
		modoAtual = MODO_OP.NORMAL;
		System.out.println("Modo Normal"+":"+CNPJ);
		contigencia.salirDeContingencia(tpAmb, idUsuario);
	}


	public synchronized void ajustarModoContingenciaDpec(String tpAmb){
		modoAtual = MODO_OP.CONTINGENCIA_DPEC;
		System.out.println("Modo Contingencia DPEC"+":"+CNPJ);
		contingenciaDpec.entrarEmContingencia(tpAmb);
	}

	public synchronized void chageToMode(MODO_OP modoop){
		modoAtual = modoop;
		System.out.println("Alterado para modo de operação:"+modoop);
	}

	/**
	 * Returns to NORMAL and has the DPEC handler leave contingency.
	 */
	public synchronized void enviarNotasContingenciaDpec(String tpAmb, String idUsuario){
		modoAtual = MODO_OP.NORMAL;
		System.out.println("Enviando notas Modo Contingencia DPEC"+":"+CNPJ);
		contingenciaDpec.salirDeContingencia(tpAmb, idUsuario);
	}

	public synchronized void ajustarModoContigencia(String tpAmb){
		modoAtual = MODO_OP.CONTINGENCIA;
		System.out.println("Modo Contingencia"+":"+CNPJ);
		contigencia.entrarEmContingencia(tpAmb);
	}

	/**
	 * Only the LANLEDOR strategy installs a new contingency handler; other values just record the
	 * strategy.
	 */
	public synchronized void ajustarEstrategia(ESTRATEGIA estrategia, String idUsuario){
		if (estrategia ==ESTRATEGIA.LANLEDOR)
			contigencia = new TratadorContingenciaLanledor(CNPJ, consultor);

		estrategiaAtual = estrategia;		
	}

	/**
	 * With TIME_OUT 30000 and the last note 31000 ms ago, a non-empty buffer is sent and the timer
	 * is reset. Null tpAmb lets enviarLote read the environment from the lot.
	 */
	private void checkTimeout(String tpAmb, String idUsuario){
		if((Calendar.getInstance().getTimeInMillis() - timeOut)> (TIME_OUT) && (!bufferNotas.isEmpty())){
			System.out.println("Enviando por timeout");
			enviarLote(tpAmb, idUsuario);
			timeOut = Calendar.getInstance().getTimeInMillis();
		}
	}

	
	/**
	 * If "<NFe" is absent, indexOf returns -1 and substring(-1) throws
	 * StringIndexOutOfBoundsException.
	 */
	private String tirarCabecalho(String nota) {
		int posicao = nota.indexOf("<NFe");
		return nota.substring(posicao);
	}


	public String getCNPJ() {
		return CNPJ;
	}

	public void setCNPJ(String cNPJ) {
		CNPJ = cNPJ;
	}

	/**
	 * Polls once per second until stop is true; an interrupt is printed and polling continues.
	 */
	public void run(){

		while (!stop) {			
			checkTimeout(null,null);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();			
			}	
		}		
	}

	public EstrategiaContingencia getContigencia() {
		return contigencia;
	}

	public void setContigencia(EstrategiaContingencia contigencia) {
		this.contigencia = contigencia;
	}

	public void reiniciarServicos(){
	}

	/**
	 * Only sets each handler's stop flag, without waiting for it or removing it from the table.
	 */
	private void killThreads(){
		for(String idLote:threadLotes.keySet()){
			TratadorLoteThread t = threadLotes.get(idLote);
			t.setStop(true);
		}
	}

	public boolean isIsSuspend() {
		return isSuspend;
	}

	public void setIsSuspend(boolean isSuspend) {
		this.isSuspend = isSuspend;
	}

	public MODO_OP getModoAtual() {
		return modoAtual;
	}

	public ESTRATEGIA getEstrategiaAtual() {
		return estrategiaAtual;
	}

	public int getNUMERO_NOTAS() {
		return NUMERO_NOTAS;
	}

	public void setNUMERO_NOTAS(int nUMERO_NOTAS) {
		NUMERO_NOTAS = nUMERO_NOTAS;
	}

	public Long getMAX_TAMANHO_ARQUIVO() {
		return MAX_TAMANHO_ARQUIVO;
	}

	public void setMAX_TAMANHO_ARQUIVO(Long mAX_TAMANHO_ARQUIVO) {
		MAX_TAMANHO_ARQUIVO = mAX_TAMANHO_ARQUIVO;
	}

	public Long getTIME_OUT() {
		return TIME_OUT;
	}

	public void setTIME_OUT(Long tIME_OUT) {
		TIME_OUT = tIME_OUT;
	}

	public Long getINTERVALO() {
		return INTERVALO;
	}

	public void setINTERVALO(Long iNTERVALO) {
		INTERVALO = iNTERVALO;
	}

	/**
	 * Only records SCAN mode; no contingency handler is called.
	 */
	public synchronized void ajustarModoScan(){

		modoAtual = MODO_OP.CONTINGENCIA_SCAN;		
		System.out.println("Modo SCAN"+":"+CNPJ);

	}

	/**
	 * A new EPEC strategy object is created on every call to leave contingency for this CNPJ.
	 */
	public synchronized void enviarNotasContingenciaEPEC(String tpAmb, String idUsuario){
		modoAtual = MODO_OP.NORMAL;
		System.out.println("Enviando notas Modo Contingencia EPEC"+":"+CNPJ);

		EstrategiaEPECImpl epecimpl = new EstrategiaEPECImpl(CNPJ);
		epecimpl.salirDeContingencia(tpAmb, idUsuario);
	}

	/**
	 * Parses with DOCTYPE declarations disallowed and returns the text of every tPag element in
	 * document order. On any parse error the trace is printed and the list gathered so far is
	 * returned, usually empty. getBytes uses the platform default charset.
	 */
	private synchronized List<String> extrairFormasPagamento(String xml){
		
		List<String> pagamentos = new ArrayList<String>();
		
	    try {
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));

	        NodeList nodes = doc.getElementsByTagName("tPag");
	        for (int i = 0; i < nodes.getLength(); i++) {
	            pagamentos.add( nodes.item(i).getTextContent());
	        }

	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return pagamentos;       
	}

}
