/*
 * Groups signed invoice XML into lots for one CNPJ and UF and hands each lot to a
 * TratadorLoteThread started on a new thread. preProcessarNota checks any stored record, signs the
 * XML through the remote manager, persists it and calls adicionarNota. adicionarNota buffers notes
 * until the count limit or the size limit would be passed, then dispatches the buffer. The run
 * loop checks once a second whether TIME_OUT ms have passed since the last note arrived and
 * flushes a non-empty buffer. The limits have no defaults, so their setters must be called before
 * start; synchronized methods keep buffer swaps and mode changes from interleaving.
 */
package br.com.lanledor.nfe.mensageiro;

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
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFeOld;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.IDSetManager;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.logger.LoggingJava;
import br.com.lanledor.nfe.util.logger.NFeLogger;
import br.com.lanledor.nfe.util.xml.XMLFactory;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

public class GerenaciadoLotesAsString extends Thread {

	private static Random rand = new Random(Calendar.getInstance()
			.getTimeInMillis());
	/**
	 * Maximum number of notes per lot. At the default 0, size() < 0 is never true, so every note
	 * dispatches the previous buffer (even an empty one) and starts a new buffer holding only
	 * itself.
	 */
	private int NUMERO_NOTAS;
	/**
	 * Size limit checked against the running tamanhoLote plus XMLFactory.tamanhoLoteVazio() plus
	 * the incoming note's length.
	 */
	private Long MAX_TAMANHO_ARQUIVO;
	/**
	 * Idle time in ms before checkTimeout flushes; it is unboxed on every tick, so it must be set
	 * before the thread starts.
	 */
	private Long TIME_OUT;
	private Long INTERVALO;
	private PropriedadesSistema.MODO_OP modoAtual;
	private PropriedadesSistema.ESTRATEGIA estrategiaAtual;
	private Vector<String> bufferNotas;
	/**
	 * Sum of the lengths of the buffered notes, without the lot envelope; reset to 0 on each
	 * dispatch.
	 */
	private Long tamanhoLote = 0L;
	/**
	 * Time of the last adicionarNota call or the last timeout flush.
	 */
	private Long timeOut;
	private CacheNotas cacheNotas;
	/**
	 * Ids of the notes in the current buffer, used to ignore repeats. This same Set object is
	 * passed to every TratadorLoteThread and then cleared right after dispatch, so each handler
	 * shares its later contents.
	 */
	private Set<String> notasDoLote = new HashSet<String>();
	private EstrategiaContingencia contigencia;
	private EstrategiaContingencia contingenciaDpec;
	private boolean isSuspend = false;
	private ImprimirDANFE imprimir = new ImprimirDANFEImpl();
	private boolean stop = false;
	/**
	 * Lot id to handler. The map is also handed to each handler, and killThreads walks it to set
	 * stop.
	 */
	private Hashtable<String, TratadorLoteThread> threadLotes;
	private ControleLotesAsString consultor;
	private String CNPJ;
	private String UF;
	private DAOGenerico< EstadoNFeOld > daoNotaOld;
	private DAOGenerico< EstadoNFe > daoNota;

	public GerenaciadoLotesAsString( String CNPJ, String UF,
			PropriedadesSistema.MODO_OP modoAtual, DAOGenerico< EstadoNFe > daoNota,
			DAOGenerico< EstadoNFeOld > daoNotaOld ) {
		

		this.daoNota = daoNota;
		this.daoNotaOld = daoNotaOld;

		this.CNPJ = CNPJ;
		this.UF = UF;
		this.modoAtual = modoAtual;
		bufferNotas = new Vector< String >();
		timeOut = Calendar.getInstance().getTimeInMillis();
		cacheNotas = CacheNotas.obterInstancia();
		// CNPJ and UF must already be assigned here; the consultor built here is then used by
		// ajustarEstrategia below.
		consultor = new ControleLotesAsStringInstance(this.CNPJ, this.UF);
		threadLotes = new Hashtable< String, TratadorLoteThread >();
		this.contingenciaDpec = new ContingenciaDPEC(this.CNPJ);
		this.estrategiaAtual = PropriedadesSistema.ESTRATEGIA.LANLEDOR;
		// Because of this call, contigencia is already set when construction finishes.
		ajustarEstrategia(estrategiaAtual);

	}

	/**
	 * Refreshes the record first so the copy matches the stored state, copies every field into a
	 * new EstadoNFeOld with a null lot, and saves it.
	 */
	private void backupNota( EstadoNFe nota ) {
		EstadoNFeOld old = new EstadoNFeOld();
		
		
		daoNota.refresh(nota);
	
		old.setIdNota(nota.getId());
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

	public void preProcessarNota( String CNPJEmitente, String CNPJDestino,
			String idNota, String nota, Date data ) throws RemoteException {

		// A null result means the id is new; otherwise the stored record drives the checks below.
		EstadoNFe existente = daoNota.buscarPorIdString(idNota);
		PropriedadesSistema.MODO_OP lastOp = null;
		boolean wasCont = false;
		if (existente != null) {
			// Reloads from the store before reading the state, then pushes the current record to
			// the remote manager.
			daoNota.refresh(existente);
			GerenciadorProxy.getGerenciador().atualizarNota(existente);
			// An authorized note is reported and rejected before any signing or saving.
			if (existente.getEstado() == EstadoNFe.ESTADO_NFE.AUTORIZADA) {
				GerenciadorProxy.getGerenciador().retornoExcecao(
						existente.getId(), "enviarNota",
						"Nota ja autorizada na SEFAZ:" + existente.getId());
				throw new RemoteException("Nota ja autorizada na SEFAZ:"
						+ existente.getId());
			}
			// A note first handled in any contingency mode keeps that mode when resent, instead of
			// taking modoAtual.
			if (existente.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA
					|| existente.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC
					|| existente.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN) {
				lastOp = existente.getModoOperacao();
				wasCont = true;

			}
		}

		// assinar

		GerenciadorInterface gerenciador = GerenciadorProxy.getGerenciador();

		try {
			System.out.println("Assinando nota: " + idNota);
			// Removes the ds namespace declaration and everything before "<NFe". If "<NFe" is
			// absent, substring(-1) throws, and that exception is caught below like a signing
			// failure.
			nota = tirarCabecalho(nota.replace(
					" xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\"", ""));
			
			// Signs the "infNFe" element for the emitter CNPJ. The default namespace is then
			// restored, but only on an exact "<NFe>" tag with no attributes.
			nota = gerenciador.assinar(CNPJEmitente, nota, "infNFe");
			nota = nota.replace("<NFe>",
					"<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");

		} catch (Exception e) {
			GerenciadorProxy.getGerenciador().retornoExcecao(idNota,
					"enviarNota",
					"Problemas na assinatura da nota: " + idNota);
			System.out.println("Problemas na assinatura da nota: " + nota);

			return;
		}

		// salvar a nota
		EstadoNFe e = new EstadoNFe();
		e.setAssinada(false);

		e.setId(idNota);
		e.setDataGerada(new Date());
		e.setEstado(EstadoNFe.ESTADO_NFE.GERADA);
		e.setXmlString(nota);
		e.setDataActualizada(data);
		if (wasCont) {
			e.setModoOperacao(lastOp);
		} else {
			e.setModoOperacao(modoAtual);
		}
		e.setCnpj(CNPJEmitente);
		e.setCnpjDestino(CNPJDestino);
		e.setEstadoNFe(null);
		e.setDataEnviada(null);
		e.setLote(null);
		// The record is refreshed again. If it became authorized since the first check, the new
		// state is neither merged nor saved, but the note is still queued below.
		if (existente != null) {
			daoNota.refresh(existente);

			if (existente.getEstado() != EstadoNFe.ESTADO_NFE.AUTORIZADA) {
				daoNota.unir(e);
			}

		} else {
			daoNota.salvar(e);
		}
		
		daoNota.flush();

		// Send to Queue
		adicionarNota(idNota, nota); // envia para a fila a nota

		
		LoggingJava.logger.log(Level.WARNING, "nota ja processada:" + idNota);

	}

	/**
	 * Synchronized with enviarLote, so the timeout flush cannot swap the buffer in the middle of
	 * an addition.
	 */
	public synchronized void adicionarNota( String idNota, String nota ) {
		System.out.println("Adicionando nota: " + idNota);
		// Notification and logging run before the duplicate check, so repeats are still notified
		// and logged.
		GerenciadorProxy.notificarNota(cacheNotas
				.obterEstadoNota(idNota));
		NFeLogger.log(idNota, Mensageiro.modoAtual.get(CNPJ), EstadoNFe.ESTADO_NFE.GERADA, null);
		// Text that already starts with "<NFe" is returned unchanged.
		nota = tirarCabecalho(nota);

		// Repeats also reset the idle timer and so delay the timeout flush.
		timeOut = Calendar.getInstance().getTimeInMillis();

		// Repeats are detected only within the current buffer; once a lot is dispatched, the same
		// id can join a later lot.
		if (notasDoLote.contains(idNota)) {

			return;
		}

		// Example: NUMERO_NOTAS 50 with 10 buffered, MAX_TAMANHO_ARQUIVO 500000, tamanhoLote
		// 490000, envelope 300 and note 12000 give 502300, which is not < 500000, so the buffer is
		// dispatched and this note starts the next one. The new buffer is not rechecked, so a
		// single oversized note is still buffered alone.
		if (bufferNotas.size() < NUMERO_NOTAS
				&& ((tamanhoLote + XMLFactory.tamanhoLoteVazio() + nota
						.length()) < MAX_TAMANHO_ARQUIVO)) {
			bufferNotas.add(nota);
			notasDoLote.add(idNota);
			tamanhoLote += nota.length();
			// carregar mas notas em um lote

		} else {
			// lote cheio: envia o lote atual e inicia um novo com esta nota
			String idLote = obterIDLote();
			// Setar id para lote
			String lote = XMLFactory.montarLote(idLote, bufferNotas, CNPJ);
			TratadorLoteThread tratador = new TratadorLoteThread(idLote, lote,
					CNPJ, UF, notasDoLote, this.modoAtual, imprimir, threadLotes);
			// Hashtable.put replaces any handler already stored under the same lot id.
			threadLotes.put(idLote, tratador);

			bufferNotas = new Vector< String >();
			notasDoLote.clear();
			tamanhoLote = 0L;
			// carregar mas notas em um lote
			bufferNotas.add(nota);
			notasDoLote.add(idNota);
			tamanhoLote += nota.length();
			Thread t = new Thread(tratador);
			t.start();

		}

	}

	/**
	 * The lot is built before the buffer is reset, so if montarLote or the handler constructor
	 * throws, the buffered notes stay for the next tick. Only the message is printed.
	 */
	public synchronized void enviarLote() {

		try {
			String idLote = obterIDLote();
			// Setar id para lote
			String lote = XMLFactory.montarLote(idLote, bufferNotas, CNPJ);
			TratadorLoteThread tratador = new TratadorLoteThread(idLote, lote,
					CNPJ, UF, notasDoLote, this.modoAtual, imprimir, threadLotes);
			threadLotes.put(idLote, tratador);
			bufferNotas = new Vector< String >();
			notasDoLote.clear();
			tamanhoLote = 0L;
			Thread t = new Thread(tratador);
			t.start();

		} catch (Exception e) {
			System.out.println("Erro timeout: " + e.getMessage());
		}

	}

	private String obterIDLote() {
		return IDSetManager.getNexIdSet().toString();
	}

	/**
	 * modoAtual is copied into each TratadorLoteThread when it is created, so a mode change
	 * affects only lots dispatched afterwards and notes with no earlier contingency mode.
	 */
	public synchronized void ajustarModoOperacao( PropriedadesSistema.MODO_OP modo ) {
		this.modoAtual = modo;
	}

	public synchronized void ajustarModoEnvio() {
		modoAtual = PropriedadesSistema.MODO_OP.NORMAL;
		System.out.println("Modo Normal:" + this.CNPJ);
		// contigencia is created only for the LANLEDOR strategy; with another strategy and no
		// setter call it stays null here.
		contigencia.salirDeContingencia();
	}

	public synchronized void ajustarModoContingenciaDpec() {
		modoAtual = PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC;
		System.out.println("Modo Contingencia DPEC:" + this.CNPJ);
		contingenciaDpec.entrarEmContingencia();
	}

	/**
	 * Returns to NORMAL and takes only the DPEC strategy out of contingency; contigencia is not
	 * called.
	 */
	public synchronized void enviarNotasContingenciaDpec() {

		modoAtual = PropriedadesSistema.MODO_OP.NORMAL;
		System.out.println("Enviando notas Modo Contingencia DPEC:"
				+ this.CNPJ);
		contingenciaDpec.salirDeContingencia();
	}

	public synchronized void ajustarModoContigencia() {
		modoAtual = PropriedadesSistema.MODO_OP.CONTINGENCIA;
		System.out.println("Modo Contingencia:" + this.CNPJ);
		contigencia.entrarEmContingencia();
	}

	/**
	 * Any other strategy only updates estrategiaAtual and keeps the previous contigencia object.
	 */
	public synchronized void ajustarEstrategia( PropriedadesSistema.ESTRATEGIA estrategia ) {

		if (estrategia == PropriedadesSistema.ESTRATEGIA.LANLEDOR) {
			contigencia = new TratadorContingenciaLanledor(CNPJ, consultor);
		}
		estrategiaAtual = estrategia;
	}

	/**
	 * Example: TIME_OUT 30000, last note at 100000 and tick at 130500 give 30500 > 30000, so a
	 * non-empty buffer is flushed. With the 1 s sleep in run, a flush can come up to about a
	 * second after the limit.
	 */
	private void checkTimeout() {

		if (((Calendar.getInstance().getTimeInMillis() - timeOut) > TIME_OUT)
				&& (!bufferNotas.isEmpty())) {
			System.out.println("Enviando por timeout");
			enviarLote();

			timeOut = Calendar.getInstance().getTimeInMillis();

		}

	}

	/**
	 * Keeps the text from the first "<NFe"; when it is absent, indexOf gives -1 and substring
	 * throws StringIndexOutOfBoundsException.
	 */
	private String tirarCabecalho( String nota ) {
		int posicao = nota.indexOf("<NFe");
		return nota.substring(posicao);
	}

	public String getCNPJ() {
		return CNPJ;
	}

	public void setCNPJ( String CNPJ ) {
		this.CNPJ = CNPJ;
	}

	/**
	 * Checks stop before each tick; an interrupt during sleep is printed and the loop continues.
	 */
	public void run() {
		while (true) {
			if (stop) {

				break;

			}
			checkTimeout();
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public EstrategiaContingencia getContigencia() {
		return contigencia;
	}

	public void setContigencia( EstrategiaContingencia contigencia ) {
		this.contigencia = contigencia;
	}

	public void reiniciarServicos() {

	}

	/**
	 * Only sets stop on each registered handler; it neither waits for them nor removes their
	 * entries.
	 */
	private void killThreads() {
		Set< String > k = threadLotes.keySet();
		for (Iterator< String > it = k.iterator(); it.hasNext();) {
			TratadorLoteThread t = threadLotes.get(it.next());
			t.setStop(true);
		}
	}

	public boolean isIsSuspend() {
		return isSuspend;
	}

	public void setIsSuspend( boolean isSuspend ) {
		this.isSuspend = isSuspend;
	}

	public PropriedadesSistema.MODO_OP getModoAtual() {
		return modoAtual;
	}

	public PropriedadesSistema.ESTRATEGIA getEstrategiaAtual() {
		return estrategiaAtual;
	}

	public int getNUMERO_NOTAS() {
		return NUMERO_NOTAS;
	}

	/**
	 * Read on the next adicionarNota; notes already buffered are not split again.
	 */
	public void setNUMERO_NOTAS( int numero_notas ) {
		NUMERO_NOTAS = numero_notas;
	}

	public Long getMAX_TAMANHO_ARQUIVO() {
		return MAX_TAMANHO_ARQUIVO;
	}

	public void setMAX_TAMANHO_ARQUIVO( Long max_tamanho_arquivo ) {
		MAX_TAMANHO_ARQUIVO = max_tamanho_arquivo;
	}

	public Long getTIME_OUT() {
		return TIME_OUT;
	}

	public void setTIME_OUT( Long time_out ) {
		TIME_OUT = time_out;
	}

	public Long getINTERVALO() {
		return INTERVALO;
	}

	public void setINTERVALO( Long intervalo ) {
		INTERVALO = intervalo;
	}

	/**
	 * Unlike the other mode switches, this one calls no contingency strategy.
	 */
	public synchronized void ajustarModoScan() {
		modoAtual = PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN;
		System.out.println("Modo SCAN:" + this.CNPJ);
	}

}
