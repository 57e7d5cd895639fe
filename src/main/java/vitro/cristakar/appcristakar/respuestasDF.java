/*
 * String constants for fiscal-data checks: an "OK" marker, Spanish error messages for RFC,
 * business name and postal code, and rfc_generico.
 */
package vitro.cristakar.appcristakar;

public class respuestasDF {
    public static final String df_correctos = "OK";
    public static final String rfc_no_valido = "RFC no válido.";
    public static final String rfc_generico = "XAXX010101000";
    public static final String razonsocial = "Razón Social no válida.";
    public static final String codigoPostal = "Código Postal no válido.";
}
