/*
 * Sets up one click handler in onCreate that checks the typed text, builds a mailto intent with
 * the app name in the subject and the text as body, and starts it.
 */
package sta.phonecleaner.appcleanbooster.masterbattry;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The feedback screen, opened from the drawer of HomeActivity: a text box and Send, which hands
 * the text to the user's mail app, addressed to R.string.feedback_email. An empty text is refused.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText feedbackText = (EditText) findViewById(R.id.et_feedback);

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means text made only of spaces or line breaks counts as empty.
                String text = feedbackText.getText().toString().trim();
                if (text.length() == 0) {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // ACTION_SENDTO with a mailto URI is handled only by apps that send mail.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
                // The subject is the app name followed by " Feedback".
                mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Feedback");
                mail.putExtra(Intent.EXTRA_TEXT, text);
                try {
                    // With no app for mailto, startActivity throws ActivityNotFoundException,
                    // which is caught and answered with a toast.
                    startActivity(mail);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FeedbackActivity.this, "No mail app installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
