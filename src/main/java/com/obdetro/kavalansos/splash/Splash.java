package com.obdetro.kavalansos.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.hometabs.HomeFragmentTab;
import com.obdetro.kavalansos.login.ActivationDialog;
import com.obdetro.kavalansos.signup.register.Register;

import core.DataStore;
import core.SosApiClient;

import java.util.List;
import java.util.Map;

/**
 * Launcher screen. It opens the connection (the token of the SOS API) and fetches the base details
 * (terms link, city-list url, share text, offline number) that later screens read, then routes by
 * the activation status: 1 (activated) to HomeFragmentTab, 2 (code sent) to ActivationDialog,
 * anything else (-1, new) to Register. IS_PUSH_NOTIFICATION_FLOW is passed on, so a push opens
 * Notifications from the home screen.
 */
public class Splash extends AppCompatActivity implements SosApiClient.ResponseListener {

    // The base details answer as 108, which parses nothing on failure; after this wait the screen
    // routes without them.
    private static final long MAX_WAIT_MILLIS = 5000;

    private Handler handler = new Handler();
    private boolean routed;

    private Runnable routeTask = new Runnable() {
        @Override
        public void run() {
            route();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SosApiClient apiClient = SosApiClient.getInstance(this);
        // Requests run one at a time in order, so the token is stored before the 108 answer.
        apiClient.openConnection(true);
        apiClient.fetchAppBaseDetails();
        handler.postDelayed(routeTask, MAX_WAIT_MILLIS);
    }

    @Override
    public void onResponse(Map<String, List<Object>> response, int requestCode) {
        if (requestCode == 108) {
            route();
        }
    }

    private void route() {
        if (routed) {
            return;
        }
        routed = true;
        handler.removeCallbacks(routeTask);

        Class<?> target;
        switch (DataStore.getInstance(this).getActivationStatus()) {
            case 1:
                target = HomeFragmentTab.class;
                break;
            case 2:
                target = ActivationDialog.class;
                break;
            default:
                target = Register.class;
        }
        Intent intent = new Intent(this, target);
        intent.putExtra("IS_PUSH_NOTIFICATION_FLOW",
                getIntent().getBooleanExtra("IS_PUSH_NOTIFICATION_FLOW", false));
        startActivity(intent);
        finish();
    }
}
