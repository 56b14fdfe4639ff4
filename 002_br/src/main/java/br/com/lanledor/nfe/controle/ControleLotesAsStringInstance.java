/*
 * Specializes the controller for NORMAL mode, with a different mapping of status codes to note
 * states. It adds two synchronized queries: one returns only the cStat as text after saving
 * unknown codes through a DAO, the other returns the raw response XML without parsing it. Neither
 * query calls processarCodigoConsulta, so they never change the cache. A static helper pulls the
 * xMotivo text out of a response string.
 */
package br.com.lanledor.nfe.controle;

import br.com.lanledor.nfe.controle.eventoret.TConsSitNFe;
import br.com.lanledor.nfe.controle.eventoret.TRetConsSitNFe;
import br.com.lanledor.nfe.persistence.CodigoNFe;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.xml.XMLFactory;

import javax.xml.bind.JAXBElement;

public class ControleLotesAsStringInstance extends ControleLotesAsString{
    
    /**
     * A separate DAO is kept because the parent's is private; consultarNotaInstance uses it to
     * store codes it has not seen before.
     */
    private DAOGenerico<CodigoNFe> daoCodigo;
    
    public ControleLotesAsStringInstance(String tpAmb, String CNPJ, String UF){
        super(tpAmb, CNPJ, UF, PropriedadesSistema.MODO_OP.NORMAL);
        
        this.daoCodigo = new DAOGenerico<CodigoNFe>(CodigoNFe.class);
    }
    
    @Override
    protected synchronized void processarCodigoConsulta(int codigo, String idNota, String tpAmb, String numeroProtocolo, String xmlProtocolo, boolean notificar, String idUsuario) {
        if (!idNota.startsWith("NFe")) {
            idNota = "NFe" + idNota;
        }
                    
        try {
            System.out.println("codigo cstat: " + codigo + " id: "+idNota);
            cacheNotas.ajustarEstadoNota(idNota, tpAmb, new Long(codigo), idUsuario);
                                    
            if (codigo == 217) {                                
                cacheNotas.ajustarEstadoNota(idNota, tpAmb, 217L, idUsuario);

                cacheNotas.ajustarEstado(idNota, tpAmb, EstadoNFe.ESTADO_NFE.ERRO, notificar, idUsuario);
                return;
            }
                                    
            // Code 205 lies inside the 201–299 rejection range; this check runs first, so it is
            // handled as denied.
            if (codigo == 110 || codigo == 205) {
                cacheNotas.ajustarDenegada(idNota, tpAmb, numeroProtocolo, xmlProtocolo, notificar, false, idUsuario);
                return;
            }

            if (codigo == 101) {
                cacheNotas.ajustarCancelada(idNota, tpAmb, numeroProtocolo, xmlProtocolo, notificar, idUsuario);
                return;
            }
                                    
            if (PropriedadesSistema.isCodigoAutorizado(codigo)) {                                        
                cacheNotas.ajustarAutorizada(idNota, tpAmb, xmlProtocolo, numeroProtocolo, notificar, idUsuario);
                                        
                System.out.println("Controle instance ajustando autorizada"+idNota);
                                        
                // The cache is flushed before returning, so the authorized path does not reach the
                // shared flush at the end.
                cacheNotas.flushcache();
                return;
            } else {
                // Only the rejected, denied and error paths fall through to the flush at the end;
                // the early returns above skip it.
                if ((201 <= codigo && codigo <= 299) || (401 <= codigo && codigo <= 600)) {

                    cacheNotas.ajustarEstado(idNota, tpAmb, EstadoNFe.ESTADO_NFE.REJEITADA, notificar, idUsuario);
                } else {
                    if (301 <= codigo && codigo <= 302) { // Denegada
                        cacheNotas.ajustarDenegada(idNota, tpAmb, xmlProtocolo, numeroProtocolo, notificar, false, idUsuario);

                        imprimir.enviarDenegadaEmail(idNota, tpAmb);

                    } else {
                        if (101 == codigo) { // Cancelada
                            cacheNotas.ajustarEstado(idNota, tpAmb, EstadoNFe.ESTADO_NFE.CANCELADA, notificar, idUsuario);
                        } else {
                            cacheNotas.ajustarEstado(idNota, tpAmb, EstadoNFe.ESTADO_NFE.ERRO, notificar, idUsuario);
                        }
                    }
                }
            }

            cacheNotas.flushcache();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }    
        
    /**
     * Returns the cStat as text, or null if any step throws; the header is built from UF, not CNPJ
     * as in the parent, and tpAmb comes from the field.
     */
    public synchronized String consultarNotaInstance(String id, String idUsuario) {
        id = id.replace("NFe", "");
                        
        try {
                            
            String consulta
                = XMLFactory.criarConsultaNota(id, tpAmb, CNPJ);
                
            String cabecalho = XMLFactory.montarCabecalhoUF(TConsSitNFe.class, UF);
                            
            System.out.println("consulta nota:"+consulta);
                        
            String resultado = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_CONSULTA, CNPJ, cabecalho, consulta, UF, idUsuario);
            
            JAXBElement<TRetConsSitNFe> protocolo 
                = (JAXBElement<TRetConsSitNFe>)xmlsConsulta.toObject(resultado);

            int codigo = Integer.parseInt(protocolo.getValue().getCStat());
                            
            // Codes are looked up by their integer id; a new one is saved with its trimmed
            // xMotivo, while an existing entry is left unchanged. A null xMotivo throws and makes
            // the method return null.
            CodigoNFe code = daoCodigo.buscarPorIdInt(codigo);
                                
            if (code == null) {
                code = new CodigoNFe();

                code.setId(codigo);
                code.setName(protocolo.getValue().getXMotivo().trim());

                daoCodigo.salvar(code);
            }
                            
            return codigo+"";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return null;
    }        
    
    /**
     * The query is built from UF instead of CNPJ, and CNPJ is passed to the proxy as null; the
     * response is returned as received.
     */
    public synchronized String consultarNotaInstanceXml(String id, String tpAmb, String idUsuario) {
        id = id.replace("NFe", "");
                        
        try {
                            
            String consulta = XMLFactory.criarConsultaNotaUF(id, tpAmb, UF);
                
            String cabecalho = XMLFactory.montarCabecalhoUF(TConsSitNFe.class, UF);
                            
            System.out.println("Consulta nota:"+consulta);

            String resultado = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_CONSULTA, null, cabecalho, consulta, UF, idUsuario);
            
            return resultado;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return null;
    }        
         
         
         /**
          * Example: "<r><xMotivo> ok </xMotivo></r>" gives "ok". The result is null for null
          * input, a missing opening or closing tag, or whitespace-only text; only the first tag
          * counts, and tags with attributes or a namespace prefix are not matched.
          */
         public static String extrairXMotivo(String xml) {
             if (xml == null) return null;
             // Procura a tag <xMotivo> de forma simples (sem bibliotecas externas)
             int start = xml.indexOf("<xMotivo>");
             if (start == -1) return null;
             // The closing tag is searched from the opening tag's position, so a stray closing tag
             // earlier in the text is ignored.
             int end = xml.indexOf("</xMotivo>", start);
             if (end == -1) return null;
             String value = xml.substring(start + "<xMotivo>".length(), end).trim();
             return value.isEmpty() ? null : value;
         }
}
