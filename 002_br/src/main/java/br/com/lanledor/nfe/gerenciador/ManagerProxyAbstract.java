/*
 * Gives every GerenciadorInterface method declared here a default body, so a concrete manager
 * proxy can extend it and override only the operations it serves. Each method ignores its
 * arguments and throws UnsupportedOperationException, except login and checarSenha, which return
 * false. The class has no fields and no shared state, so calls need no order and no call affects a
 * later one. Any method a subclass leaves alone passes its default straight to the caller, so the
 * set of overrides decides the whole behavior a client sees.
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
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import nfeimpressao.LanledorInt;

/**
 * Being abstract, this class is only used through a subclass, and having no state, it needs no
 * setup from the subclass's constructors. UnsupportedOperationException is unchecked, so the
 * default throw passes through every throws RemoteException clause below, and a caller that
 * catches only RemoteException will not catch it.
 */
public abstract class ManagerProxyAbstract implements GerenciadorInterface {

    /**
     * The throw happens before id is read, so a null, unknown or valid id all produce the same
     * exception.
     */
    public MensageiroRemote obterMensageiro(String id) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Each method here is resolved on its own, so overriding registrarControle or obterControles
     * does not make this lookup work; it keeps throwing until it is overridden too.
     */
    public ControleInterface obterControlador(String id) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * consultarNota and consultarNotaXml are separate methods with the same parameters; overriding
     * one leaves the other throwing, so a client that switches between them can see different
     * results for the same note.
     */
    public String consultarNota(String idNota, String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String consultarNotaXml(String idNota, String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The two enviarNota overloads differ only by the Hashtable props parameter, and Java picks
     * one at compile time from the argument list. A subclass that overrides only one leaves calls
     * of the other form still throwing.
     */
    public void enviarNota(String CNPJEmitente, String CNPJDestino, String idNota, String tpAmb, String nota, Date data, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * A call with eight arguments always resolves here, even when props is null, because the
     * overload is fixed by argument count and declared types, not by runtime values.
     */
    public void enviarNota(String CNPJEmitente, String CNPJDestino, String idNota, String tpAmb, String nota, Date data, Hashtable<String, Object> props, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The six-argument enviarNotaErro has no destination cnpj and the seven-argument one below
     * adds cnpjdest; each must be overridden separately for its callers to get past the throw.
     */
    public void enviarNotaErro(String cnpj, String idNota, String tpAmb, String xml, String erro, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void enviarNotaErro(String cnpj, String cnpjdest, String idNota, String tpAmb, String xml, String erro, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * This cancelarNota identifies the note by idNota, while the overload further down takes mod,
     * serie and numero instead. Both throw until overridden on their own.
     */
    public void cancelarNota(String cnpj, String idNota, String tpAmb, String justificativa, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The String result is never built: the throw comes first, so no caller of this default gets a
     * value, even when ini and fim are equal.
     */
    public String inutilizarNota(String UF, String ano, String cnpj, String mod, String serie, String ini, String fim, String just, String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void inutilizarNumero(String idNota, String tpAmb, String justificativa, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * List-style lookups throw rather than return an empty Vector, so a caller of the default
     * cannot tell "no entries" from "not served" and must handle the exception before iterating.
     */
    public Vector<String> obterMensageiros() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Vector<String> obterControles() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * None of the mudarEstado methods records a mode, so nothing changed through them can show up
     * in estadoOperacao unless a subclass overrides both sides.
     */
    public void mudarEstadoContingencia(String cnpj, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mudarEstadoNormalEnvioContingencia(String cnpj, String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mudarEstadoNormalSemEnvio(String cnpj, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * obterTodosServicos and ajustarTodosServicos form a read and write pair over Hashtable
     * arrays, but nothing is stored here, so a value passed to ajustarTodosServicos is never seen
     * by obterTodosServicos.
     */
    public Hashtable[] obterTodosServicos() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void ajustarTodosServicos(Hashtable[] servico) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The int result is never produced, so there is no default value such as zero that a caller
     * could mistake for a real operating state.
     */
    public int estadoOperacao(String cnpj) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Vector<String> obterCNPJRegistrados() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * obterMensageiroConfig and ajustarMensageiroConfig share only the cnpj key by signature; with
     * both throwing, a round trip of set then get fails at the first call.
     */
    public MensageiroConfig obterMensageiroConfig(String cnpj) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void ajustarMensageiroConfig(String cnpj, MensageiroConfig conf) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The registrar methods keep nothing, so registering the same id twice, or passing a null
     * object, fails the same way as a first registration.
     */
    public void registrarMensageiro(String id, MensageiroRemote mensageiro) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void registrarControle(String id, ControleInterface controle) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * A listener passed here is not held, so no later event can reach it through this default.
     */
    public void registrarListener(GerenciadorListener listener) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The printing object passed in is not held, and imprimir below also throws, so printing fails
     * at both ends by default.
     */
    public void registrarImpressao(LanledorInt imp) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void registrarSender(String id, SenderRemote sender) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void registrarInterface(String id, InterfaceERP retorno) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The chave, estado, xml and prop arguments are not checked or read before the throw.
     */
    public void imprimir(String chaveNota, String estado, String xml, Hashtable<String, String> prop) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void persistPrintKey(String id, String key) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The throw comes before xml or tag is read, so even an empty xml fails the same way as a full
     * document.
     */
    public String assinar(String cnpj, String xml, String tag) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * atualizarNota and atualizarLote take state objects but do not touch them, so any change made
     * to the passed object before the call is all that happens.
     */
    public void atualizarNota(EstadoNFe nota) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void atualizarLote(EstadoLote lote) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The notificar methods here throw instead of returning quietly, so a caller that sends
     * notifications without checking the result still sees an exception from the default.
     */
    public void notificarNotaConector(EstadoNFe nota) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void notificarEventoCCe(String chave, String response) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The idServico, header and xml pass through no validation; the method throws at once whatever
     * the prop table holds.
     */
    public String enviarMensagemXML(String idServico, String cnpj, String cabecalho, String xml, Hashtable prop, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ServicosConfig obterServicosConfig() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void ajustarServicosConfig(ServicosConfig conf) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * tentarEnvioNotas takes the same cnpj, tpAmb and idUsuario trio as several sending methods,
     * and like them fails before any sending starts.
     */
    public void tentarEnvioNotas(String cnpj, String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void notificarNotasCancelamentoERP(String[] idNotas, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void notificarNotaERP(String chave, String tpAmb, String modo, String protocolo) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void notificarProtocoloCancelamentoNormal(String chaveNota, String tpAmb, String protocolo) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The protocolo notification methods for cancellation and inutilization come in normal and
     * contingency forms, each a separate method a subclass must override on its own.
     */
    public void notificarProtocoloCancelamentoContingecia(String chaveNota, String tpAmb, String protocolo) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void notificarProtocoloInutilizcaoNormal(String chaveNota, String tpAmb, String protocolo) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void notificarProtocoloInutilizcaoContingecia(String chaveNota, String tpAmb, String protocolo) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void retornoExcecao(String chaveNFe, String tpAmb, String metodoAraujoInt, String mensagemExcecao) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * No default trust store path is given; the String result is never built.
     */
    public String obterTrustStore() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The three-argument reImprimirNota and the four-argument one with tipo are separate
     * overloads, and each throws until overridden.
     */
    public void reImprimirNota(String idNota, String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * User management here throws while login returns false, so a subclass that overrides only
     * registrarUsuario still rejects every login made through the default login.
     */
    public void registrarUsuario(Usuario usuario, Perfil perfil) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removerUsuario(Usuario usuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Usuario obterUsuario(String login, String senha) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * This default never throws and never reads its arguments, so login with any pair, for example
     * "a" and "b", gives false. A subclass that does not override it rejects every login quietly,
     * which a client cannot tell apart from a wrong password.
     */
    public boolean login(String login, String senha) throws RemoteException {
        return false;
    }

    public List<LogNFe> obterHistorico(String idNota, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * obterNotas has four overloads: by idLote, by a single CNPJDestinatario, by a Vector of
     * cnpjs, and by a date range only. Each throws independently.
     */
    public Vector<EstadoNFe> obterNotas(String idLote, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Vector<EstadoNFe> obterNotas(String tpAmb, String CNPJDestinatario, String serie, String n1, String n2, Date d1, Date d2) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * This overload and the one above share the same arity and differ only at the second
     * parameter, String versus Vector of String, so a call passing a bare null there cannot be
     * resolved at compile time and needs a cast.
     */
    public Vector<EstadoNFe> obterNotas(String tpAmb, Vector<String> cnpjs, String serie, String n1, String n2, Date d1, Date d2) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public EstadoRecibo obterRecibo(String idLote, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String obterXml(String idNota, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public EstadoLote obterLote(String idNota, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The raw Vector result type lets callers assign it to any Vector, but this default never
     * returns one.
     */
    public Vector obterNotas(String tpAmb, Date d1, Date d2) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Vector<EstadoLote> obterLotes(String tpAmb, Date d1) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The int codigo is not range-checked, so negative and positive values both reach the same
     * throw.
     */
    public CodigoNFe obterCodigo(int codigo) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * ajustarSenhas throws and checarSenha returns false, so through the default code no password
     * is ever set or accepted.
     */
    public void ajustarSenhas(Hashtable<String, String> senhas) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns false for every arquivo and senha, including null ones, without throwing, so a
     * failed check here looks like a wrong password.
     */
    public boolean checarSenha(String arquivo, String senha) throws RemoteException {
        return false;
    }

    /**
     * The Set of notes is not iterated, so an empty or duplicate-free set makes no difference to
     * the outcome.
     */
    public void notificarControle(String cnpj, String idLote, String recibo, Set<String> notas, String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void trocarSenha(String login, String senha) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Hashtable<String, String> obterNomesFantasia() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * ajustarTipoServico, obterTipoServicos and obterTipoServico form a set and get group keyed by
     * cnpj, with nothing stored between them by default.
     */
    public void ajustarTipoServico(String cnpj, String tipo) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Hashtable<ParChave, String> obterTipoServicos() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String obterTipoServico(String cnpj) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * obterBDConfig and obterSenderConfig give no fallback configuration object; callers get the
     * exception instead.
     */
    public BaseDadosConfig obterBDConfig() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public SenderConf obterSenderConfig() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void todoEmContingencia(String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void criarDpec(String cnpj, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void enviarNotasDpec(String cnpj, String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mudarEstadoDpec(String cnpj, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mudarEstadoScan(String cnpj, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * This cancelarNota selects the note by mod, serie and numero; overriding the idNota form
     * above leaves this one throwing.
     */
    public void cancelarNota(String cnpj, String mod, String serie, String numero, String just, String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The parameter named something is passed in like the others and is not read.
     */
    public void atualizarInut(String serie, String cnpj, String numero, String codigo, String something, String modo) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void changeOp(String cnpj, String tpEmis, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void findProtocol(String cnpj, String serie, String numero, String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * findPrinters, obterImpressorasPermitidas, setPrinter and obterImpressorasDefault make up the
     * printer group; setPrinter stores nothing, so neither table getter could reflect it.
     */
    public Vector<String> findPrinters() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Hashtable<String, String> obterImpressorasPermitidas() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setPrinter(String codigo, String printer) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * setEmail receives destination and transport addresses by codigo but keeps neither.
     */
    public void setEmail(String codigo, String emaildest, String emailtransp) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Hashtable<String, String> obterImpressorasDefault() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The search bounds ini and fim are not compared, so a reversed range fails exactly like a
     * valid one.
     */
    public Vector<EstadoNFe> findNota(String tpAmb, String cnpj, String serie, String ini, String fim, Date data) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The two enviarEmailNota overloads differ by the props table; callers of the two-argument
     * form reach this one's sibling, not this method.
     */
    public void enviarEmailNota(String id, String tpAmb, Hashtable<String, String> props) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void enviarEmailNota(String id, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The boleto xml is not attached to anything for id.
     */
    public void addBoletoXML(String id, String xml) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The byte array result is never created, so callers get no empty array to test against, only
     * the exception.
     */
    public byte[] downloadPDF(String id, String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void notificarArquivoNaoTratado(String nomeArquivo, String motivo, String chave) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Vector<String> obterEmails(String cnpj) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The Vector of chaves is not read, so an empty vector does not short-circuit the throw.
     */
    public void checarConsistencia(Vector<String> chaves, String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * notificarArquivos and obterNotificacoes are a write and read pair, and with no storage a
     * notification sent here is never returned by a later query.
     */
    public void notificarArquivos(Notificacao not) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public List<Notificacao> obterNotificacoes(Date d1, Date d2) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * getEmails returns a CadastroEmail while obterEmails returns a Vector of Strings; both take a
     * cnpj and both throw by default.
     */
    public CadastroEmail getEmails(String cnpj) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void updateEmail(Hashtable<String, String> table) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * obterEventos, adicionarEvento and enviarEvento act on the same keyxml and tpAmb; since
     * adicionarEvento yields no id, enviarEvento has no idevento from this class to send.
     */
    public List<EventoInfo> obterEventos(String keyxml, String tpAmb, Hashtable<String, String> props) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String adicionarEvento(String keyxml, String tpAmb, EventoInfo info, Hashtable<String, String> props, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String enviarEvento(String idevento, String keyxml, String tpAmb, Hashtable<String, String> props, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The log query uses the same keyxml, tpAmb and props shape as the event methods and fails the
     * same way.
     */
    public List<LogEnvioEmail> logemail(String keyxml, String tpAmb, Hashtable<String, String> props) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public EstadoNFe getEstadoNFe(String id, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The nested table result is never built, so no empty table is returned.
     */
    public Hashtable<String, Hashtable<String, Object>> readAllPFXPRoperties() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * logList and dowloadLog are meant to be used in sequence by File, but logList yields no File
     * here for dowloadLog to receive.
     */
    public Vector<File> logList(Hashtable<String, String> props) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String dowloadLog(File file, Hashtable<String, String> props) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void registerOperacao(Hashtable<String, String> props) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The params table is not inspected, so every request shape, including an empty table, gets
     * the same exception.
     */
    public Hashtable<String, Object> genericRemoteCall(Hashtable<String, Object> params, String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The six-argument process filters by emitter and destination cnpjs and dates, the
     * two-argument one takes xmls; each throws on its own.
     */
    public File process(String tpAmb, Vector<String> cnpjsemit, Vector<String> cnpjsdest, Date d1, Date d2, Hashtable<String, String> props) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public File process(String tpAmb, Vector<String> xmls) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The filename and File arguments are not checked against each other before the throw.
     */
    public byte[] downloadFile(String filename, File file, Hashtable<String, Object> props) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * saveXMLDocument and findXMLDocument pair a save with a query, but nothing saved here can be
     * found later.
     */
    public String saveXMLDocument(String id, String xml, Hashtable<String, String> prop) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Vector<EstadoNFe> findXMLDocument(String query, Hashtable<String, Object> params, Hashtable<String, String> tablequery) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * No report File is created, even for an empty infos vector.
     */
    public File createRelatorio(Hashtable<String, String> headerdata, Vector<EstadoNFe> infos) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The int number is not checked, so zero and negative values throw the same way as positive
     * ones.
     */
    public String xmlCCe(String id, String tpAmb, int number) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The MODO_OP value is not switched on, so every mode, and null, gives the same exception.
     */
    public void changeModeTo(String cnpj, PropriedadesSistema.MODO_OP modoop, Hashtable<String, Object> params) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * empresasLFU and registerEmpresaLFU share tpAmb and login as keys; with nothing stored, a
     * registered Empresa would never appear in the list.
     */
    public List<Empresa> empresasLFU(String tpAmb, String login) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void registerEmpresaLFU(String tpAmb, String login, Empresa emp) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Neither cnpj nor razaosocial is required here, since the throw comes before either is read.
     */
    public List<Empresa> findEmpresa(String tpAmb, String cnpj, String razaosocial, Hashtable<String, Object> params) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void reImprimirNota(String idNota, String tpAmb, String tipo, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * obterTxtMiniDanfe and obterPdfMiniDanfe take the same idNota, tpAmb and tipo but return text
     * and bytes, and each must be overridden separately.
     */
    public String obterTxtMiniDanfe(String idNota, String tpAmb, String tipo) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    public byte[] obterPdfMiniDanfe(String idNota, String tpAmb, String tipo) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * enviarNotasEPEC has the same parameters as enviarNotasDpec but is a separate method, so
     * overriding one leaves the other throwing.
     */
    public void enviarNotasEPEC(String cnpj, String tpAmb, String idUsuario) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
