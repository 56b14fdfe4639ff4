package br.com.ixdeno.cockpitrap.table;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.GNRE;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.sefaz.listeners.BufferManager;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class GNRETableContentProvider implements IStructuredContentProvider
{
	private static final long serialVersionUID = 1L;
	/**
	 * Replaced rather than cleared by each fillData call, so arrays already returned by
	 * getElements keep the old rows.
	 */
	private Vector<NFeGNREpair> table = new Vector<NFeGNREpair>();
	
	/**
	 * Método que retorna o conteúdo da tabela
	 */
	public Object[] getElements(Object inputElement) 
	{
		return table.toArray();
	}

	/**
	 * Método que filtra os campos da tabela, em função do 
	 * intervalo de datas, Vector de estados e Vector de UF
	 */
	public void fillData(Vector<String> cnpjs, String serie, String n1, String n2, Date d1, Date d2, Vector<GNRE.ESTADO_GNRE> estados, Vector<String> ufs) 
	{
		Vector<EstadoNFe> list = BufferManager.getInstance().findElements(cnpjs, "Todos", serie, n1, n2, d1, d2);
		table = new Vector<NFeGNREpair>();

		for(EstadoNFe e : list)
		{
			try 
			{
				if(EstadoNFe.ESTADO_NFE.AUTORIZADA.equals(e.getEstado()))
				{
					// One remote call per authorized entry; a RemoteException is printed and skips
					// only that entry, and the loop goes on.
					GNRE gnreinfo = ClientSession.getInstance().getManagerproxy().findGNREInfo(e.getId(), null);

					// A null ufs applies no UF filter. A non-null ufs admits rows only when it
					// contains a null element, and then admits every UF; otherwise no row is
					// added.
					if(ufs == null)
					{	
						// A null estados accepts any GNRE state; for example, estados=[COMPLETO]
						// keeps a pair whose GNRE is COMPLETO and drops one that is SEM_PDF.
						if(estados == null)
						{
							NFeGNREpair pair = new NFeGNREpair();
							pair.setEstado(e);
							pair.setGnre(gnreinfo);
							table.add(pair);
						}
						else
						{
							if(estados.contains(gnreinfo.getEstado()))
							{
								NFeGNREpair pair = new NFeGNREpair();
								pair.setEstado(e);
								pair.setGnre(gnreinfo);
								table.add(pair);	
							}
						}
					}
					else
					{
						if(ufs.contains(null))
						{
							if(estados == null)
							{
								NFeGNREpair pair = new NFeGNREpair();
								pair.setEstado(e);
								pair.setGnre(gnreinfo);
								table.add(pair);
							}
							else
							{
								if(estados.contains(gnreinfo.getEstado()))
								{
									NFeGNREpair pair = new NFeGNREpair();
									pair.setEstado(e);
									pair.setGnre(gnreinfo);
									table.add(pair);	
								}
							}
						}
					}
				}
			} catch (RemoteException e1) 
			{
				e1.printStackTrace();
			}
		}
		System.out.println("***************** Query size to server: "+table.size());
		
		if(table.size()==0)
		{
			// The dialog shows only if the second first-time flag is already true; the flag is set
			// afterwards, so an empty result while it is false stays silent.
			if(ClientSession.getInstance().isFirsttime2())
				MessageDialog.openInformation(null, "Impressão GNRE", "Nenhuma nota encontrada");
			
			ClientSession.getInstance().setFirsttime2(true);
		}
	}

	public void dispose() {}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
}
