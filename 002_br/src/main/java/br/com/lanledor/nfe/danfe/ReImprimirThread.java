/*
 * Runnable that reprints one note off the caller's thread. It passes the captured id, environment,
 * type and user to the printer with a null state; any exception is printed and swallowed, so the
 * thread ends normally.
 */
package br.com.lanledor.nfe.danfe;

public class ReImprimirThread implements Runnable {

    private ImprimirDANFE imprimir;

    private String idNota;

    private String tpAmb;

    private String tipo;
    
    private String idUsuario;
    
	public ReImprimirThread(ImprimirDANFE imprimir, String idNota,
			String tpAmb, String tipo, String idUsuario) {
        this.imprimir = imprimir;
        this.idNota = idNota;
        this.tpAmb = tpAmb;
        this.tipo = tipo;
        this.idUsuario = idUsuario;
    }

    @Override
    public void run() {
        try {
            this.imprimir.reImprimirNota(this.idNota, this.tpAmb, this.tipo, null, this.idUsuario);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
