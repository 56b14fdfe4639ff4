/*
 * Copies the private key and certificate chain stored under alias jrun in a PKCS12 file into a JKS
 * store as entry serverkey. It then saves the store to a separate file, leaving the loaded JKS
 * file unchanged.
 */
package testes;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;

public class Teste5 {
    public static void main(String args[]) throws Exception {
        KeyStore kspkcs12 = KeyStore.getInstance("PKCS12");
        kspkcs12.load(new FileInputStream("/home/usuario/codecamp/certificado/cert.pfx"),"SENHA_PKCS12".toCharArray());
        KeyStore ksjks = KeyStore.getInstance("JKS");
        ksjks.load(new FileInputStream("/home/usuario/teste.jks"),"SENHA_JKS".toCharArray());
        Certificate c[] = kspkcs12.getCertificateChain("jrun");
        Key key = kspkcs12.getKey("jrun","SENHA_CHAVE".toCharArray());
        ksjks.setKeyEntry("serverkey",key,"SENHA_CHAVE".toCharArray(),c);
        // The store is saved with the same password used for the key entry.
        ksjks.store(new FileOutputStream("/home/usuario/anotherstore.jks"),"SENHA_CHAVE".toCharArray());
    }

}
