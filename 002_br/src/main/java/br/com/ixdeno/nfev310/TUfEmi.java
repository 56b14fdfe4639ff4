package br.com.ixdeno.nfev310;

/** UF codes of the issuer (no EX); the XML value is the constant name. */
public enum TUfEmi {

    AC, AL, AM, AP, BA, CE, DF, ES, GO, MA, MG, MS, MT, PA, PB, PE, PI, PR, RJ, RN, RO, RR, RS, SC, SE, SP, TO;

    public String value() {
        return name();
    }
}
