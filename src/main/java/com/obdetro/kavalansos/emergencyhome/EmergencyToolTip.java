package com.obdetro.kavalansos.emergencyhome;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.kavalansos.R;

import core.DataStore;

/**
 * First-time hint on the home screen, opened once the first emergency contacts are saved. It
 * records that it was shown, so EmergencyFragment does not open it again.
 */
public class EmergencyToolTip extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_tooltip);
        DataStore.getInstance(this).saveTooltipShown(true);

        findViewById(R.id.tooltip_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
