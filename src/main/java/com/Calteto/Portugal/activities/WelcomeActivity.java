/*
 * Steps through three help pages. page indexes the parallel TITLES and TEXTS arrays, each tap
 * moves it on and redraws, and on the last page the button reads help_done and closes the screen.
 */
package com.Calteto.Portugal.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.Calteto.Portugal.R;

public class WelcomeActivity extends AppCompatActivity {
    private static final int[] TITLES = {R.string.help_title_1, R.string.help_title_2, R.string.help_title_3};
    /**
     * Must have as many entries as TITLES, because showPage indexes both arrays with a page that
     * is bounded only by TITLES.length.
     */
    private static final int[] TEXTS = {R.string.help_text_1, R.string.help_text_2, R.string.help_text_3};
    int page = 0;
    TextView tv_title, tv_text;
    Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        tv_title = findViewById(R.id.tv_help_title);
        tv_text = findViewById(R.id.tv_help_text);
        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages the last index is 2: taps go from 0 to 1 and from 1 to 2, and a
                // tap on page 2 finishes the activity instead of incrementing.
                if (page == TITLES.length - 1) {
                    finish();
                } else {
                    page++;
                    showPage();
                }
            }
        });
        showPage();
    }

    private void showPage() {
        tv_title.setText(TITLES[page]);
        tv_text.setText(TEXTS[page]);
        btn_next.setText(page == TITLES.length - 1 ? R.string.help_done : R.string.help_next);
    }
}
