package br.com.ixdeno.nfev310;

/** UF codes (EX = abroad); the XML value is the constant name. */
public enum TUf {

    AC, AL, AM, AP, BA, CE, DF, ES, GO, MA, MG, MS, MT, PA, PB, PE, PI, PR, RJ, RN, RO, RR, RS, SC, SE, SP, TO, EX;

    public String value() {
        return name();
    }
}
