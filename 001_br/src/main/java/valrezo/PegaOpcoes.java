package valrezo;

import java.util.HashMap;

/** Le os argumentos conforme as opcoes permitidas. */
public class PegaOpcoes {

	private final Opcao[] permitidas;

	public PegaOpcoes(Opcao[] permitidas) {
		this.permitidas = permitidas;
	}

	/**
	 * Opcao -> valor ("" para opcoes sem valor). Lanca excecao para opcao desconhecida, valor
	 * ausente ou opcao obrigatoria faltando (exceto quando uma opcao isolada foi dada).
	 */
	public HashMap<String, String> opcoes(String[] args) throws Exception {
		HashMap<String, String> valores = new HashMap<String, String>();
		boolean isolada = false;
		for (int i = 0; i < args.length; i++) {
			Opcao o = procurar(args[i]);
			if (o == null)
				throw new Exception("Opcao desconhecida: " + args[i] + "\n" + help());
			if (o.comValor && i + 1 >= args.length)
				throw new Exception("Falta o valor de " + o.nome);
			valores.put(o.nome, o.comValor ? args[++i] : "");
			isolada |= o.isolada;
		}
		for (Opcao o : permitidas)
			if (o.obrigatoria && !isolada && !valores.containsKey(o.nome))
				throw new Exception("Opcao obrigatoria ausente: " + o.nome + "\n" + help());
		return valores;
	}

	private Opcao procurar(String nome) {
		for (Opcao o : permitidas)
			if (o.nome.equals(nome))
				return o;
		return null;
	}

	public String help() {
		StringBuilder sb = new StringBuilder();
		for (Opcao o : permitidas)
			sb.append(o.descricao).append('\n');
		return sb.toString();
	}
}
