package br.com.lanledor.nfe.util.xml.sender.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One cadastro of the configuration: the CNPJs (with trade names) that share a certificate (pfx),
 * their UF, environment type (producao/homologacao, optionally suffixed v200/v310), batch limits
 * (nNotas, tamanhoLote, timeout, tempoProc), sending mode and optional e-mail settings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cnpjs", propOrder = { "cnpjInfo", "UF", "tipo", "pfx", "nNotas", "timeout", "tempoProc",
        "tamanhoLote", "envio", "emails", "casos" })
public class Cnpjs {

    protected List<Cnpjinfo> cnpjInfo;
    protected String UF, tipo, pfx, nNotas, timeout, tempoProc, tamanhoLote, envio, emails, casos;

    public List<Cnpjinfo> getCnpjInfo() {
        if (cnpjInfo == null) {
            cnpjInfo = new ArrayList<Cnpjinfo>();
        }
        return this.cnpjInfo;
    }

    public String getUF() {
        return UF;
    }

    public String getTipo() {
        return tipo;
    }

    public String getPfx() {
        return pfx;
    }

    public String getNNotas() {
        return nNotas;
    }

    public String getTimeout() {
        return timeout;
    }

    public String getTempoProc() {
        return tempoProc;
    }

    public String getTamanhoLote() {
        return tamanhoLote;
    }

    public String getEnvio() {
        return envio;
    }

    public String getEmails() {
        return emails;
    }

    public String getCasos() {
        return casos;
    }
}
