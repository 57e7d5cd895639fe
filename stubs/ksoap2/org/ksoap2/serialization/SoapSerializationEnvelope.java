/*
 * Reemplazo propio de ksoap2 (no se sirve en los registros): escribe la petición SOAP 1.1 y lee la
 * respuesta con el parser DOM de la plataforma. Con dotNet los parámetros van en el espacio de
 * nombres del método, como los lee un servicio .NET.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** El resultado del método: la primera propiedad de la respuesta (mResult en mResponse). */
    public Object getResponse() {
        SoapObject respuesta = (SoapObject) bodyIn;
        return respuesta == null || respuesta.getPropertyCount() == 0 ? null : respuesta.getProperty(0);
    }

    public String write() {
        SoapObject peticion = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>");
        sb.append("<").append(peticion.name).append(" xmlns=\"").append(peticion.namespace).append("\">");
        for (int i = 0; i < peticion.getPropertyCount(); i++) {
            String nombre = peticion.nombres.get(i);
            sb.append("<").append(nombre).append(dotNet ? "" : " xmlns=\"\"").append(">")
                    .append(escapa(String.valueOf(peticion.valores.get(i))))
                    .append("</").append(nombre).append(">");
        }
        return sb.append("</").append(peticion.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Lee la respuesta en bodyIn; un Fault lanza una IOException con su faultstring. */
    public void parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element raiz = f.newDocumentBuilder().parse(in).getDocumentElement();
            Element body = (Element) raiz.getElementsByTagNameNS(ENV, "Body").item(0);
            Element respuesta = primerHijo(body);
            if (respuesta == null) {
                throw new IOException("Respuesta SOAP sin contenido");
            }
            if ("Fault".equals(respuesta.getLocalName())) {
                Node texto = respuesta.getElementsByTagName("faultstring").item(0);
                throw new IOException("SoapFault: " + (texto == null ? "" : texto.getTextContent()));
            }
            bodyIn = lee(respuesta);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Object lee(Element e) {
        if (primerHijo(e) == null) {
            String texto = e.getTextContent();
            return texto.isEmpty() ? new SoapObject(null, "anyType") : texto;
        }
        SoapObject obj = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                obj.addProperty(n.getLocalName(), lee((Element) n));
            }
        }
        return obj;
    }

    private static Element primerHijo(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escapa(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
