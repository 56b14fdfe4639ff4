/*
 * Stores the receipts (EstadoRecibo) returned for submitted NF-e batches, keyed by receipt number
 * plus environment, and ties them to batch records. A receipt is saved as PENDENTE with its cStat
 * and XML, and cacheReciboWithLote also writes the receipt number and a pending receipt state onto
 * the batch. Pending receipts are later listed either as TRetEnviNFe objects rebuilt from the
 * stored XML or as entities filtered by batch mode or cnpj. estadoRecibo then marks each one
 * CHECADO once used, or PENDENTE again. A shared instance comes from obterInstancia, but the
 * constructor is public, so other instances with their own connections can exist.
 */
package br.com.lanledor.nfe.mensageiro.caches;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoRecibo;
import br.com.lanledor.nfe.persistence.db.QuickDB;
import br.com.lanledor.nfe.util.CodigoNFeManager;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;
import br.com.ixdeno.nfev310.retreci.TRetEnviNFe;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.xml.bind.JAXBElement;

public class CacheRecibos {


	private static CacheRecibos INSTANCIA = null;
	private DAOGenerico<EstadoRecibo> daoRecibos;
	private DAOGenerico<EstadoLote> daoLotes;
	private XMLGenerator xmls;
	private QuickDB quick;
	
	public static CacheRecibos obterInstancia(){
		
		
		if (INSTANCIA == null)
			INSTANCIA = new CacheRecibos();
		
		return INSTANCIA;
		
		
	}
	
	
	/**
	 * The XMLGenerator is bound to the retreci package, so it can rebuild the TRetEnviNFe objects
	 * read back in obterRecibosPendentes.
	 */
	public CacheRecibos(){
		
		this.xmls = new XMLGenerator("br.com.ixdeno.nfev310.retreci");
		this.daoRecibos =
				new DAOGenerico<EstadoRecibo>(EstadoRecibo.class);
		this.daoLotes =  new DAOGenerico<EstadoLote>(EstadoLote.class);
		
		BaseDadosConfig bdConfig = PropriedadesSistema.getBdConfig();
		
		quick = new QuickDB(bdConfig.getUrl(), bdConfig.getUsuario(), bdConfig.getSenha());
		

		
	}
	
	
	/**
	 * Saves a receipt with no batch and no cnpj, so obterRecibosPendentesDB(tpAmb, cnpj) never
	 * returns it. A non-numeric cStat makes parseLong throw, and then nothing is saved.
	 */
	public synchronized void cacheRecibo(String tpAmb,TRetEnviNFe recibo){
		
		try{
		
		
		EstadoRecibo estado = new EstadoRecibo();
		estado.setId(recibo.getInfRec().getNRec());
		estado.setAmbiente(tpAmb);
		estado.setEstado(EstadoRecibo.ESTADO_RECIBO.PENDENTE);
		estado.setDataRecebido(new Date());
		estado.setEstadoNFe(Long.parseLong(recibo.getCStat()));
		estado.setXmlString(xmls.toXMLString(recibo));
		
		estado.setIdLote(null);
	

		this.daoRecibos.salvar(estado);
		
		}catch(Exception ex){
			
			ex.printStackTrace();
			
		}
		
	
	}
	
	/**
	 * Saves the receipt with the XML text given by the caller and updates the matching batch. Any
	 * exception is printed and swallowed. Because the batch is merged before the receipt is saved,
	 * a failure in salvar leaves the batch already updated.
	 */
	public synchronized void cacheReciboWithLote(TRetEnviNFe recibo,String idLote,String tpAmb,String xmlrecibo){
		
		
		try{
		
		System.out.println("recibo--->"+recibo.getInfRec().getNRec());
		
		EstadoRecibo estadoRecibo = new EstadoRecibo();
		estadoRecibo.setId(recibo.getInfRec().getNRec());
		estadoRecibo.setAmbiente(tpAmb);
		estadoRecibo.setEstado(EstadoRecibo.ESTADO_RECIBO.PENDENTE);
		estadoRecibo.setDataRecebido(new Date());
		estadoRecibo.setEstadoNFe(Long.parseLong(recibo.getCStat()));
		estadoRecibo.setXmlString(xmlrecibo);
		estadoRecibo.setIdLote(idLote);

		
		EntidadeId loteId = new EntidadeId(idLote, tpAmb);
		
		// the lote records the receipt it was answered with
		EstadoLote estadoLote =
				this.daoLotes.buscarPorIdObject(loteId);
		daoLotes.refresh(estadoLote);
		estadoLote.setNumeroRecibo(recibo.getInfRec().getNRec());
		estadoLote.setEstadoRecibo(EstadoLote.ESTADO_RECIBO.PENDENTE);
		estadoLote.setDataRecebementoRecibo(new Date());
		// The batch's cnpj is copied onto the receipt so the cnpj-filtered query can find it.
		estadoRecibo.setCnpj(estadoLote.getCnpj());
		daoLotes.unir(estadoLote);
		
		
		
		this.daoRecibos.salvar(estadoRecibo);
		
		}catch(Exception ex){
			
			ex.printStackTrace();
			
		}
		
	}

	/**
	 * Refreshes a found receipt so its state reflects the database rather than the DAO's cached
	 * copy; returns null if absent.
	 */
	public EstadoRecibo obterRecibo(String nRecibo,String tpAmb){
		
		
		
		
		EntidadeId reciboId = new EntidadeId(nRecibo, tpAmb);
		
		EstadoRecibo recibo =
				this.daoRecibos
						.buscarPorIdObject(reciboId);

		
		if (recibo != null){
			
			this.daoRecibos.refresh(recibo);
			return recibo;
			
		}	
		
		return null;
		
		
	}
	
	/**
	 * Rebuilds each PENDENTE receipt from its stored XML and also registers its cStat and xMotivo
	 * with CodigoNFeManager. A receipt whose XML fails to parse is skipped and its exception
	 * printed.
	 */
	public Collection<TRetEnviNFe> obterRecibosPendentes(){
		
		List<EstadoRecibo> recibosEstados = this.daoRecibos.obterElementos();
	
		Collection<TRetEnviNFe> recibos = new Vector<TRetEnviNFe>();
			
			
			for (EstadoRecibo estadoRecibo : recibosEstados) {
				
				
				if (estadoRecibo.getEstado() == EstadoRecibo.ESTADO_RECIBO.PENDENTE) {
					
					try{
					
						
						
					JAXBElement<TRetEnviNFe> element = 
							(JAXBElement<TRetEnviNFe>) this.xmls.toObject(estadoRecibo.getXmlString());
					
					
					
					recibos.add(element.getValue());
					
					CodigoNFeManager.insereCodigo(Integer.valueOf(element.getValue().getCStat()), element.getValue().getXMotivo());
					
				}catch(Exception ex){
					
					ex.printStackTrace();
					
				}
					
					
				}
				
				
			}
		
		
		return recibos;
	}
	
	/**
	 * Keeps PENDENTE receipts whose batch, found by the receipt's idLote and environment, is not
	 * in CONTINGENCIA mode.
	 */
	public Collection<EstadoRecibo> obterRecibosPendentesDB(){
		
		List<EstadoRecibo> recibos = this.daoRecibos.obterElementos();
		
		Collection<EstadoRecibo> pendentes = new Vector<EstadoRecibo>();
		
		
		for (EstadoRecibo estadoRecibo : recibos) {
			
			EntidadeId reciboId = new EntidadeId(estadoRecibo.getIdLote(), estadoRecibo.getAmbiente());
			
		
			EstadoLote lote = this.daoLotes.buscarPorIdObject(reciboId);
			if ((estadoRecibo.getEstado() == EstadoRecibo.ESTADO_RECIBO.PENDENTE) &&  (lote.getEstadoOperacao() != MODO_OP.CONTINGENCIA)) {
				
				pendentes.add(estadoRecibo);
				
				
			}
			
			
			
		}
		
		
		return pendentes;
		
	}
	
	
/**
 * Gets candidate ids from QuickDB for the EstadoRecibo table, looks each up under the given tpAmb,
 * and keeps those still PENDENTE whose cnpj equals the given one.
 */
public Collection<EstadoRecibo> obterRecibosPendentesDB(String tpAmb,String cnpj){
	
		
		
		Vector<String> ids = this.quick.obterIdLotesPendendetsDB("EstadoRecibo");
		
		
		
		Collection<EstadoRecibo> pendentes = new Vector<EstadoRecibo>();
		
		
		for (String id : ids) {
			
			EntidadeId reciboId = new EntidadeId(id, tpAmb);
		
			EstadoRecibo recibo = this.daoRecibos.buscarPorIdObject(reciboId);
			
		
		
			
			if ((recibo.getEstado() == EstadoRecibo.ESTADO_RECIBO.PENDENTE) && (recibo.getCnpj().equals(cnpj))) {
				
				pendentes.add(recibo);
				
			}
			
			
	
		}
		
		return pendentes;
		
	}
	
	
	/**
	 * foiUsado true marks the receipt CHECADO and stamps the processing date; false returns it to
	 * PENDENTE and leaves that date alone. A missing receipt is ignored.
	 */
	public synchronized void estadoRecibo(String id,String tpAmb,boolean foiUsado){
		
		
		EntidadeId reciboId = new EntidadeId(id, tpAmb);
		

		EstadoRecibo estadoRecibo = this.daoRecibos.buscarPorIdObject(reciboId);
		
		if (estadoRecibo == null)
			return;
		
		if (foiUsado){
			
			
			estadoRecibo.setEstado(EstadoRecibo.ESTADO_RECIBO.CHECADO);
			estadoRecibo.setDataProcessamento(new Date());
			
		}else
			estadoRecibo.setEstado(EstadoRecibo.ESTADO_RECIBO.PENDENTE);
		
		
		this.daoRecibos.unir(estadoRecibo);
		
		
		
		
	}
	
	/**
	 * Deletes by receipt number alone, without the environment used in the lookups.
	 */
	public void removeRecibo(String id){
		
		this.daoRecibos.remover(id);
		
	}
	
	
}
