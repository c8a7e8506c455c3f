package com.lorsavex.activities;

import android.os.Bundle;
import android.view.View;

import com.lorsavex.androidapp.R;

/**
 * Lets a new user choose between an individual and a corporate sign-up. Social sign-in data, if
 * any, stays in Dataholder's model, where both sign-up screens read it.
 */
public class SignupOptionActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_option);
        findViewById(R.id.btnIndividual).setOnClickListener(this);
        findViewById(R.id.btnCorporate).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnIndividual) {
            changeActivity(SignUpIndividualActivity.class, false);
        } else {
            changeActivity(SignUpCorporationActivity.class, false);
        }
    }
}
