/*
 * Reemplazo del servicio web SOAP de la app, que no se puede tener aquí. Un servidor HTTP en Java
 * puro (com.sun.net.httpserver y el parser XML del JDK) que contesta, al estilo .NET, los métodos
 * que la app llama, con datos en memoria sembrados desde datos.txt. Cada respuesta se calcula de la
 * petición y de esos datos. Un método desconocido recibe un SOAP Fault.
 *
 * Arranque (en la dirección de URL_WS):  java stubs/servicio/ServicioWeb.java [puerto] [datos]
 */
package servicio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * inicia loads the data file with carga before the server starts, so the maps are already filled
 * when the first request arrives. carga splits each line on "|" and files it by its first field;
 * it skips blank lines, lines starting with "#" and lines with any other first field. handle is
 * synchronized, so requests run one at a time over the shared maps and the two id counters. It
 * rejects a request whose SOAPAction header, without quotes, is not NS plus the method name.
 * atiende's result goes inside a Response and Result element, and any exception becomes a Fault
 * with status 500.
 */
public class ServicioWeb implements HttpHandler {
    static final String NS = "http://tempuri.org/";
    static final int PUERTO = 18080;
    static final String DATOS = "stubs/servicio/datos.txt";
    static final String[] CAMPOS_CITA = {"Folio", "NombreCliente", "Nombre2Cliente", "ApPaternoCliente",
            "ApMaternoCliente", "TipoAuto", "Marca", "Modelo", "Anio", "Placas", "PiezaSolicitada", "Telefono1",
            "Telefono2", "Correo", "Color", "Aseguradora", "NAsegurado", "Poliza", "Inciso", "Serie", "Siniestro",
            "FechaSiniestro", "Reporte", "Suceso", "LugarSuceso"};
    static final String[] PASOS = {"LlegadaCliente", "IngresoTaller", "SolicitudSiniestro", "RespuestaSiniestros",
            "Facturado", "Instalado", "Expediente", "Cobrado", "Finalizado"};
    static final String[] CAMPOS_DF = {"df_Tipo", "df_Nombre", "df_Correo", "df_RFC", "df_CP", "df_Calle",
            "df_Callenum", "df_Delegacion", "df_Colonia", "df_Estado", "df_FormaPago", "df_Regimen", "df_CFDI"};
    static final String[] PARAMS_DF = {"IdTipoDF", "Nombre", "Correo", "RFC", "CP", "Calle", "CalleNum",
            "Delegacion", "Colonia", "Estado", "FormaPago", "RegimenFiscal", "CFDI"};
    static final String PARTICULAR = "Particular";

    private HttpServer server;
    private String politica = "";
    private final Map<String, String[]> centros = new LinkedHashMap<>();
    private final List<String> colores = new ArrayList<>();
    private final Map<String, String> aseguradoras = new LinkedHashMap<>();
    private final Map<String, String[]> citas = new LinkedHashMap<>();
    private final Map<Integer, String[]> registros = new LinkedHashMap<>();
    private final Map<String, Integer> citaRegistro = new HashMap<>();
    private final Map<String, String[]> datosFiscales = new HashMap<>();
    private final Map<String, String[]> codigosPostales = new LinkedHashMap<>();
    private final List<String> catalogo = new ArrayList<>();
    private final Map<Integer, Map<String, String>> filiales = new LinkedHashMap<>();
    private final Map<String, String> encuestas = new HashMap<>();
    private final Map<String, String> sinDatosFiscales = new HashMap<>();
    private int siguienteRegistro = 600, siguienteFilial = 900;

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : PUERTO;
        inicia(puerto, Paths.get(args.length > 1 ? args[1] : DATOS));
        System.out.println("Servicio web en http://127.0.0.1:" + puerto + "/");
    }

    public static ServicioWeb inicia(int puerto, Path datos) throws IOException {
        ServicioWeb servicio = new ServicioWeb();
        servicio.carga(datos);
        servicio.server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servicio.server.createContext("/", servicio);
        servicio.server.start();
        return servicio;
    }

    public void detiene() {
        server.stop(0);
    }

    private void carga(Path datos) throws IOException {
        for (String linea : Files.readAllLines(datos, StandardCharsets.UTF_8)) {
            if (linea.isBlank() || linea.startsWith("#")) continue;
            String[] c = linea.split("\\|", -1);
            switch (c[0]) {
                case "politica": politica = c[1]; break;
                case "centro": centros.put(c[1], c); break;
                case "color": colores.add(c[1]); break;
                case "aseguradora": aseguradoras.put(c[1], c[2]); break;
                case "cita": citas.put(c[1], c); break;
                case "registro":
                    registros.put(Integer.parseInt(c[1]), c);
                    citaRegistro.put(c[2], Integer.parseInt(c[1]));
                    break;
                case "df": datosFiscales.put("R" + c[1] + "|" + c[2], Arrays.copyOfRange(c, 2, 15)); break;
                case "cp": codigosPostales.put(c[1], c); break;
                case "catalogo": catalogo.add(c[1] + "|" + c[2]); break;
            }
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String respuesta;
        int codigo = 200;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element raiz = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
            Element metodo = primerHijo((Element) raiz.getElementsByTagNameNS("*", "Body").item(0));
            Map<String, String> p = new HashMap<>();
            for (Node n = metodo.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
            }
            String nombre = metodo.getLocalName();
            String accion = ex.getRequestHeaders().getFirst("SOAPAction");
            if (accion == null || !accion.replace("\"", "").equals(NS + nombre)) {
                throw new IllegalArgumentException("SOAPAction no corresponde al método " + nombre);
            }
            respuesta = sobre("<" + nombre + "Response xmlns=\"" + NS + "\"><" + nombre + "Result>"
                    + atiende(nombre, p) + "</" + nombre + "Result></" + nombre + "Response>");
        } catch (Exception e) {
            codigo = 500;
            respuesta = sobre("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + xml(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
        }
        byte[] cuerpo = respuesta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    private String atiende(String metodo, Map<String, String> p) {
        switch (metodo) {
            case "registro_acceso": return acceso(p.get("Centro"), p.get("Pass"));
            case "RecuperaUrlPolitica": return primero(politica);
            case "lista_Colores": return filas(colores, "Color");
            case "lista_Aseguradoras": return filas(new ArrayList<>(aseguradoras.values()), "Aseguradora");
            case "registro_buscaCita": return buscaCita(p.get("IdCita"));
            case "registro_registra": return registra(p);
            case "mensajeSinDatosFiscales": return sinDatosFiscales(p.get("IdCita"), p.get("TipoMensaje"));
            case "registro_accesoEncuesta": return accesoEncuesta(p.get("IdCita"));
            case "ED_InsertaRespuesta": return insertaRespuesta(p);
            case "LT_Datos": return datosLineaTiempo(p.get("IdCita"));
            case "LineaDeTiempo": return lineaDeTiempo(p.get("IdCita"));
            case "df_ObtieneCombos": return filas(catalogo, "Documento");
            case "df_ObtieneColoniasCP": return colonias(Integer.parseInt(p.get("cp")));
            case "registro_buscaDF": return buscaDF(p);
            case "ValidacionRFC": return primero(validaRFC(p.get("RazonSocial"), p.get("RFC"), p.get("CP")));
            case "df_Guarda": return guardaDF(p);
            case "Sucursales_Filiales": return sucursalesFiliales(p.get("IdCentro"));
            case "Filiales_registraCliente": return registraFilial(p);
            default: throw new IllegalArgumentException("Método desconocido: " + metodo);
        }
    }

    private String acceso(String usuario, String pass) {
        for (String[] c : centros.values()) {
            if (c[2].equals(usuario) && c[3].equals(pass)) {
                return nombrados("Resultado", c[1], "Respuesta", c[4], "Mensaje", c[5]);
            }
        }
        return nombrados("Resultado", "0", "Respuesta", "0", "Mensaje", "Usuario o contraseña incorrectos.");
    }

    private String buscaCita(String folio) {
        String[] c = citas.get(folio);
        if (c == null) {
            return fila("ExisteCita", "0", "MensajeRegistro", "0", "RutaOS", "0");
        }
        Integer registro = citaRegistro.get(folio);
        if (registro != null) {
            return fila("ExisteCita", "1", "MensajeRegistro", "La cita " + folio + " ya está registrada con el registro "
                    + registro + ".", "RutaOS", c[27], "IdRegistro", registro.toString());
        }
        List<String> campos = new ArrayList<>(Arrays.asList("ExisteCita", "1", "MensajeRegistro", "0",
                "RutaOS", c[27], "IdRegistro", "0"));
        for (int i = 0; i < CAMPOS_CITA.length; i++) {
            campos.add(CAMPOS_CITA[i]);
            campos.add(i == 0 ? c[1] : c[i + 2]);
        }
        return fila(campos.toArray(new String[0]));
    }

    /**
     * Guarda el registro con un id nuevo; con cita la marca registrada y el cliente llegado. Pide datos
     * fiscales (CodigoAccion 1) salvo que el cliente, por su correo, ya los tenga de un registro anterior.
     */
    private String registra(Map<String, String> p) {
        String folio = p.get("IdCita");
        boolean tieneCita = Boolean.parseBoolean(p.get("TieneCita"));
        if (tieneCita && !citas.containsKey(folio)) {
            return nombrados("Complemento", "0", "CodigoAccion", "0", "Mensaje", "El folio " + folio + " no existe.");
        }
        if (tieneCita && citaRegistro.containsKey(folio)) {
            return nombrados("Complemento", "0", "CodigoAccion", "0", "Mensaje", "La cita " + folio
                    + " ya está registrada con el registro " + citaRegistro.get(folio) + ".");
        }
        int id = siguienteRegistro++;
        String correo = p.get("CorreoElectronico");
        String[] df = null;
        for (String[] r : registros.values()) {
            if (r[4].equalsIgnoreCase(correo) && datosFiscales.containsKey("R" + r[1] + "|1")) {
                df = datosFiscales.get("R" + r[1] + "|1");
            }
        }
        registros.put(id, new String[]{"registro", String.valueOf(id), tieneCita ? folio : "0", p.get("IdSucursal"), correo});
        if (tieneCita) {
            citaRegistro.put(folio, id);
            String[] c = citas.get(folio);
            c[28] = "1" + c[28].substring(1);
        }
        String mensaje = "Cliente registrado con el registro " + id + ".";
        if (df != null) {
            datosFiscales.put("R" + id + "|1", df);
            return nombrados("Complemento", String.valueOf(id), "CodigoAccion", "0", "Mensaje", mensaje);
        }
        return nombrados("Complemento", String.valueOf(id), "CodigoAccion", "1", "Mensaje", mensaje);
    }

    private String sinDatosFiscales(String folio, String tipoMensaje) {
        if (!citaRegistro.containsKey(folio)) {
            return nombrados("Mensaje", "La cita " + folio + " no está registrada.");
        }
        sinDatosFiscales.put(folio, tipoMensaje);
        return nombrados("Mensaje", "La cita " + folio + " se facturará con datos genéricos.");
    }

    private String accesoEncuesta(String folio) {
        String[] c = citas.get(folio);
        String mensaje;
        if (c == null) {
            mensaje = "El folio " + folio + " no existe.";
        } else if (!citaRegistro.containsKey(folio)) {
            mensaje = "La cita " + folio + " no está registrada.";
        } else if (c[17].equals(PARTICULAR)) {
            mensaje = "La cita " + folio + " no tiene aseguradora.";
        } else if (encuestas.containsKey(folio)) {
            mensaje = "La encuesta de la cita " + folio + " ya fue contestada.";
        } else {
            return nombrados("Respuesta", "Correcto", "Mensaje", idAseguradora(c[17]) + "|" + c[17]);
        }
        return nombrados("Respuesta", "Incorrecto", "Mensaje", mensaje);
    }

    private String insertaRespuesta(Map<String, String> p) {
        String folio = p.get("IdCita");
        String[] c = citas.get(folio);
        String respuesta = p.get("Respuesta");
        if (c == null || !citaRegistro.containsKey(folio) || !p.get("IdAseguradora").equals(idAseguradora(c[17]))
                || !(respuesta.equals("1") || respuesta.equals("0"))) {
            return primero("Error");
        }
        encuestas.put(folio, respuesta);
        return primero("Correcto");
    }

    private String datosLineaTiempo(String folio) {
        String[] c = citas.get(folio);
        if (c == null) return filas(new ArrayList<>(), "Cliente");
        return fila("Cliente", (c[3] + " " + c[4] + " " + c[5] + " " + c[6]).replace("  ", " "),
                "Escenario", c[17], "Auto", c[8] + " " + c[9] + " " + c[10]);
    }

    private String lineaDeTiempo(String folio) {
        String[] c = citas.get(folio);
        if (c == null) return filas(new ArrayList<>(), "Asegurado");
        List<String> campos = new ArrayList<>();
        for (int i = 0; i < PASOS.length; i++) {
            campos.add(PASOS[i]);
            campos.add(String.valueOf(c[28].charAt(i)));
        }
        campos.add("Asegurado");
        campos.add(String.valueOf(!c[17].equals(PARTICULAR)));
        return fila(campos.toArray(new String[0]));
    }

    private String colonias(int cp) {
        StringBuilder filas = new StringBuilder();
        for (String[] c : codigosPostales.values()) {
            if (Integer.parseInt(c[1]) == cp) {
                for (String colonia : c[4].split(";")) {
                    filas.append(tabla("Colonia", colonia, "Delegacion", c[2], "Estado", c[3]));
                }
            }
        }
        return diffgram(filas.toString());
    }

    private String claveDF(Map<String, String> p, String tipo) {
        int filial = Integer.parseInt(p.get("IdClienteFiliales"));
        return (filial > 0 ? "F" + filial : "R" + p.get("IdRegistro")) + "|" + tipo;
    }

    private boolean existeDueno(Map<String, String> p) {
        int filial = Integer.parseInt(p.get("IdClienteFiliales"));
        return filial > 0 ? filiales.containsKey(filial) : registros.containsKey(Integer.parseInt(p.get("IdRegistro")));
    }

    private String buscaDF(Map<String, String> p) {
        List<String> campos = new ArrayList<>(Arrays.asList("df_existeRegistro", "0", "df_registrados", "0"));
        String[] df = datosFiscales.get(claveDF(p, p.get("IdTipoDF")));
        if (!existeDueno(p)) {
            campos.addAll(Arrays.asList("df_respuesta", "El registro " + p.get("IdRegistro") + " no existe."));
        } else {
            campos.set(1, "1");
            campos.set(3, df == null ? "0" : "1");
            campos.addAll(Arrays.asList("df_respuesta", df == null ? "Sin datos fiscales." : "Datos fiscales encontrados."));
        }
        for (int i = 0; i < CAMPOS_DF.length; i++) {
            campos.add(CAMPOS_DF[i]);
            campos.add(df == null ? "" : df[i]);
        }
        return fila(campos.toArray(new String[0]));
    }

    /**
     * Los textos son los que la app compara, con sus acentos. Un CP vale con cinco dígitos fuera de
     * 00000-00999 (ningún CP de México los usa), esté o no en el catálogo de colonias: así se guarda
     * también una dirección capturada a mano.
     */
    String validaRFC(String razonSocial, String rfc, String cp) {
        if (razonSocial == null || razonSocial.trim().length() < 3 || !razonSocial.matches(".*\\p{L}.*")) {
            return "Razón Social no válida.";
        }
        if (rfc == null || !rfc.matches("[A-ZÑ&]{3,4}\\d{6}[A-Z0-9]{3}") || !fechaValida(rfc.substring(rfc.length() - 9, rfc.length() - 3))) {
            return "RFC no válido.";
        }
        if (cp == null || !cp.matches("\\d{5}") || cp.startsWith("00")) {
            return "Código Postal no válido.";
        }
        return "OK";
    }

    private static boolean fechaValida(String yyMMdd) {
        try {
            LocalDate.parse(yyMMdd, DateTimeFormatter.ofPattern("uuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private String guardaDF(Map<String, String> p) {
        if (!existeDueno(p)) {
            return nombrados("Mensaje", "El registro " + p.get("IdRegistro") + " no existe.");
        }
        String[] df = new String[PARAMS_DF.length];
        for (int i = 0; i < df.length; i++) {
            df[i] = p.get(PARAMS_DF[i]);
        }
        datosFiscales.put(claveDF(p, p.get("IdTipoDF")), df);
        return nombrados("Mensaje", "Correcto");
    }

    private String sucursalesFiliales(String idCentro) {
        String[] c = centros.get(idCentro);
        return filas(c == null ? new ArrayList<>() : Arrays.asList(c[6].split(";")), "Sucursal");
    }

    private String registraFilial(Map<String, String> p) {
        if (!centros.containsKey(p.get("IdCentro"))) {
            return nombrados("Resultado", "0", "Mensaje", "0", "Respuesta", "El centro " + p.get("IdCentro") + " no existe.");
        }
        int id = siguienteFilial++;
        filiales.put(id, p);
        return nombrados("Resultado", "1", "Mensaje", String.valueOf(id), "Respuesta", "Solicitud de registro enviada");
    }

    private String idAseguradora(String nombre) {
        for (Map.Entry<String, String> a : aseguradoras.entrySet()) {
            if (a.getValue().equals(nombre)) return a.getKey();
        }
        return "0";
    }

    // ---- Formas de respuesta: primer valor, campos con nombre, o filas en un diffgram de .NET ----

    private static String primero(String valor) {
        return "<string>" + xml(valor) + "</string>";
    }

    private static String nombrados(String... campos) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < campos.length; i += 2) {
            sb.append("<").append(campos[i]).append(">").append(xml(campos[i + 1])).append("</").append(campos[i]).append(">");
        }
        return sb.toString();
    }

    private static String tabla(String... campos) {
        return "<Table>" + nombrados(campos) + "</Table>";
    }

    private static String fila(String... campos) {
        return diffgram(tabla(campos));
    }

    private static String filas(List<String> valores, String campo) {
        StringBuilder sb = new StringBuilder();
        for (String v : valores) sb.append(tabla(campo, v));
        return diffgram(sb.toString());
    }

    /** Sin filas, .NET manda el diffgram vacío. */
    private static String diffgram(String filas) {
        return "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" id=\"NewDataSet\"/>"
                + "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">"
                + (filas.isEmpty() ? "" : "<NewDataSet xmlns=\"\">" + filas + "</NewDataSet>") + "</diffgr:diffgram>";
    }

    private static String sobre(String cuerpo) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + cuerpo + "</soap:Body></soap:Envelope>";
    }

    private static Element primerHijo(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        throw new IllegalArgumentException("Petición SOAP sin método");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
