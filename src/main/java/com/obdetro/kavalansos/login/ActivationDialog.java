/*
 * Lets the user enter the SMS activation code and compares it with the code saved in DataStore:
 * status 1 on a match, 2 when the screen opens and after any mismatch, then the home tabs open on
 * success. A code can arrive three ways, and each ends in verifyActivationCode: typed and
 * confirmed with the OK button, handed over by SMSBroadcastReceiver's listener, or sent in a
 * "refreshOTP" broadcast caught while the screen is started. Resend saves a fresh code and sends
 * it through SosApiClient, whose reply comes back to onResponse. Back, cancel and register each
 * ask for confirmation, then wipe the saved details and restart at Register. onCreate must run
 * first, because it fills the DataStore, client and loader fields every other method uses.
 */
package com.obdetro.kavalansos.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.hometabs.HomeFragmentTab;
import com.obdetro.kavalansos.signup.register.Register;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import core.AppUtils;
import core.DataStore;
import core.LoadingDialog;
import core.SMSBroadcastReceiver;
import core.SosApiClient;

import java.util.List;
import java.util.Map;

/**
 * One object serves as the click handler for every button, the receiver of the resend reply and
 * the SMS Retriever code listener.
 */
public class ActivationDialog extends AppCompatActivity implements View.OnClickListener, SosApiClient.ResponseListener, SMSBroadcastReceiver.OtpListener {


    private EditText activationCodeEdit;
    private Button activationOkButton;
    /**
     * Passed to the empty-code alert and dismissed when the resend reply arrives.
     */
    private LoadingDialog loadingDialog;
    /**
     * The shared DataStore singleton that holds the expected code, the activation status and the
     * registration details; it is null until onCreate sets it.
     */
    private DataStore cacheSystem;
    private SosApiClient apiManager;

    /**
     * Only the code field and the OK button are kept as fields; the other four clickable views are
     * wired to onClick and then dropped.
     */
    private void setupViews() {

        LinearLayout activationHeader = findViewById(R.id.activation_header);
        activationCodeEdit = findViewById(R.id.activation_code_edt);
        TextView resendTv = findViewById(R.id.activation_resend_tv);
        resendTv.setOnClickListener(this);
        TextView register = findViewById(R.id.register);
        register.setOnClickListener(this);
        Button cancelBtn = findViewById(R.id.activation_cancel_btn);
        cancelBtn.setOnClickListener(this);
        ImageButton backButton = findViewById(R.id.myprofile_btn_cancel);
        backButton.setOnClickListener(this);

        activationOkButton = findViewById(R.id.activation_ok_btn);
        activationOkButton.setOnClickListener(this);

        AppUtils.applyFontToViews(activationHeader, this);
    }

    /**
     * The list holds [status, message]: status 1 shows the message as a toast, and any other
     * status shows it in an alert. A null or empty list does nothing more, while a one-element
     * list or a non-numeric status throws and is only logged.
     */
    private void handleResendResponse(List<Object> responseMainlist)
    {
        try {
            // Dismissed before the list is read, so the loader closes whatever the reply holds.
            loadingDialog.dismiss();
            if (responseMainlist != null && responseMainlist.size() > 0) {
                int responseCode = Integer.valueOf(responseMainlist.get(0).toString());
                String responseMsg = responseMainlist.get(1).toString();

                if (responseCode == 1) {
                    Toast.makeText(this, responseMsg, Toast.LENGTH_SHORT).show();

                } else {
                    AppUtils.showSimpleAlert(this, responseMsg, "", true);
                }
            }

        } catch (Exception ex) {
            Log.d("Activation Dialog", "resendActivationCodeResponseAPI" + String.valueOf(ex));
            ex.printStackTrace();
        }
    }

    @Override
    public void onResponse(Map<String, List<Object>> response, int requestCode) {

        // 106 answers verifyOtp, which the resend calls: [status, msg] under "serverSms".
        if (requestCode == 106) {
            try {
                handleResendResponse(response.get("serverSms"));
            } catch (Exception ex) {
                Log.d("ActivationDialog:", "OnAPIResponseComplete: " + ex.getMessage());
            }
        }
    }

    /**
     * Shared by the OK button and both automatic paths. A blank code shows an alert; otherwise the
     * keyboard is hidden and the trimmed text is compared with the stored code.
     */
    private void verifyActivationCode()
    {
        try {
            String activationCode = activationCodeEdit.getText().toString().trim();
            if (activationCode.isEmpty()) {
                AppUtils.showAlertDialog(this, getResources().getString(R.string.validation_activiation_empty), getResources().getString(R.string.login_signIn_text), loadingDialog, false);
            } else {
                View focusView = this.getCurrentFocus();
                // The keyboard is hidden only while an EditText has focus, using the code field's
                // window token.
                if (focusView != null && focusView instanceof EditText) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(activationCodeEdit.getWindowToken(), 0);
                }

                Log.d("otp", "onClick: activationCode entered");
                Log.d("otp", "onClick: cacheSystem activationCode checked");
                // The comparison ignores case, and a null stored code never matches. For example,
                // with "4821" stored, typed " 4821 " trims to a match and sets status 1.
                if (activationCode.equalsIgnoreCase(cacheSystem.getOtp())) {
                    cacheSystem.saveActivationStatus(1);
                    Toast.makeText(getApplicationContext(), "Your Profile Activated Successfully", Toast.LENGTH_LONG).show();
                    openHomeTabs();
                } else {
                    cacheSystem.saveActivationStatus(2);
                    Toast.makeText(getApplicationContext(), "Invalid Activation Code", Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows the received code in the field before checking it, so the user sees what was tried.
     */
    private void fillAndVerify(String otp){
        activationCodeEdit.setText(otp);
        verifyActivationCode();
    }

    @Override
    public void onOtpReceived(String otp) {
        // TextUtils.isEmpty catches both null and "", so neither is checked.
        if(!TextUtils.isEmpty(otp)){
            fillAndVerify(otp);
        }
    }

    @Override
    public void onOtpTimeout() {

    }

    @Override
    public void onOtpError(String message) {
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Yes resets the status to -1, blanks all nine user-detail fields and the stored code, then
     * starts Register in a new, cleared task, which removes this screen. No just closes the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.alert_title))
                .setMessage(getResources().getString(R.string.newregisterAlert))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("ACTIVATION_STATUS","onClick: NEW");
                        cacheSystem.saveActivationStatus(-1);
                        cacheSystem.saveTrinityUserDetails("","","","","","","","","");
                        cacheSystem.saveOtp("");
                        Intent newIntent = new Intent(ActivationDialog.this, Register.class);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(newIntent);
                    }
                }).setNegativeButton(getResources().getString(R.string.no), null)
                .show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.activation_ok_btn :
            {
                verifyActivationCode();
                break;
            }
            // The retriever starts before the request, so it is already listening when the SMS
            // arrives. The new code is saved before sending, so any code that comes in is compared
            // against it; the server's reply arrives as request 106.
            case R.id.activation_resend_tv:
            {
                startSmsListener();
                String newOtp = AppUtils.generateOtp();
                cacheSystem.saveOtp(newOtp);
                apiManager.verifyOtp(cacheSystem.getTrinityRegMobileNo(), newOtp);
                break;
            }
            // Same confirmation and reset as onBackPressed.
            case R.id.activation_cancel_btn:
            {
                new AlertDialog.Builder(ActivationDialog.this)
                        .setTitle(getResources().getString(R.string.alert_title))
                        .setMessage(getResources().getString(R.string.newregisterAlert))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("ACTIVATION_STATUS","onClick: NEW");
                                cacheSystem.saveActivationStatus(-1);
                                cacheSystem.saveTrinityUserDetails("","","","","","","","","");
                                cacheSystem.saveOtp("");
                                Intent newIntent = new Intent(ActivationDialog.this, Register.class);
                                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(newIntent);
                            }
                        }).setNegativeButton(getResources().getString(R.string.no), null)
                        .show();
                break;
            }
            case R.id.myprofile_btn_cancel:
            {
                onBackPressed();
                break;
            }
            // Same reset as cancel, except the last detail field is saved as "ph" instead of "".
            case R.id.register:
            {
                new AlertDialog.Builder(ActivationDialog.this)
                        .setTitle(getResources().getString(R.string.alert_title))
                        .setMessage(getResources().getString(R.string.newregisterAlert))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("ACTIVATION_STATUS","onClick: NEW");
                                cacheSystem.saveActivationStatus(-1);
                                cacheSystem.saveTrinityUserDetails("","","","","","","","","ph");
                                cacheSystem.saveOtp("");
                                Intent newIntent = new Intent(ActivationDialog.this, Register.class);
                                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(newIntent);
                            }
                        }).setNegativeButton(getResources().getString(R.string.no), null)
                        .show();
                break;
            }
        }
    }

    /**
     * The cleared task means back from the home tabs cannot return here; the extra "From" is set
     * to "Activation".
     */
    private void openHomeTabs(){
        Intent newIntent = new Intent(this, HomeFragmentTab.class);
        newIntent.putExtra("From","Activation");
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newIntent);
    }

    /**
     * Starts the Play services SMS Retriever; success and failure are only logged. The code itself
     * arrives through SMSBroadcastReceiver to onOtpReceived.
     */
    private void startSmsListener() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Log.d("SMSBroadcastReceiver","onSuccess");

            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d("SMSBroadcastReceiver"," "+e.getMessage());
            }
        });
    }

    /**
     * Status 2 is saved on every open, so the user counts as not activated until a code matches.
     * Any exception here is only printed, which can leave later fields null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activation_dialog);
            applyFontScale(getResources().getConfiguration());
            cacheSystem = DataStore.getInstance(this);
            cacheSystem.saveActivationStatus(2);
            apiManager = SosApiClient.getInstance(this);
            loadingDialog = new LoadingDialog(this);
            setupViews();
            startSmsListener();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This activity becomes SMSBroadcastReceiver's static listener each time it resumes;
        // nothing here clears it.
        SMSBroadcastReceiver.setListener(this);
    }

    /**
     * Reads the "otpcode" extra. Null is skipped, but "" still goes to fillAndVerify and ends in
     * the empty-code alert.
     */
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("notifprob", "onReceive: ");
            String message = intent.getStringExtra("otpcode");
            if (message!=null)
                fillAndVerify(message);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so each register has exactly one unregister
        // and codes are caught only while the screen is started.
        registerReceiver(otpReceiver, new IntentFilter("refreshOTP"));

    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(otpReceiver);
    }

    /**
     * Forces font scale 1.0 whatever the system setting is, and sets scaledDensity to 1.0 ×
     * density (density 2.75 gives 2.75) on the base context's resources.
     */
    public void applyFontScale(Configuration configuration) {
        try {
            float fontScaleStandard = 1.0f;
            configuration.fontScale = fontScaleStandard; //0.85 small size, 1 normal, 1,15 big etc

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;

            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
