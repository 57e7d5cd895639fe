/*
 * Full-screen dialog that collects an address by hand: postal code, street, street number,
 * delegación, colonia and state. display packs a prefilled postal code and the list of state names
 * into the fragment arguments and shows the dialog. onCreateView reads those arguments back to
 * prefill the postal code and fill the state dropdown. When the toolbar menu item is tapped and
 * valida accepts every field, the six values go to the hosting DatosFiscales activity through
 * onDireccionManual and the dialog closes. The navigation icon closes it without sending anything.
 */
package vitro.cristakar.appcristakar;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class dialog_direccion_datosfiscales extends DialogFragment {
    /**
     * Fragment tag that display passes to show.
     */
    public static final String TAG = "_dialog";

    private Toolbar toolbar;
    TextView txtGuarda;
    TextInputLayout tilCP,tilCalle,tilCalleNum,tilDelegacion,tilColonia,tilEstado;
    TextInputEditText etCP,etCalle,etCalleNum,etDelegacion,etColonia;
    AutoCompleteTextView acEstado;
    /**
     * State names taken from the arguments; they back the dropdown adapter built in onCreateView.
     */
    private ArrayList<String> listadoEstados;

    /**
     * The keys "cp" and "listadoEstados" must match what onCreateView reads; keeping them in the
     * arguments lets them survive fragment recreation. The dialog is shown before the instance is
     * returned.
     */
    public static dialog_direccion_datosfiscales display( FragmentManager fragmentManager, String cp, ArrayList<String> listadoEstados ) {
        dialog_direccion_datosfiscales dialog_direccion = new dialog_direccion_datosfiscales();

        Bundle arg = new Bundle();
        arg.putString( "cp" , cp );
        arg.putStringArrayList( "listadoEstados" , listadoEstados );

        dialog_direccion.setArguments( arg );
        dialog_direccion.show( fragmentManager , TAG );

        return dialog_direccion;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog can be null, for example when the fragment is not shown as a dialog, so the
        // window is only resized when one exists; the window exists only once the dialog is
        // created, which is why this runs in onStart.
        Dialog dialog = getDialog();
        if ( dialog != null ) {

            dialog.getWindow().setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT );
            dialog.getWindow().setWindowAnimations( R.style.AppTheme_Slide );
        }

    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The style must be set before the dialog is built, so it is set here rather than in
        // onCreateView.
        setStyle( DialogFragment.STYLE_NORMAL , R.style.AppTheme_FullScreenDialog );
    }

    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
        super.onCreateView( inflater , container , savedInstanceState );

        // attachToRoot is false because the fragment attaches the returned view itself.
        final View view = inflater.inflate( R.layout.datosfiscales_fragment , container , false );

        toolbar = view.findViewById( R.id.toolbar );
        txtGuarda = view.findViewById( R.id.txtMensajeFragment );
        tilCP = view.findViewById( R.id.tilCP );
        tilCalle = view.findViewById( R.id.tilCalle );
        tilCalleNum = view.findViewById( R.id.tilCalleNum );
        tilDelegacion = view.findViewById( R.id.tilDelegacion );
        tilColonia = view.findViewById( R.id.tilColonia );
        tilEstado = view.findViewById( R.id.tilEstado );
        etCP = view.findViewById( R.id.etCP );
        etColonia = view.findViewById( R.id.etColonia );
        etCalle = view.findViewById( R.id.etCalle );
        etCalleNum = view.findViewById( R.id.etCalleNum );
        etDelegacion = view.findViewById( R.id.etDelegacion );
        acEstado = view.findViewById( R.id.acEstado );

        txtGuarda.setText( R.string.datos_faltantes );

        Bundle bundle = getArguments();

        // Without arguments the postal code stays empty and the state field gets no adapter, so it
        // offers no suggestions.
        if ( bundle != null ) {

            // Falls back to an empty string when the key is absent.
            String cp = bundle.getString( "cp" , "");

            etCP.setText( cp );

            listadoEstados = bundle.getStringArrayList("listadoEstados");
            ArrayAdapter<String> adapter = new ArrayAdapter<>( getContext() , android.R.layout.simple_dropdown_item_1line , listadoEstados );
            acEstado.setAdapter( adapter );

            acEstado.setOnItemClickListener
                    (
                            (parent, v , position, id) -> {
                                String item = adapter.getItem( position );
                                // TODO si hay algun evento que desea realizar lo pueden hacer aqui.
                            }
                    );

            // Touching the field opens the whole state list at once; returning false lets the
            // touch continue to the normal handling, so focus and typing still work.
            acEstado.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch( View v, MotionEvent event ) {
                        acEstado.showDropDown();
                        return false;
                    }
                }
            );

        }

        return view;
    }

    @Override
    public void onViewCreated( View view , Bundle savedInstanceState ) {
        super.onViewCreated( view , savedInstanceState );

        // toolbar was bound in onCreateView, which runs before this method.
        toolbar.setNavigationOnClickListener( v -> dismiss() );
        toolbar.setTitle( R.string.direccion_no_encontrada );
        toolbar.inflateMenu(R.menu.datosfiscales_menu );
        // The host activity must be a DatosFiscales for the cast to succeed.
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (valida()) {
                DatosFiscales activity = (DatosFiscales) getActivity();
                if (activity != null) {
                    activity.onDireccionManual( etCP.getText().toString() , acEstado.getText().toString() , etColonia.getText().toString() , etCalle.getText().toString() , etCalleNum.getText().toString() , etDelegacion.getText().toString() );
                }
                dismiss();
            }
            // The click is consumed either way; when validation fails the dialog stays open with
            // the field errors showing.
            return true;
        });

    }

    /**
     * Checks every field without stopping at the first failure, so all errors appear together, and
     * clears the error on each field that passes. Minimum lengths: postal code 5, street 3, number
     * 1, delegación 3; state and colonia need only be non-empty. Example: postal code "0640" has 4
     * characters, so it gets the required-value error and the result is false.
     */
    public boolean valida(){
        Boolean result = true;
        if ( etCP.getText().toString().isEmpty() || etCP.getText().toString().length() < 5 ) {
            result = false;
            tilCP.setError( getString(R.string.form_valor_requerido ) );
        }
        else {
            tilCP.setError( null );
        }
        if ( etCalle.getText().toString().isEmpty() || etCalle.getText().toString().length() < 3 ) {
            result = false;
            tilCalle.setError( getString(R.string.form_valor_requerido ) );
        }
        else {
            tilCalle.setError( null );
        }
        if ( etCalleNum.getText().toString().isEmpty() || etCalleNum.getText().toString().length() < 1 ) {
            result = false;
            tilCalleNum.setError( getString(R.string.form_valor_requerido ) );
        }
        else {
            tilCalleNum.setError( null );
        }
        if ( etDelegacion.getText().toString().isEmpty() || etDelegacion.getText().toString().length() < 3  ) {
            result = false;
            tilDelegacion.setError( getString(R.string.form_valor_requerido ) );
        }
        else {
            tilDelegacion.setError( null );
        }
        // Only emptiness is checked, so typed text that is not one of the listed states is
        // accepted.
        if ( acEstado.getText().toString().isEmpty() ) {
            result = false;
            tilEstado.setError( getString(R.string.form_valor_requerido ) );
        }
        else {
            tilEstado.setError( null );
        }
        if ( etColonia.getText().toString().isEmpty() ) {
            result = false;
            tilColonia.setError( getString(R.string.form_valor_requerido ) );
        }
        else {
            tilColonia.setError( null );
        }
        return result;
    }
}
