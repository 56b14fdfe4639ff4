/*
 * Filters a fixed vector of invoice states, supplied by the caller, instead of querying the
 * buffer, and reuses the parent's row vector and viewer methods. Only estados and modos affect the
 * result; the other fillData arguments and the parent's environment check play no part.
 */
package br.com.ixdeno.cockpitrap.table;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.ixdeno.cockpitrap.session.ClientSession;

import java.util.Date;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;

public class TableContentProviderAdvanced extends TableContentProvider{
	
	/**
	 * Only the reference is kept and each fillData reads it again, so later changes to the
	 * caller's vector are seen.
	 */
	private Vector<EstadoNFe> advancedbuffer;
	
	public TableContentProviderAdvanced(Vector<EstadoNFe> buffer)
	{
		this.advancedbuffer = buffer;
	}
	
	/**
	 * Método que filtra os elementos do buffer em função do 
	 * Vector de estados e Vector de modos de operação
	 */
	@Override
	public void fillData(Vector<String> cnpjs, String cnpjdest, String serie, String n1, String n2, Date d1, Date d2, Vector<EstadoNFe.ESTADO_NFE> estados, Vector<PropriedadesSistema.MODO_OP> modos, boolean iscce) 
	{
		data = new Vector<EstadoNFe>();
		
		for(EstadoNFe e : advancedbuffer)
		{
			// A null vector turns its filter off; for example, estados=[AUTORIZADA] with
			// modos=null keeps every authorized entry whatever its mode. MINI_DANFE in estados is
			// compared with the state here, not with the error text.
			if(estados == null)
			{
				if(modos == null)
				{
					data.add(e);
				}
				else
				{
					if(modos.contains(e.getModoOperacao()))
						data.add(e);
				}
			}
			else
			{
				if(estados.contains(e.getEstado()))
				{
					if(modos == null)
					{
						data.add(e);
					}
					else
					{
						if(modos.contains(e.getModoOperacao()))
							data.add(e);
					}
				}
			}
		}
		System.out.println("***************** Query size to server: "+data.size());

		if(data.size()==0)
		{
			// Same first-time flag handling as the parent: no dialog while the flag is false, then
			// the flag is set.
			if(ClientSession.getInstance().isFirsttime())
				MessageDialog.openInformation(null, "Consulta de NF-e", "Nenhuma nota encontrada");

			ClientSession.getInstance().setFirsttime(true);
		}
	}
}
