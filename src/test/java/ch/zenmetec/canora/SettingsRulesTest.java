/*
 * Pins down how settings are checked at three levels: the SettingsMap container, the
 * SettingFactory that creates and copies settings by key, and the DataProvider that saves them.
 * Each test passes invalid keys, types and nulls through the small helper rejects and expects an
 * exception for each one. Keys run from 0 to 11, so 12 and -1 are out of range, and each key has
 * one setting type. Unlike the other tests, this one runs under Robolectric directly, without the
 * app test bases.
 */
package ch.zenmetec.canora;

import ch.zenmetec.canora.application.MainApplication;
import ch.zenmetec.canora.library.DataProvider;
import ch.zenmetec.canora.settings.SettingFactory;
import ch.zenmetec.canora.settings.SettingsMap;
import ch.zenmetec.canora.settings.defaults.SettingDefaults;
import ch.zenmetec.canora.settings.types.BooleanSetting;
import ch.zenmetec.canora.settings.types.FloatSetting;
import ch.zenmetec.canora.settings.types.IntSetting;
import ch.zenmetec.canora.settings.types.Setting;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    private static void rejects(final Class<? extends Throwable> type, final ThrowingRunnable... calls) {
        // Each call is checked on its own, so every bad call has to throw, not just the first one.
        for (final ThrowingRunnable call : calls) assertThrows(type, call);
    }

    @Test
    public void settingsMapHoldsTheDefaultsAndChecksKeysAndTypes() {
        final SettingsMap map = new SettingsMap();
        map.setAll(SettingDefaults.DEFAULTS);
        // The defaults fill all twelve keys, 0 to 11.
        assertEquals(12, map.settings.size());
        assertEquals(0.7f, map.getFloatSetting().getFloat(), 0f);
        assertTrue(map.getBooleanSetting(10).getBoolean());
        final IntSetting old = map.getIntSetting(5);
        map.setValue(5, 2);
        assertEquals(2, (int) map.getIntSetting(5).getInt());
        // setValue puts a new setting object under the key instead of changing the old one: the
        // IntSetting read earlier still holds 0 after key 5 becomes 2.
        assertEquals(0, (int) old.getInt());
        // Key 10 holds a boolean and key 4 a non-boolean, so reading either with the wrong type
        // throws, just as key 12 and setValue with a null value, a key of -1 or 12, or a null map
        // do.
        rejects(IllegalArgumentException.class, () -> map.getIntSetting(10), () -> map.getBooleanSetting(4),
                () -> map.getIntSetting(12), () -> map.setValue(1, null), () -> map.setValue(-1, 3),
                () -> map.setValue(12, 3), () -> map.setAll(null));
    }

    @Test
    public void settingFactoryCreatesKnownKeysAndCopiesByType() {
        final Setting created = SettingFactory.create(4);
        assertTrue(created instanceof FloatSetting);
        assertEquals(4, created.getKey());
        // The factory fills a new setting with its default, 0.7 for key 4, the same value the
        // defaults map holds.
        assertEquals(0.7f, created.getValue());
        assertThrows(IllegalArgumentException.class, () -> SettingFactory.create(12));
        for (final Setting original : new Setting[]{new IntSetting(3, 1), new BooleanSetting(true), created}) {
            final Setting copy = SettingFactory.copy(original);
            assertNotSame(original, copy);
            // A copy is a separate object that is equal to its source, for each of the three
            // setting types.
            assertEquals(original, copy);
        }
        assertThrows(RuntimeException.class, () -> SettingFactory.copy(null));
    }

    @Test
    public void providerRejectsUnknownKeysAndWrongTypesWithoutSaving() {
        final DataProvider store = MainApplication.getInstance().themeStore;
        store.load();
        final SettingsMap before = store.getSettings();
        final SettingsMap unknownKey = store.getSettings();
        unknownKey.put(new IntSetting(12, 0));
        final SettingsMap wrongType = store.getSettings();
        wrongType.setValue(5, 2);
        // Besides the wrongly typed key 10, this batch carries a valid change for key 5, so
        // refusing the whole batch is what keeps key 5 unchanged in the check below.
        wrongType.put(new IntSetting(10, 1));
        rejects(RuntimeException.class, () -> store.saveSetting(new IntSetting(12, 1)),
                () -> store.saveSetting(new IntSetting(10, 1)),
                () -> store.saveSettings(unknownKey), () -> store.saveSettings(wrongType), () -> store.saveSettings(null));
        // Failed saves must leave the stored settings equal to what they were before.
        assertEquals(before, store.getSettings());
        // A correctly typed change to a known key is saved and can be read back.
        store.saveSetting(new IntSetting(5, 2));
        assertEquals(2, (int) store.getSettings().getIntSetting(5).getInt());
    }
}
