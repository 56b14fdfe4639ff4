package br.com.lanledor.nfe.persistence;

import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;
import javax.persistence.Query;

import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;

/**
 *
 * Classe generica para acesso ao banco de dados.
 */
public class DAOGenerico<Classe> {
	

   /**
    * Static and never reset, so the column additions run at most once per JVM, and only on the
    * call that also creates the factory.
    */
   private static boolean update_tables = true;

   
   // volatile garante visibilidade entre threads
   public static volatile EntityManagerFactory        fact;
   /**
    * Owned by this DAO instance; recreated on demand by ensureEntityManager after close sets it to
    * null.
    */
   private EntityManager                     em;
   /**
    * Entity class used for find calls and for building query text from its simple name.
    */
   private Class                             c;

   /**
    * Cria o entity manager; na primeira vez cria tambem o EntityManagerFactory
    * e adiciona as colunas que faltam nas tabelas.
    */
   public synchronized void criarEntityManger() {
	   // Only the first DAO to find fact null builds the shared factory; the method locks on the
	   // DAO instance, not the class, so two DAOs on different threads can both see null and each
	   // build one.
	   if (fact == null) {
		   BaseDadosConfig bdConfig = PropriedadesSistema.getBdConfig();
		   HashMap<String, String> h = new HashMap<String, String>();
		   h.put("javax.persistence.jdbc.password", bdConfig.getSenha());
		   h.put("javax.persistence.jdbc.user", bdConfig.getUsuario());
		   h.put("javax.persistence.jdbc.url", bdConfig.getUrl());
		   h.put("javax.persistence.jdbc.driver", bdConfig.getNomeDriver());
		   // With create-or-extend-tables, DDL is written straight to the database rather than to
		   // a script.
		   if(bdConfig.getToplinkProp().toLowerCase().equals("create-or-extend-tables")){
			  h.put("eclipselink.ddl-generation.output-mode","database");
			  
		   }
		   h.put("eclipselink.ddl-generation",bdConfig.getToplinkProp());
		   System.out.println("DAOGenerico: conectando em " + bdConfig.getUrl());
		   System.out.println("DAOGenerico: driver = " + bdConfig.getNomeDriver());
		   System.out.println("DAOGenerico: toplink: " + bdConfig.getToplinkProp());
		   System.out.println("DAOGenerico: url=" + bdConfig.getUrl());
		   
		   fact = Persistence.createEntityManagerFactory("MessengerAPIPU",h);
		   // The new EntityManager serves both this DAO and the column checks below.
		   em = fact.createEntityManager();

		   if (update_tables) {

			   // The database type comes from a substring of the lowercased JDBC URL; a URL
			   // matching none of mysql, oracle or sqlserver skips the column additions but still
			   // clears the flag.
			   if ( bdConfig.getUrl().toLowerCase().indexOf("mysql")>=0 ) {

				   addNewField(em, "LogNFe", "IDUSUARIO", "varchar(255)");

				   addNewField(em, "EventoInfo", "IDUSUARIO", "varchar(255)");

				   // adicionando o campo observacao em Estado Nfe

				   addNewField(em, "EstadoNFe", "OBSERVACAO", "longtext");

				   addNewField(em, "EstadoNFe", "AMBIENTE", "varchar(1)");

				   addNewField(em, "EstadoNFeOld", "AMBIENTE", "varchar(1)");

				   addNewField(em, "EstadoLote", "AMBIENTE", "varchar(1)");

				   addNewField(em, "ExtraXMLInfo", "AMBIENTE", "varchar(1)");

				   addNewField(em, "LogNFe", "AMBIENTE", "varchar(1)");

				   addNewField(em, "LogEnvioEmail", "AMBIENTE", "varchar(1)");

				   addNewField(em, "EstadoRecibo", "AMBIENTE", "varchar(1)");

				   addNewField(em, "EPECInfo", "AMBIENTE", "varchar(1)");

				   addNewField(em, "Empresa", "AMBIENTE", "varchar(1)");

				   addNewField(em, "EmpresaLFU", "AMBIENTE", "varchar(1)");

				   addNewField(em, "XMLBoleto", "AMBIENTE", "varchar(1)");


			   }
			   else if ( bdConfig.getUrl().toLowerCase().indexOf("oracle")>=0 ) {

				   addNewFieldOracle(em, "LogNFe", "IDUSUARIO", "varchar2(255)");
				   addNewFieldOracle(em, "EventoInfo", "IDUSUARIO", "varchar2(255)");

				   // adicionando o campo observacao em Estado Nfe

				   addNewFieldOracle(em, "EstadoNFe", "OBSERVACAO", "clob");

				   addNewFieldOracle(em, "EstadoNFe", "AMBIENTE", "varchar2(1)");

				   addNewFieldOracle(em, "EstadoNFeOld", "AMBIENTE", "varchar2(1)");

				   addNewFieldOracle(em, "EstadoLote", "AMBIENTE", "varchar2(1)");

				   addNewFieldOracle(em, "ExtraXMLInfo", "AMBIENTE", "varchar2(1)");

				   addNewFieldOracle(em, "LogNFe", "AMBIENTE", "varchar2(1)");

				   addNewFieldOracle(em, "LogEnvioEmail", "AMBIENTE", "varchar2(1)");

				   addNewFieldOracle(em, "EstadoRecibo", "AMBIENTE", "varchar2(1)");

				   addNewFieldOracle(em, "EPECInfo", "AMBIENTE", "varchar2(1)");

				   addNewFieldOracle(em, "Empresa", "AMBIENTE", "varchar2(1)");

				   addNewFieldOracle(em, "EmpresaLFU", "AMBIENTE", "varchar2(1)");

				   addNewFieldOracle(em, "XMLBoleto", "AMBIENTE", "varchar2(1)");

			   }
			   else if ( bdConfig.getUrl().toLowerCase().indexOf("sqlserver")>=0 ) {

				   addNewFieldSQLServer(em, "LogNFe", "IDUSUARIO", "NVARCHAR(255)");
				   addNewFieldSQLServer(em, "EventoInfo", "IDUSUARIO", "NVARCHAR(255)");

				   // adicionando o campo observacao em Estado Nfe
				   addNewFieldSQLServer(em, "EstadoNFe", "OBSERVACAO", "NVARCHAR(MAX)");
				   addNewFieldSQLServer(em, "EstadoNFe", "AMBIENTE", "NVARCHAR(1)");
				   addNewFieldSQLServer(em, "EstadoNFeOld", "AMBIENTE", "NVARCHAR(1)");

				   addNewFieldSQLServer(em, "EstadoLote", "AMBIENTE", "NVARCHAR(1)");
				   addNewFieldSQLServer(em, "ExtraXMLInfo", "AMBIENTE", "NVARCHAR(1)");
				   addNewFieldSQLServer(em, "LogNFe", "AMBIENTE", "NVARCHAR(1)");
				   addNewFieldSQLServer(em, "LogEnvioEmail", "AMBIENTE", "NVARCHAR(1)");
				   addNewFieldSQLServer(em, "EstadoRecibo", "AMBIENTE", "NVARCHAR(1)");
				   addNewFieldSQLServer(em, "EPECInfo", "AMBIENTE", "NVARCHAR(1)");
				   addNewFieldSQLServer(em, "Empresa", "AMBIENTE", "NVARCHAR(1)");
				   addNewFieldSQLServer(em, "EmpresaLFU", "AMBIENTE", "NVARCHAR(1)");
				   addNewFieldSQLServer(em, "XMLBoleto", "AMBIENTE", "NVARCHAR(1)");


			   }

			   // Set after the attempt even if some ALTERs failed, since each add method only
			   // prints its error.
			   update_tables = false;
		   }

	   } else {
		   em = fact.createEntityManager();
	   }

   }

   public DAOGenerico(Class c) {
      this.c = c;
   }
   
   /**
    * Garante que o EntityManager está disponível e aberto.
    * Recria se necessário.
    */
   private void ensureEntityManager() {
	   // Fast path without locking; a closed or null manager falls through to recreation.
	   if (em != null && em.isOpen()) {
		   return;
	   }
	   
	   // Proteger criação do EntityManager
	   synchronized (this) {
		   // Checked again under the lock so two callers do not both recreate the manager.
		   if (em == null || !em.isOpen()) {
			   criarEntityManger();
		   }
	   }
   }

   public synchronized void clear() {
	  ensureEntityManager();
      em.clear();
   }

   public synchronized void detach(Object entity) {
	  ensureEntityManager();
      // Any open transaction is rolled back before detaching so pending changes are dropped;
      // errors print only the cause when there is one.
      EntityTransaction t = em.getTransaction();
      try {
         if (t.isActive()) {
            t.rollback();
         }
         em.detach(entity);
      } catch (Exception e) {
         Throwable causa = e.getCause();
         if (causa != null) {
            causa.printStackTrace();
         } else {
            e.printStackTrace();
         }
      }
   }

   /**
    * Salva um objeto no banco de dados.
    * 
    * @param obj
    */
   public synchronized void salvar(Classe obj) {
	  ensureEntityManager();

      if (obj instanceof LogNFe) {
         LogNFe log = (LogNFe) obj;

         System.out.println(">>> Salvando LogNFe, id atual = " + log.getId());
      }

      // On failure the stack trace is printed and the transaction rolled back; the caller is not
      // told the save failed.
      EntityTransaction t = em.getTransaction();
      try {
         t.begin();
         em.persist(obj);
         t.commit();
      } catch (Exception e) {
         e.printStackTrace();
         if (t.isActive()) t.rollback(); // a failed commit has already ended it
      }

   }

   /**
    * Carrega (busca) um objeto do banco de dados
    * 
    * @param id - do objeto a ser retornado
    * @return o objeto da classe
    */
   public synchronized Classe carregar(Object id) {
	  ensureEntityManager();
      return (Classe) em.find(c,id);
   }

   /**
    * Remove um objeto do banco de dados
    * 
    * @param id - do objeto a ser removido
    */
   public synchronized void remover(Object id) {
	  ensureEntityManager();

      EntityTransaction t = em.getTransaction();
      try {
         t.begin();
         // carregar returns null when the id is absent, so remove fails and the transaction is
         // rolled back, with only a printed trace.
         em.remove(carregar(id));
         t.commit();
      } catch (Exception e) {
         e.printStackTrace();
         t.rollback();
      }

   }

   /**
    * Remove um objeto do banco de dados
    * 
    * @param obj - objeto a ser removido
    */
   public synchronized void removerEntity(Object obj) {
	  ensureEntityManager();

      EntityTransaction t = em.getTransaction();
      try {
         t.begin();
         em.remove(obj);
         t.commit();
      } catch (Exception e) {
         e.printStackTrace();
         t.rollback();
      }

   }


   /**
    * Faz uma consulta no banco de dados TEXTUAL
    * 
    * @param sql para a consulta
    * @return uma lista de itens da classe
    */
   @SuppressWarnings("unchecked")
public synchronized List<Classe> fazerConsulta(String sql) {
	  ensureEntityManager();

      // The text is JPQL, not native SQL, and is run as given.
      return em.createQuery(sql).getResultList();

   }

   /**
    * Obtem os elementos de objetos da classe tratada por este DAO
    * 
    * @return uma lista de itens da classe
    */
   public synchronized List<Classe> obterElementos() {
	  ensureEntityManager();

      // Query uses the entity's simple class name, so it relies on the entity name being the
      // default.
      String sql = "select o from " + c.getSimpleName() + " as o ";

      return fazerConsulta(sql);
   }

   /**
    * Atualiza (salva) os dados de um objeto no banco de dados.
    * 
    * @param obj - Objeto a ser salvo
    */
   public synchronized void unir(Classe obj) {
	  ensureEntityManager();

      EntityTransaction t = em.getTransaction();
      try {
         t.begin();
         em.merge(obj);
         t.commit();
      } catch (Exception e) {
         e.printStackTrace();
         t.rollback();
      }
   }

   /**
    * Atualiza (refresh) os dados de um objeto a partir do banco de dados.
    * 
    * @param obj - Objeto a ser atualizado
    */
   public synchronized void refresh(Classe obj) {
	  ensureEntityManager();
      EntityTransaction t = em.getTransaction();
      try {
         t.begin();
         em.refresh(obj);
         t.commit();
      } catch (Exception e) {
         e.printStackTrace();
         t.rollback();
      }
   }

   /**
    * Retorna uma classe de acordo com o ID do mesmo
    * 
    * @param id do elemento
    * @return a instancia da classe
    */
   public synchronized Classe buscarPorIdObject(Object id) {
	  ensureEntityManager();

      return (Classe) em.find(c,id);
   }

   /**
    * Retorna uma classe de acordo com o ID do mesmo
    * 
    * @param id do elemento
    * @return a instancia da classe
    */
   public synchronized Classe buscarPorIdString(String id) {
	  ensureEntityManager();

      return (Classe) em.find(c,id);
   }

   /**
    * Retorna uma classe de acordo com o ID do mesmo
    * 
    * @param id do elemento
    * @return a instancia da classe
    */
   @SuppressWarnings("unchecked")
public synchronized Classe buscarPorIdLong(Long id) {
	  ensureEntityManager();

      String sql =
         "select o from " + c.getSimpleName() + " as o where o.id = " + id.toString();
      List<Classe> list = em.createQuery(sql).getResultList();

      // Returns null when nothing matches, else the first row.
      if (list.isEmpty()) {
         return null;
      }

      return list.get(0);
   }

   /**
    * Retorna uma classe de acordo com o ID do mesmo
    * 
    * @param id do elemento
    * @return a instancia da classe
    */
   @SuppressWarnings("unchecked")
public synchronized Classe buscarPorIdInt(int id) {
	  ensureEntityManager();

      String sql = "select o from " + c.getSimpleName() + " as o where o.id = " + id;
      List<Classe> list = em.createQuery(sql).getResultList();

      if (list.isEmpty()) {
         return null;
      }

      return list.get(0);
   }

   /**
    * Retorna uma classe de acordo com o Nome do mesmo
    * 
    * @param nome do elemento
    * @return a instancia da classe
    */
   @SuppressWarnings("unchecked")
public synchronized Classe buscarPorNome(String nome) {
	  ensureEntityManager();

      // Uses the canonical name, unlike the other queries, and matches nome as a substring: "ab"
      // becomes "%ab%", so the first of several partial matches is returned.
      String sql =
         "select o from " + c.getCanonicalName() + " as o where o.nome like :nome";

      List<Classe> list = em.createQuery(sql).setParameter("nome", "%" + nome + "%").getResultList();

      if (list.isEmpty()) {
         return null;
      }

      return list.get(0);
   }

   public synchronized void flush() {
	  ensureEntityManager();
      EntityTransaction t = em.getTransaction();
      // Unlike the other write methods, an exception here propagates and the transaction is not
      // rolled back.
      t.begin();
      em.flush();
      t.commit();
   }

   protected void finalize() throws Throwable {
      try {
     // Throws NullPointerException if em is already null, as after close; finally still runs the
     // superclass finalizer.
     if (em.isOpen()) {
    	 em.close();
    	 em=null;
     }
      } finally {
         super.finalize();
      }
   }

   /**
    * Cria uma query para ser usada por DAO Específico.
    * 
    * Utilizado quando o metodo de consulta não é o mais adequado.
    * 
    * @param sql
    * @return Query
    */
   public Query criarQuery(String sql) {
	  ensureEntityManager();

      return em.createQuery(sql);
   }

   public synchronized Query criarNativeQuery(String sql) {
	  ensureEntityManager();

      // Results are mapped to this DAO's entity class.
      Query q = em.createNativeQuery(sql, c);

      return q;

   }

   public synchronized Query filter(String sql) {
	  ensureEntityManager();

      // Without a result class, rows come back as raw column values.
      Query q = em.createNativeQuery(sql);
      return q;
   }

   /**
    * Fecha o DAO e libera recursos. Deve ser chamado após terminar de usar o DAO.
    */
   public synchronized void close() {
	   // Safe to call twice; a later call to any method reopens a manager.
	   if (em != null && em.isOpen()) {
		   em.close();
		   em = null;
	   }
   }

	/**
	 * Adiciona um novo campo a um tabela
	 * 
	 * @param table
	 * @param field
	 * @param type
	 */
	private static void addNewField(EntityManager em,String table,String field,String type)
	{

		// Reaches the JDBC connection through EclipseLink internals, so this only works with that
		// provider.
		try
		{
			EntityManagerImpl emi = (EntityManagerImpl) em.getDelegate();
			UnitOfWorkImpl uow = (UnitOfWorkImpl) emi.getUnitOfWork();

			java.sql.Connection cn = uow.getAccessor().getConnection();

			// check if field exists!
	
			java.sql.DatabaseMetaData metadata = cn.getMetaData();
			ResultSet rs = null;
			boolean columnExists  = false;
			try
			{
				// Catalog and schema are null, so a column of the same name in any schema counts
				// as existing; if the check throws, the column is assumed missing and the ALTER is
				// tried.
				rs = metadata.getColumns(null,null,table,field);
				columnExists  = rs.next();
				rs.getStatement().close();
				rs.close();
				rs = null;
	        
			}
			catch (Exception ignor)
			{
				
			}

			if (!columnExists)
			{
				// MySQL syntax with ADD COLUMN; the Oracle and SQL Server variants use plain ADD.
				String query = "ALTER TABLE " +table+ " ADD COLUMN " + field + " " + type;

				java.sql.Statement stmt = cn.createStatement();

				stmt.executeUpdate(query);

				stmt.close();

				System.out.println("Coluna "+field+" adicionada com sucesso em "+table+".");

			}

		}

		catch (Exception e)
		{
			// Any failure, including a duplicate column, is only printed so startup continues.
			e.printStackTrace();
		}

	}

	/**
	 * Adiciona um novo campo a uma tabela no Oracle
	 * 
	 * @param table
	 * @param field
	 * @param type
	 */
	private static void addNewFieldOracle(EntityManager em,String table,String field,String type)
	{

		try
		{
			EntityManagerImpl emi = (EntityManagerImpl) em.getDelegate();
			UnitOfWorkImpl uow = (UnitOfWorkImpl) emi.getUnitOfWork();

			java.sql.Connection cn = uow.getAccessor().getConnection();

			// check if field exists!
	
			java.sql.DatabaseMetaData metadata = cn.getMetaData();
			ResultSet rs = null;
			boolean columnExists  = false;

			try
			{
				// Oracle é case Sensitive!
				rs = metadata.getColumns(null,null,table.toUpperCase(),field.toUpperCase());
				columnExists  = rs.next();
				rs.getStatement().close();
				rs.close();
				rs = null;
	        
			}
			catch (Exception ignor)
			{

			}

			if (!columnExists)
			{
				String query = "ALTER TABLE " +table+ " ADD " + field + " " + type;
				java.sql.Statement stmt = cn.createStatement();
				stmt.executeUpdate(query);
				stmt.close();

				System.out.println("Coluna "+field+" adicionada com sucesso em "+table+".");

			}

		}

		catch (Exception e)
		{
			e.printStackTrace();
		}

	}


	/**
	 * Adiciona um novo campo a uma tabela no SQL Server
	 * 
	 * @param table
	 * @param field
	 * @param type
	 */
	private static void addNewFieldSQLServer(EntityManager em,String table,String field,String type)
	{

		try
		{
			EntityManagerImpl emi = (EntityManagerImpl) em.getDelegate();
			UnitOfWorkImpl uow = (UnitOfWorkImpl) emi.getUnitOfWork();

			java.sql.Connection cn = uow.getAccessor().getConnection();

			// check if field exists!
	
			java.sql.DatabaseMetaData metadata = cn.getMetaData();
			ResultSet rs = null;
			boolean columnExists  = false;
			try
			{
				// Names are passed without case conversion, as in the MySQL variant.
				rs = metadata.getColumns(null,null,table,field);
				columnExists = rs.next();
				rs.getStatement().close();
				rs.close();
				rs = null;

	        
			}
			catch (Exception ignor)
			{

			}

			if (!columnExists)
			{
				String query = "ALTER TABLE " +table+ " ADD " + field + " " + type;

				java.sql.Statement stmt = cn.createStatement();

				stmt.executeUpdate(query);

				stmt.close();

				System.out.println("Coluna "+field+" adicionada com sucesso em "+table+".");

			}

		}

		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
