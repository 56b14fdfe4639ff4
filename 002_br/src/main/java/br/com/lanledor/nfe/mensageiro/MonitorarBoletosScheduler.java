package br.com.lanledor.nfe.mensageiro;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide scheduler shared by every MonitorarBoletosThread; tasks reschedule themselves here
 * rather than looping.
 */
public class MonitorarBoletosScheduler {

	private static final MonitorarBoletosScheduler INSTANCE = new MonitorarBoletosScheduler();

	private final ScheduledExecutorService executor;

	private MonitorarBoletosScheduler() {
		final AtomicInteger count = new AtomicInteger(1);
		// Pool size is half the processors but at least 2, e.g. 8 cores gives 4 threads and 2
		// cores gives 2.
		this.executor = Executors.newScheduledThreadPool(Math.max(2, Runtime
				.getRuntime().availableProcessors() / 2), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, new StringBuilder(
						"monitorar-boletos-").append(count.getAndIncrement())
						.toString());
				// Daemon threads, so pending checks never keep the JVM alive at shutdown.
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static MonitorarBoletosScheduler getInstance() {
		return INSTANCE;
	}

	/**
	 * Inicia uma tarefa imediatamente.
	 */
	public void iniciarMonitoramento(MonitorarBoletosThread tarefa) {
		// Delay 0 runs the first check as soon as a pool thread is free.
		agendar(tarefa, 0L);
	}

	/**
	 * Agenda uma tarefa para execução futura (ou reprogramada).
	 *
	 * @param tarefa
	 *            Tarefa a ser executada.
	 * @param delayMillis
	 *            Tempo de espera antes da próxima execução.
	 */
	public void agendar(MonitorarBoletosThread tarefa, long delayMillis) {
		// One-shot schedule; a task that wants to run again must call this again.
		executor.schedule(tarefa, delayMillis, TimeUnit.MILLISECONDS);
	}

}
