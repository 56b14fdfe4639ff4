/*
 * Serves the NF-e cockpit: it looks up notes, lots, receipts and logs through one DAOGenerico per
 * entity, manages users with a byte-sum password form, and hands generated DANFE files and server
 * log files back to the caller. Queries either bind JPQL parameters or splice values through
 * escaparLiteral. Some filtering is done in memory after the query, such as CNPJ, series and
 * number range. The PDF and PS downloads wait for the file on disk to stop growing before reading
 * it. The server needs the database configuration set in PropriedadesSistema before it is built,
 * which is the order main follows.
 */
package br.com.lanledor.nfe.cockpitserver;

import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Perfil;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Usuario;
import br.com.lanledor.nfe.persistence.CodigoNFe;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EntidadeId;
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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.persistence.Query;

public class CockpitServer  {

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
	 * Builds one DAO per entity type and a single DANFE printer, all held for the life of the
	 * instance and shared by every method.
	 */
	public CockpitServer() {
		this.daoUsuario = new DAOGenerico<Usuario>(Usuario.class);
		this.daoPerfil = new DAOGenerico<Perfil>(Perfil.class);
		this.daoLog = new DAOGenerico<LogNFe>(LogNFe.class);

		this.daoNotas = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		this.daoLotes = new DAOGenerico<EstadoLote>(EstadoLote.class);
		this.daoCodigo = new DAOGenerico<CodigoNFe>(CodigoNFe.class);
		this.daoRecibo = new DAOGenerico<EstadoRecibo>(EstadoRecibo.class);
		
		
		this.daoEmail = new DAOGenerico<LogEnvioEmail>(LogEnvioEmail.class);
		this.imp = new ImprimirDANFEImpl();
		
		

	}

	// Escapes single quotes so a value can be placed inside a quoted JPQL literal
	private static String escaparLiteral(String valor){
		// String.valueOf turns a null into the text "null", so a null argument matches that
		// literal text rather than failing. Doubling a quote keeps it inside the literal, so "d'a"
		// becomes "d''a".
		return String.valueOf(valor).replace("'", "''");
	}

	/**
	 * Lookups use a composite key of note id and environment; "1" is logged as production and any
	 * other value as homologation.
	 */
	public EstadoNFe getEstadoNFe(String id,String tpAmb){
		// Ids may arrive with or without the "NFe" prefix; "abc" is looked up as "NFeabc".
		if (!id.startsWith("NFe"))
			id = "NFe" + id;
		System.out.println("Finded:" + id);
		System.out.println("Ambiente:" + (tpAmb.equals("1")?"producao":"homologacao"));
		
		EstadoNFe estado= null;
		try{
			EntidadeId eid = new EntidadeId(id,tpAmb);
			// Any failure, including refresh on a missing note, is printed and swallowed, so
			// callers get null both for "not found" and for errors.
			estado= daoNotas.buscarPorIdObject(eid);
			daoNotas.refresh(estado);
		}catch(Exception e){
			e.printStackTrace();
		}
		return estado;
	}
	
	/**
	 * Adds the signed byte values of the default-charset encoding into a long; for "ab" that is 97
	 * + 98 = 195, returned as the text "195".
	 */
	public String criptografarSenha(String senha){
		byte[] bytess = senha.getBytes();
		long soma =0;
		for (byte b : bytess) {
			soma+=b;
		}
		return String.valueOf(soma);
	}
	
	/**
	 * Stores the byte-sum form of the new password on the existing user and merges it. The login
	 * must exist, since the result of the lookup is used directly.
	 */
	public void trocarSenha(String login,String senha){
		Usuario u = this.daoUsuario.buscarPorIdString(login);
		u.setSenha(this.criptografarSenha(senha));
		this.daoUsuario.unir(u);
	}
	
	/**
	 * The profile is saved on every call. A new user gets that profile and a byte-sum password. An
	 * existing user keeps the password already stored, whatever the incoming object carries, and
	 * is merged with the rest of its fields. Only the existence check lower-cases the id.
	 */
	public void registrarUsuario(Usuario usuario, Perfil perfil) throws RemoteException{
		Usuario u = this.daoUsuario.buscarPorIdString(usuario.getId().toLowerCase());
		
		this.daoPerfil.salvar(perfil);
		if (u==null){
			usuario.setPerfil(perfil);
			usuario.setSenha(this.criptografarSenha(usuario.getSenha()));
			this.daoUsuario.salvar(usuario);
		}else{
			usuario.setSenha(u.getSenha());
			this.daoUsuario.unir(usuario);
		}
	}
	
	public void removerUsuario(Usuario usuario){
		// Does nothing when no user has that id.
		Usuario u = this.daoUsuario.buscarPorIdString(usuario.getId());
		if (u != null){
			this.daoUsuario.removerEntity(u);
		}
	}
	
	/**
	 * Returns a new Usuario with the same five fields, so changing the copy's password leaves the
	 * looked-up user untouched.
	 */
	public Usuario cloneU(Usuario u){
		Usuario novo = new Usuario();
		novo.setEndereco(u.getEndereco());
		novo.setId(u.getId());
		novo.setNome(u.getNome());
		novo.setPerfil(u.getPerfil());
		novo.setSenha(u.getSenha());
		return novo;
	}
	/**
	 * If the stored password equals the byte-sum of senha, the copy carries senha in plain form;
	 * otherwise it carries that byte-sum. findUser passes "nulo", so its copies carry either
	 * "nulo" or its byte-sum.
	 */
	private Usuario ccc(Usuario u,String senha){
		Usuario novo = this.cloneU(u);
		String cript1 = u.getSenha();
		String cript2 = this.criptografarSenha(senha);
		if (cript1.equals(cript2)){
			novo.setSenha(senha);
		}else{
			novo.setSenha(cript2);
		}
		return novo;
	}
	
	/**
	 * Both filters are substring matches, so login "ad" with an empty nome returns every user
	 * whose id contains "ad".
	 */
	public List<Usuario> findUser(String login, String nome) throws RemoteException{
		String query =
			"SELECT u\n";
		query+="" +
			" from Usuario as u\n";
		query+="" +
				" WHERE " +
				"u.id like '%" + escaparLiteral(login) +"%'\n";
		query+="  " +
				" AND u.nome like '%" + escaparLiteral(nome) +"%'\n";

		System.out.println(query);
		
		List<Usuario> aa = new ArrayList<Usuario>();
		List<Usuario> users = this.daoUsuario.criarQuery(query).getResultList();
		// Each match is returned as a copy from ccc, never as the entity the DAO returned.
		for (Object object : users) {
			if (object instanceof Usuario){
				Usuario new_name = (Usuario)object;
				System.out.println("user: " + new_name.getId());
				aa.add(ccc(new_name,"nulo"));
			}
		}
		
		
		return aa;
	}
	/**
	 * Returns null for an unknown login. Otherwise it returns a copy whose password is the plain
	 * senha when its byte-sum matches the stored value, and that byte-sum when it does not.
	 */
	public Usuario obterUsuario(String login,String senha) throws RemoteException{
		Usuario u = this.daoUsuario.buscarPorIdString(login);
		if (u==null){
			return null;
		}else{
			Usuario novo  = cloneU(u);
			String cript1 = u.getSenha();
			String cript2 = this.criptografarSenha(senha);
			if (cript1.equals(cript2)){
				novo.setSenha(senha);
			}else{
				novo.setSenha(cript2);
			}
			return novo;
		}
	}
	/**
	 * The given senha is compared directly with the stored value, with no byte-sum applied here.
	 * Failures are thrown as RemoteException with a message and never reported as false.
	 */
	public boolean login(String login,String senha)throws RemoteException {
		
		Usuario u = this.daoUsuario.buscarPorIdString(login);
		if (u==null)
			throw new RemoteException("Usuario nao registrado");
		if (!u.getSenha().equals(senha))
			throw new RemoteException("Senha invalida");
		return true;
	}

	public CodigoNFe obterCodigo(int id){
		return this.daoCodigo.buscarPorIdInt(id);
	}
	/**
	 * Exact match on note id and environment, both spliced as escaped literals.
	 */
	public List<LogNFe> obterHistorico(String idNota, String tpAmb) throws RemoteException {
		String query = "" +
		"select l\n";
		query+="  from LogNFe as l\n" +
				" where l.idNota = '" + escaparLiteral(idNota) +"'\n";
		query+="   and l.ambiente = '" + escaparLiteral(tpAmb) +"'\n";
		List<LogNFe> lista =  this.daoLog.fazerConsulta(query);
		
		return lista;
	}
	/**
	 * Same matching as obterHistorico but on keyxml; ordering by id descending puts the latest
	 * send attempt first.
	 */
	public List<LogEnvioEmail> logEmail(String idNota, String tpAmb) throws RemoteException {
		String query = "" +
		"select l\n";
		query+="  from LogEnvioEmail l\n" +
				" where l.keyxml = '" + escaparLiteral(idNota) +"'\n";
		query+="   and l.ambiente = '" + escaparLiteral(tpAmb) +"'\n";
		
		query+="order by l.id desc\n";
		List<LogEnvioEmail> lista =  this.daoEmail.fazerConsulta(query);
		
		return lista;
	}


	@SuppressWarnings("unchecked")
	public Vector<EstadoLote> obterLotes(String tpAmb, Date d1) throws RemoteException {
		String fl = "" +
		"SELECT e\n";
		fl+="  FROM EstadoLote e\n";
		fl+=" WHERE e.data >= :dataD1\n";
		fl+=" " +
				"  AND e.ambiente = :tpAmb\n";
		fl+="ORDER BY e.data DESC\n";
		// Parameters are bound before the null check below, so the query uses the d1 as passed;
		// the default to the current time only affects the in-memory filter.
		Query q = this.daoLotes.criarQuery(fl);
		q.setParameter("dataD1", d1);
		q.setParameter("tpAmb", tpAmb);

		if (d1 ==null){
			d1 = Calendar.getInstance().getTime();
		}

		List<EstadoLote> lotes =null;
		Vector<EstadoLote> novos = new Vector<EstadoLote>();
		try{
			lotes = q.getResultList();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Only lots whose data equals d1 exactly, to the millisecond, are kept from the rows at or
		// after d1.
		for (EstadoLote lote : lotes) {
			if (lote.getData().equals(d1))
			novos.add(lote);
		}
		return novos;

	}
	
	/**
	 * Chooses one of three JPQL queries by which dates are set: only d1 gives notes generated from
	 * d1 onward, neither gives every note of the environment, and any other combination uses the
	 * inclusive range d1..d2. All three are ordered newest first.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public Vector<EstadoNFe> obterNotas(String tpAmb, Date d1, Date d2) throws RemoteException {
		List<EstadoNFe> notas = null;

		Vector<EstadoNFe> novas = new Vector<EstadoNFe>();
		// The DAO is cleared before querying, so entities loaded by earlier calls are not reused.
		this.daoNotas.clear();
		System.gc();
		if (d1 != null && d2 == null){
			String fl = "" +
			"SELECT e\n";
			fl+="  FROM EstadoNFe e\n";
			fl+=" WHERE e.dataGerada >= :dataLim\n";
			fl+=" " +
					"  AND e.ambiente = :tpAmb\n";
			fl+="ORDER BY e.dataGerada DESC\n";
			Query q = this.daoNotas.criarQuery(fl);
			q.setParameter("dataLim", d1);
			q.setParameter("tpAmb", tpAmb);
			notas = q.getResultList();
			for (EstadoNFe nota : notas){
				novas.add(nota);
			}
			return novas;
		}
		if (d1 == null && d2 == null){
			String fl2 = "" +
			"SELECT e\n";
			fl2+="  FROM EstadoNFe e\n";
			fl2+=" WHERE e.ambiente = :tpAmb\n";
			fl2+="ORDER BY e.dataGerada DESC\n";
			Query q2 = this.daoNotas.criarQuery(fl2);
			q2.setParameter("tpAmb", tpAmb);
			notas = q2.getResultList();
			for (EstadoNFe nota : notas){
				novas.add(nota);
			}
			return novas;
		}
		String fl2 = "" +
		"SELECT e\n";
		fl2+="  FROM EstadoNFe e\n";
		fl2+=" WHERE (e.dataGerada >= :dataD1\n";
		fl2+="   AND  e.dataGerada <= :dataD2)\n";
		fl2+=" " +
				"  AND e.ambiente = :tpAmb\n";
		fl2+="ORDER BY e.dataGerada DESC\n";
		Query q2 = this.daoNotas.criarQuery(fl2);
		q2.setParameter("dataD1", d1);
		q2.setParameter("dataD2", d2);
		q2.setParameter("tpAmb", tpAmb);
		notas = q2.getResultList();
		for (EstadoNFe nota : notas){
			novas.add(nota);
		}
		return novas;
	}
	
	/**
	 * Compares the month, day-of-month and year tokens of Date.toString, whose format is "EEE MMM
	 * dd HH:mm:ss zzz yyyy". These are indexes 1, 2 and 5 after splitting on spaces, so two times
	 * on the same calendar day in the default time zone return true.
	 */
	public boolean mesmodia(Date d1, Date d2){
		String s1 = d1.toString();
		String s2 = d2.toString();
		String[] ss1 = s1.split(" ");
		String[] ss2 = s2.split(" ");
		if (ss1[1].equals(ss2[1]))
		if (ss1[2].equals(ss2[2]))
		if (ss1[5].equals(ss2[5]))
			return true;
		return false;
	}

	public EstadoLote obterLote(String idNota, String tpAmb) throws RemoteException {

		// Resolves the lot through its note: the note is loaded by id and environment and
		// refreshed, and its lot is returned, or null when the note is absent.
		EntidadeId eid = new EntidadeId(idNota,tpAmb);
		EstadoNFe nota = this.daoNotas.buscarPorIdObject(eid);
		if (nota != null){
			daoNotas.refresh(nota);
			return nota.getLote();
		}
		return null;
	}

	/**
	 * Notes without a destination CNPJ are skipped; the others must match after trimming both
	 * sides.
	 */
	private Vector<EstadoNFe> obterCNPJ(Vector<EstadoNFe> notas, String CNPJ) {
		Vector<EstadoNFe> novas  = new Vector<EstadoNFe>();
		for (EstadoNFe nota : notas) {
			if (nota.getCnpjDestino()!=null)
			if (nota.getCnpjDestino().trim().equals(CNPJ.trim()))
				novas.add(nota);
		}
		return novas;
	}

	/**
	 * Series are taken from the note key and compared as trimmed text, so "1" and "001" do not
	 * match.
	 */
	private Vector<EstadoNFe> obterSerie(Vector<EstadoNFe> notas, String serie) {
		Vector<EstadoNFe> novas  = new Vector<EstadoNFe>();
		for (EstadoNFe nota : notas) {
			GerenciadorChavesNota chave = new GerenciadorChavesNota(nota.getId());
			if (chave.getSerie().trim().equals(serie.trim()))
				novas.add(nota);
		}
		return novas;
	}

	/**
	 * Keeps notes whose key number lies in the inclusive range n1..n2; with n1 "10" and n2 "20",
	 * numbers 10, 15 and 20 pass and 21 does not. Non-numeric bounds throw NumberFormatException.
	 */
	private Vector<EstadoNFe> obterNumerosNotas(Vector<EstadoNFe> notas, String n1, String n2) {

		Long l1 = Long.parseLong(n1);
		Long l2 = Long.parseLong(n2);
		Vector<EstadoNFe> novas  = new Vector<EstadoNFe>();
		for (EstadoNFe nota : notas) {
			GerenciadorChavesNota chave = new GerenciadorChavesNota(nota.getId());
			Long l = Long.parseLong(chave.getNumeroNota());
			if (l1<=l && l<= l2)
				novas.add(nota);
		}

		return novas;
	}

	/**
	 * Runs the date query first, then narrows the result in a chain: CNPJ, then series, then
	 * number range. Each stage receives the previous stage's output and is skipped when its
	 * criterion is absent.
	 */
	public Vector<EstadoNFe> obterNotas(String tpAmb, String CNPJDestinatario, String serie, String n1, String n2, Date d1, Date d2) throws RemoteException {
		Vector<EstadoNFe> notasData = this.obterNotas(tpAmb, d1, d2);
		Vector<EstadoNFe> novasSerie = new Vector<EstadoNFe>();
		Vector<EstadoNFe> novasCNPJ = new Vector<EstadoNFe>();
		Vector<EstadoNFe> novasNSs = new Vector<EstadoNFe>();
		// Blank CNPJ or series strings are turned into null so they skip their filter rather than
		// match nothing.
		if (CNPJDestinatario!=null)
		if(CNPJDestinatario.trim().isEmpty())
			CNPJDestinatario=null;
		if (serie != null)
		if (serie.trim().isEmpty())
			serie = null;
		if (CNPJDestinatario !=null ){
			novasCNPJ = this.obterCNPJ(notasData, CNPJDestinatario);
		}else{
			novasCNPJ = notasData;
		}
		if (serie !=null ){
			novasSerie = this.obterSerie(novasCNPJ,serie);
		}else{
			novasSerie = novasCNPJ;
		}
		// The number filter runs only when both bounds are given; a single bound is ignored.
		if (n1 !=null && n2!= null){
			novasNSs = this.obterNumerosNotas(novasSerie,n1,n2);
		}else{
			novasNSs = novasSerie;
		}
		return novasNSs;
	}

	/**
	 * Copies the refreshed lot's notes into a new Vector; returns null, not an empty Vector, when
	 * the lot does not exist.
	 */
	public Vector<EstadoNFe> obterNotas(String idLote, String tpAmb) throws RemoteException {
		EntidadeId id = new EntidadeId(idLote,tpAmb);
		EstadoLote lote = this.daoLotes.buscarPorIdObject(id);
		if (lote !=null) {
			this.daoLotes.refresh(lote);
			Vector<EstadoNFe> notas = new Vector<EstadoNFe>();
			for (EstadoNFe nn : lote.getNotas()) {
				notas.add(nn);
			}
			return notas;
		}
		return null;

	}

	public EstadoRecibo obterRecibo(String idLote, String tpAmb) throws RemoteException {
		EntidadeId id = new EntidadeId(idLote,tpAmb);
		EstadoLote lote = this.daoLotes.buscarPorIdObject(id);
		if (lote !=null) {
			this.daoLotes.refresh(lote);
			// The key object is reused: its id is replaced with the lot's receipt number while the
			// environment stays, so the receipt is found under the same environment as the lot.
			id.setId(lote.getNumeroRecibo());
			EstadoRecibo recibo = this.daoRecibo.buscarPorIdObject(id);					

			return recibo;
		}
		return null;
	}

	/**
	 * Swaps the first two slash-separated fields, so "a/b/c" becomes "b/a/c", turning dd/MM/yyyy
	 * into the MM/dd/yyyy order that Date.parse reads. The input needs at least two slashes.
	 */
	public static String flipData(String data){
		String[] dd = data.split("/");
		return dd[1]+"/"+dd[0]+"/"+dd[2];
	}
	public static void main2(String[] args) {

		// Sets up the database configuration as main does, then builds a server and runs the
		// seven-argument obterNotas with only an environment and a start date, printing the count.
		PropriedadesMain.processarComandos(args);
		BaseDadosConfig bd = new BaseDadosConfig();
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("update");
		PropriedadesSistema.setBdConfig(bd);

		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
		System.out.println("data:"+formato.format(new Date()));
		Date d2 = new Date(Date.parse("28/08/2008 24:00"));
		Date d1 = new Date(Date.parse(CockpitServer.flipData( "21/10/2008")));
		GerenciadorChavesNota g = new GerenciadorChavesNota("NFe12312317256512666123660060001000095512179444");
		CockpitServer c = new CockpitServer();
		try {
			Vector<EstadoNFe> novas = c.obterNotas("2", null, null, null, null, d1, null);
			System.out.println("size- >"+novas.size());
			for (EstadoNFe estadoNFe : novas) {
				GerenciadorChavesNota gg = new GerenciadorChavesNota(estadoNFe.getId());

			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the XML through CacheNotas rather than the DAO; any failure, including a missing note,
	 * yields null.
	 */
	public String obterXml(String idNota, String tpAmb) {
		try {
			EstadoNFe notas = CacheNotas.obterInstancia().obterEstadoNota(idNota,tpAmb);

			return notas.getXmlString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parser used by findNota for its fixed default cut-off date.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	
	/**
	 * Finds notes whose id contains cnpj (when given) followed by serie and that were generated
	 * after data, or after a fixed default when data is null. It then keeps those whose key series
	 * equals serie and whose key number lies in ini..fim inclusive. serie, ini and fim must be
	 * numeric; a parse failure stops the loop, and the notes gathered so far are returned.
	 */
	public Vector<EstadoNFe> findNota(String tpAmb,String cnpj, String serie, String ini, String fim, Date data) {

		Query q=null;
		if (data ==null){
			try {
				data = df.parse("01/01/2009");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		String query = "" +
		"select e\n";
		query+="  from EstadoNFe as e\n" +
				" where e.id like '%";
		if (cnpj != null){
			query+=escaparLiteral(cnpj)+"%";
		}
		query+=escaparLiteral(serie)+"%'\n";

		query+="" +
				"   and e.dataGerada > :data\n";
		q  = this.daoNotas.criarQuery(query);

		System.out.println(cnpj + serie+ini+ fim) ;
		q.setParameter("data", data);
		Vector<EstadoNFe> notas = new Vector<EstadoNFe>();
		List<EstadoNFe> r = null;
		try{
			r = q.getResultList();
			for (EstadoNFe estadoNFe : r) {
				
				GerenciadorChavesNota chave = new GerenciadorChavesNota(estadoNFe.getId());
				int serienota  = Integer.parseInt(chave.getSerie());
				int seriei  = Integer.parseInt(serie);
				int numeronota = Integer.parseInt(chave.getNumeroNota());
				int inii  = Integer.parseInt(ini);
				int fimi = Integer.parseInt(fim);
				if ((inii<=numeronota) && (numeronota<=fimi))
					if (serienota == seriei)
						notas.add(estadoNFe);
			}
			return notas;
		}catch(Exception e){
			e.printStackTrace();
		}
		return notas;
	}

	
	public Vector<File> logList(Hashtable<String,String> props){
		Vector<File> listvector = new Vector<File>();
		String pastawrapper = ConfiguracaoSys.getPastaWrapper();
		pastawrapper+="/logs";
		File pastalogs = new File (pastawrapper);
		System.out.println("Finding log from:" + pastalogs.getAbsolutePath());
		// A file is listed when its path contains ".log" and it is at most 1,500,000 bytes long.
		for (File logfile : pastalogs.listFiles()) {
			if (logfile.getAbsolutePath().contains(".log"))
				if (logfile.length()<= 1500000){
					listvector.add(logfile);
				}
		}
		return listvector;
	}
	/**
	 * Reads the file line by line and joins the lines with "\n", so any line endings come back as
	 * "\n"; returns null if the file cannot be opened.
	 */
	public  String dowloadLog(File file, Hashtable<String,String> props){
		
		try{
			System.out.println("Downloading file: " + file.getAbsolutePath());
			String xml = "";
			String linha = "";
			FileReader fr = new FileReader(file);
			
			BufferedReader r = new BufferedReader(fr);
			try {
				while((linha = r.readLine()) != null)  {
					xml+=linha+"\n";
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			r.close();
			fr.close();
			return xml;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	

	
	private SimpleDateFormat dffano = new SimpleDateFormat("yyyy");
	private SimpleDateFormat dffmes = new SimpleDateFormat("MMM_yyyy");
	private SimpleDateFormat dffdia = new SimpleDateFormat("dd_MMM");
	
	/**
	 * The PDF is generated first through the DANFE printer, then located on disk under the folder
	 * PathFileFinder derives from id, environment and generation date. The whole file is returned
	 * as bytes, or null when the note is absent, the file does not settle in time or reading
	 * fails.
	 */
	public  byte[] downloadPDF(String id, String tpAmb, String idUsuario){
		
		imp.imprimirNota(id, tpAmb, "PDF", false, null, idUsuario);
		
		EntidadeId eid = new EntidadeId(id,tpAmb);
		EstadoNFe nota  = this.daoNotas.buscarPorIdObject(eid);
		if (nota !=null){
			String fileName = this.findPDF(id, tpAmb, nota.getDataGerada());
			if (fileName!=null){
				try{
					File file  = new File(fileName);
					byte buffer[] = new byte[(int)file.length()];
					BufferedInputStream input = new BufferedInputStream(new FileInputStream(fileName));
					input.read(buffer,0,buffer.length);
					input.close();
					return(buffer);
				} catch (Exception e) {
					System.out.println("FileImpl: "+e.getMessage());
					e.printStackTrace();
				return(null);
				}
		
		
			}
		}
			return null;
	}	
	
	/**
	 * Unlike downloadPDF, nothing is generated here; the PS file must already be produced
	 * elsewhere.
	 */
	public  byte[] downloadPS(String id, String tpAmb){
		
		EntidadeId eid = new EntidadeId(id,tpAmb);
		EstadoNFe nota  = this.daoNotas.buscarPorIdObject(eid);
		if (nota != null ){
			String fileName = this.findPS(id, tpAmb, nota.getDataGerada());
			try{
				File file  = new File(fileName);
				byte buffer[] = new byte[(int)file.length()];
				BufferedInputStream input = new BufferedInputStream(new FileInputStream(fileName));
				input.read(buffer,0,buffer.length);
				input.close();
				return(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			return(null);
			}
		}
		return null;
	}	
	
	/**
	 * Loaded when each instance is created, so a missing "pastas_cnpj" bundle makes construction
	 * throw MissingResourceException.
	 */
	private ResourceBundle rb = ResourceBundle.getBundle("pastas_cnpj");

	/**
	 * Polls every 50 ms for up to 3 s and accepts the file once two consecutive polls see the same
	 * non-zero size. Sizes 0, 1200, 1200 return on the third poll, about 100 ms in. Timeout or
	 * interruption returns null, and interruption restores the thread's interrupt flag.
	 */
	private String findPS(String id, String tpAmb, Date dataGerada){
		String basePath = PathFileFinder.getINSTANCE().findPSPath(id, tpAmb, dataGerada) + "/";
		
		File f  = new File(basePath + id + ".ps");
		final long timeout = System.currentTimeMillis() + 3000; // 3s
		long lastSize = -1;

		while (System.currentTimeMillis() <= timeout) {
		    if (f.exists()) {
		        long size = f.length();
		        if (size > 0 && size == lastSize) {
		            return f.getAbsolutePath();
		        }
		        lastSize = size;
		    }
		    try {
		        Thread.sleep(50);
		    } catch (InterruptedException e) {
		        Thread.currentThread().interrupt();
		        break;
		    }
		}
		return null;
	}

	/**
	 * Checks for the PDF 30 times, 100 ms apart, about 3 s in total. The file counts as ready only
	 * when its last modification is more than 2000 ms old.
	 */
	private String findPDF_old(String id, String tpAmb, Date dataGerada){
		
		String path = PathFileFinder.getINSTANCE().findPDFPath(id, tpAmb, dataGerada) + "/";
		
		File f  = new File(path + id + ".pdf");
		boolean finded = false;
		for (int i=0;i<30;i++){
			System.out.println("Procurando PDF!" + f.getAbsolutePath());
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (f.exists()){
				long currentTime   = Calendar.getInstance().getTimeInMillis();
				long last  = f.lastModified();
				if ((currentTime - last) > 2000){
					finded = true;
					break;
				}
			}
		}
		if (finded)
			return f.getAbsolutePath();
		else
			return null;
	}
	
	/**
	 * Same wait as findPS, applied to the .pdf file under the PDF folder.
	 */
	private String findPDF(String id, String tpAmb, Date dataGerada){
		
		String basePath = PathFileFinder.getINSTANCE().findPDFPath(id, tpAmb, dataGerada) + "/";
		
		File f  = new File(basePath + id + ".pdf");
		final long timeout = System.currentTimeMillis() + 3000; // 3s
		long lastSize = -1;

		while (System.currentTimeMillis() <= timeout) {
		    if (f.exists()) {
		        long size = f.length();
		        if (size > 0 && size == lastSize) {
		            return f.getAbsolutePath();
		        }
		        lastSize = size;
		    }
		    try {
		        Thread.sleep(50);
		    } catch (InterruptedException e) {
		        Thread.currentThread().interrupt();
		        break;
		    }
		}
		return null;
	}


	
	
	void registerOperacao(Hashtable<String,String> props){
	}

	
	
	/**
	 * The database settings are put in PropriedadesSistema before the server is built, so they are
	 * in place when the constructor creates its DAOs.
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
		
		CockpitServer cs = new CockpitServer();
		
		
	}

	
}
