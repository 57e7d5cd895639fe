package vitro.cristakar.appcristakar;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IniciockTest {

    @Test
    public void abreLaPantallaDeAcceso() {
        iniciock activity = Robolectric.buildActivity(iniciock.class).setup().get();
        assertNotNull(activity.findViewById(R.id.EdtUsr));
        assertNotNull(activity.findViewById(R.id.EdtPass));
    }
}
