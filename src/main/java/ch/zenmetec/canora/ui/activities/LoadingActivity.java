/*
 * Startup screen that makes sure storage permissions are held, drives loading through
 * LoaderViewModel and the application's theme store, and then hands over to MainActivity or
 * returns to whoever launched it. The view model's load is given handleRequestCode and showError
 * as callbacks. handleRequestCode calls loadData, which passes checkScreenSize and onLoadFailed
 * inside a LoaderCallback to the theme store's reloadLibrary, and checkScreenSize ends in
 * navigateToMain. Observers on the view model's messageData and themeData update the loading text
 * and restyle the window while this runs. The error dialogs retry loadData, recreate the activity
 * or exit the process.
 */
package ch.zenmetec.canora.ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.ui.viewmodel.LoaderCallback;
import ch.zenmetec.canora.ui.viewmodel.LoaderViewModel;

public class LoadingActivity extends AppCompatActivity {

    /**
     * Runs from the themeData observer: setTheme must come before setContentView, because the
     * theme only affects views inflated after it, so the loading layout is inflated again in the
     * new style.
     */
    private void applyTheme(final LoaderViewModel viewModel, final Theme theme) {
        setTheme(theme.color);
        LoaderViewModel.applyWindowStyle(this);
        setContentView(R.layout.loading);
    }

    /**
     * Error code 0 and code 1 each show a message resource with the same choice: Yes recreates the
     * activity and No carries on with loadData; any other code falls through the switch and leaves
     * the builder empty. The isFinishing check keeps the dialog off a closing window, and
     * runOnUiThread lets the callback arrive from another thread.
     */
    private void showError(final Integer errorCode) {
        if (isFinishing()) {
            return;
        }
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        switch (errorCode) {
            case 0:
                alert.setTitle(getString(R.string.misc_errorgeneric));
                alert.setMessage(getString(R.string.error_iapconnection));
                alert.setPositiveButton(getString(R.string.misc_yes), this::restartActivity);
                alert.setNegativeButton(getString(R.string.misc_no), this::loadAfterError);
                break;

            case 1:
                alert.setTitle(getString(R.string.misc_errorgeneric));
                alert.setMessage(getString(R.string.error_networkconnection));
                alert.setPositiveButton(getString(R.string.misc_yes), this::restartAfterNetworkError);
                alert.setNegativeButton(getString(R.string.misc_no), this::loadAfterNetworkError);
        }
        runOnUiThread(() -> alert.create().show());
    }

    /**
     * The view is looked up again on every call because applyTheme re-inflates the layout, which
     * replaces the old TextView; the null check covers a layout without this id.
     */
    private void setLoadingText(final String newValue) {
        TextView view = LoadingActivity.this.findViewById(R.id.loadingoutput);
        if (view != null) {
            view.setText(newValue);
        }
    }

    /**
     * The dialog click handlers keep the DialogInterface.OnClickListener signature so they can be
     * passed as method references; they ignore both arguments.
     */
    private void retryLoading(final DialogInterface dialog, final int i) {
        loadData();
    }

    private void loadAfterError(final DialogInterface dialog, final int i) {
        loadData();
    }

    /**
     * recreate runs onCreate again, so the permission check and startLoading repeat from the
     * start.
     */
    private void restartActivity(final DialogInterface dialog, final int i) {
        recreate();
    }

    private void loadAfterNetworkError(final DialogInterface dialog, final int i) {
        loadData();
    }

    private void restartAfterNetworkError(final DialogInterface dialog, final int i) {
        recreate();
    }

    private void startLoading() {
        // ViewModelProvider returns the same LoaderViewModel for this activity on every call, so
        // onCreate, startLoading and loadData share one instance.
        LoaderViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication()))
                .get(LoaderViewModel.class);
        // handleRequestCode is the success continuation and showError receives the numeric error
        // code.
        viewModel.load(this::handleRequestCode, this::showError);
    }

    /**
     * Fetches the same shared view model and wraps it with checkScreenSize and onLoadFailed, so
     * the theme store's library reload decides which of the two runs next.
     */
    private void loadData() {
        final LoaderViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication()))
                .get(LoaderViewModel.class);

        final LoaderCallback callback =
                new LoaderCallback(viewModel, this::checkScreenSize, this::onLoadFailed);
        MainApplication.getInstance().themeStore.reloadLibrary(callback);
    }

    /**
     * May be called off the UI thread, so the dialog is posted with runOnUiThread, and nothing is
     * shown once the activity is finishing.
     */
    private void onLoadFailed() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(this::showLoadError);
    }

    private void showLoadError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.misc_errorgeneric));
        builder.setMessage(getString(R.string.error_loadingdata));
        builder.setPositiveButton(getString(R.string.misc_yes), this::retryLoading);
        // Declining a retry ends the whole process with status 1 rather than only this activity.
        builder.setNegativeButton(getString(R.string.misc_no), (dialog, which) -> System.exit(1));
        builder.create().show();
    }

    /**
     * Compares the display's pixel size with two integer resources. For example, with a minimum
     * width of 720 and a display 480 pixels wide, a warning with both measured values appears. Its
     * OK button still calls navigateToMain, so a small screen only delays navigation and never
     * blocks it.
     */
    private void checkScreenSize() {
        final Runnable todoAfterCheck = this::navigateToMain;
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int deviceWidth = displaymetrics.widthPixels;
        int deviceHeight = displaymetrics.heightPixels;

        // Falling short in either dimension alone is enough to show the warning.
        if (deviceHeight < getResources().getInteger(R.integer.MINIMUM_PIXELHEIGHT)
                || deviceWidth < getResources().getInteger(R.integer.MINIMUM_PIXELWIDTH)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.misc_errorgeneric));
            builder.setMessage(
                    getString(
                            R.string.error_screensize, deviceWidth, deviceHeight));

            builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> todoAfterCheck.run());
            runOnUiThread(() -> builder.create().show());

        } else {
            todoAfterCheck.run();
        }
    }

    /**
     * When the launching intent has a "REQC" extra, the caller gets result code 0 instead of a new
     * MainActivity; either way this activity finishes so the user can't navigate back to it.
     */
    private void navigateToMain() {
        if (getIntent().getExtras() != null && getIntent().getExtras().get("REQC") != null) {
            setResult(0);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish(); // activity not needed anymore
    }

    /**
     * With no "REQC" extra, loading always continues. With the extra, loading continues only when
     * it equals 0; other integers do nothing here. A value that is not an Integer makes the cast
     * throw, which is caught and turned into result code 1 and finish.
     */
    private void handleRequestCode() {
        if (isFinishing()) {
            return;
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().get("REQC") != null) {
            try {
                if ((int) getIntent().getExtras().get("REQC") == 0) {
                    loadData();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                setResult(1);
                finish();
            }
        } else {
            loadData();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final LoaderViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication()))
                .get(LoaderViewModel.class);
        // Both observers use the activity as lifecycle owner, so they only deliver while it is
        // started and are dropped when it is destroyed.
        viewModel.messageData.observe(this, string -> setLoadingText(string));
        viewModel.themeData.observe(this, theme -> applyTheme(viewModel, theme));

        // The default theme and layout are set right away so there is a screen before any
        // themeData arrives; applyTheme later replaces them.
        setTheme(R.style.AppTheme_Default);
        LoaderViewModel.applyWindowStyle(this);
        setContentView(R.layout.loading);
        LoaderViewModel.refresh();

        // Loading starts straight away only if both read and write storage are granted; otherwise
        // both are requested with code 444 and the outcome arrives in onRequestPermissionsResult.
        int permissionCheck =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheck2 =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED
                && permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
            startLoading();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    }, 444);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the first grant result, the read permission, is checked. An empty array, as from a
     * cancelled request, counts as denial and shows a dialog whose OK ends the process with status
     * 0.
     */
    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {

        switch (requestCode) {
            case 444:
                {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startLoading();
                    } else {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle(getString(R.string.misc_errorgeneric));
                        alert.setMessage(getString(R.string.error_permissiondenied));
                        alert.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> System.exit(0));
                        alert.create().show();
                    }
                }
            default:
                break;
        }
    }
}
