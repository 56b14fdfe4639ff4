/*
 * Handles the button of the cancel/inutilization view: a flag fixed at construction picks either
 * cancelling one note by its access key or walking a numeric range of note numbers. Both paths
 * read the view's text fields and send requests through the session's manager proxy with the
 * session's environment and user id. On success they clear the fields, confirm and bring the query
 * view forward; on failure they show an error dialog instead. For the range path, createChave
 * builds each access key from the form fields and appends a check digit from calcularDV.
 */
package br.com.ixdeno.cockpitrap.events;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.ManagerProxy;
import br.com.ixdeno.cockpitrap.util.UIWindows;
import br.com.ixdeno.cockpitrap.views.CancelInutView;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CancelEvent   implements SelectionListener{

	public void widgetDefaultSelected(SelectionEvent e) {
		
		
	}
	
	private CancelInutView view;
	/**
	 * True routes clicks to makeCancel, false to makeInut.
	 */
	private boolean cancel;
	public CancelEvent(CancelInutView v, boolean c)
	{
		view = v;
		cancel = c;
	}
	
	private void makeCancel()
	{
		String keys = view.getKeyXml().getText();
		String just = view.getJust().getText();
		String message = null;
		
		try
		{
			ManagerProxy manager = ClientSession.getInstance().getManagerproxy();
			// The CNPJ sent with the request is taken from the key itself, not from a combo as in
			// makeInut.
			GerenciadorChavesNota chave = new GerenciadorChavesNota(keys);
			manager.cancelarNota(chave.getCnpj(), keys, ClientSession.getInstance().getAmbiente(), just, ClientSession.getInstance().getUser().getId());
			
			// Fields are cleared only after cancelarNota returns without throwing, so a failed
			// request leaves the input in place for correction.
			view.getKeyXml().setText("");
			view.getJust().setText("");
			UIWindows.openMyConfirm(view.getViewSite().getShell(),"Cancelamento", "Requisição enviada com sucesso");
			try
			{
				IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				window.getActivePage().showView("TTICockpit.view.query", "query", IWorkbenchPage.VIEW_ACTIVATE);
			 
			}catch(PartInitException e)
			{
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			message = e.getLocalizedMessage();
			e.printStackTrace();
			// Strips the RemoteException class prefix and the server-thread wrapper text so the
			// dialog shows only the nested server message.
			message = message.replace(RemoteException.class.getCanonicalName()+":", "");
			message = message.replace("RemoteException occurred in server thread; nested exception is:", "");
			UIWindows.openMyError(view.getViewSite().getShell(), "Cancelamento", "Problemas no cancelamento:"+message);
		}
	}
	
	
	
	private void makeInut() {
		String uf = view.getUf().getText();
		String ano = view.getAno().getText();
		String serie = view.getSerie().getText();
		String nI = view.getnInicial().getText();
		String nF = view.getnFinal().getText();
		String just = view.getJustinut().getText();
		String cnpj = view.getCnpjcombo().getItem(view.getCnpjcombo().getSelectionIndex());
		// Combo items have the form "cnpj: name", as built in LoginEvent, so only the trimmed part
		// before the first colon is kept.
		cnpj= cnpj.split(":")[0];
		cnpj = cnpj.trim();
		
		GerenciadorInterface manager = null;
		try {
			manager = ClientSession.getInstance().getManagerproxy();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		String message = null;
		try
		{
			int n1 = Integer.parseInt(nI);
			int n2 = Integer.parseInt(nF);
			
			for(int i=n1; i<=n2;i++)
			{
				// Each number gets its own try, so a failed request is printed and the loop moves
				// on, and the confirmation still appears afterwards. If the start is greater than
				// the end, no request is sent, but the fields are cleared and confirmed all the
				// same.
				try {
					String chave = createChave(uf, ano, cnpj, serie, ""+i);
					manager.cancelarNota(cnpj, chave, ClientSession.getInstance().getAmbiente(), just, ClientSession.getInstance().getUser().getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			view.getUf().setText("");
			view.getAno().setText("");
			view.getSerie().setText("");
			view.getnInicial().setText("");
			view.getnFinal().setText("");
			view.getJustinut().setText("");
			view.getCnpjcombo().select(0);
			
			UIWindows.openMyConfirm(view.getViewSite().getShell(),"Inutilizacao", "Requisição enviada com sucesso");
			try
			{
				IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			    window.getActivePage().showView("TTICockpit.view.query", "query", IWorkbenchPage.VIEW_ACTIVATE);
				
				
			}catch(PartInitException e)
			{
				e.printStackTrace();
			}
			
			
		}
		catch(Exception e)
		{
			message = e.getLocalizedMessage();
			e.printStackTrace();
			UIWindows.openMyError(view.getViewSite().getShell(), "Inutilizacao", "Problemas no inutilizacao:"+message);
		}
	}
	
	
	
	
private SimpleDateFormat df = new SimpleDateFormat("yyMM");
	
	/**
	 * Returns the integer value of serie left-padded with zeros to len characters, e.g. "7" with 3
	 * gives "007". Longer values are not cut, and text that is not an integer yields "".
	 */
	private String fillZeros(String serie, int len)
	{
		Integer i=null;
		try
		{
			i = Integer.parseInt(serie);
		}
		catch(Exception e)
		{
			return "";
		}
		String str = i.toString();
		int size = len - str.length();
		for(int ii=0;ii<size;ii++)
			str = "0"+str;
		return str;
	}
	
	public String createChave(String estado, String ano_mes, String cnpj, String serie, String numero)
	{
		String modo = "55";
		serie = fillZeros(serie,3);
		numero = fillZeros(numero,9);
		String cnf = "100000001";
		// Key layout: state, year text, CNPJ, fixed model value, 3-digit series, 9-digit number,
		// fixed code, then one check digit; series "1" and number "42" become "001" and
		// "000000042".
		String chave = estado+ano_mes+cnpj+modo+serie+numero+cnf;
		String dv = calcularDV(chave);
		chave+=dv;
		return chave;
	}
	
	// modulo 11 check digit, weights 2..9 from right to left
	private String calcularDV(String chave) {
		// Example "12": 2*2 + 1*3 = 7, remainder 7, digit 11-7 = 4. Remainders 0 and 1 both give
		// 0, so the result is always one digit, and any non-digit character makes parseInt throw.
		int multiplicacao = 2, soma = 0, resultado = 0, dv = 0;
		for (int j = chave.length() - 1; j >= 0; j--) {
			String k = chave.substring(j, j + 1);
			int num = Integer.parseInt(k);
			soma += (multiplicacao * num);
			if (multiplicacao > 8)
				multiplicacao = 2;
			else
				multiplicacao++;
		}
		resultado = soma - ((soma / 11) * 11);
		dv = (resultado == 0 || resultado == 1) ? 0 : 11 - resultado;
		return "" + dv;
	}

	/**
	 * Dispatches on the flag given to the constructor.
	 */
	public void widgetSelected(SelectionEvent e) {
		if(cancel)
			makeCancel();
		else
			makeInut();
	}
}
