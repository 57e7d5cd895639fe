/*
 * Shows a single yes/no survey question for one appointment and records the answer through a SOAP
 * web service. onCreate reads the center, branch, appointment, insurer and return-screen values
 * from the launching intent. btnSi or btnNo stores 1 or 0 and calls guardaRespuesta, which sends
 * the answer and shows a dialog with the result. The dialog's only button calls mandaPantalla,
 * which opens the next screen whether the save worked or not.
 */
package vitro.cristakar.appcristakar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EncuestaDigital extends Activity {

    String IdCentro,NomSuc,Aseguradora,Aseg,IdCita,RespuestaWS="";
    Integer Pantalla,Respuesta,IdAseguradora;
    TextView txtPregunta;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ed_encuesta);
        txtPregunta = findViewById(R.id.txtPregunta);
        getActionBar().hide();

        // All extras are read as strings; a missing extras bundle or key, or a Pantalla that is
        // not numeric, makes onCreate throw.
        IdCentro = getIntent().getExtras().getString("IdCentro");
        NomSuc = getIntent().getExtras().getString("NomSuc");
        IdCita = getIntent().getExtras().getString("IdCita");
        Aseguradora = getIntent().getExtras().getString("Aseguradora");
        Pantalla = Integer.parseInt(getIntent().getExtras().getString("Pantalla"));
        // Aseguradora must look like "id|name"; for "12| ABC" this gives IdAseguradora 12 and Aseg
        // "ABC". A value without "|" throws ArrayIndexOutOfBoundsException at array[1].
        String[] array =Aseguradora.split("\\|");
        IdAseguradora = Integer.parseInt(array[0].trim());
        Aseg = array[1].trim();
        txtPregunta.setText("Considerando el servicio recibido por parte de Cristakar, ¿renovaría su póliza de seguro con "+ Aseg +"?");
    }

    public void btnSi(View v){
        Respuesta = 1;
        guardaRespuesta();

    }
    public void btnNo(View v){
        Respuesta = 0;
        guardaRespuesta();
    }

    public void Dialog(String texto){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        builder.setTitle("INFORMACION : ");
        builder.setMessage(texto);
        // Not cancelable, so the only way out is the Continuar button, which always leads to
        // mandaPantalla.
        builder.setCancelable(false);
        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mandaPantalla();
            }
        });
        builder.show();

    }
    public void mandaPantalla(){
        Intent intent = null;

        // Pantalla 1 returns to MainActivity; any other value opens registroCliente.
        if(Pantalla.equals(1)){
            intent = new Intent(EncuestaDigital.this, MainActivity.class);
        }else{
            intent = new Intent(EncuestaDigital.this, registroCliente.class);
        }

        intent.putExtra("IdCentro",IdCentro);
        // The branch name received under "NomSuc" is passed on under the key "NombreSuc", and
        // Pantalla is passed back as a string so the next screen can parse it the same way.
        intent.putExtra("NombreSuc",NomSuc);
        intent.putExtra("Pantalla",Pantalla.toString());
        startActivity(intent);
    }

    /**
     * Only the reply "Correcto" counts as saved. Any other reply, or an exception, shows the error
     * dialog.
     */
    protected void guardaRespuesta() {

        String URL_WS = getText(R.string.URL_WS).toString();
        // The namespace and method name here must agree with the SOAPAction passed to http.call.
        SoapObject request = new SoapObject("http://tempuri.org/", "ED_InsertaRespuesta");

        request.addProperty("IdCita",IdCita);
        request.addProperty("IdAseguradora",IdAseguradora);
        request.addProperty("Respuesta",Respuesta);

        SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Sets ksoap2's .NET mode, which changes how the request is encoded so an ASP.NET style
        // service can read it.
        sobre.dotNet=true;
        sobre.setOutputSoapObject(request);

        HttpTransportSE http = new HttpTransportSE(URL_WS);
        try
        {
            http.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            http.call("http://tempuri.org/ED_InsertaRespuesta", sobre);
            // The status text is expected as the first property of the response object. A reply of
            // another shape makes the cast or getProperty throw, and that is handled as an error.
            SoapObject response = (SoapObject)sobre.getResponse();
            Log.w("VALOR DE WS ", response.getProperty(0).toString());
            RespuestaWS = response.getProperty(0).toString();
            switch (RespuestaWS){
                case "Correcto":
                    Dialog("¡Gracias por tu opinión!");
                    break;
                default:
                    Dialog("Ocurrió un error al guardar la información");
                    break;
            }
        }
        catch (Exception e)

        {
            // On failure, RespuestaWS stores the exception text in place of a service reply.
            RespuestaWS = "ERROR  WS " + e;
            Log.w(" INFORMACION", "ERROR DE APLICACION IMG "+ IdCita);
            Log.w(" INFORMACION", "ERROR DE APLICACION 2 " + e);
            Dialog("Ocurrió un error al guardar la información");
        }
    }
}
