/*
 * Robolectric tests for the iniciock login screen. entra types a user and password, calls lanzar
 * and waits until the activity is finishing or a dialog appears. It then returns the next started
 * intent, so a successful login yields the target screen and a rejected one yields null. The
 * centre's Pantalla value decides the target: 2 opens registroCliente and 1 opens MainActivity.
 */
package vitro.cristakar.appcristakar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IniciockTest {
    iniciock activity;

    @Before
    public void abre() throws Exception {
        ServicioPrueba.arranca();
        activity = Robolectric.buildActivity(iniciock.class).setup().get();
    }

    private Intent entra(String usuario, String pass) {
        ((EditText) activity.findViewById(R.id.EdtUsr)).setText(usuario);
        ((EditText) activity.findViewById(R.id.EdtPass)).setText(pass);
        activity.lanzar(activity.findViewById(R.id.EdtUsr));
        // The result arrives asynchronously, so the wait ends on either outcome: finishing after a
        // good login, or an alert after a rejected one.
        ServicioPrueba.espera(() -> activity.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void abreConVersionYLigaDePrivacidad() {
        assertNotNull(activity.findViewById(R.id.EdtUsr));
        assertNotNull(activity.findViewById(R.id.EdtPass));
        assertTrue(((TextView) activity.findViewById(R.id.txtVersion)).getText().toString().startsWith("v 4.3"));
        Spanned liga = (Spanned) ((TextView) activity.findViewById(R.id.txtPoliticaPriv)).getText();
        assertEquals("Política de Privacidad", liga.toString());
        // The privacy text must carry exactly one UnderlineSpan, and no dialog may be shown on
        // opening.
        assertEquals(1, liga.getSpans(0, liga.length(), UnderlineSpan.class).length);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void centroPantalla2AbreElRegistroDeClientes() {
        Intent intent = entra("norte", "crista77");
        assertEquals(registroCliente.class.getName(), intent.getComponent().getClassName());
        // The login passes IdCentro, NombreSuc and Pantalla on. These are the same three extras
        // that RegistroClienteTest.extrasCentro builds for the other test classes.
        assertEquals("7", intent.getStringExtra("IdCentro"));
        assertEquals("Sucursal Norte", intent.getStringExtra("NombreSuc"));
        assertEquals("2", intent.getStringExtra("Pantalla"));
        registroCliente registro = Robolectric.buildActivity(registroCliente.class, intent).setup().get();
        assertEquals("Sucursal Norte", ((TextView) registro.findViewById(R.id.TVSuc)).getText().toString());
    }

    @Test
    public void centroPantalla1AbreLaPantallaPrincipal() {
        Intent intent = entra("MATRIZ", "MATRIZ33");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Matriz Centro", ((TextView) main.findViewById(R.id.TVSuc)).getText().toString());
    }

    @Test
    public void contrasenaIncorrectaMuestraElMensajeDelServicio() {
        // A wrong password makes entra return null, because only the service's message dialog
        // appears and no screen starts.
        assertNull(entra("NORTE", "OTRA1"));
        assertEquals("Usuario o contraseña incorrectos.",
                ServicioPrueba.ultimoMensaje());
    }

    @Test
    public void datosCortosMarcanAmbosCamposSinLlamarAlServicio() {
        ((EditText) activity.findViewById(R.id.EdtUsr)).setText("AB");
        ((EditText) activity.findViewById(R.id.EdtPass)).setText("1234");
        // A two-letter user and a four-character password fail the local checks. Both layouts get
        // an error, the progress bar stays invisible and no screen starts.
        activity.lanzar(activity.findViewById(R.id.EdtUsr));
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.etUsuarioLayout)).getError());
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.etPasswordLayout)).getError());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ligaDePrivacidadAbreLaUrlDelServicio() {
        activity.findViewById(R.id.txtPoliticaPriv).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:18080/politica-privacidad.html", intent.getDataString());

        // After the service is stopped, the privacy link on a freshly built screen starts nothing,
        // so the link opens only while the service answers.
        ServicioPrueba.detiene();
        activity = Robolectric.buildActivity(iniciock.class).setup().get();
        activity.findViewById(R.id.txtPoliticaPriv).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
