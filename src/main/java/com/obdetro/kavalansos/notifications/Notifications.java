/*
 * Shows the user's notification list and lets them delete one entry or all of them. On creation it
 * asks SosApiClient to fetch the list and to mark notifications as read, and results come back
 * through onResponse, told apart by request code and map key. A list result is read back from the
 * client into a new NotificationAdapter, a successful delete triggers a fresh fetch, and a
 * successful read sends an "ncount" broadcast. Every delete goes through a confirmation dialog,
 * opened either from the adapter's delete callback or from the Clear All text.
 */
package com.obdetro.kavalansos.notifications;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.kavalansos.R;

import app.base.ui.BaseActivity;
import core.AppUtils;
import core.SosApiClient;

import java.util.List;
import java.util.Map;

public class Notifications extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SosApiClient.ResponseListener, NotificationAdapter.NotificationDeleteListener {
    /**
     * Read once from the "emergencyType" extra, with 0 if it is absent. It is handed to the
     * adapter and sent as a string with every delete request.
     */
    private int moduleType;
    private RecyclerView recyclerView;
    /**
     * Holds the last list read from the client by loadNotifications. Clear All checks it to decide
     * between asking for confirmation and disabling itself.
     */
    private List<Object> notifications;
    private TextView noNotificationText, clearAllText;
    private NotificationAdapter adapter;
    private SosApiClient notificationRepo;


    // Handle notification read API result
    private void handleReadResult(List<Object> readResult) {
        try {
            // Expects at least three entries: status, message and count. The guard only checks
            // that the list is non-empty, so a shorter list throws IndexOutOfBoundsException,
            // which the catch logs. Only status "1" sends the broadcast.
            if (readResult != null && readResult.size() > 0) {

                String status = readResult.get(0).toString();
                String message = readResult.get(1).toString();
                String notificationCount = readResult.get(2).toString();

                Log.d("status", status);
                Log.d("message", message);
                Log.d("notificationCount", notificationCount);

                if (status.equals("1")) {
                    Log.i("Notification", "moduleType : " + moduleType);
                    sendCountBroadcast(this);
                }
            }
        } catch (Exception e) {
            Log.d("deleteChild", " deleteChild" + e.getMessage());
            e.printStackTrace();
        }
    }


    // Handle notification delete API result
    private void handleDeleteResult(List<Object> deleteResult) {
        try {
            // Any status other than "1" is ignored. Only a null or empty result raises the alert.
            if (deleteResult != null && deleteResult.size() > 0) {
                String status = deleteResult.get(0).toString();
                String message = deleteResult.get(1).toString();

                if (status.equals("1")) {
                    // Successfully deleted, refresh the notification list
                    notificationRepo.fetchNotificationList();
                }
            } else {
                // No result, show an alert
                AppUtils.showSimpleAlert(this, null, "", true);
            }
        } catch (Exception e) {
            Log.d(BaseActivity.TAG, "deleteNotification: " + e.getMessage());
        }
    }

    // Show notifications in the RecyclerView
    private void showNotificationList(List<Object> list) {
        try {
            Log.d("Notifications", "getChildNotificationList size===" + (list == null ? 0 : list.size()));
            // A null or empty list hides the RecyclerView and Clear All and shows the empty
            // message. Otherwise every call replaces the adapter and layout manager, so the whole
            // list is rebuilt.
            if (list != null && list.size() > 0) {
                recyclerView.removeAllViews();
                adapter = new NotificationAdapter(this, list, moduleType);
                LinearLayoutManager llm = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(llm);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
                recyclerView.setVisibility(View.VISIBLE);
                clearAllText.setVisibility(View.VISIBLE);
                clearAllText.setEnabled(true);
                noNotificationText.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noNotificationText.setVisibility(View.VISIBLE);
                clearAllText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

    }

    @Override
    public void onResponse(Map<String, List<Object>> result, int requestType) {

        try {
            if (result != null && result.size() > 0) {
                switch (requestType) {
                    case 89:
                        Log.d("NotificationLog", "GET_NOTIFICATION_API");
                        loadNotifications();
                        break;
                    case 62:
                        List<Object> deleteResult = result.get("notificationDelete");
                        Log.d("getDeleteChildList", "getDeleteChildList" + deleteResult.size());
                        handleDeleteResult(deleteResult);
                        break;
                    case 61:
                        Log.d("NotificationLog", "GET_NOTIFICATION_API");

                        List<Object> readResult = result.get("notificationRead");
                        Log.d("getDeleteChildList", "getDeleteChildList" + readResult.size());
                        handleReadResult(readResult);
                        break;
                }


            } else {
                AppUtils.showSimpleAlert(this, "Please check your network connection", "", false);
            }
        } catch (Exception e) {
            Log.e("OnAPIResponseComplete", "OnAPIResponseComplete");
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onClick(View v) {

        // Only the Clear All text is handled here. With a cached list it asks to delete
        // everything; with none it disables itself and drops to the default typeface until a
        // non-empty list re-enables it.
        switch (v.getId()) {

            case R.id.viewTextClearAllNotification:
                if (notifications != null && notifications.size() > 0) {
                    confirmDeleteAll();
                } else {
                    clearAllText.setEnabled(false);
                    clearAllText.setTypeface(Typeface.DEFAULT);
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The font scale is pinned before setContentView so the layout inflates at scale 1.
            // The client and views exist before the requests go out, and moduleType is read before
            // any adapter is built.
            applyFontScale(getResources().getConfiguration());
            setContentView(R.layout.activity_child_notifications);
            notificationRepo = SosApiClient.getInstance(this);
            bindViews();
            setupToolbar();

            moduleType = getIntent().getIntExtra("emergencyType", 0);
            // Both requests go out together, and each result is handled under its own request code
            // in onResponse.
            notificationRepo.fetchNotificationList();
            notificationRepo.readNotification();

            Log.d("moduleType", "moduleType" + moduleType);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume. Android always calls onResume before
        // onPause, so the receiver is registered whenever this runs.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("ncount");
        registerReceiver(refreshReceiver, filter);
        // The client is fetched again on each resume, replacing the instance taken in onCreate.
        notificationRepo = SosApiClient.getInstance(this);
    }

    private void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.mlab_toolbar);
            toolbar.setNavigationIcon(R.drawable.arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.viewRecyclerView);
        noNotificationText = findViewById(R.id.viewTextNoNotification);
        clearAllText = findViewById(R.id.viewTextClearAllNotification);
        clearAllText.setOnClickListener(this);

        AppUtils.setFontFromAsset(clearAllText, "fonts/Sansation_Regular.ttf", this);
        AppUtils.setFontFromAsset(noNotificationText, "fonts/Sansation_Regular.ttf", this);
    }

    /**
     * Caches the list for Clear All and then displays it; both reads ask the client for the same
     * list.
     */
    private void loadNotifications() {
        notifications = notificationRepo.getNotificationList();
        showNotificationList(notificationRepo.getNotificationList());
    }


    /**
     * Deletes one notification only after the user confirms, passing its id and the current
     * moduleType. The reply is handled in handleDeleteResult.
     */
    private void confirmDelete(final String messageId) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(Notifications.this)
                    .setTitle(getResources().getString(R.string.Kavalan))
                    .setMessage(getResources().getString(R.string.confirm_delete))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            notificationRepo.deleteNotification(messageId, String.valueOf(moduleType));

                        }
                    }).setNegativeButton(R.string.cancel_popuptext, null);

            alert.show();
        } catch (Exception e) {
            Log.d("ChildList", "showChildDeleteConfirmDialog" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as confirmDelete but for all entries, sending an empty id with the
     * current moduleType.
     */
    private void confirmDeleteAll() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(Notifications.this)
                    .setTitle(getResources().getString(R.string.tab_cms))
                    .setMessage("Do you really want to delete all the notification?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            notificationRepo.deleteNotification("", String.valueOf(moduleType));


                        }
                    }).setNegativeButton(R.string.cancel_popuptext, null);

            alert.show();
        } catch (Exception e) {
            Log.d("ChildList", "showChildDeleteConfirmDialog" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Sends an implicit "ncount" broadcast, the same action the activity's own receiver is
     * registered for while it is resumed.
     */
    private void sendCountBroadcast(Context context) {
        Intent broadcastIntent = new Intent("ncount");
        context.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onNotificationDelete(String messageId) {
        confirmDelete(messageId);
    }

    /**
     * Makes text ignore the system font size setting by setting fontScale to 1 and making
     * scaledDensity equal density. With density 2.0 and a user scale of 1.3, sp text would use 2.6
     * pixels per sp; after this it uses 2.0. The passed configuration object is changed in place.
     */
    public void applyFontScale(Configuration configuration) {
        try {
            //set font scale
            configuration.fontScale = 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
