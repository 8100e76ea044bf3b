/*
 * Shows notification records in a RecyclerView and routes taps by each item's type code.
 * onBindViewHolder fills a row from a NotificationItem and attaches two listeners. A row tap opens
 * ZoomImage for type "2", passes the file name to playMedia for type "3" when it is non-empty, and
 * otherwise shows the message in an AlertDialog. The delete button hands the notification id to
 * the listener. The item list belongs to the caller, and the Context given to the constructor
 * serves as the delete listener, the dialog host and the starter of activities.
 */
package com.obdetro.kavalansos.notifications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.kavalansos.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import core.AppConfig;
import core.SosApiClient;
import model.NotificationItem;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    /**
     * Used for drawables, dialogs and starting ZoomImage.
     */
    private Context context;
    /**
     * Entries are cast to NotificationItem when a row binds; any other element type throws
     * ClassCastException, which the bind-level catch swallows.
     */
    private List<Object> items;
    private SosApiClient apiClient;
    private NotificationAdapter.NotificationDeleteListener listener;

    public NotificationAdapter(Context context, List<Object> items, int moduleType) {
        this.context = context;
        // Precondition: the Context must implement NotificationDeleteListener, or this cast makes
        // the constructor throw ClassCastException.
        listener = (NotificationAdapter.NotificationDeleteListener) context;
        this.items = items;
        // Supplies imageBaseUrl, which is prefixed to every image file name below.
        apiClient = SosApiClient.getInstance(context);
    }

    @Override
    public int getItemCount() {
        // The count is read live from the caller's list, so the caller must notify the adapter
        // after adding or removing entries.
        return items.size();
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.NotificationViewHolder holder, final int position) {
        try {

            // Every type other than "2" and "3", an empty one included, takes the dial icon and the
            // message dialog, so a recycled row never keeps the previous item's icon or listeners.
            final NotificationItem item = (NotificationItem) items.get(position);

            holder.titleView.setText(item.getTitle());
            holder.messageView.setText(item.getMessage());
            holder.timeView.setText(item.getCreatedDate());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The item is looked up again at tap time, using the position captured
                        // when the row was bound.
                        final NotificationItem item = (NotificationItem) items.get(position);
                        final String url = item.getFileName();
                        if ("2".equals(item.getType())) {// Image
                            Log.d("NotificationAdapter", "URL=" + apiClient.imageBaseUrl + item.getFileName());
                            openZoomImage(item);

                        } else if ("3".equals(item.getType())) {// Audio
                            if (url != null && !url.isEmpty()) {
                                playMedia(url);
                            }
                        } else {
                            showMessageDialog(context, item.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            if ("2".equals(item.getType())) {// Image
                Log.d("NotificationAdapter", "URL=" + apiClient.imageBaseUrl + item.getFileName());
                // The image URL is imageBaseUrl followed by the item's file name, passed through
                // AppConfig.resolveUrl before Picasso loads it.
                RequestCreator requestCreator = Picasso.get()
                        .load(AppConfig.resolveUrl(apiClient.imageBaseUrl + item.getFileName()));
                // Picasso decodes the bitmap at 35 by 35 pixels before placing it in the row icon.
                requestCreator.resize(35, 35);

                requestCreator.into(holder.imageView);
            } else if ("3".equals(item.getType())) {// Audio
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play));
            } else {
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_ic_dial_100));
            }
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Uses the item captured at bind time, so the id is the one shown in this
                        // row when it was bound.
                        String notificationId = item.getNotificationId();
                        listener.onNotificationDelete(notificationId);
                    } catch (Exception e) {
                        Log.d("notificationIdAPI", "notificationId " + e.getMessage());
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openZoomImage(NotificationItem item) {
        Intent intent = new Intent(context, ZoomImage.class);
        // ZoomImage receives both the full image URL and the base URL as separate extras.
        intent.putExtra("imageName", apiClient.imageBaseUrl + item.getFileName());
        intent.putExtra("title", item.getTitle());
        intent.putExtra("message", item.getMessage());
        intent.putExtra("BASE_IMGURL", apiClient.imageBaseUrl);
        context.startActivity(intent);
    }

    @Override
    public NotificationAdapter.NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        return new NotificationAdapter.NotificationViewHolder(view);
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView messageView;
        final TextView timeView;
        final ImageButton deleteButton;
        final ImageView imageView;

        NotificationViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.viewTextTitle);
            messageView = itemView.findViewById(R.id.viewTextMessage);
            timeView = itemView.findViewById(R.id.viewNotificationTime);
            deleteButton = itemView.findViewById(R.id.viewImageButtonDelete);
            imageView = itemView.findViewById(R.id.viewNotificationImage);


        }


    }

    private void playMedia(String url) {
        // Audio playback is not implemented.
    }

    private void showMessageDialog(Context context, String err) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);


            //Setting message manually and performing action on button click
            builder.setMessage(err);
            // The only button just dismisses the dialog; no other action follows the OK tap.
            builder.setPositiveButton(" OK ",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            //Creating dialog box
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Implemented by the hosting Context; the adapter only reports the id and does not remove
     * anything from its list.
     */
    public interface NotificationDeleteListener {
        void onNotificationDelete(String notificationId);
    }
}
