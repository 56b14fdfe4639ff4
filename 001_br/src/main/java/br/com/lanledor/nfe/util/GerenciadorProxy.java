/*
 * Static gateway through which the program reports note, lot, event and printing changes to one
 * shared GerenciadorInterface. setGerenciador must be called before any other method, since each
 * one dereferences the static field. The notification methods print a RemoteException and return,
 * so their callers never see remote failures; enviarMensagemXML instead propagates every
 * exception.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;

import java.rmi.RemoteException;
import java.util.Hashtable;

public class GerenciadorProxy {
	/**
	 * Public and static, so it can be assigned directly or through setGerenciador, and every
	 * caller in the process shares it.
	 */
	public static GerenciadorInterface gerenciador;
	
	public static void notificarNota(EstadoNFe nota){
		try {
			gerenciador.atualizarNota(nota);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void notificarNotaConector(EstadoNFe nota){
		try {
			gerenciador.notificarNotaConector(nota);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void notificarEventoCCe(String chave, String response){
		try {
			gerenciador.notificarEventoCCe(chave, response);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void notificarLote(EstadoLote lote){
		try {
			gerenciador.atualizarLote(lote);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void notificarCaidaServicos(){
	}
	
	/**
	 * Cuts from the first <NFref> to the first </NFref>, tags included, and replace then removes
	 * every occurrence of that exact text; e.g. "<a><NFref>x</NFref></a>" becomes "<a></a>". If
	 * either tag is missing the XML is sent unchanged.
	 */
	public static void notificarImpressao(String idNota, String estado, String xml, Hashtable<String, String> prop){
		int pos1 = xml.indexOf("<NFref>");
		int pos2 = xml.indexOf("</NFref>");
		if(pos1 != -1 && pos2 != -1){
			String nfref = xml.substring(pos1, pos2 + "</NFref>".length());
			xml = xml.replace(nfref, "");
		}
		
		try {
			gerenciador.imprimir(idNota, estado, xml, prop);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The UF travels to the manager as the single entry of a property table under the key "UF".
	 */
	public static String enviarMensagemXML(String idServico, String cnpj, String cabecalho, String xml, String UF, String idUsuario) throws Exception{
		Hashtable<String, String> prop = new Hashtable<String, String>();
		prop.put("UF", UF);
		return gerenciador.enviarMensagemXML(idServico, cnpj, cabecalho, xml, prop, idUsuario);
	}

	public static GerenciadorInterface getGerenciador() {
		return gerenciador;
	}

	public static void setGerenciador(GerenciadorInterface gerenciador) {
		GerenciadorProxy.gerenciador = gerenciador;
	}
}
