/*
 * Launcher screen that inflates activity_main and makes each tap of its open_safes button start
 * SafeActivity through an explicit intent.
 */
package com.qualevik.passwordsafe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher. Its one button opens the safe list.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The listener is attached after setContentView, because the button only exists once the
        // layout is inflated.
        findViewById(R.id.open_safes).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent in =new Intent(getApplicationContext(),SafeActivity.class);
                startActivity(in);
            }
        });
    }
}
