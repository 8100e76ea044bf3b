/*
 * Sends a complaint made of an issue picked from a spinner, a typed message and at most one image
 * or video chosen through the file picker. The picker result fills filePath and fileType and shows
 * a preview; "remove" clears them, and an empty filePath means no attachment. Sending builds an
 * IncidentReport with the user's first name and LocationTracker's position and passes it to
 * SosApiClient, whose reply is shown as a toast in onResponse.
 */
package com.obdetro.kavalansos.mobilecomplaint;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obdetro.kavalansos.R;
import com.jaiselrahman.filepicker.activity.FilePickerActivity;
import com.jaiselrahman.filepicker.config.Configurations;
import com.jaiselrahman.filepicker.model.MediaFile;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import core.AppUtils;
import core.DataStore;
import core.SosApiClient;
import core.location.LocationTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.incident.IncidentReport;

public class MobileComplaintActivity extends AppCompatActivity implements SosApiClient.ResponseListener{


    /**
     * Tag for the picker-result logs: the runtime class's simple name.
     */
    private final String logTag = getClass().getSimpleName();
    private ConstraintLayout attachmentLayout;
    private TextView attachmentLabel,attachFileName,attachFileSize,removeLabel;
    private ImageView attachedImage;
    /**
     * imageType and videoType are the only values fileType takes once a file is picked;
     * sendComplaint maps them to media types.
     */
    private String imageType = "IMAGE";
    private String videoType = "VIDEO";
    /**
     * Empty means nothing attached; the attachment panel and the media type both depend on it.
     */
    private String filePath = "";
    private String fileType = "";
    /**
     * Holds the issue text, not its position; it is null until the spinner's first selection
     * callback.
     */
    private String selectedIssue;

    // Formats a byte count with SI (1000-based) units, e.g. "1.5 MB"
    public static String formatFileSize(long size) {
        // The sign is split off because the scaling works on the magnitude. Long.MIN_VALUE has no
        // positive long, so it is replaced by Long.MAX_VALUE.
        String sign = size < 0 ? "-" : "";
        long bytes = size == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(size);

        // Below 1000 the raw size is printed, sign included, e.g. "512 B".
        if (bytes < 1000) {
            return size + " B";
        }
        // 999950 is where one decimal would round up to 1000.0, so from there the next unit is
        // used. For example, 999949 gives "999.9 kB", while 999950 truncates to 999 and prints
        // "1.0 MB".
        if (bytes < 999950) {
            return String.format("%s%.1f kB", sign, bytes / 1000.0);
        }
        // Each step drops three digits with integer division, leaving three more for the
        // one-decimal format: 1500000 becomes 1500, printed as "1.5 MB".
        bytes /= 1000;
        if (bytes < 999950) {
            return String.format("%s%.1f MB", sign, bytes / 1000.0);
        }
        bytes /= 1000;
        if (bytes < 999950) {
            return String.format("%s%.1f GB", sign, bytes / 1000.0);
        }
        bytes /= 1000;
        if (bytes < 999950) {
            return String.format("%s%.1f TB", sign, bytes / 1000.0);
        }
        bytes /= 1000;
        if (bytes < 999950) {
            return String.format("%s%.1f PB", sign, bytes / 1000.0);
        }
        // Only values of at least 999950 PB reach here; dividing by 1E6 turns the remaining
        // thousands of PB into EB.
        return String.format("%s%.1f EB", sign, bytes / 1E6);
    }

    /**
     * The navigation arrow behaves like the system back button.
     */
    private void setupToolbar(){
        try{
            Toolbar toolbar = findViewById(R.id.viewToolbar);
            toolbar.setNavigationIcon(R.drawable.arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void initViews(){
        try{
            setupToolbar();
            Spinner complaintSpinner = findViewById(R.id.viewSpinner);
            TextView textContent = findViewById(R.id.viewTextContent);
            TextView textSpinnerLabel = findViewById(R.id.viewTextSpinnerLabel);
            TextView textMessageLabel = findViewById(R.id.viewTextMessageLabel);
            attachmentLabel = findViewById(R.id.viewTextAttachmentLabel);
            TextView textGallery = findViewById(R.id.viewTextGallery);
            TextView textCamera = findViewById(R.id.viewTextCamera);
            attachmentLayout = findViewById(R.id.viewConstraintAttachment);
            attachFileName = findViewById(R.id.viewTextAttachFileName);
            attachFileSize = findViewById(R.id.viewTextAttachFileSize);
            removeLabel = findViewById(R.id.viewTextRemove);
            attachedImage = findViewById(R.id.viewImageAttached);
            Button sendMessageBtn = findViewById(R.id.viewButtonSendMessage);
            EditText etMessage = findViewById(R.id.viewEditTextMessage);

            // Spinner position i shows the string at index i of getIssueTypes.
            IssueSpinnerAdapter spinnerAdapter = new IssueSpinnerAdapter(getIssueTypes());
            complaintSpinner.setAdapter(spinnerAdapter);

            // The keyboard shows Done, and sentences start with a capital.
            etMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
            etMessage.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

            sendMessageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Only an empty string is refused; spaces count as text and are sent.
                        if(etMessage.getText().toString().length() <= 0){
                            Toast.makeText(MobileComplaintActivity.this,"Enter proper message",Toast.LENGTH_SHORT).show();
                        } else {
                            sendComplaint(etMessage.getText().toString());
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            // Clearing both path and type makes the next send carry no file and hides the preview.
            removeLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        attachmentLayout.setVisibility(View.GONE);
                        filePath = "";
                        fileType = "";
                        attachmentLabel.setText(getString(R.string.attach_file));
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            complaintSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    selectedIssue = spinnerAdapter.getItem(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            AppUtils.setFontFromAsset(textContent, "fonts/Gotham-Medium.otf", this);
            AppUtils.setFontFromAsset(textSpinnerLabel, "fonts/Sansation_Regular.ttf", this);
            AppUtils.setFontFromAsset(textMessageLabel, "fonts/Sansation_Regular.ttf", this);
            AppUtils.setFontFromAsset(attachmentLabel, "fonts/Sansation_Regular.ttf", this);
            AppUtils.setFontFromAsset(textGallery, "fonts/Sansation_Regular.ttf", this);
            AppUtils.setFontFromAsset(textCamera, "fonts/Sansation_Regular.ttf", this);
            AppUtils.setFontFromAsset(sendMessageBtn, "fonts/Sansation_Regular.ttf", this);
            AppUtils.setFontFromAsset(etMessage, "fonts/Sansation_Regular.ttf", this);
            AppUtils.setFontFromAsset(attachFileName, "fonts/Sansation_Regular.ttf", this);
            AppUtils.setFontFromAsset(attachFileSize, "fonts/Sansation_Regular.ttf", this);
            AppUtils.setFontFromAsset(removeLabel, "fonts/Sansation_Regular.ttf", this);

            // The attachment panel stays hidden until a file is picked.
            attachmentLayout.setVisibility(View.GONE);


        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Seven issue strings, always in this order; the chosen text itself becomes the report's crime
     * id.
     */
    private List<String> getIssueTypes(){
        List<String> issueList = new ArrayList<>();
        issueList.add(getString(R.string.issue_1));
        issueList.add(getString(R.string.issue_2));
        issueList.add(getString(R.string.issue_3));
        issueList.add(getString(R.string.issue_4));
        issueList.add(getString(R.string.issue_5));
        issueList.add(getString(R.string.issue_6));
        issueList.add(getString(R.string.issue_7));
        return issueList;
    }

    /**
     * Expects filePath and fileType already set from the picker. Images load through Picasso,
     * scaled to fit the view; anything else gets a video frame from the path, cut to 100×60.
     */
    private void showAttachment(MediaFile selectedMediaFile){
        try{
            if(!filePath.isEmpty()) {
                // The label gains "(1)" to show one file is attached.
                attachmentLabel.setText(getString(R.string.attach_file).concat("(1)"));
                attachmentLayout.setVisibility(View.VISIBLE);
                if (null != selectedMediaFile.getName()) {
                    attachFileName.setText(selectedMediaFile.getName());
                }
                String formattedSize = formatFileSize(selectedMediaFile.getSize());
                attachFileSize.setText(formattedSize);
                if (fileType.equals(imageType)) {
                    File imageFile = new File(filePath);
                    RequestCreator creator = Picasso.get().load(imageFile);
                    creator.fit();
                    creator.into(attachedImage);
                } else {
                    Bitmap bMap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    Bitmap mediaBitmap = ThumbnailUtils.extractThumbnail(bMap, 100, 60);
                    attachedImage.setImageBitmap(mediaBitmap);
                }
            }
            else{
                attachmentLayout.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Sends the message, the issue type and the attached file, if any, as an incident report.
     * Media type 4 sends no file; 1 (picture) and 3 (video) are the picker's types.
     */
    private void sendComplaint(String message){
        IncidentReport report = new IncidentReport();
        report.setMessage(message);
        report.setCrimeId(selectedIssue);
        // For example, a picked clip (fileType VIDEO) with a non-empty path gives "3".
        report.setMediaType(filePath.isEmpty() ? "4" : fileType.equals(imageType) ? "1" : "3");
        report.setFilePath(filePath);
        report.setFirstName(DataStore.getInstance(this).getTrinityFirstName());
        // The location is read from the LocationTracker singleton at send time, not when the
        // screen opens.
        LocationTracker tracker = LocationTracker.getInstance(this, false);
        report.setLat(String.valueOf(tracker.getLatitude()));
        report.setLng(String.valueOf(tracker.getLongitude()));
        report.setGpsAccuracy(tracker.getAccuracy());
        SosApiClient.getInstance(this).reportIncident(report);
    }

    /**
     * 50 answers reportIncident with [status, msg]; an answer that could not be read gives none.
     */
    @Override
    public void onResponse(Map<String, List<Object>> response, int requestCode) {
        // The key is read before the request code is checked; a missing key gives null and nothing
        // is shown. A one-element reply shows the fallback text.
        List<Object> result = response.get("citizenAlert");
        if (requestCode == 50 && result != null) {
            String text = result.size() > 1 ? result.get(1).toString() : "Complaint not sent, please try again";
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both picker request codes, 1000 and 1001, go through the same path, and neither code is
        // checked. A null result or list throws, is only printed, and leaves any earlier
        // attachment in place.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            ArrayList<MediaFile> files = data.getParcelableArrayListExtra("MEDIA_FILES");
            if(files.size() > 0){
                MediaFile file = files.get(0);
                filePath = file.getPath();
                // Picker type 1 becomes IMAGE and any other type becomes VIDEO.
                fileType = file.getMediaType() == 1 ? imageType : videoType;
                Log.d(logTag, "MediaFile : Type=" + file.getMediaType());
                Log.d(logTag, "MediaFile : Path=" + file.getPath());
                Log.d(logTag, "MediaFile : Name=" + file.getName());
                Log.d(logTag, "MediaFile : Size=" + file.getSize());
                Log.d(logTag, "MediaFile : MimeType=" + file.getMimeType());
                Log.d(logTag, "MediaFile : Thumbnail=" + file.getThumbnail());
                Log.d(logTag, "MediaFile : Duration=" + file.getDuration());
                showAttachment(file);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The camera picker lists images and videos and allows capturing new ones; its result returns
     * with code 1000.
     */
    public void onClickCamera(View view) {
        try{
            Intent intent = new Intent(this, FilePickerActivity.class);
            Configurations.Builder builder = new Configurations.Builder();
            builder.setCheckPermission(true);
            builder.setShowVideos(true);
            builder.setShowImages(true);
            builder.enableVideoCapture(true);
            builder.enableImageCapture(true);
            builder.setSkipZeroSizeFiles(true);
            intent.putExtra("CONFIGS", builder.build());
            startActivityForResult(intent, 1000);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The gallery picker allows one existing file, with no capture, and returns with code 1001;
     * both pickers skip zero-size files.
     */
    public void onClickGallery(View view) {
        try{
            Intent intent = new Intent(this, FilePickerActivity.class);
            Configurations.Builder builder = new Configurations.Builder();
            builder.setCheckPermission(true);
            builder.setShowVideos(true);
            builder.setShowImages(true);
            builder.enableVideoCapture(false);
            builder.enableImageCapture(false);
            builder.setSingleChoiceMode(true);
            builder.setSkipZeroSizeFiles(true);
            intent.putExtra("CONFIGS", builder.build());
            startActivityForResult(intent, 1001);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // The font scale is fixed before initViews builds and styles the views.
            setContentView(R.layout.activity_mobile_complaint);
            applyFontScale(getResources().getConfiguration());
            initViews();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The returned client is not kept; only the call's effect on the singleton matters here.
        SosApiClient.getInstance(this);
    }

    /**
     * Same fixed 1.0 font scale as the activation screen: scaledDensity becomes density × 1.0.
     */
    public void applyFontScale(Configuration configuration){
        try{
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
