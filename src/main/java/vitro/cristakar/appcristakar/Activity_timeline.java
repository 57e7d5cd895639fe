/*
 * Shows the progress of one appointment as a list of steps, using the appointment id, center id
 * and branch name taken from the launching intent. After setting up the status bar and toolbar,
 * onCreate pings a configured host, and only on success calls obtieneDatos and then llenaTimeLine.
 * Both send a SOAP 1.1 request with the appointment id to the service URL and block until it
 * answers or fails. obtieneDatos fills the three header text views, while llenaTimeLine turns
 * status flags into a current-step index and appends step items to timelineList. onCreate reads
 * that list once, after both calls, to build the ListView rows, and navigating up returns to
 * registroCliente and finishes this activity.
 */
package vitro.cristakar.appcristakar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * llenaTimeLine writes timelineList and onCreate reads it; the id fields are set in onCreate
 * before either web call uses them.
 */
public class Activity_timeline extends AppCompatActivity {

    /**
     * Starts empty and is read only once in onCreate, so a failed ping or service call leaves the
     * ListView with no rows.
     */
    private ArrayList<SimpleTimelineItem> timelineList = new ArrayList<>();
    /**
     * Adapts the formatted row strings built in onCreate, not the timeline items themselves.
     */
    ArrayAdapter<String> adapter;
    String respuesta = "";
    TextView txtNombre, txtEscenario, txtAuto;

    /**
     * Set from the intent extras in onCreate; IdCita is the parameter of both SOAP requests.
     */
    String IdCita;
    String IdCentro;
    String NombreSuc;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linea_tiempo);

        txtNombre = findViewById(R.id.txtNombre);
        txtEscenario = findViewById(R.id.txtEscenario);
        txtAuto = findViewById(R.id.txtAuto);

        // getExtras() returns null when the intent carries no extras, so this activity must be
        // started with a bundle or these lines throw. NombreSuc is read from key "NomSuc" but is
        // forwarded under "NombreSuc" in Regresar.
        IdCita = getIntent().getExtras().getString("IdCita");
        IdCentro = getIntent().getExtras().getString("IdCentro");
        NombreSuc = getIntent().getExtras().getString("NomSuc");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // For API 30 and higher
            getWindow().setDecorFitsSystemWindows(false);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            // Once the decor no longer fits system windows, content would draw under the status
            // bar; padding the content view's top by the system bars' top inset keeps it below.
            // Returning the insets unconsumed still passes them to the child views.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
                int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                v.setPadding(0, statusBarHeight, 0, 0);
                return insets;
            });
        } else {
            // For API 29 and lower
            Window window = getWindow();
            // setStatusBarColor has an effect only when the window draws system bar backgrounds
            // and the translucent status flag is cleared, hence these two flag changes come first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }


        Toolbar myToolbar = findViewById(R.id.mytolCrea_Cita);
        setSupportActionBar(myToolbar);

        myToolbar.setTitleTextColor(getResources().getColor(R.color.White));
        getSupportActionBar().setTitle("Regresar");

        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The arrow drawable replaces the default up icon; tapping it calls
            // onSupportNavigateUp.
            ab.setHomeAsUpIndicator(R.drawable.arrow);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // obtieneDatos runs before llenaTimeLine, and both run on this call path, so onCreate does
        // not finish until the ping and both SOAP calls return or fail.
        if (isOnlineNet(400000) == true) {
            obtieneDatos();
            llenaTimeLine();
        }

        ListView liste = findViewById(R.id.timeline_listView);
        ArrayList<String> datos = new ArrayList<>();

        // Example: with EstatusCr = 2 on the insured path, items 0 and 1 are completed, item 2 is
        // current, and items 3 to 8 are neither.
        for (SimpleTimelineItem item : timelineList) {
            String marca = "\u2705"; // completed

            // Not-completed items get one of two other markers: the first escape when the item is
            // current, the second when it is still pending.
            if (!item.completed) {
                if (item.current) {
                    marca = "\ud83d\udd04";
                } else {
                    marca = "\u2b55";
                }
            }

            // simple_list_item_1 shows a single TextView, so the newline puts the description on a
            // second line under the marker and title.
            datos.add(marca + " " + item.title + "\n" + item.description);
        }

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, datos);
        liste.setAdapter(adapter);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the support library the up action was handled here rather than by
        // default parent navigation.
        Regresar();
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shows a non-cancelable alert with the given text; the Continuar listener is empty, so
     * pressing it only closes the dialog.
     */
    public void Dialog(String String_Constancia) {
        AlertDialog.Builder dialog;
        dialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        dialog.setTitle("INFORMACION : ");
        dialog.setMessage(String_Constancia);
        dialog.setCancelable(false);

        dialog.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }


    /**
     * Returns true only when one ping to the host exits with status 0. Any exception returns
     * false. waitFor blocks the caller until ping ends, at most 2 s after sending when no reply
     * arrives.
     */
    public Boolean isOnlineNet(Object valFetch) {

        try {
            // exec splits this single command string on whitespace, so the host resource must be
            // one token with no spaces.
            Process p = Runtime.getRuntime().exec("ping -c 1 -W 2 " + getString(R.string.host_ping));

            int val = p.waitFor();
            // The process has already exited after waitFor; destroy only releases what it still
            // holds.
            p.destroy();
            return val == 0;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public void Regresar() {
        // Reopens registroCliente with the center id, branch name and the "Pantalla" value copied
        // from this activity's own extras, then finishes so this screen leaves the back stack.
        Intent intent = new Intent(Activity_timeline.this, registroCliente.class);
        intent.putExtra("IdCentro", IdCentro);
        intent.putExtra("NombreSuc", NombreSuc);
        intent.putExtra("Pantalla", getIntent().getExtras().getString("Pantalla"));
        startActivity(intent);
        finish();
    }


    public void obtieneDatos() {
        try {

            // Both SOAP methods post to the same endpoint, read from the URL_WS string resource.
            String url = getText(R.string.URL_WS).toString();

            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "LT_Datos";

            final String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("IdCita", IdCita);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // dotNet makes ksoap2 qualify the request parameters with the namespace, as .NET ASMX
            // services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(url);
            // The XML declaration is written ahead of the SOAP envelope in each request.
            httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            httpTransport.call(SOAP_ACTION, envelope);
            SoapObject soapar = (SoapObject) envelope.getResponse();
            // Uses the same nesting as llenaTimeLine. Each row must carry Cliente, Escenario and
            // Auto, or getProperty throws and the catch below only logs it.
            SoapObject Nodo = (SoapObject) soapar.getProperty(1);
            SoapObject Nodo2 = (SoapObject) Nodo.getProperty(0);

            // Every row overwrites the same three views, so with several rows the last one wins;
            // with zero rows the views keep their layout text.
            for (int i = 0; i < Nodo2.getPropertyCount(); i++) {
                SoapObject registro = (SoapObject) Nodo2.getProperty(i);
                String Nombre = registro.getProperty("Cliente").toString();
                String Escena = registro.getProperty("Escenario").toString();
                String Carro = registro.getProperty("Auto").toString();

                txtAuto.setText(Carro);
                txtEscenario.setText(Escena);
                txtNombre.setText(Nombre);
            }

        } catch (Exception e) {
            // Failures here are only logged, so the screen shows no message and llenaTimeLine
            // still runs afterwards.
            e.printStackTrace();
        }
    }

    public void llenaTimeLine() {
        try {

            String url = getText(R.string.URL_WS).toString();

            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "LineaDeTiempo";


            final String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("IdCita", IdCita);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(url);
            httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            httpTransport.call(SOAP_ACTION, envelope);
            SoapObject soapar = (SoapObject) envelope.getResponse();
            // Rows are expected at getProperty(1).getProperty(0). If the response has another
            // shape, the cast or lookup throws, the catch below shows the error, and the list
            // stays empty.
            SoapObject Nodo = (SoapObject) soapar.getProperty(1);
            SoapObject Nodo2 = (SoapObject) Nodo.getProperty(0);




            // EstatusCr es el indice del paso actual de la linea de tiempo
            Integer EstatusCr = 0;

            // Keeps the last row's value; it picks between the nine-step and the five-step
            // timeline for that row.
            String Cliente_Asegurado = "";

            for (int i = 0; i < Nodo2.getPropertyCount(); i++) {
                SoapObject registro = (SoapObject) Nodo2.getProperty(i);

                // Every flag is compared to the exact string "1", so any other text, such as
                // "true" or "01", counts as not reached.
                String Llegada = registro.getProperty("LlegadaCliente").toString();

                String IngresoTaller = registro.getProperty("IngresoTaller").toString();

                String SolicitudSiniestro = registro.getProperty("SolicitudSiniestro").toString();

                String RespuestaSiniestro = registro.getProperty("RespuestaSiniestros").toString();

                String Facturado = registro.getProperty("Facturado").toString();

                String Instalado = registro.getProperty("Instalado").toString();

                String Expediente = registro.getProperty("Expediente").toString();

                String Cobrado = registro.getProperty("Cobrado").toString();

                String Finalizado = registro.getProperty("Finalizado").toString();

                Cliente_Asegurado = registro.getProperty("Asegurado").toString();


                // Insured path: the index counts how many flags equal "1" in a row, in the order
                // Llegada, IngresoTaller, SolicitudSiniestro, RespuestaSiniestros, Facturado,
                // Instalado, Expediente, Cobrado, Finalizado. The first flag that isn't "1" stops
                // the count, and later flags are ignored. Example: Llegada=1, IngresoTaller=1,
                // SolicitudSiniestro=0, Facturado=1 gives EstatusCr = 2.
                if ( Cliente_Asegurado.equals("true") ) {
                    if ( Llegada.equals("1")) { // Si esta en sucursal
                        if ( IngresoTaller.equals("1")) { // Si esta INGRESADO A TALLER
                            if ( SolicitudSiniestro.equals("1")) {// Si SE EMITIe EL SINIESTRO
                                if ( RespuestaSiniestro.equals("1")) { // Si ya se dio respuesta al siniestro
                                    if ( Facturado.equals("1")) { // Si ya esta facturado
                                        if ( Instalado.equals("1")) { // Si ya esta instalado
                                            if ( Expediente.equals("1")) { // Si ya se completo el expediente
                                                if ( Cobrado.equals("1")) { // si se pago
                                                    if ( Finalizado.equals("1")) { // YA TERMINO TODO
                                                        // 9 is past the last step index 8, so all nine items
                                                        // end up completed and none is current.
                                                        EstatusCr = 9;
                                                    }
                                                    else EstatusCr = 8;
                                                 }
                                                else EstatusCr = 7;
                                            }
                                            else EstatusCr = 6;  // si esta agregando los datos al expediente del cliente
                                        }
                                        else EstatusCr = 5;  // si ya lo esta instalando
                                    }
                                    else EstatusCr = 4;
                                }
                                else EstatusCr = 3;
                            }
                            else EstatusCr = 2;  // si esta en trámite del siniestro
                        }
                        else EstatusCr = 1;
                    }
                    else EstatusCr = 0;  // si cliente no esta en sucursal

                    // Step j is completed when EstatusCr > j and current when they are equal, so
                    // at most one item is current. Each record appends its own nine items, so two
                    // records give eighteen rows.
                    for (int j = 0; j < 9; j++) {
                        Integer Terminado = 0;
                        Integer Actual = 0;


                        switch(j) {

                            case 0:
                                if (EstatusCr > j)
                                    Terminado = 1;
                                else Terminado = 0;
                                if ( EstatusCr == j)
                                    Actual = 1; // actual
                                else Actual = 0;

                                timelineList.add(new SimpleTimelineItem("Cliente Registrado", "El cliente se encuentra en la sucursal", Terminado == 1, Actual == 1));
                                break;
                            case 1:
                                if (EstatusCr > j)
                                    Terminado = 1;
                                else Terminado = 0;
                                if ( EstatusCr == j)
                                    Actual = 1; // actual
                                else Actual = 0;

                                timelineList.add(new SimpleTimelineItem("Ingreso Taller", "El vehículo se encuentra en revisión", Terminado == 1, Actual == 1));
                                break;
                            case 2:
                                if (EstatusCr > j)
                                    Terminado = 1;
                                else Terminado = 0;
                                if ( EstatusCr == j)
                                    Actual = 1; // actual
                                else Actual = 0;
                                timelineList.add(new SimpleTimelineItem("Siniestro Solicitado", "En proceso de solicitud de siniestro", Terminado == 1, Actual == 1));
                                break;
                            case 3:
                                if (EstatusCr > j)
                                    Terminado = 1;
                                else Terminado = 0;
                                if ( EstatusCr == j) Actual = 1; // actual
                                else Actual = 0;
                                timelineList.add(new SimpleTimelineItem("Respuesta del siniestro", "La solicitud ha sido respondida por la aseguradora", Terminado == 1, Actual == 1));
                                break;
                            case 4:
                                if (EstatusCr > j)
                                    Terminado = 1;
                                else Terminado = 0;
                                if ( EstatusCr == j) Actual = 1; // actual
                                else Actual = 0;
                                timelineList.add(new SimpleTimelineItem("Facturado", "El servicio ya ha sido facturado", Terminado == 1, Actual == 1));
                                break;
                            case 5:
                                if (EstatusCr > j)
                                    Terminado = 1;
                                else Terminado = 0;
                                if ( EstatusCr == j) Actual = 1; // actual
                                else Actual = 0;
                                timelineList.add(new SimpleTimelineItem("Servicio instalado", "El servicio ya ha sido instalado", Terminado == 1, Actual == 1));
                                break;
                            case 6:
                                if (EstatusCr > j)
                                    Terminado = 1;
                                else Terminado = 0;
                                if ( EstatusCr == j) Actual = 1; // actual
                                else Actual = 0;
                                timelineList.add(new SimpleTimelineItem("Expediente terminado", "Se ha terminado de recolectar el expediente", Terminado == 1, Actual == 1));
                                break;
                            case 7:
                                if (EstatusCr > j)
                                    Terminado = 1;
                                else Terminado = 0;
                                if ( EstatusCr == j) Actual = 1; // actual
                                else Actual = 0;
                                timelineList.add(new SimpleTimelineItem("Cobrado", "El servicio ya ha sido cobrado", Terminado == 1, Actual == 1));
                                break;
                            case 8:
                                if (EstatusCr > j)
                                    Terminado = 1;
                                else Terminado = 0;
                                if ( EstatusCr == j) Actual = 1; // actual
                                else Actual = 0;
                                timelineList.add(new SimpleTimelineItem("Finalizado", "El servicio ha terminado", Terminado == 1, Actual == 1));
                                break;
                        }

                    }

                }
                else {
                    // Non-insured path: only Llegada, IngresoTaller, Instalado, Cobrado and
                    // Finalizado advance the index, and the other flags read above don't affect
                    // it. Example: Llegada=1, IngresoTaller=1, Instalado=1, Cobrado=0 gives
                    // EstatusCr = 3, so "Cobrado" is the current step.
                    if ( Llegada.equals("1")) { // Si esta en sucursal
                        if ( IngresoTaller.equals("1")) { // Si esta INGRESADO A TALLER
                             if ( Instalado.equals("1")) { // Si ya esta instalado
                              if ( Cobrado.equals("1")) { // si se pago
                                  if ( Finalizado.equals("1")) { // YA TERMINO TODO
                                // 5 is past the last step index 4, so all five items are completed
                                // and none is current.
                                EstatusCr = 5;
                            }
                            else EstatusCr = 4;  // si esta cobrado
                        }
                        else EstatusCr = 3;
                    }
                            else EstatusCr = 2;  // si ya lo esta instalando
                    }
                        else EstatusCr = 1;
            }
                    else EstatusCr = 0;  // si cliente no esta en sucursal


                    // Uses the same completed/current rule as the insured loop, but positions
                    // differ: "Servicio instalado" is step 2 here and step 5 on the insured path.
                    for (int j = 0; j < 5; j++) {


                        Integer Terminado = 0;
                        Integer Actual = 0;

                        switch (j) {

                            case 0:
                                if (EstatusCr > j)
                                    Terminado = 1;
                                else Terminado = 0;
                                if ( EstatusCr == j)
                                    Actual = 1; // actual
                                else Actual = 0;

                                timelineList.add(new SimpleTimelineItem("Cliente Registrado", "El cliente se encuentra en la sucursal", Terminado == 1, Actual == 1));
                                break;
                            case 1:
                                if (EstatusCr > j)
                                    Terminado = 1;
                                else Terminado = 0;
                                if ( EstatusCr == j)
                                    Actual = 1; // actual
                                else Actual = 0;

                                timelineList.add(new SimpleTimelineItem("Ingreso Taller", "El vehículo se encuentra en revisión", Terminado == 1, Actual == 1));
                                break;
                            case 2:
                                if (EstatusCr > j)
                                    Terminado = 1;
                                else Terminado = 0;
                                if ( EstatusCr == j) Actual = 1; // actual
                                else Actual = 0;
                                timelineList.add(new SimpleTimelineItem("Servicio instalado", "El servicio ya ha sido instalado", Terminado == 1, Actual == 1));
                                break;
                            case 3:
                                if (EstatusCr > j)
                                    Terminado = 1;
                                else Terminado = 0;
                                if ( EstatusCr == j) Actual = 1; // actual
                                else Actual = 0;
                                timelineList.add(new SimpleTimelineItem("Cobrado", "El servicio ya ha sido cobrado", Terminado == 1, Actual == 1));
                                break;
                            case 4:
                                if (EstatusCr > j)
                                    Terminado = 1;
                                else Terminado = 0;
                                if ( EstatusCr == j) Actual = 1; // actual
                                else Actual = 0;
                                timelineList.add(new SimpleTimelineItem("Finalizado", "El servicio ha terminado", Terminado == 1, Actual == 1));
                                break;
                        }
                    }



                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike obtieneDatos, a failure here shows a dialog with msg_error followed by the
            // exception text. Items appended for earlier records before the failure remain in
            // timelineList and are still listed.
            Dialog(getString(R.string.msg_error) + e.toString());
        }


    }


}
