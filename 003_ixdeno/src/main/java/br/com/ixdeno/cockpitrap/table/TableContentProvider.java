/*
 * Loads invoice states from the shared buffer and filters them into the row vector a JFace viewer
 * shows. fillData asks the buffer to match cnpjs, cnpjdest, serie, the n1..n2 number range and the
 * d1..d2 dates. It then keeps only entries whose XML tpAmb equals the session environment, and
 * applies either the cartacorrecao test or the state and mode filters. getElements exposes the
 * current vector; setData replaces it directly.
 */
package br.com.ixdeno.cockpitrap.table;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.XMLUtil;
import br.com.ixdeno.sefaz.listeners.BufferManager;

import java.util.Date;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TableContentProvider implements IStructuredContentProvider
{
	/**
	 * Protected so TableContentProviderAdvanced can fill it; each fillData assigns a new vector,
	 * so a reference taken earlier from getData keeps the old rows.
	 */
	protected Vector<EstadoNFe> data 	= new Vector<EstadoNFe>();

	public void fillData(Vector<String> cnpjs, String cnpjdest, String serie, String n1, String n2, Date d1, Date d2, 
			Vector<EstadoNFe.ESTADO_NFE> estados, Vector<PropriedadesSistema.MODO_OP> modos, boolean iscce) 
	{
		Vector<EstadoNFe> list = BufferManager.getInstance().findElements(cnpjs, cnpjdest, serie, n1, n2, d1, d2);
		data = new Vector<EstadoNFe>();
		String ambiente = ClientSession.getInstance().getAmbiente();

		for(EstadoNFe e : list){

			String xml = e.getXmlString();
			String tpAmb = XMLUtil.getValueByTag(xml, "tpAmb");

			// Entries from another environment are dropped before any other filter is applied.
			if(tpAmb.equals(ambiente)){

				// When iscce is true, estados and modos are ignored, and only entries whose
				// cartacorrecao status is AUTORIZADA are kept.
				if(!iscce){

					if(estados == null){

						if(modos == null)
							data.add(e);
						else{
							if(modos.contains(e.getModoOperacao()))
								data.add(e);
						}
					}else{

						// Only the first element decides the MINI_DANFE case, so estados must not
						// be empty here. Then the other states and modos are ignored, and entries
						// are kept when motivoErro contains "MINIDANFE"; for example, [MINI_DANFE,
						// AUTORIZADA] still uses only this text test.
						if(estados.get(0) == EstadoNFe.ESTADO_NFE.MINI_DANFE){

							if(e.getMotivoErro().contains("MINIDANFE"))
								data.add(e);
						}else{

							// Otherwise an entry needs its state in estados and, when modos is
							// non-null, its operation mode in modos.
							if(estados.contains(e.getEstado())){

								if(modos == null)
									data.add(e);
								else{
									if(modos.contains(e.getModoOperacao()))
										data.add(e);
								}
							}
						}
					}
				}else{
					// TABELA CARTA DE CORRECAO
					if(EstadoNFe.ESTADO_NFE.AUTORIZADA.equals(e.getCartacorrecao())) 
						data.add(e);
				}
			}
		}

		System.out.println("***************** query size from server: "+data.size());

		if(data.size()==0){

			// The dialog shows only if the first-time flag is already true; the flag is then set,
			// so an empty result while it is false stays silent.
			if(ClientSession.getInstance().isFirsttime())
				MessageDialog.openInformation(null, "Consulta de NF-e", "Nenhuma nota encontrada");

			ClientSession.getInstance().setFirsttime(true);
		}
	}

	public Object[] getElements(Object inputElement)
	{	
		return  data.toArray();
	}

	public void dispose() {}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

	@SuppressWarnings("unused")
	private Vector<EstadoNFe> filterNumber(Vector<EstadoNFe> xmls, int min, int max)
	{
		Vector<EstadoNFe> filter = new Vector<EstadoNFe>();
		for(EstadoNFe ev : xmls)
		{
			GerenciadorChavesNota key = new GerenciadorChavesNota(ev.getId());
			int number = Integer.parseInt(key.getNumeroNota());
			if(min <= number && number <= max)
				filter.add(ev);
		}
		return filter;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(Vector<EstadoNFe> data) 
	{
		this.data = data;
	}

	/**
	 * @return the data
	 */
	public Vector<EstadoNFe> getData() 
	{
		return data;
	}
}
