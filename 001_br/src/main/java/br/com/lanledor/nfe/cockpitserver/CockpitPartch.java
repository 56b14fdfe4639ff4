/*
 * Serves the cockpit's queries for NF-e states and notifications from the database. obterNotas
 * first runs a native SQL query bounded by generation dates, keeps rows whose CNPJ is in the given
 * list and turns each row into an EstadoNFe. It then narrows the result by series and by an
 * inclusive note-number range, both read from the note id through GerenciadorChavesNota.
 * Notifications are read and saved through one shared DAO over Notificacao.
 */
package br.com.lanledor.nfe.cockpitserver;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.persistence.Notificacao;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Query;

public class CockpitPartch extends CockpitServer
{

    /**
     * Shared by obterNotificacoes and salvarNot; it is created once per instance.
     */
    private DAOGenerico<Notificacao> daoNot = new DAOGenerico( Notificacao.class );


    /**
     * Returns the EstadoNFe rows generated between d1 and d2 whose CNPJ is in cnpjs. A null d1
     * starts the range at 2009-01-01, and a null d2 leaves it open at the top. The CNPJ filter
     * runs in Java after the query, so every row in the date range is fetched first.
     */
    private List<EstadoNFe> obterNotasSQL( Date d1, Date d2, Vector<String> cnpjs )
    {
        SimpleDateFormat sf = new SimpleDateFormat( "yyyy-MM-dd" );
        DAOGenerico<EstadoNFe> dao = new DAOGenerico( EstadoNFe.class );

        String sql = null;
        if( d1 == null )
        {
            try
            {
                // The literal matches the pattern, so parsing it succeeds.
                d1 = sf.parse( "2009-01-01" );
            }
            catch( ParseException e )
            {
                e.printStackTrace();
            }
        }
        if( d2 != null )
        {
            // Dates are written into the statement as yyyy-MM-dd text; for example, d1 =
            // 2010-03-05 gives dataGerada >= '2010-03-05'. The newest notes come first.
            sql = "select id,dataGerada, dataEnviada, dataAutorizada, dataAtualizada, cnpj, modoOperacao, estado,estadoNFe,protocolo, motivoErro from ESTADONFE where dataGerada >= '" + sf.format( d1 ).toUpperCase() + "' and dataGerada <= '" + sf.format( d2 ).toUpperCase() + "' order by dataGerada DESC";
        }
        else
        {
            sql = "select id,dataGerada, dataEnviada, dataAutorizada, dataAtualizada, cnpj, modoOperacao, estado,estadoNFe,protocolo, motivoErro from ESTADONFE where dataGerada >= '" + sf.format( d1 ).toUpperCase() + "' order by dataGerada DESC";
        }

        Query q = dao.filter( sql );
        System.out.println( "Quering!!!:" + sql );
        List o = q.getResultList();

        System.out.println( "Result set size:" + o.size() );
        List<EstadoNFe> nfes = new Vector();
        // Each row is cast to a Vector in select-list order: 0 id, 1-4 the four dates, 5 cnpj, 6
        // modoOperacao, 7 estado, 8 estadoNFe, 9 protocolo, 10 motivoErro.
        for( Object object : o )
        {
            Vector v = (Vector) object;
            String cnpj = v.get( 5 ).toString();
            if( cnpjs.contains( cnpj ) )
            {
                EstadoNFe ent = new EstadoNFe();
                String id = v.get( 0 ).toString();
                Date dataGerada = null;
                // Each nullable column is checked before use, so a null column leaves the matching
                // property null instead of throwing.
                if( ( v.get( 1 ) ) != null )
                {
                    dataGerada = (Date) v.get( 1 );
                }
                Date dateEnviada = null;
                if( ( v.get( 2 ) ) != null )
                {
                    dateEnviada = (Date) v.get( 2 );
                }
                Date dataAuto = null;
                if( ( v.get( 3 ) ) != null )
                {
                    dataAuto = (Date) v.get( 3 );
                }
                Date dataAct = null;
                if( ( v.get( 4 ) ) != null )
                {
                    dataAct = (Date) v.get( 4 );
                }
                MODO_OP mod = null;
                if( ( v.get( 6 ) ) != null )
                {
                    // Numeric codes are read from their text form and mapped through getModo and
                    // getEstado; an unknown code also yields null.
                    mod = this.getModo( Integer.parseInt( v.get( 6 ).toString() ) );
                }

                ESTADO_NFE estado = null;
                if( ( v.get( 7 ) ) != null )
                {
                    estado = this.getEstado( Integer.parseInt( v.get( 7 ).toString() ) );
                }

                Long estadoNFe = null;
                if( ( v.get( 8 ) ) != null )
                {
                    estadoNFe = new Long( Long.parseLong( v.get( 8 ).toString() ) );
                }

                String protocolo = null;
                if( ( v.get( 9 ) ) != null )
                {
                    protocolo = v.get( 9 ).toString();
                }

                String motivo = null;
                if( ( v.get( 10 ) ) != null )
                {
                    motivo = v.get( 10 ).toString();
                }

                ent.setId( id );
                ent.setDataGerada( dataGerada );
                ent.setDataEnviada( dateEnviada );
                ent.setDataAutorizada( dataAuto );
                ent.setModoOperacao( mod );
                ent.setEstado( estado );
                ent.setEstadoNFe( estadoNFe );
                ent.setProtocolo( protocolo );
                ent.setMotivoErro( motivo );
                ent.setCnpj( cnpj );
                ent.setDataActualizada( dataAct );

                nfes.add( ent );

            }
        }

        return nfes;
    }


    /**
     * Maps the stored modoOperacao code 0-4 to a MODO_OP constant; for example, 2 gives
     * CONTINGENCIA_SCAN. Any other code returns null, which leaves the mode null on the entity.
     */
    private MODO_OP getModo( int n )
    {
        switch( n )
        {
            case 0:
                return MODO_OP.CONTINGENCIA;
            case 1:
                return MODO_OP.NORMAL;
            case 2:
                return MODO_OP.CONTINGENCIA_SCAN;
            case 3:
                return MODO_OP.LASER;
            case 4:
                return MODO_OP.CONTINGENCIA_DPEC;
            default:
                return null;
        }
    }


    /**
     * Maps the stored estado code 0-27 to an ESTADO_NFE constant; for example, 2 gives AUTORIZADA
     * and 9 gives CANCELADA. Codes outside that range return null.
     */
    private ESTADO_NFE getEstado( int n )
    {
        switch( n )
        {
            case 0:
                return ESTADO_NFE.USO_DENEGADO;
            case 1:
                return ESTADO_NFE.REJEITADA;
            case 2:
                return ESTADO_NFE.AUTORIZADA;
            case 3:
                return ESTADO_NFE.GERADA;
            case 4:
                return ESTADO_NFE.ASSINADA;
            case 5:
                return ESTADO_NFE.ENVIADA;
            case 6:
                return ESTADO_NFE.ERRO_VALIDACAO;
            case 7:
                return ESTADO_NFE.IMPRESSA_NORMAL;
            case 8:
                return ESTADO_NFE.IMPRESSA_CONT;
            case 9:
                return ESTADO_NFE.CANCELADA;
            case 10:
                return ESTADO_NFE.INUTILIZADA;
            case 11:
                return ESTADO_NFE.TENTANDO_ENVIO;
            case 12:
                return ESTADO_NFE.ERRO_ENVIO;
            case 13:
                return ESTADO_NFE.RESULTADO_SEFAZ;
            case 14:
                return ESTADO_NFE.ERRO;
            case 15:
                return ESTADO_NFE.PEDIDO_CANCELAMENTO;
            case 16:
                return ESTADO_NFE.ERRO_ESQUEMA;
            case 17:
                return ESTADO_NFE.TEMPO_PROCESSAMENTO_LIMITE;
            case 18:
                return ESTADO_NFE.ERRO_ESQUEMA_LOTE;
            case 19:
                return ESTADO_NFE.ERRO_CANCELAMENTO;
            case 20:
                return ESTADO_NFE.ERRO_INUTILIZACAO;
            case 21:
                return ESTADO_NFE.ERRO_IMPRESSAO;
            case 22:
                return ESTADO_NFE.IMPRESSA_LASER;
            case 23:
                return ESTADO_NFE.CANCELADA_CONTINGENCIA;
            case 24:
                return ESTADO_NFE.ERRO_XML_SEFAZ;
            case 25:
                return ESTADO_NFE.CANCELAR_SAIDA_CONTINGENCIA;
            case 26:
                return ESTADO_NFE.DPEC_ENVIADO;
            case 27:
                return ESTADO_NFE.PROBLEMAS_DPEC_ENVIADO;
            default:
                return null;
        }
    }


    /**
     * Applies the filters in order: date range and CNPJ through obterNotasSQL, then series, then
     * note numbers. A null serie skips the series filter. The number filter runs only when both n1
     * and n2 are given, so a single bound on its own is ignored.
     */
    @Override
    public Vector<EstadoNFe> obterNotas( Vector<String> cnpjs, String serie,
                                         String n1, String n2, Date d1, Date d2 ) throws RemoteException
    {
        List<EstadoNFe> notasData = this.obterNotasSQL( d1, d2, cnpjs );
        Vector<EstadoNFe> novasSerie = new Vector();
        Vector<EstadoNFe> novasNSs = new Vector();
        // With no series given, the list is copied into a Vector so the method can return it.
        if( serie == null )
        {
            for( EstadoNFe estado : notasData )
            {
                novasSerie.add( estado );
            }
        }
        else
        {
            novasSerie = this.obterSerie( notasData, serie );
        }
        if( n1 != null && n2 != null )
        {
            novasNSs = this.obterNumerosNotas( novasSerie, n1, n2 );
        }
        else
        {
            novasNSs = novasSerie;
        }
        return novasNSs;
    }


    /**
     * Keeps notes whose series, taken from the id by GerenciadorChavesNota, equals serie once both
     * sides are trimmed; for example, "1 " matches "1".
     */
    private Vector<EstadoNFe> obterSerie( List<EstadoNFe> notas, String serie )
    {
        Vector<EstadoNFe> novas = new Vector();
        for( EstadoNFe nota : notas )
        {
            GerenciadorChavesNota chave = new GerenciadorChavesNota( nota.getId() );
            if( chave.getSerie().trim().equals( serie.trim() ) )
            {
                novas.add( nota );
            }
        }
        return novas;
    }


    /**
     * Keeps notes whose number, parsed from the id, lies in the inclusive range n1..n2; for
     * example, n1 "10" and n2 "20" keep 10, 15 and 20. n1, n2 and each note number must be decimal
     * text, or Long.parseLong throws NumberFormatException. If n1 is greater than n2, nothing is
     * kept.
     */
    private Vector<EstadoNFe> obterNumerosNotas( List<EstadoNFe> notas, String n1, String n2 )
    {
        Long l1 = Long.parseLong( n1 );
        Long l2 = Long.parseLong( n2 );
        Vector<EstadoNFe> novas = new Vector();
        for( EstadoNFe nota : notas )
        {
            GerenciadorChavesNota chave = new GerenciadorChavesNota( nota.getId() );
            Long l = Long.parseLong( chave.getNumeroNota() );
            if( l1 <= l && l <= l2 )
            {
                novas.add( nota );
            }
        }
        return novas;
    }


    @Override
    public List<Notificacao> obterNotificacoes( Date d1, Date d2 )
    {
        // JPQL with named parameters; both bounds are inclusive, so a notification dated exactly
        // d1 or d2 is returned.
        String sql = "select not from Notificacao as not where :d1 <= not.data and not.data <= :d2";
        Query q = daoNot.criarQuery( sql );
        q.setParameter( "d1", d1 );
        q.setParameter( "d2", d2 );
        return q.getResultList();
    }


    /**
     * Persists a notification; any exception is printed and swallowed, so the caller gets no
     * signal of failure.
     */
    public void salvarNot( Notificacao not )
    {
        try
        {
            daoNot.salvar( not );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

    }


    /**
     * Prints today's date in the same yyyy-MM-dd form the SQL uses.
     */
    public static void main( String[] args )
    {
        SimpleDateFormat sf = new SimpleDateFormat( "yyyy-MM-dd" );
        System.out.println( sf.format( new Date() ).toUpperCase() );
    }
}
