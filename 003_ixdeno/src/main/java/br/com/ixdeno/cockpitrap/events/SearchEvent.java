/*
 * Runs an NF-e search when its SWT control is selected. widgetSelected reads the CNPJ, recipient,
 * number, series, date, state and mode filters from the QueryView, turns them into vectors and
 * dates, and passes them to the table's TableContentProvider through fillData. The provider is
 * reused if the viewer already has one, and the viewer is refreshed afterwards. The number of rows
 * found goes to the view's label. The resulting vector is kept so that estadoNFeInTable can return
 * what the last search loaded; it returns null before the first search.
 */
package br.com.ixdeno.cockpitrap.events;

import br.com.lanledor.nfe.persistence.Empresa;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.table.TableContentProvider;
import br.com.ixdeno.cockpitrap.views.QueryView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;

public class SearchEvent implements SelectionListener
{
    private QueryView view;

    public SearchEvent(QueryView view)
    {
        this.view = view;

    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {

    }

    private SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Builds one bound of a picked day. java.util.Date counts years from 1900, and it counts
     * months from zero as SWT DateTime does, so only the year is shifted. With floor set, the
     * result is midnight of the picked day. Without it, the day is moved forward by one and the
     * hour set to 23, so a picked day D yields 23:00 on D+1. The Date constructor rolls an
     * overflowing day into the next month.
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

    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    private String convertDataString(DateTime date, boolean floor)
    {
        Date dateconv = convertData(date, floor);
        if (dateconv != null)
            return sdf.format(dateconv);
        return null;
    }

    private Date convertDate(DateTime date, boolean floor)
    {
        Date dateconv = convertData(date, floor);
        return dateconv;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // getItem throws when nothing is selected (index -1), so the CNPJ combo must have a
        // selection.
        int pos = view.getCnpj().getSelectionIndex();
        String cnpj = view.getCnpj().getItem(pos).trim();

        String cnpjdest = "";
        // Only an Empresa element supplies a recipient CNPJ; any other selection leaves cnpjdest
        // empty.
        StructuredSelection sel = (StructuredSelection) view.getComboDest().getSelection();
        Object data = sel.getFirstElement();

        if (data instanceof Empresa)
        {
            Empresa emp = (Empresa) data;
            cnpjdest = emp.getCnpj();
        }

        String nInicial = view.getnInicial().getText().trim();
        String nFim = view.getnFinal().getText().trim();
        String serie = view.getSerie().getText();

        Date dInicio = convertData(view.getdInicio(), true);
        Date dFim = convertData(view.getdFim(), false);
        boolean hoje = view.getrHoje().getSelection();
        boolean periodo = view.getrPeriodo().getSelection();

        // The "today" radio overrides both pickers: the start is the current moment and the end is
        // midnight of the next day. getYear is already 1900-based here, so no offset is
        // subtracted.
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

        Vector<ESTADO_NFE> estados = convertToString(view.getEstado());
        // Index 9 has no case in convertToString, so it yields an empty state vector with iscce
        // set true, and fillData receives that flag in place of a state list.
        boolean iscce = view.getEstado().getSelectionIndex() == 9;

        Vector<MODO_OP> modos = convertToStringModo(view.getModocomb());

        TableContentProvider provider = (TableContentProvider) table.getContentProvider();
        // A viewer without a provider gets a new one. Later searches reuse it and call fillData on
        // it again.
        if (provider == null)
        {
            provider = new TableContentProvider();
            table.setContentProvider(provider);
        }

        provider.fillData(cnpjv, cnpjdest, serie, nInicial, nFim, dInicio, dFim, estados, modos, iscce);
        table.refresh();
        view.getLbl_quantidade().setText(provider.getData().size() + " notas encontradas    ");
        // Kept so that estadoNFeInTable can hand out the rows of the last search.
        this.lastdata = provider.getData();
    }

    private Vector<EstadoNFe> lastdata;

    public Vector<EstadoNFe> estadoNFeInTable()
    {
        return this.lastdata;
    }

    /**
     * Maps the mode combo index to a single mode. Index 0 returns null, 1 to 6 a one-element
     * vector, and any other index, including -1, an empty vector.
     */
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
            case 5:
                modos.add(MODO_OP.SVC_AN);
                break;
            case 6:
            	modos.add(MODO_OP.SVC_RS);
        }
        return modos;
    }

    /**
     * Maps the state combo index to the group of NF-e states it selects; for example, index 1
     * gives four states, from TENTANDO_ENVIO through DPEC_ENVIADO. Index 0 returns null, while 9
     * and any unlisted index return an empty vector, so callers get three distinct kinds of
     * result.
     */
    private Vector<ESTADO_NFE> convertToString(Combo estado)
    {
        Vector<ESTADO_NFE> list = new Vector<ESTADO_NFE>();
        switch (estado.getSelectionIndex())
        {
            case 0:
                list = null;
                break;
            case 1:
                list.add(ESTADO_NFE.TENTANDO_ENVIO);
                list.add(ESTADO_NFE.GERADA);
                list.add(ESTADO_NFE.ERRO_ENVIO);
                list.add(ESTADO_NFE.DPEC_ENVIADO);
                break;
            case 2:
                list.add(ESTADO_NFE.ENVIADA);
                list.add(ESTADO_NFE.TEMPO_PROCESSAMENTO_LIMITE);
                break;
            case 3:
                list.add(ESTADO_NFE.AUTORIZADA);
                break;
            case 4:
                list.add(ESTADO_NFE.REJEITADA);
                list.add(ESTADO_NFE.ERRO);
                break;
            case 5:
                list.add(ESTADO_NFE.CANCELADA);
                break;
            case 6:
                list.add(ESTADO_NFE.INUTILIZADA);
                break;
            case 7:
                list.add(ESTADO_NFE.ERRO_VALIDACAO);
                list.add(ESTADO_NFE.ERRO_ESQUEMA);
                list.add(ESTADO_NFE.ERRO_ESQUEMA_LOTE);
                break;
            case 8:
                list.add(ESTADO_NFE.ERRO_INUTILIZACAO);
                list.add(ESTADO_NFE.ERRO_CANCELAMENTO);
                break;
            case 10:
                list.add(ESTADO_NFE.MINI_DANFE);
                break;
            case 11:
                list.add(ESTADO_NFE.USO_DENEGADO);
                break;
        }
        return list;
    }
}
