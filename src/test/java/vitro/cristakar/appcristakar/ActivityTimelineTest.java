/*
 * Robolectric tests for Activity_timeline. Each test opens the screen for a citation folio, using
 * the centre extras from RegistroClienteTest, then reads the header TextViews and the step rows of
 * timeline_listView. An insured folio yields nine steps and a private one five, and each checked
 * row's status marker is compared by position.
 */
package vitro.cristakar.appcristakar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityTimelineTest {

    @Before
    public void arranca() throws Exception {
        ServicioPrueba.arranca();
    }

    /**
     * Adds IdCita and NomSuc on top of the centre extras. The NomSuc value is what the
     * registration screen must show after the home arrow is pressed.
     */
    private Activity_timeline abre(String folio) {
        Intent intent = RegistroClienteTest.extrasCentro(Activity_timeline.class);
        intent.putExtra("IdCita", folio);
        intent.putExtra("NomSuc", "Sucursal Norte");
        return Robolectric.buildActivity(Activity_timeline.class, intent).setup().get();
    }

    /**
     * Returns row i of the timeline adapter as a string.
     */
    private String paso(Activity_timeline activity, int i) {
        return (String) ((ListView) activity.findViewById(R.id.timeline_listView)).getAdapter().getItem(i);
    }

    @Test
    public void citaAseguradaMuestraNuevePasosYRegresaAlRegistro() {
        Activity_timeline activity = abre("100004");
        assertEquals("Mario Castro Peña", ((TextView) activity.findViewById(R.id.txtNombre)).getText().toString());
        assertEquals("Aseguradora Azteca", ((TextView) activity.findViewById(R.id.txtEscenario)).getText().toString());
        assertEquals("Ford Ranger 2018", ((TextView) activity.findViewById(R.id.txtAuto)).getText().toString());
        assertEquals(9, ((ListView) activity.findViewById(R.id.timeline_listView)).getAdapter().getCount());
        // Rows are compared with startsWith, so only the status marker and the step name are fixed
        // and any trailing detail may vary.
        assertTrue(paso(activity, 2).startsWith("\u2705 Siniestro Solicitado"));
        assertTrue(paso(activity, 3).startsWith("\ud83d\udd04 Respuesta del siniestro"));
        assertTrue(paso(activity, 4).startsWith("\u2b55 Facturado"));

        // The home arrow must start registroCliente. Building that activity from the same intent
        // proves the branch name is carried back in its extras.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent regreso = shadowOf(activity).getNextStartedActivity();
        assertEquals(registroCliente.class.getName(), regreso.getComponent().getClassName());
        registroCliente registro = Robolectric.buildActivity(registroCliente.class, regreso).setup().get();
        assertEquals("Sucursal Norte", ((TextView) registro.findViewById(R.id.TVSuc)).getText().toString());
    }

    @Test
    public void citaParticularMuestraCincoPasos() {
        Activity_timeline activity = abre("100005");
        assertEquals(5, ((ListView) activity.findViewById(R.id.timeline_listView)).getAdapter().getCount());
        assertTrue(paso(activity, 2).startsWith("\u2705 Servicio instalado"));
        assertTrue(paso(activity, 3).startsWith("\ud83d\udd04 Cobrado"));
    }
}
