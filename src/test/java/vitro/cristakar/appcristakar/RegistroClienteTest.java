/*
 * Robolectric tests for registroCliente, the branch screen where a customer is registered either
 * from a citation folio or without one. Each test opens the screen with extrasCentro and waits for
 * the colour catalogue. It then drives the Cita, SinCita and Asegurado toggles, buscaCita and
 * registra, and answers the resulting dialogs through ServicioPrueba. The folio picks the case:
 * 100001 and 100002 are unregistered, 100003 is insured with an assistance section, 100004 is
 * registered with an order PDF, 100005 is registered without an order, and 999999 does not exist.
 */
package vitro.cristakar.appcristakar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistroClienteTest {
    registroCliente activity;

    /**
     * Also used by the other test classes. Builds an explicit intent for any screen with IdCentro,
     * NombreSuc and Pantalla 2, the same extras a Pantalla-2 login passes on.
     */
    static Intent extrasCentro(Class<?> pantalla) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pantalla);
        intent.putExtra("IdCentro", "7");
        intent.putExtra("NombreSuc", "Sucursal Norte");
        intent.putExtra("Pantalla", "2");
        return intent;
    }

    @Before
    public void abre() throws Exception {
        ServicioPrueba.arranca();
        activity = Robolectric.buildActivity(registroCliente.class, extrasCentro(registroCliente.class)).setup().get();
        // Waiting for cbColor's adapter ensures the catalogues have loaded before any test reads
        // or fills the form.
        ServicioPrueba.espera(() -> ((AutoCompleteTextView) activity.findViewById(R.id.cbColor)).getAdapter() != null);
    }

    private View vista(int id) {
        return activity.findViewById(id);
    }

    private String texto(int id) {
        return ((TextView) vista(id)).getText().toString();
    }

    private void escribe(int id, String valor) {
        ((TextView) vista(id)).setText(valor);
    }

    /** Busca un folio y espera la respuesta del hilo de búsqueda. */
    private void buscaCita(String folio) {
        // The Cita toggle must be pressed first, because it is what shows tilFolio and
        // btnBuscaCita.
        vista(R.id.toggleCita).performClick();
        escribe(R.id.etFolio, folio);
        // esperaDialogo waits for the dialog with which the search answers.
        ServicioPrueba.esperaDialogo(() -> vista(R.id.btnBuscaCita).performClick());
    }

    private void registra() {
        ServicioPrueba.esperaDialogo(() -> vista(R.id.btnRegistra).performClick());
    }

    /**
     * Only the e-mail varies between calls. The two values used give one customer without prior
     * fiscal data and one with it.
     */
    private void llenaClienteParticular(String correo) {
        vista(R.id.toggleSinCita).performClick();
        escribe(R.id.etNombreCliente, "Pedro");
        escribe(R.id.etApPaternoCliente, "Salas");
        escribe(R.id.etApMaternoCliente, "Ruiz");
        escribe(R.id.etTipoAuto, "Sedán");
        escribe(R.id.etMarca, "Kia");
        escribe(R.id.etModelo, "Rio");
        escribe(R.id.etAnio, "2020");
        escribe(R.id.etPlacas, "RTY5566");
        escribe(R.id.cbColor, "Blanco");
        escribe(R.id.etPiezaSolicitada, "Parabrisas");
        escribe(R.id.etTelefono1, "5522334455");
        escribe(R.id.etCorreo, correo);
    }

    @Test
    public void abreConCatalogosYLosTogglesMuestranSusSecciones() {
        assertEquals("Sucursal Norte", texto(R.id.TVSuc));
        assertTrue(texto(R.id.txtVersion).startsWith("v 4.3"));
        assertEquals("Política de Privacidad", texto(R.id.txtPoliticaPrivacidad));
        // The first colour and the three insurers come from the catalogue load that abre waits
        // for.
        assertEquals("Blanco", ((AutoCompleteTextView) vista(R.id.cbColor)).getAdapter().getItem(0));
        assertEquals(3, ((AutoCompleteTextView) vista(R.id.cbAseguradora)).getAdapter().getCount());
        // Cita shows the folio field and search button and hides linearInicio. SinCita reverses
        // this and also shows btnRegistra.
        vista(R.id.toggleCita).performClick();
        assertEquals(View.VISIBLE, vista(R.id.tilFolio).getVisibility());
        assertEquals(View.VISIBLE, vista(R.id.btnBuscaCita).getVisibility());
        assertEquals(View.GONE, vista(R.id.linearInicio).getVisibility());
        vista(R.id.toggleSinCita).performClick();
        assertEquals(View.GONE, vista(R.id.tilFolio).getVisibility());
        assertEquals(View.VISIBLE, vista(R.id.linearInicio).getVisibility());
        assertEquals(View.VISIBLE, vista(R.id.btnRegistra).getVisibility());
    }

    @Test
    public void ligaDePrivacidadAbreLaUrlDelServicio() {
        vista(R.id.txtPoliticaPrivacidad).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:18080/politica-privacidad.html", intent.getDataString());

        // The activity is rebuilt with the service stopped, and the test waits until an alert is
        // shown. After that, the privacy link starts nothing.
        ServicioPrueba.detiene();
        activity = Robolectric.buildActivity(registroCliente.class, extrasCentro(registroCliente.class)).setup().get();
        ServicioPrueba.espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        vista(R.id.txtPoliticaPrivacidad).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void citaSinRegistrarLlenaElFormularioSegunSusDatos() {
        // Searching 100003 fills the form and shows both the insured and the assistance sections.
        buscaCita("100003");
        assertEquals("Cita encontrada", ServicioPrueba.ultimoMensaje());
        assertEquals("Ana", texto(R.id.etNombreCliente));
        assertEquals("Multiasistencia", texto(R.id.cbAseguradora));
        assertEquals("POL-7710", texto(R.id.etPoliza));
        assertEquals(View.VISIBLE, vista(R.id.linearAsegurado).getVisibility());
        assertEquals(View.VISIBLE, vista(R.id.linearMultiAsistencia).getVisibility());

        // The later search of 100001 must hide those sections again, so each search sets their
        // visibility again.
        buscaCita("100001");
        assertEquals("Laura", texto(R.id.etNombreCliente));
        assertEquals(View.GONE, vista(R.id.linearAsegurado).getVisibility());
        assertEquals(View.GONE, vista(R.id.linearMultiAsistencia).getVisibility());

        // Pressing Asegurado by hand reopens the insured section and leaves the folio untouched.
        vista(R.id.toggleAsegurado).performClick();
        assertEquals(View.VISIBLE, vista(R.id.linearAsegurado).getVisibility());
        assertEquals("100001", texto(R.id.etFolio));
    }

    @Test
    public void folioDesconocidoDiceQueNoExisteYNoSeQuedaEnLaSiguienteBusqueda() {
        // An unknown folio must leave no trace: the next valid search still reports success and
        // fills the form.
        buscaCita("999999");
        assertEquals("El folio 999999 no existe.", ServicioPrueba.ultimoMensaje());
        buscaCita("100001");
        assertEquals("Cita encontrada", ServicioPrueba.ultimoMensaje());
        assertEquals("Laura", texto(R.id.etNombreCliente));
    }

    @Test
    public void citaRegistradaOfreceDatosFiscalesLineaDeTiempoYOrden() {
        buscaCita("100004");
        // A registered folio opens an options list instead of filling the form. Item 2 opens the
        // order PDF through a chooser, item 0 opens DatosFiscales for registration 501 as tipoDF
        // 1, and item 1 opens the timeline for the folio.
        AlertDialog opciones = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(opciones).getTitle().toString().contains("ya está registrada"));

        shadowOf(opciones).clickOnItem(2);
        Intent orden = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, orden.getAction());
        // The PDF intent travels inside the chooser as EXTRA_INTENT, typed application/pdf.
        Intent pdf = orden.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:18080/ordenes/100004.pdf", pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());

        shadowOf(opciones).clickOnItem(0);
        Intent df = shadowOf(activity).getNextStartedActivity();
        assertEquals(DatosFiscales.class.getName(), df.getComponent().getClassName());
        assertEquals("501", df.getStringExtra("IdRegistro"));
        assertEquals("1", df.getStringExtra("tipoDF"));

        shadowOf(opciones).clickOnItem(1);
        Intent lt = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_timeline.class.getName(), lt.getComponent().getClassName());
        assertEquals("100004", lt.getStringExtra("IdCita"));
    }

    @Test
    public void citaSinOrdenDeServicioLoDice() {
        // For 100005, the order option shows a message instead of starting anything.
        buscaCita("100005");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("La cita no tiene generada su Orden de Servicio", ServicioPrueba.ultimoMensaje());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void formularioIncompletoMarcaLosCamposYNoEnvia() {
        // A two-letter name, a bad e-mail and empty required fields such as placas are each
        // flagged on their layout. The progress bar stays invisible, showing nothing was sent.
        vista(R.id.toggleSinCita).performClick();
        escribe(R.id.etNombreCliente, "Al");
        escribe(R.id.etCorreo, "correo-malo");
        vista(R.id.btnRegistra).performClick();
        assertEquals("Valor requerido", ((TextInputLayout) vista(R.id.tilNombreCliente)).getError());
        assertEquals("Valor requerido", ((TextInputLayout) vista(R.id.tilPlacas)).getError());
        assertEquals("Correo electrónico no válido", ((TextInputLayout) vista(R.id.tilCorreo)).getError());
        assertEquals("Información incompleta. Revise los campos marcados.", ServicioPrueba.ultimoMensaje());
        assertEquals(View.INVISIBLE, vista(R.id.pb).getVisibility());
    }

    @Test
    public void registroSinCitaPideDatosFiscalesYAceptarLosAbre() {
        // Registering without a citation leads to the fiscal-data question. Accepting it opens
        // DatosFiscales for the new registration 600.
        llenaClienteParticular("pedro.salas@correo.mx");
        registra();
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(pregunta).getTitle().toString().contains("¿Desea capturar los datos fiscales"));
        ServicioPrueba.pulsa(pregunta, DialogInterface.BUTTON_POSITIVE);
        Intent df = shadowOf(activity).getNextStartedActivity();
        assertEquals(DatosFiscales.class.getName(), df.getComponent().getClassName());
        assertEquals("600", df.getStringExtra("IdRegistro"));
    }

    @Test
    public void registroDeCitaAseguradaSinDatosFiscalesReiniciaLaPantalla() {
        // For citation 100002 the dialogs are answered negative, then positive, reaching the
        // message for registration 600. Accepting that message starts a new registroCliente and
        // finishes this instance.
        buscaCita("100002");
        registra();
        ServicioPrueba.pulsa(DialogInterface.BUTTON_NEGATIVE);
        ServicioPrueba.pulsa(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Cliente registrado con el registro 600.", ServicioPrueba.ultimoMensaje());
        ServicioPrueba.pulsa(DialogInterface.BUTTON_POSITIVE);
        assertEquals(registroCliente.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clienteConDatosFiscalesPreviosSoloVeElMensajeYSeReinicia() {
        // A customer who already has fiscal data skips the question and goes straight to the
        // message. Accepting it finishes the activity.
        llenaClienteParticular("mario.castro@correo.mx");
        registra();
        assertEquals("Cliente registrado con el registro 600.", ServicioPrueba.ultimoMensaje());
        ServicioPrueba.pulsa(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void citaYaRegistradaSeRechazaYConservaElFormulario() {
        // The three extra fields are typed so the insured citation passes validation. The first
        // registra registers it and the second is refused as already registered, and dismissing
        // that message keeps both the activity and the form.
        buscaCita("100003");
        escribe(R.id.etFechaNacimiento, "14/05/1990");
        escribe(R.id.etOcupacion, "Contadora");
        escribe(R.id.etRelacionAsegurado, "Titular");
        registra();
        registra();
        assertEquals("La cita 100003 ya está registrada con el registro 600.", ServicioPrueba.ultimoMensaje());
        ServicioPrueba.pulsa(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        assertEquals("Ana", texto(R.id.etNombreCliente));
    }

    @Test
    public void selectoresDeFechaLlenanSusCampos() {
        vista(R.id.btnFechaNacimiento).performClick();
        DatePickerDialog nacimiento = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month index 4 appears as 05 in the field.
        nacimiento.updateDate(1990, 4, 14);
        ServicioPrueba.pulsa(nacimiento, DialogInterface.BUTTON_POSITIVE);
        assertEquals("14/05/1990", texto(R.id.etFechaNacimiento));

        vista(R.id.btnFechaSiniestro).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 10 appears as 11. The time picker opens only after the date is accepted, and
        // the field then combines day/month/year with hours:minutes.
        fecha.updateDate(2026, 10, 10);
        ServicioPrueba.pulsa(fecha, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(9, 30);
        ServicioPrueba.pulsa(hora, DialogInterface.BUTTON_POSITIVE);
        assertEquals("10/11/2026 09:30", texto(R.id.etFechaSiniestro));
    }

    private void accedeEncuesta(String codigo) {
        // The survey icon opens a dialog whose view is a single EditText for the citation code,
        // and accepting it submits the code.
        vista(R.id.ivEncuesta).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(codigo);
        ServicioPrueba.pulsa(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void encuestaDeCitaAseguradaSeAbreYGuardaLaRespuesta() {
        accedeEncuesta("100004");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The Aseguradora extra is a pipe-separated pair, and the survey question shows the
        // insurer name that follows the separator.
        assertEquals("2|Aseguradora Azteca", intent.getStringExtra("Aseguradora"));
        EncuestaDigital encuesta = Robolectric.buildActivity(EncuestaDigital.class, intent).setup().get();
        assertTrue(((TextView) encuesta.findViewById(R.id.txtPregunta)).getText().toString().contains("Aseguradora Azteca"));
        // Answering through btnSi shows the thanks message, and accepting it returns to
        // registroCliente with the branch name. A second request for the same citation is then
        // reported as already answered.
        encuesta.btnSi(null);
        assertEquals("¡Gracias por tu opinión!", ServicioPrueba.ultimoMensaje());
        ServicioPrueba.pulsa(DialogInterface.BUTTON_POSITIVE);
        Intent regreso = shadowOf(encuesta).getNextStartedActivity();
        assertEquals(registroCliente.class.getName(), regreso.getComponent().getClassName());
        assertEquals("Sucursal Norte", regreso.getStringExtra("NombreSuc"));

        accedeEncuesta("100004");
        assertEquals("La encuesta de la cita 100004 ya fue contestada.", ServicioPrueba.ultimoMensaje());
    }

    @Test
    public void encuestaRechazadaMuestraElMensajeDelServicio() {
        // Citation 100005 has no insurer, so the survey is refused with the service's message and
        // nothing starts.
        accedeEncuesta("100005");
        assertEquals("La cita 100005 no tiene aseguradora.", ServicioPrueba.ultimoMensaje());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void botonAtrasPreguntaYSoloAceptarCierraLaPantalla() {
        ServicioPrueba.compruebaSalida(activity);
    }
}
