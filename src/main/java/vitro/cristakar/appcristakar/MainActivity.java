package vitro.cristakar.appcristakar;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Pantalla principal de los centros cuya Pantalla es 1. Muestra la sucursal que recibe en NombreSuc.
 */
public class MainActivity extends AppCompatActivity {
    String sucursal;
    TextView TVSuc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sucursal = getIntent().getExtras().getString("NombreSuc");

        TVSuc = findViewById(R.id.TVSuc);
        TVSuc.setText(sucursal);
    }
}
