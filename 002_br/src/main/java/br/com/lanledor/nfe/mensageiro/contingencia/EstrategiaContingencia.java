package br.com.lanledor.nfe.mensageiro.contingencia;

/**
 * Each implementation is built for one CNPJ and filters every query by it and by tpAmb.
 */
public interface EstrategiaContingencia {

	//Marca as notas pendentes como operando em modo de contingencia
	public void entrarEmContingencia(String tpAmb);
	
	
	//Desbloqueia o envio das NFEs geradas duranto o periodo do modo 
	//de operacao em contingencia
	public void salirDeContingencia(String tpAmb, String idUsuario);
	
}
