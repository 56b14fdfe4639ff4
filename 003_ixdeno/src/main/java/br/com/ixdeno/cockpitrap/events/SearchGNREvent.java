/*
 * Runs a GNRE search for the ImpressaoDANFEGNREView when its control is selected. widgetSelected
 * collects the CNPJ, number range, series, dates, status and UF from the view. It builds a fresh
 * GNRETableContentProvider, fills it through fillData, and only then installs it on the viewer and
 * refreshes, so each search replaces the previous provider. Dates come from convertData, whose
 * floor flag picks the start or end bound, and the status vector comes from convertToString.
 */
package br.com.ixdeno.cockpitrap.events;

import br.com.lanledor.nfe.persistence.GNRE.ESTADO_GNRE;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.table.GNRETableContentProvider;
import br.com.ixdeno.cockpitrap.views.ImpressaoDANFEGNREView;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;

public class SearchGNREvent implements SelectionListener
{
    private ImpressaoDANFEGNREView view;

    public SearchGNREvent(ImpressaoDANFEGNREView view)
    {
        this.view = view;
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {

    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        int pos = view.getCnpj().getSelectionIndex();
        String cnpj = view.getCnpj().getItem(pos).trim();

        String nInicial = view.getnInicial().getText().trim();
        String nFim = view.getnFinal().getText().trim();

        // The start is midnight of the picked start day, and the end is 23:00 of the day after the
        // picked end day, as convertData builds them.
        Date dInicio = convertData(view.getdInicio(), true);
        Date dFim = convertData(view.getdFim(), false);
        boolean hoje = view.getrHoje().getSelection();
        boolean periodo = view.getrPeriodo().getSelection();

        // With "today" selected the pickers are ignored, and the range runs from now to midnight
        // of tomorrow.
        if (hoje)
        {
            dInicio = Calendar.getInstance().getTime();
            dFim = new Date(dInicio.getYear(), dInicio.getMonth(), dInicio.getDate() + 1);
        }

        int i = -1;
        if (!nInicial.isEmpty())
            try
            {
                i = Integer.parseInt(nInicial);
            }
            catch (Exception ex)
            {
                System.out.println("Parsing problem:" + nInicial);
            }

        int f = -1;
        if (!nFim.isEmpty())
            try
            {
                f = Integer.parseInt(nFim);
            }
            catch (Exception ex)
            {
                System.out.println("Parsing problem:" + nFim);
            }

        Vector<String> cnpjv = new Vector<String>();


        if (cnpj.equals("Todos"))
        {
            String[] cnpjs = ClientSession.getInstance().getUser().getPerfil().getCnpjs();
            for (String c : cnpjs)
            {
                cnpjv.add(c);
            }
        }
        else
        {
            String[] parts = cnpj.split(":");
            if (parts.length >= 2)
            {
                cnpj = parts[0];
                cnpjv.add(cnpj);
            }
        }

        TableViewer table = view.getTableviewer();

        Vector<ESTADO_GNRE> estados = convertToString(view.getStatus());

        Vector<String> ufs = null;
        String ufselect = view.getListaufs().getItem(view.getListaufs().getSelectionIndex());
        if(!"Todos".equals(ufselect)){
        	ufs = new Vector<>();
        	ufs.add(ufselect);
        }
        GNRETableContentProvider provider = new GNRETableContentProvider();
        
        // fillData runs before setContentProvider, so the viewer receives a provider that already
        // holds the results.
        provider.fillData(cnpjv, view.getSerie().getText(), nInicial, nFim, dInicio, dFim, estados, ufs);
        table.setContentProvider(provider);
        table.refresh();
    }

    /**
     * Gives the same bounds as the NF-e search: floor gives midnight of the picked day, otherwise
     * 23:00 of the following day. The year is shifted by 1900 for java.util.Date.
     */
    private Date convertData(DateTime date, boolean floor)
    {
        Date d1 = null;
        if (floor)
        {
            d1 = new Date(date.getYear() - 1900, date.getMonth(), date.getDay());
            d1.setHours(0);
        }
        else
        {
            d1 = new Date(date.getYear() - 1900, date.getMonth(), date.getDay() + 1);
            d1.setHours(23);
        }
        return d1;
    }

    /**
     * Index 0 returns null, 1 to 3 return one status each, and any other index returns an empty
     * vector.
     */
    private Vector<ESTADO_GNRE> convertToString(Combo statusc)
    {
        Vector<ESTADO_GNRE> status = new Vector<ESTADO_GNRE>();
        switch (statusc.getSelectionIndex())
        {
            case 0:
                status = null;
                break;
            case 1:
                status.add(ESTADO_GNRE.SEM_PDF);
                break;
            case 2:
                status.add(ESTADO_GNRE.COMPLETO);
                break;
            case 3:
                status.add(ESTADO_GNRE.NAO_IMPRESSO);
                break;
        }
        return status;
    }


    private Vector<MODO_OP> convertToStringModo(Combo modocomb)
    {
        Vector<MODO_OP> modos = new Vector<MODO_OP>();
        switch (modocomb.getSelectionIndex())
        {
            case 0:
                modos = null;
                break;
            case 1:
                modos.add(MODO_OP.NORMAL);
                break;
            case 2:
                modos.add(MODO_OP.CONTINGENCIA);
                break;
            case 3:
                modos.add(MODO_OP.CONTINGENCIA_DPEC);
                break;
            case 4:
                modos.add(MODO_OP.CONTINGENCIA_SCAN);
                break;
        }
        return modos;
    }
}
