/*
 * Declares the manager's remote operations; notes, lotes, receipts, events, users, printing,
 * e-mail and files are all addressed through String ids, CNPJs and an ambiente string. Because it
 * extends Remote, every method must declare RemoteException, which the client gets when a call
 * cannot reach the server or return from it. Arguments and results that are not exported remote
 * objects are serialized and passed by copy, so changes made on one side are not seen on the
 * other. Remote-typed arguments given to the registrar methods reach the server as stubs, if
 * exported, and the server can call back into the client through them.
 */
package br.com.lanledor.nfe.gerenciador;

import br.com.lanledor.nfe.controle.ControleInterface;
import br.com.lanledor.nfe.erpinterface.InterfaceERP;
import br.com.lanledor.nfe.mensageiro.MensageiroRemote;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Perfil;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Usuario;
import br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.GerenciadorListener;
import br.com.lanledor.nfe.persistence.CadastroEmail;
import br.com.lanledor.nfe.persistence.CodigoNFe;
import br.com.lanledor.nfe.persistence.Empresa;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoRecibo;
import br.com.lanledor.nfe.persistence.EventoInfo;
import br.com.lanledor.nfe.persistence.LogEnvioEmail;
import br.com.lanledor.nfe.persistence.LogNFe;
import br.com.lanledor.nfe.persistence.Notificacao;
import br.com.lanledor.nfe.sender.SenderRemote;
import br.com.lanledor.nfe.util.ParChave;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.lanledor.nfe.util.data.MensageiroConfig;
import br.com.lanledor.nfe.util.data.SenderConf;
import br.com.lanledor.nfe.util.data.ServicosConfig;
import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import nfeimpressao.LanledorInt;

/**
 * Remote (RMI) interface of the manager. Implemented by Gerenciador, GerenciadorOnce and
 * ManagerProxyAbstract.
 */
public interface GerenciadorInterface extends Remote {

    /**
     * If the returned object is an exported remote object, the caller gets a stub and every call
     * on it is another network round trip; otherwise the caller gets a serialized copy.
     */
    MensageiroRemote obterMensageiro(String id) throws RemoteException;

    ControleInterface obterControlador(String id) throws RemoteException;

    String consultarNota(String idNota, String tpAmb, String idUsuario) throws RemoteException;

    String consultarNotaXml(String idNota, String tpAmb, String idUsuario) throws RemoteException;

    /**
     * This overload and the next differ only by the props Hashtable. Every value put in props must
     * be serializable, or the call fails with a MarshalException before it reaches the server.
     */
    void enviarNota(String CNPJEmitente, String CNPJDestino, String idNota, String tpAmb, String nota, Date data, String idUsuario) throws RemoteException;

    void enviarNota(String CNPJEmitente, String CNPJDestino, String idNota, String tpAmb, String nota, Date data, Hashtable<String, Object> props, String idUsuario) throws RemoteException;

    /**
     * The two enviarNotaErro forms differ only by cnpjdest. RMI chooses between overloads by the
     * argument types at compile time, as any Java call does.
     */
    void enviarNotaErro(String cnpj, String idNota, String tpAmb, String xml, String erro, String idUsuario) throws RemoteException;

    void enviarNotaErro(String cnpj, String cnpjdest, String idNota, String tpAmb, String xml, String erro, String idUsuario) throws RemoteException;

    /**
     * Identifies the note by idNota. The cancelarNota overload further down identifies it by mod,
     * serie and numero instead; both carry the justification and the user.
     */
    void cancelarNota(String cnpj, String idNota, String tpAmb, String justificativa, String idUsuario) throws RemoteException;

    /**
     * Year, series and the ini..fim range all travel as Strings, so no numeric range check happens
     * at the type level and the caller must format them.
     */
    String inutilizarNota(String UF, String ano, String cnpj, String mod, String serie, String ini, String fim, String just, String tpAmb, String idUsuario) throws RemoteException;

    void inutilizarNumero(String idNota, String tpAmb, String justificativa, String idUsuario) throws RemoteException;

    Vector<String> obterMensageiros() throws RemoteException;

    Vector<String> obterControles() throws RemoteException;

    void mudarEstadoContingencia(String cnpj, String tpAmb) throws RemoteException;

    void mudarEstadoNormalEnvioContingencia(String cnpj, String tpAmb, String idUsuario) throws RemoteException;

    void mudarEstadoNormalSemEnvio(String cnpj, String tpAmb) throws RemoteException;

    /**
     * These are raw Hashtable arrays, so the compiler checks neither keys nor values. The array
     * arrives as a copy, so local edits change nothing on the server by themselves;
     * ajustarTodosServicos takes an array of the same type.
     */
    Hashtable[] obterTodosServicos() throws RemoteException;

    void ajustarTodosServicos(Hashtable[] servico) throws RemoteException;

    /**
     * Returns a primitive int, so there is no null result to handle.
     */
    int estadoOperacao(String cnpj) throws RemoteException;

    Vector<String> obterCNPJRegistrados() throws RemoteException;

    MensageiroConfig obterMensageiroConfig(String cnpj) throws RemoteException;

    void ajustarMensageiroConfig(String cnpj, MensageiroConfig conf) throws RemoteException;

    void registrarMensageiro(String id, MensageiroRemote mensageiro) throws RemoteException;

    void registrarControle(String id, ControleInterface controle) throws RemoteException;

    /**
     * GerenciadorListener is the type that NotificationThread calls notificarArquivos on and that
     * ListenerChecker prunes after a failed call. For callbacks to reach the client, the listener
     * passed here must be an exported remote object; otherwise the server holds only a copy.
     */
    void registrarListener(GerenciadorListener listener) throws RemoteException;

    void registrarImpressao(LanledorInt imp) throws RemoteException;

    void registrarSender(String id, SenderRemote sender) throws RemoteException;

    void registrarInterface(String id, InterfaceERP retorno) throws RemoteException;

    /**
     * prop is typed Hashtable<String, String>, so only strings travel with the print request.
     */
    void imprimir(String chaveNota, String estado, String xml, Hashtable<String, String> prop) throws RemoteException;

    void persistPrintKey(String id, String key) throws RemoteException;

    String assinar(String cnpj, String xml, String tag) throws RemoteException;

    void atualizarNota(EstadoNFe nota) throws RemoteException;

    void atualizarLote(EstadoLote lote) throws RemoteException;

    void notificarNotaConector(EstadoNFe nota) throws RemoteException;

    void notificarEventoCCe(String chave, String response) throws RemoteException;

    String enviarMensagemXML(String idServico, String cnpj, String cabecalho, String xml, Hashtable prop, String idUsuario) throws RemoteException;

    ServicosConfig obterServicosConfig() throws RemoteException;

    void ajustarServicosConfig(ServicosConfig conf) throws RemoteException;

    void tentarEnvioNotas(String cnpj, String tpAmb, String idUsuario) throws RemoteException;

    void notificarNotasCancelamentoERP(String[] idNotas, String tpAmb) throws RemoteException;

    /**
     * This and the following notificar methods take a note key, tpAmb and a protocol String and
     * return nothing. A caller learns of a problem only through RemoteException or an exception
     * thrown back from the server.
     */
    void notificarNotaERP(String chave, String tpAmb, String modo, String protocolo) throws RemoteException;

    void notificarProtocoloCancelamentoNormal(String chaveNota, String tpAmb, String protocolo) throws RemoteException;

    void notificarProtocoloCancelamentoContingecia(String chaveNota, String tpAmb, String protocolo) throws RemoteException;

    void notificarProtocoloInutilizcaoNormal(String chaveNota, String tpAmb, String protocolo) throws RemoteException;

    void notificarProtocoloInutilizcaoContingecia(String chaveNota, String tpAmb, String protocolo) throws RemoteException;

    void retornoExcecao(String chaveNFe, String tpAmb, String metodoAraujoInt, String mensagemExcecao) throws RemoteException;

    String obterTrustStore() throws RemoteException;

    void reImprimirNota(String idNota, String tpAmb, String idUsuario) throws RemoteException;

    void registrarUsuario(Usuario usuario, Perfil perfil) throws RemoteException;

    void removerUsuario(Usuario usuario) throws RemoteException;

    /**
     * The returned Usuario is a serialized copy that carries its Perfil field with it, so edits
     * made to it stay local.
     */
    Usuario obterUsuario(String login, String senha) throws RemoteException;

    boolean login(String login, String senha) throws RemoteException;

    List<LogNFe> obterHistorico(String idNota, String tpAmb) throws RemoteException;

    /**
     * This is the first of four obterNotas forms, which select: by lote; by one destinatario CNPJ;
     * by a Vector of CNPJs; or by dates alone. The CNPJ forms also take serie, the n1..n2 range
     * and the d1..d2 dates.
     */
    Vector<EstadoNFe> obterNotas(String idLote, String tpAmb) throws RemoteException;

    Vector<EstadoNFe> obterNotas(String tpAmb, String CNPJDestinatario, String serie, String n1, String n2, Date d1, Date d2) throws RemoteException;

    Vector<EstadoNFe> obterNotas(String tpAmb, Vector<String> cnpjs, String serie, String n1, String n2, Date d1, Date d2) throws RemoteException;

    EstadoRecibo obterRecibo(String idLote, String tpAmb) throws RemoteException;

    String obterXml(String idNota, String tpAmb) throws RemoteException;

    EstadoLote obterLote(String idNota, String tpAmb) throws RemoteException;

    /**
     * The result is a raw Vector, so callers must cast each element themselves and a wrong cast
     * fails only at run time.
     */
    Vector obterNotas(String tpAmb, Date d1, Date d2) throws RemoteException;

    Vector<EstadoLote> obterLotes(String tpAmb, Date d1) throws RemoteException;

    /**
     * Takes a primitive int, the same type as the CodigoNFe primary key.
     */
    CodigoNFe obterCodigo(int codigo) throws RemoteException;

    void ajustarSenhas(Hashtable<String, String> senhas) throws RemoteException;

    boolean checarSenha(String arquivo, String senha) throws RemoteException;

    void notificarControle(String cnpj, String idLote, String recibo, Set<String> notas, String tpAmb, String idUsuario) throws RemoteException;

    void trocarSenha(String login, String senha) throws RemoteException;

    Hashtable<String, String> obterNomesFantasia() throws RemoteException;

    void ajustarTipoServico(String cnpj, String tipo) throws RemoteException;

    Hashtable<ParChave, String> obterTipoServicos() throws RemoteException;

    String obterTipoServico(String cnpj) throws RemoteException;

    BaseDadosConfig obterBDConfig() throws RemoteException;

    SenderConf obterSenderConfig() throws RemoteException;

    void todoEmContingencia(String tpAmb, String idUsuario) throws RemoteException;

    void criarDpec(String cnpj, String tpAmb) throws RemoteException;

    void enviarNotasDpec(String cnpj, String tpAmb, String idUsuario) throws RemoteException;

    void mudarEstadoDpec(String cnpj, String tpAmb) throws RemoteException;

    void mudarEstadoScan(String cnpj, String tpAmb) throws RemoteException;

    void cancelarNota(String cnpj, String mod, String serie, String numero, String just, String tpAmb, String idUsuario) throws RemoteException;

    void atualizarInut(String serie, String cnpj, String numero, String codigo, String something, String modo) throws RemoteException;

    void changeOp(String cnpj, String tpEmis, String tpAmb) throws RemoteException;

    void findProtocol(String cnpj, String serie, String numero, String tpAmb, String idUsuario) throws RemoteException;

    Vector<String> findPrinters() throws RemoteException;

    Hashtable<String, String> obterImpressorasPermitidas() throws RemoteException;

    void setPrinter(String codigo, String printer) throws RemoteException;

    void setEmail(String codigo, String emaildest, String emailtransp) throws RemoteException;

    Hashtable<String, String> obterImpressorasDefault() throws RemoteException;

    Vector<EstadoNFe> findNota(String tpAmb, String cnpj, String serie, String ini, String fim, Date data) throws RemoteException;

    void enviarEmailNota(String id, String tpAmb, Hashtable<String, String> props) throws RemoteException;

    void enviarEmailNota(String id, String tpAmb) throws RemoteException;

    void addBoletoXML(String id, String xml) throws RemoteException;

    /**
     * The whole file comes back as one byte array, held fully in memory on both sides, as with
     * downloadFile and obterPdfMiniDanfe.
     */
    byte[] downloadPDF(String id, String tpAmb, String idUsuario) throws RemoteException;

    void notificarArquivoNaoTratado(String nomeArquivo, String motivo, String chave) throws RemoteException;

    Vector<String> obterEmails(String cnpj) throws RemoteException;

    void checarConsistencia(Vector<String> chaves, String tpAmb, String idUsuario) throws RemoteException;

    void notificarArquivos(Notificacao not) throws RemoteException;

    List<Notificacao> obterNotificacoes(Date d1, Date d2) throws RemoteException;

    CadastroEmail getEmails(String cnpj) throws RemoteException;

    void updateEmail(Hashtable<String, String> table) throws RemoteException;

    List<EventoInfo> obterEventos(String keyxml, String tpAmb, Hashtable<String, String> props) throws RemoteException;

    String adicionarEvento(String keyxml, String tpAmb, EventoInfo info, Hashtable<String, String> props, String idUsuario) throws RemoteException;

    String enviarEvento(String idevento, String keyxml, String tpAmb, Hashtable<String, String> props, String idUsuario) throws RemoteException;

    List<LogEnvioEmail> logemail(String keyxml, String tpAmb, Hashtable<String, String> props) throws RemoteException;

    EstadoNFe getEstadoNFe(String id, String tpAmb) throws RemoteException;

    Hashtable<String, Hashtable<String, Object>> readAllPFXPRoperties() throws RemoteException;

    /**
     * java.io.File serializes only its path. Files returned here, by process and by
     * createRelatorio therefore name paths on the server's disk and open on the client only if the
     * same path exists there. dowloadLog and downloadFile take such a File back.
     */
    Vector<File> logList(Hashtable<String, String> props) throws RemoteException;

    String dowloadLog(File file, Hashtable<String, String> props) throws RemoteException;

    void registerOperacao(Hashtable<String, String> props) throws RemoteException;

    /**
     * Both directions use Hashtable<String, Object>, so every value in params and in the result
     * must be serializable, or the call fails during marshalling.
     */
    Hashtable<String, Object> genericRemoteCall(Hashtable<String, Object> params, String tpAmb, String idUsuario) throws RemoteException;

    File process(String tpAmb, Vector<String> cnpjsemit, Vector<String> cnpjsdest, Date d1, Date d2, Hashtable<String, String> props) throws RemoteException;

    File process(String tpAmb, Vector<String> xmls) throws RemoteException;

    byte[] downloadFile(String filename, File file, Hashtable<String, Object> props) throws RemoteException;

    String saveXMLDocument(String id, String xml, Hashtable<String, String> prop) throws RemoteException;

    Vector<EstadoNFe> findXMLDocument(String query, Hashtable<String, Object> params, Hashtable<String, String> tablequery) throws RemoteException;

    File createRelatorio(Hashtable<String, String> headerdata, Vector<EstadoNFe> infos) throws RemoteException;

    String xmlCCe(String id, String tpAmb, int number) throws RemoteException;

    /**
     * MODO_OP is an enum, and enums serialize by constant name, so client and server need the same
     * set of constants or deserialization fails.
     */
    void changeModeTo(String cnpj, PropriedadesSistema.MODO_OP modoop, Hashtable<String, Object> params) throws RemoteException;

    List<Empresa> empresasLFU(String tpAmb, String login) throws RemoteException;

    void registerEmpresaLFU(String tpAmb, String login, Empresa emp) throws RemoteException;

    /**
     * Empresa rows are keyed by cnpj plus ambiente, so one cnpj can have a row per ambiente; tpAmb
     * is passed alongside the filters.
     */
    List<Empresa> findEmpresa(String tpAmb, String cnpj, String razaosocial, Hashtable<String, Object> params) throws RemoteException;

    /**
     * This reImprimirNota overload adds a tipo String, the same extra argument that
     * obterTxtMiniDanfe and obterPdfMiniDanfe take.
     */
    void reImprimirNota(String idNota, String tpAmb, String tipo, String idUsuario) throws RemoteException;

    String obterTxtMiniDanfe(String idNota, String tpAmb, String tipo) throws RemoteException;

    byte[] obterPdfMiniDanfe(String idNota, String tpAmb, String tipo) throws RemoteException;

    void enviarNotasEPEC(String cnpj, String tpAmb, String idUsuario) throws RemoteException;
}
