/*
 * Reemplazo propio de ksoap2 (no se sirve en los registros): solo lo que la app llama.
 * El sobre SOAP 1.1: lo que sale (bodyOut) y lo que llega (bodyIn).
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
