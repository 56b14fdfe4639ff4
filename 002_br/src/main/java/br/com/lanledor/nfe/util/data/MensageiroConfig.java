/*
 * Carries one CNPJ's batch-sending settings as a serializable value. It holds the sending mode,
 * the notes per batch, and the timeout, processing time and batch size as nullable Longs. It is
 * filled through the setters and read back after crossing RMI.
 */
package br.com.lanledor.nfe.util.data;

import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.io.Serializable;

/** Parametros de envio de lotes de um CNPJ, trocados por RMI com o gerenciador. */
public class MensageiroConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cnpj;
	private PropriedadesSistema.MODO_OP op;
	private int numeroNotas;
	private Long timeout;
	private Long tempoProc;
	private Long tamanhoLote;

	public String getCnpj() { return cnpj; }
	public void setCnpj(String cnpj) { this.cnpj = cnpj; }
	public PropriedadesSistema.MODO_OP getOp() { return op; }
	public void setOp(PropriedadesSistema.MODO_OP op) { this.op = op; }
	public int getNumeroNotas() { return numeroNotas; }
	/**
	 * The Integer is unboxed into the int field, so passing null throws NullPointerException, and
	 * a count never set reads back as 0.
	 */
	public void setNumeroNotas(Integer numeroNotas) { this.numeroNotas = numeroNotas; }
	public Long getTimeout() { return timeout; }
	public void setTimeout(Long timeout) { this.timeout = timeout; }
	public Long getTempoProc() { return tempoProc; }
	public void setTempoProc(Long tempoProc) { this.tempoProc = tempoProc; }
	public Long getTamanhoLote() { return tamanhoLote; }
	public void setTamanhoLote(Long tamanhoLote) { this.tamanhoLote = tamanhoLote; }
}
