package br.com.lanledor.nfe.util;

import java.util.concurrent.atomic.AtomicLong;

/** Gera os ids de lote de eventos (idLote: ate 15 digitos), crescentes e unicos no processo. */
public class IDSetManager {

	private static final AtomicLong ultimo = new AtomicLong();

	/** Milissegundos atuais, ou o anterior + 1 quando chamado duas vezes no mesmo milissegundo. */
	public static Long getNexIdSet() {
		return ultimo.updateAndGet(anterior -> Math.max(anterior + 1, System.currentTimeMillis()));
	}
}
