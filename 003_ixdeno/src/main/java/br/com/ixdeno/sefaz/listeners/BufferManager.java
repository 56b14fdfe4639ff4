/*
 * Looks up notes through the session's manager proxy and narrows them on the client side.
 * getInstance lazily builds the single instance and fetches the proxy once. findElements turns
 * empty filter strings into null and parses the number range and series into ints, where -1 means
 * unset. It passes the string filters and the session environment to obterNotas, then keeps notes
 * by destination CNPJ, by series and by number range, with the series and number read from each
 * note's key.
 */
package br.com.ixdeno.sefaz.listeners;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.ManagerProxy;

import java.util.Date;
import java.util.Vector;

public class BufferManager {

	/**
	 * Stays null until the first getInstance call.
	 */
	private static BufferManager INSTANCE = null;
	/**
	 * Stays null if initialize failed. The call in findElements then throws into its outer catch,
	 * which returns null.
	 */
	private ManagerProxy manager;

	/**
	 * Singleton pattern
	 */
	public static BufferManager getInstance() {
		// initialize runs only on this first creation, so the proxy is fetched once and never
		// refreshed.
		if (INSTANCE == null) {
			INSTANCE = new BufferManager();
			INSTANCE.initialize();
		}
		return INSTANCE;
	}

	public void initialize() {
		try {
			manager = ClientSession.getInstance().getManagerproxy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Vector<EstadoNFe> findElements(Vector<String> cnpjs, String cnpjdest, String serie, String n1, String n2, Date d1, Date d2) {

		// Regulariza para ser nulo se a string for vazia
		if (serie != null && serie.isEmpty())
			serie = null;
		if (n1 != null && n1.isEmpty())
			n1 = null;
		if (n2 != null && n2.isEmpty())
			n2 = null;

		/**
		 * Para os extremos o -1 significa que está ilimitado
		 */
		int numInicio = -1;
		// A value that does not parse stays -1 and so bounds nothing. For example, n1 "12a" logs a
		// message but is still sent as a string to obterNotas.
		if (n1 != null && !n1.isEmpty()) {
			try {
				numInicio = Integer.parseInt(n1);
			} catch (Exception ex) {
				System.out.println("Parsing problem:" + n1);
			}
		}
		int numFim = -1;
		if (n2 != null && !n2.isEmpty()) {
			try {
				numFim = Integer.parseInt(n2);
			} catch (Exception ex) {
				System.out.println("Parsing problem:" + n2);
			}
		}

		int serieInt = -1;
		if (serie != null && !serie.isEmpty()) {
			try {
				serieInt = Integer.parseInt(serie);
			} catch (Exception ex) {
				System.out.println("Parsing problem:" + serie);
			}
		}

		Vector<EstadoNFe> listnotas;
		try {
			listnotas = manager.obterNotas(ClientSession.getInstance().getAmbiente(), cnpjs, serie, n1, n2, d1, d2);
			try {
				// The local range filter needs both ends. With n1 "10" and n2 empty, numFim stays
				// -1 and only the CNPJ and series filters apply.
				if (numInicio != -1 && numFim != -1) {
					Vector<EstadoNFe> withnumber = new Vector<EstadoNFe>();
					for (EstadoNFe nfe : listnotas) {
						if (nfe.getCnpjDestino() != null && !"Todos".equals(cnpjdest) && nfe.getCnpjDestino().indexOf(cnpjdest) < 0) {
							continue;
						}
						GerenciadorChavesNota chave = null;
						try {
							// The series and number come from parsing the note's id. A key that
							// fails to parse is logged, and only that note is skipped.
							chave = new GerenciadorChavesNota(nfe.getId());
							if (chave == null) {
								continue;
							}

							int numeroNota = Integer.parseInt(chave.getNumeroNota());
							int serieNota = Integer.parseInt(chave.getSerie());

							// Both ends are inclusive: with n1 "10" and n2 "20", notes numbered 10
							// through 20 pass.
							if (numInicio <= numeroNota && numeroNota <= numFim) {

								// A series of -1 means no series filter. Otherwise the match is
								// numeric, so a series of "01" matches key series 1.
								if (serieInt != -1) {
									if (serieNota == serieInt)
										withnumber.add(nfe);
									continue;
								} else {
									withnumber.add(nfe);
								}
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					return withnumber;
				}else {
					Vector<EstadoNFe> withnumber = new Vector<EstadoNFe>();
					for (EstadoNFe nfe : listnotas) {
						if (nfe.getCnpjDestino() != null && !"Todos".equals(cnpjdest) && nfe.getCnpjDestino().indexOf(cnpjdest) < 0) {
							continue;
						}
						GerenciadorChavesNota chave = null;
						try {
							chave = new GerenciadorChavesNota(nfe.getId());
							if (chave == null) {
								continue;
							}
							int serieNota = Integer.parseInt(chave.getSerie());
							if (serieInt != -1) {
								if (serieNota == serieInt)
									withnumber.add(nfe);
								continue;
							} else {
								withnumber.add(nfe);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					return withnumber;
				}

			} catch (Exception extindo) {
				extindo.printStackTrace();
				// If the filtering itself throws, the server's list is returned as received.
				return listnotas;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failed remote call, or a missing proxy, yields null rather than an empty vector,
			// so callers must check for it.
			return null;
		}
	}

}
