package br.com.lanledor.nfe.persistence;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory de DAOs.
 * Usa ThreadLocal para cachear DAOs por thread.
 */
public final class DAOFactory {
    
    /**
     * Each thread gets its own map, so a DAO and its EntityManager are never shared across threads
     * through this factory; a thread must call clearThreadCache before ending or being reused from
     * a pool, or its DAOs stay open.
     */
    private static final ThreadLocal<Map<Class<?>, DAOGenerico<?>>> THREAD_CACHE = 
        new ThreadLocal<Map<Class<?>, DAOGenerico<?>>>() {
            @Override
            protected Map<Class<?>, DAOGenerico<?>> initialValue() {
                return new HashMap<>();
            }
        };
    
    private DAOFactory() {
        // Utility class
    }
    
    /**
     * Obtém um DAO para a classe especificada.
     * DAOs são cacheados por thread para reutilização.
     * 
     * @param clazz Classe da entidade
     * @return instância de DAOGenerico para a classe
     */
    @SuppressWarnings("unchecked")
    public static <T> DAOGenerico<T> getDAO(Class<T> clazz) {
        // Lazily creates and caches one DAO per entity class per thread; repeated calls with the
        // same class on one thread return the same instance.
        Map<Class<?>, DAOGenerico<?>> cache = THREAD_CACHE.get();
        DAOGenerico<?> dao = cache.get(clazz);
        
        if (dao == null) {
            dao = new DAOGenerico<>(clazz);
            cache.put(clazz, dao);
        }
        
        // Unchecked cast holds because each map entry was built from the same key class.
        return (DAOGenerico<T>) dao;
    }
    
    /**
     * Obtém um DAO para a classe especificada sem genéricos.
     * 
     * @param clazz Classe da entidade
     * @return instância de DAOGenerico para a classe
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static DAOGenerico getDAOUnchecked(Class clazz) {
        return getDAO(clazz);
    }
    
    /**
     * Fecha os DAOs e limpa o cache de DAOs da thread atual.
     */
    public static void clearThreadCache() {
        // Closes every cached DAO, ignoring close failures so one bad DAO cannot stop the others
        // from closing, then removes the ThreadLocal so the next get starts with an empty map.
        Map<Class<?>, DAOGenerico<?>> cache = THREAD_CACHE.get();
        
        // Fechar EntityManagers antes de limpar
        for (DAOGenerico<?> dao : cache.values()) {
            try {
                dao.close();
            } catch (Exception e) {
                // Ignorar erro ao fechar
            }
        }
        
        cache.clear();
        THREAD_CACHE.remove();
    }
    
}
