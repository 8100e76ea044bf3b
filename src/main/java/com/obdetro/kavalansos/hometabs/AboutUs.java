/*
 * Shows the About screen. onCreate inflates the layout, pins the font scale at 1, then fills in
 * HTML-formatted text, an underlined terms link and the installed version name. Clicking the back
 * button finishes the activity, and clicking the terms link opens the terms screen.
 */
package com.obdetro.kavalansos.hometabs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.kavalansos.R;
import com.obdetro.kavalansos.signup.register.TermsAndCondition;

import core.AppUtils;

public class AboutUs extends AppCompatActivity implements View.OnClickListener {
    private TextView versionText;

    /**
     * This method is used to get the version number from app build
     */
    @SuppressLint("SetTextI18n")
    private void showVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            // Looks up this app's own package with no extra flags. The NameNotFoundException is
            // checked but is not expected for the running package.
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            int versionCode = info.versionCode;
            String versionName = info.versionName;
            Log.d("versionnumber", "version" + versionCode);
            Log.d("versionnumber", "version" + versionName);
            // When versionName is null, the view keeps whatever text the layout gave it.
            if (versionName != null)
                versionText.setText(getString(R.string.version) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method will initialise the views.
     */
    private void initViews() {

        TextView content = findViewById(R.id.aboutUsContent);
        TextView content2 = findViewById(R.id.aboutUsContentTwo);
        ImageButton backButton = findViewById(R.id.action_bar_aboutus_back);
        TextView termsAndCondition = findViewById(R.id.termsAndCondition);
        versionText = findViewById(R.id.version);
        LinearLayout aboutUsRootLl = findViewById(R.id.about_us_root_ll);

        // fromHtml turns the tags in the string resource into styled spans, so markup in the
        // resource renders as formatting rather than as raw text.
        content.setText(Html.fromHtml(getString(R.string.aboutus_content)));
        content2.setText(Html.fromHtml(getString(R.string.aboutUsContentTwo)));

        // The second block is filled in and then hidden, so it takes no space in the layout.
        content2.setVisibility(View.GONE);
        backButton.setOnClickListener(this);

        AppUtils.applyFontToViews(aboutUsRootLl, this);

        String html = getString(R.string.termsAndCondition);
        SpannableString underlinedHtml = new SpannableString(html);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The span covers index 0 to the full length, so the whole label is underlined. Flags 0 is
        // the default span behaviour.
        underlinedHtml.setSpan(underlineSpan, 0, underlinedHtml.length(), 0);
        termsAndCondition.setText(underlinedHtml);
        termsAndCondition.setOnClickListener(this);
        // Must run after versionText is assigned above, or setText would hit a null view.
        showVersion();
    }

    /**
     * Keeps the app's font scale fixed at 1 regardless of the device font size setting.
     *
     * @param configuration device configuration
     */
    public void applyFontScale(Configuration configuration) {
        try {
            // Forces font scale 1 whatever the device setting. The scaled density below then
            // equals the plain density, so sp sizes render like dp. For example, at density 2.0 a
            // 14sp text is drawn 28 px tall, even if the user chose a larger font.
            configuration.fontScale = 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Overwrites the resource metrics with the real display metrics before the scaled
            // density is recomputed from them.
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            // Pushes the changed configuration into the base context's resources, so later
            // resource lookups in this activity see font scale 1.
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two below are ignored.
        switch (view.getId()) {
            case R.id.action_bar_aboutus_back:
                finish();
                break;
            case R.id.termsAndCondition:
                startActivity(new Intent(this, TermsAndCondition.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_aboutus);
            applyFontScale(getResources().getConfiguration());
            // initViews runs after setContentView, because its findViewById calls need the
            // inflated layout. Any exception is printed, leaving the screen partly set up.
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
