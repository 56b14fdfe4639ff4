/*
 * JPA entity recording one e-mail dispatch: the XML key it concerns, the recipient, the recipient
 * type, a delivery status, a message, the environment and a map of Boolean flags keyed by string.
 * The id is generated through a key table, and equals compares only that id.
 */
package br.com.lanledor.nfe.persistence;

import java.io.Serializable;
import java.util.Hashtable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class LogEnvioEmail implements Serializable
{
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    private int				id;
    private String			keyxml;

    /**
     * Hashtable is Serializable and has no relationship annotation, so JPA stores the whole map as
     * one serialized value in a single column.
     */
    private Hashtable<String, Boolean>	sendedstate;
    /**
     * Both enums are stored by ordinal unless mapped otherwise, so TIPO_EMAIL constants must also
     * keep their order.
     */
    private TIPO_EMAIL			tipo;
    private ESTADO_EMAIL		estado;
    private String			message1;
    private String			destinatario;
    private String			ambiente;

    public int getId()
    {
	return id;
    }

    public void setId(int id)
    {
	this.id = id;
    }

    public String getKeyxml()
    {
	return keyxml;
    }

    public void setKeyxml(String keyxml)
    {
	this.keyxml = keyxml;
    }

    public Hashtable<String, Boolean> getSendedstate()
    {
	return sendedstate;
    }

    public void setSendedstate(Hashtable<String, Boolean> sendedstate)
    {
	this.sendedstate = sendedstate;
    }

    public TIPO_EMAIL getTipo()
    {
	return tipo;
    }

    public void setTipo(TIPO_EMAIL tipo)
    {
	this.tipo = tipo;
    }

    public ESTADO_EMAIL getEstado()
    {
	return estado;
    }

    public void setEstado(ESTADO_EMAIL estado)
    {
	this.estado = estado;
    }

    public String getMessage1()
    {
	return message1;
    }

    public void setMessage1(String message1)
    {
	this.message1 = message1;
    }

    public String getDestinatario()
    {
	return destinatario;
    }

    public void setDestinatario(String destinatario)
    {
	this.destinatario = destinatario;
    }

    public String getAmbiente()
    {
	return ambiente;
    }

    public void setAmbiente(String ambiente)
    {
	this.ambiente = ambiente;
    }

    public static enum ESTADO_EMAIL
    {
	// Stored by ordinal: new constants go at the end.
	ENVIADO, NAO_ENVIADO, NAO_CADASTRADO, DONT_CONSIDER;
    }

    public static enum TIPO_EMAIL
    {
	DESTINATARIO, TRANSPORTADORA, OUTRO;
    }

    public boolean equals(Object obj)
    {
	if (obj instanceof LogEnvioEmail)
	{
	    LogEnvioEmail log = (LogEnvioEmail) obj;
	    // Comparing primitive ints with == is exact; equality rests on id alone.
	    if (log.id == this.id)
	    {
		return true;
	    }
	    return false;
	}
	else
	{
	    return false;
	}
    }

}
