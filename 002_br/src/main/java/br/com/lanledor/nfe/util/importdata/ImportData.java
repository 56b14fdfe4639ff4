/*
 * Copies EstadoNFe rows from a source database into a target database, adding only rows whose key
 * is not yet in the target. importData opens one EntityManager per side from the "source" and
 * "target" resource bundles. It reads every source row with one JPQL query and looks each one up
 * in the target by id and ambiente. Each absent row is persisted in its own transaction with its
 * lote cleared.
 */
package br.com.lanledor.nfe.util.importdata;

import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EstadoNFe;

import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;

public class ImportData {
	/**
	 * Set by createSource and createTarget; importData must call both before any query or find.
	 */
	private EntityManager daoSource;
	private EntityManager daoTarget;

	/**
	 * Each of password, user, url and driver must exist in source.properties, or getString throws
	 * MissingResourceException and nothing is imported.
	 */
	private void createSource(){
		ResourceBundle s = ResourceBundle.getBundle("source");
		HashMap<String,String> h = new HashMap<String, String>();
		h.put("javax.persistence.jdbc.password", s.getString("password"));
		h.put("javax.persistence.jdbc.user", s.getString("user"));
		h.put("javax.persistence.jdbc.url", s.getString("url"));
		h.put("javax.persistence.jdbc.driver", s.getString("driver"));
		// EclipseLink creates missing tables and adds missing columns on connect instead of
		// failing on a schema mismatch.
		h.put("eclipselink.ddl-generation", "create-or-extend-tables");		
		EntityManagerFactory fact = Persistence.createEntityManagerFactory("MessengerAPIPU",h);
		daoSource = fact.createEntityManager();
	}
	private void createTarget(){
		ResourceBundle s = ResourceBundle.getBundle("target");
		HashMap<String,String> h = new HashMap<String, String>();
		h.put("javax.persistence.jdbc.password", s.getString("password"));
		h.put("javax.persistence.jdbc.user", s.getString("user"));
		h.put("javax.persistence.jdbc.url", s.getString("url"));
		h.put("javax.persistence.jdbc.driver", s.getString("driver"));
		h.put("eclipselink.ddl-generation", "create-or-extend-tables");		
		EntityManagerFactory fact = Persistence.createEntityManagerFactory("MessengerAPIPU2",h);
		daoTarget = fact.createEntityManager();
	}
	
	/**
	 * Returns a new entity carrying only the id of the given one; no other field is copied.
	 */
	private EstadoNFe convert(EstadoNFe e){
		EstadoNFe es = new EstadoNFe();
		es.setId(e.getId());
		return es;
	}
	
	public void importData(){
		createSource();
		createTarget();
		String sql = "SELECT E FROM EstadoNFe AS E";
		List<EstadoNFe> notas = daoSource.createQuery(sql).getResultList();
		for(EstadoNFe nota : notas){
			System.out.println(nota.getId());
			// The target key is the pair (id, ambiente), so the same id in another ambiente counts
			// as a different row.
			EstadoNFe old = daoTarget.find(EstadoNFe.class, new EntidadeId(nota.getId(), nota.getAmbiente()));
			if (old==null){
				System.out.println("Adicionando:"+nota.getId());
				EntityTransaction t = this.daoTarget.getTransaction();
				t.begin();
				// The persisted row carries no lote reference into the target.
				nota.setLote(null);
				this.daoTarget.persist(nota);
				// Committing per row keeps every earlier insert even if a later row fails.
				t.commit();
			}
		}
	}
	
	public static void main(String[] args){
		ImportData data = new ImportData();
		data.importData();
	}
}
