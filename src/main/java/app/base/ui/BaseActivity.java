package app.base.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompatActivity that the app's screens extend.
 */
public class BaseActivity extends AppCompatActivity {

    public static final String TAG = "BaseActivity";
}
