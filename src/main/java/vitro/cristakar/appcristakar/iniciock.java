/*
 * Login screen. onCreate colours the status bar according to the API level, binds the views, lifts
 * the StrictMode thread policy, and fetches the privacy-policy URL with a blocking SOAP call.
 * lanzar upper-cases the credentials, checks their lengths with datosCorrectos, checks
 * connectivity, shows the progress bar and starts an iniciaSesion thread. That thread waits one
 * second, then runs acceso on the UI thread; acceso calls registro_acceso and opens MainActivity
 * or registroCliente depending on the reply. ValidarCentro is another SOAP call that fills the
 * centre text views. The respuesta and UrlPolitica fields are shared between the SOAP methods.
 */
package vitro.cristakar.appcristakar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.textfield.TextInputLayout;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class iniciock extends AppCompatActivity implements View.OnClickListener {
    EditText edtUsr, edtPass;
    TextView NomSuc, IdCEN, RES, txtVersion;

    TextInputLayout etUsuarioLayout, etPasswordLayout;
    ProgressBar pb;

    /**
     * UrlPolitica stays null until RecuperaURLPolitica succeeds; onClick checks for this before
     * opening it.
     */
    String ErrorLogeo, UrlPolitica;
    private TextView txtPoliticaPriv;

    private validaInternet internetChecker;
    /**
     * Written by both ValidarCentro and RecuperaURLPolitica and appended to their error messages,
     * so it may hold the previous call's value.
     */
    String respuesta;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inicio);


        // IDENTIFICA version de android para cambiar color de STATUS BAR (barra de notificaciones)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Make the app content extend to the full screen
            getWindow().setDecorFitsSystemWindows(false);
            // Retrieve the color resource
            int color = ContextCompat.getColor(this, R.color.colorPrimaryDark);

            // Set the status bar color
            getWindow().setStatusBarColor(color);

            // Add padding to avoid overlap with the status bar
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
                // Get the top inset (height of the status bar)
                int topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;

                // Apply padding to the root view to avoid overlap with the status bar
                v.setPadding(0, topInset, 0, 0);
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });
        } else {
            // Before API level 30, use the deprecated approach
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar backgrounds
            // and the status bar is not translucent.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Retrieve the color resource and set it
            int color = ContextCompat.getColor(this, R.color.colorPrimaryDark);
            window.setStatusBarColor(color);
        }

        edtUsr = findViewById(R.id.EdtUsr);
        edtPass = findViewById(R.id.EdtPass);

        NomSuc = findViewById(R.id.NomSuc);
        IdCEN = findViewById(R.id.IdCEN);
        RES = findViewById(R.id.RES);
        txtVersion = findViewById(R.id.txtVersion);

        // permitAll allows network calls on the main thread; RecuperaURLPolitica below and acceso,
        // posted through runOnUiThread, both depend on it, and without it Android throws
        // NetworkOnMainThreadException.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        ErrorLogeo = "";

        // Builds a label such as "v " followed by the version name and the Version_Pruebas suffix.
        txtVersion.setText("v " + BuildConfig.VERSION_NAME + getText(R.string.Version_Pruebas).toString());

        etUsuarioLayout = findViewById(R.id.etUsuarioLayout);
        etPasswordLayout = findViewById(R.id.etPasswordLayout);

        pb = findViewById(R.id.pb);

        // codigo para subrayar el texto de una cadena
        SpannableString text = new SpannableString("Política de Privacidad");
        // Underlines the whole string, from index 0 to its length.
        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        // Blocks onCreate until the service answers; on failure a dialog is shown and the policy
        // link stays inactive.
        RecuperaURLPolitica();
        txtPoliticaPriv = findViewById(R.id.txtPoliticaPriv);
        txtPoliticaPriv.setText(text);
        txtPoliticaPriv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId(); // obtenemos el id
// segun el caso de id hacemos algo
        switch (id) {

            case R.id.txtPoliticaPriv:
                // The link does nothing while the URL is still null.
                if (UrlPolitica != null) irAweb(UrlPolitica);
                break;
        }
    }

    public void irAweb(String s) {
        Uri uri = Uri.parse(s);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Both values are upper-cased before checking and sending, so a typed "abc12" reaches the
     * server as "ABC12". Any exception thrown here is shown in a dialog instead of propagating.
     */
    public void lanzar(View v) {
        try {
            String usr = edtUsr.getText().toString().toUpperCase();
            String pass = edtPass.getText().toString().toUpperCase();

            if (datosCorrectos(usr, pass)) { // valida que los datos de usuario cumplan con un mínimo de caracteres

                internetChecker = new validaInternet(v.getContext());

                if (internetChecker.isOnline()) {

                    // The bar is hidden again by iniciaSesion once acceso returns.
                    pb.setVisibility(View.VISIBLE);
                    // iniciaSesion extends Thread but is used only as the Runnable of a separate
                    // Thread.
                    Runnable stepper = new iniciaSesion(usr,pass);
                    Thread thread = new Thread(stepper);
                    thread.start();

                } else Dialog(getString(R.string.error_internet));

            }
        } catch (Exception e) {
            Dialog("Error: " + e.toString());
        }
    }

    /**
     * Checks both fields so that both errors can show at once: the user needs at least 3
     * characters and the password at least 5. For example, user "AB" fails and gets the
     * required-value error.
     */
    public boolean datosCorrectos(String user, String pwd) {

        boolean result =true;

        if ( user.isEmpty() || user.length() < 3 ) {
            result = false;
            etUsuarioLayout.setError( getString(R.string.form_valor_requerido ) );
        }
        else {
            etUsuarioLayout.setError( null );
        }
        if ( pwd.isEmpty() || pwd.length() < 5 ) {
            result = false;
            etPasswordLayout.setError( getString(R.string.form_valor_requerido ) );
        }
        else {
            etPasswordLayout.setError( null );
        }
        return result;

    }

    /**
     * FUNCION PARA VALIDAR USUARIO Y CONTRASEÑA
     */
    public void ValidarCentro() {
        // This guards only the empty case. A non-numeric user makes the parseInt below throw
        // NumberFormatException before the try block, so that exception reaches the caller.
        if (edtUsr.getText().toString().isEmpty()){
            Dialog("Debe ingresar su usuario");

            return;//sale validacion centro
        }
        //asigna usuario
        int usr = Integer.parseInt(edtUsr.getText().toString());
        //asigna password
        String pass = edtPass.getText().toString();
        //carga la url del web service
        String urlConsultaPrograma =getText(R.string.URL_WS).toString();

        //nombre de funcion
        String NAMEspacio = "http://tempuri.org/";
        String metodo = "ValidacionCentros";
        // The SOAP action is the namespace followed by the method name.
        String SOAPACTION = NAMEspacio + metodo;
        //estructura de envio de parametros
        SoapObject request = new SoapObject(NAMEspacio, metodo);
        request.addProperty("usr", usr);
        request.addProperty("pass", pass);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        // Makes ksoap2 serialize the request in the style .NET services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE conection = new HttpTransportSE(urlConsultaPrograma);

        try {
            conection.call(SOAPACTION, envelope);
            // The reply is read by position: 0 is the answer, 1 the centre id, 2 the branch name.
            SoapObject resultadocitas = (SoapObject) envelope.getResponse();

            respuesta = resultadocitas.getProperty(0).toString();
            RES.setText(respuesta);


            // Only the exact text "Si" counts as success.
            if (respuesta.equals("Si")){

                //valida id centro
                if (resultadocitas.getProperty(1).toString().equals("anyType{}")){
                    ErrorLogeo = "No se encontro id";
                }
                else {
                    String Centro = resultadocitas.getProperty(1).toString();
                    IdCEN.setText(Centro);
                }
                //valida nombre
                if (resultadocitas.getProperty(2).toString().equals("anyType{}")){
                    ErrorLogeo = "No se encontro nombre ";
                }
                else {
                    String nombreSuc = resultadocitas.getProperty(2).toString();
                    NomSuc.setText(nombreSuc);
                }


            }
            else {
                ErrorLogeo = "USUARIO Y CONTRASEÑA NO VALIDADOS CORRECTAMENTE";
            }
        } catch (Exception ex) {
            Dialog("ERROR DE APLICACION 2 " + ex + usr + pass + respuesta);
        }
    }
    public void RecuperaURLPolitica() {

        //carga la url del web service
        String urlConsultaPrograma =getText(R.string.URL_WS).toString();

        //nombre de funcion
        String NAMEspacio = "http://tempuri.org/";
        String metodo = "RecuperaUrlPolitica";
        String SOAPACTION = NAMEspacio + metodo;
        //estructura de envio de parametros
        SoapObject request = new SoapObject(NAMEspacio, metodo);
        // The branch parameter is always "1".
        request.addProperty("suc", "1");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE conection = new HttpTransportSE(urlConsultaPrograma);

        try {
            conection.call(SOAPACTION, envelope);
            SoapObject resultadourlpolitica = (SoapObject) envelope.getResponse();
            // The chained assignment stores the URL in both UrlPolitica and respuesta.
            UrlPolitica = respuesta = resultadourlpolitica.getProperty(0).toString();
        } catch (Exception ex) {
            Dialog("ERROR DE APLICACION 2 " + ex+ respuesta);
        }
    }

    /**
     * Runs on the UI thread, posted there by iniciaSesion. Unlike ValidarCentro, it reads the
     * reply by property name rather than by position.
     */
    private void acceso(String user, String pass){
        try{
            //carga la url del web service
            String urlConsultaPrograma = getText(R.string.URL_WS).toString();
            //nombre de funcion
            String NAMEspacio = "http://tempuri.org/";
            String metodo = "registro_acceso";
            String SOAPACTION = NAMEspacio + metodo;
            //estructura de envio de parametros
            SoapObject request = new SoapObject(NAMEspacio, metodo);
            request.addProperty("Centro", user);
            request.addProperty("Pass",pass);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE transporte = new HttpTransportSE(urlConsultaPrograma);
            // Sets an explicit XML declaration with UTF-8 encoding on the outgoing request.
            transporte.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            transporte.call(SOAPACTION, envelope);
            //resultado de acceso
            SoapObject apdrequest = (SoapObject) envelope.getResponse();

            //cargar datos de respuesta a variables
            // A non-numeric Resultado throws, and the catch shows the exception text.
            Integer res = Integer.parseInt(apdrequest.getProperty("Resultado").toString());
            String Resp = apdrequest.getProperty("Respuesta").toString();
            String Msg = apdrequest.getProperty("Mensaje").toString();

            // A positive Resultado both means success and serves as the centre id passed on.
            // Example: Resultado 42 with Respuesta "1" opens MainActivity with IdCentro "42"; any
            // other Respuesta opens registroCliente. A Resultado of zero or below shows Mensaje
            // instead.
            if (res > 0) {
                Intent ven;

                if (Resp.equals("1")) {
                    ven = new Intent(this, MainActivity.class);

                } else {
                    ven = new Intent(this, registroCliente.class);
                }
                ven.putExtra("IdCentro", res.toString());
                ven.putExtra("NombreSuc", Msg);
                ven.putExtra("Pantalla", Resp);
                startActivity(ven);
                // The login screen is finished, so Back does not return to it.
                finish();
            } else Dialog(Msg);

        }catch(Exception ex){
                Dialog(ex.toString());
        }
    }

    /**
     * Shows a modal message that can only be closed with its Continuar button, which does nothing
     * else. The callers shown here run on the UI thread, which the builder's show requires.
     */
    public void Dialog(String mje){


        AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        alert.setTitle("INFORMACION : ");
        alert.setMessage(mje);
        alert.setCancelable(false);

        alert.setPositiveButton("Continuar", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        alert.show();
    }

    /**
     * The one-second wait happens off the UI thread, but the network login itself is posted back
     * to the UI thread. If the sleep is interrupted, acceso never runs and the progress bar stays
     * visible.
     */
    class iniciaSesion extends Thread implements Runnable{

        String centro,pass;

        public iniciaSesion(String centro,String pass) {
            this.centro = centro;
            this.pass = pass;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(1000);

                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        acceso(centro, pass);
                        // This still runs after acceso has started another activity and called
                        // finish.
                        pb.setVisibility(View.INVISIBLE);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
