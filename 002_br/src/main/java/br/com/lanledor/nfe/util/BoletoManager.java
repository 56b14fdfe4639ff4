/*
 * Exposes a static Hashtable whose put and get read and write XMLBoleto rows through a shared DAO
 * instead of the map's own storage. Other inherited methods, such as size or containsKey, see only
 * the map's internal table, which these overrides never fill. setXmls can swap in any Hashtable,
 * and that replacement loses the database behaviour.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.cockpitserver.CockpitPartch;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.XMLBoleto;
import br.com.lanledor.nfe.persistence.XMLBoletoId;

import java.util.Calendar;
import java.util.Hashtable;

public class BoletoManager {
	
	private static DAOGenerico<XMLBoleto> daoboleto = new DAOGenerico<XMLBoleto>(XMLBoleto.class);
	
	private static Hashtable<String, String> xmls = new Hashtable<String, String>() {
		@Override
		public synchronized String put(String key, String value) {
			
			// The row id combines the NFe key with the tpAmb tag read from the XML value itself.
			// An existing row is merged and a new one is saved, then the DAO is flushed. Null is
			// returned rather than the previous value.
			String tpAmb = CockpitPartch.getValueByTag(value, "tpAmb");
			XMLBoletoId id = new XMLBoletoId(key, tpAmb);
			XMLBoleto exitsxml = (XMLBoleto) daoboleto.buscarPorIdObject(id);
			if (exitsxml != null) {
				exitsxml.setXmlboleto(value);
				exitsxml.setAtualizacao(Calendar.getInstance().getTime());
				daoboleto.unir(exitsxml);
			}else {
				XMLBoleto newxml =  new XMLBoleto();
				newxml.setChavenfe(key);
				newxml.setAmbiente(tpAmb);
				newxml.setXmlboleto(value);
				newxml.setAtualizacao(Calendar.getInstance().getTime());
				daoboleto.salvar(newxml);
			}
			daoboleto.flush();
			
			return null;
		}
		
		@Override
		public synchronized String get(Object key) {
			// Looks up by chavenfe alone, ignoring environment. If rows exist for more than one
			// tpAmb, the first one returned wins.
			java.util.List<?> l = daoboleto.criarQuery("select o from XMLBoleto o where o.chavenfe = :k").setParameter("k", key.toString()).getResultList();
			XMLBoleto exitsxml = l.isEmpty() ? null : (XMLBoleto) l.get(0);
			if (exitsxml != null) {
				return exitsxml.getXmlboleto();
			}
			return null;
		}
		
	};

	public static Hashtable<String, String> getXmls() {
		return xmls;
	}

	public static void setXmls(Hashtable<String, String> xmls) {
		BoletoManager.xmls = xmls;
		System.out.println(xmls.toString());
	}

}
