/*
 * Persists and updates the processing state of NF-e notes (EstadoNFe rows keyed by note id plus
 * environment) for the rest of the system, through one lazily created shared instance. Most update
 * methods follow the same path: build an EntidadeId from id and tpAmb, load the row through the
 * shared daoNotas, change fields, merge it with unir, then notify GerenciadorProxy and log the
 * transition with NFeLogger. Query methods return Vectors, either from entity queries on the DAO
 * or from native SQL rows that convert turns into EstadoNFe using the numeric code tables in
 * getModo and getEstado. Most public methods are synchronized on the instance, so calls that share
 * daoNotas and its cached entities run one at a time.
 */
package br.com.lanledor.nfe.mensageiro.caches;

import br.com.lanledor.nfe.classes.recepcao.TNFe;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.Empresa;
import br.com.lanledor.nfe.persistence.EntidadeCnpj;
import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.db.QuickDB;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.lanledor.nfe.util.logger.NFeLogger;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;
import br.com.ixdeno.util.DataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Query;

/**
 * Cache das notas.
 */
public class CacheNotas { 
    
    public static Long CODIGO_ATIVO = 100L;    
    private static CacheNotas INSTANCIA = null;
    /**
     * Built with the package of the reception classes so it can serialize TNFe objects; used only
     * by cacheNota to write each new note's XML file.
     */
    private XMLGenerator xmls;
    /**
     * Single DAO shared by almost every method; entities it returns stay cached until clear or
     * flushcache, which is why several methods call refresh before reading or changing a row.
     */
    private DAOGenerico<EstadoNFe> daoNotas;
    /**
     * Separate database helper opened from the system's database configuration; in this class it
     * is used only by ajustarAutorizada, after the merged entity has been cleared from the DAO.
     */
    private QuickDB quick;

    /** Obtém a instância do cache de notas */
    public static CacheNotas obterInstancia(){
        // Lazy creation on first call; later calls get the same object, so every caller shares one
        // DAO and one QuickDB connection helper.
        if(INSTANCIA == null){
            INSTANCIA = new CacheNotas();
        }
        return INSTANCIA;
    }
      
    /** Construtor */
    @SuppressWarnings("unchecked")    
    private CacheNotas(){
        // Reads URL, user and password once; the cache holds these connections for its lifetime
        // because the instance is never replaced.
        BaseDadosConfig bdConfig = PropriedadesSistema.getBdConfig();
        quick = new QuickDB(bdConfig.getUrl(), bdConfig.getUsuario(), bdConfig.getSenha());
        daoNotas = new DAOGenerico(EstadoNFe.class); 
        xmls = new XMLGenerator("br.com.lanledor.nfe.classes.recepcao"); 
    }    
 
    /** Procura a nota no cache */
    public synchronized EstadoNFe obterEstadoNota(String idNota, String tpAmb){
        // Notes are identified by the pair of access-key id and environment, so the same id in two
        // environments yields two separate rows.
        EntidadeId id = new EntidadeId(idNota, tpAmb);
        EstadoNFe nota = daoNotas.buscarPorIdObject(id);
        if(nota != null) { 
            // Refresh reloads the row over any stale copy cached by daoNotas, so the caller sees
            // current database values; a missing note returns null.
            this.daoNotas.refresh(nota);
            return nota;
        }        
        return null;
    }
    
    /** Procura a empresa pelo cnpj e ambiente */
    public synchronized Empresa obterEmpresa(String tpAmb, String cnpj){
        // A DAO created per call and closed on both paths, separate from daoNotas; the returned
        // Empresa was refreshed before the close.
        DAOGenerico<Empresa> daoEmp = new DAOGenerico<Empresa>(Empresa.class);
        EntidadeCnpj eCnpj = new EntidadeCnpj(cnpj,tpAmb);
        Empresa emp = daoEmp.buscarPorIdObject(eCnpj);
        if(emp != null) {
            daoEmp.refresh(emp);
            daoEmp.close();
            daoEmp = null;
            return emp;
        }
        daoEmp.close();
        daoEmp = null;
        return null;
    }    
    
    /** Procura o estado da nota */
    public synchronized EstadoNFe.ESTADO_NFE obterEstado(String id, String tpAmb){
        EntidadeId eid =  new EntidadeId(id, tpAmb);
        // The lookup result is dereferenced directly, so callers must only ask for notes that
        // exist; the same precondition holds for obterEstadoNFe.
        return daoNotas.buscarPorIdObject(eid).getEstado();
    }

    /** Procura o estado da nota */
    public synchronized Long obterEstadoNFe(String id, String tpAmb){
        EntidadeId eid =  new EntidadeId(id, tpAmb);
        // Returns the numeric estadoNFe code, as opposed to obterEstado, which returns the
        // ESTADO_NFE enum.
        return daoNotas.buscarPorIdObject(eid).getEstadoNFe();
    }    
    
    /** Remove a nota no cache */
    public synchronized void removeNota(String id){
        // Passes only the id, not the environment, to the DAO.
        daoNotas.remover(id);
    }

    /**
     * Armazena a nota no cache e grava o arquivo XML da nota.
     */
    public synchronized void cacheNota(TNFe nota){
        try{            
            // A new note always starts as GERADA and not assinada, in the environment declared in
            // the note's own ide block.
            EstadoNFe estadoNota = new EstadoNFe();
            estadoNota.setId( nota.getInfNFe().getId() );
            estadoNota.setAmbiente( nota.getInfNFe().getIde().getTpAmb() );
            estadoNota.setEstado(EstadoNFe.ESTADO_NFE.GERADA);
            estadoNota.setAssinada(false);
            //grava o xml da nota
            xmls.notaToXMLFile(nota, nota.getInfNFe().getId());
            //salva na base de dados
            daoNotas.salvar(estadoNota);
            GerenciadorProxy.notificarNota(estadoNota);
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /** Ajusta o estado da nota */
    public synchronized void ajustarEstadoNota(String id, String tpAmb, Long estado, String idUsuario) {
        // Stores the numeric result code in estadoNFe without changing the enum estado; the log
        // entry records it as RESULTADO_SEFAZ together with that code.
        EntidadeId eid =  new EntidadeId(id, tpAmb);
        EstadoNFe estadoNota = daoNotas.buscarPorIdObject(eid);
        if(estadoNota != null){
            estadoNota.setEstadoNFe(estado);
            daoNotas.unir(estadoNota);
            // Flush pushes the merged change to the database before listeners are notified.
            daoNotas.flush();
            GerenciadorProxy.notificarNota(estadoNota);
            NFeLogger.log(estadoNota.getId(), estadoNota.getAmbiente(),estadoNota.getModoOperacao(), EstadoNFe.ESTADO_NFE.RESULTADO_SEFAZ, estado, idUsuario);
        }
    }
    
    /**
     * Shared formatter with no zone in the pattern; its only use is inside the synchronized
     * ajustarAutorizada, so calls to it never overlap.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    
    /**
     * Salva o estado da nota como autorizada.
     * @param id id da nota
     * @param protocoloXML texto xml correspondente
     */
    public synchronized void ajustarAutorizada(String id, String tpAmb, String protocoloXML, String nProt, boolean notificar, String idUsuario ){
        EntidadeId eid = new EntidadeId(id, tpAmb);
        EstadoNFe estadoNota = daoNotas.buscarPorIdObject(eid);
        if(estadoNota != null) {
            // Current time is set first as a fallback; if parsing the date from nProt fails below,
            // this value stays.
            estadoNota.setDataAutorizada(new Date());
            estadoNota.setEstado(EstadoNFe.ESTADO_NFE.AUTORIZADA);
            estadoNota.setProtocoloXML(protocoloXML);
            estadoNota.setProtocolo(nProt);
            try {
                // nProt is expected as fields separated by "|", with the second field an ISO
                // timestamp; the -03:00, -02:00 or -04:00 offset is cut off so the zoneless
                // pattern can parse it as local time. For "P|yyyy-MM-ddTHH:mm:ss-03:00" the parsed
                // text is "yyyy-MM-ddTHH:mm:ss". Any other offset, or a missing second field, goes
                // to the catch and keeps the fallback date.
                String spp[] = nProt.split("\\|");
                estadoNota.setDataAutorizada(sdf.parse(spp[1].replace("-03:00", "").replace("-02:00", "").replace("-04:00", "")));
            } catch (Exception e) {
                System.err.println("erro tratando data autorizada: "+e.getLocalizedMessage());
            }
            daoNotas.unir(estadoNota);
            // Clearing drops the cached entity before QuickDB works on the same note, keyed by id
            // only, and the row is then loaded again and refreshed so notifications and the log
            // use what the database holds afterwards.
            daoNotas.clear();
            this.quick.autorizarNota(id);
            estadoNota = daoNotas.buscarPorIdObject(eid);
            daoNotas.refresh(estadoNota);
            GerenciadorProxy.notificarNota(estadoNota);
            // GerenciadorProxy.notificarNota is always called; the connector notification is sent
            // only when notificar is true.
            if(notificar){
                GerenciadorProxy.notificarNotaConector(estadoNota);
            }
            NFeLogger.log(estadoNota.getId(), estadoNota.getAmbiente(),estadoNota.getModoOperacao(), EstadoNFe.ESTADO_NFE.AUTORIZADA, null, idUsuario);
        }
    }

    /** Muda o estado da nota para denegada. */
    public synchronized void ajustarDenegada(String id, String tpAmb, String protocoloXML, String nProt, boolean notificar, boolean atualizarProt, String idUsuario){
        EntidadeId eid =  new EntidadeId(id, tpAmb);
        EstadoNFe estadoNota = daoNotas.buscarPorIdObject(eid);
        if(estadoNota != null){
            // A denied note also gets dataAutorizada set to the current time; unlike
            // ajustarAutorizada, no date is parsed from nProt.
            estadoNota.setDataAutorizada(new Date());
            estadoNota.setEstado(EstadoNFe.ESTADO_NFE.USO_DENEGADO);
            // With atualizarProt false the stored protocol and XML are left as they were and only
            // the state and date change.
            if(atualizarProt){
                estadoNota.setProtocoloXML(protocoloXML);
                estadoNota.setProtocolo(nProt);
            }
            daoNotas.unir(estadoNota);
            // Same clear and reload sequence as ajustarAutorizada, without the QuickDB step.
            daoNotas.clear();
            estadoNota = daoNotas.buscarPorIdObject(eid);
            daoNotas.refresh(estadoNota);
            GerenciadorProxy.notificarNota(estadoNota);
            if(notificar){
                GerenciadorProxy.notificarNotaConector(estadoNota);
            }
            NFeLogger.log(estadoNota.getId(), estadoNota.getAmbiente(),estadoNota.getModoOperacao(), EstadoNFe.ESTADO_NFE.USO_DENEGADO, null, idUsuario);
        }
    }    

    /** Salva o estado da nota como enviada. */
    public synchronized void ajustarAEnviada(String idNota, String tpAmb, String idUsuario) {
        // Reuses obterEstadoNota, which already refreshes the row; the nested synchronized call is
        // allowed because Java monitors are reentrant.
        EstadoNFe estadoNota = obterEstadoNota(idNota, tpAmb);
        if(estadoNota != null){
            estadoNota.setEstado(EstadoNFe.ESTADO_NFE.ENVIADA);
            estadoNota.setDataEnviada(new Date());
            daoNotas.unir(estadoNota);
            GerenciadorProxy.notificarNota(estadoNota);
            NFeLogger.log(estadoNota.getId(), estadoNota.getAmbiente(),estadoNota.getModoOperacao(), EstadoNFe.ESTADO_NFE.ENVIADA, null, idUsuario);
        }
    }

    /** Ajusta o estado da nota */
    public synchronized void ajustarEstado(String id, String tpAmb, EstadoNFe.ESTADO_NFE estado, boolean notificar, String idUsuario) {
        EntidadeId eid =  new EntidadeId(id, tpAmb);
        EstadoNFe estadoNota = daoNotas.buscarPorIdObject(eid);
        if(estadoNota != null){
            // Refreshing before the change means only estado is overwritten, and every other field
            // is taken from the current database row.
            this.daoNotas.refresh(estadoNota);
            estadoNota.setEstado(estado);
            daoNotas.unir(estadoNota);
            GerenciadorProxy.notificarNota(estadoNota);
            if(notificar){
                GerenciadorProxy.notificarNotaConector(estadoNota);
            }
            NFeLogger.log(estadoNota.getId(), estadoNota.getAmbiente(),estadoNota.getModoOperacao(), estado, null, idUsuario);
        }
    }

    /** Ajusta a mensagem de erro da nota */
    public synchronized void ajustarMensagem(String id, String tpAmb, String mensagem) {
        EntidadeId eid =  new EntidadeId(id, tpAmb);
        EstadoNFe estadoNota = daoNotas.buscarPorIdObject(eid);
        if(estadoNota != null){
            // Refresh first so only the error message replaces the database value.
            this.daoNotas.refresh(estadoNota);
            estadoNota.setMotivoErro(mensagem);
            daoNotas.unir(estadoNota);
            GerenciadorProxy.notificarNota(estadoNota);
        }
    }

    /** Ajusta o protocolo da nota */
    public synchronized void ajustarProtocolo(String id, String tpAmb, String protocolo) {
        EntidadeId eid =  new EntidadeId(id, tpAmb);
        EstadoNFe estadoNota = daoNotas.buscarPorIdObject(eid);
        if(estadoNota != null){
            // No refresh here, so fields other than protocolo come from whatever copy daoNotas has
            // cached.
            estadoNota.setProtocolo(protocolo);
            daoNotas.unir(estadoNota);
            GerenciadorProxy.notificarNota(estadoNota);
        }
    }
    
    /** Salva o estado da nota */
    public synchronized void salvarNota(EstadoNFe estado) {
        // Saves the entity as given, with no lookup or notification.
        daoNotas.salvar(estado);
    }

    /** Salva o estado da nota como cancelada */
    public synchronized void ajustarCancelada(String id, String tpAmb, String protocolo, String protocoloXML, boolean notificar, String idUsuario) {
        EntidadeId eid =  new EntidadeId(id, tpAmb);
        EstadoNFe estadoNota = daoNotas.buscarPorIdObject(eid);
        if(estadoNota != null){
            estadoNota.setEstado(EstadoNFe.ESTADO_NFE.CANCELADA);
            // Sets both the enum state and the numeric estadoNFe code from the system's
            // cancellation setting.
            estadoNota.setEstadoNFe(new Long(PropriedadesSistema.NOTA_CANCELADA.getId()));
            // Keeps the XML from the first "<retEvento" tag to the end; protocoloXML must be
            // non-null and contain that tag, because indexOf returns -1 otherwise and
            // substring(-1) throws.
            estadoNota.setProtocoloCancelamentoXML(protocoloXML.substring(protocoloXML.indexOf("<retEvento")));
            // The cancellation protocol is stored in the motivoErro field, not in protocolo.
            estadoNota.setMotivoErro(protocolo);
            daoNotas.unir(estadoNota);
            daoNotas.flush();
            GerenciadorProxy.notificarNota(estadoNota);
            if(notificar){
                GerenciadorProxy.notificarNotaConector(estadoNota);
            }            
            NFeLogger.log(estadoNota.getId(), estadoNota.getAmbiente(),estadoNota.getModoOperacao(), EstadoNFe.ESTADO_NFE.CANCELADA, null, idUsuario);
        }
    }    

    /** Obtém as notas enviadas de um cnpj a partir de uma data */
    @SuppressWarnings("unchecked")
    public synchronized Vector<EstadoNFe> obterNotasEnviadas(String cnpj, Date data){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Native SQL whose column order must match the indexes read in convert. Read through
        // getEstado, codes 5, 17 and 11 are ENVIADA, TEMPO_PROCESSAMENTO_LIMITE and
        // TENTANDO_ENVIO.
        String sql = "select id,dataGerada, dataEnviada, dataAutorizada, dataAtualizada, cnpj, modoOperacao, estado,estadoNFe,protocolo, motivoErro from ESTADONFE where " +
                "(estado = 5 or estado = 17 or estado = 11) and cnpj = ?2" +
                        " and dataGerada >= ?1";
        // The date goes through DataUtil.truncate and is bound as ?1, while cnpj is ?2, so the
        // positional numbers do not follow their order in the text.
        data = DataUtil.truncate(data);
        System.out.println("Quering obterNotasEnviadas:"+sql);
        Query q = daoNotas.filter(sql);
        q.setParameter(1, data);
        q.setParameter(2, cnpj);
        List o = q.getResultList();
        return this.convert(o);
    }

    /** Obtém todas as notas não enviadas */
    @SuppressWarnings("unchecked")
    public synchronized Vector<EstadoNFe> obterNotasNaoEnviadas(String cnpj, Date data){
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        // Read through getEstado and getModo, codes 11, 12, 14, 3 and 27 are TENTANDO_ENVIO,
        // ERRO_ENVIO, ERRO, GERADA and PROBLEMAS_DPEC_ENVIADO, and modoOperacao 1 is NORMAL. The
        // start date is written into the SQL text as yyyy-MM-dd, so it compares from midnight of
        // that day.
        String sql = "select id,dataGerada, dataEnviada, dataAutorizada, dataAtualizada, cnpj, modoOperacao, estado,estadoNFe,protocolo, motivoErro from ESTADONFE where " +
                "(estado = 11 or estado = 12 or estado = 14 or estado = 3 or estado = 27) " +
                "and (modoOperacao = 1) " +
                "and (cnpj = ?1) and dataGerada >= '" + sf.format(data)+"'";
        Query q = daoNotas.filter(sql);
        q.setParameter(1, cnpj);
        System.out.println("Quering obterNotasNaoEnviadas:"+sql);
        java.util.List o = q.getResultList();
        return this.convert(o);
    }

    /** Marca a nota como assinada. */
    public synchronized void ajustarImpressaCont(String idNota, String tpAmb) {
        EntidadeId eid =  new EntidadeId(idNota, tpAmb);
        // The note must exist, because the result is used without a null check.
        EstadoNFe nota = daoNotas.buscarPorIdObject(eid);
        // Only the assinada flag changes; estado is not touched.
        nota.setAssinada(true);        
        daoNotas.unir(nota);
    }

    /** Limpa o cache */
    public void clear(){
        // Drops every entity cached by daoNotas; it is not synchronized, unlike flushcache.
        this.daoNotas.clear();
    }

    /** Muda o modo de operação da nota */
    public synchronized void ajustarModoOp(String idNota, String tpAmb, PropriedadesSistema.MODO_OP modo){
        EntidadeId eid =  new EntidadeId(idNota, tpAmb);
        EstadoNFe estado = daoNotas.buscarPorIdObject(eid);
        if(estado != null){
            estado.setModoOperacao(modo);
            daoNotas.unir(estado);
        }
    }

    /** Filtra as notas por faixa de numeração */
    public synchronized Vector<EstadoNFe> filtrarNotas(String tpAmb, String UF, String ano, String cnpj, String mod, String serie, String ini, String fim){
        try {
            Vector<EstadoNFe> novas = new Vector<EstadoNFe>();
            // Non-numeric bounds throw NumberFormatException, which the catch turns into an empty
            // Vector; if ini is greater than fim the loop never runs and the result is empty.
            long i = Long.parseLong(ini);
            long f = Long.parseLong(fim);
            // Issues one query per number in the inclusive range, so ini 5 and fim 7 run three
            // queries for numbers 000000005, 000000006 and 000000007.
            for(long counter = i;counter<=f;counter++){
                String qry = "select e from EstadoNFe as e where e.cnpj = :cnpj";
                qry += " and e.id like :id";
                qry +=  " and e.ambiente = :ambiente";
                Query q1 = daoNotas.criarQuery(qry);
                q1.setParameter("cnpj", cnpj);
                // The LIKE pattern is UF and year, any text, then cnpj, model, series as given
                // without padding, and the number padded with zeros to nine digits; a series
                // passed in a different width than the key's will not match.
                q1.setParameter("id", "%"+UF+ano+"%"+cnpj+mod+serie+String.format("%09d", counter)+"%");
                q1.setParameter("ambiente", tpAmb);
        
                List<EstadoNFe> resultado = q1.getResultList();
                for(EstadoNFe r:resultado){
                    novas.addElement(r);
                }
            }
            return novas;
        } catch (Exception e) {
            e.printStackTrace();
        }        
        return new Vector<EstadoNFe>();
    }

    /** Filtra as notas por série e faixa de numeração */
    public synchronized Vector<EstadoNFe> filtrarNotasDeprecated(String UF, String ano, String cnpj, String mod, String serie, String ini, String fim){
        try{
            // Coarse database filter: same cnpj and an id containing the series text anywhere; the
            // exact series and number check happens in Java below.
            Query q = daoNotas.criarQuery("select e from EstadoNFe as e where e.cnpj = :cnpj and e.id like :serie");
            q.setParameter("cnpj", cnpj);
            q.setParameter("serie", "%"+serie+"%");
            List<EstadoNFe> notas = q.getResultList();
            Vector<EstadoNFe> novas = new Vector<EstadoNFe>();
            for(EstadoNFe nota:notas){
                try{
                    GerenciadorChavesNota chave = new GerenciadorChavesNota(nota.getId());
                    long p_inii = Long.parseLong(ini);
                    long p_inif = Long.parseLong(fim);
                    long p_serieNota = Long.parseLong(serie);
                    // GerenciadorChavesNota splits the id into its parts; comparing parsed longs
                    // ignores leading zeros, so series "001" and key series "1" both give 1.
                    long nnota = Long.parseLong(chave.getNumeroNota());
                    long snota = Long.parseLong(chave.getSerie());
                    if( p_serieNota == snota && p_inii <= nnota && nnota <= p_inif){
                        novas.add(nota);
                    }
                } catch( Exception e ){
                    e.printStackTrace();
                }
            }
            return novas;
        } catch(Exception e){
        }
        return new Vector<EstadoNFe>();
    }

    /** Ajusta o motivo da nota */
    public synchronized void ajustarXMotivo(String idNota, String tpAmb, String xMotivo){
        EntidadeId eid =  new EntidadeId(idNota, tpAmb);
        EstadoNFe estado = daoNotas.buscarPorIdObject(eid);
        if(estado != null){
            estado.setMotivoErro(xMotivo);
            daoNotas.unir(estado);
        }
    }
    /** Grava e limpa o cache */
    public synchronized void flushcache() {
        // Flush writes pending merges before clear discards the cached entities, so no pending
        // change is lost by the clear.
        this.daoNotas.flush();
        this.daoNotas.clear();
    }

    /** Obtém as notas geradas em contingência DPEC de um cnpj, opcionalmente por período */
    public Vector<EstadoNFe> obterNotasDpec(String d1, String d2, String cnpj) {
        List<EstadoNFe> notas = null;
        Vector<EstadoNFe> notasDpec = new Vector<EstadoNFe>();        
        // With only d1, the query returns notes from d1 on. With neither date, it returns all. Any
        // other combination, including d1 null with d2 set, reaches the final range query and
        // binds both values as given. The date bounds are bound as the Strings received.
        if(d1 != null && d2 == null){
            Query q = this.daoNotas.criarQuery("SELECT e FROM EstadoNFe e WHERE e.dataGerada >= :dataLim AND e.cnpj = :cnpj " +
                "AND e.estado = :estado1 AND e.modoOperacao = :op ORDER BY e.dataGerada DESC");
            q.setParameter("dataLim", d1);
            q.setParameter("cnpj", cnpj);
            // Only notes still GERADA in CONTINGENCIA_DPEC mode count, newest first.
            q.setParameter("estado1", EstadoNFe.ESTADO_NFE.GERADA);
            q.setParameter("op", PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC);
            try {
                notas = q.getResultList();
            } catch (Exception e) { 
                e.printStackTrace();
                return new Vector<EstadoNFe>();
            }
            for(EstadoNFe nota:notas){
                notasDpec.add(nota);
            }
            return notasDpec;
        }
        if(d1 == null && d2 == null){
            Query q = this.daoNotas.criarQuery("SELECT e FROM EstadoNFe e WHERE e.cnpj = :cnpj " +
                "AND e.estado = :estado1 AND e.modoOperacao = :op ORDER BY e.dataGerada DESC");
            q.setParameter("cnpj", cnpj);
            q.setParameter("estado1", EstadoNFe.ESTADO_NFE.GERADA);
            q.setParameter("op", PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC);            
            // This branch has no try/catch, so a query failure reaches the caller, while the other
            // two branches return an empty Vector.
            notas = q.getResultList();
            for(EstadoNFe nota:notas){
                // The second and third branches refresh each row before adding it; the first adds
                // rows as the query returned them.
                this.daoNotas.refresh(nota);
                notasDpec.add(nota);
            }
            return notasDpec;        
        }
        Query q = this.daoNotas.criarQuery("SELECT e FROM EstadoNFe e WHERE (e.dataGerada >= :dataD1 AND " +
            "e.dataGerada <= :dataD2 AND e.cnpj = :cnpj AND e.estado = :estado1 AND e.modoOperacao = :op) " +
            "ORDER BY e.dataGerada DESC");
        q.setParameter("dataD1", d1);
        q.setParameter("dataD2", d2);
        q.setParameter("estado1", EstadoNFe.ESTADO_NFE.GERADA);
        q.setParameter("op", PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC);
        q.setParameter("cnpj", cnpj);
        try {
            notas = q.getResultList();
        } catch (Exception e) { 
            e.printStackTrace();
            return new Vector<EstadoNFe>();
        }
        for(EstadoNFe nota:notas){
            this.daoNotas.refresh(nota);
            notasDpec.add(nota);
        }
        return notasDpec;
    }

    /**
     * Finds one note by cnpj, series and number. Native SQL narrows candidates to ids containing
     * the number text, convert builds entities, and each key's number and series are compared
     * after Integer.parseInt strips leading zeros, so "000123" and "123" match. It returns the
     * first candidate whose series and number both match, or null; non-numeric series or number
     * input throws NumberFormatException.
     */
    public EstadoNFe procurarNota(String cnpj, String mod, String serie, String numero) {
        String sql = "select id,dataGerada, dataEnviada, dataAutorizada, dataAtualizada, cnpj, modoOperacao, estado,estadoNFe,protocolo, motivoErro from ESTADONFE where " +
                " cnpj = ?1" +
                " and id like ?2";
        Query q = daoNotas.filter(sql);
        q.setParameter(1, cnpj);
        q.setParameter(2, "%"+numero+"%");
        java.util.List o = q.getResultList();
        java.util.List<EstadoNFe> notas = this.convert(o);
        for(EstadoNFe e:notas){
            GerenciadorChavesNota chave = new GerenciadorChavesNota(e.getId());
            String numerob = ""+Integer.parseInt(chave.getNumeroNota());
            String serieb = ""+Integer.parseInt(chave.getSerie());
            serie = ""+Integer.parseInt(serie);
            numero = ""+Integer.parseInt(numero);
            if( numerob.equals(numero) && serieb.equals(serie)){
                return e;
            }
        }
        return null;
    }    

    /**
     * Native SQL through its own new DAO; read through getEstado and getModo, codes 2 and 3 are
     * AUTORIZADA and GERADA and mode 1 is NORMAL.
     */
    @SuppressWarnings("unchecked")
    private List<EstadoNFe> obterNotasSQL() {
        DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);        
        String sql = null;
        sql = "select id,dataGerada, dataEnviada, dataAutorizada, dataAtualizada, cnpj, modoOperacao, estado,estadoNFe,protocolo, motivoErro from ESTADONFE where " +
        		"(estado =2 or estado =3) and modoOperacao = 1";
        Query q = dao.filter(sql);
        java.util.List o = q.getResultList();
        return this.convert(o);
    }
    
    /**
     * Turns native-query rows into new EstadoNFe objects. Each row is read by position in the
     * fixed column order of the select lists: 0 id, 1 dataGerada, 2 dataEnviada, 3 dataAutorizada,
     * 4 dataAtualizada, 5 cnpj, 6 modoOperacao, 7 estado, 8 estadoNFe, 9 protocolo, 10 motivoErro.
     * A row may be an Object[] or a List, and LocalDateTime values become Timestamp, which is a
     * java.util.Date, so the date casts succeed. cnpj and id are converted with toString and must
     * not be null; the other columns may be null. Numeric codes are decoded through getModo and
     * getEstado, and the entities are created with new, not loaded through daoNotas.
     */
    @SuppressWarnings("unchecked")
    /** Conversor de resultados */
    private Vector<EstadoNFe> convert(List o) {
        Vector<EstadoNFe> nfes = new Vector<EstadoNFe>();
        
        for( Object object:o){
            // EclipseLink gives Object[] rows and the driver LocalDateTime for DATETIME
            Vector v = new Vector();
            for (Object c : object instanceof Object[] ? java.util.Arrays.asList((Object[]) object) : (List) object)
                v.add(c instanceof java.time.LocalDateTime ? java.sql.Timestamp.valueOf((java.time.LocalDateTime) c) : c);
            String cnpj = v.get(5).toString();
            EstadoNFe ent = new EstadoNFe();
            String id = v.get(0).toString();
            java.util.Date dataGerada = null;
            if(v.get(1) != null){
                dataGerada = (java.util.Date) v.get(1);
            }
            java.util.Date dateEnviada = null;
            if(v.get(2) != null){
                dateEnviada = (java.util.Date) v.get(2);
            }                    
            java.util.Date dataAuto = null;
            if(v.get(3) != null){
                dataAuto = (java.util.Date) v.get(3);
            }
            java.util.Date dataAct = null;
            if(v.get(4) != null){
                dataAct = (java.util.Date) v.get(4);
            }
            PropriedadesSistema.MODO_OP mod = null;
            if(v.get(6) != null){
                mod = this.getModo(Integer.parseInt(v.get(6).toString()));
            }
            EstadoNFe.ESTADO_NFE estado = null;
            if(v.get(7) != null){
                estado = this.getEstado(Integer.parseInt(v.get(7).toString()));
            }
            Long estadoNFe = null;
            if(v.get(8) != null){
                estadoNFe = new Long(Long.parseLong(v.get(8).toString()));
            }
            String protocolo = null;
            if(v.get(9) != null){
                protocolo = v.get(9).toString();
            }  
            String motivo = null;
            if(v.get(10) != null){
                motivo = v.get(10).toString();
            }                      
            ent.setId(id);
            ent.setDataGerada(dataGerada);
            ent.setDataEnviada(dateEnviada);
            ent.setDataAutorizada(dataAuto);
            ent.setModoOperacao(mod);
            ent.setEstado(estado);
            ent.setEstadoNFe(estadoNFe);
            ent.setProtocolo(protocolo);
            ent.setMotivoErro(motivo);
            ent.setCnpj(cnpj);
            ent.setDataActualizada(dataAct);
            nfes.add(ent);
        }
        return nfes;
    }

    /**
     * Decodes the numeric modoOperacao column; for example 4 gives CONTINGENCIA_DPEC, and any
     * value outside 0 to 4 gives null.
     */
    private PropriedadesSistema.MODO_OP getModo(int n) {
        switch(n){
            case 0: return PropriedadesSistema.MODO_OP.CONTINGENCIA;
            case 1: return PropriedadesSistema.MODO_OP.NORMAL;
            case 2: return PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN;
            case 3: return PropriedadesSistema.MODO_OP.LASER;
            case 4: return PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC;
            default: return null;
        }
    }

    /**
     * Decodes the numeric estado column for convert; for example 9 gives CANCELADA, and any value
     * outside 0 to 27 gives null, which is left unset on the entity.
     */
    private EstadoNFe.ESTADO_NFE getEstado(int n) {
        switch(n){
            case 0: return EstadoNFe.ESTADO_NFE.USO_DENEGADO;
            case 1: return EstadoNFe.ESTADO_NFE.REJEITADA;
            case 2: return EstadoNFe.ESTADO_NFE.AUTORIZADA;
            case 3: return EstadoNFe.ESTADO_NFE.GERADA;
            case 4: return EstadoNFe.ESTADO_NFE.ASSINADA;
            case 5: return EstadoNFe.ESTADO_NFE.ENVIADA;
            case 6: return EstadoNFe.ESTADO_NFE.ERRO_VALIDACAO;
            case 7: return EstadoNFe.ESTADO_NFE.IMPRESSA_NORMAL;
            case 8: return EstadoNFe.ESTADO_NFE.IMPRESSA_CONT;
            case 9: return EstadoNFe.ESTADO_NFE.CANCELADA;
            case 10: return EstadoNFe.ESTADO_NFE.INUTILIZADA;
            case 11: return EstadoNFe.ESTADO_NFE.TENTANDO_ENVIO;
            case 12: return EstadoNFe.ESTADO_NFE.ERRO_ENVIO;
            case 13: return EstadoNFe.ESTADO_NFE.RESULTADO_SEFAZ;
            case 14: return EstadoNFe.ESTADO_NFE.ERRO;
            case 15: return EstadoNFe.ESTADO_NFE.PEDIDO_CANCELAMENTO;
            case 16: return EstadoNFe.ESTADO_NFE.ERRO_ESQUEMA;
            case 17: return EstadoNFe.ESTADO_NFE.TEMPO_PROCESSAMENTO_LIMITE;
            case 18: return EstadoNFe.ESTADO_NFE.ERRO_ESQUEMA_LOTE;
            case 19: return EstadoNFe.ESTADO_NFE.ERRO_CANCELAMENTO;
            case 20: return EstadoNFe.ESTADO_NFE.ERRO_INUTILIZACAO;
            case 21: return EstadoNFe.ESTADO_NFE.ERRO_IMPRESSAO;
            case 22: return EstadoNFe.ESTADO_NFE.IMPRESSA_LASER;
            case 23: return EstadoNFe.ESTADO_NFE.CANCELADA_CONTINGENCIA;
            case 24: return EstadoNFe.ESTADO_NFE.ERRO_XML_SEFAZ;
            case 25: return EstadoNFe.ESTADO_NFE.CANCELAR_SAIDA_CONTINGENCIA;
            case 26: return EstadoNFe.ESTADO_NFE.DPEC_ENVIADO;
            case 27: return EstadoNFe.ESTADO_NFE.PROBLEMAS_DPEC_ENVIADO;
            default: return null;
        }
    }

    /** Salva o estado da nota como inutilizada */
    public synchronized void ajustarEstadoNotaInut(String id, String tpAmb, Long estado, String protocoloInutXML, String protocolo, boolean notificar, boolean atualizar, String idUsuario) {
        EntidadeId eid =  new EntidadeId(id, tpAmb);
        EstadoNFe estadoNota = daoNotas.buscarPorIdObject(eid);
        if(estadoNota != null){
            // With atualizar false the protocol XML and number are kept and only the state fields
            // change.
            if( atualizar ){
                estadoNota.setProtocoloXML(protocoloInutXML);
                estadoNota.setProtocolo(protocolo);
            }
            estadoNota.setEstadoNFe(estado);
            // Sets the enum state to INUTILIZADA and the numeric estadoNFe to the given code, but
            // logs the step as RESULTADO_SEFAZ with that code, as ajustarEstadoNota does.
            estadoNota.setEstado(EstadoNFe.ESTADO_NFE.INUTILIZADA);
            daoNotas.unir(estadoNota);
            daoNotas.flush();
            GerenciadorProxy.notificarNota(estadoNota);
            if(notificar){
                GerenciadorProxy.notificarNotaConector(estadoNota);
            }            
            NFeLogger.log(estadoNota.getId(), estadoNota.getAmbiente(),estadoNota.getModoOperacao(), EstadoNFe.ESTADO_NFE.RESULTADO_SEFAZ, estado, idUsuario);
        }    
    }

}
