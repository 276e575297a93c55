package com.quadalia.fightback.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.quadalia.fightback.TestBackend;
import com.syratix.fb.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import stubs.BackendStub.Upload;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final File storage = Environment.getExternalStorageDirectory();

	@BeforeClass
	public static void startBackend() {
		TestBackend.get();
	}

	/**
	 * The 15 s java.util.Timer runs on real time, so the test runs the recorder's own timer task
	 * once, as the timer would when the first chunk is finished.
	 */
	@Test
	public void recordedChunkReachesTheBackend() throws Exception {
		String userId = TestBackend.loginAs(app, "audio.chunk@example.com");
		ShadowStatFs.registerStats(storage, 1000, 1000, 1000);
		File stale = new File(storage, "FightBackAudioRecorder/old.mp4");
		stale.getParentFile().mkdirs();
		Files.write(stale.toPath(), new byte[] { 1 });

		AudioRecorder recorder = new AudioRecorder();
		recorder.startAudioRecording(userId);
		assertFalse(stale.exists());
		ShadowMediaRecorder first = shadowOf(mediaRecorder(recorder));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, first.getState());
		assertEquals(new File(storage, "FightBackAudioRecorder/1.mp4").getPath(), first.getOutputPath());

		byte[] chunk = "first chunk".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(first.getOutputPath()).toPath(), chunk);
		recorder.new AudioRecordTimerTask().run();

		TestBackend.idleUntil(() -> !TestBackend.get().uploadsOf(userId).isEmpty());
		List<Upload> uploads = TestBackend.get().uploadsOf(userId);
		assertEquals(1, uploads.size());
		assertEquals("1.mp4", uploads.get(0).fileName);
		assertArrayEquals(chunk, uploads.get(0).data);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.getState());
		assertTrue(shadowOf(mediaRecorder(recorder)).getOutputPath().endsWith("FightBackAudioRecorder/2.mp4"));
	}

	@Test
	public void withoutRoomTheTaskWithoutFileIsSent() throws Exception {
		String userId = TestBackend.loginAs(app, "audio.full@example.com");
		ShadowStatFs.registerStats(storage, 1000, 0, 0);

		AudioRecorder recorder = new AudioRecorder();
		recorder.startAudioRecording(userId);

		TestBackend.idleUntil(() -> !TestBackend.get().uploadsOf(userId).isEmpty());
		Upload upload = TestBackend.get().uploadsOf(userId).get(0);
		assertEquals("", upload.fileName);
		assertEquals(0, upload.data.length);
		assertEquals("0", upload.memAvailable);
		assertNull(mediaRecorder(recorder));
	}

	@Test
	public void playAlarmPlaysTheAlarmResource() {
		DataSource alarm = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm);
		ShadowMediaPlayer.addMediaInfo(alarm, new ShadowMediaPlayer.MediaInfo(2000, 0));
		final MediaPlayer[] created = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);

		new AudioRecorder().playAlarm(app);

		assertEquals(alarm, shadowOf(created[0]).getDataSource());
		assertTrue(created[0].isPlaying());
	}

	private static MediaRecorder mediaRecorder(AudioRecorder recorder) throws Exception {
		Field field = AudioRecorder.class.getDeclaredField("recorder");
		field.setAccessible(true);
		return (MediaRecorder) field.get(recorder);
	}
}
