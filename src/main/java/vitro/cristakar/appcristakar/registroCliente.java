/*
 * Runs a client-registration screen for one branch. The user either looks up an existing
 * appointment folio or starts with an empty form, fills in personal, vehicle and optional insurer
 * data, and sends it to a SOAP web service. onCreate binds the views, sets the toggle listeners
 * that show or hide the form sections, and starts registro_inicio, which loads the color and
 * insurer dropdowns and the privacy-policy URL off the UI thread. Lookups (_buscaCita) and
 * submissions (_registra) also run on worker threads and pass results to the UI thread through
 * shared fields such as msg_error, the cita_* cache, IdRegistro and requiereDF. validaDatos must
 * pass before either call, and after a submission a chain of dialogs can open the fiscal-data
 * screen or restart this one through reinicia and the reiniciaPantalla flag.
 */
package vitro.cristakar.appcristakar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is its own OnClickListener only for the privacy-policy text. Every other view gets
 * an anonymous listener in onCreate, so adding a case to onClick has no effect unless that view is
 * also given this listener.
 */
public class registroCliente extends AppCompatActivity implements View.OnClickListener{
    /**
     * A new Handler on the main looper is created each time a worker thread finishes. It is used
     * only to post the result-handling Runnable back to the UI thread, where the views may be
     * touched.
     */
    private Handler handler;

    TextView TVSuc,txtVersion,txtPoliticaPrivacidad;
    ShapeableImageView ivEncuesta;
    AutoCompleteTextView cbColor, cbAseguradora;
    TextInputLayout tilFolio, tilNombreCliente, tilNombre2Cliente, tilApPaternoCliente, tilApMaternoCliente, tilTipoAuto;
    TextInputLayout tilMarca, tilModelo, tilAnio, tilPlacas, tilColor, tilTipoPieza, tilOcupacion, tilRelacionAsegurado;
    TextInputLayout tilTelefono1, tilTelefono2, tilCorreo, tilAseguradora, tilA_Nombre, tilPoliza, tilInciso, tilSerie;
    TextInputLayout tilSiniestro, tilFechaSiniestro, tilReporteClave,  tilSuceso, tilLugarSuceso, tilFechaNacimiento;
    TextInputEditText etFolio, etNombreCliente, etNombre2Cliente, etApPaternoCliente, etApMaternoCliente, etTipoAuto;
    TextInputEditText etMarca, etModelo, etAnio, etPlacas, etPiezaSolicitada, etTelefono1, etTelefono2, etCorreo;
    TextInputEditText etNAsegurado, etPoliza, etInciso, etSerie, etSiniestro, etFechaSiniestro, etReporte, etSuceso;
    TextInputEditText etLugarSuceso, etOcupacion, etFechaNacimiento, etRelacionAsegurado;
    MaterialButtonToggleGroup citaToggle, aseguradoToggle, toggleEstatusCivil;
    Button toggleCita, toggleSinCita, btnBuscaCita, btnFechaSiniestro,btnFechaNacimiento, btnRegistra;
    Button toggleAsegurado, toggleParticular,toggleSoltero, toggleCasado;
    LinearLayout linearInicio,linearBuscaCita,linearAsegurado,linearGuarda,linearMultiAsistencia;
    /**
     * Set by obtiene_cita only when the looked-up appointment is already registered and its
     * IdRegistro is positive. citaExiste passes it to pantallaDF. It stays 0 otherwise, and only
     * reinicia puts it back to 0.
     */
    Integer IdRegistroCliente = 0;
    ProgressBar pb;
    private validaInternet internetChecker;

    /**
     * The cita_* strings cache the last appointment lookup. obtiene_cita writes them on a worker
     * thread and the posted callback in _buscaCita reads them. They start as empty strings so
     * comparisons like equals("0") work before any lookup. UrlPolitica stays null until
     * RecuperaURLPolitica succeeds, which is why onClick checks it.
     */
    String cita_existe = "", cita_MensajeRegistro = "", cita_RutaOS = "" ,cita_IdRegistro = "",UrlPolitica;
    String cita_Folio = "", cita_NombreCliente = "", cita_Nombre2Cliente = "", cita_ApPaternoCliente = "", cita_ApMaternoCliente = "", cita_TipoAuto = "";
    String cita_Marca = "", cita_Modelo = "", cita_Anio = "", cita_Placas = "", cita_PiezaSolicitada = "", cita_Telefono1 = "", cita_Telefono2 = "";
    String cita_Correo = "", cita_Color = "", cita_Aseguradora = "", cita_NAsegurado = "", cita_Poliza = "", cita_Inciso = "", cita_Serie = "", cita_Siniestro = "", cita_FechaSiniestro = "";
    String cita_Reporte = "", cita_Suceso = "", cita_LugarSuceso = "",sucursal;
    /**
     * Shared status channel between worker code and the UI callbacks. Startup and lookup treat any
     * non-empty value as a failure. registraCliente stores the server's Mensaje here even on
     * success, and _registra shows it in every branch.
     */
    String msg_error = "";
    /**
     * Once true, the next Dialog's Continuar button restarts the screen. confirmaDF and _registra
     * set it just before showing their final message. Nothing in this class sets it back to false;
     * the restarted instance starts with false.
     */
    boolean reiniciaPantalla = false;
    /**
     * IdRegistro holds the id returned by the last submission, or 0 when the response had no
     * usable id; _registra treats any value above 0 as success. IdCentro and Pantalla come from
     * the launching intent and are forwarded as strings to every activity started from here.
     */
    Integer IdRegistro = 0,IdCentro,Pantalla;
    /**
     * Both lists stay null until obtiene_colores and obtiene_aseguradoras succeed. registro_inicio
     * builds the dropdown adapters from them only when msg_error is empty.
     */
    private ArrayList<String> listadoColores;
    private ArrayList<String> listadoAseguradoras;
    /**
     * True only when the server answers CodigoAccion "1". It makes _registra offer the fiscal-data
     * screen instead of ending with a plain message.
     */
    boolean requiereDF = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.txtPoliticaPrivacidad:
                // If the startup fetch failed or has not finished yet, UrlPolitica is null and the
                // tap does nothing.
                if (UrlPolitica != null) irAweb(UrlPolitica);
                break;
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void irAweb(String urlweb) {
        // The URL comes from the server as returned by RecuperaURLPolitica and is handed to any
        // app that can view it through an ACTION_VIEW intent.
        Uri webpage = Uri.parse(urlweb);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirmation that cannot be dismissed by
        // tapping outside. Only Aceptar finishes the activity; Cancel's empty handler just closes
        // the dialog and keeps the form as it is.
        AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(registroCliente.this,R.style.MyAlertDialogStyle2);
        alertdialogbuilder.setTitle(getString(R.string.mensaje_salida));
        alertdialogbuilder.setCancelable(false);
        alertdialogbuilder.setPositiveButton(R.string.accion_aceptar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertdialogbuilder.setNegativeButton(R.string.accion_cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
            alertdialogbuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // supportRequestWindowFeature has to run before setContentView, or the window feature
        // cannot be applied; keep this order when editing.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);      //TITULO
        setContentView(R.layout.registro);

        // --------------------------------
// Versiones nuevas (API 30 en adelante)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            // El contenido se dibuja detrás de las barras del sistema
            getWindow().setDecorFitsSystemWindows(false);

            // Color personalizado en la barra de estado
            getWindow().setStatusBarColor(
                    ContextCompat.getColor(this, R.color.colorPrimaryDark)
            );

            // Desplaza el contenido bajo la barra de estado para evitar
            // que se traslape con la notificación.
            ViewCompat.setOnApplyWindowInsetsListener(
                    findViewById(android.R.id.content),
                    (v, insets) -> {
                        // Only the top of the system-bar insets is used. For example, an 80 px
                        // status bar gives the root content 80 px of top padding. setPadding also
                        // sets left, right and bottom to 0, replacing any padding the layout
                        // declared. The insets are returned unconsumed so child views still
                        // receive them.
                        int statusBarHeight = insets
                                .getInsets(WindowInsetsCompat.Type.systemBars())
                                .top;

                        v.setPadding(0, statusBarHeight, 0, 0);
                        return insets;
                    }
            );

        } else {

            // --------------------------------
            // Versiones anteriores a API 30
            // --------------------------------

            Window window = getWindow();

            // Permite dibujar el fondo detrás de la barra de estado
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Elimina la bandera de barra de estado transparente
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Color del fondo de la barra de estado
            window.setStatusBarColor(
                    ContextCompat.getColor(this, R.color.colorPrimaryDark)
            );
        }

        // The launching intent must carry IdCentro and Pantalla as numeric strings, as reinicia
        // and the other screens do with toString(). Integer.parseInt throws on a missing or
        // non-numeric value.
        IdCentro = Integer.parseInt(getIntent().getExtras().getString("IdCentro"));
        sucursal = getIntent().getExtras().getString("NombreSuc");
        Pantalla = Integer.parseInt(getIntent().getExtras().getString("Pantalla"));

        linearBuscaCita = findViewById(R.id.linearBuscaCita);
        linearInicio = findViewById(R.id.linearInicio);
        linearAsegurado = findViewById(R.id.linearAsegurado);
        linearMultiAsistencia = findViewById(R.id.linearMultiAsistencia);
        linearGuarda = findViewById(R.id.linearGuarda);

        citaToggle = findViewById(R.id.citaToggle);
        toggleCita = findViewById(R.id.toggleCita);
        toggleSinCita = findViewById(R.id.toggleSinCita);

        aseguradoToggle = findViewById(R.id.aseguradoToggle);
        toggleAsegurado = findViewById(R.id.toggleAsegurado);
        toggleParticular = findViewById(R.id.toggleParticular);

        toggleEstatusCivil = findViewById(R.id.toggleEstatusCivil);
        toggleSoltero = findViewById(R.id.toggleSoltero);
        toggleCasado = findViewById(R.id.toggleCasado);

        tilFolio = findViewById(R.id.tilFolio);
        tilNombreCliente = findViewById(R.id.tilNombreCliente);
        tilNombre2Cliente = findViewById(R.id.tilNombre2Cliente);
        tilApPaternoCliente = findViewById(R.id.tilApPaternoCliente);
        tilApMaternoCliente = findViewById(R.id.tilApMaternoCliente);
        tilTipoAuto = findViewById(R.id.tilTipoAuto);
        tilMarca = findViewById(R.id.tilMarca);
        tilModelo = findViewById(R.id.tilModelo);
        tilAnio = findViewById(R.id.tilAnio);
        tilPlacas = findViewById(R.id.tilPlacas);
        tilColor = findViewById(R.id.tilColor);
        tilTipoPieza = findViewById(R.id.tilTipoPieza);
        tilTelefono1 = findViewById(R.id.tilTelefono1);
        tilTelefono2 = findViewById(R.id.tilTelefono2);
        tilCorreo = findViewById(R.id.tilCorreo);
        tilAseguradora = findViewById(R.id.tilAseguradora);
        tilA_Nombre = findViewById(R.id.tilA_Nombre);
        tilPoliza = findViewById(R.id.tilPoliza);
        tilInciso = findViewById(R.id.tilInciso);
        tilSerie = findViewById(R.id.tilSerie);
        tilSiniestro = findViewById(R.id.tilSiniestro);
        tilFechaSiniestro = findViewById(R.id.tilFechaSiniestro);
        tilReporteClave = findViewById(R.id.tilReporteClave);
        tilSuceso = findViewById(R.id.tilSuceso);
        tilLugarSuceso = findViewById(R.id.tilLugarSuceso);
        tilFechaNacimiento = findViewById(R.id.tilFechaNacimiento);
        tilOcupacion = findViewById(R.id.tilOcupacion);
        tilRelacionAsegurado = findViewById(R.id.tilRelacionAsegurado);

        etFolio = findViewById(R.id.etFolio);
        etNombreCliente = findViewById(R.id.etNombreCliente);
        etNombre2Cliente = findViewById(R.id.etNombre2Cliente);
        etApPaternoCliente = findViewById(R.id.etApPaternoCliente);
        etApMaternoCliente = findViewById(R.id.etApMaternoCliente);
        etTipoAuto = findViewById(R.id.etTipoAuto);
        etMarca = findViewById(R.id.etMarca);
        etModelo = findViewById(R.id.etModelo);
        etAnio = findViewById(R.id.etAnio);
        etPlacas = findViewById(R.id.etPlacas);
        etPiezaSolicitada = findViewById(R.id.etPiezaSolicitada);
        etTelefono1 = findViewById(R.id.etTelefono1);
        etTelefono2 = findViewById(R.id.etTelefono2);
        etCorreo = findViewById(R.id.etCorreo);
        etNAsegurado = findViewById(R.id.etNAsegurado);
        etPoliza = findViewById(R.id.etPoliza);
        etInciso = findViewById(R.id.etInciso);
        etSerie = findViewById(R.id.etSerie);
        etSiniestro = findViewById(R.id.etSiniestro);
        etFechaSiniestro = findViewById(R.id.etFechaSiniestro);
        etReporte = findViewById(R.id.etReporte);
        etSuceso = findViewById(R.id.etSuceso);
        etLugarSuceso = findViewById(R.id.etLugarSuceso);
        etFechaNacimiento = findViewById(R.id.etFechaNacimiento);
        etOcupacion = findViewById(R.id.etOcupacion);
        etRelacionAsegurado = findViewById(R.id.etRelacionAsegurado);

        btnBuscaCita = findViewById(R.id.btnBuscaCita);
        btnFechaSiniestro = findViewById(R.id.btnFechaSiniestro);
        btnFechaNacimiento = findViewById(R.id.btnFechaNacimiento);
        btnRegistra = findViewById(R.id.btnRegistra);

        txtVersion = findViewById(R.id.txtVersion);
        txtPoliticaPrivacidad = findViewById(R.id.txtPoliticaPrivacidad);
        TVSuc = findViewById(R.id.TVSuc);
        ivEncuesta = findViewById(R.id.ivEncuesta);
        cbColor = findViewById(R.id.cbColor);
        cbAseguradora = findViewById(R.id.cbAseguradora);

        TVSuc.setText(sucursal);
        // Shows "v " followed by the build's version name and the Version_Pruebas resource text
        // appended without a separator.
        txtVersion.setText("v " + BuildConfig.VERSION_NAME + getText(R.string.Version_Pruebas).toString());

        // Start state: only the appointment / no-appointment choice is visible. The personal form,
        // the insurer and zMultiasistencia sections, the folio field and both action buttons stay
        // hidden until the user picks one option.
        linearInicio.setVisibility(View.GONE);
        linearAsegurado.setVisibility(View.GONE);
        linearMultiAsistencia.setVisibility(View.GONE);
        tilFolio.setVisibility(View.GONE);
        btnBuscaCita.setVisibility(View.GONE);
        btnRegistra.setVisibility(View.GONE);

        txtPoliticaPrivacidad.setOnClickListener(this);

        // This listener fires for both check and uncheck events and looks only at checkedId, not
        // isChecked. It never clears etFolio or hides the form; on a tap the click listeners below
        // also run and set the visibility explicitly.
        citaToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (checkedId == R.id.toggleCita) {
                    tilFolio.setVisibility(View.VISIBLE);
                    btnBuscaCita.setVisibility(View.VISIBLE);
                } else {
                    tilFolio.setVisibility(View.GONE);
                    btnBuscaCita.setVisibility(View.GONE);
                    btnRegistra.setVisibility(View.VISIBLE);
                    linearInicio.setVisibility(View.VISIBLE);
                }
            }
        });
        // Switching to lookup mode hides the form and Registrar, so a folio must be searched again
        // before submitting. The form fields keep their text while hidden.
        toggleCita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tilFolio.setVisibility(View.VISIBLE);
                btnBuscaCita.setVisibility(View.VISIBLE);
                etFolio.setText("");
                linearInicio.setVisibility(View.GONE);
                linearAsegurado.setVisibility(View.GONE);
                linearMultiAsistencia.setVisibility(View.GONE);
                btnRegistra.setVisibility(View.GONE);
            }
        });
        // Clearing the folio here matters: registraCliente treats a folio of five or more
        // characters as an appointment, so an empty folio makes it send TieneCita false and IdCita
        // "0".
        toggleSinCita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tilFolio.setVisibility(View.GONE);
                btnBuscaCita.setVisibility(View.GONE);
                etFolio.setText("");
                linearInicio.setVisibility(View.VISIBLE);
                btnRegistra.setVisibility(View.VISIBLE);
            }
        });
        // Runs on every checked-state change, including uncheck events, the clearChecked call in
        // limpia(zRegistro) and programmatic check() calls. Visibility follows whichever button id
        // the event names, and the insurer fields are cleared in every case.
        aseguradoToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (checkedId == R.id.toggleAsegurado) {
                    linearAsegurado.setVisibility(View.VISIBLE);
                } else {
                    linearAsegurado.setVisibility(View.GONE);
                }
                limpia(ZonasRegistro.zAsegurado);
            }
        });
        toggleAsegurado.setOnClickListener(new View.OnClickListener() { //Dispone los campos para registrar los datos de la compañia aseguradora
            @Override
            public void onClick(View v) {
                linearAsegurado.setVisibility(View.VISIBLE);
                // Only the insurer fields are emptied; the folio and the cita found stay.
                limpia(ZonasRegistro.zAsegurado);
            }
        });
        toggleParticular.setOnClickListener(new View.OnClickListener() { //Ocultar los campos para la asegurdora.
            @Override
            public void onClick(View v) {
                linearAsegurado.setVisibility(View.GONE);
                limpia(ZonasRegistro.zAsegurado);
            }
        });

        // The notice dialog appears every time the e-mail field gains focus, not only the first
        // time.
        etCorreo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Dialog(getString(R.string.aviso_correo));
                }
            }
        });
        ivEncuesta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muestraEncuesta(v);
            }
        });
        // The field is cleared before the picker opens. If the chosen moment is in the future, the
        // callback leaves it empty, and validaDatos(zAsegurado) then reports the date as missing.
        btnFechaSiniestro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etFechaSiniestro.setText("");
                showDateTimePicker();
            }
        });
        // Same pattern as the siniestro date: the birth date is emptied first and refilled only
        // with a date that is not in the future.
        btnFechaNacimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etFechaNacimiento.setText("");
                showDatePicker();
            }
        });
        btnBuscaCita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zBuscaCita matches no case in validaDatos, so this always passes and even an
                // empty folio is sent to the server.
                Integer seccion = ZonasRegistro.zBuscaCita;
                if(validaDatos(seccion)){
                    internetChecker = new validaInternet(v.getContext());
                    if(internetChecker.isOnline()){
                        _buscaCita();
                    }else{
                        Dialog(getString(R.string.error_internet));
                    }
                }else{
                    Dialog(getString(R.string.msg_incompleto));
                }
            }
        });
        // validaDatos(zRegistro) also validates the insurer section, and through it the
        // zMultiasistencia section, whenever those apply. Only after that, and a connectivity
        // check, does _registra send anything.
        btnRegistra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer seccion = ZonasRegistro.zRegistro;
                if(validaDatos(seccion)){
                    internetChecker = new validaInternet(v.getContext());
                    if(internetChecker.isOnline()){
                        _registra();
                    }else{
                        Dialog(getString(R.string.error_internet));
                    }
                }else{
                    Dialog(getString(R.string.msg_incompleto));
                }
            }
        });

        // The startup fetch runs only when online. Offline, an error dialog is shown, and the
        // color and insurer dropdowns get no adapters because registro_inicio never runs.
        pb = findViewById(R.id.pb);
        internetChecker = new validaInternet(this);
        if(internetChecker.isOnline()){
            pb.setVisibility(View.VISIBLE);
            new registro_inicio().execute();
        }else{
            Dialog(getString(R.string.error_internet));
        }
    }

    /**
     * Restarts the screen by launching a fresh instance with the same three extras and finishing
     * this one. All fields, the cita_* cache, IdRegistroCliente and flags such as reiniciaPantalla
     * return to their defaults.
     */
    public void reinicia(){
        Intent reinicia = new Intent(this, registroCliente.class);
        reinicia.putExtra("IdCentro", IdCentro.toString());
        reinicia.putExtra("NombreSuc",sucursal);
        reinicia.putExtra("Pantalla",Pantalla.toString());
        startActivity(reinicia);
        finish();
    }

    //Dialogo de alerta para avisos.
    public void Dialog(String Mensaje){
        // The dialog cannot be cancelled, so Continuar is the only way out. That button restarts
        // the screen only when reiniciaPantalla is already true, which is why callers set the flag
        // before calling Dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(registroCliente.this,R.style.MyAlertDialogStyle2);
        builder.setTitle("Información: ");
        builder.setMessage(Mensaje);
        builder.setCancelable(false);
        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(reiniciaPantalla){
                    reinicia();
                }
            }
        });
        builder.show();
    }

    /**
     * Clears one section chosen by a ZonasRegistro constant; any other value matches no case and
     * changes nothing. No branch clears cbColor, cbAseguradora or toggleEstatusCivil. An exception
     * raised while clearing is shown in a Dialog instead of being thrown.
     */
    public void limpia(Integer seccion){
        try{
            switch (seccion){
                // zBuscaCita resets the folio, every cached lookup value and msg_error, so a later
                // _buscaCita callback cannot pick up results from an earlier lookup.
                case ZonasRegistro.zBuscaCita:
                    etFolio.setText("");
                    cita_existe = "";
                    cita_MensajeRegistro = "";
                    cita_RutaOS = "";
                    cita_IdRegistro = "";

                    cita_Folio = "";
                    cita_NombreCliente = "";
                    cita_Nombre2Cliente = "";
                    cita_ApPaternoCliente = "";
                    cita_ApMaternoCliente = "";
                    cita_TipoAuto = "";
                    cita_Marca = "";
                    cita_Modelo = "";
                    cita_Anio = "";
                    cita_Placas = "";
                    cita_PiezaSolicitada = "";
                    cita_Telefono1 = "";
                    cita_Telefono2 = "";
                    cita_Correo = "";
                    cita_Color = "";
                    cita_Aseguradora = "";
                    cita_NAsegurado = "";
                    cita_Poliza = "";
                    cita_Inciso = "";
                    cita_Serie = "";
                    cita_Siniestro = "";
                    cita_FechaSiniestro = "";
                    cita_Reporte = "";
                    cita_Suceso = "";
                    cita_LugarSuceso = "";
                    msg_error = "";
                    break;
                case ZonasRegistro.zRegistro:
                    // Personal and vehicle fields are cleared only while the form is shown; with
                    // the form hidden this case does nothing.
                    if(linearInicio.getVisibility() == View.VISIBLE){
                        etNombreCliente.setText("");
                        etNombre2Cliente.setText("");
                        etApPaternoCliente.setText("");
                        etApMaternoCliente.setText("");
                        etTipoAuto.setText("");
                        etMarca.setText("");
                        etModelo.setText("");
                        etAnio.setText("");
                        etPlacas.setText("");
                        etPiezaSolicitada.setText("");
                        etTelefono1.setText("");
                        etTelefono2.setText("");
                        etCorreo.setText("");
                        // clearChecked triggers the aseguradoToggle listener, which clears the
                        // insurer fields through limpia(zAsegurado) as well.
                        aseguradoToggle.clearChecked();
                    }
                    break;
                case ZonasRegistro.zAsegurado:
                        // The insurer name in cbAseguradora is kept. Only the free-text insurer
                        // details and the siniestro date are emptied.
                        etNAsegurado.setText("");
                        etPoliza.setText("");
                        etInciso.setText("");
                        etSerie.setText("");
                        etSiniestro.setText("");
                        // The siniestro date field is enabled only around the clear and left
                        // disabled afterwards, so after this call it can be filled only through
                        // btnFechaSiniestro's picker.
                        etFechaSiniestro.setEnabled(true);
                        etFechaSiniestro.setText("");
                        etFechaSiniestro.setEnabled(false);
                        etReporte.setText("");
                        etSuceso.setText("");
                        etLugarSuceso.setText("");
                    break;
                // Clears the birth date, occupation and relation fields. The civil-status toggle
                // keeps its selection.
                case ZonasRegistro.zMultiasistencia:
                        etFechaSiniestro.setEnabled(true);
                        etFechaNacimiento.setText("");
                        etFechaSiniestro.setEnabled(false);
                        etOcupacion.setText("");
                        etRelacionAsegurado.setText("");
                    break;
            }
        }catch (Exception e){
            Dialog("Ocurrió un error al limpiar la sección " + e.toString());
        }
    }

    /**
     * Uses DateTimePicker's date-only dialog. The selection is compared with the current moment,
     * so today and past dates are accepted and future ones are dropped. The text is written as
     * dd/MM/yyyy with zero padding, so day 5 of month 3 starts "05/03/".
     */
    private void showDatePicker() {
        DateTimePicker.showDatePicker(this, new DateTimePicker.DateListener() {
            @Override
            public void onDateSelected(Calendar selectedDate) {
                // Fecha y hora actuales
                Calendar today = Calendar.getInstance();

                // Solo se aceptan fechas que no sean futuras
                if (selectedDate.before(today) || selectedDate.equals(today)) {
                    // Si la fecha es válida, formateamos y la ponemos en el campo
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    String formattedDate = formatter.format(selectedDate.getTime());
                    etFechaNacimiento.setText(formattedDate);
                }
            }
        });
    }

    /**
     * Same rule as showDatePicker, but the picker includes a time and the text adds HH:mm in
     * 24-hour form, so 9:05 pm is written 21:05.
     */
    private void showDateTimePicker() {
        DateTimePicker.showDateTimePicker(this, new DateTimePicker.DateTimeListener() {
            @Override
            public void onDateTimeSelected(Calendar selectedDate) {
                // Fecha y hora actuales
                Calendar today = Calendar.getInstance();

                // Solo se aceptan fechas que no sean futuras
                if (selectedDate.before(today) || selectedDate.equals(today)) {
                    // Si la fecha es válida, formateamos y la ponemos en el campo
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                    String formattedDate = formatter.format(selectedDate.getTime());
                    etFechaSiniestro.setText(formattedDate);
                }
            }
        });
    }

    /**
     * Asks for a numeric code in a plain EditText. Only input longer than five characters, for
     * example six digits, goes on to accedeEncuesta. Shorter input does nothing except close the
     * dialog, since an AlertDialog button dismisses it by default.
     */
    public void muestraEncuesta(View view){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(registroCliente.this,R.style.MyAlertDialogStyle2);
            builder.setTitle(getString(R.string.titulo_encuesta));
            builder.setMessage(getString(R.string.msg_encuesta));
            builder.setCancelable(false);

            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(input);

            builder.setPositiveButton(getString(R.string.acceder), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(input.getEditableText().toString().length() > 5){
                        dialog.dismiss();
                        accedeEncuesta(input.getEditableText().toString());
                    }
                }
            });
            builder.show();
            }catch (Exception e){
            Dialog("Error: " + e.getMessage());
        }
    }

    /**
     * Checks every field of the section instead of stopping at the first failure, so all errors
     * show at once. Each failing TextInputLayout gets an error and each passing one has its error
     * cleared. The zRegistro, zAsegurado and zMultiasistencia sections are chained: each checks
     * the next only when its own fields all passed.
     */
    public boolean validaDatos(Integer seccion){
        boolean validacion = true;
        switch (seccion){
            case ZonasRegistro.zRegistro:
                // The isEmpty test is covered by the length test. Names need at least three
                // characters, so "Al" fails and "Ana" passes.
                if(etNombreCliente.getText().toString().isEmpty() || etNombreCliente.getText().toString().length()  < 3  ){
                    tilNombreCliente.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilNombreCliente.setError(null);
                }
                if(etApPaternoCliente.getText().toString().isEmpty() || etApPaternoCliente.getText().toString().length()  < 3 ) {
                    tilApPaternoCliente.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilApPaternoCliente.setError(null);
                }
                if(etApMaternoCliente.getText().toString().isEmpty() || etApMaternoCliente.getText().toString().length()  < 3 ){
                    tilApMaternoCliente.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilApMaternoCliente.setError(null);
                }
                // length() < 1 is the same as empty, so vehicle type, brand, model and part need
                // only one character each.
                if (etTipoAuto.getText().toString().isEmpty() || etTipoAuto.getText().toString().length()  < 1) {
                    tilTipoAuto.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilTipoAuto.setError(null);
                }
                if(etMarca.getText().toString().isEmpty() || etMarca.getText().toString().length()  < 1) {
                    tilMarca.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilMarca.setError(null);
                }
                if(etModelo.getText().toString().isEmpty() || etModelo.getText().toString().length()  < 1) {
                    tilModelo.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilModelo.setError(null);
                }
                if(etAnio.getText().toString().isEmpty()){
                    tilAnio.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilAnio.setError(null);
                }
                // Plates need at least four characters. The year is checked only for being
                // non-empty.
                if(etPlacas.getText().toString().isEmpty() || etPlacas.getText().toString().length()  < 4) {
                    tilPlacas.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilPlacas.setError(null);
                }
                // The color only has to be non-empty; typed text that is not in the dropdown list
                // is accepted.
                if(cbColor.getText().toString().isEmpty()){
                    tilColor.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilColor.setError(null);
                }
                if(etPiezaSolicitada.getText().toString().isEmpty() || etPiezaSolicitada.getText().toString().length()  < 1) {
                    tilTipoPieza.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilTipoPieza.setError(null);
                }

                // Validar al menos un telefono
                if (etTelefono1.getText().toString().isEmpty() || etTelefono1.getText().toString().length() < 9) {
                    // Passes when either phone has at least nine characters. For example, an empty
                    // first phone with a ten-digit second phone passes. The error is always placed
                    // on tilTelefono1, and tilTelefono2 never gets one.
                    if(etTelefono2.getText().toString().isEmpty() || etTelefono2.getText().toString().length()  < 9){
                        tilTelefono1.setError(getString(R.string.form_valor_requerido));
                        validacion = false;
                    }else {
                        tilTelefono1.setError(null);
                    }
                }else{
                    tilTelefono1.setError(null);
                }
                // Validar correo electronico
                if(etCorreo.getText().toString().isEmpty() || etCorreo.getText().toString().length()  < 3) {
                    tilCorreo.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else if(!validarEmail(etCorreo.getText().toString())){
                    tilCorreo.setError(getString(R.string.form_email_incorrecto));
                    validacion = false;
                }else{
                    tilCorreo.setError(null);
                }

                // Insurer fields are checked only when the personal fields already passed, so
                // their errors appear only on a later attempt once the earlier ones are fixed.
                if(aseguradoToggle.getCheckedButtonId() == R.id.toggleAsegurado){
                    //Revisará los compos para el asegurado.
                    if(validacion){
                        validacion = validaDatos(ZonasRegistro.zAsegurado);
                    }
                }else{
                    // This has a side effect. When neither toggle is checked, validation checks
                    // Particular, which fires the aseguradoToggle listener and clears the insurer
                    // fields through limpia(zAsegurado).
                    aseguradoToggle.check(R.id.toggleParticular);
                }
            break;
            // etSiniestro and etReporte are not checked here, so both may be sent empty.
            case ZonasRegistro.zAsegurado: //TieneAseguradora
                if(cbAseguradora.getText().toString().isEmpty()){
                    tilAseguradora.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilAseguradora.setError(null);
                }
                if(etNAsegurado.getText().toString().isEmpty() || etNAsegurado.getText().toString().length()  < 3) {
                    tilA_Nombre.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilA_Nombre.setError(null);
                }
                if(etPoliza.getText().toString().isEmpty() || etPoliza.getText().toString().length()  < 1) {
                    tilPoliza.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilPoliza.setError(null);
                }
                if(etInciso.getText().toString().isEmpty() || etInciso.getText().toString().length()  < 1) {
                    tilInciso.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilInciso.setError(null);
                }
                if(etSerie.getText().toString().isEmpty() || etSerie.getText().toString().length()  < 1) {
                    tilSerie.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilSerie.setError(null);
                }
                // The layout is enabled only around setError and disabled again in both branches,
                // so it ends up disabled whether the date is present or not.
                if(etFechaSiniestro.getText().toString().isEmpty()) {
                    tilFechaSiniestro.setEnabled(true);
                    tilFechaSiniestro.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                    tilFechaSiniestro.setEnabled(false);
                }else{
                    tilFechaSiniestro.setEnabled(true);
                    tilFechaSiniestro.setError(null);
                    tilFechaSiniestro.setEnabled(false);
                }
                // The event description and its place each need at least five characters.
                if(etSuceso.getText().toString().isEmpty() || etSuceso.getText().toString().length()  < 5) {
                    tilSuceso.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilSuceso.setError(null);
                }
                if(etLugarSuceso.getText().toString().isEmpty() || etLugarSuceso.getText().toString().length()  < 5) {
                    tilLugarSuceso.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilLugarSuceso.setError(null);
                }
                if(validacion){
                   // Compared with a literal insurer name here and in the dropdown listener, while
                   // llenaRegistro and registraCliente compare with R.string.multiasistencia
                   // (registraCliente after trim). The extra section is validated and sent only
                   // when the selected text equals both.
                   if(cbAseguradora.getText().toString().equals("Multiasistencia")){
                       validacion = validaDatos(ZonasRegistro.zMultiasistencia);
                   }
                }
            break;
            // Checks the birth date, occupation and relation. Civil status is not validated:
            // registraCliente sends the toggle_soltero text whenever Casado is not checked.
            case ZonasRegistro.zMultiasistencia: //Multiasistencia
                if(etFechaNacimiento.getText().toString().isEmpty()) {
                    tilFechaNacimiento.setEnabled(true);
                    tilFechaNacimiento.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                    tilFechaNacimiento.setEnabled(false);
                }else{
                    tilFechaNacimiento.setEnabled(true);
                    tilFechaNacimiento.setError(null);
                    tilFechaNacimiento.setEnabled(false);
                }
                if(etOcupacion.getText().toString().isEmpty() || etOcupacion.getText().toString().length() < 3){
                    tilOcupacion.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilOcupacion.setError(null);
                }
                if(etRelacionAsegurado.getText().toString().isEmpty() || etRelacionAsegurado.getText().toString().length() < 3){
                    tilRelacionAsegurado.setError(getString(R.string.form_valor_requerido));
                    validacion = false;
                }else{
                    tilRelacionAsegurado.setError(null);
                }
            break;
            default:

            break;
        }

        return validacion;
    }

    /**
     * Runs on the UI thread with the cached lookup values and shows the form. The second name and
     * second phone are written only when non-empty, so otherwise those fields keep their current
     * text.
     */
    private void llenaRegistro(String Folio, String NombreCliente, String Nombre2Cliente, String ApPaternoCliente, String ApMaternoCliente, String TipoAuto, String Marca, String Modelo
            , String Anio, String Placas, String PiezaSolicitada, String Telefono1, String Telefono2, String Correo
            , String Color, String Aseguradora, String NAsegurado, String Poliza, String Inciso, String Serie
            , String Siniestro, String FechaSiniestro, String Reporte, String Suceso, String LugarSuceso) {
        try {
            etFolio.setText(Folio);
            linearInicio.setVisibility(View.VISIBLE);
            etNombreCliente.setText(NombreCliente);
            if(!Nombre2Cliente.isEmpty()) {
                etNombre2Cliente.setText(Nombre2Cliente);
            }
            etApPaternoCliente.setText(ApPaternoCliente);
            etApMaternoCliente.setText(ApMaternoCliente);
            etTipoAuto.setText(TipoAuto);
            etMarca.setText(Marca);
            etModelo.setText(Modelo);
            etAnio.setText(Anio);
            etPlacas.setText(Placas);
            etPiezaSolicitada.setText(PiezaSolicitada);
            etTelefono1.setText(Telefono1);
            if(!Telefono2.isEmpty()) {
                etTelefono2.setText(Telefono2);
            }
            etCorreo.setText(Correo);
            cbColor.setText(Color);

            // Only an exact match with R.string.escenario_particular selects Particular. Any other
            // value, including an empty string, is treated as insured.
            if(Aseguradora.equals(getString(R.string.escenario_particular))){
                aseguradoToggle.check(R.id.toggleParticular);
                linearAsegurado.setVisibility(View.GONE);
                linearMultiAsistencia.setVisibility(View.GONE);

            }else{
                // check() fires the aseguradoToggle listener, which runs limpia(zAsegurado) and
                // empties the insurer fields. The fields are filled only after this call so the
                // listener does not wipe them.
                aseguradoToggle.check(R.id.toggleAsegurado);
                linearAsegurado.setVisibility(View.VISIBLE);

                cbAseguradora.setText(Aseguradora);
                etNAsegurado.setText(NAsegurado);
                etPoliza.setText(Poliza);
                etInciso.setText(Inciso);
                etSerie.setText(Serie);
                etSiniestro.setText(Siniestro);
                etFechaSiniestro.setText(FechaSiniestro);
                etReporte.setText(Reporte);
                etSuceso.setText(Suceso);
                etLugarSuceso.setText(LugarSuceso);

                // The zMultiasistencia section is shown only for an exact match with
                // R.string.multiasistencia. Setting cbAseguradora's text here does not run the
                // dropdown item listener, so that section's fields are not cleared.
                if(Aseguradora.equals(getText(R.string.multiasistencia).toString())){
                    linearMultiAsistencia.setVisibility(View.VISIBLE);
                }
            }
            // After the form is filled, the user can submit directly. reiniciaPantalla is normally
            // still false here, so Continuar only closes the notice.
            btnRegistra.setVisibility(View.VISIBLE);
            Dialog(getString(R.string.msg_citaEncontrada));
        }catch (Exception e){
            Dialog(getString(R.string.msg_error_llenaDatos) + e.toString());
        }
    }
    /**
     * The result depends only on Android's built-in e-mail pattern; an empty string does not
     * match.
     */
    private boolean validarEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    /**
     * Asks whether to go to Filiales_Registro. On Yes it sends the branch name under "NomSuc", not
     * the "NombreSuc" key that reinicia and pantallaDF use, and finishes this screen. The key must
     * match what the receiving activity reads.
     */
    public void registroFiliales(View view){
        try{

            AlertDialog.Builder builder = new AlertDialog.Builder(registroCliente.this,R.style.MyAlertDialogStyle2);
            builder.setTitle(getString(R.string.titulo_filiales));
            builder.setMessage(getString(R.string.mensaje_filiales));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.opcion_si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent filiales = new Intent(getApplicationContext(), Filiales_Registro.class);
                    filiales.putExtra("IdCentro", IdCentro.toString());
                    filiales.putExtra("NomSuc", sucursal);
                    filiales.putExtra("Pantalla",Pantalla.toString());

                    startActivity(filiales);
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.opcion_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

        }catch (Exception e){
            Dialog("Ocurrió un problema. " + e.getMessage());
        }
    }
    /**
     * Shown when the lookup says the appointment is already registered. With setSingleChoiceItems,
     * tapping an item acts at once, and which is its index in msg_opciones: 0 fiscal data, 1
     * timeline, 2 service order.
     */
    private void citaExiste(String Mensaje,String rutaOS){
        AlertDialog.Builder builder = new AlertDialog.Builder(registroCliente.this,R.style.MyAlertDialogStyle2);
        CharSequence msg_opciones[] = new CharSequence[] {"Editar Datos Fiscales", "Línea de tiempo","Ver Orden de servicio"};
        builder.setTitle(Mensaje + " ¿qué requiere hacer?")
        .setSingleChoiceItems(msg_opciones, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        // IdRegistroCliente is 0 unless the lookup returned a positive IdRegistro,
                        // so the fiscal-data screen may receive "0".
                        pantallaDF(IdRegistroCliente);
                        dialog.dismiss();
                        break;
                    case 1:
                                dialog.dismiss();
                                // The timeline gets the folio as typed in etFolio and this screen
                                // finishes, so back does not return to it.
                                Intent timeline = new Intent(getApplication(), Activity_timeline.class);
                                timeline.putExtra("IdCita", etFolio.getText().toString());
                                timeline.putExtra("IdCentro", IdCentro.toString());
                                timeline.putExtra("NomSuc", sucursal);
                                timeline.putExtra("Pantalla", Pantalla.toString());
                                startActivity(timeline);
                            finish();
                        break;
                    case 2:
                        if (rutaOS.equals("0")){
                            dialog.dismiss();
                            Dialog("La cita no tiene generada su Orden de Servicio");
                        }else{
                            dialog.dismiss();
                            Intent webIntent = new Intent(Intent.ACTION_VIEW);
                            String newUrl = rutaOS.replace( "www.", "http://" );
                            Uri uri = Uri.parse(newUrl);
                            webIntent.setDataAndType(uri, "application/pdf");
                            Intent showInBrowser = Intent.createChooser(webIntent, "Orden de Servicio");
                            showInBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(showInBrowser);
                        }
                        break;
                    default:
                        reinicia();
                        break;
                }

            }
        });
        builder.setNegativeButton("Cerrar",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Sends the code as IdCita. Only a Respuesta of exactly "Correcto" opens EncuestaDigital,
     * passing the server's Mensaje as the "Aseguradora" extra, and finishes this screen. Any other
     * answer shows Mensaje, and any exception is shown as its text.
     */
    private void accedeEncuesta(String IdCita){

        try{
            String url = getText(R.string.URL_WS).toString();
            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "registro_accesoEncuesta";
            final String SOAP_ACTION = "http://tempuri.org/registro_accesoEncuesta";
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IdCita", IdCita);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(url);
            transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            transport.call(SOAP_ACTION, envelope);
            SoapObject Result = (SoapObject)envelope.getResponse();

            String Respuesta = Result.getProperty("Respuesta").toString();
            String Mensaje = Result.getProperty("Mensaje").toString();
            if(Respuesta.equals("Correcto")){
                Intent encuesta = new Intent(this, EncuestaDigital.class);
                encuesta.putExtra("IdCentro", IdCentro.toString());
                encuesta.putExtra("NomSuc",sucursal);
                encuesta.putExtra("IdCita",IdCita);
                encuesta.putExtra("Aseguradora",Mensaje);
                encuesta.putExtra("Pantalla",Pantalla.toString());
                startActivity(encuesta);
                finish();
            }else{
                Dialog(Mensaje);
            }
        }catch (Exception e){
            Dialog(e.toString());
        }
    }

    /**
     * preguntaDF and confirmaDF call each other. Cancel here leads to confirmaDF, and Cancel there
     * returns here, so the user loops until choosing to enter fiscal data or confirming to skip
     * it.
     */
    private void preguntaDF(String respuesta,Integer IdRegistro) {
        try {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(registroCliente.this,R.style.MyAlertDialogStyle2);
            builder2.setTitle(respuesta + " " + getString(R.string.mensaje_datosfiscales));
            builder2.setCancelable(false);
            builder2.setPositiveButton(R.string.accion_aceptar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    pantallaDF(IdRegistro);

                }
            });
            builder2.setNegativeButton(R.string.accion_cancelar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    confirmaDF(respuesta,IdRegistro);
                }
            });

            builder2.show();
        } catch (Exception e) {
            Dialog("Error " + e.toString());
        }
    }

    /**
     * Sends the current appointment folio, parsed from cita_Folio, with message type 6. cita_Folio
     * is filled only by a lookup of an appointment not yet registered. When it is empty, parseInt
     * throws, the exception is caught here, and no request is sent.
     */
    private void mensajeSinDatosFiscales() {
        try {
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = getText(R.string.URL_WS).toString();
            final String METHOD_NAME = "mensajeSinDatosFiscales";
            final String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
            Integer Folio = Integer.parseInt(cita_Folio);
            Integer TipoMensaje = 6;


            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IdCita", Folio);
            Request.addProperty("TipoMensaje", TipoMensaje);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            transport.call(SOAP_ACTION, envelope);
            SoapObject resSoap = (SoapObject)envelope.getResponse();

            String Mensaje = resSoap.getProperty("Mensaje").toString();
        }catch (Exception ignored){

        }
    }

    /**
     * Confirming the skip sends the no-fiscal-data notice, sets reiniciaPantalla and shows the
     * registration message, so its Continuar restarts the screen.
     */
    private void confirmaDF(String Respuesta,Integer IdRegistro) {
        try {
            AlertDialog.Builder builder3 = new AlertDialog.Builder(registroCliente.this,R.style.MyAlertDialogStyle2);
            builder3.setTitle(getString(R.string.mensaje_confirma_datosfiscales));
            builder3.setCancelable(false);
            builder3.setPositiveButton(R.string.accion_aceptar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mensajeSinDatosFiscales();
                    reiniciaPantalla = true;
                    Dialog(Respuesta);
                }
            });
            builder3.setNegativeButton(R.string.accion_cancelar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    preguntaDF(Respuesta,IdRegistro);

                }
            });

            builder3.show();
        } catch (Exception e) {
            Dialog("Error " + e.toString());
        }
    }

   /**
    * Opens DatosFiscales with tipoDF "1", IdClienteFiliales "0" and the given registration id,
    * then finishes so back does not return to the finished form. A failure to start it shows the
    * generic error.
    */
   public void pantallaDF(final Integer IdRegistro){
            try {
                Intent DatosFiscales = new Intent(this, DatosFiscales.class);
                DatosFiscales.putExtra("IdCentro", IdCentro.toString());
                DatosFiscales.putExtra("NombreSuc", sucursal);
                DatosFiscales.putExtra("Pantalla",Pantalla.toString());
                DatosFiscales.putExtra("IdRegistro", IdRegistro.toString());
                DatosFiscales.putExtra("tipoDF", "1");
                DatosFiscales.putExtra("IdClienteFiliales", "0");

                startActivity(DatosFiscales);
                finish();
            } catch (Exception e) {
                Dialog(getString(R.string.msg_error));
            }
        }

    /**
     * Shows the progress bar, runs obtiene_cita on a new thread, then posts the outcome to the
     * main looper. msg_error is cleared first so that only this lookup's failure can block the
     * result.
     */
    private void _buscaCita() {
        pb.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                msg_error = "";
                obtiene_cita();

                handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.INVISIBLE);
                        // Decision order: an error message wins. Otherwise a MensajeRegistro other
                        // than "0" means the appointment is already registered and opens
                        // citaExiste. "0" means it is still open and its values fill the form. An
                        // empty result sets msg_error and takes the first branch.
                        if(!msg_error.equals("")){
                            Dialog(msg_error);
                        }else{
                            if(!cita_MensajeRegistro.equals("0")){
                                citaExiste(cita_MensajeRegistro,cita_RutaOS);
                            }else{
                                llenaRegistro(cita_Folio, cita_NombreCliente, cita_Nombre2Cliente, cita_ApPaternoCliente, cita_ApMaternoCliente, cita_TipoAuto, cita_Marca, cita_Modelo
                                        , cita_Anio, cita_Placas, cita_PiezaSolicitada, cita_Telefono1, cita_Telefono2, cita_Correo
                                        , cita_Color, cita_Aseguradora, cita_NAsegurado, cita_Poliza, cita_Inciso, cita_Serie
                                        , cita_Siniestro, cita_FechaSiniestro, cita_Reporte, cita_Suceso, cita_LugarSuceso);
                            }
                        }

                    }
                });
            }
        }).start();
    }
    /**
     * The outcome depends on IdRegistro and requiereDF, which registraCliente resets before
     * reading the response. A positive id with requiereDF offers fiscal data; a positive id
     * without it shows the message and then restarts; any other value just shows the message and
     * keeps the form for another try.
     */
    private void _registra() {
        pb.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {

                registraCliente();

                handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.INVISIBLE);
                        if(IdRegistro > 0) {
                            if (requiereDF) {
                                preguntaDF(msg_error, IdRegistro);
                            } else {
                                reiniciaPantalla = true;
                                Dialog(msg_error);
                            }
                        }else{
                            Dialog(msg_error);
                        }

                    }
                });
            }
        }).start();
    }


    class buscaCita extends Thread{
        @Override
        public void run() {
            try{
                Thread.sleep(1000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        obtiene_cita();
                        pb.setVisibility(View.INVISIBLE);
                    }
                });
            }catch (InterruptedException e){
                e.printStackTrace();
            }

        }
    }

    class registra extends Thread{
        @Override
        public void run() {
            try{
                Thread.sleep(1000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        registraCliente();
                        pb.setVisibility(View.INVISIBLE);
                    }
                });

            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    class inicio extends Thread{
        @Override
        public void run() {
            try{
                Thread.sleep(1000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        obtiene_colores();
                        obtiene_aseguradoras();
                        RecuperaURLPolitica();
                        pb.setVisibility(View.INVISIBLE);
                    }
                });
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The three fetches run one after another on the AsyncTask's worker thread and share
     * msg_error, so if several fail only the last message is shown. Any failure skips all adapter
     * setup in onPostExecute, even for lists that did load.
     */
    private class registro_inicio extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            msg_error = "";
            obtiene_colores();
            obtiene_aseguradoras();
            RecuperaURLPolitica();
            return null;
        }
        @Override
        protected void onPostExecute(String respuesta) {
            super.onPostExecute(respuesta);
            pb.setVisibility(View.INVISIBLE);
            if(!msg_error.equals("")){
                Dialog(msg_error);
            }else{
                // The whole policy phrase is underlined so it looks like a link; the tap itself is
                // handled by onClick.
                String linkFrase = getString(R.string.politica_privacidad);
                SpannableString content = new SpannableString(linkFrase);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                txtPoliticaPrivacidad.setText(content);

                final ArrayAdapter<String> adapterAseguradora = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_dropdown_item_1line,listadoAseguradoras);
                cbAseguradora.setAdapter(adapterAseguradora);
                // Any touch opens the list. Returning false lets the view still handle the event
                // normally, for focus and cursor placement.
                cbAseguradora.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        cbAseguradora.showDropDown();
                        return false;
                    }
                });
                // Choosing the name checked here clears and shows the zMultiasistencia section.
                // Any other choice only hides it, keeping its values, which registraCliente sends
                // only when flag is set.
                cbAseguradora.setOnItemClickListener((adapterView, view, position, id) -> {
                    String TipoAseguradora = adapterAseguradora.getItem(position);
                    if(TipoAseguradora.equals("Multiasistencia")){
                        limpia(ZonasRegistro.zMultiasistencia);
                        linearMultiAsistencia.setVisibility(View.VISIBLE);
                    }else{

                        linearMultiAsistencia.setVisibility(View.GONE);
                    }
                });
                // Colors use the same touch-to-open behaviour as the insurer list.
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_dropdown_item_1line,listadoColores);
                cbColor.setAdapter(adapter);
                cbColor.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        cbColor.showDropDown();
                        return false;
                    }
                });
                cbColor.setOnItemClickListener((adapterView, view, position, id) -> {
                    String SelectColor = adapter.getItem(position);

                });
            }
        }
    }

    private class registro_buscaCita extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            msg_error = "";
            obtiene_cita();
            return null;
        }
        @Override
        protected void onPostExecute(String respuesta) {
            super.onPostExecute(respuesta);
            pb.setVisibility(View.INVISIBLE);
            if(!msg_error.equals("")){
                Dialog(msg_error);
            }else{
                if(!cita_MensajeRegistro.equals("0")){
                    citaExiste(cita_MensajeRegistro,cita_RutaOS);
                }else{
                    llenaRegistro(cita_Folio, cita_NombreCliente, cita_Nombre2Cliente, cita_ApPaternoCliente, cita_ApMaternoCliente, cita_TipoAuto, cita_Marca, cita_Modelo
                            , cita_Anio, cita_Placas, cita_PiezaSolicitada, cita_Telefono1, cita_Telefono2, cita_Correo
                            , cita_Color, cita_Aseguradora, cita_NAsegurado, cita_Poliza, cita_Inciso, cita_Serie
                            , cita_Siniestro, cita_FechaSiniestro, cita_Reporte, cita_Suceso, cita_LugarSuceso);
                }
            }
        }
    }

//----------------------------------------------------- Obtiene datos en el Web service ----------------------------------------------------------------
    public void RecuperaURLPolitica() {
        // Sends the fixed value "1" as suc, not IdCentro, and takes the first property of the
        // response as the policy URL. On failure, msg_error gets the error text plus whatever
        // Respuesta held, which is empty if the failure came before it was read.
        String url = getText(R.string.URL_WS).toString();
        final String NAMESPACE = "http://tempuri.org/";
        final String METHOD_NAME = "RecuperaUrlPolitica";
        final String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        String Respuesta = "";

        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        Request.addProperty("suc", "1");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(Request);
        HttpTransportSE transport = new HttpTransportSE(url);
        try {
            transport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            Respuesta = response.getProperty(0).toString();

            UrlPolitica = Respuesta;

        } catch (Exception e) {
            msg_error = getString(R.string.error_politica) + e + Respuesta;
        }
    }

    /**
     * The response is read positionally: its property 1, then that object's property 0, whose
     * children are the rows, each with a "Color" value. A response of another shape throws and
     * sets msg_error, leaving listadoColores null on the first run.
     */
    public void obtiene_colores() {
        try {
            String url = getText(R.string.URL_WS).toString();
            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "lista_Colores";
            final String SOAP_ACTION = "http://tempuri.org/lista_Colores";
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);


            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(url);
            transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            transport.call(SOAP_ACTION, envelope);
            final SoapObject resSoap = (SoapObject) envelope.getResponse();
            final SoapObject SOPRegistros = (SoapObject) resSoap.getProperty(1);
            final SoapObject SOSRegistros = (SoapObject) SOPRegistros.getProperty(0);

            listadoColores = new ArrayList<String>();
            for (int i = 0; i < SOSRegistros.getPropertyCount(); i++) {
                final SoapObject data = (SoapObject) SOSRegistros.getProperty(i);
                String Color = data.getProperty("Color").toString();
                listadoColores.add(Color);
            }
        }catch (Exception e){
            msg_error = "Error al obtener los colores " + e;
            e.printStackTrace();
        }
        }
    /**
     * Same positional reading as obtiene_colores, taking each row's "Aseguradora" value. A failure
     * overwrites any message set earlier during startup.
     */
    public void obtiene_aseguradoras(){
        try{
            String url = getText(R.string.URL_WS).toString();
            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "lista_Aseguradoras";
            final String SOAP_ACTION = "http://tempuri.org/lista_Aseguradoras";
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            HttpTransportSE transport = new HttpTransportSE(url);
            transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            transport.call(SOAP_ACTION, envelope);
            final SoapObject resSoap = (SoapObject) envelope.getResponse();
            final SoapObject SOPRegistros = (SoapObject) resSoap.getProperty(1);
            final SoapObject SOSRegistros = (SoapObject) SOPRegistros.getProperty(0);

            listadoAseguradoras = new ArrayList<String>();
            for (int i = 0; i < SOSRegistros.getPropertyCount(); i++) {
                final SoapObject data = (SoapObject) SOSRegistros.getProperty(i);
                String Aseguradora = data.getProperty("Aseguradora").toString();
                listadoAseguradoras.add(Aseguradora);
            }
        }catch (Exception e){
            msg_error = "Error al obtener las aseguradoras " + e;
            e.printStackTrace();
        }
    }
    /**
     * Reads the folio straight from etFolio. The cached values are reset only after the call
     * returns and the response is unwrapped, so a failed call keeps the previous values, and the
     * msg_error set in the catch stops the callback from using them.
     */
    private void obtiene_cita() {
        try {
            String url = getText(R.string.URL_WS).toString();
            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "registro_buscaCita";
            final String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
            String IdCita = etFolio.getText().toString();

            final SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("IdCita", IdCita);

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            final HttpTransportSE transport = new HttpTransportSE(url);
            transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            transport.call(SOAP_ACTION, envelope);
            final SoapObject resSoap = (SoapObject) envelope.getResponse();
            final SoapObject SOPRegistros = (SoapObject) resSoap.getProperty(1);
            final SoapObject SOSRegistros = (SoapObject) SOPRegistros.getProperty(0);

            cita_existe = "";
            cita_MensajeRegistro = "";
            cita_RutaOS = "";
            cita_IdRegistro = "";

            cita_Folio = "";
            cita_NombreCliente = "";
            cita_Nombre2Cliente = "";
            cita_ApPaternoCliente = "";
            cita_ApMaternoCliente = "";
            cita_TipoAuto = "";
            cita_Marca = "";
            cita_Modelo = "";
            cita_Anio = "";
            cita_Placas = "";
            cita_PiezaSolicitada = "";
            cita_Telefono1 = "";
            cita_Telefono2 = "";
            cita_Correo = "";
            cita_Color = "";
            cita_Aseguradora = "";
            cita_NAsegurado = "";
            cita_Poliza = "";
            cita_Inciso = "";
            cita_Serie = "";
            cita_Siniestro = "";
            cita_FechaSiniestro = "";
            cita_Reporte = "";
            cita_Suceso = "";
            cita_LugarSuceso = "";

            // Each row overwrites the cached values, so with several rows only the last one
            // counts. No rows means the folio does not exist.
            if (SOSRegistros.getPropertyCount() == 0)
                msg_error = "El folio " + etFolio.getText().toString() + " no existe.";
            for (int i = 0; i < SOSRegistros.getPropertyCount(); i++) {
                final SoapObject data = (SoapObject) SOSRegistros.getProperty(i);

               // ExisteCita "1" means the folio was found. A MensajeRegistro other than "0" means
               // it is already registered, and only IdRegistro is kept. "0" means every field is
               // copied, with each occurrence of the R.string.ws_nulo text removed.
               cita_existe = data.getProperty("ExisteCita").toString();
               cita_MensajeRegistro = data.getProperty("MensajeRegistro").toString();
               cita_RutaOS = data.getProperty("RutaOS").toString();

                if(cita_existe.equals("1")){
                    if(!cita_MensajeRegistro.equals("0")){
                        cita_IdRegistro = data.getProperty("IdRegistro").toString().replace(getString(R.string.ws_nulo),"");
                        // If IdRegistro is empty after the ws_nulo text is removed, parseInt
                        // throws, and the outer catch reports "Registro no encontrado." instead of
                        // showing the existing-appointment menu.
                        if(Integer.parseInt(cita_IdRegistro) > 0){
                            IdRegistroCliente = Integer.parseInt(cita_IdRegistro);
                        }
                    }else{
                        cita_Folio = data.getProperty("Folio").toString().replace(getString(R.string.ws_nulo),"");
                        cita_NombreCliente = data.getProperty("NombreCliente").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Nombre2Cliente = data.getProperty("Nombre2Cliente").toString().replace(getString(R.string.ws_nulo),"");
                        cita_ApPaternoCliente = data.getProperty("ApPaternoCliente").toString().replace(getString(R.string.ws_nulo),"");
                        cita_ApMaternoCliente = data.getProperty("ApMaternoCliente").toString().replace(getString(R.string.ws_nulo),"");
                        cita_TipoAuto = data.getProperty("TipoAuto").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Marca = data.getProperty("Marca").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Modelo = data.getProperty("Modelo").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Anio = data.getProperty("Anio").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Placas = data.getProperty("Placas").toString().replace(getString(R.string.ws_nulo),"");
                        cita_PiezaSolicitada = data.getProperty("PiezaSolicitada").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Telefono1 = data.getProperty("Telefono1").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Telefono2 = data.getProperty("Telefono2").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Correo = data.getProperty("Correo").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Color = data.getProperty("Color").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Aseguradora = data.getProperty("Aseguradora").toString().replace(getString(R.string.ws_nulo),"");
                        cita_NAsegurado = data.getProperty("NAsegurado").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Poliza = data.getProperty("Poliza").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Inciso = data.getProperty("Inciso").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Serie = data.getProperty("Serie").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Siniestro = data.getProperty("Siniestro").toString().replace(getString(R.string.ws_nulo),"");
                        cita_FechaSiniestro = data.getProperty("FechaSiniestro").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Reporte = data.getProperty("Reporte").toString().replace(getString(R.string.ws_nulo),"");
                        cita_Suceso = data.getProperty("Suceso").toString().replace(getString(R.string.ws_nulo),"");
                        cita_LugarSuceso = data.getProperty("LugarSuceso").toString().replace(getString(R.string.ws_nulo),"");
                    }
                }else{
                    // A row with any ExisteCita other than "1" sets the not-found message, which
                    // the callback shows instead of filling the form.
                    msg_error = "El folio " + etFolio.getText().toString() + " no existe.";
                }

            }

        } catch (Exception e) {
            msg_error = "Registro no encontrado. " + e.toString();
        }
    }

    /**
     * Reads every field directly from the views when the request is built. tieneCita uses only the
     * folio length: "12345" counts as an appointment, while "1234" sends TieneCita false and
     * IdCita "0". flag becomes 1 only for an insured client whose trimmed insurer name equals
     * R.string.multiasistencia.
     */
    private void registraCliente() {
        try {
           boolean tieneCita = etFolio.getText().toString().length() > 4;
            boolean Asegurado = false;
            int flag = 0;
            String estatusCivil = "";

            if(aseguradoToggle.getCheckedButtonId() == R.id.toggleAsegurado){ //Asegurado
                Asegurado = true;

                if(cbAseguradora.getText().toString().trim().equals(getString(R.string.multiasistencia))){
                    flag = 1;
                    // Any state other than Casado checked, including nothing checked, sends the
                    // toggle_soltero text.
                    if(toggleEstatusCivil.getCheckedButtonId() == R.id.toggleCasado){
                        estatusCivil = getString(R.string.toggle_casado);
                    }else{
                        estatusCivil = getString(R.string.toggle_soltero);
                    }
                }

            }
            String url = getText(R.string.URL_WS).toString();
            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "registro_registra";
            final String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

            final SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            Request.addProperty("IdSucursal", IdCentro.toString());
            Request.addProperty("NombreCliente", etNombreCliente.getText().toString().trim());
            // TieneCita and Asegurado go to the service as boolean properties; the rest are
            // strings.
            Request.addProperty("TieneCita", tieneCita);
            Request.addProperty("IdCita", tieneCita? etFolio.getText().toString().trim():"0");
            Request.addProperty("ReporteClave", etReporte.getText().toString().trim());
            Request.addProperty("Placas", etPlacas.getText().toString().trim());
            Request.addProperty("Vehiculo", etTipoAuto.getText().toString().trim());
            Request.addProperty("Marca", etMarca.getText().toString().trim());
            Request.addProperty("Modelo", etModelo.getText().toString().trim());
            Request.addProperty("Anio", etAnio.getText().toString().trim());
            // Color, CristalYClave and Inciso are sent as typed, without the trim applied to the
            // other text fields.
            Request.addProperty("Color", cbColor.getText().toString());
            Request.addProperty("CristalYClave", etPiezaSolicitada.getText().toString());
            Request.addProperty("Telefono", etTelefono1.getText().toString().trim());
            Request.addProperty("Asegurado", Asegurado);
            // When not insured, NomAseguradora is "0" and the other insurer properties are empty
            // strings, whatever the hidden fields still hold.
            Request.addProperty("NomAseguradora", Asegurado ? cbAseguradora.getText().toString().trim():"0");
            Request.addProperty("NombreAsegurado", Asegurado ? etNAsegurado.getText().toString().trim():"");
            Request.addProperty("Poliza", Asegurado ? etPoliza.getText().toString().trim():"");
            Request.addProperty("NumeroSiniestro", Asegurado ? etSiniestro.getText().toString().trim():"");
            Request.addProperty("FechaYhoraDeSiniestro", Asegurado ? etFechaSiniestro.getText().toString().trim():"");
            Request.addProperty("Suceso", Asegurado ? etSuceso.getText().toString().trim():"");
            Request.addProperty("LugarSiniestro", Asegurado ? etLugarSuceso.getText().toString().trim():"");
            Request.addProperty("Inciso", Asegurado ? etInciso.getText().toString():"");
            Request.addProperty("SerieAuto", Asegurado ? etSerie.getText().toString().trim():"");
            Request.addProperty("TelefonoDOS", etTelefono2.getText().toString().trim());
            Request.addProperty("ApellidoPaterno", etApPaternoCliente.getText().toString().trim());
            Request.addProperty("ApellidoMaterno", etApMaternoCliente.getText().toString().trim());
            Request.addProperty("OtrosNombres", etNombre2Cliente.getText().toString().trim());
            Request.addProperty("CorreoElectronico", etCorreo.getText().toString().trim());
            Request.addProperty("FechaNacimiento", flag != 0 ? etFechaNacimiento.getText().toString().trim():"");
            Request.addProperty("Ocupacion", flag != 0 ? etOcupacion.getText().toString().trim():"");
            Request.addProperty("EstadoCivil", flag != 0 ? estatusCivil:"");
            Request.addProperty("RelacionAsegurado", flag != 0 ? etRelacionAsegurado.getText().toString().trim():"");


            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            final HttpTransportSE transport = new HttpTransportSE(url);
            transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            transport.call(SOAP_ACTION, envelope);
            final SoapObject resSoap = (SoapObject) envelope.getResponse();
            String CodigoAccion = "";
            // These two are reset before the response is parsed so that a missing or non-numeric
            // Complemento leaves 0 and false. _registra then treats the attempt as failed.
            IdRegistro = 0;
            requiereDF = false;
            try {

                IdRegistro = Integer.parseInt(resSoap.getProperty("Complemento").toString());
                CodigoAccion = resSoap.getProperty("CodigoAccion").toString();

                // Only CodigoAccion "1" asks for fiscal data; any other code skips that step.
                requiereDF = CodigoAccion.equals("1"); // Pregunta si desea Capturar datos Fiscales
            }catch (Exception e){
                IdRegistro = 0;
                requiereDF = false;
            }
            // Mensaje is read for success and failure alike, and _registra shows it either way. If
            // it is missing, the outer catch puts the exception text in msg_error instead.
            msg_error = resSoap.getProperty("Mensaje").toString();

        } catch (Exception e) {
            msg_error = e.toString();
        }
    }
}
