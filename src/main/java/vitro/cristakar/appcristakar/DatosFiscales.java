/*
 * Collects and saves a record's fiscal data, talking to a SOAP web service through ksoap2, with
 * the record's ids read from string intent extras. On start a helper thread waits one second and
 * then, on the UI thread, loads the dropdown catalogues and shows an informative image. If
 * IdRegistro or IdClienteFiliales is positive, it also pre-fills the form from a stored record.
 * Typing a five-digit postal code starts a background lookup that fills colonia, delegación and
 * estado, or opens a manual address dialog when the code is unknown. Saving runs local checks,
 * then remote RFC validation, then the save call, which can restart the screen with type 2 or
 * return to registroCliente. The flags validaCP and terminaPantalla coordinate these steps across
 * listeners and dialogs.
 */
package vitro.cristakar.appcristakar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds the form views, the catalogue lists and the ids of the record being edited. Every view and
 * field access happens on the UI thread except obtieneDatosCP's background step, which reads etCP
 * and writes listadoColonias, _delegacion and _estado.
 */
public class DatosFiscales extends AppCompatActivity implements View.OnClickListener {

    /**
     * Parsed from string extras in onCreate and passed on by reinicia; only tipo_DF changes, when
     * seleccionTipoDF sets it to 2. tipo_DF picks the checked toggle: 1 checks toggleCristales, 2
     * checks toggleOP and any other value checks toggleFiliales.
     */
    private Integer IdCentro,Pantalla,IdRegistro,IdClienteFiliales,tipo_DF;
    TextInputLayout tilNombre,tilCorreo,tilRFC,tilCP,tilCalle,tilColonia,tilTipoPago,tilRegFiscal,tilUsoCFDI,tilCalleNum,tilDelegacion,tilEstado;
    TextInputEditText etNombre,etCorreo,etRFC,etCP,etCalle,etDelegacion,etCalleNum,etEstado;
    /**
     * The first three lists and listadoEstados are rebuilt by dfCombos from one catalogue reply.
     * listadoEstados is only passed to the manual address dialog. listadoColonias is rebuilt on
     * each postal-code lookup and cleared by the etCP watcher when the code is not five
     * characters.
     */
    private ArrayList<String> listadoFP,listadoRegFiscal,listadoCFDI,listadoEstados,listadoDelegaciones,listadoColonias;
    /**
     * Filled row by row by df_ObtieneColoniasCP, so the last row's values remain. They are emptied
     * before each lookup and copied into etDelegacion and etEstado only when the code is found.
     */
    private String sucursal,_delegacion,_estado;
    private AutoCompleteTextView acFormaPago,acRegFiscal,acCFDI,acColonia;
    MaterialButton btnGuardaDF;
    ProgressBar pb;
    /**
     * While false, the next five-character change to etCP starts no lookup. afterTextChanged sets
     * it back to true on every edit, so it suppresses only the next change. obtiene_df and
     * onDireccionManual clear it before writing etCP themselves.
     */
    private boolean validaCP = true;
    /**
     * Once true, pressing the button of any later Dialog calls regresa and leaves the screen. It
     * is set after a save that needs no second type, or when obtiene_df gets a df_existeRegistro
     * other than 1.
     */
    Boolean terminaPantalla = false;

    /**
     * Recreated in the save click with the clicked view's context before the connectivity check.
     */
    private validaInternet internetChecker;
    MaterialButtonToggleGroup tipoDF;

    Button  toggleCristales, toggleOP,toggleFiliales;

    /**
     * Back asks for confirmation instead of calling super. Only the accept button finishes the
     * activity; cancel closes the dialog and leaves the form as it was.
     */
    @Override
    public void onBackPressed() { // Evento para capturar la pulsación del botón "Volver atrás" del dispositivo
        AlertDialog.Builder builder = new AlertDialog.Builder(DatosFiscales.this,R.style.MyAlertDialogStyle2);
        builder.setTitle(getString(R.string.mensaje_salida));
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.accion_aceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.accion_cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        builder.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_datos_fiscales);

        //INICIO seccion para el color de la barra de notificaciones
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // From API 30 the content is laid out edge to edge, and the listener pads only the top
            // by the system-bar inset so views sit below the coloured bar. The insets are returned
            // unconsumed.
            getWindow().setDecorFitsSystemWindows(false);
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),(v,windowInsets)->{
                Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(0,systemBarsInsets.top,0,0);
                return windowInsets;
            });
        } else {
            // Before API 30 the status bar colour only takes effect with system-bar backgrounds
            // drawn and the translucent flag cleared.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }
        //FIN seccion para el color de la barra de notificaciones

        IdCentro = Integer.parseInt(getIntent().getExtras().getString("IdCentro"));
        // Every extra is read as a string, and the numeric ones are parsed with Integer.parseInt,
        // which throws if the extra is missing or not a decimal number. Callers, reinicia
        // included, must send them as digit strings.
        sucursal = getIntent().getExtras().getString("NombreSuc");
        Pantalla = Integer.parseInt(getIntent().getExtras().getString("Pantalla"));
        IdRegistro = Integer.parseInt(getIntent().getExtras().getString("IdRegistro"));
        tipo_DF = Integer.parseInt(getIntent().getExtras().getString("tipoDF"));
        IdClienteFiliales = Integer.parseInt(getIntent().getExtras().getString("IdClienteFiliales"));

        acFormaPago = findViewById(R.id.cbFormaPago);
        acRegFiscal = findViewById(R.id.cbrFiscal);
        acCFDI = findViewById(R.id.cbusoCFDI);
        acColonia = findViewById(R.id.acColonia);

        tilNombre = findViewById(R.id.tilNombre);
        tilCorreo =findViewById(R.id.tilCorreo);
        tilRFC =findViewById(R.id.tilRFC);
        tilCP = findViewById(R.id.tilCP);
        tilCalle = findViewById(R.id.tilCalle);
        tilCalleNum = findViewById(R.id.tilCalleNum);
        tilDelegacion = findViewById(R.id.tilDelegacion);
        tilColonia = findViewById(R.id.tilColonia);
        tilTipoPago = findViewById(R.id.tilTipoPago);
        tilRegFiscal = findViewById(R.id.tilRegFiscal);
        tilUsoCFDI = findViewById(R.id.tilUsoCFDI);
        tilEstado = findViewById(R.id.tilEstado);

        etNombre = findViewById(R.id.etNombre);
        etCorreo = findViewById(R.id.etCorreo);
        etRFC = findViewById(R.id.etRFC);
        etCP = findViewById(R.id.etCP);
        etCalle = findViewById(R.id.etCalle);
        etCalleNum = findViewById(R.id.etCalleNum);
        etDelegacion = findViewById(R.id.etDelegacion);
        etEstado = findViewById(R.id.etEstado);

        btnGuardaDF = findViewById(R.id.btnGuardaDF);
        pb = findViewById(R.id.pb);
        tipoDF = findViewById(R.id.tipoDF);
        toggleCristales = findViewById(R.id.toggleCristales);
        toggleOP = findViewById(R.id.toggleOP);
        toggleFiliales = findViewById(R.id.toggleFiliales);

        // The group is enabled only long enough to check the right button, then disabled. The type
        // shown therefore comes from the extras and the user cannot switch it; llenaDF and inicio
        // repeat the same steps.
        tipoDF.setEnabled(true);
        switch (tipo_DF){
            case 1:
                tipoDF.check(R.id.toggleCristales);
                break;
            case 2:
                tipoDF.check(R.id.toggleOP);
                break;
            default:
                tipoDF.check(R.id.toggleFiliales);
                break;
        }
        tipoDF.setEnabled(false);

        // When offline, only the message is shown: no catalogues load and the progress bar is not
        // shown. When online, the bar stays visible until inicio's UI work ends.
        internetChecker = new validaInternet(DatosFiscales.this);
        if (!internetChecker.isOnline())
            Dialog(getString(R.string.error_internet));
        else {
            pb.setVisibility(View.VISIBLE);
            inicio llama = new inicio();
            llama.start();
        }

        // Returning false lets the view go on handling the touch, so the list opens while focus
        // and cursor still work. The same holds for the three listeners below.
        acFormaPago.setOnTouchListener(new View.OnTouchListener() { //funcion para mostrar el listado de un AutoCompleteTextView al tocar el componente
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                acFormaPago.showDropDown(); return false;
            }
        });
        acRegFiscal.setOnTouchListener(new View.OnTouchListener() { //funcion para mostrar el listado de un AutoCompleteTextView al tocar el componente
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                acRegFiscal.showDropDown(); return false;
            }
        });
        acCFDI.setOnTouchListener(new View.OnTouchListener() { //funcion para mostrar el listado de un AutoCompleteTextView al tocar el componente
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                acCFDI.showDropDown(); return false;
            }
        });
        acColonia.setOnTouchListener(new View.OnTouchListener() { //funcion para mostrar el listado de un AutoCompleteTextView al tocar el componente
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                acColonia.showDropDown(); return false;
            }
        });

        etCP.addTextChangedListener(new TextWatcher() {

            // Fires on every edit, but only a text of exactly five characters with validaCP true
            // starts a lookup. Typing 1, 2, 3, 4, 5 starts one lookup at the fifth digit; a sixth
            // digit gives length 6 and none.
            public void onTextChanged(CharSequence s, int start, int before, int count) { //función que consulta las colonias del CP cuando tiene 5 dígitos
                if (s.length() ==5 && validaCP){
                    _delegacion = "";
                    _estado = "";
                    pb.setVisibility(View.VISIBLE);
                    new obtieneDatosCP().execute();
                }
            }
            // Runs after onTextChanged for the same edit. On a five-character code with validaCP
            // true it hides the keyboard and opens the colonia list, which onPostExecute replaces
            // and reopens when the lookup returns. Any other length, or a change made while
            // validaCP was false, restores the flag and wipes colonia, estado, delegación and the
            // list. Code that sets etCP must therefore set those fields afterwards.
            public void afterTextChanged(Editable s) { //función que es llamada justo después de que el texto ha sido cambiado
                if (s.length()==5 && validaCP){
                    cierraTeclado(etCP); acColonia.showDropDown(); validaCP = true;
                }
                else {
                    validaCP = true;
                    acColonia.setText(null); acColonia.setAdapter(null); etEstado.setText(null); etDelegacion.setText(null); if (listadoColonias != null) listadoColonias.clear();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });

        // The local check runs first, then connectivity, then validaciones, which runs valida_df
        // on the UI thread after a one-second pause and hides the progress bar shown here.
        btnGuardaDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(valida()){ //if para validar la informacion que se va a enviar al web service, si está correcta la valida y la guarda, de lo contrario arroja un mensaje de error de información incompleta
                    internetChecker = new validaInternet(v.getContext()); //clase para validar que existe conexión a internet y así evitar errores en el programa
                    if (internetChecker.isOnline()) {
                        pb.setVisibility(View.VISIBLE); //Muestra el progrssBar, para indicar que la información se está descagando / procesando
                        validaciones tarea = new validaciones(); //se ejecuta el thread que valida los datos fiscales en el web service
                        tarea.start();
                    } else{ //mensaje de error si no hay internet
                        Dialog(getString(R.string.error_internet));
                    }
                } else //mensaje de error por enviar información incompleta
                    Dialog(getString(R.string.msg_incompleto));
            }
        });
    }

    /**
     * Single-button message dialog. Whether its button leaves the screen depends on
     * terminaPantalla at the moment it is pressed, not when the dialog is built, so setting the
     * flag just before calling Dialog is enough.
     */
    public void Dialog(String mensaje){ //Método para mostrar una ventana con el cuadro de información
        AlertDialog.Builder builder = new AlertDialog.Builder(DatosFiscales.this,R.style.MyAlertDialogStyle2);
        builder.setTitle("Información: ");
        builder.setMessage(mensaje);
        builder.setCancelable(false);
        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (terminaPantalla)
                    regresa();
            }
        });
        builder.show();
    }

    /**
     * Restarts this screen with the current extras, including a changed tipo_DF. It then finishes
     * the current instance so that this instance does not remain behind the new one.
     */
    public void reinicia(){
        Intent intent = new Intent(DatosFiscales.this, DatosFiscales.class);

        intent.putExtra("IdCentro", IdCentro.toString());
        intent.putExtra("NombreSuc",sucursal);
        intent.putExtra("Pantalla", Pantalla.toString());
        intent.putExtra("IdRegistro", IdRegistro.toString());
        intent.putExtra("tipoDF", tipo_DF.toString());
        intent.putExtra("IdClienteFiliales", IdClienteFiliales.toString());

        startActivity(intent);
        finish();
    }

    /**
     * Opens registroCliente with only IdCentro, NombreSuc and Pantalla; the record ids are not
     * passed. Any failure is shown in a message instead of finishing.
     */
    public void regresa(){ //método para regresar a la pantalla de registro del cliente
        try{
            Intent intent = new Intent(DatosFiscales.this, registroCliente.class);

            intent.putExtra("IdCentro", IdCentro.toString());
            intent.putExtra("NombreSuc",sucursal);
            intent.putExtra("Pantalla", Pantalla.toString());

            startActivity(intent);
            finish();
        }
        catch (Exception e){
            Dialog(getString(R.string.msg_error) + e.toString());
        }
    }

    /**
     * Checks every field without stopping at the first failure, so each invalid field shows its
     * own error and valid ones have theirs cleared. Minimum lengths are 3 for nombre, correo, RFC,
     * calle, delegación and estado, 5 for CP and 1 for the street number. The four dropdowns only
     * need some text, which need not come from their lists. Example: CP "1234" fails and "12345"
     * passes.
     */
    public boolean valida(){
        boolean lovalido = true;

        if (etNombre.getText().toString().isEmpty() || etNombre.getText().toString().length() < 3){
            tilNombre.setError(getString(R.string.form_valor_requerido));
            lovalido=false;
        }else{
            tilNombre.setError(null);
        }

        // The e-mail is first checked for length and only then against the platform's
        // EMAIL_ADDRESS pattern, so a value under three characters shows the required-field error
        // rather than the format error.
        if (etCorreo.getText().toString().isEmpty() || etCorreo.getText().toString().length() < 3){
            tilCorreo.setError(getString(R.string.form_valor_requerido));
            lovalido=false;
        }else{
            if (validarEmail(etCorreo.getText().toString()))
                tilCorreo.setError(null);
            else {
                tilCorreo.setError(getString(R.string.form_email_incorrecto)); lovalido=false;
            }
        }

        if (etRFC.getText().toString().isEmpty() || etRFC.getText().toString().length() < 3){
            tilRFC.setError(getString(R.string.form_valor_requerido));
            lovalido=false;
        }else{
            tilRFC.setError(null);
        }

        if (etCP.getText().toString().isEmpty() || etCP.getText().toString().length() < 5){
            tilCP.setError(getString(R.string.form_valor_requerido));
            lovalido=false;
        }else{
            tilCP.setError(null);
        }

        if (etCalle.getText().toString().isEmpty() || etCalle.getText().toString().length() < 3){
            tilCalle.setError(getString(R.string.form_valor_requerido));
            lovalido=false;
        }else{
            tilCalle.setError(null);
        }

        if (etCalleNum.getText().toString().isEmpty() || etCalleNum.getText().toString().length() < 1){
            tilCalleNum.setError(getString(R.string.form_valor_requerido));
            lovalido=false;
        }else{
            tilCalleNum.setError(null);
        }

        if (etDelegacion.getText().toString().isEmpty() || etDelegacion.getText().toString().length() < 3){
            tilDelegacion.setError(getString(R.string.form_valor_requerido));
            lovalido=false;
        }else{
            tilDelegacion.setError(null);
        }

        if (etEstado.getText().toString().isEmpty() || etEstado.getText().toString().length() < 3){
            tilEstado.setError(getString(R.string.form_valor_requerido));
            lovalido=false;
        }else{
            tilEstado.setError(null);
        }

        if (acFormaPago.getText().toString().isEmpty()){
            tilTipoPago.setError(getString(R.string.form_valor_requerido));
            lovalido=false;
        }else{
            tilTipoPago.setError(null);
        }

        if (acRegFiscal.getText().toString().isEmpty()){
            tilRegFiscal.setError(getString(R.string.form_valor_requerido));
            lovalido=false;
        }else{
            tilRegFiscal.setError(null);
        }

        if (acCFDI.getText().toString().isEmpty()){
            tilUsoCFDI.setError(getString(R.string.form_valor_requerido));
            lovalido=false;
        }else{
            tilUsoCFDI.setError(null);
        }

        if (acColonia.getText().toString().isEmpty()){
            tilColonia.setError(getString(R.string.form_valor_requerido));
            lovalido=false;
        }else{
            tilColonia.setError(null);
        }

        return lovalido;
    }

    /**
     * Opens the manual address dialog with the typed postal code and the estado list from
     * dfCombos. It is called when a lookup returns the not-registered marker.
     */
    public void  showDialog() { //Método para mostrar el diálogo de captura de la dirección
        dialog_direccion_datosfiscales.display(getSupportFragmentManager(), etCP.getText().toString(),listadoEstados);
    }

    public void popUpFactura(){ //popup para mostrar una imagen informativa
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        // Set the layout parameters for ImageView
        ImageView ivPopUp = new ImageView(this);
        ivPopUp.setImageResource(R.drawable.ventana_emergente);
        // Converts the image's 324 by 648 dp into pixels, and adding 0.5 before the int cast
        // rounds to nearest. For example, density 2.625 gives 850.5 + 0.5 = 851 by 1701 + 0.5 =
        // 1701 px.
        float factor = getResources().getDisplayMetrics().density;
        ivPopUp.setLayoutParams(new FrameLayout.LayoutParams(
                (int)(324 * factor + 0.5f),
                (int)(648 * factor + 0.5f)
        ));

        // Create a FrameLayout to hold the ImageView
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(ivPopUp);
        // Set the FrameLayout as the content view of the AlertDialog
        dialogo1.setView(frameLayout);
        // The button only closes the popup.
        dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        AlertDialog alert = dialogo1.create();
        alert.show();
    }

    /**
     * The whole string must match Patterns.EMAIL_ADDRESS; an address embedded in longer text does
     * not pass.
     */
    private boolean validarEmail(String email) { //metodo para validar el correo electronico
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    /**
     * Fills the form from a stored record. etCP is set before the address fields because the
     * watcher, with validaCP cleared by obtiene_df, wipes colonia, estado and delegación; the
     * later setText calls restore them. The explicit obtieneDatosCP then loads the colonia list
     * for that code. Its result overwrites delegación and estado, or opens the manual dialog when
     * the code is unknown.
     */
    private void llenaDF(Integer tipo, String nombre, String correo, String rfc
                        ,String cp, String calle, String delegacion, String colonia
                        ,String formaPago, String regimen
                        ,String cfdi, String callenum,String estado){
        try{
            tipoDF.setEnabled(true);
            switch (tipo){
                case 1:
                    tipoDF.check(R.id.toggleCristales);
                    break;
                case 2:
                    tipoDF.check(R.id.toggleOP);
                    break;
                default:
                    tipoDF.check(R.id.toggleFiliales);
                    break;
            }
            tipoDF.setEnabled(false);

            etNombre.setText(nombre);
            etCorreo.setText(correo);
            etRFC.setText(rfc);
            etCP.setText(cp);
            etCalle.setText(calle);
            etCalleNum.setText(callenum);
            etDelegacion.setText(delegacion);
            acColonia.setText(colonia);
            acFormaPago.setText(formaPago);
            acRegFiscal.setText(regimen);
            acCFDI.setText(cfdi);
            etEstado.setText(estado);

            obtieneDatosCP dfcolonias = new obtieneDatosCP();
            dfcolonias.execute();

            // Shown right away, while the colonia lookup started above is still running.
            Dialog(getString(R.string.msg_citaEncontrada));
        }
        catch (Exception e){
            Dialog(getString(R.string.msg_error) + e.toString());
        }

    }

    /**
     * Hides the soft keyboard for the window that holds the given field.
     */
    private void cierraTeclado(TextInputEditText myView){ // método para ocultar el teclado
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myView.getWindowToken(), 0);
    }

    /**
     * Reports a rejected validation, with the offending value in parentheses followed by the
     * service reply. The positive button only closes the dialog so the user can edit; the negative
     * button moves on to the generic-data offer in usaDFGenericos.
     */
    private void dfIncorrectos(String snombre, String sError){
        try {
            AlertDialog.Builder alertDialogConfirm = new AlertDialog.Builder(DatosFiscales.this,R.style.MyAlertDialogStyle2);
            alertDialogConfirm.setTitle(getString(R.string.titulo_datosfiscales));
            alertDialogConfirm.setMessage(getString(R.string.mensaje_df_incorrectos)
                    + " (" + snombre + ") " + sError);
            alertDialogConfirm.setCancelable(false);

            alertDialogConfirm.setPositiveButton(R.string.corregir_df, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialogConfirm.setNegativeButton(R.string.datosgenericos_df, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    usaDFGenericos();
                }
            });
            alertDialogConfirm.show();
        }
        catch (Exception e){
            Dialog("Error " + e.toString());
        }
    }

    /**
     * Second confirmation before using generic data. The positive button just closes it; the
     * negative one replaces the RFC with respuestasDF.rfc_generico and saves straight away through
     * guardaDF, without another remote validation.
     */
    private void usaDFGenericos(){
        try {
            AlertDialog.Builder alertDialogConfirm = new AlertDialog.Builder(DatosFiscales.this,R.style.MyAlertDialogStyle2);
            alertDialogConfirm.setTitle(getString(R.string.titulo_datosfiscales));
            alertDialogConfirm.setMessage(getString(R.string.mensaje_df_usaDatosGenericos));
            alertDialogConfirm.setCancelable(false);

            alertDialogConfirm.setPositiveButton(R.string.corregir_df, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialogConfirm.setNegativeButton(R.string.datosgenericos_df, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // guardaDF reads etRFC, so the generic RFC must be written before the call.
                    etRFC.setText(respuestasDF.rfc_generico);
                    guardaDF();
                }
            });
            alertDialogConfirm.show();
        }
        catch (Exception e){
            Dialog("Error " + e.toString());
        }
    }

    /**
     * Shown after a successful save with toggleCristales or toggleFiliales. Yes sets tipo_DF to 2
     * and restarts the screen, which then checks toggleOP and, for positive ids, looks up type 2
     * data. The other button sets terminaPantalla, so closing the follow-up message returns to
     * registroCliente.
     */
    private void seleccionTipoDF(){
        try {
            AlertDialog.Builder alertDialogConfirm = new AlertDialog.Builder(DatosFiscales.this,R.style.MyAlertDialogStyle2);
            alertDialogConfirm.setTitle(getString(R.string.titulo_datosfiscales));
            alertDialogConfirm.setMessage(getString(R.string.msg_df_correctos) + " " + getString(R.string.mensaje_df_op));
            alertDialogConfirm.setCancelable(false);

            alertDialogConfirm.setPositiveButton(R.string.opcion_si, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tipo_DF = 2;
                    reinicia();
                }
            });
            alertDialogConfirm.setNegativeButton(R.string.opcion_mismosDF, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    terminaPantalla = true;
                    Dialog(getString(R.string.msg_df_correctos));
                }
            });
            alertDialogConfirm.show();
        }
        catch (Exception e){
            Dialog("Error " + e.toString());
        }
    }

    /**
     * Writes an address entered outside the lookup. validaCP is cleared so setting etCP starts no
     * new lookup. The watcher still wipes estado, colonia and delegación, which is why etCP is
     * written first and the rest after it.
     */
    public void onDireccionManual(String sCP,String sEstado,String sColonia,String sCalle,String sNumCalle,String sDelegacion){
        try{
            validaCP = false;
            etCP.setText(sCP);
            etEstado.setText(sEstado);
            acColonia.setText(sColonia);
            etCalle.setText(sCalle);
            etCalleNum.setText(sNumCalle);
            etDelegacion.setText(sDelegacion);
        }
        catch (Exception e){
            Dialog(e.toString());
        }
    }

    /**
     * Loads the catalogues through df_ObtieneCombos; inicio calls it on the UI thread. Property 1
     * of the reply and property 0 inside it lead to the row list, the same shape read by
     * df_ObtieneColoniasCP and obtiene_df. Adapters are bound only after every row has been read.
     */
    public void dfCombos(){
        try {
            String URL = getText(R.string.URL_WS).toString();
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "df_ObtieneCombos";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE ht = new HttpTransportSE(URL);
            ht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            ht.call(NAMESPACE + METHOD_NAME, envelope);

            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject soapRegistros = (SoapObject) response.getProperty(1);
            SoapObject soapRegistros2 = (SoapObject) soapRegistros.getProperty(0);

            String sID="";
            listadoFP = new ArrayList<String>(); // listado de formas de pago
            listadoRegFiscal = new ArrayList<String>(); // listado de regimenes fiscales
            listadoCFDI = new ArrayList<String>(); // listado de usos de CFDI
            listadoEstados = new ArrayList<String>(); // listado de estados

            // cada registro llega como "tipo|valor"
            for(int i = 0; i < soapRegistros2.getPropertyCount(); i++) {
                SoapObject registro = (SoapObject)soapRegistros2.getProperty(i);
                sID = registro.getProperty("Documento").toString();
                String[] doc = sID.split("\\|");

                // Each Documento has the form "type|value" and both parts are trimmed; for
                // example, "3| X " adds "X" to listadoCFDI. Types other than 1 to 4 are skipped. A
                // row without "|" makes doc[1] throw, so the catch shows an error and no adapter
                // is set.
                switch (doc[0].trim()){
                    case "1":
                        listadoFP.add(doc[1].trim());
                        break;
                    case "2":
                        listadoRegFiscal.add(doc[1].trim());
                        break;
                    case "3":
                        listadoCFDI.add(doc[1].trim());
                        break;
                    case "4":
                        listadoEstados.add(doc[1].trim());
                        break;
                }
            }

            // The estado list is not bound to any view here; showDialog passes it to the manual
            // address dialog.
            ArrayAdapter<String> adapterFP = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listadoFP);
            acFormaPago.setAdapter(adapterFP);

            ArrayAdapter<String> adapterRegFiscal = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listadoRegFiscal);
            acRegFiscal.setAdapter(adapterRegFiscal);

            ArrayAdapter<String> adapterCFDI = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listadoCFDI);
            acCFDI.setAdapter(adapterCFDI);

            acFormaPago.setOnItemClickListener((parent, view, position, id) -> {
                String fp = adapterFP.getItem(position);
            });

            acRegFiscal.setOnItemClickListener((parent, view, position, id) -> {
                String rf = adapterRegFiscal.getItem(position);
            });

            acCFDI.setOnItemClickListener((parent, view, position, id) -> {
                String cf = adapterCFDI.getItem(position);
            });

        }
        catch (Exception e){
            e.printStackTrace();
            Dialog(getString(R.string.msg_error) + e.toString());
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs in obtieneDatosCP's background step. The code is sent as an int, so leading zeros are
     * dropped: "01234" is sent as 1234.
     */
    public void df_ObtieneColoniasCP(){
        try {
            String URL = getText(R.string.URL_WS).toString();
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "df_ObtieneColoniasCP";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Non-digit text makes parseInt throw before the call; that lands in the catch and
            // yields the not-registered marker.
            request.addProperty("cp",Integer.parseInt(etCP.getText().toString()));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE ht = new HttpTransportSE(URL);
            ht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            ht.call(NAMESPACE + METHOD_NAME, envelope);

            // The list is created only after the call returns. If the call throws, the catch
            // appends the marker to whatever list already exists, or creates one if there is none.
            listadoColonias = new ArrayList<String>(); // listado de colonias del CP

            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject soapRegistros = (SoapObject) response.getProperty(1);
            SoapObject soapRegistros2 = (SoapObject) soapRegistros.getProperty(0);

            for(int i = 0; i < soapRegistros2.getPropertyCount(); i++) {
                String sColonia="";
                SoapObject registro = (SoapObject)soapRegistros2.getProperty(i);

                sColonia = registro.getProperty("Colonia").toString();
                // Delegación and estado are overwritten for each row, so when a code has several
                // colonias the last row's values are the ones shown.
                _delegacion = registro.getProperty("Delegacion").toString();
                _estado = registro.getProperty("Estado").toString();

                listadoColonias.add(sColonia);

            }
        } catch (Exception e){
            // Failure is reported by adding the cp_noRegistrado text instead of throwing;
            // onPostExecute compares only the first element with it.
            if (listadoColonias == null)
                listadoColonias = new ArrayList<String>();
            listadoColonias.add(getString(R.string.cp_noRegistrado));
        }
    }

    /**
     * Runs the postal-code lookup and a one-second pause in the background, then hands the
     * resulting list to the UI thread.
     */
    private class obtieneDatosCP extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            try {
                df_ObtieneColoniasCP();
                // The pause starts after the call has returned, adding one second before
                // onPostExecute hides the progress bar.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return listadoColonias;
        }

        /**
         * When the first entry is the not-registered marker, the manual address dialog opens.
         * Otherwise delegación and estado come from the last row read, and the colonia list
         * replaces the dropdown's adapter and is shown.
         */
        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);

            pb.setVisibility(View.GONE);

            if (result.get(0).equals(getString(R.string.cp_noRegistrado))){
                showDialog();
            } else {
                etDelegacion.setText(_delegacion);
                etEstado.setText(_estado);

                ArrayAdapter<String> adapterColonia = new ArrayAdapter<>(DatosFiscales.this, android.R.layout.simple_dropdown_item_1line, result);
                acColonia.setAdapter(adapterColonia);

                acColonia.setOnItemClickListener((parent, view, position, id) -> {
                    String col = adapterColonia.getItem(position);
                });

                acColonia.showDropDown();
            }
        }
    }

    /**
     * Waits one second off the UI thread, then posts all loading to it: catalogues, the
     * informative popup, the type toggle and, only when IdRegistro or IdClienteFiliales is
     * positive, the stored record. The progress bar is hidden after these calls return.
     */
    class inicio extends Thread{
        public void run() {
            try {
                sleep(1000);
                DatosFiscales.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dfCombos();
                        popUpFactura();

                        // Repeats the toggle setting from onCreate with the same tipo_DF.
                        tipoDF.setEnabled(true);
                        switch (tipo_DF){
                            case 1:
                                tipoDF.check(R.id.toggleCristales);
                                break;
                            case 2:
                                tipoDF.check(R.id.toggleOP);
                                break;
                            default:
                                tipoDF.check(R.id.toggleFiliales);
                                break;
                        }
                        tipoDF.setEnabled(false);

                        //consulta web service para prellenar el registro de datos fiscales
                        if (IdRegistro > 0 || IdClienteFiliales > 0)
                            obtiene_df();
                        pb.setVisibility(View.INVISIBLE);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks registro_buscaDF for the record, sending IdRegistro, tipo_DF and IdClienteFiliales as
     * strings, and handles each returned row. A row with df_existeRegistro 1 and df_registrados 1
     * fills the form. With existe 1 and any other registrados it shows the no-data message with
     * the record id. Any other existe value ends the screen after showing the service's message.
     * Any exception shows msg_no_encontrado with the error.
     */
    private void obtiene_df(){
        try {
            String URL = getText(R.string.URL_WS).toString();
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "registro_buscaDF";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("IdRegistro", IdRegistro.toString());
            request.addProperty("IdTipoDF", tipo_DF.toString());
            request.addProperty("IdClienteFiliales", IdClienteFiliales.toString());

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE ht = new HttpTransportSE(URL);
            ht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            ht.call(NAMESPACE + METHOD_NAME, envelope);

            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject response1 = (SoapObject) response.getProperty(1);
            SoapObject soapRegistros2 = (SoapObject) response1.getProperty(0);

            String sRegistro = "2";

            for(int i = 0; i < soapRegistros2.getPropertyCount(); i++) {
                SoapObject registro = (SoapObject)soapRegistros2.getProperty(i);
                sRegistro = registro.getProperty("df_existeRegistro").toString();
                String registrados = registro.getProperty("df_registrados").toString();
                String sMensaje = registro.getProperty("df_respuesta").toString();
                if (sRegistro.equals("1")){
                    if (registrados.equals("1")){
                            // Cleared so that llenaDF's write to etCP starts no lookup of its own;
                            // llenaDF runs one explicitly.
                            validaCP = false;
                            // Every occurrence of the ws_nulo string resource is removed from each
                            // field. df_Tipo is parsed after that removal, so an empty type throws
                            // and lands in the catch.
                            llenaDF(Integer.parseInt(registro.getProperty("df_Tipo").toString().replace(getString(R.string.ws_nulo),""))
                                    , registro.getProperty("df_Nombre").toString().replace(getString(R.string.ws_nulo),"")
                                    , registro.getProperty("df_Correo").toString().replace(getString(R.string.ws_nulo),"")
                                    , registro.getProperty("df_RFC").toString().replace(getString(R.string.ws_nulo),"")
                                    , registro.getProperty("df_CP").toString().replace(getString(R.string.ws_nulo),"")
                                    , registro.getProperty("df_Calle").toString().replace(getString(R.string.ws_nulo),"")
                                    , registro.getProperty("df_Delegacion").toString().replace(getString(R.string.ws_nulo),"")
                                    , registro.getProperty("df_Colonia").toString().replace(getString(R.string.ws_nulo),"")
                                    , registro.getProperty("df_FormaPago").toString().replace(getString(R.string.ws_nulo), "")
                                    , registro.getProperty("df_Regimen").toString().replace(getString(R.string.ws_nulo), "")
                                    , registro.getProperty("df_CFDI").toString().replace(getString(R.string.ws_nulo), "")
                                    , registro.getProperty("df_Callenum").toString().replace(getString(R.string.ws_nulo), "")
                                    , registro.getProperty("df_Estado").toString().replace(getString(R.string.ws_nulo), "")
                            );
                    }else{
                        Dialog("El registro " + IdRegistro.toString() + getString(R.string.msg_sin_df));
                    }

                } else {
                    // Set before Dialog so that pressing its button returns to registroCliente.
                    terminaPantalla = true;
                    Dialog(sMensaje);
                }
            }
        }
        catch (Exception e){
            Dialog(getString(R.string.msg_no_encontrado) + e.toString());
        }
    }

    /**
     * Sends the trimmed nombre, RFC and CP, plus IdRegistro as IdCita, to ValidacionRFC; it runs
     * on the UI thread, where validaciones posts it. The reply's first property is compared with
     * respuestasDF constants, which must be compile-time String constants to serve as case labels.
     * Only df_correctos leads to guardaDF. The three named failures pass the offending value to
     * dfIncorrectos; any other reply passes an empty one.
     */
    public void valida_df(){
        String URL = getText(R.string.URL_WS).toString();
        String NAMESPACE = "http://tempuri.org/";
        String METHOD_NAME = "ValidacionRFC";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        request.addProperty("RazonSocial",etNombre.getText().toString().trim() );
        request.addProperty("RFC",etRFC.getText().toString().trim() );
        request.addProperty("CP", etCP.getText().toString().trim() );
        request.addProperty("IdCita",IdRegistro.toString());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        String sMensaje="";
        try {
            HttpTransportSE ht = new HttpTransportSE(URL);
            ht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            ht.call(NAMESPACE + METHOD_NAME, envelope);

            SoapObject response = (SoapObject) envelope.getResponse();

            sMensaje = response.getProperty(0).toString();
            switch (sMensaje){
                case respuestasDF.df_correctos:
                    guardaDF();
                    break;
                case respuestasDF.rfc_no_valido:
                    dfIncorrectos(etRFC.getText().toString().trim(), sMensaje);
                    break;
                case respuestasDF.razonsocial:
                    dfIncorrectos(etNombre.getText().toString().trim(), sMensaje);
                    break;
                case respuestasDF.codigoPostal:
                    dfIncorrectos(etCP.getText().toString().trim(), sMensaje);
                    break;
                default:
                    dfIncorrectos("",sMensaje);
                    break;
            }
        }
        catch (Exception e){
            // sMensaje is still empty if the failure happens before the reply is read, so in that
            // case only the error text appears.
            Dialog(getString(R.string.msg_error) + e.toString() + sMensaje);
        }
    }

    /**
     * Follows the same pattern as inicio: the one-second pause runs on this thread, and valida_df
     * plus hiding the progress bar run on the UI thread.
     */
    class validaciones extends Thread{
        public void run() {
            try {
                sleep(1000);
                DatosFiscales.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        valida_df();
                        pb.setVisibility(View.INVISIBLE);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the form to df_Guarda. The type comes from the checked toggle, not from tipo_DF:
     * toggleFiliales sends "3", toggleOP "2", toggleCristales "1", and no checked button "0".
     */
    private void guardaDF(){
        try {
            int checkedId = tipoDF.getCheckedButtonId();
            String tipo="0";

            if (checkedId == R.id.toggleFiliales)
                tipo = "3";
            else if (checkedId == R.id.toggleOP)
                tipo = "2";
            else if (checkedId == R.id.toggleCristales)
                tipo = "1";

            String URL = getText(R.string.URL_WS).toString();
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "df_Guarda";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("IdRegistro",IdRegistro.toString());
            request.addProperty("IdTipoDF",tipo);
            request.addProperty("Nombre",etNombre.getText().toString().trim());
            request.addProperty("Correo",etCorreo.getText().toString().trim());
            request.addProperty("RFC",etRFC.getText().toString().trim());
            request.addProperty("CP", etCP.getText().toString().trim());
            request.addProperty("Calle",etCalle.getText().toString().trim());
            request.addProperty("Delegacion",etDelegacion.getText().toString().trim());
            request.addProperty("Colonia",acColonia.getText().toString().trim());
            request.addProperty("FormaPago",acFormaPago.getText().toString());
            request.addProperty("RegimenFiscal",acRegFiscal.getText().toString());
            request.addProperty("CFDI",acCFDI.getText().toString().trim());
            request.addProperty("IdClienteFiliales",IdClienteFiliales.toString());
            request.addProperty("CalleNum",etCalleNum.getText().toString());
            request.addProperty("Estado",etEstado.getText().toString());

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE ht = new HttpTransportSE(URL);
            ht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            ht.call(NAMESPACE + METHOD_NAME, envelope);

            SoapObject response = (SoapObject) envelope.getResponse();

            String sMensaje = response.getProperty("Mensaje").toString();
            // Only the exact reply "Correcto" counts as success; any other text is shown as
            // received.
            if (sMensaje.equals("Correcto")){
                boolean crista = false;
                // After success with toggleCristales or toggleFiliales, seleccionTipoDF offers to
                // capture type 2. With toggleOP or no toggle, the screen ends when the message is
                // closed.
                if (checkedId == R.id.toggleCristales || checkedId == R.id.toggleFiliales)
                    crista = true;
                if (crista){
                    seleccionTipoDF();
                } else {
                    terminaPantalla = true;
                    Dialog(getString(R.string.msg_df_correctos));
                }
            }
            else
                Dialog(sMensaje);
        }
        catch (Exception e){
            Dialog(e.toString());
        }
    }
}
