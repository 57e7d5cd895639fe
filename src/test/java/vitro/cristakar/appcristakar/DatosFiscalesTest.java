/*
 * Robolectric tests for the DatosFiscales fiscal-data screen, opened through intents built by
 * extrasDF with a registration id, a tipoDF code and a filiales client id. Each test opens the
 * screen with abre, which waits until the catalogue lists have loaded and the progress bar has
 * stopped. It then fills fields, saves through guarda, answers dialogs with ServicioPrueba.pulsa
 * and checks the last message shown. The registration id picks the case: 501 has saved data, 502
 * has none and 999 does not exist.
 */
package vitro.cristakar.appcristakar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DatosFiscalesTest {
    DatosFiscales activity;

    /**
     * Starts from the centre extras, so the screen also receives IdCentro, NombreSuc and Pantalla.
     * In these tests tipoDF 1 selects the cristales toggle, 2 the OP toggle and 3 the filiales
     * toggle.
     */
    static Intent extrasDF(String idRegistro, String tipoDF, String idClienteFiliales) {
        Intent intent = RegistroClienteTest.extrasCentro(DatosFiscales.class);
        intent.putExtra("IdRegistro", idRegistro);
        intent.putExtra("tipoDF", tipoDF);
        intent.putExtra("IdClienteFiliales", idClienteFiliales);
        return intent;
    }

    /** Abre la pantalla y espera a que cargue las listas y lo guardado (el hilo de inicio duerme 1 s). */
    static DatosFiscales abre(Intent intent) {
        DatosFiscales activity = Robolectric.buildActivity(DatosFiscales.class, intent).setup().get();
        // Both conditions are needed. The forma de pago adapter appears once the lists arrive, and
        // a progress bar that is no longer visible shows the saved-data lookup has also ended.
        ServicioPrueba.espera(() -> ((AutoCompleteTextView) activity.findViewById(R.id.cbFormaPago)).getAdapter() != null
                && activity.findViewById(R.id.pb).getVisibility() != View.VISIBLE);
        return activity;
    }

    @Before
    public void arranca() throws Exception {
        ServicioPrueba.arranca();
    }

    private String texto(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void escribe(int id, String valor) {
        ((TextView) activity.findViewById(id)).setText(valor);
    }

    /**
     * Typing a postal code starts a lookup that fills delegación, estado and the colonias. The
     * helper therefore waits until the progress bar is no longer visible before the test reads or
     * writes other fields.
     */
    private void escribeCP(String cp) {
        escribe(R.id.etCP, cp);
        ServicioPrueba.espera(() -> activity.findViewById(R.id.pb).getVisibility() != View.VISIBLE);
    }

    /**
     * Fills every field the save validation checks, with only the RFC varying. The postal code
     * goes through escribeCP so its lookup finishes before the colonia is set.
     */
    private void llenaDatos(String rfc) {
        escribe(R.id.etNombre, "Rosa Luna Gil");
        escribe(R.id.etCorreo, "rosa.luna@correo.mx");
        escribe(R.id.etRFC, rfc);
        escribeCP("06600");
        escribe(R.id.acColonia, "Roma Norte");
        escribe(R.id.etCalle, "Orizaba");
        escribe(R.id.etCalleNum, "12");
        escribe(R.id.cbFormaPago, "01 Efectivo");
        escribe(R.id.cbrFiscal, "605 Sueldos y Salarios");
        escribe(R.id.cbusoCFDI, "G03 Gastos en general");
    }

    /** Guarda y espera el diálogo con que contesta la validación o el guardado. */
    private void guarda() {
        ServicioPrueba.esperaDialogo(() -> activity.findViewById(R.id.btnGuardaDF).performClick());
    }

    @Test
    public void abreConTipoBloqueadoListasYDatosGuardados() {
        // Registration 501 has saved data: the type toggle is fixed on cristales and disabled, and
        // the form is filled from the service. One of the shown dialogs must be a pop-up whose
        // first child is an ImageView.
        activity = abre(extrasDF("501", "1", "0"));
        MaterialButtonToggleGroup tipo = activity.findViewById(R.id.tipoDF);
        assertEquals(R.id.toggleCristales, tipo.getCheckedButtonId());
        assertFalse(tipo.isEnabled());
        assertEquals("Mario Castro Peña", texto(R.id.etNombre));
        assertEquals("CAPM800101AB1", texto(R.id.etRFC));
        assertEquals("Juárez", texto(R.id.acColonia));
        assertEquals("Cita encontrada", ServicioPrueba.ultimoMensaje());
        // Checks every shown dialog rather than only the latest, because the found-citation
        // message dialog is also shown.
        boolean popUp = false;
        for (AlertDialog d : ShadowAlertDialog.getShownDialogs().toArray(new AlertDialog[0])) {
            popUp |= shadowOf(d).getView() != null && ((android.view.ViewGroup) shadowOf(d).getView()).getChildAt(0) instanceof ImageView;
        }
        assertTrue(popUp);
    }

    @Test
    public void registroSinDatosFiscalesLoDiceYCargaLasListas() {
        activity = abre(extrasDF("502", "1", "0"));
        assertEquals("El registro 502 sin datos fiscales registrados.", ServicioPrueba.ultimoMensaje());
        assertEquals("", texto(R.id.etNombre));
        // Even without saved data, all three catalogues load: three payment methods, three fiscal
        // regimes and two CFDI uses.
        assertEquals(3, ((AutoCompleteTextView) activity.findViewById(R.id.cbFormaPago)).getAdapter().getCount());
        assertEquals(3, ((AutoCompleteTextView) activity.findViewById(R.id.cbrFiscal)).getAdapter().getCount());
        assertEquals(2, ((AutoCompleteTextView) activity.findViewById(R.id.cbusoCFDI)).getAdapter().getCount());
    }

    @Test
    public void registroDesconocidoMuestraElMensajeYContinuarRegresa() {
        activity = abre(extrasDF("999", "1", "0"));
        assertEquals("El registro 999 no existe.", ServicioPrueba.ultimoMensaje());
        // Accepting the not-found message must send the user back to registroCliente.
        ServicioPrueba.pulsa(DialogInterface.BUTTON_POSITIVE);
        assertEquals(registroCliente.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codigoPostalConocidoLlenaDelegacionEstadoYColonias() {
        activity = abre(extrasDF("502", "1", "0"));
        escribeCP("44100");
        assertEquals("Guadalajara", texto(R.id.etDelegacion));
        assertEquals("Jalisco", texto(R.id.etEstado));
        AutoCompleteTextView colonias = activity.findViewById(R.id.acColonia);
        assertEquals(2, colonias.getAdapter().getCount());
        assertEquals("Americana", colonias.getAdapter().getItem(1));
    }

    @Test
    public void codigoPostalDesconocidoPideLaDireccionAManoYSeGuarda() {
        activity = abre(extrasDF("502", "1", "0"));
        llenaDatos("LUGR900101AB1");
        escribeCP("99999");
        // An unknown postal code opens dialog_direccion_datosfiscales under its TAG, already
        // holding the code, so the address is typed by hand.
        DialogFragment dialogo = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialog_direccion_datosfiscales.TAG);
        assertNotNull(dialogo);
        View vista = dialogo.getView();
        assertEquals("99999", ((TextView) vista.findViewById(R.id.etCP)).getText().toString());
        Toolbar toolbar = vista.findViewById(R.id.toolbar);

        // The first save, with the address fields still empty, must mark tilCalle and keep the
        // dialog open. After they are filled, the second save closes it and copies every address
        // field into the main form.
        toolbar.getMenu().performIdentifierAction(R.id.guardar, 0);
        assertEquals("Valor requerido", ((TextInputLayout) vista.findViewById(R.id.tilCalle)).getError());
        assertTrue(dialogo.getShowsDialog() && dialogo.getDialog().isShowing());

        ((TextView) vista.findViewById(R.id.acEstado)).setText("Jalisco");
        ((TextView) vista.findViewById(R.id.etDelegacion)).setText("Zapopan");
        ((TextView) vista.findViewById(R.id.etColonia)).setText("Las Águilas");
        ((TextView) vista.findViewById(R.id.etCalle)).setText("Av. Patria");
        ((TextView) vista.findViewById(R.id.etCalleNum)).setText("800");
        toolbar.getMenu().performIdentifierAction(R.id.guardar, 0);
        ServicioPrueba.espera(() -> activity.getSupportFragmentManager().findFragmentByTag(dialog_direccion_datosfiscales.TAG) == null);
        assertEquals("99999", texto(R.id.etCP));
        assertEquals("Jalisco", texto(R.id.etEstado));
        assertEquals("Zapopan", texto(R.id.etDelegacion));
        assertEquals("Las Águilas", texto(R.id.acColonia));
        assertEquals("Av. Patria", texto(R.id.etCalle));
        assertEquals("800", texto(R.id.etCalleNum));
        // The form filled by llenaDatos, together with the hand-typed address, is then accepted by
        // the save.
        guarda();
        assertTrue(ServicioPrueba.ultimoMensaje().startsWith("Datos fiscales guardados correctamente."));
    }

    @Test
    public void datosIncompletosSeMarcanYNoSeEnvian() {
        activity = abre(extrasDF("502", "1", "0"));
        escribe(R.id.etCorreo, "rosa");
        // A direct click with a short correo and empty fields. Validation marks nombre and uso
        // CFDI as required and correo as invalid, and the progress bar stays invisible, showing
        // nothing was sent.
        activity.findViewById(R.id.btnGuardaDF).performClick();
        assertEquals("Valor requerido", ((TextInputLayout) activity.findViewById(R.id.tilNombre)).getError());
        assertEquals("Correo electrónico no válido", ((TextInputLayout) activity.findViewById(R.id.tilCorreo)).getError());
        assertEquals("Valor requerido", ((TextInputLayout) activity.findViewById(R.id.tilUsoCFDI)).getError());
        assertEquals("Información incompleta. Revise los campos marcados.", ServicioPrueba.ultimoMensaje());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb).getVisibility());
    }

    @Test
    public void guardarCristalesOfreceOPYSiReabreLaPantallaComoOP() {
        activity = abre(extrasDF("502", "1", "0"));
        llenaDatos("LUGR900101AB1");
        guarda();
        assertTrue(ServicioPrueba.ultimoMensaje().startsWith("Datos fiscales guardados correctamente."));
        // The positive answer on the success dialog starts DatosFiscales again with tipoDF 2 and
        // the same registration. Reopening with that intent selects the OP toggle, and no OP data
        // is saved yet.
        ServicioPrueba.pulsa(DialogInterface.BUTTON_POSITIVE);
        Intent op = shadowOf(activity).getNextStartedActivity();
        assertEquals("2", op.getStringExtra("tipoDF"));
        assertEquals("502", op.getStringExtra("IdRegistro"));
        activity = abre(op);
        assertEquals(R.id.toggleOP, ((MaterialButtonToggleGroup) activity.findViewById(R.id.tipoDF)).getCheckedButtonId());
        assertEquals("El registro 502 sin datos fiscales registrados.", ServicioPrueba.ultimoMensaje());
    }

    @Test
    public void guardarYTerminarRegresaAlRegistro() {
        activity = abre(extrasDF("502", "1", "0"));
        llenaDatos("LUGR900101AB1");
        guarda();
        // A negative answer on that offer shows the plain success message, and accepting it
        // returns to registroCliente.
        ServicioPrueba.pulsa(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Datos fiscales guardados correctamente.", ServicioPrueba.ultimoMensaje());
        ServicioPrueba.pulsa(DialogInterface.BUTTON_POSITIVE);
        assertEquals(registroCliente.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rfcRechazadoPermiteGuardarConDatosGenericos() {
        activity = abre(extrasDF("502", "1", "0"));
        // This RFC fails the check. After the two negative answers the save still succeeds, and
        // reopening registration 502 shows the generic RFC with no error on tilRFC.
        llenaDatos("MALO123");
        guarda();
        assertTrue(ServicioPrueba.ultimoMensaje().endsWith("(MALO123) RFC no válido."));
        ServicioPrueba.pulsa(DialogInterface.BUTTON_NEGATIVE);
        ServicioPrueba.pulsa(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ServicioPrueba.ultimoMensaje().startsWith("Datos fiscales guardados correctamente."));
        activity = abre(extrasDF("502", "1", "0"));
        assertEquals("XAXX010101000", texto(R.id.etRFC));
        assertNull(((TextInputLayout) activity.findViewById(R.id.tilRFC)).getError());
    }

    @Test
    public void botonAtrasPreguntaYSoloAceptarCierraLaPantalla() {
        activity = abre(extrasDF("502", "1", "0"));
        ServicioPrueba.compruebaSalida(activity);
    }
}
