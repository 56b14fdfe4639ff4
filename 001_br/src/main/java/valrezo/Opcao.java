package valrezo;

/** Descricao de uma opcao de linha de comando aceita por PegaOpcoes. */
public class Opcao {

	final String nome;
	/** A opcao e seguida de um valor. */
	final boolean comValor;
	/** A opcao tem de ser informada (salvo quando uma opcao isolada e dada). */
	final boolean obrigatoria;
	/** Basta sozinha (ex.: -h): dispensa as obrigatorias. */
	final boolean isolada;
	final String descricao;

	public Opcao(String nome, boolean comValor, boolean obrigatoria, boolean isolada, String descricao) {
		this.nome = nome;
		this.comValor = comValor;
		this.obrigatoria = obrigatoria;
		this.isolada = isolada;
		this.descricao = descricao;
	}
}
