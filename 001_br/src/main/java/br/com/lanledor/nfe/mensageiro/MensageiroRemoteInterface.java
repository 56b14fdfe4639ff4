/*
 * Non-remote contract for listing pending invoices (optionally only signed ones) and sent invoices
 * in a date range, sending one or several, and checking one by key; failures surface as
 * StateException.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.classes.recepcao.TNFe;
import br.com.lanledor.nfe.mensageiro.exceptions.StateException;

import java.util.Collection;
import java.util.Date;

public interface MensageiroRemoteInterface {
	
	Collection< TNFe > getNFEPendentes( Date dataInicial, Date dataFinal,
			boolean soAssinadas );
	
	Collection< TNFe > getNFEEnviadas( Date dataInicial, Date dataFinal );
	
	boolean enviarNFE( TNFe nfe ) throws StateException;
	
	StateException.Estado checarNFE( String chave ) throws StateException;
	
	Collection< Boolean > enviarNFELote( Collection< TNFe > lote ) throws StateException;
}
