/*
 * Robolectric tests for Filiales_Registro, the branch-client registration form. Each test reaches
 * the screen the way a user does: registroCliente.registroFiliales is called, its dialog is
 * accepted, and the intent it starts is used to build Filiales_Registro. Tests fill the
 * MultiSelectionSpinner and text fields, call guardaCliente, then check field errors, the message
 * shown and the next screen started.
 */
package vitro.cristakar.appcristakar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.google.android.material.button.MaterialButtonToggleGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FilialesRegistroTest {
    Filiales_Registro activity;

    @Before
    public void abreDesdeElRegistro() throws Exception {
        ServicioPrueba.arranca();
        registroCliente registro = Robolectric.buildActivity(registroCliente.class,
                RegistroClienteTest.extrasCentro(registroCliente.class)).setup().get();
        // registroFiliales is called with a null view and first shows a dialog. Only after its
        // positive button is pressed is the intent started that this setup builds
        // Filiales_Registro from.
        registro.registroFiliales(null);
        ServicioPrueba.pulsa(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(registro).getNextStartedActivity();
        activity = Robolectric.buildActivity(Filiales_Registro.class, intent).setup().get();
    }

    private EditText campo(int id) {
        return activity.findViewById(id);
    }

    private void llenaCliente() {
        MultiSelectionSpinner sucursales = activity.findViewById(R.id.mySpinner1);
        sucursales.performClick();
        // Ticks the third branch in the spinner's checkbox dialog and closes it with Aceptar. The
        // next test reads this choice back as the summary string.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ServicioPrueba.pulsa(DialogInterface.BUTTON_POSITIVE);
        campo(R.id.F_R_Nombre).setText("Lucía");
        campo(R.id.F_R_ApPat).setText("Herrera");
        campo(R.id.F_R_ApMat).setText("Campos");
        campo(R.id.F_R_Telefono).setText("5512340000");
        campo(R.id.F_R_Correo).setText("lucia.herrera@correo.mx");
        campo(R.id.F_R_Direccion).setText("Av. Insurgentes 200");
    }

    @Test
    public void datosInvalidosSeMarcanYNoSeEnvian() {
        // The name is short, the phone has six digits and the correo is incomplete, while the
        // surnames, address and branch are left empty. guardaCliente therefore marks each field
        // and also shows a dialog asking for a branch.
        campo(R.id.F_R_Nombre).setText("Lu");
        campo(R.id.F_R_Telefono).setText("551234");
        campo(R.id.F_R_Correo).setText("lucia@");
        activity.guardaCliente(null);
        assertEquals("Debe ingresar toda la información solicitada", ServicioPrueba.ultimoMensaje());
        assertNotNull(campo(R.id.F_R_Nombre).getError());
        assertNotNull(campo(R.id.F_R_ApPat).getError());
        assertEquals("10 digitos", campo(R.id.F_R_Telefono).getError().toString());
        assertNotNull(campo(R.id.F_R_Correo).getError());
        assertNotNull(campo(R.id.F_R_Direccion).getError());
        boolean pideSucursal = false;
        // The branch warning is searched among all shown dialogs, because the general
        // incomplete-information message is the one ultimoMensaje reports.
        for (Object d : ShadowAlertDialog.getShownDialogs()) {
            pideSucursal |= "Debe seleccionar al menos una sucursal".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        assertTrue(pideSucursal);
    }

    @Test
    public void clienteSinDatosFiscalesEnviaLaSolicitudYContinuarRegresa() {
        llenaCliente();
        assertEquals("Norte Azcapotzalco", ((MultiSelectionSpinner) activity.findViewById(R.id.mySpinner1)).getSelectedItemsAsString());
        activity.guardaCliente(null);
        assertNull(campo(R.id.F_R_Telefono).getError());
        assertEquals("Solicitud de registro enviada", ServicioPrueba.ultimoMensaje());
        ServicioPrueba.pulsa(DialogInterface.BUTTON_POSITIVE);
        Intent regreso = shadowOf(activity).getNextStartedActivity();
        assertEquals(registroCliente.class.getName(), regreso.getComponent().getClassName());
        assertEquals("Sucursal Norte", regreso.getStringExtra("NombreSuc"));
    }

    @Test
    public void envioSinServicioMuestraElError() {
        llenaCliente();
        // The service is stopped after the form is filled, so the save shows an error and starts
        // no activity.
        ServicioPrueba.detiene();
        activity.guardaCliente(null);
        assertTrue(ServicioPrueba.ultimoMensaje().startsWith("Ocurrió un error. "));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clienteConDatosFiscalesAbreLosDatosFiscalesDeFiliales() {
        llenaCliente();
        ((Switch) activity.findViewById(R.id.switch_F_R_DFiscales)).setChecked(true);
        // With the fiscal-data switch on, saving opens DatosFiscales as tipoDF 3 with the new
        // filiales client id 900. That screen then selects the filiales toggle.
        activity.guardaCliente(null);
        Intent df = shadowOf(activity).getNextStartedActivity();
        assertEquals("3", df.getStringExtra("tipoDF"));
        assertEquals("900", df.getStringExtra("IdClienteFiliales"));
        DatosFiscales datos = DatosFiscalesTest.abre(df);
        assertEquals(R.id.toggleFiliales, ((MaterialButtonToggleGroup) datos.findViewById(R.id.tipoDF)).getCheckedButtonId());
    }

    @Test
    public void flechaDeRegresoVaALaPantallaDelCentro() {
        // Pantalla 1 in the extras makes the home arrow start MainActivity instead of
        // registroCliente. Building MainActivity from that intent checks it carries the extras
        // that MainActivity.onCreate reads NombreSuc from.
        Intent intent = RegistroClienteTest.extrasCentro(Filiales_Registro.class);
        intent.putExtra("NomSuc", "Matriz Centro");
        intent.putExtra("Pantalla", "1");
        activity = Robolectric.buildActivity(Filiales_Registro.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent regreso = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), regreso.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, regreso).setup();
    }

    @Test
    public void botonAtrasPreguntaYSoloAceptarCierraLaPantalla() {
        ServicioPrueba.compruebaSalida(activity);
    }
}
