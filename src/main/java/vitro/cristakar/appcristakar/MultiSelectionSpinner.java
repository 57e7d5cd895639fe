/*
 * Turns a Spinner into a multi-choice picker. setItems loads the labels and clears all ticks.
 * performClick opens a checkbox dialog bound to the seleccion array. onClick records each tick and
 * rewrites the one-row adapter that shows the summary.
 */
package vitro.cristakar.appcristakar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * Spinner de selección múltiple: al tocarlo abre la lista con casillas y muestra lo elegido.
 */
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {
    private String[] items = new String[0];
    private boolean[] seleccion = new boolean[0];
    private ArrayAdapter<String> adapter;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    public void setItems(List<String> lista) {
        items = lista.toArray(new String[0]);
        // A new array clears earlier ticks and keeps its length equal to items, so the which index
        // that onClick receives stays in range.
        seleccion = new boolean[items.length];
        muestraSeleccion();
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMultiChoiceItems(items, seleccion, this);
        builder.setPositiveButton("Aceptar", null);
        builder.show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        seleccion[which] = isChecked;
        muestraSeleccion();
    }

    /**
     * Las sucursales elegidas separadas por ", "; "" si no hay ninguna.
     */
    public String getSelectedItemsAsString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (seleccion[i]) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(items[i]);
            }
        }
        return sb.toString();
    }

    private void muestraSeleccion() {
        String texto = getSelectedItemsAsString();
        adapter.clear();
        // With nothing ticked, the first item is shown as a placeholder. For items {A, B}, no
        // ticks shows A and ticking only B shows B. With no items at all, the row is empty.
        adapter.add(texto.isEmpty() && items.length > 0 ? items[0] : texto);
    }
}
