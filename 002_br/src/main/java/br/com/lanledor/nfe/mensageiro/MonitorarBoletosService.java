/*
 * Keeps one process-wide poller that, once given a DAO, reads the EstadoNFe rows with gerouBoleto
 * true and importouBoleto false every five minutes. It starts a MonitorarBoletosThread for each
 * row on MonitorarBoletosScheduler. A concurrent set of id|tpAmb keys stops a second task for a
 * note already being watched, and the task frees its key through notificarConclusao when it stops
 * without rescheduling. Nothing happens until iniciar is called.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MonitorarBoletosService implements Runnable {

	private static final long INTERVALO_CHECAGEM_MS = TimeUnit.MINUTES
			.toMillis(5);

	private static final MonitorarBoletosService INSTANCE = new MonitorarBoletosService();

	private final Set<String> notasMonitoradas = ConcurrentHashMap
			.newKeySet();

	private final ScheduledExecutorService scheduler = Executors
			.newSingleThreadScheduledExecutor(runnable -> {
				Thread t = new Thread(runnable, "monitorar-boletos-service");
				t.setDaemon(true);
				return t;
			});

	private DAOGenerico<EstadoNFe> daoNotas;

	private MonitorarBoletosService() {
	}

	public static MonitorarBoletosService getInstance() {
		return INSTANCE;
	}

	/**
	 * Synchronized so only the first call stores the DAO and starts fixed-rate polling with no
	 * initial delay; later calls and their DAOs are ignored.
	 */
	public synchronized void iniciar(DAOGenerico<EstadoNFe> dao) {
		if (daoNotas == null) {
			daoNotas = dao;
			scheduler.scheduleAtFixedRate(this, 0, INTERVALO_CHECAGEM_MS,
					TimeUnit.MILLISECONDS);
		}
	}

	public void agendarNota(String idNota, String tpAmb, String xml,
			String cnpjEmitente, String cnpjDestino, Date data,
			String idUsuario) {
		if (daoNotas == null) {
			return;
		}
		// Set.add returns false when the key is already present, so a note found again by a later
		// poll while its task is still waiting gets no duplicate task.
		if (notasMonitoradas.add(buildKey(idNota, tpAmb))) {
			MonitorarBoletosThread tarefa = new MonitorarBoletosThread(idNota,
					tpAmb, xml, cnpjEmitente, cnpjDestino, data, idUsuario,
					this);
			MonitorarBoletosScheduler.getInstance().iniciarMonitoramento(
					tarefa);
		}
	}

	public void notificarConclusao(String idNota, String tpAmb) {
		notasMonitoradas.remove(buildKey(idNota, tpAmb));
	}

	@Override
	public void run() {
		if (daoNotas == null) {
			return;
		}

		try {
			String qry = "select e\n";
			qry += "  from EstadoNFe e\n";
			qry += " where e.gerouBoleto = true\n";
			qry += "   and e.importouBoleto = false\n";

			List<EstadoNFe> notas = daoNotas.criarQuery(qry).getResultList();

			for (EstadoNFe nota : notas) {
				agendarNota(nota.getId(), nota.getAmbiente(),
						nota.getXmlString(), nota.getCnpj(),
						nota.getCnpjDestino(), nota.getDataGerada(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String buildKey(String idNota, String tpAmb) {
		// String.valueOf turns a null id into the text null; for id abc and tpAmb 2 the key is
		// abc|2.
		return new StringBuilder(String.valueOf(idNota)).append("|").append(tpAmb).toString();
	}
}
