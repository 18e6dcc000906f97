package com.vallalix.android.m_sense;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.LruCache;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.vallalix.android.m_sense.data.DataPlaceholder;
import com.vallalix.android.m_sense.data.HealthDataStore;
import com.vallalix.android.m_sense.data.model.FactorQty;
import com.vallalix.android.m_sense.data.model.User;
import com.vallalix.android.m_sense.data.model.factor.ModelEntry;
import com.vallalix.android.m_sense.data.model.factors.complex.Headache;
import com.vallalix.android.m_sense.stat.UnlockProgress;
import com.vallalix.android.m_sense.util.FactorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric makes a new application object for each test but keeps the app's static singletons
 * of the tests before: this starts the app again the way a new process would.
 */
public class DataTestSupport {

    /** Waits for the startup transaction, clears the singletons, runs onCreate and waits again. */
    public static MsenseApplication restartApp() throws Exception {
        stopApp();
        return startApp();
    }

    /**
     * Waits for the startup transaction and clears the singletons, the local broadcast manager's
     * receivers of the application objects before with them.
     */
    public static void stopApp() throws Exception {
        // The previous start's transactions must finish first, or they would run against the
        // singletons cleared below.
        awaitDatabaseQueue();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the receivers that earlier application objects registered, so none of them sees
        // this test's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MsenseApplication.class, "initialized", false);
        ReflectionHelpers.setStaticField(FactorManager.class, "instance", null);
        ReflectionHelpers.setStaticField(HealthDataStore.class, "instance", null);
        ReflectionHelpers.setStaticField(User.class, "instance", null);
        ReflectionHelpers.setStaticField(UnlockProgress.class, "cacheDate", null);
        clearQtyCache();
    }

    /** Runs the application's onCreate and waits for its startup transaction and broadcasts. */
    public static MsenseApplication startApp() throws Exception {
        MsenseApplication app = (MsenseApplication) RuntimeEnvironment.getApplication();
        // onCreate runs again on the same application object, this time against the cleared
        // singletons.
        app.onCreate();
        awaitDatabaseQueue();
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** Runs after every transaction queued so far has finished. */
    public static void awaitDatabaseQueue() throws Exception {
        // get() blocks with no timeout until the empty task has run.
        FlowManager.getDatabase(DataPlaceholder.class).getTransactionQueue().submit(() -> { }).get();
    }

    /** The app's database, opened by FlowManager if it is not yet. */
    public static SQLiteDatabase database() {
        return ((AndroidDatabase) FlowManager.getDatabase(DataPlaceholder.class).getWritableDatabase()).getDatabase();
    }

    /** Empties the process-wide cache of entries, so they are read from the database again. */
    public static void clearQtyCache() throws IllegalAccessException {
        // The cache field is found by its type, not its name, and every LruCache field in it is
        // emptied.
        for (Field field : FactorQty.cache.getClass().getDeclaredFields()) {
            if (field.getType() == LruCache.class) {
                field.setAccessible(true);
                ((LruCache<?, ?>) field.get(FactorQty.cache)).evictAll();
            }
        }
    }

    /**
     * Saves the answers of the saved attack: its pain intensity (none when negative), then the
     * questionnaire's questions in their order, as many as answers are given.
     */
    public static void answerHeadache(Headache headache, FactorQty attack, double intensity, double... answers) {
        if (intensity >= 0) {
            answer(headache, attack, headache.getPainIntensity(), intensity);
        }
        ModelEntry[] questions = {headache.getPulsatingPain(), headache.getLocation(), headache.getPainIncreaseWhenActive(),
                headache.getNausea(), headache.getVomiting(), headache.getSensitivityLight(), headache.getSensitivityNoise(),
                headache.getMigraineAura(), headache.getPainMedicationTaken()};
        // The answers map to the questions in order: (1, 0) sets pulsating pain to 1 and location
        // to 0. More than nine answers throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < answers.length; i++) {
            answer(headache, attack, questions[i], answers[i]);
        }
    }

    private static void answer(Headache headache, FactorQty attack, ModelEntry question, double value) {
        // An existing answer of the attack is reused, so answering twice overwrites the first
        // value.
        FactorQty answer = headache.getOrCreateQuantity(attack, question);
        answer.setValue(value);
        answer.save();
    }
}
