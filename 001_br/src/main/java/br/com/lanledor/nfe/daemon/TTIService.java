/*
 * Serves as the service entry point: windowsService loads the arguments into PropriedadesMain and
 * starts or stops a single static instance. start may first create an RMI registry and then
 * registers either a one-time local manager or a regular manager, depending on properties.
 */
package br.com.lanledor.nfe.daemon;

import br.com.lanledor.nfe.main.IniciarGerenciador;
import br.com.lanledor.nfe.main.IniciarGerenciadorOnce;
import br.com.lanledor.nfe.util.PropriedadesMain;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Date;

public class TTIService {

	private static TTIService service = new TTIService();

	/**
	 * Inicia o servico, ou o para quando o primeiro argumento nao e "start".
	 */
	public static void windowsService(String args[]) {
		System.out.println("Entrou!!");
		PropriedadesMain.processarComandos(args);
		// With no arguments, the command defaults to start.
		String cmd = "start";
		if (args.length > 0) {
			cmd = args[0];
		}

		if ("start".equals(cmd)) {
			service.start();
		} else {
			service.stop();
		}
	}

	public void stop() {
	}

	private boolean stopped = false;

	public void start() {

		this.stopped = false;

		// inicia um rmi registry se a propriedade estiver habilitada
		if (PropriedadesMain.isRmiregistry()) {
			try {
				// Creates the registry inside this JVM on port 1099. If that fails, the process
				// exits with status 1 before any manager is registered.
				LocateRegistry.createRegistry(1099);
				System.out.println("rmiregistry iniciado");				
			} catch (RemoteException e) {
				System.out.println("Nao foi possivel iniciar o rmiregistry");
				System.exit(1);
			}
		}
		

		// instanciar um gerenciador
		if (PropriedadesMain.isLocal()) {
			IniciarGerenciadorOnce i = new IniciarGerenciadorOnce();
			i.registrar();
			System.out.println("Gerenciador Local Iniciado");
		} else {
			IniciarGerenciador i = new IniciarGerenciador();
			i.registrar();
			System.out.println("Gerenciador Iniciado");
		}

		System.out.println("My Service Finished " + new Date());
	}
}
