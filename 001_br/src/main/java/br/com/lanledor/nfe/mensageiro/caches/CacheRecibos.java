/*
 * Stores the receipts returned for submitted batches (TRetEnviNFe) as EstadoRecibo rows, keyed by
 * receipt number, and can link each receipt to its EstadoLote. Callers then list the receipts
 * still PENDENTE, either parsed back into TRetEnviNFe or as rows filtered by lote mode or cnpj.
 * estadoRecibo marks a receipt CHECADO or returns it to PENDENTE. The write methods share the two
 * DAOs and the XMLGenerator and are synchronized. The read methods are not.
 */
package br.com.lanledor.nfe.mensageiro.caches;

import br.com.lanledor.nfe.classes.recepcao.TRetEnviNFe;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoRecibo;
import br.com.lanledor.nfe.persistence.db.QuickDB;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.xml.bind.JAXBElement;

public class CacheRecibos {
	
	private static CacheRecibos INSTANCIA = null;
	private DAOGenerico<EstadoRecibo> daoRecibos;
	private DAOGenerico<EstadoLote> daoLotes;
	/**
	 * Works in both directions: it parses incoming receipt XML and serializes receipts into the
	 * stored xmlString.
	 */
	private XMLGenerator xmls = new XMLGenerator("br.com.lanledor.nfe.classes.recepcao");
	/**
	 * Used only by the cnpj overload of obterRecibosPendentesDB, to fetch candidate receipt ids
	 * directly.
	 */
	private QuickDB quick;
	
	public static CacheRecibos obterInstancia(){
		if(INSTANCIA == null){
			INSTANCIA = new CacheRecibos();
		}
		return INSTANCIA;
	}
	
	/**
	 * Reads PropriedadesSistema.getBdConfig() here, so the database config must be set before the
	 * first instance is built.
	 */
	public CacheRecibos(){
		daoRecibos = new DAOGenerico<EstadoRecibo>(EstadoRecibo.class);
		daoLotes   = new DAOGenerico<EstadoLote>(EstadoLote.class);
		
		BaseDadosConfig bdConfig = PropriedadesSistema.getBdConfig();		
		quick = new QuickDB(bdConfig.getUrl(), bdConfig.getUsuario(), bdConfig.getSenha());		
	}
	
	/**
	 * Any parse or save failure is printed and swallowed, so the caller gets no signal that
	 * nothing was stored.
	 */
	public synchronized void cacheReciboAsString(String reciboString, String idLote){
		try{
			TRetEnviNFe recibo = (TRetEnviNFe) xmls.toObject(reciboString);		
			cacheReciboWithLote(recibo, idLote);
		}catch(Exception ex){
			ex.printStackTrace();			
		}
	}	
	
	/**
	 * Receipt number becomes the row id. cStat goes through Long.parseLong, so a non-numeric
	 * status throws, is printed, and nothing is saved. No lote or cnpj is recorded.
	 */
	public synchronized void cacheRecibo(TRetEnviNFe recibo){
		try{
			EstadoRecibo estado = new EstadoRecibo();
			estado.setId(recibo.getInfRec().getNRec());
			estado.setEstado(EstadoRecibo.ESTADO_RECIBO.PENDENTE);
			estado.setDataRecebido(new Date());
			estado.setEstadoNFe(Long.parseLong(recibo.getCStat()));		
			estado.setXmlString(xmls.toXMLString(recibo));
			estado.setIdLote(null);
			daoRecibos.salvar(estado);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * The lote is loaded and refreshed before its cnpj is copied onto the receipt, so the receipt
	 * inherits the lote's cnpj. The lote is merged before the receipt is saved, so a failure in
	 * salvar leaves the lote already marked PENDENTE.
	 */
	public synchronized void cacheReciboWithLote(TRetEnviNFe recibo, String idLote){
		try{
			System.out.println("recibo--->"+recibo.getInfRec().getNRec());
			EstadoRecibo estadoRecibo = new EstadoRecibo();
			estadoRecibo.setId(recibo.getInfRec().getNRec());
			estadoRecibo.setEstado(EstadoRecibo.ESTADO_RECIBO.PENDENTE);
			estadoRecibo.setDataRecebido(new Date());
			estadoRecibo.setEstadoNFe(Long.parseLong(recibo.getCStat()));		
			estadoRecibo.setXmlString(xmls.toXMLString(recibo));
			estadoRecibo.setIdLote(idLote);
			
			EstadoLote estadoLote = daoLotes.buscarPorIdString(idLote);			
			
			daoLotes.refresh(estadoLote);			
			
			estadoLote.setNumeroRecibo(recibo.getInfRec().getNRec());
			estadoLote.setEstadoRecibo(EstadoLote.ESTADO_RECIBO.PENDENTE);
			estadoLote.setDataRecebementoRecibo(new Date());
			
			estadoRecibo.setCnpj(estadoLote.getCnpj());
			
			daoLotes.unir(estadoLote);
			daoRecibos.salvar(estadoRecibo);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Refreshes the entity so the caller sees the database row rather than a cached copy. Returns
	 * null when no row has that id.
	 */
	public EstadoRecibo obterRecibo(String nRecibo){
		EstadoRecibo recibo = daoRecibos.buscarPorIdString(nRecibo);
		if(recibo != null){
			daoRecibos.refresh(recibo);
			return recibo;
		}
		return null;
	}	
	
	/**
	 * Only PENDENTE rows are parsed. Each stored XML is unwrapped from its JAXBElement. A row
	 * whose XML fails to parse is printed and left out, and the rest are still returned.
	 */
	public Collection<TRetEnviNFe> obterRecibosPendentes(){
		List<EstadoRecibo> recibosEstados = daoRecibos.obterElementos();
		Collection<TRetEnviNFe> recibos = new Vector<TRetEnviNFe>();
		for(EstadoRecibo estadoRecibo : recibosEstados){
			if(estadoRecibo.getEstado() == EstadoRecibo.ESTADO_RECIBO.PENDENTE){
				try{
					JAXBElement<TRetEnviNFe> element = (JAXBElement<TRetEnviNFe>) xmls.toObject(estadoRecibo.getXmlString());
					recibos.add(element.getValue());
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		return recibos;
	}
	
	/**
	 * Looks up every receipt's lote. A PENDENTE receipt whose lote is in CONTINGENCIA mode is
	 * excluded. A PENDENTE receipt whose lote is NORMAL is kept.
	 */
	public Collection<EstadoRecibo> obterRecibosPendentesDB(){
		List<EstadoRecibo> recibos = daoRecibos.obterElementos();
		Collection<EstadoRecibo> pendentes = new Vector<EstadoRecibo>();
		for(EstadoRecibo estadoRecibo : recibos){			
			EstadoLote lote = daoLotes.buscarPorIdString(estadoRecibo.getIdLote());
			if(estadoRecibo.getEstado() == EstadoRecibo.ESTADO_RECIBO.PENDENTE &&
			   lote.getEstadoOperacao() != PropriedadesSistema.MODO_OP.CONTINGENCIA){// NAO PEGA OS RECIBOS EM CONTINGENCIA
				pendentes.add(estadoRecibo);
			}			
		}
		return pendentes;
	}
	
	/**
	 * Candidate ids come from QuickDB. Each row is then re-checked here for PENDENTE state and an
	 * exact cnpj match.
	 */
	public Collection<EstadoRecibo> obterRecibosPendentesDB(String cnpj){
		Vector<String> ids = quick.obterIdLotesPendendetsDB("EstadoRecibo");
		
		Collection<EstadoRecibo> pendentes = new Vector<EstadoRecibo>();
		for(String id : ids){
			EstadoRecibo recibo = daoRecibos.buscarPorIdString(id);
			if(recibo.getEstado() == EstadoRecibo.ESTADO_RECIBO.PENDENTE && 
			   recibo.getCnpj().equals(cnpj)){				
				pendentes.add(recibo);
			}			
		}
		return pendentes;
	}
	
	/**
	 * true sets CHECADO and stamps the processing date. false puts the receipt back to PENDENTE
	 * and leaves its dates as they were. An unknown id is ignored.
	 */
	public synchronized void estadoRecibo(String id, boolean foiUsado){
		EstadoRecibo estadoRecibo = daoRecibos.buscarPorIdString(id);		
		if(estadoRecibo == null) return;
		if(foiUsado){
			estadoRecibo.setEstado(EstadoRecibo.ESTADO_RECIBO.CHECADO);
			estadoRecibo.setDataProcessamento(new Date());			
		}else{			
			estadoRecibo.setEstado(EstadoRecibo.ESTADO_RECIBO.PENDENTE);
		}
		daoRecibos.unir(estadoRecibo);
	}
	
	public void removeRecibo(String id){
		daoRecibos.remover(id);
	}
	
}
