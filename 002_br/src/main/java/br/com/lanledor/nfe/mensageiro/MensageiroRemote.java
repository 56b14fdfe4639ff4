/*
 * Declares the operations a client can call over Java RMI on the remote messaging service. These
 * cover submitting, failing, cancelling and reprinting notes, invalidating number ranges, and
 * switching a CNPJ between operating modes. They also read and set the per-CNPJ timeout, note
 * count and batch size, and fetch DANFE text or PDF. Every argument and return value crosses the
 * wire, so each must be serializable or itself a remote object. Most calls are keyed by a CNPJ
 * plus the tpAmb environment code.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.ParChave;
import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Extending Remote lets an implementation be exported as an RMI stub, so each method declares
 * RemoteException, which the caller receives when the network call itself fails.
 */
public interface MensageiroRemote extends Remote{
	
	public void enviarNota(String idNota, String tpAmb, String xmlString, String CNPJ, String CNPJDestino, Date data, String idUsuario) throws RemoteException;
	
	/**
	 * Same as the seven-argument overload plus a Hashtable of extra values; under RMI every Object
	 * stored in it must be serializable or the call fails while marshalling.
	 */
	public void enviarNota(String idNota, String tpAmb, String xmlString, String CNPJ, String CNPJDestino, Date data, Hashtable<String, Object> mapa, String idUsuario) throws RemoteException;
	
	public void enviarNotaLaser(String chave, String CNPJ, String protocolo, String data, String idUsuario) throws RemoteException;
	
	public void enviarNotaErro(String idNota, String tpAmb, String xmlString, String CNPJ, String CNPJDestino, String motivo, String idUsuario) throws RemoteException;
	
	/**
	 * Differs from the overload above only by leaving out idUsuario.
	 */
	public void enviarNotaErro(String idNota, String tpAmb, String xmlString, String CNPJ, String CNPJDestino, String motivo) throws RemoteException;
	
	public void cancelarNota(String idNota, String tpAmb, String xmlString, String CNPJ, String data) throws RemoteException;
	
	public String inutilizarNota(String cnpj, String anoInut, String nserie, String iniFaixa, String finFaixa, String motivo, String tpAmb, String cUFAutor, String modelo, String idUsuario) throws RemoteException;
	
	public void inutilizarNumero(String cnpj, String tpAmb, String numero, String modelo) throws RemoteException;
	
	public int getEstado (String CNPJ) throws RemoteException;	
	
	public void registrarGerenciador(GerenciadorInterface gerenciador) throws RemoteException;

	public void mudarEstadoContingencia(String CNPJ, String tpAmb) throws RemoteException;

	public void mudarEstadoNormal(String CNPJToChange, String tpAmb, String idUsuario) throws RemoteException;

	public void mudarEstadoNormalSemEnvio(String CNPJToChange, String tpAmb) throws RemoteException;

	public void mudarEstadoDpec(String CNPJToChange, String tpAmb) throws RemoteException;

	public void mudarEstadoScan(String CNPJToChange, String tpAmb) throws RemoteException;

    /**
     * timeOut and tamanhoLote take a Long while numeroNotas takes an int, all under the parameter
     * name time; the matching getters below return the same types per cnpj.
     */
    public void timeOut(String cnpj, Long time) throws RemoteException;
    
    public void numeroNotas(String cnpj, int time) throws RemoteException;
    
    public void tamanhoLote(String cnpj, Long time) throws RemoteException;
    
    public void actualiarParametros()throws RemoteException;

	public Long getTimeOut(String cnpj) throws RemoteException;

	public int getNumeroNotas(String cnpj) throws RemoteException;

	public Long getTamanhoLote(String cnpj) throws RemoteException;

	public void criarDpec(String CNPJ, String tpAmb)throws RemoteException;

	public void enviarNotasDpec(String CNPJ, String tpAmb, String idUsuario)throws RemoteException;

	public void ajustarEstrategia(int novaEstrategia, String CNPJ)throws RemoteException;

	public void ajustarTipoServicos(Hashtable<ParChave, String> hashtable)throws RemoteException;

	public void tentarEnvioNotas(String cNPJToChange, String tpAmb, String idUsuario)throws RemoteException;

	/**
	 * Deprecated three-argument form; the four-argument overload further down also takes cnpjEmp.
	 */
	@Deprecated
	public void reImprimirNota(String cNPJToChange, String tpAmb, String xml) throws RemoteException;

	public void cancelarNota(String idNota, String motivo, String chaveNFe, String CNPJ, String tpAmb, String cnpjEmp, String idUsuario) throws RemoteException;

	public void findProtocol(String idNota, String motivo, String chaveNFe, String CNPJ, String tpAmb)throws RemoteException;

	public void sendEmail(String List, String CNPJToChange, Hashtable<String, String> tpAmb) throws RemoteException;

	public void checarConsistencia(Vector<String> vector, String string, String tpAmb)throws RemoteException;

	public void changeModeTo(String CNPJToChange, PropriedadesSistema.MODO_OP contingencia, Hashtable<String, Object> mapa) throws RemoteException;

	public void reImprimirNota(String cNPJToChange, String tpAmb, String xml, String cnpjEmp) throws RemoteException;

	public String obterTxtMiniDanfe(String idNota, String tpAmb, String cnpjEmp) throws RemoteException;

	/**
	 * The PDF comes back as a byte array copied by value through RMI serialization, so the whole
	 * document travels in one call.
	 */
	public byte[] obterPdfMiniDanfe(String idNota, String tpAmb, String pathXml) throws RemoteException;

    public void enviarNotasEPEC(String CNPJ, String CNPJDestino, String idUsuario) throws RemoteException;
    
    /**
     * Declares Exception rather than RemoteException, which is legal because Exception is a
     * supertype of RemoteException, so callers must catch the broader type.
     */
    public void gerarXMLProt(String idNota, String path, String CNPJ) throws Exception;

}
