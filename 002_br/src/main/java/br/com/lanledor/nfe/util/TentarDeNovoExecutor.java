package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Periodicamente pede ao gerenciador que reconsulte e reenvie as notas pendentes (enviadas e nao
 * autorizadas, ou ainda nao enviadas) de cada CNPJ registrado.
 */
public class TentarDeNovoExecutor {

	private static final long INTERVALO_MINUTOS = 30;
	private static ScheduledExecutorService executor;

	public static synchronized void init() {
		if (executor != null)
			return;
		executor = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "TentarDeNovoExecutor");
			t.setDaemon(true);
			return t;
		});
		executor.scheduleWithFixedDelay(TentarDeNovoExecutor::tentar, INTERVALO_MINUTOS,
				INTERVALO_MINUTOS, TimeUnit.MINUTES);
	}

	private static void tentar() {
		GerenciadorInterface ger = GerenciadorProxy.getGerenciador();
		if (ger == null)
			return;
		for (String cnpj : ConfiguracaoSys.obterCNPJsRegistrados()) {
			try {
				ger.tentarEnvioNotas(cnpj, ConfiguracaoSys.getTipoAmbiente(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
