/*
 * Drives MainActivity through Robolectric by tapping views by id and sending back-key events, then
 * checks which fragment fills R.id.fragment and which toasts, dialogs, started intents,
 * preferences and files result. Static fields on MainActivity and ChooseCatFragment, and the
 * SoundEngine call log, outlive each activity, so setUp resets them before every test. Posted
 * main-thread work runs only when idle() drains the main looper, so every helper idles after it
 * acts. Recording tests feed AudioRecord from a scripted byte source, wait on a latch until it is
 * drained, then read back the WAV header written by Utils.saveToWav and the ordered list of
 * SoundEngine calls.
 */
package com.jallevan.cattranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.ads.android.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowSoundEngine.class)
public class MainActivityTest {

    /** Records the calls into SoundEngine, whose native FMOD code is not part of this build, and loads made off the main thread. */
    @Implements(SoundEngine.class)
    public static class ShadowSoundEngine {
        /**
         * Static and ordered, shared by every SoundEngine instance and cleared in setUp; tests
         * compare the whole list, so an extra call, or a load made from a worker thread (logged
         * with a different prefix), fails the comparison.
         */
        static final List<String> calls = new ArrayList<>();

        /**
         * Logs the file path in place of loading it; the thread check tells whether the load ran
         * on the main looper.
         */
        @Implementation
        protected void cLoadSound(int id, String file) {
            calls.add((Looper.getMainLooper().isCurrentThread() ? "load " : "background load ") + file);
        }

        /**
         * translate expects this entry second, right after the single load.
         */
        @Implementation
        protected void cStartAllSounds() {
            calls.add("start");
        }
    }

    private MainActivity activity;

    /**
     * start() shows that with startGame false the title shows a progress bar and hides its buttons
     * for a while; setting it true lets other tests tap at once. cat is reset so a choice made in
     * an earlier test cannot satisfy catChoice's index checks.
     */
    @Before
    public void setUp() {
        MainActivity.startGame = true;
        MainActivity.countAd = 1;
        MainActivity.advRun = null;
        ChooseCatFragment.cat = 0;
        ShadowSoundEngine.calls.clear();
    }

    /**
     * Each call builds a fresh activity and replaces the field, so permissionRules can launch
     * three times and read the newest one.
     */
    private MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The event goes straight to the view at coordinates 0,0 with zero times, so the view's own
     * touch listener sees it without hit-testing through the layout.
     */
    private void touch(int id, int action) {
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        idle();
    }

    /**
     * Down then up, so handlers that act on either phase, or on a click completed at the up event,
     * all fire.
     */
    private void tap(int id) {
        touch(id, MotionEvent.ACTION_DOWN);
        touch(id, MotionEvent.ACTION_UP);
    }

    /**
     * Both events are needed: the framework reports back only on the up event that follows a
     * matching down.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Reads the fragment through the framework FragmentManager, the one the activity uses for its
     * screens.
     */
    private Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Assumes the title screen is showing: title, then type screen, then cat choice.
     */
    private void openCatChoice() {
        tap(R.id.start_btnn);
        tap(R.id.translate_btn);
    }

    private static void clickDialogButton(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * Polls up to 80 times at 100 ms, about 8 seconds of real time, idling each round so that work
     * finishing off the main thread has its posted result run before the check.
     */
    @Test
    public void start() throws InterruptedException {
        MainActivity.startGame = false;
        launch();
        View startL = activity.findViewById(R.id.start_btnn_l);
        assertTrue(screen() instanceof MainActivityFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, startL.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.more_apps_btn_l).getVisibility());

        for (int i = 0; i < 80 && startL.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(View.VISIBLE, startL.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more_apps_btn_l).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());

        // Both permissions must be asked together and in this order; the answer below hands the
        // same array back with both granted.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(asked));
        activity.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
    }

    /**
     * One denial out of two is enough for the not-granted toast.
     */
    @Test
    public void permissionRules() {
        launch();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());

        // denied before: the reason is shown, and both are asked again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // The rationale flag was set on the package manager, so it applies to the activity this
        // launch creates: the reason toast appears and both permissions are asked again.
        launch();
        assertEquals(activity.getString(R.string.permission_need), ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        // already granted: nothing asked
        shadowOf(activity.getApplication()).grantPermissions(asked);
        launch();
        // Once both are granted, launching requests nothing at all, so the last request is null.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Only the action and the market scheme are checked, not the search query.
     */
    @Test
    public void moreApps() {
        launch();
        tap(R.id.more_apps_btn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market", intent.getData().getScheme());
    }

    @Test
    public void typeScreen() {
        launch();
        tap(R.id.start_btnn);
        assertTrue(screen() instanceof ChooseTypeFragment);
        // With no cross-promotion received, its row is removed from the layout rather than hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.morecats_l).getVisibility());
        tap(R.id.sounds_btn);
        assertTrue(screen() instanceof SoundboardFragment);

        pressBack();
        openCatChoice();
        assertTrue(screen() instanceof ChooseCatFragment);

        pressBack();
        tap(R.id.start_btnn);
        tap(R.id.back_btn);
        assertTrue(screen() instanceof MainActivityFragment);
    }

    @Test
    public void typeScreenShowsCrossPromotion() {
        launch();
        final boolean[] clicked = {false};
        // The promotion arrives before the type screen exists, so the activity must keep it until
        // the screen is opened; the flag proves the click runs the given Runnable.
        activity.onSeeAlsoReceived("Meet more cats", null, () -> clicked[0] = true);
        idle();
        tap(R.id.start_btnn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.morecats_l).getVisibility());
        assertEquals("Meet more cats", ((TextView) activity.findViewById(R.id.morecats_text)).getText().toString());
        tap(R.id.morecats_btn);
        assertTrue(clicked[0]);
    }

    /**
     * Native graphics measures text with real fonts, so the layout height below is meaningful.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void crossPromotionTextShrinksToFit() {
        launch();
        String promotion = "";
        // Twenty copies of a 34-character sentence give 680 characters, far more than fit at the
        // default size.
        for (int i = 0; i < 20; i++) {
            promotion += "Meet more cats in our other apps! ";
        }
        activity.onSeeAlsoReceived(promotion, null, () -> { });
        idle();
        tap(R.id.start_btnn);
        TextView text = activity.findViewById(R.id.morecats_text);
        float defaultSize = new TextView(activity).getTextSize();
        assertTrue(text.getTextSize() < defaultSize);
        // The laid-out text must fit inside the view once its top and bottom padding are
        // subtracted.
        assertTrue(text.getLayout().getHeight() <= text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom());
    }

    @Test
    public void soundboard() {
        launch();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player created is collected; the last one after each tap is the one checked, so
        // each tap must create a new player.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        int[] raws = {R.raw.cat1, R.raw.cat2, R.raw.cat3, R.raw.cat4, R.raw.cat5, R.raw.cat6, R.raw.cat7, R.raw.cat8, R.raw.cat9};
        int[] pics = {R.id.pic1, R.id.pic2, R.id.pic3, R.id.pic4, R.id.pic5, R.id.pic6, R.id.pic7, R.id.pic8, R.id.pic9};
        // Each resource URI is registered as a 1000 ms clip with no preparation delay, so a player
        // built from it can prepare and reach STARTED.
        for (int raw : raws) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        tap(R.id.start_btnn);
        tap(R.id.sounds_btn);
        for (int i = 0; i < pics.length; i++) {
            tap(pics[i]);
            ShadowMediaPlayer played = players.get(players.size() - 1);
            assertEquals(raws[i], played.getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
        }
    }

    @Test
    public void catChoice() {
        launch();
        openCatChoice();
        tap(R.id.cat2);
        assertTrue(screen() instanceof TranslateFragment);
        // cat2 gives index 1: the index is zero-based.
        assertEquals(1, ChooseCatFragment.cat);

        pressBack();
        openCatChoice();
        tap(R.id.cat4);
        // cat4 is locked, so tapping it asks about a video instead of opening the translator; the
        // negative button just dismisses.
        assertEquals(activity.getString(R.string.video), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(screen() instanceof ChooseCatFragment);
    }

    /**
     * No video was made ready, so UnityAds.canShow() is false and accepting the offer only toasts;
     * the cat stays locked in preferences.
     */
    @Test
    public void lockedCatWithoutVideo() {
        launch();
        openCatChoice();
        tap(R.id.cat5);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.notdownload), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof ChooseCatFragment);
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean(ChooseCatFragment.CAT_5_ACTIVE, false));
    }

    @Test
    public void lockedCatUnlocksAfterVideo() {
        launch();
        openCatChoice();
        ImageView cat3 = activity.findViewById(R.id.cat3);
        assertEquals(R.drawable.ic_3_lock, shadowOf(cat3.getDrawable()).getCreatedFromResId());
        // The ready video is consumed by one show(), which posts the listener callbacks to the
        // main thread; clickDialogButton's idle runs them, completing the video unskipped.
        UnityAds.makeVideoReady();
        tap(R.id.cat3);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean(ChooseCatFragment.CAT_3_ACTIVE, false));
        assertEquals(R.drawable.ic_3, shadowOf(cat3.getDrawable()).getCreatedFromResId());
        tap(R.id.cat3);
        assertTrue(screen() instanceof TranslateFragment);
        assertEquals(2, ChooseCatFragment.cat);

        // The video was used up above, so opening cat3 again proves the unlock lasts through
        // preferences rather than the ready flag.
        pressBack();
        openCatChoice();
        tap(R.id.cat3);
        assertTrue(screen() instanceof TranslateFragment);
    }

    /** Feeds the microphone from input, then counts down once it has all been read. */
    private static CountDownLatch microphone(final byte[] input) {
        // Count of one: the first empty read releases the waiter, and later count-downs do
        // nothing.
        final CountDownLatch drained = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int position = 0;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                // Copies at most what remains; after the end each read returns 0, and the 5 ms
                // sleep keeps a reading loop from spinning.
                int count = Math.min(size, input.length - position);
                System.arraycopy(input, position, buffer, offset, count);
                position += count;
                if (count == 0) {
                    drained.countDown();
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return count;
            }
        });
        return drained;
    }

    /**
     * The button is held until the whole input has been read, at most 20 seconds, and only then
     * released.
     */
    private void record(byte[] input) throws InterruptedException {
        CountDownLatch drained = microphone(input);
        touch(R.id.rec_btn, MotionEvent.ACTION_DOWN);
        assertTrue(drained.await(20, TimeUnit.SECONDS));
        touch(R.id.rec_btn, MotionEvent.ACTION_UP);
    }

    private void openTranslator() {
        launch();
        openCatChoice();
        tap(R.id.cat1);
    }

    @Test
    public void translate() throws InterruptedException, IOException {
        // cat1 opens the translator directly, with no video dialog.
        openTranslator();
        View hider = activity.findViewById(R.id.play_btn_hider);
        byte[] loud = new byte[8192];
        Arrays.fill(loud, (byte) 0x10);
        // 4096 silent bytes, 8192 loud bytes of 0x10, then 4096 silent: 16384 bytes in all.
        byte[] input = new byte[4096 + loud.length + 4096];
        System.arraycopy(loud, 0, input, 4096, loud.length);
        record(input);

        File wav = new File(activity.getExternalFilesDir(null), "wav.wav");
        byte[] header = new byte[44];
        try (DataInputStream in = new DataInputStream(new FileInputStream(wav))) {
            in.readFully(header);
        }
        ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(header, 0, 4));
        assertEquals("WAVE", new String(header, 8, 4));
        // Little-endian offsets from saveToWav: 22 is the channel count, 24 the sample rate, 34
        // the bits per sample.
        assertEquals(1, fields.getShort(22));
        assertEquals(44100, fields.getInt(24));
        assertEquals(16, fields.getShort(34));
        // the recorder runs at 11025 Hz, brought to 44100; 1024-byte parts, the first 10 loud ones left out
        int loudParts = loud.length * 4 / 1024;
        int dataLength = fields.getInt(40);
        assertEquals((loudParts - 10) * 1024, dataLength);
        assertEquals(44 + dataLength, wav.length());
        assertEquals(36 + dataLength, fields.getInt(4));
        // INVISIBLE hider means the play button is uncovered after a usable recording.
        assertEquals(View.INVISIBLE, hider.getVisibility());
        assertEquals(Arrays.asList("load " + wav.getAbsolutePath()), ShadowSoundEngine.calls);

        // Playing starts the loaded sound without loading it again, so the log grows by one entry.
        tap(R.id.play_btn);
        assertEquals("start", ShadowSoundEngine.calls.get(1));

        tap(R.id.changeVoiceBtn);
        assertTrue(screen() instanceof ChooseCatFragment);
    }

    @Test
    public void quietRecordingKeepsPlayCovered() throws InterruptedException {
        openTranslator();
        // Every byte is 2, so nothing counts as loud: no file is written and the engine is never
        // called.
        byte[] quiet = new byte[16384];
        Arrays.fill(quiet, (byte) 2);
        record(quiet);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_btn_hider).getVisibility());
        assertFalse(new File(activity.getExternalFilesDir(null), "wav.wav").exists());
        assertTrue(ShadowSoundEngine.calls.isEmpty());
    }

    @Test
    public void fullRecordingIsTranslatedWhileHeld() throws InterruptedException {
        openTranslator();
        View hider = activity.findViewById(R.id.play_btn_hider);
        // The 512 KiB input is never drained and the button is never released, so the translation
        // must happen while the button is still held.
        byte[] input = new byte[512 * 1024];
        Arrays.fill(input, 4096, 4096 + 8192, (byte) 0x10);
        microphone(input);
        touch(R.id.rec_btn, MotionEvent.ACTION_DOWN);
        // Polls up to 400 times at 50 ms, 20 seconds in all, until the play button is uncovered.
        for (int i = 0; i < 400 && hider.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.INVISIBLE, hider.getVisibility());
        assertEquals(Arrays.asList("load " + new File(activity.getExternalFilesDir(null), "wav.wav").getAbsolutePath()),
                ShadowSoundEngine.calls);
    }

    /** A microphone that no configuration opens, as when its permission is missing. */
    @Implements(AudioRecord.class)
    public static class ShadowClosedMicrophone {
        @Implementation
        protected int getState() {
            return AudioRecord.STATE_UNINITIALIZED;
        }
    }

    @Test
    @Config(shadows = ShadowClosedMicrophone.class)
    public void recordingWithoutMicrophone() {
        // Tapping record must neither uncover play nor reach the engine when the recorder never
        // opens.
        openTranslator();
        tap(R.id.rec_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_btn_hider).getVisibility());
        assertTrue(ShadowSoundEngine.calls.isEmpty());
    }

    @Test
    public void back() {
        launch();
        tap(R.id.start_btnn);
        tap(R.id.sounds_btn);
        tap(R.id.back_btn);
        assertTrue(screen() instanceof MainActivityFragment);

        openCatChoice();
        // R.id.view acts as a way home from both the cat choice and the translator.
        tap(R.id.view);
        assertTrue(screen() instanceof MainActivityFragment);

        openCatChoice();
        tap(R.id.cat1);
        tap(R.id.view);
        assertTrue(screen() instanceof MainActivityFragment);

        tap(R.id.start_btnn);
        // Back from the type screen returns to the title without finishing the activity.
        pressBack();
        assertTrue(screen() instanceof MainActivityFragment);
        assertFalse(activity.isFinishing());

        // the Wazz ad, once closed, returns to the title
        openCatChoice();
        // Closing an ad from the cat choice lands on the title screen.
        activity.onAdClosed();
        assertTrue(screen() instanceof MainActivityFragment);

        // Back on the title screen finishes the activity.
        pressBack();
        assertTrue(activity.isFinishing());
    }
}
