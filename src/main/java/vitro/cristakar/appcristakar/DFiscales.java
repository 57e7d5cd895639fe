/*
 * Fragment that declares references for a fiscal-data form: text inputs and their layouts,
 * autocomplete drop-downs, a save button, four string lists for drop-down choices, and two Integer
 * ids. It also declares two argument-key constants.
 */
package vitro.cristakar.appcristakar;

import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class DFiscales extends Fragment {
    TextInputEditText etCalle,etNombre,etRFC,etDelegacion,etCorreo,etCP;
    TextInputLayout tilCalle, tilNombre,tilRFC,tilColonia,tilDelegacion,tilRegFiscal,tilUsoCFDI,tilCorreo,tilCP,tilTipoPago;
    private AutoCompleteTextView acColonia,acRegFiscal,acCFDI,acFormaPago;
    MaterialButton btnGuardaDF;
    private String sucursal;
    private String pantalla;
    private ArrayList<String> listadoColonias,listadoRegFiscal,listadoCFDI,listadoFP;
    private Integer IdCentro,IdRegistro;

    /**
     * Keys for values in the fragment's argument bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";



}
