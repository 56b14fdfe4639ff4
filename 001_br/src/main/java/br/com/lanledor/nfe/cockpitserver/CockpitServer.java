/*
 * Serves the cockpit's queries and account operations on stored NF-e data. Each public method goes
 * through one of the generic DAOs created in the constructor, one per entity type, and returns
 * entities, vectors or raw bytes. Note searches first load a date window with obterNotas(Date,
 * Date) and then narrow it in memory by destination CNPJ, series and number range, reading series
 * and number from each note id through GerenciadorChavesNota. Passwords are stored as the digit
 * string made by criptografarSenha, while login compares the stored value exactly as given. The
 * PDF download starts DANFE printing and then polls the file system until the file stops changing.
 */
package br.com.lanledor.nfe.cockpitserver;

import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Perfil;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Usuario;
import br.com.lanledor.nfe.persistence.CodigoNFe;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoRecibo;
import br.com.lanledor.nfe.persistence.LogEnvioEmail;
import br.com.lanledor.nfe.persistence.LogNFe;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.persistence.Query;

public class CockpitServer {


	private DAOGenerico<Usuario> daoUsuario;
	private DAOGenerico<Perfil> daoPerfil;

	private DAOGenerico<LogNFe> daoLog;
	private DAOGenerico<LogEnvioEmail> daoEmail;

	private DAOGenerico<EstadoNFe> daoNotas;
	private DAOGenerico<EstadoLote> daoLotes;
	private DAOGenerico<CodigoNFe> daoCodigo;
	private DAOGenerico<EstadoRecibo> daoRecibo;
	private ImprimirDANFEImpl imp;
	/**
	 * Creates one DAO per entity and the DANFE printer; both main methods register the database
	 * configuration with PropriedadesSistema before they call this constructor.
	 */
	public CockpitServer() {
		daoUsuario = new DAOGenerico<Usuario>(Usuario.class);
		daoPerfil = new DAOGenerico<Perfil>(Perfil.class);

		daoLog = new DAOGenerico<LogNFe>(LogNFe.class);
		daoNotas = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		daoLotes = new DAOGenerico<EstadoLote>(EstadoLote.class);
		daoCodigo = new DAOGenerico<CodigoNFe>(CodigoNFe.class);
		daoRecibo = new DAOGenerico<EstadoRecibo>(EstadoRecibo.class);
		daoEmail = new DAOGenerico<LogEnvioEmail>(LogEnvioEmail.class);	
		imp = new ImprimirDANFEImpl();
	}
	public EstadoNFe getEstadoNFe(String id){
		// Ids are stored with the NFe prefix, so "123" becomes "NFe123", while an id that already
		// starts with NFe is kept as it is.
		if(!id.startsWith("NFe")){
			id = "NFe" + id;
		}
		System.out.println("Finded:" + id);
		EstadoNFe estado = null;
		try {
			estado = daoNotas.buscarPorIdString(id);
			// Any exception from the lookup or the refresh is printed, and the method returns
			// whatever estado holds, which is null if the lookup itself failed.
			daoNotas.refresh(estado);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return estado;
	}

	/**
	 * Adds the signed byte values of the password in the platform default charset and returns the
	 * total as decimal text: "ab" gives 97 + 98 = 195, so "195", and an empty password gives "0".
	 */
	public String criptografarSenha(String senha) {
		long soma =  0;
		for(byte b :senha.getBytes()){
			soma = soma + b;
		}
		return soma + "";
	}

	public void trocarSenha(String login, String senha) {
		// Expects the login to exist; the new password is stored in its transformed form and
		// merged through unir.
		Usuario u = daoUsuario.buscarPorIdString(login);
		u.setSenha(this.criptografarSenha(senha));
		daoUsuario.unir(u);
	}

	public void registrarUsuario(Usuario usuario, Perfil perfil)throws RemoteException {

		// The lookup uses the lowercased id to decide between an insert and an update.
		Usuario u = daoUsuario.buscarPorIdString(usuario.getId().toLowerCase());

        // The profile is saved in both branches, before a new user is attached to it.
        daoPerfil.salvar(perfil);
		if(u == null){
			usuario.setPerfil(perfil);
			// A new user's plain password is transformed before the first save.
			usuario.setSenha(this.criptografarSenha(usuario.getSenha()));
			daoUsuario.salvar(usuario);
		}else{
			// An existing user keeps the stored value, so a password sent here is ignored on
			// update; trocarSenha is the path that changes it.
			usuario.setSenha(u.getSenha());
			daoUsuario.unir(usuario);
		}

	}


	public void removerUsuario(Usuario usuario) {
		// Does nothing when no user has that id.
		Usuario u = daoUsuario.buscarPorIdString(usuario.getId());
		if(u != null){
			daoUsuario.removerEntity(u);
		}

	}

	/**
	 * Builds a separate Usuario with the same field values, so obterUsuario can change the
	 * password on the copy without touching the entity the DAO returned.
	 */
	public Usuario cloneU(Usuario u) {
		Usuario novo = new Usuario();
		novo.setEndereco( u.getEndereco() );
		novo.setId(u.getId());
		novo.setNome(u.getNome());
		novo.setPerfil(u.getPerfil());
		novo.setSenha(u.getSenha());
		return novo;
	}
	public Usuario obterUsuario(String login, String senha)throws RemoteException {
		Usuario u = daoUsuario.buscarPorIdString(login);
		if(u == null){
			return null;
		}
		Usuario novo = this.cloneU(u);
		String cript1 = novo.getSenha();
		String cript2 = this.criptografarSenha(senha);
		String cript3 = senha;
		// On a match the copy carries the plain password; otherwise it carries the transformed
		// value of what was typed, e.g. typing "ab" against a stored "200" returns "195".
		if(cript1.equals(cript2)){
			novo.setSenha(cript3);
		}else{
			novo.setSenha(cript2);
		}

		return novo;
	}
	/**
	 * Efetua o login do usuario no sistema.<br> <br>
	 * Retorna <b>verdadeiro</b> se o login e senha conferirem.<br>
	 * Se o usuario nao existir ou a senha nao conferir e lancada a exception. 
	 * @param login 
	 * @param senha
	 * @return
	 */
	public boolean login(String login, String senha) throws RemoteException{

		Usuario u = daoUsuario.buscarPorIdString(login);
		if(u == null){
			throw new RemoteException("Usuario nao registrado");
		}

		// The stored value is compared as it is, so callers must pass the output of
		// criptografarSenha and not the plain password.
		if(u.getSenha().equals(senha)){
			return true;
		}else{
			throw new RemoteException("Senha invalida");
		}

	}


	public CodigoNFe obterCodigo(int id) {
		return daoCodigo.buscarPorIdInt(id);
	}

	public List<LogNFe> obterHistorico(String idNota) throws RemoteException{

		// Returns every log row whose idNota equals the given id; with no ORDER BY, the row order
		// is left to the database.
		Query q = daoLog.criarQuery("select l from LogNFe as l " +
				"where l.idNota = :idNota");
		q.setParameter("idNota", idNota);
		List<LogNFe> lista = q.getResultList();
		return lista;
	}

	public List<LogEnvioEmail> logEmail(String idNota)throws RemoteException {

		// The e-mail log identifies a note by its keyxml column, which is matched to the note id
		// here.
		Query q = daoEmail.criarQuery("select l from LogEnvioEmail as l " +
				"where l.keyxml = :idNota");
		q.setParameter("idNota", idNota);
		List<LogEnvioEmail> lista = q.getResultList();
		return lista;
	}

	public Vector<EstadoLote> obterLotes(Date d1) throws RemoteException{
		// Fetches lots dated from d1 onward, newest first, but the loop below keeps only lots
		// whose date equals d1 exactly, since Date.equals compares millisecond values.
		Query q = daoLotes.criarQuery("SELECT e FROM EstadoLote e WHERE e.data >= :dataD1 ORDER BY e.data DESC");
		q.setParameter("dataD1", d1);
		// The parameter is bound before this line, so this default only affects the equality test
		// in the loop.
		if(d1 == null){
			d1 = Calendar.getInstance().getTime();
		}

		Vector<EstadoLote> novos = new Vector<EstadoLote>();
		List<EstadoLote> lotes = null;
		try {
			lotes = q.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(EstadoLote lote : lotes){

			if(lote.getData().equals(d1)){
				novos.add(lote);
			}

		}

		return novos;

	}
	public Vector<EstadoNFe> obterNotas(Date d1, Date d2) throws RemoteException{
		List<EstadoNFe> notas=null;
		Vector<EstadoNFe> novas = new Vector<EstadoNFe>();
		this.daoNotas.clear();
		System.gc();
		// With only d1, the query returns notes generated on or after d1; with neither date it
		// returns all notes; any other combination, including d2 without d1, takes the inclusive
		// range query. Each result is copied into a Vector, newest first.
		if(d1 != null && d2 == null){
			Query q = daoNotas.criarQuery("SELECT e FROM EstadoNFe e WHERE e.dataGerada >= :dataLim ORDER BY e.dataGerada DESC");
			q.setParameter("dataLim", d1);
			notas = q.getResultList(); 
			for(EstadoNFe nota : notas){
				novas.add(nota);
			}
			return novas;

		}else if(d1 == null && d2 == null){

			Query q = daoNotas.criarQuery("SELECT e FROM EstadoNFe e ORDER BY e.dataGerada DESC");
			notas = q.getResultList(); 
			for(EstadoNFe nota : notas){
				novas.add(nota);
			}
			return novas;

		}else{
			Query q = daoNotas.criarQuery("SELECT e FROM EstadoNFe e WHERE " +
					"(e.dataGerada >= :dataD1 AND e.dataGerada <= :dataD2) ORDER BY e.dataGerada DESC");
			q.setParameter("dataD1", d1);
			q.setParameter("dataD2", d2);
			notas = q.getResultList(); 
			for(EstadoNFe nota : notas){
				novas.add(nota);
			}
			return novas;

		}



	}

	/**
	 * Date.toString yields "EEE MMM dd HH:mm:ss zzz yyyy", so tokens 1, 2 and 5 are month, day and
	 * year; "Tue Oct 21 10:00:00 BRT 2008" and "Tue Oct 21 23:59:00 BRT 2008" match because the
	 * time is ignored.
	 */
	public boolean mesmodia(Date d1, Date d2){
		String s1, s2;
		s1 = d1.toString();
		s2 = d2.toString();
		String[] ss1, ss2;
		ss1 = s1.split(" ");
		ss2 = s2.split(" ");

		if(		   (ss1[1].equals(ss2[1]))
				&& (ss1[2].equals(ss2[2]))
				&& (ss1[5].equals(ss2[5]))){ 

			return true;
		}else{
			return false;
		}

	}

	public EstadoLote obterLote(String idNota) throws RemoteException{

		// Returns null for an unknown note id; otherwise the note is refreshed first so that its
		// lot reflects the database.
		EstadoNFe nota = daoNotas.buscarPorIdString(idNota);
		if(nota!=null){
			this.daoNotas.refresh(nota);
			return nota.getLote();

		}
		return null;
	}
	

	private Vector<EstadoNFe> obterCNPJ(Vector<EstadoNFe> notas, String CNPJ) {
		Vector<EstadoNFe> novas = new Vector<EstadoNFe>();
		for(EstadoNFe nota : notas){

			// Notes with no destination CNPJ are skipped, and both sides are trimmed, so " 123 "
			// matches "123".
			if(nota.getCnpjDestino()!=null && nota.getCnpjDestino().trim().equals(CNPJ.trim())){
				novas.add(nota);
			}

		}
		return novas;
	}

	private Vector<EstadoNFe> obterSerie(Vector<EstadoNFe> notas, String serie) { 
		Vector<EstadoNFe> novas = new Vector<EstadoNFe>();
		for(EstadoNFe nota : notas){

			// The series is read from the note id through GerenciadorChavesNota, not from a stored
			// column.
			GerenciadorChavesNota chave = new GerenciadorChavesNota(nota.getId());
			if(chave.getSerie().trim().equals(serie.trim())){
				novas.add(nota);
			}

		}
		return novas;
	}

	private Vector<EstadoNFe> obterNumerosNotas(Vector<EstadoNFe> notas, String n1, String n2) {
		Long l1,l2;
		// Both bounds are inclusive and parsed as long; n1 "10" and n2 "12" keep notes 10, 11 and
		// 12, and a non-numeric bound or note number throws NumberFormatException to the caller.
		l1 = Long.parseLong(n1);
		l2 = Long.parseLong(n2);
		Vector<EstadoNFe> novas = new Vector<EstadoNFe>();
		for(EstadoNFe nota : notas){
			
			GerenciadorChavesNota chave = new GerenciadorChavesNota(nota.getId());
			Long l = Long.parseLong(chave.getNumeroNota());
			if(l1<=l && l<=l2 ){
				novas.add(nota);
			}

		}
		return novas;
	}

	
	
	
	/**
	 * Filtra as notas do periodo pelo CNPJ do destinatario, pela serie
	 * e pela faixa de numeros; filtros nulos ou vazios sao ignorados.
	 * @param CNPJDestinatario
	 * @param serie
	 * @param n1
	 * @param n2
	 * @param d1
	 * @param d2
	 * @return
	 * @throws RemoteException
	 */
	public Vector<EstadoNFe> obterNotas(String CNPJDestinatario, String serie, String n1, String n2,Date d1, Date d2) throws RemoteException{

		// The date window is applied in the database, and every filter below works in memory on
		// that result.
		Vector<EstadoNFe> notasData = this.obterNotas(d1,d2);

		Vector<EstadoNFe> novasSerie=new Vector<EstadoNFe>();
		Vector<EstadoNFe> novasCNPJ=new Vector<EstadoNFe>();
		Vector<EstadoNFe> novasNSs=new Vector<EstadoNFe>();

		
		// Blank strings count as null, so an empty form field turns that filter off; n1 and n2 get
		// no such check, and both must be non-null for the number filter to run.
		if(CNPJDestinatario!=null && CNPJDestinatario.trim().isEmpty()){
			CNPJDestinatario = null;
		}

		if(serie!=null && serie.trim().isEmpty()){
			serie =null;
		}

		// Each stage feeds the next, CNPJ then series then number range, and a stage that is
		// switched off passes its input through unchanged.
		if(CNPJDestinatario!=null){
			novasCNPJ = this.obterCNPJ(notasData, CNPJDestinatario);
		}else{
			novasCNPJ= notasData;
		}

		if(serie!=null){
			novasSerie = this.obterSerie(novasCNPJ,serie);
		}else{
			novasSerie = novasCNPJ;
		}

		if(n1!=null && n2!=null){
			novasNSs = this.obterNumerosNotas(novasSerie,n1, n2);
		}else{
			novasNSs = novasSerie;
		}

		return novasNSs;

	}

	public Vector<EstadoNFe> obterNotas(String idLote) throws RemoteException{

		// Returns null for an unknown lot; otherwise it refreshes the lot and returns a new Vector
		// holding its notes.
		EstadoLote lote = daoLotes.buscarPorIdString(idLote);
		if(lote != null){
			this.daoLotes.refresh(lote);

			Vector<EstadoNFe> notas = new Vector<EstadoNFe>();

			for(EstadoNFe nn : lote.getNotas()){
				notas.add(nn);
			}
			return notas;
		}
		return null;
	}
	public EstadoRecibo obterRecibo(String idLote) throws RemoteException {

		EstadoLote lote = daoLotes.buscarPorIdString(idLote);
		if(lote !=null){

			this.daoLotes.refresh(lote);
			// The receipt is found by the receipt number stored on the refreshed lot, not by the
			// lot id.
			return daoRecibo.buscarPorIdString(lote.getNumeroRecibo());
		}
		return null;
	}

	/**
	 * Swaps day and month, so "21/10/2008" becomes "10/21/2008", the month-first order that
	 * Date.parse reads; the input needs at least three parts separated by slashes.
	 */
	public static String flipData(String data){
		String[] dd = data.split("/");
		return dd[1] + "/" + dd[0] + "/" + dd[2]; 
	}
	/**
	 * Manual check: builds the database configuration from the command line, then lists the notes
	 * generated from 21/10/2008 onward and prints how many were found.
	 */
	public static void main2(String[] args) {
		PropriedadesMain.processarComandos(args);
		BaseDadosConfig bd = new BaseDadosConfig();
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("update");

		PropriedadesSistema.setBdConfig(bd);
		
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
		System.out.println("data:" + formato.format(new Date()));
		Date d2 = new Date(Date.parse("28/08/2008 24:00"));
		Date d1 = new Date(Date.parse(CockpitServer.flipData("21/10/2008")));

		GerenciadorChavesNota chave = new GerenciadorChavesNota("NFe12312317256512666123660060001000095512179444");
		
		CockpitServer c = new CockpitServer();
		try {
			Vector<EstadoNFe> novas = c.obterNotas(null, null, null, null, d1, null);
			System.out.println("size- >" + novas.size());
			
			for (EstadoNFe estadoNFe : novas) {
				chave = new GerenciadorChavesNota(estadoNFe.getId());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	public String obterXml(String idNota) {
		
		try {
			// The XML comes from the CacheNotas singleton rather than from the DAO; any exception,
			// including the NullPointerException raised when the cache returns no note, is printed
			// and yields null.
			EstadoNFe nota = CacheNotas.obterInstancia().obterEstadoNota(idNota );
		
			return nota.getXmlString();
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		 
		
	}
	private SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	public Vector<EstadoNFe> findNota(String cnpj, String serie,
			String ini, String fim, Date data) {
		javax.persistence.Query q=null;
		// Without a date, the search covers notes generated after 01/01/2009.
		if(data==null ){
			try {
				data = df.parse("01/01/2009");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(cnpj!=null){
			// The LIKE pattern expects the CNPJ and the series to appear in that order inside the
			// note id: cnpj "123" and serie "1" give "%123%1%". Since this match is loose, the
			// loop below checks series and number exactly.
			q = daoNotas.criarQuery("select e from EstadoNFe as e where e.id like :padrao" +
					" and e.dataGerada > :data");
			q.setParameter("padrao", "%"+ cnpj +"%"+ serie+ "%");

		}else{
			q = daoNotas.criarQuery("select e from EstadoNFe as e where e.id like :padrao" +
				" and e.dataGerada > :data");
			q.setParameter("padrao", "%"+ serie+ "%");
		}
		
		System.out.println(cnpj + serie + ini + fim);
		q.setParameter("data", data);
		Vector<EstadoNFe> notas = new Vector<EstadoNFe>();
		List<EstadoNFe> r=null;
		try {
			r = q.getResultList();
			for (EstadoNFe estadoNFe : r) {
				GerenciadorChavesNota chave= new GerenciadorChavesNota(estadoNFe.getId());
				// Series, ini and fim are parsed as int for every row; a parse failure ends the
				// loop, the exception is printed, and the notes collected so far are returned.
				int serienota = Integer.parseInt(chave.getSerie());
				int seriei = Integer.parseInt(serie);
				
				int numeronota = Integer.parseInt(chave.getNumeroNota());
				int inii = Integer.parseInt(ini);
				int fimi = Integer.parseInt(fim);
				
				
				// Both number bounds are inclusive.
				if(inii <=numeronota && numeronota<= fimi && serienota == seriei){
					notas.add(estadoNFe);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notas;
	}
	
	private SimpleDateFormat dffano = new SimpleDateFormat("yyyy");
	private SimpleDateFormat dffmes = new SimpleDateFormat("MMM_yyyy");
	private SimpleDateFormat dffdia = new SimpleDateFormat("dd_MMM");


	
	public byte[] downloadPDF(String id) { 
		// Asks the DANFE printer to render a PDF for the note, then waits two seconds before
		// looking for the file.
		imp.imprimirNota(id, "PDF", false);
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		EstadoNFe nota = daoNotas.buscarPorIdString(id);
		if(nota != null){
			// findPDF returns null when the file never settles; new File(null) then throws
			// NullPointerException, which the catch below turns into a null result.
			String fileName = findPDF(id, nota.getDataGerada());
			try {
				File file = new File(fileName);

				// The buffer is sized from the file length cast to int, and one read call is made
				// to fill it.
				byte buffer[] = new byte[(int) file.length()];
				BufferedInputStream input = new BufferedInputStream(
						new FileInputStream(fileName));
				input.read(buffer, 0, buffer.length);
				input.close();

				return (buffer);
			} catch (Exception e) {
				System.out.println("FileImpl: " + e.getMessage());
				e.printStackTrace();
			}
		}

		
		return null;
	}
	/**
	 * ResourceBundle.getBundle throws MissingResourceException when pastas_cnpj cannot be found,
	 * so construction fails without that bundle.
	 */
	private ResourceBundle rb = ResourceBundle.getBundle("pastas_cnpj");
	
	// Aguarda ate 10 segundos o PDF ser gerado e ficar estavel por mais de 2 segundos
	private String findPDF(String id, Date dataGerada) {
		// PathFileFinder picks the folder from the note id and its generation date, and the file
		// is named after the id.
		String path = PathFileFinder.getINSTANCE().findPDFPath(id, dataGerada) + "/";
		File f = new File(path  + id +".pdf");
		boolean finded = false;
		// Each pass sleeps one second before it checks, so the longest wait is about ten seconds
		// on top of the two in downloadPDF.
		for(int i=0;i<10;i++ ){
			System.out.println("Procurando PDF!" + f.getAbsolutePath());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(f.exists()){
				long currentTime = Calendar.getInstance().getTimeInMillis();
				long last = f.lastModified();
				// A file written within the last two seconds may still be in progress: one last
				// modified 1500 ms ago waits for the next pass, while one modified 2500 ms ago is
				// returned.
				if(currentTime - last >2000){
					finded = true;
					break;
				}
			}
		}
		
		if(finded){
			return f.getAbsolutePath();
		}else{
			return null;
		}
		
	}
	/**
	 * Starts the server process: registers the database configuration built from the command-line
	 * arguments and ConfiguracaoSys, then constructs CockpitServer.
	 */
	public static void main(String[] args) {
		PropriedadesMain.processarComandos(args);
		BaseDadosConfig bd = new BaseDadosConfig();
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("update");
	
		PropriedadesSistema.setBdConfig(bd);
		
		
		new CockpitServer();

		
	}
}
