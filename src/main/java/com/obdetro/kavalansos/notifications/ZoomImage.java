/*
 * Shows a notification's image full screen with pinch zoom and its message below. onCreate sets
 * the layout, pins the font scale and turns the launching intent's extras into a single
 * NotificationItem. It then builds a RecyclerView whose ImageAdapter loads each item's file
 * through Picasso into a TouchImageView. The toolbar's back arrow finishes the activity.
 */
package com.obdetro.kavalansos.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.kavalansos.R;
import com.squareup.picasso.Picasso;

import core.AppConfig;
import model.NotificationItem;

import java.util.ArrayList;
import java.util.List;

public class ZoomImage extends Activity {
    private String imageName, message, title;
    private ArrayList<NotificationItem> items;
    ImageAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    private NotificationItem imageItem;

    /**
     * The list exists before onCreate so loadIntentExtras can add to it, and the adapter later
     * shares this same list.
     */
    public ZoomImage() {
        this.items = new ArrayList<NotificationItem>();
    }

    private void loadIntentExtras() {
        try {
            // Without extras nothing is added, so the list stays empty and no row is shown. Any
            // missing string is stored on the item as an empty string.
            if (getIntent() != null && getIntent().getExtras() != null) {
                imageName = getIntent().getExtras().getString("imageName");
                title = getIntent().getExtras().getString("title");
                message = getIntent().getExtras().getString("message");
                getIntent().getExtras().getString("BASE_IMGURL");

                if (imageItem == null) {
                    imageItem = new NotificationItem();
                }

                imageItem.setFileName((imageName == null) ? "" : imageName);

                imageItem.setTitle((title == null) ? "" : title);

                imageItem.setMessage((message == null) ? "" : message);

                // onCreate calls this once, so the list holds a single item.
                items.add(imageItem);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.mlab_toolbar);
            toolbar.setNavigationIcon(R.drawable.arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {
        try {
            // The toolbar is set up here too, so the back arrow works once this has run.
            setupToolbar();
            recyclerView = findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setHasFixedSize(true);

            // onCreate runs on the UI thread, so runOnUiThread runs this Runnable at once rather
            // than posting it. The adapter is attached before onCreate returns.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    adapter = new ImageAdapter(context, items);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same font pin as Notifications: fontScale becomes 1 and scaledDensity equals
     * density, for example 3.0 instead of 3.9 at a user scale of 1.3. Here it runs after
     * setContentView.
     */
    public void applyFontScale(Configuration configuration) {
        try {
            //set font scale
            configuration.fontScale = 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_notification_image);
            applyFontScale(getResources().getConfiguration());
            context = ZoomImage.this;

            loadIntentExtras();
            setupRecyclerView();
            Log.d("UploadPres", "ZoomImageimagePath= " + imageName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context argument is not kept; the adapter only holds the list reference it is given.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        private List<NotificationItem> items;

        public ImageAdapter(Context context, List<NotificationItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            try {
                NotificationItem item = items.get(position);

                if (item != null) {
                    Picasso.get().load(AppConfig.resolveUrl(item.getFileName())).into(holder.zoomImage);
                    holder.textView.setText(item.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView adds the row itself.
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_image_layput, parent, false);

            return new ImageViewHolder(view);
        }


        @Override
        public int getItemCount() {
            // Counts the shared list: 1 after a launch with extras, 0 without.
            return items.size();
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            final TouchImageView zoomImage;
            final AppCompatTextView textView;

            ImageViewHolder(View view) {
                super(view);

                textView = view.findViewById(R.id.viewText);
                // The view with id viewZoomimage must be a TouchImageView, or this assignment
                // throws ClassCastException.
                zoomImage = view.findViewById(R.id.viewZoomimage);


            }
        }


    }


}
