/*
 * Holds one customer record and lets ksoap2 serialize it as a KvmSerializable object with 22
 * properties. getProperty, getPropertyInfo and setProperty all share one index order from 0 to 21.
 * That order follows the field order except for OtroNombreClte, which is declared third but sits
 * at index 21. ksoap2 uses getPropertyCount to know which indexes to visit, and it reads names and
 * types from getPropertyInfo. Adding, removing or reordering a field means editing all three
 * switches and the count together, or values will go out under the wrong names.
 */
package vitro.cristakar.appcristakar;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Cliente implements KvmSerializable {
    /**
     * Every field starts at 0 or "", so a record built with the empty constructor serializes zeros
     * and empty strings, never null values.
     */
    public int IdSuscursal = 0;
    public String NombreCliente = "";
    public String OtroNombreClte = "";
    public String FechaYhoraDeLlegada = "";
    public int Cita = 0;
    public int IdCita = 0;
    public String ReporteClave = "";
    public String Placas = "";
    public String Vehiculo = "";
    public String Color = "";
    public String CristalYClave = "";
    public String Telefono = "";
    public String FechaYhoraDeSiniestro = "";
    public String NomAseguradora = "";
    public int Asegurado = 0;
    public String Suceso = "";
    public String LugarSiniestro = "";
    public String Factura = "";
    public String Cotizacion = "";
    public int IdPersonalAsignado = 0;
    public int IdPersonal = 0;
    public int Activo = 0;

    public Cliente(){}

    /**
     * The parameter order is not the wire order: otroNombreClte is the third argument here but
     * property 21 on the wire.
     */
    public Cliente(int idSuscursal, String nombreCliente, String otroNombreClte, String fechaYhoraDeLlegada, int cita, int idCita, String reporteClave, String placas, String vehiculo, String color, String cristalYClave, String telefono, String fechaYhoraDeSiniestro, String nomAseguradora, int asegurado, String suceso, String lugarSiniestro, String factura, String cotizacion, int idPersonalAsignado, int idPersonal, int activo) {
        IdSuscursal = idSuscursal;
        NombreCliente = nombreCliente;
        OtroNombreClte = otroNombreClte;
        FechaYhoraDeLlegada = fechaYhoraDeLlegada;
        Cita = cita;
        IdCita = idCita;
        ReporteClave = reporteClave;
        Placas = placas;
        Vehiculo = vehiculo;
        Color = color;
        CristalYClave = cristalYClave;
        Telefono = telefono;
        FechaYhoraDeSiniestro = fechaYhoraDeSiniestro;
        NomAseguradora = nomAseguradora;
        Asegurado = asegurado;
        Suceso = suceso;
        LugarSiniestro = lugarSiniestro;
        Factura = factura;
        Cotizacion = cotizacion;
        IdPersonalAsignado = idPersonalAsignado;
        IdPersonal = idPersonal;
        Activo = activo;
    }


    @Override
    public Object getProperty(int i) {
        // Returns ints boxed as Integer and strings as they are, matching the INTEGER_CLASS or
        // STRING_CLASS type that getPropertyInfo gives for the same index.
        switch (i){
            case 0: return IdSuscursal;
            case 1: return NombreCliente;
            case 2: return FechaYhoraDeLlegada;
            case 3: return Cita;
            case 4: return IdCita;
            case 5: return ReporteClave;
            case 6: return Placas;
            case 7: return Vehiculo;
            case 8: return Color;
            case 9: return CristalYClave;
            case 10: return Telefono;
            case 11: return FechaYhoraDeSiniestro;
            case 12: return NomAseguradora;
            case 13: return Asegurado;
            case 14: return Suceso;
            case 15: return LugarSiniestro;
            case 16: return Factura;
            case 17: return Cotizacion;
            case 18: return IdPersonalAsignado;
            case 19: return IdPersonal;
            case 20: return Activo;
            // The last index, 21, is out of declaration order, so a new property should take index
            // 22 and not shift the others.
            case 21: return OtroNombreClte;
        }
        // An index outside 0 to 21 returns null instead of throwing.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // This must equal the number of cases in the three switches, 22 for indexes 0 to 21; a
        // smaller value silently drops the highest properties.
        return 22;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // The name set here is the element name used in the SOAP message, so it has to match what
        // the service expects, including case and the spelling IdSuscursal. An unknown index
        // leaves info unchanged.
        switch (index){
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "IdSuscursal";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "NombreCliente";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "FechaYhoraDeLlegada";
                break;
            case 3:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Cita";
                break;
            case 4:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "IdCita";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ReporteClave";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Placas";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Vehiculo";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Color";
                break;
            case 9:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CristalYClave";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Telefono";
                break;
            case 11:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "FechaYhoraDeSiniestro";
                break;
            case 12:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "NomAseguradora";
                break;
            case 13:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Asegurado";
                break;
            case 14:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Suceso";
                break;
            case 15:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "LugarSiniestro";
                break;
            case 16:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Factura";
                break;
            case 17:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Cotizacion";
                break;
            case 18:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "IdPersonalAsignado";
                break;
            case 19:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "IdPersonal";
                break;
            case 20:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Activo";
                break;
            case 21:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "OtroNombreClte";
                break;
        }
    }

    @Override
    public void setProperty(int i, Object o) {
        switch (i){
            // Integer properties are rebuilt by parsing the value's text, so a response value "7"
            // gives 7. Text such as "7.0", " 7" or an empty string throws NumberFormatException,
            // and a null o throws NullPointerException at toString.
            case 0: IdSuscursal = Integer.parseInt(o.toString());break;
            case 1: NombreCliente = o.toString();break;
            case 2: FechaYhoraDeLlegada = o.toString();break;
            case 3: Cita = Integer.parseInt(o.toString());break;
            case 4: IdCita = Integer.parseInt(o.toString());break;
            case 5: ReporteClave = o.toString();break;
            case 6: Placas = o.toString();break;
            case 7: Vehiculo = o.toString();break;
            case 8: Color = o.toString();break;
            case 9: CristalYClave = o.toString();break;
            case 10: Telefono = o.toString();break;
            case 11: FechaYhoraDeSiniestro = o.toString();break;
            case 12: NomAseguradora = o.toString();break;
            case 13: Asegurado = Integer.parseInt(o.toString());break;
            case 14: Suceso = o.toString();break;
            case 15: LugarSiniestro = o.toString();break;
            case 16: Factura = o.toString();break;
            case 17: Cotizacion = o.toString();break;
            case 18: IdPersonalAsignado = Integer.parseInt(o.toString());break;
            case 19: IdPersonal = Integer.parseInt(o.toString());break;
            case 20: Activo = Integer.parseInt(o.toString());break;
            // An index with no case is ignored, so no field changes.
            case 21: OtroNombreClte = o.toString();break;
        }
    }
}
