/*
 * Runs a remote note-processing service that keeps one batch manager (GerenaciadoLotesAsString)
 * per registered CNPJ and routes each request to it, to the cancel/inutilize helper, or to the
 * DANFE printer. Each constructor first pushes the remote manager's configuration into static
 * holders (GerenciadorProxy, PropriedadesSistema, XMLFactory), then builds and starts the per-CNPJ
 * managers, so that setup has to finish before any request is served. Submission, cancellation and
 * most reprints are handed to new threads, so those calls return before the work is done. The
 * static modoAtual map and the shared DAOs are state that every method and every per-CNPJ manager
 * works on.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.cancinut.CanceladorInutilizador;
import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.controle.ControleLotesAsStringInstance;
import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.danfe.ReImprimirThread;
import br.com.lanledor.nfe.dpec.GeradorDPEC;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.GerenciadorListener;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.Empresa;
import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFeOld;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.ParChave;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.MensageiroConfig;
import br.com.lanledor.nfe.util.data.ServicosConfig;
import br.com.lanledor.nfe.util.extract.XMLFormer;
import br.com.lanledor.nfe.util.logger.NFeLogger;
import br.com.lanledor.nfe.util.xml.XMLFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationID;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

//mantem um gerenciador de lotes por CNPJ registrado
public class Mensageiro implements MensageiroRemote
{

    /**
     * Current operating mode per CNPJ. It is static, so it is shared by every instance. Each
     * mode-switch method and the startup loop write it, and enviarNotaErro reads it for logging.
     * Keys are the CNPJ strings exactly as callers pass them.
     */
    public static Hashtable<String, PropriedadesSistema.MODO_OP> modoAtual = new Hashtable<String, PropriedadesSistema.MODO_OP>();
    /**
     * Filled only during construction, with one started manager per CNPJ the remote manager
     * reports as registered. A CNPJ missing here makes most methods reject the request. Some
     * lookups trim the key and others do not.
     */
    private Hashtable<String,GerenaciadoLotesAsString> gerenciadores;
    /**
     * The same DAO instance is handed to every per-CNPJ manager and to the boleto monitor, so they
     * all read and write the same note entities.
     */
    private DAOGenerico<EstadoNFe> daoNota = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
    private DAOGenerico<EstadoNFeOld> daoNotaOld = new DAOGenerico<EstadoNFeOld>(EstadoNFeOld.class);
    private DAOGenerico<Empresa> daoEmp = new DAOGenerico<Empresa>(Empresa.class);
    private GerenciadorInterface gerenciador;
    private CanceladorInutilizador cancInut;
    /**
     * One printer instance serves reprints, mini DANFE generation, protocol XML generation and
     * email sending.
     */
    private ImprimirDANFEImpl imprimir = new ImprimirDANFEImpl();
    /**
     * Maps each CNPJ to its UF. It comes from ServicosConfig and is shared with XMLFactory and
     * with each manager's constructor.
     */
    private Hashtable<String,String> cnpjsUfs;
    private ServicosConfig servicosConf;


    private XMLFormer former;

    /**
     * The marshalled string identifies the remote manager to look up. If the lookup fails, the
     * exception is only printed and construction goes on with gerenciador still unset.
     */
    public Mensageiro(ActivationID ativacao, MarshalledObject<String> mar) throws RemoteException
    {

        try {
            gerenciador = ReferenciaGerenciador.obterReferenciaGerenciador(mar.get());
        } catch (IOException ex1) {
            ex1.printStackTrace();
        } catch (ClassNotFoundException ex1) {
            ex1.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The static proxy and XML settings are assigned before inicializarMensageiros, because
        // that loop builds managers from servicosConf and cnpjsUfs, which are read here.
        GerenciadorProxy.setGerenciador(gerenciador);
        servicosConf = gerenciador.obterServicosConfig();
        cnpjsUfs = servicosConf.getCnpjsUf();
        PropriedadesSistema.setBdConfig(gerenciador.obterBDConfig());
        XMLFactory.setVersaoEsquema(servicosConf.getTodosEsquemas());
        XMLFactory.setTipoAmbienteDefault(servicosConf.getTipoAmbiente());
        XMLFactory.setTipoServicos(gerenciador.obterTipoServicos());
        XMLFactory.setCnpjsUfs(cnpjsUfs);

        gerenciadores = new Hashtable<String,GerenaciadoLotesAsString>();
        cancInut = new CanceladorInutilizador();
        former = new XMLFormer(ConfiguracaoSys.getTipoAmbiente());
        // Startup errors are printed, not rethrown. If one CNPJ's setup throws, the loop stops, so
        // that CNPJ and all later ones get no manager and their requests are rejected as
        // unregistered.
        try {
            inicializarMensageiros();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same setup as the activation constructor, but with a manager reference given directly. The
     * field is assigned after the static configuration instead of before it.
     */
    public Mensageiro(GerenciadorInterface ger) throws RemoteException
    {
        GerenciadorProxy.setGerenciador(ger);

        servicosConf = ger.obterServicosConfig();
        cnpjsUfs = servicosConf.getCnpjsUf();
        PropriedadesSistema.setBdConfig(ger.obterBDConfig());
        XMLFactory.setVersaoEsquema(servicosConf.getTodosEsquemas());
        XMLFactory.setTipoAmbienteDefault(servicosConf.getTipoAmbiente());
        XMLFactory.setTipoServicos(ger.obterTipoServicos());
        XMLFactory.setCnpjsUfs(cnpjsUfs);

        gerenciador = ger;
        gerenciadores = new Hashtable<String,GerenaciadoLotesAsString>();
        cancInut = new CanceladorInutilizador();
        former = new XMLFormer(ConfiguracaoSys.getTipoAmbiente());
        try {
            inicializarMensageiros();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void actualiarParametros() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    //inicializa mensageiros
    private void inicializarMensageiros() throws Exception
    {
        // For each CNPJ, the remote state code chooses the starting mode: 0 gives CONTINGENCIA, 8
        // gives CONTINGENCIA_EPEC, and any other value (for example 1) gives NORMAL. The manager
        // gets that mode, the CNPJ's UF and the shared DAOs.
        Vector<String> cnpjs = gerenciador.obterCNPJRegistrados();

        for (String cnpj: cnpjs) {
            int estado = gerenciador.estadoOperacao(cnpj);
            if (estado == 0) {
                modoAtual.put(cnpj,PropriedadesSistema.MODO_OP.CONTINGENCIA);
            } else if (estado == 8) {
                    modoAtual.put(cnpj,PropriedadesSistema.MODO_OP.CONTINGENCIA_EPEC);
            } else {
                modoAtual.put(cnpj,PropriedadesSistema.MODO_OP.NORMAL);
            }

            GerenaciadoLotesAsString ger = new GerenaciadoLotesAsString(servicosConf.getTipoAmbiente(), cnpj, cnpjsUfs.get(cnpj),  modoAtual.get(cnpj), daoNota,daoNotaOld, daoEmp);
            MensageiroConfig config = gerenciador.obterMensageiroConfig(cnpj);
            // Note count, batch size and timeout are applied before start(), so the manager begins
            // with the configured limits.
            ger.setNUMERO_NOTAS(config.getNumeroNotas());
            ger.setMAX_TAMANHO_ARQUIVO(config.getTamanhoLote());
            ger.setTIME_OUT(config.getTimeout());
            ger.start();
            gerenciadores.put(cnpj,ger);
        }
        // The boleto monitor is started once, after all CNPJs are set up, and only when the SAP
        // boleto flag is on.
        if (PropriedadesMain.isSAPBoleto()) {
            MonitorarBoletosService.getInstance().iniciar(daoNota);
        }

    }

    //registra a nota com erro de validacao
    @Override
    public void enviarNotaErro(String cnpj, String idNota, String ambiente, String nota,String erro, String idUsuario) throws RemoteException
    {
        // This overload has no destination CNPJ, so the stored entity gets a null cnpjDestino.
        this.enviarNotaErro(cnpj, null, idNota, ambiente, nota, erro, idUsuario);
    }

    @Override
    public void enviarNotaErro(String CNPJEmitente, String cnpjdest, String idNota, String tpAmb, String nota, String erro, String idUsuario) throws RemoteException {
        System.out.println("Nota Erro: " + idNota);

        // The lookup uses the trimmed CNPJ, but the entity and the log below use CNPJEmitente
        // untrimmed, including the modoAtual lookup.
        GerenaciadoLotesAsString ger = gerenciadores.get(CNPJEmitente.trim());
        if (ger == null) {
            throw new RemoteException("CNPJ nao cadastrado no EmissorNFe" + CNPJEmitente);
        }
        //verifica se a nota ja existe
        EntidadeId eid = new EntidadeId(idNota, tpAmb);
        // The entity is refreshed so its state reflects the database and not a cached copy. Only
        // an already AUTORIZADA note is refused.
        EstadoNFe existente = daoNota.buscarPorIdObject(eid);


        if (existente != null) {
            daoNota.refresh(existente);

            if (existente.getEstado() == EstadoNFe.ESTADO_NFE.AUTORIZADA) {
                throw new RemoteException("Nota ja autorizada na SEFAZ:" + idNota);
            }
        }

        // The note is loaded again, or created if absent. Every field listed below is then
        // overwritten, so any earlier non-authorized state (for example a sent note) becomes
        // ERRO_VALIDACAO with the new XML and reason.
        EstadoNFe e = daoNota.buscarPorIdObject(eid);

        if (e == null) {
            e = new EstadoNFe();
        }
        e.setAssinada(false);
        e.setId(idNota);
        System.out.println("ambiente: "+tpAmb);
        e.setAmbiente(tpAmb);
        e.setDataGerada(new Date());
        e.setEstado(EstadoNFe.ESTADO_NFE.ERRO_VALIDACAO);
        e.setXmlString(nota);
        e.setModoOperacao(ger.getModoAtual());
        e.setCnpj(CNPJEmitente);
        e.setCnpjDestino(cnpjdest);
        e.setMotivoErro(erro);
        e.setServerName(PropriedadesMain.getServerName());
        // Flushing before notifying means listeners and connectors are told about a row that has
        // already been written.
        daoNota.salvar(e);
        daoNota.flush();
        GerenciadorProxy.notificarNota(e);
        GerenciadorProxy.notificarNotaConector(e);

        NFeLogger.log(idNota, tpAmb, (modoAtual.get(CNPJEmitente)), EstadoNFe.ESTADO_NFE.ERRO_VALIDACAO,null, idUsuario);
    }

    //remove o bloco Signature do xml
    private String tirarAssinatura(String nota) {
        // Removes the block from the first "<Signature" through the first "</Signature>", closing
        // tag included. For example, "<NFe>a<Signature>s</Signature></NFe>" becomes
        // "<NFe>a</NFe>". If either tag is missing, the text comes back unchanged. The closing tag
        // must come after the opening one, or substring throws. replace drops every copy of that
        // exact block.
        int inicio = nota.indexOf("<Signature");
        int fim = nota.indexOf("</Signature>");
        if (inicio >= 0 && fim >= 0) {
            String assinatura = nota.substring(inicio, fim+"</Signature>".length());
            return nota = nota.replace(assinatura, "");
        }
        return nota;
    }

    @Override
    public void checarConsistencia(Vector<String> chaves, String tpAmb, String idUsuario) throws RemoteException {
        // Works in two passes over the same keys: first each note is consulted at SEFAZ, then each
        // note is marked authorized, handed to the DB connector, or resent, depending on its
        // refreshed state.
        GerenciadorInterface ger = GerenciadorProxy.getGerenciador();

        //obtem por reflexao os conectores registrados no gerenciador
        Field field = null;
        Vector<GerenciadorListener> conectores = null;
        try {
            // Reads the "conectores" field of the manager's runtime class by reflection.
            // getDeclaredField only searches that exact class. Any failure leaves conectores null,
            // and the method then falls back to resending directly.
            field = ger.getClass().getDeclaredField("conectores");
            field.setAccessible(true);
            conectores = (Vector<GerenciadorListener>) field.get(ger);
        } catch (Exception e) {
        }

        GerenciadorListener conectorDB = null;
        if (conectores != null) {
            // Takes the first listener whose tipoListener is "CONECTOR_DB". A listener that throws
            // is skipped rather than ending the search.
            for (GerenciadorListener lis : conectores) {
                try {
                    String tipo = lis.tipoListener();
                    if (tipo != null && tipo.equals("CONECTOR_DB")) {
                        conectorDB = lis;
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
       
        System.out.println("Notas a consultar:" + chaves.toString());
        for (String chave:chaves) {
            EntidadeId eid = new EntidadeId(chave, tpAmb);
            // Every key must exist in daoNota for tpAmb. This pass has no try, so a failure here
            // ends the call before any note is resent.
            EstadoNFe nota = daoNota.buscarPorIdObject(eid);
                cancInut.consultarNota(nota.getId(), tpAmb, true, idUsuario);
        }

        System.out.println("Notas a enviar:" + chaves.toString());
        
        for (String chave:chaves) {
            EntidadeId eid = new EntidadeId(chave, tpAmb);
            EstadoNFe nota = daoNota.buscarPorIdObject(eid);
            try {
                if (nota.getXmlString() != null) {
                        // Refreshing picks up the state written by the consultation pass above.
                        daoNota.refresh(nota);

                        System.out.println(nota.getEstado());
                        //verificar se estado eh cancelada ou uso denegado

                        if (nota.getEstado().equals(EstadoNFe.ESTADO_NFE.CANCELADA) ||
                                nota.getEstado().equals(EstadoNFe.ESTADO_NFE.USO_DENEGADO)) {
                            //nota cancelada, pular
                        } else {
                            // A code that PropriedadesSistema counts as authorized is stored as
                            // AUTORIZADA, except code 217. A null code also counts when
                            // isCodigoAutorizado accepts it. Everything else goes to the DB
                            // connector, or is resent when there is none.
                            Long estadoCodigo = nota.getEstadoNFe();
                            boolean autorizada = PropriedadesSistema.isCodigoAutorizado(estadoCodigo);
                            if (autorizada && (estadoCodigo == null || !estadoCodigo.equals(217L))) {
                                //autorizar no daoNota
                                nota.setEstado(EstadoNFe.ESTADO_NFE.AUTORIZADA);
                                daoNota.unir(nota);
                            } else {
                                if (conectorDB != null) {
                                    conectorDB.atualizarNota(nota);
                                } else {
                                    // Notes stuck in validation or schema error are not resent,
                                    // because their XML is what failed.
                                    if (!(nota.getEstado().equals(EstadoNFe.ESTADO_NFE.ERRO_VALIDACAO)
                                            || nota.getEstado().equals(EstadoNFe.ESTADO_NFE.ERRO_ESQUEMA))) {
                                        // The signature is stripped before the note goes back
                                        // through the manager's enviarNota.
                                        String notaString = tirarAssinatura(nota.getXmlString());
                                        ger.enviarNota(nota.getCnpj(), nota.getCnpjDestino(),nota.getId(),tpAmb,notaString,nota.getDataActualizada(),idUsuario);
                                    }
                                }
                            }
                        }
                }
            } catch (Exception e) {
                System.out.println("Problemas no reenvio");
                e.printStackTrace();
            }
        }
    }



    //enviar as notas assinadas e enviadas nao autorizadas
    @Override
    public void tentarEnvioNotas(String cnpj, String tpAmb, String idUsuario) throws RemoteException {
        //consultar todas as notas enviadas no sefaz novamente
        Vector<EstadoNFe> notasEnviadas = CacheNotas.obterInstancia().obterNotasEnviadas(cnpj.trim(), Calendar.getInstance().getTime());
         // Unlike checarConsistencia, the notes come from CacheNotas for the trimmed CNPJ and the
         // current time, and consultation passes false as the third flag.
         System.out.println("notas a consultar:" + notasEnviadas.toString());
         System.out.println("cnpj:" + cnpj);
        for (EstadoNFe nota: notasEnviadas) {
            EntidadeId eid = new EntidadeId(nota.getId(), tpAmb);
            // The cached entry is swapped for the persisted entity for tpAmb, and that entity is
            // what gets consulted and then reread in the second loop.
            nota = daoNota.buscarPorIdObject(eid);
            cancInut.consultarNota(nota.getId(), tpAmb, false, idUsuario);
        }

        Vector<EstadoNFe> notas = CacheNotas.obterInstancia().obterNotasNaoEnviadas(cnpj.trim(), Calendar.getInstance().getTime());
        System.out.println("notas a enviar:" + notas.toString());
        System.out.println("cnpj:" + cnpj);
        for (EstadoNFe nota:notas) {
            EntidadeId eid = new EntidadeId(nota.getId(), tpAmb);
            nota = daoNota.buscarPorIdObject(eid);
            try {
                if (nota.getXmlString() != null) {
                    //verificar no banco se a nota ja foi autorizada antes de enviar
                    Long estadoCodigo = nota.getEstadoNFe();
                    boolean autorizada = PropriedadesSistema.isCodigoAutorizado(estadoCodigo);

                    if (autorizada && (estadoCodigo == null || !estadoCodigo.equals(217L))) {
                        //autorizar no daoNota
                        nota.setEstado(EstadoNFe.ESTADO_NFE.AUTORIZADA);
                        daoNota.unir(nota);
                    } else {
                        String notaString = tirarAssinatura(nota.getXmlString());
                        GerenciadorProxy.getGerenciador().enviarNota(nota.getCnpj(), nota.getCnpjDestino(), nota.getId(), tpAmb, notaString, nota.getDataActualizada(),idUsuario);
                    }
                }
            } catch (Exception e) {
                System.out.println("Problemas no reenvio");
                e.printStackTrace();
            }
        }
    }

    //enviar nota para impressao na impressora laser
    @Override
    public void enviarNotaLaser(String CNPJEmitente, String Destino, String idNota, String tpAmb, String nota) throws RemoteException
    {
        // Registration is checked against the remote manager's list, not the gerenciadores map,
        // with an exact match and no trimming.
        Vector<String> cnpjs = gerenciador.obterCNPJRegistrados();
        if (!cnpjs.contains(CNPJEmitente)) {
            throw new RemoteException("CNPJ nao cadastrado no EmissorNFe: " + CNPJEmitente);
        }
        //salva nota
        EstadoNFe e = new EstadoNFe();
        e.setAssinada(false);
        e.setId(idNota);
        e.setAmbiente(tpAmb);
        e.setDataGerada(new Date());
        e.setEstado(EstadoNFe.ESTADO_NFE.GERADA);
        e.setXmlString(nota);
        e.setModoOperacao(PropriedadesSistema.MODO_OP.LASER);
        e.setCnpj(CNPJEmitente);
        e.setCnpjDestino(Destino);
        // The note is saved as GERADA in LASER mode before printing, so a row exists even if
        // printing fails.
        daoNota.salvar(e);

        //enviar nota para imprimir
        try {
            // A print failure stores the exception message and ERRO_IMPRESSAO and returns. Success
            // stores IMPRESSA_LASER. No exception reaches the caller.
            gerenciador.imprimir(idNota, "Laser",nota,null);
        } catch (Exception ex) {
            //nota de erro
            e.setMotivoErro(ex.getMessage());
            e.setEstado(EstadoNFe.ESTADO_NFE.ERRO_IMPRESSAO);
            daoNota.unir(e);
            return;
        }
        e.setEstado(EstadoNFe.ESTADO_NFE.IMPRESSA_LASER);
        daoNota.unir(e);
    }

    private String lerArquivo(String id)
    {
        // The folder comes from the "pastas_cnpj" bundle, keyed by the CNPJ inside the access key.
        // Series and number go through parseInt to drop leading zeros: series "001" and number
        // "000000123" give "NFe_<cnpj>_1_123.xml". A missing bundle key or non-digit field throws.
        ResourceBundle rb = ResourceBundle.getBundle("pastas_cnpj");
        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
        String path = rb.getString(chave.getCnpj());
        String file = path + "\\" + "NFe" + "_" + chave.getCnpj()+"_"+
                Integer.parseInt(chave.getSerie())+"_"+Integer.parseInt(chave.getNumeroNota()) + ".xml";
        String xml = ImprimirDANFEImpl.lerArquivo(file);
        return xml;

    }

    //enviar nota para processamento
    @Override
    public void enviarNota(String CNPJEmitente, String CNPJDestino, String idNota, String tpAmb, String nota,Date data, String idUsuario) throws RemoteException
    {
        // Exact-key lookup with no trimming, unlike enviarNotaErro.
        GerenaciadoLotesAsString ger = gerenciadores.get(CNPJEmitente);
        if (ger == null) {
            throw new RemoteException("CNPJ nao cadastrado no EmissorNFe: " + CNPJEmitente);
        }

        try {
            String coding = "";
            if (PropriedadesMain.isUtf()) {
                coding = "UTF-8";
            } else {
                coding = "ISO-8859-1";
            }

            // The text is encoded with the platform default charset and then decoded as UTF-8 or
            // ISO-8859-1, depending on the flag. It comes out unchanged only when the two charsets
            // agree or the text is plain ASCII.
            nota = new String(nota.getBytes(), Charset.forName(coding));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Processing happens on a new thread, so this call returns at once and later processing
        // errors never reach the remote caller.
        EnviarThread e = new EnviarThread(ger, CNPJEmitente, CNPJDestino, idNota, tpAmb, nota, data, null,idUsuario);
        Thread t = new Thread(e);
        t.start();

    }

    @Override
    public void enviarNota(String CNPJEmitente, String CNPJDestino, String idNota, String tpAmb, String nota,Date data, Hashtable<String, Object> props, String idUsuario) throws RemoteException
    {
        GerenaciadoLotesAsString ger = gerenciadores.get(CNPJEmitente);
        if (ger == null) {
            throw new RemoteException("CNPJ nao cadastrado no EmissorNFe: " + CNPJEmitente);
        }

        try {
            String coding = "";
            if (PropriedadesMain.isUtf()) {
                coding = "UTF-8";
            } else {
                coding = "ISO-8859-1";
            }

            nota = new String(nota.getBytes(), Charset.forName(coding));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Same flow as the other overload, but the caller's props go to EnviarThread instead of
        // null.
        EnviarThread e = new EnviarThread(ger, CNPJEmitente, CNPJDestino, idNota, tpAmb, nota, data, props,idUsuario);
        Thread t = new Thread(e);
        t.start();

    }

    private String tirarCabecalho(String nota) {
        // Drops everything before the first "<NFe", such as an XML declaration: "<?xml ...?><NFe>"
        // becomes "<NFe>". Text without that tag is returned as is.
        int posicao = nota.indexOf("<NFe");
        if (posicao < 0) return nota;
        return nota.substring(posicao);
    }

    @Override
    public int getEstado(String cnpj) throws RemoteException {
        // Returns 0 for CONTINGENCIA, 1 for NORMAL, and -1 for every other mode (EPEC, SCAN, DPEC
        // and so on). There is no registration check here, so the CNPJ must have a manager.
        GerenaciadoLotesAsString msn = gerenciadores.get(cnpj);
        if (msn.getModoAtual() == PropriedadesSistema.MODO_OP.CONTINGENCIA) {
            return 0;
        } else if (msn.getModoAtual() == PropriedadesSistema.MODO_OP.NORMAL) {
            return 1;
        } else {
            return -1;
        }
    }

    //estrategia - 0 contingencia manual, 1 normal
    @Override
    public void ajustarEstrategia(int estrategia, String idUsuario) throws RemoteException {
        // Applied to every registered manager. 0 selects MANUAL_CONTINGENCIA, 1 selects LANLEDOR,
        // and any other value changes nothing.
        for (String cnpj:gerenciadores.keySet()) {
            if (estrategia == 0) {
                gerenciadores.get(cnpj).ajustarEstrategia(PropriedadesSistema.ESTRATEGIA.MANUAL_CONTINGENCIA, idUsuario);
            }
            if (estrategia == 1) {
                gerenciadores.get(cnpj).ajustarEstrategia(PropriedadesSistema.ESTRATEGIA.LANLEDOR, idUsuario);
            }
        }
    }

    @Override
    public void cancelarNota(String cnpj, String mod, String serie, String numero, String just, String tpAmb, String idUsuario) throws RemoteException {
        CacheNotas cache = CacheNotas.obterInstancia();
        // If the cache has no note for that CNPJ, model, series and number, the call returns
        // quietly without cancelling.
        EstadoNFe nota = cache.procurarNota(cnpj, mod, serie, numero);
        if (nota != null) {
            System.out.println("Achou nota para cancelar: " + nota.getId());
            this.cancelarNota(cnpj, nota.getId(), tpAmb, just, idUsuario);
        }
    }

    @Override
    public void cancelarNota(String cnpj, String idNota, String tpAmb, String justificativa, String idUsuario) throws RemoteException {
        // A key without the "NFe" prefix is trimmed and prefixed, for example "3519..." becomes
        // "NFe3519...". A key that already has the prefix is left untrimmed.
        if (!idNota.startsWith("NFe")) {
            idNota = "NFe" + idNota.trim();
        }
        GerenciadorChavesNota chave = new GerenciadorChavesNota(idNota);
        Vector<String> cnpjs = gerenciador.obterCNPJRegistrados();
        // The registration check uses the CNPJ inside the access key, not the cnpj parameter.
        if (!cnpjs.contains(chave.getCnpj())) {
            throw new RemoteException("CNPJ nao cadastrado no EmissorNFe: " + chave.getCnpj());
        }

        EntidadeId eid = new EntidadeId(idNota, tpAmb);
        EstadoNFe existente = daoNota.buscarPorIdObject(eid);

        if (existente != null) {
            // The entity is refreshed and pushed to the manager before the check, so the manager
            // sees the current state even when cancellation is refused.
            daoNota.refresh(existente);
            GerenciadorProxy.getGerenciador().atualizarNota(existente);
            if (existente.getEstado() == EstadoNFe.ESTADO_NFE.CANCELADA) {
                throw new RemoteException("NF-e ja cancelada no SistemaNFe: " + idNota);
            }
        }

        // Only an already cancelled note is refused here. Every other state is left to the
        // cancellation thread, and its outcome is not returned to the caller.
        CancelarThread c = new CancelarThread (this.cancInut, idNota, tpAmb, justificativa,idUsuario);
        Thread t = new Thread(c);
        t.start();

    }

    @Override
    public String inutilizarNota(String UF, String ano, String cnpj, String mod, String serie, String ini, String fim, String just, String tpAmb, String idUsuario) throws RemoteException {
        try {
            // Any failure is rethrown as a RemoteException carrying the original message and stack
            // trace, so the remote client sees where it failed. The cause itself is not attached.
            return cancInut.inutilizarNota(UF, ano, cnpj, mod, serie, ini, fim, just, false, tpAmb, idUsuario);
        } catch (Exception e) {
            RemoteException re = new RemoteException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    @Override
    public void inutilizarNumero(String idNota, String tpAmb, String justificativa, String idUsuario) throws RemoteException {
        try {
            // Single-number variant with the same exception wrapping. The helper method name is
            // used as spelled.
            cancInut.inutulizarNota(idNota, tpAmb, justificativa, false, idUsuario);
        } catch (Exception e) {
            RemoteException re = new RemoteException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    @Override
    public void mudarEstadoContingencia(String cnpj, String tpAmb) throws RemoteException {
        // The unknown-CNPJ RemoteException is thrown inside this try and caught just below, so it
        // is only printed and the caller sees a normal return. The mode-switch methods after this
        // one follow the same pattern.
        try {
            GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            if (gerenciador == null) {
                throw new RemoteException("CNPJ nao registrado: " + cnpj);
            }
            // modoAtual is updated before the manager is told. If the manager call throws, the map
            // already shows the new mode.
            modoAtual.put(cnpj, PropriedadesSistema.MODO_OP.CONTINGENCIA);
            gerenciador.ajustarModoContigencia(tpAmb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void criarDpec(String cnpj, String tpAmb) throws RemoteException {
        try {
            GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            if (gerenciador == null) {
                throw new RemoteException("CNPJ nao registrado: " + cnpj);
            }

            // The DPEC output folder is a static setting on GeradorDPEC, so it is assigned before
            // the generator is built.
            GeradorDPEC.setPASTA_ARQUIVOS(ConfiguracaoSys.getPastaWrapper());
            GeradorDPEC gerador = new GeradorDPEC(cnpj, null);
            gerador.criarArquivosDpec();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enviarNotasEPEC(String cnpj, String tpAmb, String idUsuario) throws RemoteException {
        try {
            GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            if (gerenciador == null) {
                throw new RemoteException("CNPJ nao registrado: " + cnpj);
            }
            // The mode is recorded as NORMAL before the held EPEC contingency notes are sent.
            modoAtual.put(cnpj, PropriedadesSistema.MODO_OP.NORMAL);
            gerenciador.enviarNotasContingenciaEPEC(tpAmb, idUsuario);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enviarNotasDpec(String cnpj, String tpAmb, String idUsuario) throws RemoteException {
        try {
            GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            if (gerenciador == null) {
                throw new RemoteException("CNPJ nao registrado: " + cnpj);
            }
            // Same as the EPEC variant, but for DPEC contingency notes.
            modoAtual.put(cnpj, PropriedadesSistema.MODO_OP.NORMAL);
            gerenciador.enviarNotasContingenciaDpec(tpAmb, idUsuario);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mudarEstadoNormal(String cnpj, String tpAmb, String idUsuario) throws RemoteException {
        try {
            GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            if (gerenciador == null) {
                throw new RemoteException("CNPJ nao registrado: " + cnpj);
            }
            modoAtual.put(cnpj, PropriedadesSistema.MODO_OP.NORMAL);
            // Switches back to normal and has the manager send, using the ambient and user.
            gerenciador.ajustarModoEnvio(tpAmb, idUsuario);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mudarEstadoNormalSemEnvio(String cnpj, String tpAmb) throws RemoteException {
        try {
            GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            if (gerenciador == null) {
                throw new RemoteException("CNPJ nao registrado: " + cnpj);
            }
            modoAtual.put(cnpj, PropriedadesSistema.MODO_OP.NORMAL);
            // Only the manager's operating mode is changed. Nothing is sent, unlike
            // mudarEstadoNormal.
            gerenciador.ajustarModoOperacao(PropriedadesSistema.MODO_OP.NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getNumeroNotas(String cnpj) throws RemoteException {
        // The getters and setters below throw RemoteException directly for an unknown CNPJ, since
        // they have no catch.
        GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
        if (gerenciador == null) {
            throw new RemoteException("CNPJ nao registrado: " + cnpj);
        }
        return gerenciador.getNUMERO_NOTAS();
    }

    @Override
    public Long getTamanhoLote(String cnpj) throws RemoteException {
        return null;
    }

    @Override
    public Long getTimeOut(String cnpj) throws RemoteException {
        GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
        if (gerenciador == null) {
            throw new RemoteException("CNPJ nao registrado: " + cnpj);
        }
        return gerenciador.getTIME_OUT();
    }

    @Override
    public void numeroNotas(String cnpj, int quantidade) throws RemoteException {
        GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
        if (gerenciador == null) {
            throw new RemoteException("CNPJ nao registrado: " + cnpj);
        }
        // Only the running manager's in-memory limit is changed here.
        gerenciador.setNUMERO_NOTAS(quantidade);
    }

    @Override
    public void tamanhoLote(String cnpj, Long tamanho) throws RemoteException {
        GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
        if (gerenciador == null) {
            throw new RemoteException("CNPJ nao registrado: " + cnpj);
        }
        gerenciador.setMAX_TAMANHO_ARQUIVO(tamanho);
    }

    @Override
    public void timeOut(String cnpj, Long time) throws RemoteException {
        GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
        if (gerenciador == null) {
            throw new RemoteException("CNPJ nao registrado: " + cnpj);
        }
        gerenciador.setTIME_OUT(time);
    }

    @Override
    public void registrarGerenciador(GerenciadorInterface gerenciador) throws RemoteException {
        // Replaces only the static proxy manager. This instance's gerenciador field keeps the
        // earlier reference, which enviarNotaLaser and the key-based cancelarNota still use.
        GerenciadorProxy.setGerenciador(gerenciador);
    }

    /**
     * Copies the persisted note into an EstadoNFeOld row. Refreshing first makes the copy match
     * the database. The batch link is cleared.
     */
    private void backupNota(EstadoNFe nota) {
        EstadoNFeOld old = new EstadoNFeOld();
        daoNota.refresh(nota);
        old.setIdNota(nota.getId());
        old.setCnpj(nota.getCnpj());
        old.setAssinada(nota.isAssinada());
        old.setCnpjDestino(nota.getCnpjDestino());
        old.setDataActualizacao(nota.getDataActualizada());
        old.setDataAutorizada(nota.getDataAutorizada());
        old.setDataEnviada(nota.getDataEnviada());
        old.setDataGerada(nota.getDataGerada());
        old.setEstado(nota.getEstado());
        old.setEstadoNFe(nota.getEstadoNFe());
        old.setModoOperacao(nota.getModoOperacao());
        old.setXmlStringRecibo(nota.getXmlStringRecibo());
        old.setXmlString(nota.getXmlString());
        old.setProtocoloXML(nota.getProtocoloXML());
        old.setLote(null);
        daoNotaOld.unir(old);
    }

    @Override
    @Deprecated
    public void reImprimirNota(String idNota, String tpAmb, String idUsuario) throws RemoteException {
        // Fixed print type "IMPRIMIR/PDF", run on its own thread.
        ReImprimirThread re = new ReImprimirThread(this.imprimir, idNota,tpAmb, "IMPRIMIR/PDF",idUsuario);
        Thread t = new Thread(re);
        t.start();
    }

    @Override
    public void reImprimirNota(String idNota, String tpAmb, String tipo, String idUsuario) throws RemoteException {
        // Types that do not start with "etiqueta" are reprinted on a new thread. Label types are
        // handled synchronously and must be "etiqueta|a|b": parts 1 and 2 go to the printer. A
        // shorter string throws inside the try and is only printed.
        if (!tipo.startsWith("etiqueta")) {
            ReImprimirThread re = new ReImprimirThread(this.imprimir, idNota,tpAmb, tipo,idUsuario);
            Thread t = new Thread(re);
            t.start();
        } else {
            String[] params = tipo.split("\\|");
            try {
                 imprimir.reImprimirNota(idNota,tpAmb,params[1],params[2],idUsuario);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public String obterTxtMiniDanfe(String idNota, String tpAmb, String tipo) throws RemoteException {
        String txt = "";
        try {
            // On failure this returns the empty string, while the PDF variant below returns null.
            txt = this.imprimir.obterTxtMiniDanfe(idNota, tpAmb, tipo, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return txt;
    }

    @Override
    public byte[] obterPdfMiniDanfe(String idNota, String tpAmb, String tipo) throws RemoteException {
        byte[] bytes = null;
        try {
            bytes = this.imprimir.obterPdfMiniDanfe(idNota, tpAmb, tipo, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bytes;
    }

    @Override
    public void ajustarTipoServicos(Hashtable<ParChave, String> tipoServicos) throws RemoteException {
        XMLFactory.setTipoServicos(tipoServicos);
    }

    @Override
    public void findProtocol(String cnpj, String serie, String numero, String tpAmb, String idUsuario) throws RemoteException {
        //verificar a nota no cache
        EstadoNFe estado = CacheNotas.obterInstancia().procurarNota(cnpj, "55", serie, numero);
        if (estado != null) {
            GerenciadorChavesNota chave = new GerenciadorChavesNota(estado.getId());
            // A batch controller is built for the note's UF, taken from its key. After consulting,
            // the state is reread from the cache and pushed to the manager.
            ControleLotesAsStringInstance controle = new ControleLotesAsStringInstance(tpAmb, estado.getCnpj(), chave.getUF());
            controle.consularNota(estado.getId(), tpAmb, false,idUsuario);
            estado = CacheNotas.obterInstancia().obterEstadoNota(estado.getId(), tpAmb);
            GerenciadorProxy.getGerenciador().atualizarNota(estado);
        }
    }

    @Override
    public void gerarXMLProt(String idNota, String tpAmb, String idUsuario) throws Exception {
        // Unlike the other print calls, exceptions are not caught here and go straight to the
        // caller.
        imprimir.gerarXMLProtAndPDF(idNota, tpAmb, "PDF", false, idUsuario);
    }

    //enviar nota por email
    @Override
    public void sendEmail(String id, String tpAmb, Hashtable<String,String> props) throws RemoteException {
        try {
            // With no props, the default email path is used. Otherwise recipients come from
            // "sendemail", and each flag is true only for the text "true" in any case, so a
            // missing key means false.
            if (props == null) {
             this.imprimir.enviarEmail(id, tpAmb);
            } else {
                System.out.println(props.toString());
                String emails = props.get("sendemail");
                boolean pdf = Boolean.parseBoolean(props.get("pdf"));
                boolean xml = Boolean.parseBoolean(props.get("xml"));
                boolean cce = Boolean.parseBoolean(props.get("cce"));
                // Files are sent only if at least one attachment flag is set. The boleto email is
                // separate and needs the SAP boleto flag too.
                if (pdf || xml || cce) {
                    this.imprimir.enviarEmailFiles(id,tpAmb,emails,pdf,xml,cce);
                }
                if (PropriedadesMain.isSAPBoleto()) {
                    boolean boleto = Boolean.parseBoolean(props.get("boleto"));
                    if (boleto)  {
                        this.imprimir.enviarEmailBoleto(id,tpAmb,emails);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Every failure reaches the caller as a RemoteException with the localized message.
            throw new RemoteException(ex.getLocalizedMessage());
        }
    }

    @Override
    public void mudarEstadoScan(String cnpj, String tpAmb) throws RemoteException {
        try {
            GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            if (gerenciador == null) {
                throw new RemoteException("CNPJ nao registrado: " + cnpj);
            }
            // Records SCAN contingency and switches the manager. An unknown CNPJ is only printed,
            // as in the other mode switches.
            modoAtual.put(cnpj, PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN);
            gerenciador.ajustarModoScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mudarEstadoDpec(String cnpj, String tpAmb) throws RemoteException {
         try {
            GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            if (gerenciador == null) {
                throw new RemoteException("CNPJ nao registrado: " + cnpj);
            }
            // Records DPEC contingency and switches the manager for the given ambient.
            modoAtual.put(cnpj, PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC);
            gerenciador.ajustarModoContingenciaDpec(tpAmb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeModeTo(String cnpj, PropriedadesSistema.MODO_OP modoop, Hashtable<String, Object> params) throws RemoteException {
        try {
            GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            if (gerenciador == null) {
                throw new RemoteException("CNPJ nao registrado: " + cnpj);
            }
            // Generic switch: any mode is recorded first and then applied through chageToMode.
            modoAtual.put(cnpj, modoop);
            gerenciador.chageToMode(modoop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
