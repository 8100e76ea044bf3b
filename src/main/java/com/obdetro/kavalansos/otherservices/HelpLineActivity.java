/*
 * Lists 25 fixed helpline entries in a RecyclerView and turns a tap on a row into a dialer or
 * browser intent. onCreate first pins the font scale to 1.0, then sets the layout, and then
 * setupRecyclerView wires the toolbar, fills the helpLines field through loadHelpLines and
 * attaches the inner adapter. The adapter and each view holder read that shared field directly, so
 * it must be filled before the adapter is attached. A row tap passes the entry at the holder's
 * current position to handleHelpLine, which chooses openWebsite or dialNumber from the entry's
 * type.
 */
package com.obdetro.kavalansos.otherservices;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.kavalansos.R;
import widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a fixed list of helplines. Tapping a row opens the dialer, or opens a browser when the
 * item's type is "website", "facebook" or "twitter".
 */
public class HelpLineActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Shared by the adapter and the view holders; it stays null until loadHelpLines runs.
     */
    private ArrayList<HelpLineItem> helpLines;

    private void handleHelpLine(HelpLineItem item) {
        try {
            // Items with a null or empty number are ignored. The type match ignores case; a
            // "facebook" or "twitter" handle such as "@sos_helpline" opens that site's page for
            // it, and every other type goes to the dialer with the stored value as the number.
            if (item != null && !TextUtils.isEmpty(item.getNumber())) {
                String number = item.getNumber();
                // Lowercasing lets "Website" match too; a null type becomes "" and so falls
                // through to the dialer.
                String type = item.getType() == null ? "" : item.getType().toLowerCase();
                if (type.equals("website")) {
                    openWebsite(number);
                } else if (type.equals("facebook") || type.equals("twitter")) {
                    openWebsite("www." + type + ".com/" + number.replace("@", ""));
                } else {
                    dialNumber(number);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.mlab_toolbar);
            // The toolbar arrow behaves like the system back action.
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

    private void setupRecyclerView() {
        try {
            // Needs the layout set first, which onCreate does before calling here; otherwise
            // findViewById returns null and the resulting exception skips the rest of this setup.
            setupToolbar();
            recyclerView = findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Must run before setAdapter, because the adapter's getItemCount reads helpLines as
            // soon as it is attached.
            loadHelpLines();
            HelpLineActivity.HelpLineAdapter adapter = new HelpLineActivity.HelpLineAdapter();
            // Adds spacing between rows, sized from the dimension resource.
            SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(this, R.dimen.margin_tiny_4dp);
            recyclerView.addItemDecoration(spacingItemDecoration);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openWebsite(String number) {
        try {
            String url = "http://" + number;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            // If no app can handle the URI, startActivity throws ActivityNotFoundException, which
            // is caught here and only printed.
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<HelpLineItem> loadHelpLines() {
        try {
            // A fresh list replaces any earlier one on each call, and rows appear in the order the
            // entries are added below.
            helpLines = new ArrayList<>();
            // Entries built with type "phoneNumber" match none of the named types in
            // handleHelpLine, so tapping them opens the dialer.
            HelpLineItem item01 = new HelpLineItem(getString(R.string.ambulance), "108", "phoneNumber", R.drawable.ic_ic_ambulance_helpline, R.drawable.ic_action_phone);
            helpLines.add(item01);

            HelpLineItem item02 = new HelpLineItem(getString(R.string.fire_ser), "101", "phoneNumber", R.drawable.ic_ic_tn_fire_helpline, R.drawable.ic_action_phone);
            helpLines.add(item02);

            HelpLineItem item03 = new HelpLineItem(getString(R.string.women_hl), "1090", "phoneNumber", R.drawable.ic_ic_women_helpline, R.drawable.ic_action_phone);
            helpLines.add(item03);

            HelpLineItem item04 = new HelpLineItem(getString(R.string.child_hl), "1098", "phoneNumber", R.drawable.ic_ic_child_help, R.drawable.ic_action_phone);
            helpLines.add(item04);

            HelpLineItem item05 = new HelpLineItem(getString(R.string.health_advice), "104", "phoneNumber", R.drawable.ic_ic_national_health_mission_helpline, R.drawable.ic_action_phone);
            helpLines.add(item05);

            HelpLineItem item06 = new HelpLineItem(getString(R.string.maternity_welfare), "102", "phoneNumber", R.drawable.ic_ic_child_helpline, R.drawable.ic_action_phone);
            helpLines.add(item06);

            HelpLineItem item07 = new HelpLineItem(getString(R.string.central_rpf_help), "182", "phoneNumber", R.drawable.ic_ic_crpf_helpline, R.drawable.ic_action_phone);
            helpLines.add(item07);

            HelpLineItem item08 = new HelpLineItem(getString(R.string.state_disaster), "1070", "phoneNumber", R.drawable.ic_ic_state_disasters_helpline, R.drawable.ic_action_phone);
            helpLines.add(item08);

            HelpLineItem item09 = new HelpLineItem(getString(R.string.district_disaster), "1077", "phoneNumber", R.drawable.ic_ic_districts_disasters_helpline, R.drawable.ic_action_phone);
            helpLines.add(item09);

            HelpLineItem item10 = new HelpLineItem(getString(R.string.coastal_help), "1093", "phoneNumber", R.drawable.ic_ic_coastal_security_helpline, R.drawable.ic_action_phone);
            helpLines.add(item10);

            HelpLineItem item11 = new HelpLineItem(getString(R.string.railway_help), "1512", "phoneNumber", R.drawable.ic_ic_tn_police_helpline, R.drawable.ic_action_phone);
            helpLines.add(item11);

            HelpLineItem item12 = new HelpLineItem(getString(R.string.vigilance_help), "04400000001", "phoneNumber", R.drawable.ic_ic_vigilance_helpline, R.drawable.ic_action_phone);
            helpLines.add(item12);

            HelpLineItem item13 = new HelpLineItem(getString(R.string.general_railway_help), "139", "phoneNumber", R.drawable.ic_ic_indian_railways_helpline, R.drawable.ic_action_phone);
            helpLines.add(item13);

            HelpLineItem item14 = new HelpLineItem(getString(R.string.eb_help), "1912", "phoneNumber", R.drawable.ic_ic_tneb_helpline, R.drawable.ic_action_phone);
            helpLines.add(item14);

            HelpLineItem item15 = new HelpLineItem(getString(R.string.stu_help), "14417", "phoneNumber", R.drawable.ic_ic_education_helpline, R.drawable.ic_action_phone);
            helpLines.add(item15);

            HelpLineItem item16 = new HelpLineItem(getString(R.string.chennai_corp), "1913", "phoneNumber", R.drawable.ic_ic_chennai_corp_helpline, R.drawable.ic_action_phone);
            helpLines.add(item16);

            HelpLineItem item17 = new HelpLineItem(getString(R.string.gas_leak_help), "1906", "phoneNumber", R.drawable.ic_ic_gas_helpline, R.drawable.ic_action_phone);
            helpLines.add(item17);

            HelpLineItem item18 = new HelpLineItem(getString(R.string.aids_help), "1097", "phoneNumber", R.drawable.ic_ic_aids_helpline, R.drawable.ic_action_phone);
            helpLines.add(item18);

            HelpLineItem item19 = new HelpLineItem(getString(R.string.NHAI_Helpline), "1033", "phoneNumber", R.drawable.ic_ic_nhai_helpline, R.drawable.ic_action_phone);
            helpLines.add(item19);

            HelpLineItem item20 = new HelpLineItem(getString(R.string.animal_help), "1962", "phoneNumber", R.drawable.ic_ic_veterinary_helpline, R.drawable.ic_action_phone);
            helpLines.add(item20);

            HelpLineItem item21 = new HelpLineItem(getString(R.string.mortuary), "155377", "phoneNumber", R.drawable.ic_ic_mortuary_helpline, R.drawable.ic_action_phone);
            helpLines.add(item21);

            HelpLineItem item22 = new HelpLineItem(getString(R.string.whatsapp_help), "9000000001", "phoneNumber", R.drawable.ic_ic_whatsapp_helpline, R.drawable.ic_action_phone);
            helpLines.add(item22);

            // The Facebook and Twitter rows store a handle rather than a number; handleHelpLine
            // turns it into a site URL.
            HelpLineItem item23 = new HelpLineItem(getString(R.string.facebook_help), "@sos_helpline", "facebook", R.drawable.ic_ic_facebook_helpline, R.drawable.ic_action_web_site);
            helpLines.add(item23);

            HelpLineItem item24 = new HelpLineItem(getString(R.string.twitter_help), "@sos_helpline", "twitter", R.drawable.ic_ic_twitter_helpline, R.drawable.ic_action_web_site);
            helpLines.add(item24);

            // The website row stores a host without a scheme, which openWebsite adds.
            HelpLineItem item25 = new HelpLineItem(getString(R.string.off_web), "www.helpline.example", "website", R.drawable.circlelogo, R.drawable.ic_action_web_site);
            helpLines.add(item25);


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally discards any exception thrown above, so a failure partway
            // through returns the entries added so far; for example, a failure while building
            // item05 leaves four.
            return helpLines;
        }
    }

    private void dialNumber(String number) {
        try {
            Intent dialintent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in, for example "tel:108",
            // and places no call itself.
            dialintent.setData(Uri.parse("tel:" + number));
            startActivity(dialintent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Configuration config = getResources().getConfiguration();
            // Runs before setContentView so that the views are inflated with the font scale
            // already set to 1.0.
            applyDefaultFontScale(config);
            setContentView(R.layout.activity_help_line);
            setupRecyclerView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds no data of its own; it indexes the outer helpLines list, which must be non-null by the
     * time the adapter is attached.
     */
    private class HelpLineAdapter extends RecyclerView.Adapter<HelpLineActivity.HelpLineViewHolder> {
        private HelpLineAdapter() {
        }

        @Override
        public HelpLineActivity.HelpLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_help_line, parent, false);
            return new HelpLineActivity.HelpLineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HelpLineActivity.HelpLineViewHolder holder, int position) {
            try {
                // Uses the same index as the view holder's click lookup, so the row shown and the
                // action taken refer to the same entry.
                HelpLineItem item = helpLines.get(position);
                holder.titleView.setText(item.getTitle());
                holder.contentView.setText(item.getNumber());
                holder.imageView.setImageResource(item.getImageResId());
                holder.actionImageView.setImageResource(item.getActionImageResId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return helpLines.size();
        }
    }

    private class HelpLineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView contentView;
        private ImageView imageView;
        private ImageView actionImageView;

        public HelpLineViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title);
            this.contentView = itemView.findViewById(R.id.content);
            this.imageView = itemView.findViewById(R.id.image);
            this.actionImageView = itemView.findViewById(R.id.actionImage);
            // The holder is its own click listener and is set once at creation; the item is
            // resolved at tap time, so a recycled holder acts on whichever row it currently shows.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (helpLines != null) {
                // getAdapterPosition gives the row's current position in the adapter rather than
                // the position at bind time.
                HelpLineActivity.this.handleHelpLine(helpLines.get(this.getAdapterPosition()));
            }

        }
    }

    public void applyDefaultFontScale(Configuration c) {
        try {
            // This changes the Configuration object that was passed in, which onCreate takes from
            // the activity's resources.
            c.fontScale = 1.0f;
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // With fontScale 1.0, scaledDensity equals density, so sp sizes match dp; at density
            // 2.0, 14sp text draws at 28 pixels whatever system font size the user has chosen.
            metrics.scaledDensity = c.fontScale * metrics.density;
            // Pushes the changed configuration and metrics into the base context's resources,
            // which the later layout inflation uses.
            this.getBaseContext().getResources().updateConfiguration(c, metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
