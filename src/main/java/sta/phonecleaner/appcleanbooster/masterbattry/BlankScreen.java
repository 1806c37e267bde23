/*
 * Builds its content in code rather than from a layout: one black view fills the window, and any
 * tap on it finishes the screen.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that the third button (t_three) of NotificationSettings' ongoing notification opens:
 * a plain blank screen that closes on a tap.
 */
public class BlankScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no layout file, this view is the whole content, so a tap anywhere reaches its
        // listener.
        View blank = new View(this);
        blank.setBackgroundColor(Color.BLACK);
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(blank);
    }
}
