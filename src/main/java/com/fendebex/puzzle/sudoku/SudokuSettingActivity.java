/*
 * Hosts the Sudoku preference screen. The activity copies the app's current music flag into the
 * sudoku_settings preferences, which the Settings fragment also uses. The fragment plays a click
 * sound on each preference tap before normal handling.
 */
package com.fendebex.puzzle.sudoku;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.fendebex.puzzle.MyApplication;
import com.fendebex.puzzle.R;
import com.fendebex.puzzle.base.BaseActivity;
import com.fendebex.puzzle.utils.ExtensionsKt;
import com.fendebex.puzzle.utils.Media;

public class SudokuSettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ExtensionsKt.setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sudoku_activity_setting);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.setting, new Settings())
                .commit();
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // Writes the current app-wide music flag so the screen shows it; apply updates memory at
        // once and saves in the background.
        getSharedPreferences("sudoku_settings", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("music", MyApplication.Companion.getMusic())
                .apply();
    }

    public static class Settings extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The name must be set before the XML is loaded, so the preferences bind to the same
            // file the activity writes.
            getPreferenceManager().setSharedPreferencesName("sudoku_settings");
            setPreferencesFromResource(R.xml.sudoku_setting, rootKey);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // The sound plays before the default handling, even for taps that open nothing.
            Media.Companion.play(R.raw.click, false);
            return super.onPreferenceTreeClick(preference);
        }
    }
}
