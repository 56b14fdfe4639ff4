/*
 * Rebuilds the authorisation protocol inside an NF-e XML string. It cuts out the first protocol
 * block it finds, parses it with ReadXML, and writes a new protNFe element from the parsed values;
 * that element then replaces the old block in the original text. The version written comes from an
 * instance field, so setVersao must be called before repare to change it.
 */
package br.com.lanledor.nfe.danfe;

import java.util.Hashtable;

public class RepareProtocol {

    /**
     * extractProtocol tries three delimiter pairs in order: the prefixed query-return, the
     * unprefixed type-named form, then a bare protNFe.
     */
    private static String PROTOCOL_TAG_OPEN = "<ns2:retConsSitNFe";

    private static String PROTOCOL_TAG_CLOSE = "</ns2:retConsSitNFe>";

    private static String PROTOCOL_TAG_OPEN_2 = "<tRetConsSitNFe";

    private static String PROTOCOL_TAG_CLOSE_2 = "</tRetConsSitNFe>";

    private static String PROTOCOL_TAG_OPEN_3 = "<protNFe";

    private static String PROTOCOL_TAG_CLOSE_3 = "</protNFe>";

    private String versao = "3.10";

    /**
     * Repara o protocolo, reescrevendo-o a partir dos valores lidos.
     */
    public String repare( final String xml ) {
        String protocol = extractProtocol( xml );
        // When no known block is found, the whole document is parsed and the final replace swaps
        // the whole document for the new protocol, so only the new protocol is returned.
        if ( protocol == null ) {
            protocol = xml;
        }
        ReadXML read = new ReadXML();
        read.parseXML( protocol );

        // Only the first value table read by the parser is used. A key absent from it is written
        // into its element as the text null.
        String newProtocol = makeNewProtocol( (Hashtable<String, String>) read.getValues().get( 0 ) );

        // String.replace swaps every occurrence of the extracted block, not just the first.
        return xml.replace( protocol, newProtocol );
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao( String versao ) {
        this.versao = versao;
    }

    private String makeNewProtocol( Hashtable<String, String> prop ) {
        String prot = "<protNFe versao=\"" + this.versao + "\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">" + //
                "<infProt>" + //
                "<tpAmb>" + prop.get( "tpAmb" ) + "</tpAmb>" + //
                "<verAplic>" + prop.get( "verAplic" ) + "</verAplic>" + //
                "<chNFe>" + prop.get( "chNFe" ) + "</chNFe>" + //
                "<dhRecbto>" + prop.get( "dhRecbto" ) + "</dhRecbto>" + //
                "<nProt>" + prop.get( "nProt" ) + "</nProt>" + //
                "<digVal>" + prop.get( "digVal" ) + "</digVal>" + //
                "<cStat>" + prop.get( "cStat" ) + "</cStat>" + //
                "<xMotivo>" + prop.get( "xMotivo" ) + "</xMotivo>" + //
                "</infProt>" + //
                "</protNFe>";

        return prot;
    }

    /**
     * Extrai o protocolo
     */
    private String extractProtocol( final String xml ) {
        int pos1 = xml.indexOf( PROTOCOL_TAG_OPEN );
        int pos2 = xml.indexOf( PROTOCOL_TAG_CLOSE );

        String protocol = null;
        if ( pos1 != -1 && pos2 != -1 ) {
            // The cut runs from the first opening tag through the end of the first closing tag.
            // For example, an opening tag at 10 and a closing tag at 200 give the substring from
            // 10 to 220, since the closing tag is 20 characters long.
            protocol = xml.substring( pos1, pos2 + PROTOCOL_TAG_CLOSE.length() );
        }

        if ( protocol == null ) {
            pos1 = xml.indexOf( PROTOCOL_TAG_OPEN_2 );
            pos2 = xml.indexOf( PROTOCOL_TAG_CLOSE_2 );

            if ( pos1 != -1 && pos2 != -1 ) {
                protocol = xml.substring( pos1, pos2 + PROTOCOL_TAG_CLOSE_2.length() );
            }
        }

        if ( protocol == null ) {
            if ( protocol == null ) {
                pos1 = xml.indexOf( PROTOCOL_TAG_OPEN_3 );
                pos2 = xml.indexOf( PROTOCOL_TAG_CLOSE_3 );

                if ( pos1 != -1 && pos2 != -1 ) {
                    protocol = xml.substring( pos1, pos2 + PROTOCOL_TAG_CLOSE_3.length() );
                }
            }
        }
        return protocol;
    }

    public static void main( String[] args ) {
        String xml = ImprimirDANFEImpl
                .lerArquivo( "C:\\Users\\Administrador.WIN-SERVIDOR\\Downloads\\NFe35131122222222000122550010000004301000000010_prot.xml" );
        RepareProtocol p = new RepareProtocol();

        System.out.println( "-->" + p.repare( xml ) );

    }

}
