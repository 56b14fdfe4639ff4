/*
 * Generic JPA data access object bound to one entity class, each instance holding its own
 * EntityManager built from the database settings in PropriedadesSistema. The write methods salvar,
 * remover, removerEntity, unir and refresh each wrap one call in a transaction. On any exception
 * they print it and roll back, so callers get no exception back. Reads use find by id or JPQL
 * built from the class name. Almost every method is synchronized on the instance, because that one
 * manager serves all of its calls.
 */
package br.com.lanledor.nfe.persistence;

import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;
import javax.persistence.Query;

public class DAOGenerico<Classe> {

    private static EntityManager grandEM;
    private EntityManager em;
    /**
     * Entity class used for find and for the entity name in the generated JPQL, so its simple name
     * must match the mapped entity name.
     */
    private Class c;

    /**
     * Each call builds a new EntityManagerFactory for the persistence unit "MessengerAPIPU", with
     * the toplink JDBC and DDL properties overridden by the configured values. As a result, every
     * DAO instance carries its own factory and manager.
     */
    public static EntityManager criarEntityManger() {
        BaseDadosConfig bdConfig = PropriedadesSistema.getBdConfig();
        HashMap<String, String> h = new HashMap();
        h.put("toplink.jdbc.password", bdConfig.getSenha());
        h.put("toplink.jdbc.user", bdConfig.getUsuario());
        h.put("toplink.jdbc.url", bdConfig.getUrl());
        h.put("toplink.jdbc.driver", bdConfig.getNomeDriver());
        h.put("toplink.ddl-generation", bdConfig.getToplinkProp());

        EntityManagerFactory fact = Persistence.createEntityManagerFactory("MessengerAPIPU", h);
        return fact.createEntityManager();
    }

    public DAOGenerico(Class c) {
        this.c = c;
        em = criarEntityManger();
    }

    public synchronized void clear() {
        em.clear();
    }

    public synchronized void salvar(Classe obj) {
        EntityTransaction t = em.getTransaction();
        try {
            t.begin();
            em.persist(obj);
            t.commit();
        } catch (Exception e) {
            e.printStackTrace();
            t.rollback();
        }
    }

    public synchronized Classe carregar(Object id) {
        return (Classe) em.find(c, id);
    }

    public synchronized void remover(Object id) {
        EntityTransaction t = em.getTransaction();
        try {
            t.begin();
            // carregar returns null for an unknown id, and remove then fails, so the change goes
            // through the catch and is rolled back.
            em.remove(carregar(id));
            t.commit();
        } catch (Exception e) {
            e.printStackTrace();
            t.rollback();
        }
    }

    public synchronized void removerEntity(Object obj) {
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

    public synchronized List<Classe> fazerConsulta(String sql) {
        return em.createQuery(sql).getResultList();
    }

    public synchronized List<Classe> obterElementos() {
        // For c = EstadoLote this builds "select o from EstadoLote as o ", which returns every row
        // of that entity.
        String sql = "select o from " + c.getSimpleName() + " as o ";
        return fazerConsulta(sql);
    }

    public synchronized void unir(Classe obj) {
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

    public synchronized void refresh(Classe obj) {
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

    public synchronized Classe buscarPorIdString(String id) {
        return (Classe) em.find(c, id);
    }

    public synchronized Classe buscarPorIdLong(Long id) {
        // The id is placed straight into the JPQL text, so 42 gives "... where o.id = 42". A null
        // id throws on toString before any query runs.
        String sql = "select o from " + c.getSimpleName() + " as o where o.id = " + id.toString();
        List<Classe> list = em.createQuery(sql).getResultList();
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public synchronized Classe buscarPorIdInt(int id) {
        String sql = "select o from " + c.getSimpleName() + " as o where o.id = " + id;
        List<Classe> list = em.createQuery(sql).getResultList();
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public synchronized Classe buscarPorNome(String nome) {
        // Unlike the other queries this one uses the canonical name. For nome "abc" it matches
        // "%abc%" and returns only the first of possibly many matches.
        String sql = "select o from " + c.getCanonicalName() + " as o where o.nome like :nome";
        List<Classe> list = em.createQuery(sql).setParameter("nome", "%" + nome + "%").getResultList();
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Unlike the other writes this has no catch, so an exception from flush or commit reaches the
     * caller.
     */
    public synchronized void flush() {
        EntityTransaction t = em.getTransaction();
        t.begin();
        em.flush();
        t.commit();
    }

    @Override
    protected void finalize() throws Throwable {
        if (em.isOpen()) {
            em.close();
        }
    }

    /**
     * Not synchronized, and the query only runs when the caller executes it on the shared manager.
     */
    public Query criarQuery(String sql) {
        return em.createQuery(sql);
    }

    public synchronized Query filter(String sql) {
        // Builds a native SQL query without executing it, so the result types depend on how the
        // caller runs it.
        Query q = em.createNativeQuery(sql);

        return q;
    }
}
