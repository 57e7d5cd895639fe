package vitro.cristakar.appcristakar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

import servicio.ServicioWeb;

/**
 * Arranca el reemplazo del servicio web, con sus datos de inicio, espera a los hilos de la app y
 * lee o pulsa sus diálogos.
 */
final class ServicioPrueba {
    private static ServicioWeb servicio;

    static void arranca() throws IOException {
        if (servicio != null) servicio.detiene();
        servicio = ServicioWeb.inicia(18080, Paths.get("stubs/servicio/datos.txt"));
    }

    static void detiene() {
        servicio.detiene();
        servicio = null;
    }

    /**
     * Corre el hilo principal, con sus cuadros de dibujo como en un equipo, hasta que se cumple la
     * condición (los hilos de la app duermen 1 s).
     */
    static void espera(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > limite) fail("la condición no se cumplió a tiempo");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static String ultimoMensaje() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Pulsa un botón del último diálogo y corre lo que eso lanza en el hilo principal. */
    static void pulsa(int boton) {
        pulsa(ShadowAlertDialog.getLatestAlertDialog(), boton);
    }

    static void pulsa(AlertDialog dialog, int boton) {
        dialog.getButton(boton).performClick();
        espera(() -> true);
    }

    /** Hace la acción y espera el diálogo nuevo con que la app contesta. */
    static void esperaDialogo(Runnable accion) {
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        accion.run();
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != antes);
    }

    /** Pulsa atrás: la pantalla pregunta si salir, Cancelar la deja abierta y Aceptar la cierra. */
    static void compruebaSalida(Activity activity) {
        activity.onBackPressed();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("¿Desea salir de la aplicación?"));
        pulsa(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        pulsa(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
