/*
 * Static helpers for themes and window styling, placed in a ViewModel base class.
 */
package ch.zenmetec.canora.ui.viewmodel;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;

import ch.zenmetec.canora.R;
import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.library.LibraryData;
import ch.zenmetec.canora.themes.Theme;

import java.util.Objects;

public class ThemeUtils extends ViewModel {

    /**
     * Index 0 gives the dark static style; any other value, including negatives, gives the light
     * one.
     */
    public static Theme createTheme(int index) {
        Theme theme;
        if (index == 0) {
            theme = new Theme();
            theme.setColor(R.style.AppTheme_Static_Dark);
        } else {
            theme = new Theme();
            theme.setColor(R.style.AppTheme_Static_Light);
        }
        return theme;
    }

    /**
     * Does nothing below API 23. From API 23 on, it makes the system bars transparent over the
     * theme's window texture.
     */
    public static void applyWindowStyle(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            Drawable windowBackground = ch.zenmetec.canora.util.ThemeUtils.resolveDrawable(R.attr.textureWindowBackground, activity);
            // This flag makes the window draw the bar backgrounds, which is needed for the
            // transparent bar colors below to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(
                    activity.getResources().getColor(android.R.color.transparent, activity.getTheme()));
            window.setNavigationBarColor(
                    activity.getResources().getColor(android.R.color.transparent, activity.getTheme()));
            window.setBackgroundDrawable(windowBackground);
            @SuppressLint("ResourceType") TypedArray a = activity.getTheme()
                    .obtainStyledAttributes(new int[]{android.R.attr.windowLightStatusBar});
            // Defaults to false when the theme does not set the attribute. The value is read
            // before recycle, since a recycled TypedArray must not be used.
            boolean lightStatusBar = a.getBoolean(0, false);

            a.recycle();
            if (lightStatusBar)
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            else window.getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * True when the store's library data differs from a freshly constructed LibraryData according
     * to its equals.
     */
    public static Boolean isCustomSettings() {
        return !Objects.equals(MainApplication.getInstance().themeStore.getLibraryData(), new LibraryData());
    }

    /**
     * Maps the stored integer setting through createTheme, so a stored 0 yields dark and any other
     * value light.
     */
    public static Theme getCurrentTheme() {
        return ThemeUtils.createTheme(
                MainApplication.getInstance().themeStore.getSettings().getIntSetting(11)
                        .getInt());
    }
}
