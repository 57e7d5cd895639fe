/*
 * An Android screen that registers a customer at a center through a SOAP web service. onCreate
 * reads the IdCentro, NomSuc and Pantalla extras, binds the form views, styles the status bar and
 * toolbar, and fills the branch multi-selector through a blocking Sucursales_Filiales call.
 * guardaCliente runs valida and then registraCliente, which sends Filiales_registraCliente. On
 * success it either opens DatosFiscales, when the fiscal-data switch is on, or shows the server's
 * reply. Pantalla decides whether Regresar returns to MainActivity or registroCliente.
 * ValidaDF_WS_Filiales checks fiscal data against ValidacionRFC and may register through
 * RegistrarDF_Filiales, which acts only for option 1.
 */
package vitro.cristakar.appcristakar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Filiales_Registro extends AppCompatActivity {
    /**
     * Multi-selection branch picker. obtieneSucursales fills it, with the prompt "Seleccione una
     * sucursal" as its first item, and valida rejects a selection whose text still contains that
     * prompt.
     */
    MultiSelectionSpinner spinner;
    ArrayList<String> listaSucursales;
    Button btn_Cotiza;
    String IdCentro,NombreSuc;
    /**
     * Parsed from the string extra "Pantalla". The value 1 sends Regresar to MainActivity and any
     * other value to registroCliente, and it is forwarded again as a string wherever this screen
     * starts another one.
     */
    Integer Pantalla;
    private Spinner SpinnerRegFiscal;
    private Spinner SpinnerUsoCFDI;
    /**
     * arrayRF and arrayUC each start with a prompt item followed by one "Clave-Descripcion" entry
     * per catalog row, and they are rebuilt from scratch on every load.
     */
    ArrayList<String> arrayRF;
    ArrayList<String> arrayUC;

    /**
     * Holds the last "Respuesta" text from the registration service, or the exception text when
     * registraCliente fails, and is what the dialogs display.
     */
    String respuestaInsert="";
    String RespuestaMsj="";
    /**
     * Keeps the option passed to ValidaDF_WS_Filiales so the "No" dialog callbacks, which run
     * after that method has returned, can still hand it to RegistrarDF_Filiales.
     */
    Integer OpcionRegistroDF=0;

    ImageView ImagenSpinnerRF, ImagenSpinnerUC;


    TextView label1;
    EditText F_R_Nombre,F_R_ApPat,F_R_ApMat, F_R_Telefono,F_R_Celular,F_R_Correo,F_R_Direccion,F_R_Razon,F_R_D_Calle,F_R_D_Colonia,F_R_D_CP,F_R_RFC;
    Switch switch_F_R_DFiscales;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filiales);
        // Precondition: the launching Intent must carry extras with "Pantalla" as a numeric
        // string. Missing extras give a NullPointerException, and a missing or non-numeric value
        // makes parseInt throw, so the activity fails to start. The branch name is read from
        // "NomSuc" but forwarded under the key "NombreSuc".
        Bundle bundle=this.getIntent().getExtras();
        IdCentro=bundle.getString("IdCentro");
        NombreSuc=bundle.getString("NomSuc");
        Pantalla=Integer.parseInt(bundle.getString("Pantalla"));


        F_R_Nombre=findViewById(R.id.F_R_Nombre);
        F_R_ApPat=findViewById(R.id.F_R_ApPat);
        F_R_ApMat=findViewById(R.id.F_R_ApMat);
        F_R_Telefono=findViewById(R.id.F_R_Telefono);
        F_R_Correo=findViewById(R.id.F_R_Correo);
        F_R_Direccion=findViewById(R.id.F_R_Direccion);
        //DATOS FISCALES
        F_R_Razon=findViewById(R.id.F_R_Razon);
        F_R_D_Calle=findViewById(R.id.F_R_D_Calle);
        F_R_D_Colonia=findViewById(R.id.F_R_D_Colonia);
        F_R_D_CP=findViewById(R.id.F_R_D_CP);
        F_R_RFC=findViewById(R.id.F_R_RFC);
        F_R_Celular=findViewById(R.id.F_R_Celular);

        switch_F_R_DFiscales=findViewById(R.id.switch_F_R_DFiscales);

        label1=findViewById(R.id.label1);
        SpinnerRegFiscal=findViewById(R.id.spinnerRF);
        SpinnerUsoCFDI=findViewById(R.id.spinnerUC);

        ImagenSpinnerRF=findViewById(R.id.imageView7);
        ImagenSpinnerUC=findViewById(R.id.imageView8);

        // From API 30 the window draws behind the system bars, so the inset listener pads the
        // content view's top by the status-bar height to keep the toolbar below it. Older versions
        // only need the status bar colored.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            getWindow().setDecorFitsSystemWindows(false);
//then you add the background color to status bar
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
            View v = findViewById(android.R.id.content);
            ViewCompat.setOnApplyWindowInsetsListener(v, (v1, insets) -> {
                Insets systemWindowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Only the top inset is applied as padding, and the insets are returned unconsumed
                // so child views still receive them.
                v1.setPadding(0,systemWindowInsets.top,0,0);
                // return CONSUMED if you don't want want the window insets to keep passing down to descendant views.
                return insets;
            });
        }else{
            Window w = getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, and translucent status cleared, for
            // setStatusBarColor to take effect on these versions.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
//then you add the background color to status bar
            w.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }

        // The toolbar becomes the action bar, titled "Regresar", with a custom up arrow. Tapping
        // that arrow reaches onSupportNavigateUp and therefore Regresar.
        Toolbar toolbar = findViewById(R.id.mytol);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        getSupportActionBar().setTitle("Regresar");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Set a drawable as icon
            ab.setHomeAsUpIndicator(R.drawable.arrow);
            // enable the back button
            ab.setDisplayHomeAsUpEnabled(true);
        }


        spinner = findViewById(R.id.mySpinner1);
        // spinner must already be bound here, because obtieneSucursales fills it. The SOAP call
        // runs inside onCreate and the screen waits for it to return.
        obtieneSucursales();


        //EVENTO AL CAMBIAR EL CHECKBOX DE DATOS FISCALES
        switch_F_R_DFiscales.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the switch field rather than the isChecked argument. Both refer to the
                // same widget, so they give the same value.
                if (switch_F_R_DFiscales.isChecked()) {
                    return;
                } else {
                    F_R_Razon.setVisibility(View.GONE);
                    F_R_D_Colonia.setVisibility(View.GONE);
                    F_R_D_CP.setVisibility(View.GONE);
                    F_R_D_Calle.setVisibility(View.GONE);
                    label1.setVisibility(View.GONE);
                    F_R_RFC.setVisibility(View.GONE);
                    SpinnerRegFiscal.setVisibility(View.GONE);
                    SpinnerUsoCFDI.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks up-navigation as handled. Regresar starts the target screen without
        // finishing this one.
        Regresar();
        return true;  // support navigate up
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of calling super.onBackPressed, so pressing back
        // alone never leaves. Only "Aceptar" finishes this activity, and setCancelable(false)
        // blocks dismissing the dialog by tapping outside it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        builder.setTitle(Html.fromHtml("<font color='#FFFFFF'> ¿Desea salir de la aplicación?"));
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NOTHING
            }
        });
        builder.show();
    }

    /**
     * Chooses the target by Pantalla: with Pantalla 1 it opens MainActivity, and with 2 it opens
     * registroCliente. IdCentro, NombreSuc and Pantalla are forwarded as strings so the target can
     * parse Pantalla the same way onCreate does.
     */
    public void Regresar(){
        Intent intent;
        if (Pantalla.equals(1)){
           intent = new Intent(this, MainActivity.class);
        }else{
             intent = new Intent(this, registroCliente.class);
        }
        intent.putExtra("IdCentro",IdCentro);
        intent.putExtra("NombreSuc",NombreSuc);
        intent.putExtra("Pantalla",Pantalla.toString());
        startActivity(intent);
    }

    /**
     * Informational dialog. "Continuar" navigates back through Regresar only when the text equals
     * exactly "Solicitud de registro enviada". Any other text, including server replies and error
     * messages, only closes the dialog, so the server's wording decides whether the user leaves.
     */
    public void Dialog(final String Txt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle2);
        builder.setTitle("INFORMACION : ");
        builder.setMessage(Txt);
        builder.setCancelable(false);
        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Txt.equals("Solicitud de registro enviada")) {
                    Regresar();
                }
            }
        });
        builder.show();
    }

    /**
     * Registers only when every check passes. If the branch check fails, valida has already opened
     * its own dialog, and this generic message opens a second one.
     */
    public void guardaCliente(View v){
        if (valida()){
            registraCliente();
        }else{
            Dialog("Debe ingresar toda la información solicitada");
        }
    }

    /**
     * Runs every check instead of stopping at the first failure, so all field errors appear at
     * once, and clears the error on fields that pass. Only the branch, names, phone, email and
     * general address are checked here.
     */
    public boolean valida(){
        String txtNombre=F_R_Nombre.getText().toString();
        String txtApPat=F_R_ApPat.getText().toString();
        String txtApMat=F_R_ApMat.getText().toString();
        // Only the length of F_R_Telefono is checked, so "12345abcde" passes if the input type
        // allows letters.
        String txtTelefono=F_R_Telefono.getText().toString();
        String txtCorreo=F_R_Correo.getText().toString();
        String txtDireccion=F_R_Direccion.getText().toString();
        String txtRazon=F_R_Razon.getText().toString();
        String txtDirFiscal=F_R_D_Calle.getText().toString();
        String txtColonia=F_R_D_Colonia.getText().toString();
        String txtCP=F_R_D_CP.getText().toString();
        String txtRFC=F_R_RFC.getText().toString();
        String txtSucursales=spinner.getSelectedItemsAsString();
        boolean validacion=true;

        //SUCURSAL
        if(txtSucursales.isEmpty() || txtSucursales.contains("Seleccione una sucursal")){
            Dialog("Debe seleccionar al menos una sucursal");
            validacion=false;
        }

        //NOMBRE
        if(!txtNombre.isEmpty() && txtNombre.length() >= 3){
            F_R_Nombre.setError(null);
        }else{
            F_R_Nombre.setError("al menos 3 caracteres");
            validacion =false;
        }
        //AP PAT
        if(!txtApPat.isEmpty() && txtApPat.length() >= 3){
            F_R_ApPat.setError(null);
        }else{
            F_R_ApPat.setError("al menos 3 caracteres");
            validacion =false;
        }
        //AP MAT
        if(!txtApMat.isEmpty() && txtApMat.length() >= 3){
            F_R_ApMat.setError(null);
        }else{
            F_R_ApMat.setError("al menos 3 caracteres");
            validacion =false;
        }
        //TELEFONO
        if(!txtTelefono.isEmpty() && txtTelefono.length() == 10){
            F_R_Telefono.setError(null);
        }else{
            F_R_Telefono.setError("10 digitos");
            validacion =false;
        }
        //CORREO
        if(!txtCorreo.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(txtCorreo).matches()){
            F_R_Correo.setError(null);
        }else{
            F_R_Correo.setError("ingrese un correo válido");
            validacion =false;
        }
        //DIRECCION
        if(!txtDireccion.isEmpty() && txtDireccion.length() >= 3){
            F_R_Direccion.setError(null);
        }else{
            // The address needs at least 3 characters like the names, but its error text is an
            // empty string rather than a message.
            F_R_Direccion.setError("");
            validacion =false;
        }

        return validacion;
    }

    /**
     * Sends a SOAP 1.1 request with IdCentro to Sucursales_Filiales. dotNet=true formats it the
     * way .NET services expect. The list is rebuilt as the prompt followed by each row's
     * "Sucursal" value, in server order, and then given to the spinner.
     */
    public void obtieneSucursales(){
        try{
            String nameSpace, methodName, urlWebService;
            urlWebService=getText(R.string.URL_WS).toString();//este es el link
            methodName="Sucursales_Filiales";//este es el metodo
            nameSpace="http://tempuri.org/";
            SoapObject requestWebService = new SoapObject(nameSpace, methodName);
            requestWebService.addProperty("IdCentro", IdCentro);

            SoapSerializationEnvelope Soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            Soap.dotNet=true;
            Soap.setOutputSoapObject(requestWebService);

            HttpTransportSE objHttpTrans = new HttpTransportSE(urlWebService);
            objHttpTrans.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            // Failures during the call or while parsing show the error in a dialog. The outer
            // catch only prints errors raised while building the request.
            try {
                objHttpTrans.call(nameSpace + methodName, Soap);
                // The rows sit at property 0 inside property 1 of the response. A different shape
                // throws a ClassCastException or an index error here, and the error is shown.
                SoapObject objRespuesta = (SoapObject) Soap.getResponse();
                SoapObject soapRegistros = (SoapObject) objRespuesta.getProperty(1);
                SoapObject soapobject = (SoapObject) soapRegistros.getProperty(0);

                listaSucursales= new ArrayList<>();
                // The prompt sits at index 0 so that valida can detect when no real branch was
                // chosen.
                listaSucursales.add("Seleccione una sucursal");
                for(int i= 0; i<soapobject.getPropertyCount(); i++)
                {
                    SoapObject obj = (SoapObject) soapobject.getProperty(i);
                    String sucursal = obj.getProperty("Sucursal").toString();

                    listaSucursales.add(sucursal);
                }

                spinner.setItems( listaSucursales);

            }catch (Exception e){
                e.printStackTrace();
                Dialog(getString(R.string.msg_error) + e.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //*****SELECTOR REGIMEN FISCAL**********
    public void obtieneRegimenFiscal() {
        try {
            String nameSpace, methodName, urlWebService;
            urlWebService = getText(R.string.URL_WS).toString();//este es el link
            methodName = "Cat_RegimenFiscal";//este es el metodo
            nameSpace = "http://tempuri.org/";
            SoapObject requestWebService = new SoapObject(nameSpace, methodName);
            requestWebService.addProperty("IdCentro", IdCentro);

            SoapSerializationEnvelope Soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            Soap.dotNet = true;
            Soap.setOutputSoapObject(requestWebService);

            HttpTransportSE objHttpTrans = new HttpTransportSE(urlWebService);
            objHttpTrans.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

            objHttpTrans.call(nameSpace + methodName, Soap);
            SoapObject objRespuesta = (SoapObject) Soap.getResponse();
            SoapObject soapRegistros = (SoapObject) objRespuesta.getProperty(1);

            SoapObject objResultado = (SoapObject) soapRegistros.getProperty(0);
            arrayRF = new ArrayList<>();
            arrayRF.add("Seleccione su Régimen Fiscal");

            for(int i= 0; i<objResultado.getPropertyCount(); i++) {
                SoapObject objData = (SoapObject) objResultado.getProperty(i);
                String caracteres = objData.getProperty("Clave").toString() + "-" + objData.getProperty("Descripcion").toString();
                arrayRF.add(caracteres);
            }
            // A new adapter replaces the old one on every successful load, so a repeated call does
            // not duplicate items.
            SpinnerRegFiscal.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, arrayRF));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //*****SELECTOR USO CFDI**********
    public void obtieneUsoCFDI() {
        try {
            String nameSpace, methodName, urlWebService;
            urlWebService = getText(R.string.URL_WS).toString();//este es el link
            methodName = "Cat_UsoCFDI";//este es el metodo
            nameSpace = "http://tempuri.org/";

            SoapObject requestWebService = new SoapObject(nameSpace, methodName);
            requestWebService.addProperty("IdCentro", IdCentro);
            SoapSerializationEnvelope Soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            Soap.dotNet = true;
            Soap.setOutputSoapObject(requestWebService);

            HttpTransportSE objHttpTrans = new HttpTransportSE(urlWebService);
            objHttpTrans.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

            objHttpTrans.call(nameSpace + methodName, Soap);
            SoapObject objRespuesta = (SoapObject) Soap.getResponse();
            SoapObject soapRegistros = (SoapObject) objRespuesta.getProperty(1);

            SoapObject objResultado = (SoapObject) soapRegistros.getProperty(0);
            arrayUC = new ArrayList<>();
            arrayUC.add("Seleccione el Uso del CFDI");

            for(int i= 0; i<objResultado.getPropertyCount(); i++) {
                SoapObject objData = (SoapObject) objResultado.getProperty(i);
                String caracteres = objData.getProperty("Clave").toString() + "-" + objData.getProperty("Descripcion").toString();
                arrayUC.add(caracteres);
            }
            SpinnerUsoCFDI.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, arrayUC));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the form and the selected branch text to Filiales_registraCliente. razon,
     * direccionFiscal, rfc, CP, RegFiscal and UsoCFDI are always sent as empty strings from here.
     * A "Resultado" of 1 counts as success, and any exception is caught and shown rather than
     * thrown.
     */
    protected Integer registraCliente(){
        try{
            //CAJAS
            String txtNombre=F_R_Nombre.getText().toString();
            String txtApPat=F_R_ApPat.getText().toString();
            String txtApMat=F_R_ApMat.getText().toString();
            String txtTelefono=F_R_Telefono.getText().toString();
            String txtCorreo=F_R_Correo.getText().toString();
            String txtDireccion=F_R_Direccion.getText().toString();
            // The mobile number goes into the request without being checked by valida.
            String txtCelular= F_R_Celular.getText().toString();

            //SPINNER SUCURSALES
            String txtSucursales=spinner.getSelectedItemsAsString();

            //WEB SERVICE
            String URL, NAMESPACE, METHOD_NAME, SOAP_ACTION;
            URL= getText(R.string.URL_WS).toString();
            NAMESPACE="http://tempuri.org/";
            METHOD_NAME="Filiales_registraCliente";
            SOAP_ACTION=NAMESPACE+METHOD_NAME;

            SoapObject request=new SoapObject(NAMESPACE,METHOD_NAME);

            //HACER EL ENVIO EN EL ORDEN DE LAS PROPIEDADES
            request.addProperty("IdCentro", IdCentro);
            request.addProperty("nombres",txtNombre);
            request.addProperty("apPat",txtApPat);
            request.addProperty("apMat",txtApMat);
            request.addProperty("telefono",txtTelefono);
            request.addProperty("celular",txtCelular);
            request.addProperty("correo",txtCorreo);
            request.addProperty("direccion",txtDireccion);
            request.addProperty("razon","");
            request.addProperty("direccionFiscal","");
            request.addProperty("rfc","");
            request.addProperty("CP","");
            request.addProperty("RegFiscal","");
            request.addProperty("UsoCFDI","");
            request.addProperty("sucursales",txtSucursales);


            SoapSerializationEnvelope Soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            Soap.dotNet=true;
            Soap.setOutputSoapObject(request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            transport.call(SOAP_ACTION,Soap);
            SoapObject response=(SoapObject) Soap.getResponse();
            // Logs property 0 of the response, whatever it is, before the named properties are
            // read.
            Log.w("VALOR DE WS ", response.getProperty(0).toString());

            //VARIABLES DE RESPUESTA DE WS - INICIAN EN 0
            Integer EstatusProceso=0, TipoMsj=0;
            // "Resultado" must be an integer. A non-numeric or missing value throws and lands in
            // the catch, which shows the error.
            EstatusProceso=Integer.parseInt(response.getProperty("Resultado").toString());

            // On success Mensaje must hold an integer, because it is forwarded to DatosFiscales as
            // IdClienteFiliales. A non-numeric value throws here and lands in the catch, which
            // shows the error.
            TipoMsj=Integer.parseInt(response.getProperty("Mensaje").toString());
            respuestaInsert =response.getProperty("Respuesta").toString();

            // Example: with Resultado 1 and the switch on, DatosFiscales opens with IdRegistro
            // "0", tipoDF "3" and the returned id, and finish() keeps back-navigation from
            // reaching this form. With Resultado 1 and the switch off, or any other result, the
            // server's Respuesta is shown instead.
            if (EstatusProceso==1){
                if (switch_F_R_DFiscales.isChecked()) {
                    Intent DFiscales_Filiales = new Intent(this, DatosFiscales.class);
                    DFiscales_Filiales.putExtra("IdCentro", IdCentro);
                    DFiscales_Filiales.putExtra("NombreSuc", NombreSuc);
                    DFiscales_Filiales.putExtra("Pantalla",Pantalla.toString());
                    DFiscales_Filiales.putExtra("IdRegistro","0");
                    DFiscales_Filiales.putExtra("tipoDF","3");
                    DFiscales_Filiales.putExtra("IdClienteFiliales",TipoMsj.toString());
                    startActivity(DFiscales_Filiales);
                    finish();
                }else{
                    Dialog(respuestaInsert);
                }
            } else {
                Dialog(respuestaInsert);
            }
        }catch (Exception e){
            // Failures are stored in respuestaInsert and shown. The method returns 1 on every path.
            respuestaInsert=e.toString();
            Dialog(getString(R.string.msg_error) + respuestaInsert);
        }
        // The caller in this class ignores the result.
        return 1;
    }

    //****INICIAN METODOS PARA VALIDAR DATOS FISCALES***************************************************************************************************************
    public void ValidaDF_WS_Filiales(Integer OpcionRegistro){
        try{
            // Stored before any network work so the later dialog callbacks see the option for this
            // call.
            OpcionRegistroDF=OpcionRegistro;

            String txtRazonSocial=F_R_Razon.getText().toString();
            String txtCPValidacion=F_R_D_CP.getText().toString();
            String txtRFCValidacion=F_R_RFC.getText().toString();

            String URL, NAMESPACE, METHOD_NAME, SOAP_ACTION;
            URL= getText(R.string.URL_WS).toString();
            NAMESPACE="http://tempuri.org/";
            METHOD_NAME="ValidacionRFC";
            SOAP_ACTION=NAMESPACE+METHOD_NAME;

            SoapObject request=new SoapObject(NAMESPACE,METHOD_NAME);

            //HACER EL ENVIO EN EL ORDEN DE LAS PROPIEDADES
            request.addProperty("RazonSocial", txtRazonSocial);
            request.addProperty("RFC",txtRFCValidacion);
            request.addProperty("CP",txtCPValidacion);
            request.addProperty("IdCita","0");

            SoapSerializationEnvelope Soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            Soap.dotNet=true;
            Soap.setOutputSoapObject(request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            transport.call(SOAP_ACTION,Soap);
            SoapObject response=(SoapObject) Soap.getResponse();
            Log.w("VALOR DE WS ", response.getProperty(0).toString());


            String RespuestaMsjValidacion =response.getProperty(0).toString();
            RespuestaMsj="";


            // The comparison is exact and case-sensitive, so a reply with different wording falls
            // through to the final branch and registers.
            if (RespuestaMsjValidacion.equals(respuestasDF.rfc_no_valido)){
                String mensaje=RespuestaMsjValidacion + "("+ txtRFCValidacion +"). Los Datos Fiscales no son correctos. ¿Desea hacer la corrección de los Datos Fiscales? ";
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                alert.setMessage(mensaje).setTitle("Validación Datos Fiscales");
                alert.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        F_R_RFC.setText(respuestasDF.rfc_generico);
                        // show() does not block, so RegistrarDF_Filiales runs right away while the
                        // warning is still on screen. Any dialog raised by registration appears
                        // alongside it.
                        Dialog2_Filiales("Si requiere Factura con sus Datos Fiscales, es importante se coordine con el personal de mostrador para hacer la corrección, de lo contrario la factura se generará con datos genéricos. NO HAY REFACTURACIONES.");
                        RegistrarDF_Filiales(OpcionRegistroDF);
                    }
                });
                alert.setCancelable(false);
                alert.show();
            }
            //ENVIAR UN DIALOGO CON LAS OPCIONES SI O NO
            else if (RespuestaMsjValidacion.equals(respuestasDF.razonsocial)){
                String mensaje=RespuestaMsjValidacion + "("+ txtRazonSocial +"). Los Datos Fiscales no son correctos. ¿Desea hacer la corrección de los Datos Fiscales? ";
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                alert.setMessage(mensaje).setTitle("Validación Datos Fiscales");
                alert.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        F_R_RFC.setText(respuestasDF.rfc_generico);
                        Dialog2_Filiales("Si requiere Factura con sus Datos Fiscales, es importante se coordine con el personal de mostrador para hacer la corrección, de lo contrario la factura se generará con datos genéricos. NO HAY REFACTURACIONES.");
                        RegistrarDF_Filiales(OpcionRegistroDF);
                    }
                });
                alert.setCancelable(false);
                alert.show();
            }
            //ENVIAR UN DIALOGO CON LAS OPCIONES SI O NO
            else if (RespuestaMsjValidacion.equals(respuestasDF.codigoPostal)){
                String mensaje=RespuestaMsjValidacion + "("+ txtCPValidacion +"). Los Datos Fiscales no son correctos. ¿Desea hacer la corrección de los Datos Fiscales? ";
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                alert.setMessage(mensaje).setTitle("Validación Datos Fiscales");
                alert.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        F_R_RFC.setText(respuestasDF.rfc_generico);
                        Dialog2_Filiales("Si requiere Factura con sus Datos Fiscales, es importante se coordine con el personal de mostrador para hacer la corrección, de lo contrario la factura se generará con datos genéricos. NO HAY REFACTURACIONES.");
                        RegistrarDF_Filiales(OpcionRegistroDF);
                    }
                });
                alert.setCancelable(false);
                alert.show();
            }
            else if (RespuestaMsjValidacion.equals(respuestasDF.df_correctos)){
                RegistrarDF_Filiales(OpcionRegistroDF);
            }else{
                RegistrarDF_Filiales(OpcionRegistroDF);
            }
        }catch (Exception e){
            // getMessage() can return null, in which case the text "null" is appended to the
            // message.
            Dialog("Error en la validación de los Datos Fiscales" + e.getMessage());
        }
    }

    //******DIALOGO MODAL*********//
    public void Dialog2_Filiales(final String Txt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("IMPORTANTE: ");
        builder.setMessage(Txt);
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    //****** SOLO LA OPCION 1 REGISTRA EL CLIENTE *****//
    public void RegistrarDF_Filiales(Integer OpcionRegistro){
        if (OpcionRegistro.equals(1)){
            registraCliente();
        }
    }
}
