/*
 * Bootstraps the app process. onCreate stores this instance for static access through getInstance,
 * builds an AnalyticsClient into settings, and derives the playlist and settings file paths under
 * the app's files directory. It then wires these into one MusicDataProvider held in themeStore.
 * getSelectedTheme reads the theme index from integer setting 5 of that provider and falls back to
 * the default theme when the chosen one is not purchased. getInstance throws if called before
 * onCreate has run.
 */
package ch.zenmetec.canora.application;

import android.app.Application;

import ch.zenmetec.canora.library.DataProvider;
import ch.zenmetec.canora.library.FileStorage;
import ch.zenmetec.canora.library.MusicDataProvider;
import ch.zenmetec.canora.data.library.billing.BillingClient;
import ch.zenmetec.canora.storage.DataStoreImpl;
import ch.zenmetec.canora.theme.AndroidThemeProvider;
import ch.zenmetec.canora.writer.DataWriterImpl;
import ch.zenmetec.canora.settings.defaults.SettingDefaults;
import ch.zenmetec.canora.themes.Theme;
import ch.zenmetec.canora.billing.Analytics;
import ch.zenmetec.canora.services.client.AnalyticsClient;
import ch.zenmetec.canora.util.ClientCache;
import ch.zenmetec.canora.util.concurrent.Executor;
import ch.zenmetec.canora.util.media.Clock;
import ch.zenmetec.canora.util.media.ContentGateway;
import ch.zenmetec.canora.util.media.Scheduler;

import java.io.File;

public class MainApplication extends Application
{
	/**
	 * Set once in onCreate and null until then, which is exactly what getInstance checks.
	 */
	private static MainApplication instance;
	public File settingsFile, playlistFile;
	public Analytics settings;
	public Object extra;
	public DataProvider themeStore;

	public static MainApplication getInstance(){
		if(MainApplication.instance==null){
			throw new RuntimeException("APPLICATION NOT INITIALIZED");
		}
		return MainApplication.instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MainApplication.instance = this;

		this.settings = new AnalyticsClient(this);

		// Both files sit directly under the app-private files directory, for example
		// <filesDir>/Playlists and <filesDir>/settings_main.
		this.playlistFile = new File(this.getFilesDir().getAbsolutePath()+"/Playlists");
		this.settingsFile = new File(this.getFilesDir().getAbsolutePath()+"/settings_main");

		// One serializer is shared by the data store and the data writer.
		final Executor serializer = new Executor();

		// Order matters here: settingsFile, playlistFile and settings must already be assigned
		// above, because FileStorage and the provider receive them as arguments.
		this.themeStore = new MusicDataProvider(
				new DataStoreImpl(
						serializer,
						new BillingClient(
								this,
								new ClientCache(),
								new ContentGateway(this.getContentResolver()),
								new Clock(),
								new Scheduler()
						),
						new AndroidThemeProvider(this)
				),
				new DataWriterImpl(serializer),
				this.settings,
				new FileStorage(this.settingsFile, this.playlistFile)
		);
	}

	public Theme getSelectedTheme(){
		Theme theme = this.themeStore.getTheme(this.themeStore.getSettings().getIntSetting(5).getInt());

		if(!theme.purchased){
			new StringBuilder().append("THEME ").append(theme.description).append(" IS NOT PURCHASED");
			// The fallback index is the default of setting 5 in SettingDefaults, which is 0 there,
			// cast from the stored Object to int.
			theme = this.themeStore.getTheme(((int) SettingDefaults.DEFAULTS.get(5, null).defaultValue));
		}else{
			new StringBuilder().append("THEME ").append(theme.description).append(theme.getName() != null ? " IS PURCHASED" : " IS DEFAULT");
		}

		return theme;
	}
}
