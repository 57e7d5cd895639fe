package vitro.cristakar.appcristakar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Dice si el equipo tiene una red conectada, antes de llamar al servicio web.
 */
public class validaInternet {
    private Context context;

    public validaInternet(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm.getActiveNetworkInfo();
        return red != null && red.isConnected();
    }
}
