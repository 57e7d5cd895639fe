/*
 * Reemplazo propio de ksoap2 (no se sirve en los registros): nombre y tipo de una propiedad.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class INTEGER_CLASS = Integer.class;
    public static final Class STRING_CLASS = String.class;

    public String name;
    public Object type;
}
