/*
 * Decides how to cancel one note from the remote manager's operation state for its CNPJ and the
 * note's entry in the shared CacheNotas singleton. When that state is 0, only the cache is changed
 * and the manager is notified with a null result. Otherwise the note is registered if it is
 * unknown, queried, and then handed to a new CancelamentoInutThread, a new InutilizacaoThread, or
 * SenderCancel, depending on its state. Inutilization can also run on the caller's thread through
 * the range-based overload, which returns a result code.
 */
package br.com.lanledor.nfe.cancinut;

import br.com.lanledor.nfe.controle.ControleLotesAsStringInstance;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.logger.LoggingJava;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Level;

public class CanceladorInutilizador {
	
	/**
	 * Shared note-state cache: cancelarNota reads and adjusts it, and salvarNota adds entries to
	 * it.
	 */
	private CacheNotas cache;
	private Hashtable<String, Thread> cancelamentos;
	private Hashtable<String, Thread> inutilizadores;
	
	public CanceladorInutilizador(){
		cache = CacheNotas.obterInstancia();
		cancelamentos = new Hashtable<String, Thread>();
		inutilizadores = new Hashtable<String, Thread>();
	}
	
	/**
	 * Builds a lot controller for the CNPJ and UF taken from the note key and asks it to query the
	 * note; cancelarNota reads the cache again right after this call.
	 */
	public void consultarNota(String idNota){
		GerenciadorChavesNota chave = new GerenciadorChavesNota(idNota);
		System.out.println("cnpj->" + chave.getCnpj());
		ControleLotesAsStringInstance controle = new ControleLotesAsStringInstance(chave.getCnpj(), chave.getUF());
		controle.consularNota(idNota);
	}
	
	public void cancelarNota(String idNota, String just, boolean contingencia) throws Exception{
		
		GerenciadorChavesNota chave = new GerenciadorChavesNota(idNota);
		String cnpj = chave.getCnpj();
		int estado = GerenciadorProxy.getGerenciador().estadoOperacao(cnpj);
		EstadoNFe nota = cache.obterEstadoNota(idNota);
		
		System.out.println("Cancelando para CNPJ: " + cnpj);
		System.out.println("Estado: " + estado);
		LoggingJava.logger.log(Level.WARNING, "cancelando nota: " + idNota);
		// An operation state of 0 selects the cache-only branch, in which no cancellation or
		// inutilization thread is started.
		if(estado==0){
			//gerencia cancelamento
			if(nota != null){
				// A note that was generated in contingency mode but is not authorized is marked
				// CANCELADA_CONTINGENCIA directly.
				if(nota.getEstado() == EstadoNFe.ESTADO_NFE.GERADA && nota.getModoOperacao()==PropriedadesSistema.MODO_OP.CONTINGENCIA){
					cache.ajustarEstado(idNota, EstadoNFe.ESTADO_NFE.CANCELADA_CONTINGENCIA);
					// The "NFe" prefix is stripped so the manager gets the bare key; for example,
					// "NFe123" becomes "123".
					String chave1 = idNota.replace("NFe", "");
					GerenciadorProxy.getGerenciador().notificarProtocoloCancelamentoNormal(chave1, null);
				}
			}
			if(nota != null){
				if(nota.getEstado() == EstadoNFe.ESTADO_NFE.AUTORIZADA){
					// An authorized note is marked CANCELAR_SAIDA_CONTINGENCIA, and the
					// justification is kept as its xMotivo.
					cache.ajustarEstado(idNota, EstadoNFe.ESTADO_NFE.CANCELAR_SAIDA_CONTINGENCIA);
					cache.ajustarXMotivo(idNota, just);
					String chave1 = idNota.replace("NFe", "");
					GerenciadorProxy.getGerenciador().notificarProtocoloCancelamentoNormal(chave1, null);
				}
			}
			
		} else{
			// An unknown note is first saved as PEDIDO_CANCELAMENTO, so the query below has a
			// cache entry to work on.
			if (nota == null) {
				salvarNota(idNota);
			}
			consultarNota(idNota);
			nota = cache.obterEstadoNota(idNota);
			if(nota != null){
				LoggingJava.logger.log(Level.WARNING, "Resultado consulta: " +nota.getId() + 
						" estado nota: " + nota.getEstado()+
						" estado nfe: " + nota.getEstadoNFe());
			}
			String protocolo = "sem protocolo";
			
			if(nota.getProtocolo() == null) {
				
			} else {
				// The pipe is escaped because split takes a regex, and the first field becomes the
				// protocol; "A|B" gives "A". "|" splits into an empty array, so the whole string
				// is kept.
				String prots[] = nota.getProtocolo().split("\\|");
				if (prots.length >=1) {
					protocolo = prots[0];
				} else {
					protocolo = nota.getProtocolo();
				}
			}
					
			if (nota.getEstado() == EstadoNFe.ESTADO_NFE.AUTORIZADA) {
				idNota = idNota.replace("NFe", "");
				// The thread receives the bare key, and the key is also appended to the
				// justification.
				CancelamentoInutThread c = new CancelamentoInutThread(idNota, protocolo, just + idNota, contingencia);
				Thread t = new Thread(c);
				t.start();
			} else if(!(nota.getEstado() == EstadoNFe.ESTADO_NFE.CANCELADA)) {
				// Any state other than AUTORIZADA or CANCELADA goes to inutilization on a new
				// thread, with contingencia fixed to false.
				inutulizarNota(idNota, just, false);
			} else if(nota.getEstado() == EstadoNFe.ESTADO_NFE.CANCELADA && PropriedadesMain.isCancelamento()){
				// A note that is already cancelled has its cancellation forwarded again to the
				// trimmed destination CNPJ.
				SenderCancel.getInstace().sendCancel(nota.getId(), nota.getCnpjDestino().trim(), "Nota cancelada: " + nota.getId().replace("NFe", ""));
			}		
		}
	}
	
	/**
	 * Calls run directly, so this blocks until inutilization finishes and then returns that
	 * thread's result code.
	 */
	public String inutilizarNota(String UF, String ano, String cnpj, String mod, String serie, String ini, String fim, String just, boolean contingencia) throws Exception{
		InutilizacaoThread i = new InutilizacaoThread(UF, ano, cnpj, mod, serie, ini, fim, just, contingencia);
		i.run();
		return i.getCodigoResult();
	}
	
	/**
	 * Starts a new thread and returns at once, without waiting for or reporting the outcome.
	 */
	public void inutulizarNota(String idNota, String just, boolean contingencia) throws Exception{
		InutilizacaoThread i = new InutilizacaoThread(idNota, just + idNota, contingencia);
		Thread t = new Thread(i);
		t.start();
	}
	
	private void salvarNota(String idNota){
		GerenciadorChavesNota chave = new GerenciadorChavesNota(idNota);
		EstadoNFe nota = new EstadoNFe();
		nota.setId(idNota);
		nota.setDataGerada(new Date());
		nota.setCnpj(chave.getCnpj());
		nota.setEstado(EstadoNFe.ESTADO_NFE.PEDIDO_CANCELAMENTO);
		cache.salvarNota(nota);
		try{
			GerenciadorProxy.getGerenciador().atualizarNota(nota);
		}catch(RemoteException e){
			e.printStackTrace();
		}
	}
}
