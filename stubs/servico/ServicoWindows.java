package servico;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Stand-in for the Windows service manager running a Java service in the service's own JVM (as
 * procrun's "jvm" mode does): `servico.ServicoWindows <class> <method> [start parameters]` calls
 * the static method with {"start", parameters...}; a line "stop" on the standard input is the stop
 * request: the method is called with {"stop"} and, once it returns, the JVM ends.
 */
public class ServicoWindows {

	public static void main(String[] args) throws Exception {
		Method m = Class.forName(args[0]).getMethod(args[1], String[].class);
		String[] inicio = Arrays.copyOfRange(args, 1, args.length);
		inicio[0] = "start";
		m.invoke(null, (Object) inicio);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String linha; (linha = in.readLine()) != null;) {
			if (linha.trim().equals("stop")) {
				m.invoke(null, (Object) new String[] { "stop" });
				System.exit(0);
			}
		}
	}
}
