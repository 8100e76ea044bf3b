/*
 * Loads the stored contacts into three fixed rows of name, number and relationship fields, then
 * saves them through a checked request whose 101 answer writes them back. The list that was sent
 * is kept in contacts, so onResponse stores exactly what the server accepted rather than rereading
 * fields the user may have edited since. apiClient is fetched in onResume, so it is set before any
 * click reaches saveContacts.
 */
package com.obdetro.kavalansos.signup.newemergencycontact;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.kavalansos.R;

import core.AppUtils;
import core.DataStore;
import core.LoadingDialog;
import core.SosApiClient;

import model.EmergencyContact;
import model.ProfileData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Up to three emergency contacts (name, number, relationship); the primary number is required.
 * Save sends all three to the server (insertContacts, answered as 101). Once the server has taken
 * them they are stored where the home screen and the SOS SMS read them, and the screen closes
 * with RESULT_OK. Extra backButtonVisible=false hides the back arrow (first-time setup).
 */
public class EmergencyContacts extends AppCompatActivity implements View.OnClickListener, SosApiClient.ResponseListener {

    /**
     * The three id arrays are indexed together: position i in each is one contact row, with 0 the
     * primary row, 1 the secondary and 2 the third.
     */
    private static final int[] NAME_IDS = {R.id.emergency_et_name1, R.id.emergency_et_name2, R.id.emergency_et_name3};
    private static final int[] NUMBER_IDS = {R.id.emergency_et_number1, R.id.emergency_et_number2, R.id.emergency_et_number3};
    private static final int[] RELATION_IDS = {R.id.emergency_et_relation1, R.id.emergency_et_relation2, R.id.emergency_et_relation3};

    private EditText[] nameFields = new EditText[3];
    private EditText[] numberFields = new EditText[3];
    private EditText[] relationFields = new EditText[3];
    private Button saveButton;

    private DataStore dataStore;
    private SosApiClient apiClient;
    private LoadingDialog loadingDialog;
    /**
     * contacts is set only when a request goes out; onResponse reads indices 0 to 2 from it, which
     * always exist because saveContacts adds all three rows.
     */
    private List<EmergencyContact> contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contacts);
        dataStore = DataStore.getInstance(this);
        loadingDialog = new LoadingDialog(this);

        // The saved contacts are shown again for editing.
        String[][] saved = {
                {dataStore.getEmergencyPrimaryName(), dataStore.getEmergencyPrimaryNo(), dataStore.getEmergencyPrimaryRelationship()},
                {dataStore.getEmergencySecondaryName(), dataStore.getEmergencySecondaryNo(), dataStore.getEmergencySecondaryRelationship()},
                {dataStore.getEmergencyEmployersName(), dataStore.getEmergencyEmployeNo(), dataStore.getEmergencyThirdRelationship()}};
        for (int i = 0; i < 3; i++) {
            nameFields[i] = findViewById(NAME_IDS[i]);
            numberFields[i] = findViewById(NUMBER_IDS[i]);
            relationFields[i] = findViewById(RELATION_IDS[i]);
            nameFields[i].setText(saved[i][0]);
            numberFields[i].setText(saved[i][1]);
            relationFields[i].setText(saved[i][2]);
        }

        saveButton = findViewById(R.id.emergency_btn_save);
        saveButton.setOnClickListener(this);
        View backButton = findViewById(R.id.emergency_ib_back);
        backButton.setOnClickListener(this);
        // The extra defaults to true, so the arrow is hidden only when a caller passes false
        // explicitly.
        backButton.setVisibility(getIntent().getBooleanExtra("backButtonVisible", true) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        apiClient = SosApiClient.getInstance(this);
    }

    @Override
    public void onClick(View view) {
        // Only the save and back buttons get this listener, so any other id here is the back
        // button.
        if (view.getId() == R.id.emergency_btn_save) {
            saveContacts();
        } else {
            finish();
        }
    }

    private void saveContacts() {
        // All three go out, empty ones as "": addEmergencyContacts reads at least two.
        List<EmergencyContact> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            EmergencyContact contact = new EmergencyContact();
            // Values are trimmed, so a number made only of spaces counts as empty and fails the
            // primary check.
            contact.setContactName(nameFields[i].getText().toString().trim());
            contact.setContactNumber(numberFields[i].getText().toString().trim());
            contact.setRelation(relationFields[i].getText().toString().trim());
            list.add(contact);
        }

        // Only the primary number is required; the other rows and the primary's name and
        // relationship may stay blank.
        if (list.get(0).getContactNumber().isEmpty()) {
            numberFields[0].requestFocus();
            numberFields[0].setError(getString(R.string.emergency_contacts_primary_empty));
            return;
        }
        // The connection is checked after validation, so a missing primary number is flagged even
        // when offline.
        if (!AppUtils.isConnected(this)) {
            AppUtils.showNoInternetDialog(this, saveButton);
            return;
        }

        // The list is kept before the request, because the answer carries no contact data to
        // store.
        contacts = list;
        EmergencyContact request = new EmergencyContact();
        request.setContactList(list);
        loadingDialog.show();
        apiClient.addEmergencyContacts(request);
    }

    @Override
    public void onResponse(Map<String, List<Object>> response, int requestCode) {
        // Answers to other requests are ignored here and leave the loading dialog as it is.
        if (requestCode != 101) {
            return;
        }
        loadingDialog.dismiss();
        // Element 0 is the Value ("Success") and element 1 the message.
        List<Object> data = response.get("editEmergencyDetails");
        // A malformed answer returns with the dialog dismissed, nothing stored and the screen left
        // open.
        if (data == null || data.size() < 2) {
            return;
        }
        String message = data.get(1).toString();
        // On a failure the server's message is shown and nothing is written locally, so the
        // previously stored contacts stay in place.
        if (!data.get(0).toString().equalsIgnoreCase("Success")) {
            AppUtils.showSimpleAlert(this, message, "", true);
            return;
        }

        // Row 0 maps to the Primary fields, row 1 to Secondary, and row 2 to the
        // Employers/Employe/Third fields.
        ProfileData profile = new ProfileData();
        profile.setEmergencyPrimaryName(contacts.get(0).getContactName());
        profile.setEmergencySecondaryName(contacts.get(1).getContactName());
        profile.setEmergencyEmployersName(contacts.get(2).getContactName());
        profile.setEmergencyPrimaryNo(contacts.get(0).getContactNumber());
        profile.setEmergencySecondaryNo(contacts.get(1).getContactNumber());
        profile.setEmergencyEmployeNo(contacts.get(2).getContactNumber());
        profile.setEmergencyPrimaryRelationship(contacts.get(0).getRelation());
        profile.setEmergencySecondaryRelationship(contacts.get(1).getRelation());
        profile.setEmergencyThirdRelationship(contacts.get(2).getRelation());
        // The server has taken these numbers, so each one given counts as verified ("1"): the SOS
        // SMS goes only to verified numbers.
        profile.setEmergencyPriority1(verifiedFlag(contacts.get(0)));
        profile.setEmergencyPriority2(verifiedFlag(contacts.get(1)));
        profile.setEmergencyPriority3(verifiedFlag(contacts.get(2)));
        dataStore.saveEmergencyPhoneNumbers(profile);

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the caller that the server accepted the contacts and they were stored.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * An empty number gives "0" and any other gives "1", e.g. "12345" becomes "1".
     */
    private String verifiedFlag(EmergencyContact contact) {
        return contact.getContactNumber().isEmpty() ? "0" : "1";
    }
}
