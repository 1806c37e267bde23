/*
 * An activity whose only content is a message view. A missing "MSG" extra sets null, which
 * TextView shows as empty text.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.Util;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import sta.phonecleaner.appcleanbooster.masterbattry.R;

/**
 * A small hint shown over a system settings page, with the text of its "MSG" extra. A tap on it,
 * or outside it, closes it.
 */
public class PopUpScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_screen);
        // Closes the screen when the user touches outside its window.
        setFinishOnTouchOutside(true);
        TextView messageText = (TextView) findViewById(R.id.popup_message);
        messageText.setText(getIntent().getStringExtra("MSG"));
        // A tap on the message text also finishes the activity.
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
