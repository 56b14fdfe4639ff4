/*
 * Remote RMI contract of the messenger; the registration code casts the activated stub to this
 * type and binds it. Clients submit, cancel and disable invoice numbers, switch a CNPJ between
 * normal, contingency, DPEC and SCAN modes, and read or set per-CNPJ timeout, note count and lot
 * size. Each method declares RemoteException as RMI requires, and non-remote arguments such as
 * Date, Hashtable and Vector reach the server as serialized copies.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public interface MensageiroRemote extends Remote {

	public void enviarNota(String CNPJEmitente, String CNPJDestino,
			String idNota, String nota, Date data) throws RemoteException;

	public void enviarNotaLaser(String CNPJEmitente, String CNPJDestino,
			String idNota, String nota) throws RemoteException;

	public void enviarNotaErro(String CNPJEmitente, String CNPJDestino,
			String idNota, String nota, String indice) throws RemoteException;

	/**
	 * Argument order here is (cnpj, idNota, justificativa); the five-argument overload below takes
	 * justificativa before the id, so swapped Strings still compile.
	 */
	public void cancelarNota(String cnpj, String idNota, String justificativa)
			throws RemoteException;

	public String inutilizarNota(String CNPJ, String UF, String ano,
			String serie, String notaInicial, String notaFinal,
			String justificativa, String modelo) throws RemoteException;

	public void inutilizarNumero(String CNPJ, String numero)
			throws RemoteException;

	public int getEstado(String CNPJ) throws RemoteException;

	public void registrarGerenciador(GerenciadorInterface ger)
			throws RemoteException;

	public void mudarEstadoContingencia(String CNPJ) throws RemoteException;

	public void mudarEstadoNormal(String CNPJ) throws RemoteException;

	public void mudarEstadoNormalSemEnvio(String CNPJ) throws RemoteException;

	public void mudarEstadoDpec(String CNPJ) throws RemoteException;

	public void mudarEstadoScan(String CNPJ) throws RemoteException;

	public void timeOut(String CNPJ, Long timeout) throws RemoteException;

	public void numeroNotas(String CNPJ, int numeroNotas)
			throws RemoteException;

	public void tamanhoLote(String CNPJ, Long tamanho) throws RemoteException;

	public void actualiarParametros() throws RemoteException;

	public Long getTimeOut(String CNPJ) throws RemoteException;

	public int getNumeroNotas(String CNPJ) throws RemoteException;

	public Long getTamanhoLote(String CNPJ) throws RemoteException;

	public void criarDpec(String cnpj) throws RemoteException;

	public void enviarNotasDpec(String CNPJ) throws RemoteException;

	public void ajustarEstrategia(int estrategia) throws RemoteException;

	public void ajustarTipoServicos(Hashtable<String, String> tipos)
			throws RemoteException;

	public void tentarEnvioNotas(String cnpjEmitente) throws RemoteException;

	public void reImprimirNota(String idNota) throws RemoteException;

	public void cancelarNota(String cnpj, String justificativa, String id,
			String idEvento, String seqEvento) throws RemoteException;

	public void findProtocol(String id, String cnpj, String uf)
			throws RemoteException;

	/**
	 * final on an interface parameter has no effect on implementations.
	 */
	public void sendEmail(final String idNota) throws RemoteException;
	
	/**
	 * Changes the server makes to this Vector are not visible to the caller, because RMI passes it
	 * by copy.
	 */
	public void checarConsistencia(Vector<String> numeros)throws RemoteException;

}
