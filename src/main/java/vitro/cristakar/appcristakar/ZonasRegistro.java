/*
 * Four distinct int constants, 0 through 3, each naming a registration zone.
 */
package vitro.cristakar.appcristakar;

public class ZonasRegistro {
    public static final int zBuscaCita = 0 ;
    public static final int zRegistro = 1;
    public static final int zAsegurado = 2;
    public static final int zMultiasistencia = 3;
}
