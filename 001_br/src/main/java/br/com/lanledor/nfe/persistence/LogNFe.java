/*
 * JPA entity writing one history row per event for a record: its idNota, a timestamp, the
 * ESTADO_NFE reached, a numeric codigoReceita, the operation mode, the environment and the user
 * id. Rows get a generated Long key, so the same idNota can appear in any number of rows. main
 * writes one test entry through NFeLogger.
 */
package br.com.lanledor.nfe.persistence;

import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.logger.NFeLogger;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class LogNFe implements Serializable
{
    /**
     * The provider assigns the key on persist; it stays null before then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long		id;

    /**
     * idNota is a plain string, not a relationship, so nothing checks that a matching EstadoNFe
     * row exists.
     */
    private String		idNota;
    /**
     * TIMESTAMP keeps the time of day, which orders several entries made on the same date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date		data;
    /**
     * ESTADO_NFE is stored by ordinal and is shared with EstadoNFe, so reordering its constants
     * changes the meaning of older log rows.
     */
    private ESTADO_NFE		estado;
    private Long		codigoReceita;
    /**
     * MODO_OP is stored by ordinal as well, so its constant order must stay fixed.
     */
    private MODO_OP		modoOp;
    private String		ambiente;
    private String		idUsuario;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getIdNota()
    {
        return idNota;
    }

    public void setIdNota(String idNota)
    {
        this.idNota = idNota;
    }

    public Date getData()
    {
        return data;
    }

    public void setData(Date data)
    {
        this.data = data;
    }

    public ESTADO_NFE getEstado()
    {
        return estado;
    }

    public void setEstado(ESTADO_NFE estado)
    {
        this.estado = estado;
    }

    public MODO_OP getModoOp()
    {
        return modoOp;
    }

    public void setModoOp(MODO_OP modoOp)
    {
        this.modoOp = modoOp;
    }

    public Long getCodigoReceita()
    {
        return codigoReceita;
    }

    public void setCodigoReceita(Long codigoReceita)
    {
        this.codigoReceita = codigoReceita;
    }

    public String getAmbiente()
    {
        return ambiente;
    }

    public void setAmbiente(String ambiente)
    {
        this.ambiente = ambiente;
    }

    public String getIdUsuario()
    {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario)
    {
        this.idUsuario = idUsuario;
    }

    /**
     * Writes one entry through NFeLogger with id "123" and CONTINGENCIA mode, passing null for
     * every other argument.
     */
    public static void main(String args[])
    {
	NFeLogger.log("123", null, MODO_OP.CONTINGENCIA, null, null, null);
    }
}
