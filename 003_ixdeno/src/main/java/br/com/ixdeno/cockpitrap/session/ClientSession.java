/*
 * Holds the per-user state of a RAP UI session: login and password, the selected environment
 * (ambiente), CNPJ list, logged-in user, selected NFe records and event, the toolbar, menu and
 * action registry, and helpers such as the manager proxy and listener launcher. getInstance
 * returns one instance per session through SingletonUtil, so all callers in that session read and
 * write the same fields. Every member other than getInstance and createManagerProxy is a plain
 * getter or setter with no checks. Object fields stay null until set, except the UI update manager
 * and the actions table, which start as new empty objects.
 */
package br.com.ixdeno.cockpitrap.session;

import br.com.lanledor.nfe.nfecockpitdesktop.data.Usuario;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EventoInfo;
import br.com.ixdeno.cockpitrap.uiupdate.UIUpdateManager;
import br.com.ixdeno.cockpitrap.util.ManagerProxy;
import br.com.ixdeno.sefaz.listeners.Launcher;
import br.com.ixdeno.ttirec.datamodel.integrator.TreeLeaf;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.rap.rwt.SingletonUtil;

/**
 * SingletonUtil creates the instance itself, which relies on the implicit no-argument constructor.
 */
public class ClientSession {

  private String login;
  private String password;
  /**
   * Passed as the environment to every manager call made by DownloaderHandler.
   */
  private String ambiente;
  private String listenerName;
  private Vector<String> cnpjs;
  private Vector<EstadoNFe> xmlselecteds;
  
  private Usuario user;

  private EstadoNFe xmlSel;
  private EventoInfo currentevento;

  /**
   * Both flags start false and change only through their setters.
   */
  private boolean firsttime = false;
  private boolean firsttime2 = false;

  private TreeLeaf leaf;

  /**
   * getUIManager/getManager and setUIManager/setManager are two pairs of accessors for this one
   * field.
   */
  private UIUpdateManager manager = new UIUpdateManager();
  private IToolBarManager toolbar;
  private MenuManager fileinicio;

  /**
   * Created empty, so getActions returns a usable table unless setActions stores null.
   */
  private Hashtable<String, IAction> actions = new Hashtable<String, IAction>();

  private ManagerProxy managerproxy;
  
  private Launcher launcher;

  /**
   * Each call replaces any existing proxy with a new one; until this or setManagerproxy runs,
   * getManagerproxy returns null.
   */
  public void createManagerProxy() {
	  managerproxy = new ManagerProxy();
  }
  
  public static ClientSession getInstance() {
    // The instance is created on the first call within a session and the same one is returned for
    // the rest of that session.
    return SingletonUtil.getSessionInstance( ClientSession.class );
  }

  public String getLogin() {
    return login;
  }

  public void setLogin( final String login ) {
    this.login = login;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword( final String password ) {
    this.password = password;
  }

  public String getAmbiente() {
    return ambiente;
  }

  public void setAmbiente( final String ambiente ) {
    this.ambiente = ambiente;
  }

  public String getListenerName() {
    return listenerName;
  }

  public void setListenerName( final String listenerName ) {
    this.listenerName = listenerName;
  }

  public Vector<String> getCnpjs() {
    return cnpjs;
  }

  public void setCnpjs( final Vector<String> cnpjs ) {
    this.cnpjs = cnpjs;
  }

  public UIUpdateManager getUIManager() {
    return manager;
  }

  public void setUIManager( final UIUpdateManager manager ) {
    this.manager = manager;
  }

  public EstadoNFe getXmlSel() {
    return xmlSel;
  }

  public void setXmlSel( final EstadoNFe xmlSel ) {
    this.xmlSel = xmlSel;
  }

  public UIUpdateManager getManager() {
    return manager;
  }

  public void setManager( final UIUpdateManager manager ) {
    this.manager = manager;
  }

  public Vector<EstadoNFe> getXmlselecteds() {
    return xmlselecteds;
  }

  public void setXmlselecteds( final Vector<EstadoNFe> xmlselecteds ) {
    this.xmlselecteds = xmlselecteds;
  }

  public Usuario getUser() {
    return user;
  }

  public void setUser( final Usuario user ) {
    this.user = user;
  }

  public EventoInfo getCurrentevento() {
    return currentevento;
  }

  public void setCurrentevento( final EventoInfo currentevento ) {
    this.currentevento = currentevento;
  }

  public MenuManager getFileinicio() {
    return fileinicio;
  }

  public void setFileinicio( final MenuManager fileinicio ) {
    this.fileinicio = fileinicio;
  }

  public Hashtable<String, IAction> getActions() {
    return actions;
  }

  public void setActions( final Hashtable<String, IAction> actions ) {
    this.actions = actions;
  }

  public IToolBarManager getToolbar() {
    return toolbar;
  }

  public void setToolbar( final IToolBarManager toolbar ) {
    this.toolbar = toolbar;
  }

  public boolean isFirsttime() {
    return firsttime;
  }

  public void setFirsttime( final boolean b ) {
    firsttime = b;
  }

  public boolean isFirsttime2() {
    return firsttime2;
  }

  public void setFirsttime2( final boolean b ) {
    firsttime2 = b;
  }

  public ManagerProxy getManagerproxy() {
    return managerproxy;
  }

  public void setManagerproxy( final ManagerProxy managerproxy ) {
    this.managerproxy = managerproxy;
  }

  /**
   * The integrator accessors read and write the leaf field.
   */
  public void setIntegratorselected( final TreeLeaf leaf ) {
    this.leaf = leaf;
  }

  public TreeLeaf getIntegratorselected() {
    return leaf;
  }

  /**
   * These accessors store and return the launcher field.
   */
  public void setListenerLaucher( final Launcher l ) {
    launcher = l;
  }

  public Launcher getListenerLaucher() {
    return launcher;
  }
}
