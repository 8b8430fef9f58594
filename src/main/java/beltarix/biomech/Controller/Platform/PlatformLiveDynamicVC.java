/*
 * Runs a live pressure acquisition screen for a platform with left and right matrix views, a
 * draggable colour-bar slider and a foot-display switch. onCreate loads credits for code "2" and,
 * after layout, defers bindViews, which creates the PressureAcquisitionController. start and stop
 * take a View, which fits use as click handlers. Under pay-per-exam, start checks credits and
 * testCount before starting, and stop charges credits when testCount is 0, uploads or queues the
 * charge, stops acquisition and stores the next testCount in the patient database. The static
 * updateProgress drives a frame progress bar through static fields filled by bindViews.
 */
package beltarix.biomech.Controller.Platform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import c.d.a.b0;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import beltarix.biomech.Controller.DeviceSelect;
import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.GraphicPressureLibrary.DrawMatrixLive;
import beltarix.biomech.Model.PlatformUtility.TypefaceApplier;
import beltarix.biomech.Model.acquisition.PressureAcquisitionController;
import beltarix.biomech.R;
import beltarix.biomech.Utility.ConnectivityChecker;
import beltarix.biomech.Utility.CreditsManager;
import beltarix.biomech.database.PatientDatabaseHelper;

public class PlatformLiveDynamicVC extends LocaleBaseClass {
    /**
     * Static so the static updateProgress can reach them. They are null until bindViews has run,
     * so updateProgress must not be called before then.
     */
    static LinearLayout leftHolder;
    static TextView progressValue;
    static ProgressBar progressBar;
    Context context;
    View dragTarget;
    TextView startText, stopText;
    float dragOffset;
    PressureAcquisitionController matrixController;
    PatientDatabaseHelper prefsHelper;
    SharedPreferences preferences;
    CreditsManager creditsManager;
    private int userId;
    Boolean started = Boolean.FALSE;

    private void startDrag() {
        started = Boolean.TRUE;
        // Places the slider at half the holder width using integer division: for example, a width
        // of 301 gives 150.
        matrixController.updateSliderPosition(
                colorPointerHolder.getWidth() / 2,
                dragTarget,
                colorBarValue
        );
    }

    private void deferStart () {
        // bindViews runs first because startDrag, 50 ms later, needs matrixController,
        // colorPointerHolder and colorBarValue.
        bindViews();
        new Handler().postDelayed(this::startDrag, 50);
        started = Boolean.TRUE;
    }

    private void startIfNeeded() {
        if (!started)
            new Handler().postDelayed(this::deferStart, 50);
    }

    private void onFootSwitchChanged(CompoundButton s, boolean isChecked) {
        matrixController.setLiveEnabled(isChecked);
    }

    private void onSpendCredits(DialogInterface dialog, int which) {
        // When credits are short, the toast is the only effect and acquisition does not start.
        if (creditsManager.credits < creditsManager.creditsNeeded)
            Toast.makeText(
                    this, R.string.no_credits_available,
                    Toast.LENGTH_SHORT
            ).show();
        else {
            // Resetting to 0 makes the next stop charge credits again, since stop charges only
            // when testCount is 0.
            creditsManager.testCount = 0;
            this.resetStartStop();
        }
        dialog.cancel();
    }

    private void onChooseDevice(DialogInterface dialog, int which) {
        startActivity(new Intent(this, DeviceSelect.class));
        finish();
        dialog.cancel();
    }

    TextView caption1, caption2, caption3, caption4, colorBarValue, caption5, caption6, showFootText, yesText, caption7;
    public TextView mountOnPlatformText;
    Switch footSwitch;
    LinearLayout pleaseWaitScreen;
    LinearLayout colorPointerHolder;

    private void bindViews() {
        TypefaceApplier applier = new TypefaceApplier(context);
        // Each element both assigns its field and fills the array, so the font is applied to
        // exactly these thirteen views.
        TextView[] tvC =  {
                startText = findViewById(R.id.start_txt),
                stopText = findViewById(R.id.stop_txt),

                caption1 = findViewById(R.id.textView72),
                caption2 = findViewById(R.id.textView67),
                caption3 = findViewById(R.id.textView71),
                caption4 = findViewById(R.id.textView62),
                mountOnPlatformText = findViewById(R.id.mount_on_platform_text),
                colorBarValue = findViewById(R.id.color_bar_value),
                caption5 = findViewById(R.id.textView109),
                caption6 = findViewById(R.id.textView110),
                showFootText = findViewById(R.id.show_foot_txt),
                yesText = findViewById(R.id.yes_txt),
                caption7 = findViewById(R.id.textView153)
        };
        applier.applyFont(tvC);

        dragTarget = findViewById(R.id.view01);
        colorPointerHolder = findViewById(R.id.color_pointer_holder);
        pleaseWaitScreen = findViewById(R.id.please_wait_screen);
        pleaseWaitScreen.setVisibility(View.INVISIBLE);

        leftHolder = findViewById(R.id.frame_progress_holder);
        progressValue = findViewById(R.id.frame_progress_value_tv);
        progressBar = findViewById(R.id.frame_progress_bar);

        // The progress frame starts hidden, and stop is disabled and dimmed until resetStartStop
        // enables it.
        leftHolder.setVisibility(View.INVISIBLE);
        stopText.setClickable(false);
        stopText.setAlpha(0.5f);

        DrawMatrixLive leftMatrix = findViewById(R.id.left_matrix);
        DrawMatrixLive rightMatrix = findViewById(R.id.right_matrix);

        matrixController = new PressureAcquisitionController(
                context,
                caption3, caption2,
                pleaseWaitScreen, mountOnPlatformText,
                colorPointerHolder
        );
        matrixController.onResume();
        matrixController.setMatrixViews(leftMatrix, rightMatrix);

        dragTarget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    dragOffset = view.getX() - motionEvent.getRawX();
                if(motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE)
                    matrixController.updateSliderPosition(
                            motionEvent.getRawX() + dragOffset,
                            dragTarget,
                            colorBarValue
                    );
                return true;
            }
        });

        footSwitch = findViewById(R.id.show_foot_switch);
        // The switch and controller are both set to enabled before the listener is attached, so
        // this setChecked fires no callback and the two start in step.
        footSwitch.setChecked(true);
        matrixController.setLiveEnabled(true);
        footSwitch.setOnCheckedChangeListener(
                (s, isChecked) -> onFootSwitchChanged(s, isChecked)
        );
    }

    /**
     * Starts acquisition, then enables and brightens stop while disabling and dimming start, so
     * only one of the two is usable at a time.
     */
    private void resetStartStop() {
        matrixController.startAcquisition();
        stopText.setClickable(true);
        stopText.setAlpha(1.0f);
        startText.setClickable(false);
        startText.setAlpha(0.5f);
    }

    public static void updateProgress(int value, int max, boolean matching) {
        // When matching is true, the frame is simply hidden.
        if (!matching) {
            leftHolder.setVisibility(View.VISIBLE);
            // 0xFF0000FF is opaque blue in ARGB, multiplied over the progress drawable.
            progressBar.getProgressDrawable().setColorFilter(
                    0xFF0000FF,
                    PorterDuff.Mode.MULTIPLY
            );
            // Shows "value - max", for example "3 - 10".
            progressValue.setText(String.format(Locale.getDefault(), "%d - %d", value, max));
            progressBar.setMax(max); progressBar.setProgress(value);
            // The frame stays visible while value is below max and hides once they are equal: for
            // example, 10 of 10 hides it.
            if (value == max)
                leftHolder.setVisibility(View.INVISIBLE);
            else return;
        }
        leftHolder.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, PlatformMain.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b0.i(getApplication(), "YOUR_APP_KEY");
        setContentView(R.layout.platform_live_dynamic);

        context = this;

        View decorView = this.getWindow().getDecorView();
        View contentView = decorView.getRootView();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsHelper = new PatientDatabaseHelper(this);
        // userId is -1 when no value has been stored.
        userId = preferences.getInt("userId", -1);

        creditsManager = new CreditsManager(context, prefsHelper);
        // The same code "2" is sent with credit uploads and queued records in stop.
        creditsManager.loadCredits("2");
        creditsManager.resetExpiredCredits();

        // Posting waits until the content view is laid out, because startDrag reads the holder
        // width.
        contentView.post(this::startIfNeeded);
    }

    public void start(View view) {
        if (creditsManager.isPayPerExam) {
            // With too few credits, the screen is left for device selection and acquisition does
            // not start.
            if (creditsManager.credits < creditsManager.creditsNeeded) {
                Toast.makeText(
                        this, R.string.no_credits_available,
                        Toast.LENGTH_SHORT
                ).show();
                startActivity(new Intent(this, DeviceSelect.class));
                finish();
                return;
            }

            // When testCount has reached creditsPerTest, the user must confirm spending more
            // credits. Yes goes through onSpendCredits, which resets testCount and starts; No goes
            // to device selection.
            if (creditsManager.testCount == creditsManager.creditsPerTest) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(
                                getString(
                                    R.string.credits_available,
                                    String.valueOf(creditsManager.credits)
                                ) + "\n" +
                                getString(
                                    R.string.credit_cost,
                                    String.valueOf(creditsManager.creditsNeeded)
                                ) + "\n" +
                                getString(R.string.spend_more_credits)
                ).setCancelable(false).setPositiveButton(
                        getString(R.string.yes),
                        (dialog, which) -> onSpendCredits(dialog, which)
                ).setNegativeButton(
                        getString(R.string.no),
                        (dialog, which) -> onChooseDevice(dialog, which)
                );
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                // Acquisition stays unstarted until the dialog is answered.
                return;
            }
        }

        this.resetStartStop();
    }

    public void stop(View view) {
        if (creditsManager.isPayPerExam) {
            if (creditsManager.testCount == 0) {
                // For example, with credits 10, creditsNeeded 2 and creditsSpent 4, preferences
                // receive credits_spent 6 and credits 8. The creditsManager fields themselves are
                // not changed here.
                int newCreditsSpent = creditsManager.creditsSpent + creditsManager.creditsNeeded;
                preferences.edit().putInt("credits_spent", newCreditsSpent).apply();

                int newCreditsAvailable = creditsManager.credits - creditsManager.creditsNeeded;
                preferences.edit().putInt("credits", newCreditsAvailable).apply();

                Calendar c = Calendar.getInstance();
                // The formatted string has a single space between the date and time, so split(" ")
                // yields the date at [0] and the time at [1].
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.getDefault());
                String currentDate = dateFormat.format(c.getTime());

                ConnectivityChecker connectivityChecker = new ConnectivityChecker();
                boolean connected = connectivityChecker.isConnected(this);

                if (connected) {
                    beltarix.biomech.upload.CreditsManager uploader = new beltarix.biomech.upload.CreditsManager(this);
                    int result = uploader.insertCredit(
                            String.valueOf(preferences.getInt("docId", 0)),
                            String.valueOf(preferences.getInt("userId", -1)),
                            "2",
                            String.valueOf(newCreditsSpent),
                            currentDate.split(" ")[0],
                            currentDate.split(" ")[1]
                    );

                    // A result of 0 queues the charge through storeCreditsForSend for a later
                    // send.
                    if (result == 0)
                        creditsManager.storeCreditsForSend(
                                "2",
                                newCreditsSpent,
                                currentDate
                        );
                } else {
                    creditsManager.storeCreditsForSend(
                            "2",
                            newCreditsSpent,
                            currentDate
                    );
                    // When offline, the charge is queued and credits_spent in preferences is set
                    // back to 0.
                    preferences.edit().putInt("credits_spent", 0).apply();
                }
            }

            matrixController.stopAcquisition();

            // Counts up and wraps after creditsPerTest. For example, with creditsPerTest 3 the
            // sequence is 0, 1, 2, 3, 0, and the charge above happens whenever the stored count is
            // 0.
            int newTestCount = creditsManager.testCount == creditsManager.creditsPerTest ? 0 : creditsManager.testCount + 1;

            // Updates the user's existing tests-done row or inserts a new one with newTestCount in
            // the dynamic-tests position and "0" in the other count columns.
            if (prefsHelper.hasTestsRecorded(String.valueOf(userId)))
                prefsHelper.updateTestsDone(
                        "num_of_dynamic_tests", "timestamp",
                        String.valueOf(userId), newTestCount,
                        creditsManager.getCurrentDate()
                );
            else
                prefsHelper.insertTestsDone(
                        String.valueOf(userId), "0",
                        String.valueOf(newTestCount), "0",
                        "0", "0", "0",
                        creditsManager.getCurrentDate()
                );
        } else
            matrixController.stopAcquisition();
    }

    public void store(View view) {
        // Only the controller's onPause is called; acquisition is not stopped here.
        matrixController.onPause();
    }

}
