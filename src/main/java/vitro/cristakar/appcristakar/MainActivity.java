package vitro.cristakar.appcristakar;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Pantalla principal de los centros cuya Pantalla es 1. Recibe los mismos extras que registroCliente.
 */
public class MainActivity extends AppCompatActivity {
    Integer IdCentro,Pantalla;
    String sucursal;
    TextView TVSuc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        IdCentro = Integer.parseInt(getIntent().getExtras().getString("IdCentro"));
        sucursal = getIntent().getExtras().getString("NombreSuc");
        Pantalla = Integer.parseInt(getIntent().getExtras().getString("Pantalla"));

        TVSuc = findViewById(R.id.TVSuc);
        TVSuc.setText(sucursal);
    }
}
