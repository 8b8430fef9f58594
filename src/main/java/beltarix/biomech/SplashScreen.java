/*
 * Runs once at app launch: shows the splash layout, starts a one-time file migration on a
 * background thread, and after a 3000 ms delay fills in any missing default preferences, resends
 * queued uploads and opens either the patient list or the login screen. Every method works through
 * the shared prefs field, which onCreate assigns before anything else reads it. The delayed
 * callback reads the login flag and the leftover flags, and these decide which resend tasks start
 * and which activity follows. The splash activity finishes right after starting the next screen.
 */
package beltarix.biomech;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import c.d.a.b0;

import java.net.URL;

import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.PatientList.PatientSelect;
import beltarix.biomech.Utility.ConnectivityChecker;
import beltarix.biomech.Utility.StorageDirectories;
import beltarix.biomech.upload.CreditsManager;
import beltarix.biomech.upload.DateFormatFetcher;
import beltarix.biomech.upload.LeftoverFilesResendTask;
import beltarix.biomech.upload.LeftoverOriginalResendTask;
import beltarix.biomech.upload.LeftoverVideoResendTask;
import beltarix.biomech.upload.NoteSendRequest;

/**
 * Startup activity built on LocaleBaseClass; nothing in it runs except through onCreate and the
 * delayed callback it schedules.
 */
public class SplashScreen extends LocaleBaseClass {

    /**
     * Default SharedPreferences of the application context, assigned in onCreate; every other
     * method dereferences it, so none of them may run before onCreate has set it.
     */
    private SharedPreferences prefs;

    /**
     * Passes each of the six storage directories to migrateFiles in turn, on the thread started by
     * runMigrationIfNeeded. The migrationDone flag is written only after all six calls return, so
     * if any call throws, the flag stays false and the next launch repeats the whole pass from the
     * first directory.
     */
    private void migrateLegacyData(StorageDirectories sd) {
        sd.migrateFiles(sd.getBiomechDirectory());
        sd.migrateFiles(sd.getWalkL5Directory());
        sd.migrateFiles(sd.getInsoleDirectory());
        sd.migrateFiles(sd.getPlatformDirectory());
        sd.migrateFiles(sd.getPlatformDynamicDirectory());
        sd.migrateFiles(sd.getTapirulanaDirectory());
        prefs.edit().putBoolean("migrationDone", true).apply();
    }

    /**
     * Despite its name this does three things in order: seeds every missing key with a default,
     * resends data queued by earlier failed uploads, and then navigates away. It runs on the main
     * thread 3000 ms after onCreate. Each seed is guarded by contains, so a value the app already
     * stored is never overwritten; only absent keys get defaults. Each apply updates the in-memory
     * preferences at once and writes to disk later, so the getBoolean and getString reads further
     * down already see the values seeded here.
     */
    private void ensureDefaultPreferences() {
        SharedPreferences.Editor editor;

        // Because userLoggedIn is seeded as false, a fresh install with no stored login always
        // takes the LoginScreen branch at the end of this method.
        if(!prefs.contains("userMail"))
            prefs.edit().putString("userMail", "").apply();

        if(!prefs.contains("CurrentBattStatus"))
            prefs.edit().putInt("CurrentBattStatus", -1).apply();

        if(!prefs.contains("userLoggedIn"))
            prefs.edit().putBoolean("userLoggedIn", false).apply();

        if(!prefs.contains("setSecondLayout"))
            prefs.edit().putBoolean("setSecondLayout", false).apply();

        // The default joint is the string "Neck"; any code that reads jointSelected gets this
        // value until a selection is stored.
        if(!prefs.contains("jointSelected"))
            prefs.edit().putString("jointSelected", "Neck").apply();

        if(!prefs.contains("userId")) {
            editor = prefs.edit();
            editor.putInt("userId", -1);
            editor.apply();
        }

        if(!prefs.contains("wivaSensorName"))
            prefs.edit().putString("wivaSensorName", "WSL").apply();

        // New-patient upload state comes as three string lists (files, original, video), each
        // paired with a boolean leftover flag, all seeded empty or false.
        if(!prefs.contains("isNewPatient")) {                                                   //Variabili relative alla lista di pazienti
            editor = prefs.edit();
            editor.putInt("isNewPatient", -1);
            editor.apply();
        }

        if(!prefs.contains("filesOfNewPatient")) {
            editor = prefs.edit();
            editor.putString("filesOfNewPatient", "");
            editor.apply();
        }

        if(!prefs.contains("newPatientLeftoverFiles")) {
            editor = prefs.edit();
            editor.putBoolean("newPatientLeftoverFiles", false);
            editor.apply();
        }

        if(!prefs.contains("originalOfNewPatient")) {
            editor = prefs.edit();
            editor.putString("originalOfNewPatient", "");
            editor.apply();
        }

        if(!prefs.contains("newPatientLeftoverOriginal")) {
            editor = prefs.edit();
            editor.putBoolean("newPatientLeftoverOriginal", false);
            editor.apply();
        }

        if(!prefs.contains("videoOfNewPatient")) {
            editor = prefs.edit();
            editor.putString("videoOfNewPatient", "");
            editor.apply();
        }

        if(!prefs.contains("newPatientLeftoverVideo")) {
            editor = prefs.edit();
            editor.putBoolean("newPatientLeftoverVideo", false);
            editor.apply();
        }

        // Queued-upload pairs: failedOrNotUploaded goes with leftoverFiles, failedOriginalSignal
        // with leftoverOriginal, and notUploadedSessionNote with leftoverNotes. The resend blocks
        // below read each flag and its list together.
        if(!prefs.contains("failedOrNotUploaded")) {                                                //Variabili relative ai mancati upload
            editor = prefs.edit();
            editor.putString("failedOrNotUploaded", "");
            editor.apply();
        }

        if(!prefs.contains("leftoverFiles")) {
            editor = prefs.edit();
            editor.putBoolean("leftoverFiles", false);
            editor.apply();
        }

        if(!prefs.contains("leftoverOriginal")) {
            editor = prefs.edit();
            editor.putBoolean("leftoverOriginal", false);
            editor.apply();
        }

        if(!prefs.contains("failedOriginalSignal")) {
            editor = prefs.edit();
            editor.putString("failedOriginalSignal", "");
            editor.apply();
        }

        if(!prefs.contains("notUploadedSessionNote")) { //Per sessioni report - variabili relative alle note di sessione non caricate
            editor = prefs.edit();
            editor.putString("notUploadedSessionNote", "");
            editor.apply();
        }

        if(!prefs.contains("leftoverNotes")) {
            editor = prefs.edit();
            editor.putBoolean("leftoverNotes", false);
            editor.apply();
        }

        // Each ROM movement has a Min and a Max integer key, both seeded to 0. The same pattern
        // repeats for rachis, shoulder, hip, knee, ankle, elbow and wrist, so a new movement needs
        // both keys added.
        if(!prefs.contains("NeckLatFlexMin")) { //Per WIVA - variabili relative ai valori di ROM del collo
            editor = prefs.edit();
            editor.putInt("NeckLatFlexMin", 0);
            editor.apply();
        }

        if(!prefs.contains("NeckLatFlexMax")) {
            editor = prefs.edit();
            editor.putInt("NeckLatFlexMax", 0);
            editor.apply();
        }

        if(!prefs.contains("NeckFlexMin")) {
            editor = prefs.edit();
            editor.putInt("NeckFlexMin", 0);
            editor.apply();
        }

        if(!prefs.contains("NeckFlexMax")) {
            editor = prefs.edit();
            editor.putInt("NeckFlexMax", 0);
            editor.apply();
        }

        if(!prefs.contains("NeckRotMin")) {
            editor = prefs.edit();
            editor.putInt("NeckRotMin", 0);
            editor.apply();
        }

        if(!prefs.contains("NeckRotMax")) {
            editor = prefs.edit();
            editor.putInt("NeckRotMax", 0);
            editor.apply();
        }

        if(!prefs.contains("RachisLatFlexMin")) { //Per WIVA - variabili relative ai valori di ROM di colonna
            editor = prefs.edit();
            editor.putInt("RachisLatFlexMin", 0);
            editor.apply();
        }

        if(!prefs.contains("RachisLatFlexMax")) {
            editor = prefs.edit();
            editor.putInt("RachisLatFlexMax", 0);
            editor.apply();
        }

        if(!prefs.contains("RachisFlexMin")) {
            editor = prefs.edit();
            editor.putInt("RachisFlexMin", 0);
            editor.apply();
        }

        if(!prefs.contains("RachisFlexMax")) {
            editor = prefs.edit();
            editor.putInt("RachisFlexMax", 0);
            editor.apply();
        }

        if(!prefs.contains("RachisRotMin")) {
            editor = prefs.edit();
            editor.putInt("RachisRotMin", 0);
            editor.apply();
        }

        if(!prefs.contains("RachisRotMax")) {
            editor = prefs.edit();
            editor.putInt("RachisRotMax", 0);
            editor.apply();
        }

        if(!prefs.contains("ShoAbdMin")) { //Per WIVA - variabili relative ai valori di ROM della spalla
            editor = prefs.edit();
            editor.putInt("ShoAbdMin", 0);
            editor.apply();
        }

        if(!prefs.contains("ShoAbdMax")) {
            editor = prefs.edit();
            editor.putInt("ShoAbdMax", 0);
            editor.apply();
        }

        if(!prefs.contains("ShoExtMin")) {
            editor = prefs.edit();
            editor.putInt("ShoExtMin", 0);
            editor.apply();
        }

        if(!prefs.contains("ShoExtMax")) {
            editor = prefs.edit();
            editor.putInt("ShoExtMax", 0);
            editor.apply();
        }

        if(!prefs.contains("ShoFlexMin")) {
            editor = prefs.edit();
            editor.putInt("ShoFlexMin", 0);
            editor.apply();
        }

        if(!prefs.contains("ShoFlexMax")) {
            editor = prefs.edit();
            editor.putInt("ShoFlexMax", 0);
            editor.apply();
        }

        if(!prefs.contains("ShoHorFlexMin")) {
            editor = prefs.edit();
            editor.putInt("ShoHorFlexMin", 0);
            editor.apply();
        }

        if(!prefs.contains("ShoHorFlexMax")) {
            editor = prefs.edit();
            editor.putInt("ShoHorFlexMax", 0);
            editor.apply();
        }

        if(!prefs.contains("ShoRotMin")) {
            editor = prefs.edit();
            editor.putInt("ShoRotMin", 0);
            editor.apply();
        }

        if(!prefs.contains("ShoRotMax")) {
            editor = prefs.edit();
            editor.putInt("ShoRotMax", 0);
            editor.apply();
        }

        if(!prefs.contains("HipAbdAddMin")) { //Per WIVA - variabili relative ai valori di ROM di anca, ginocchio, caviglia, gomito e polso
            editor = prefs.edit();
            editor.putInt("HipAbdAddMin", 0);
            editor.apply();
        }

        if(!prefs.contains("HipAbdAddMax")) {
            editor = prefs.edit();
            editor.putInt("HipAbdAddMax", 0);
            editor.apply();
        }

        if(!prefs.contains("HipExtMin")) {
            editor = prefs.edit();
            editor.putInt("HipExtMin", 0);
            editor.apply();
        }

        if(!prefs.contains("HipExtMax")) {
            editor = prefs.edit();
            editor.putInt("HipExtMax", 0);
            editor.apply();
        }

        if(!prefs.contains("HipFlexMin")) {
            editor = prefs.edit();
            editor.putInt("HipFlexMin", 0);
            editor.apply();
        }

        if(!prefs.contains("HipFlexMax")) {
            editor = prefs.edit();
            editor.putInt("HipFlexMax", 0);
            editor.apply();
        }

        if(!prefs.contains("HipRotMin")) {
            editor = prefs.edit();
            editor.putInt("HipRotMin", 0);
            editor.apply();
        }

        if(!prefs.contains("HipRotMax")) {
            editor = prefs.edit();
            editor.putInt("HipRotMax", 0);
            editor.apply();
        }

        if(!prefs.contains("HipHorizontalRotMin")) {
            editor = prefs.edit();
            editor.putInt("HipHorizontalRotMin", 0);
            editor.apply();
        }

        if(!prefs.contains("HipHorizontalRotMax")) {
            editor = prefs.edit();
            editor.putInt("HipHorizontalRotMax", 0);
            editor.apply();
        }

        if(!prefs.contains("KneeFlexExtMin")) {
            editor = prefs.edit();
            editor.putInt("KneeFlexExtMin", 0);
            editor.apply();
        }

        if(!prefs.contains("KneeFlexExtMax")) {
            editor = prefs.edit();
            editor.putInt("KneeFlexExtMax", 0);
            editor.apply();
        }

        if(!prefs.contains("KneeFlexExtSeatMin")) {
            editor = prefs.edit();
            editor.putInt("KneeFlexExtSeatMin", 0);
            editor.apply();
        }

        if(!prefs.contains("KneeFlexExtSeatMax")) {
            editor = prefs.edit();
            editor.putInt("KneeFlexExtSeatMax", 0);
            editor.apply();
        }

        if(!prefs.contains("KneeTibiaAngleMin")) {
            editor = prefs.edit();
            editor.putInt("KneeTibiaAngleMin", 0);
            editor.apply();
        }

        if(!prefs.contains("KneeTibiaAngleMax")) {
            editor = prefs.edit();
            editor.putInt("KneeTibiaAngleMax", 0);
            editor.apply();
        }

        if(!prefs.contains("AnkleDorsiPlantMin")) {
            editor = prefs.edit();
            editor.putInt("AnkleDorsiPlantMin", 0);
            editor.apply();
        }

        if(!prefs.contains("AnkleDorsiPlantMax")) {
            editor = prefs.edit();
            editor.putInt("AnkleDorsiPlantMax", 0);
            editor.apply();
        }

        if(!prefs.contains("AnkleInverEverMin")) {
            editor = prefs.edit();
            editor.putInt("AnkleInverEverMin", 0);
            editor.apply();
        }

        if(!prefs.contains("AnkleInverEverMax")) {
            editor = prefs.edit();
            editor.putInt("AnkleInverEverMax", 0);
            editor.apply();
        }

        if(!prefs.contains("ElbowFlexExtMin")) {
            editor = prefs.edit();
            editor.putInt("ElbowFlexExtMin", 0);
            editor.apply();
        }

        if(!prefs.contains("ElbowFlexExtMax")) {
            editor = prefs.edit();
            editor.putInt("ElbowFlexExtMax", 0);
            editor.apply();
        }

        if(!prefs.contains("ElbowPronoSupMin")) {
            editor = prefs.edit();
            editor.putInt("ElbowPronoSupMin", 0);
            editor.apply();
        }

        if(!prefs.contains("ElbowPronoSupMax")) {
            editor = prefs.edit();
            editor.putInt("ElbowPronoSupMax", 0);
            editor.apply();
        }

        if(!prefs.contains("WristFlexExtMin")) {
            editor = prefs.edit();
            editor.putInt("WristFlexExtMin", 0);
            editor.apply();
        }

        if(!prefs.contains("WristFlexExtMax")) {
            editor = prefs.edit();
            editor.putInt("WristFlexExtMax", 0);
            editor.apply();
        }

        if(!prefs.contains("WristRadUlnDevMin")) {
            editor = prefs.edit();
            editor.putInt("WristRadUlnDevMin", 0);
            editor.apply();
        }

        if(!prefs.contains("WristRadUlnDevMax")) {
            editor = prefs.edit();
            editor.putInt("WristRadUlnDevMax", 0);
            editor.apply();
        }

        // Horizontal variants use the same Min/Max naming with a Horizontal prefix and are also
        // seeded to 0, separately from the keys above.
        if(!prefs.contains("HorizontalElbowFlexExtMin")) {          //Per WIVA - variabili relative ai valori di ROM orizzontali di gomito e caviglia
            editor = prefs.edit();
            editor.putInt("HorizontalElbowFlexExtMin", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalElbowFlexExtMax")) {
            editor = prefs.edit();
            editor.putInt("HorizontalElbowFlexExtMax", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalAnkleDorsiPlantMin")) {
            editor = prefs.edit();
            editor.putInt("HorizontalAnkleDorsiPlantMin", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalAnkleDorsiPlantMax")) {
            editor = prefs.edit();
            editor.putInt("HorizontalAnkleDorsiPlantMax", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalAnkleInverEverMin")) {
            editor = prefs.edit();
            editor.putInt("HorizontalAnkleInverEverMin", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalAnkleInverEverMax")) {
            editor = prefs.edit();
            editor.putInt("HorizontalAnkleInverEverMax", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalShoAbdMin")) { //Per WIVA - variabili relative ai valori di ROM orizzontali della spalla
            editor = prefs.edit();
            editor.putInt("HorizontalShoAbdMin", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalShoAbdMax")) {
            editor = prefs.edit();
            editor.putInt("HorizontalShoAbdMax", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalShoExtMin")) {
            editor = prefs.edit();
            editor.putInt("HorizontalShoExtMin", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalShoExtMax")) {
            editor = prefs.edit();
            editor.putInt("HorizontalShoExtMax", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalShoFlexMin")) {
            editor = prefs.edit();
            editor.putInt("HorizontalShoFlexMin", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalShoFlexMax")) {
            editor = prefs.edit();
            editor.putInt("HorizontalShoFlexMax", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalShoHorFlexMin")) {
            editor = prefs.edit();
            editor.putInt("HorizontalShoHorFlexMin", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalShoHorFlexMax")) {
            editor = prefs.edit();
            editor.putInt("HorizontalShoHorFlexMax", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalShoRotMin")) {
            editor = prefs.edit();
            editor.putInt("HorizontalShoRotMin", 0);
            editor.apply();
        }

        if(!prefs.contains("HorizontalShoRotMax")) {
            editor = prefs.edit();
            editor.putInt("HorizontalShoRotMax", 0);
            editor.apply();
        }

        // Three not-synced lists, seeded as empty strings; nothing in this class reads them after
        // seeding.
        if(!prefs.contains("notSyncedFiles")) {
            editor = prefs.edit();
            editor.putString("notSyncedFiles", "");
            editor.apply();
        }

        if(!prefs.contains("notSyncedOriginals")) {
            editor = prefs.edit();
            editor.putString("notSyncedOriginals", "");
            editor.apply();
        }

        if(!prefs.contains("notSyncedVideo")) {
            editor = prefs.edit();
            editor.putString("notSyncedVideo", "");
            editor.apply();
        }

        // Ownership flags default to false; only keys that are absent get this value, so flags
        // already set to true stay true.
        if(!prefs.contains("ownsJoint")) {
            editor = prefs.edit();
            editor.putBoolean("ownsJoint", false);
            editor.apply();
        }

        if(!prefs.contains("ownsWalk")) {
            editor = prefs.edit();
            editor.putBoolean("ownsWalk", false);
            editor.apply();
        }

        if(!prefs.contains("ownsInsol")) {
            editor = prefs.edit();
            editor.putBoolean("ownsInsol", false);
            editor.apply();
        }

        if(!prefs.contains("ownsPlatform")) {
            editor = prefs.edit();
            editor.putBoolean("ownsPlatform", false);
            editor.apply();
        }

        if(!prefs.contains("dateFormat")) {
            editor = prefs.edit();
            editor.putString("dateFormat", "");
            editor.apply();
        }

        // patientsLimit is seeded to 300 and numberOfPatients to 0. Both are plain integers here,
        // and nothing in this class compares them.
        if(!prefs.contains("patientsLimit")) {
            editor = prefs.edit();
            editor.putInt("patientsLimit", 300);
            editor.apply();
        }

        if(!prefs.contains("numberOfPatients")) {
            editor = prefs.edit();
            editor.putInt("numberOfPatients", 0);
            editor.apply();
        }

        // Seeded to 5000 when absent; no unit is applied in this class.
        if(!prefs.contains("platform_duration")) {
            editor = prefs.edit();
            editor.putInt("platform_duration", 5000);
            editor.apply();
        }

        // Pay-per-exam and credit keys; leftover_credits and creditsNotUploaded form the pair
        // consumed by the credits resend block below.
        if (!prefs.contains("is_pay_per_exam")) {
            prefs.edit().putBoolean("is_pay_per_exam", false).apply();
        }

        if (!prefs.contains("credits")) {
            prefs.edit().putInt("credits", 0).apply();
        }

        if (!prefs.contains("credits_spent")) {
            prefs.edit().putInt("credits_spent", 0).apply();
        }

        if (!prefs.contains("leftover_credits")) {
            prefs.edit().putBoolean("leftover_credits", false).apply();
        }

        if (!prefs.contains("creditsNotUploaded")) {
            prefs.edit().putString("creditsNotUploaded", "").apply();
        }

        // Resend data left over from earlier failed uploads

        if (prefs.getBoolean("leftoverFiles",false) && prefs.getBoolean("userLoggedIn", false) && new ConnectivityChecker().isConnected(this)) {

            // Each resend block needs its leftover flag set, a logged-in user and a live
            // connection, checked by a new ConnectivityChecker. The flag is cleared first, the
            // queued string is passed to the task's constructor, and only then is the key emptied,
            // so the task already holds the data when the stored copy is wiped. execute runs the
            // task off the main thread.
            prefs.edit().putBoolean("leftoverFiles", false).apply();
            AsyncTask<URL, Integer, Long> leftoverFilesResendTask = new LeftoverFilesResendTask(prefs.getString("failedOrNotUploaded", ""), SplashScreen.this);
            prefs.edit().putString("failedOrNotUploaded", "").apply();
            leftoverFilesResendTask.execute();
        }

        if (prefs.getBoolean("leftoverNotes",false) && prefs.getBoolean("userLoggedIn", false) && new ConnectivityChecker().isConnected(this)) {

            // uploadPendingNotes reads notUploadedSessionNote by itself, so it must run before the
            // next line empties that key; with the order reversed it would split an empty string.
            prefs.edit().putBoolean("leftoverNotes", false).apply();
            uploadPendingNotes();
            prefs.edit().putString("notUploadedSessionNote", "").apply();
        }

        if (prefs.getBoolean("leftoverOriginal",false) && prefs.getBoolean("userLoggedIn", false) && new ConnectivityChecker().isConnected(this)) {

            // Same order as the files block: flag cleared, failedOriginalSignal captured into the
            // task, key emptied, then execute.
            prefs.edit().putBoolean("leftoverOriginal", false).apply();
            AsyncTask<URL, Integer, Long> leftoverOriginalResendTask = new LeftoverOriginalResendTask(prefs.getString("failedOriginalSignal", ""), SplashScreen.this);
            prefs.edit().putString("failedOriginalSignal", "").apply();
            leftoverOriginalResendTask.execute();
        }

        if (prefs.getBoolean("leftoverTapisVideo",false) && prefs.getBoolean("userLoggedIn", false) && new ConnectivityChecker().isConnected(this)) {

            // leftoverTapisVideo and notUploadedVideo are not among the keys seeded above; while
            // they are absent, getBoolean returns its false default and this block is skipped.
            prefs.edit().putBoolean("leftoverTapisVideo", false).apply();
            AsyncTask<URL, Integer, Long> leftoverVideoResendTask = new LeftoverVideoResendTask(SplashScreen.this, prefs.getString("notUploadedVideo", ""));
            prefs.edit().putString("notUploadedVideo", "").apply();
            leftoverVideoResendTask.execute();
        }

        if (prefs.getBoolean("leftover_credits",false) && prefs.getBoolean("userLoggedIn", false) && new ConnectivityChecker().isConnected(this)) {

            // As with notes, uploadPendingCredits reads creditsNotUploaded by itself, so it runs
            // before the key is emptied.
            prefs.edit().putBoolean("leftover_credits", false).apply();
            uploadPendingCredits();
            prefs.edit().putString("creditsNotUploaded", "").apply();
        }

        // Display and configuration defaults are seeded after the resend blocks; they only fill
        // absent keys, so their position does not change any value read above.
        if (!prefs.contains("config_language")) {
            prefs.edit().putString("config_language", "en").apply();
        }

        if (!prefs.contains("config_background_color")) {
            prefs.edit().putString("config_background_color", "black").apply();
        }

        // Colors are stored as hex strings. The three phase percentages are stored as strings
        // "30", "40" and "30", which add up to 100; VAT is the string "22".
        if (!prefs.contains("config_attacco_color")) {
            prefs.edit().putString("config_attacco_color", "#FFFF00").apply();
        }

        if (!prefs.contains("config_appoggio_color")) {
            prefs.edit().putString("config_appoggio_color", "#0000FF").apply();
        }

        if (!prefs.contains("config_propulsione_color")) {
            prefs.edit().putString("config_propulsione_color", "#FF0000").apply();
        }

        if (!prefs.contains("config_attacco_perc")) {
            prefs.edit().putString("config_attacco_perc", "30").apply();
        }

        if (!prefs.contains("config_appoggio_perc")) {
            prefs.edit().putString("config_appoggio_perc", "40").apply();
        }

        if (!prefs.contains("config_propulsione_perc")) {
            prefs.edit().putString("config_propulsione_perc", "30").apply();
        }

        if (!prefs.contains("config_vat_perc")) {
            prefs.edit().putString("config_vat_perc", "22").apply();
        }

        if (!prefs.contains("config_date_format")) {
            prefs.edit().putString("config_date_format", "eu").apply();
        }


        // The destination depends only on userLoggedIn, which has just been seeded to false if it
        // was absent.
        Intent looginScreenIntent;

        if (prefs.getBoolean("userLoggedIn", false)) {
            looginScreenIntent = new Intent(SplashScreen.this, PatientSelect.class);
            // docId is not seeded in this method, so the fetcher receives 0 when that key has
            // never been stored.
            DateFormatFetcher fetcher = new DateFormatFetcher(prefs.getInt("docId", 0), SplashScreen.this);
        }
        else
            looginScreenIntent = new Intent(SplashScreen.this, LoginScreen.class);


        // Finishing right after startActivity removes the splash from the back stack, so Back from
        // the next screen does not return here.
        startActivity(looginScreenIntent);
        finish();
        finish();
    }

    /**
     * The order matters: the layout is set first, then prefs is assigned, and only then do the
     * migration check and the delayed callback, which both dereference prefs, get scheduled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splas_screen);

        // Start the third-party SDK session
        b0.i(this.getApplication(), "YOUR_APP_ID");

        // The application context is used, so these are the same default preferences every other
        // activity gets from PreferenceManager.
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        runMigrationIfNeeded();
        // A Handler built without arguments binds to the looper of the calling thread, which is
        // the main thread in onCreate, so the callback runs on the UI thread 3000 ms later. A
        // migration started just above may still be running on its own thread at that point.
        new Handler().postDelayed(this::ensureDefaultPreferences, 3000);
    }

    /**
     * Starts a new migration thread on every launch where migrationDone is still false. Because
     * the flag is set only when migrateLegacyData finishes, a relaunch before that point starts
     * another pass. The StorageDirectories instance is created even when no thread is started.
     */
    private void runMigrationIfNeeded() {
        StorageDirectories sd = new StorageDirectories();
        if (!prefs.getBoolean("migrationDone", false)) {
            new Thread(() -> migrateLegacyData(sd)).start();
        }
    }

    /**
     * Parses creditsNotUploaded as records separated by "CREDITSPLITTER", each with fields
     * separated by "PARAMSPLITTER" in the order docId, amount, balance, patientId, examStart,
     * examEnd. For example,
     * "7PARAMSPLITTER1PARAMSPLITTER9PARAMSPLITTER42PARAMSPLITTERaPARAMSPLITTERb" yields docId "7",
     * amount "1", balance "9", patientId "42", examStart "a" and examEnd "b". String.split treats
     * its argument as a regex, but these separators contain no metacharacters, and split drops
     * trailing empty strings.
     */
    public void uploadPendingCredits() {
        String allCredits = prefs.getString("creditsNotUploaded", "");
        String[] credits = allCredits.split("CREDITSPLITTER");

        for (String s : credits) {

            String[] params = s.split("PARAMSPLITTER");

            // Each record must hold at least six fields; with fewer, params[5] throws
            // ArrayIndexOutOfBoundsException, which ends the loop before any later record is sent.
            // Fields past the sixth are ignored.
            String docId = params[0];
            String amount = params[1];
            String balance = params[2];
            String patientId = params[3];
            String examStart = params[4];
            String examEnd = params[5];

            // A new CreditsManager is built for each record, and each record is inserted with its
            // own call.
            new CreditsManager(SplashScreen.this).insertCredit(docId, amount, balance, patientId, examStart, examEnd);
        }

    }

    /**
     * Parses notUploadedSessionNote as runs separated by "RUNSPLITTER", each with five
     * "PARAMSPLITTER" fields: sectionId, testType, note, doctorId and sectionDatetime. For
     * example, "3PARAMSPLITTERwalkPARAMSPLITTERokPARAMSPLITTER7PARAMSPLITTERt" sends sectionId
     * "3", testType "walk", note "ok", doctorId "7" and sectionDatetime "t".
     */
    public void uploadPendingNotes() {
        String singleRun;

        String allNotesNotSent = prefs.getString("notUploadedSessionNote", "");
        String[] runs = allNotesNotSent.split("RUNSPLITTER");
        String[] params;

        String sectionId, testType, note, doctorId, sectionDatetime;

        for(int k = 0; k < runs.length; k++) {
            singleRun = runs[k];

            // Each run must split into at least five fields, or params[4] throws and the remaining
            // runs are not sent. A note text that itself contains "PARAMSPLITTER" would shift
            // every later field.
            params = singleRun.split("PARAMSPLITTER");
            sectionId = params[0];
            testType = params[1];
            note = params[2];
            doctorId = params[3];
            sectionDatetime = params[4];

            // One NoteSendRequest is built and sent per run, in the order the runs were stored.
            NoteSendRequest req = new NoteSendRequest(SplashScreen.this, sectionId, testType, note, doctorId, sectionDatetime);
            req.send();
        }

    }

}
