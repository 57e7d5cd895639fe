/*
 * Reemplazo propio de ksoap2 (no se sirve en los registros): un elemento SOAP con sus propiedades
 * en orden. Un valor es un String (elemento de texto) u otro SoapObject (elemento con hijos); un
 * elemento vacío se lee como un SoapObject "anyType" sin propiedades, que se escribe "anyType{}".
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
    protected String namespace;
    protected String name;
    protected ArrayList<String> nombres = new ArrayList<>();
    protected ArrayList<Object> valores = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        nombres.add(name);
        valores.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return valores.get(index);
    }

    /** Como ksoap2: un nombre que no está lanza una excepción. */
    public Object getProperty(String name) {
        int i = nombres.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return valores.get(i);
    }

    public int getPropertyCount() {
        return valores.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append("{");
        for (int i = 0; i < valores.size(); i++) {
            sb.append(nombres.get(i)).append("=").append(valores.get(i)).append("; ");
        }
        return sb.append("}").toString();
    }
}
