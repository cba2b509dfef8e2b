package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/** The app's screens' base: androidx AppCompatActivity under the name the code uses. */
public class BaseActivity extends AppCompatActivity {
}
