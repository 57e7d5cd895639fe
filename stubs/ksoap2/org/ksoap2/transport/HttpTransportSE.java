/*
 * Reemplazo propio de ksoap2 (no se sirve en los registros): envía el sobre por HTTP POST con la
 * cabecera SOAPAction y lee la respuesta. Un error HTTP o un SOAP Fault lanza una IOException.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private final String url;
    private String xmlVersionTag = "";

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapSerializationEnvelope sobre = (SoapSerializationEnvelope) envelope;
        byte[] peticion = (xmlVersionTag + sobre.write()).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = con.getOutputStream()) {
                out.write(peticion);
            }
            int codigo = con.getResponseCode();
            if (codigo >= 400) {
                if (con.getErrorStream() != null) {
                    sobre.parse(con.getErrorStream()); // lanza con el faultstring si es un Fault
                }
                throw new IOException("HTTP " + codigo);
            }
            sobre.parse(con.getInputStream());
        } finally {
            con.disconnect();
        }
    }
}
