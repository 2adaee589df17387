package myview;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: an AppCompatActivity, for the support fragments and the v7 dialogs.
 */
public class MyActivity extends AppCompatActivity {
}
