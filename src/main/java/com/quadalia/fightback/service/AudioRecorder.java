/*
 * Records microphone audio to external storage in consecutive chunks and hands each finished chunk
 * to a TaskWorker as a Task carrying path, file name, memory flag and user id. startAudioRecording
 * must run first: it wipes the recording folder, creates the worker, starts chunk 1 and schedules
 * a Timer that every 15 s stops the recorder, queues the file, bumps count and starts the next
 * chunk. count is shared by the timer thread and the naming helpers, so file names follow the
 * chunk number. playAlarm is independent and plays a bundled raw sound once.
 */
package com.quadalia.fightback.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.canvas.fightback.util.UtilityClass;
import com.syratix.fb.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AudioRecorder {

    private String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";

    private String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";

    private Vector<Task> queue;
    private MediaRecorder recorder = null;


    /**
     * Index into both output_formats and file_exts, so the two arrays must stay aligned; 0 selects
     * MPEG_4 with ".mp4".
     */
    private int currentFormat = 0;
    private int[] output_formats = {MediaRecorder.OutputFormat.MPEG_4,
            MediaRecorder.OutputFormat.THREE_GPP};
    /**
     * Instance initializers run in textual order, so the extension fields above are already set
     * when this array is built.
     */
    private String[] file_exts = {AUDIO_RECORDER_FILE_EXT_MP4, AUDIO_RECORDER_FILE_EXT_3GP};

    /**
     * Both the delay before the first rotation and the period between rotations.
     */
    private final long interval = 15*1000;//milliseconds
    private final long totalTime = 60*1000;//milliseconds

    /**
     * Current chunk number; it names the output file and decides when the timer stops.
     */
    int count = 1;

    private TaskWorker taskWorker;
    private Timer myTimer;
    /**
     * Only ever set to 0 in this class and copied into every Task.
     */
    private int isMemAvailable = 0;

    private String userId = null;

    public AudioRecorder() {
        queue = new Vector<Task>();
    }

    /**
     * Recreates the folder if it is missing; the returned name depends on count, so callers must
     * read it before count is incremented to get the chunk just finished.
     */
    private String getFilePath() {
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(filepath, "FightBackAudioRecorder");
        if (!file.exists()) {
            file.mkdirs();
        }
        return (file.getAbsolutePath() + "/" + getFileName());
    }

    /**
     * For example count 3 with format 0 gives "3.mp4".
     */
    private String getFileName() {
        String filename = count + file_exts[currentFormat];
        return filename;
    }

    /**
     * MediaRecorder needs source, format, encoder and output file set before prepare; on a prepare
     * or start failure the recorder is released and nulled so stopRecording skips it.
     */
    private void startRecording() {
        recorder = new MediaRecorder();

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(output_formats[currentFormat]);

        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(getFilePath());
        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);

        try {
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }


    /**
     * The null check covers a chunk whose start failed; stop, reset and release free the native
     * recorder before the next one is created.
     */
    private void stopRecording() {
        if (null != recorder) {
            recorder.stop();
            recorder.reset();
            recorder.release();

            recorder = null;
        }
        Log.e("Dana", "Task added " + getFilePath());

    }

    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {

        }
    };

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {

        }
    };

    /**
     * Starts recording in fixed-length chunks and queues each finished chunk for upload.
     */
    public void startAudioRecording(String UserId) {
        Log.e("MITRA", "startTimer called");
        // Kept for every Task built later, including those from the timer thread.
        userId = UserId;
        // Must run before either branch below, because both use taskWorker.
        startUploadTask();
        // With too little space nothing is recorded and a single Task with null path and name is
        // queued instead.
        if(UtilityClass.hasMinimumSpaceAvailable()){
            isMemAvailable = 0;
            startRecording();
            AudioRecordTimerTask myTask = new AudioRecordTimerTask();
            myTimer = new Timer();
            // Delay and period are both 15 s, so chunk 1 is cut at 15 s.
            myTimer.schedule(myTask, this.interval, this.interval);
        }
        else  {
            taskWorker.addTask(new Task(null, null, isMemAvailable, userId));
        }
    }

    /**
     * Deletes leftovers from a previous session, then replaces any earlier worker with a new one.
     */
    public void startUploadTask() {
        Log.e("MITRA", "startUploadTask");
        clearFolder();
        taskWorker = new TaskWorker();
    }

    /**
     * Deletes each entry of the recording folder, then the folder itself; if the path exists but
     * is not a directory it is deleted too.
     */
    public void clearFolder() {
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File dir = new File(filepath, "FightBackAudioRecorder");
        if(dir.isDirectory()){
            String[] children = dir.list();
            for (int i=0; i < children.length; i++) {
                File childFolder = new File(dir, children[i]);
                if(childFolder.exists()){
                    childFolder.delete();
                }
            }
        }
        if(dir.exists()){
            dir.delete();
        }
    }

    /**
     * Trace: ticks at 15, 30, 45 and 60 s queue chunks 1 to 4 and start the next one; at 75 s
     * count is 5, so chunk 5 is queued and the timer stops, giving five chunks in all.
     */
    class AudioRecordTimerTask extends TimerTask {

        @Override
        public void run() {
            if (count <= 4)  {
                stopRecording();
                // Path and name are read before count++, so they name the file that was just
                // stopped.
                taskWorker.addTask(new Task(getFilePath(), getFileName(), isMemAvailable, userId));

                count++;
                startRecording();
                Log.e("Dana", "timer task ");
            } else {
                stopRecording();
                taskWorker.addTask(new Task(getFilePath(), getFileName(), isMemAvailable, userId));
                // Cancels this task and the whole Timer so no further ticks run.
                cancel();
                myTimer.cancel();
            }
        }
    }

    /**
     * setDataSource failures are only printed and prepare still runs; a prepare or start failure
     * releases the player, otherwise the completion listener releases it after one play.
     */
    public void playAlarm(Context context) {

        Uri myUri = Uri.parse("android.resource://com.quadalia.mitra/" + R.raw.alarm);
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(context, myUri);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        try {
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.release();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
    }

    /**
     * Builds a Task for the chunk matching the current count and runs its doTask off the main
     * thread.
     */
    class UploadAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            Task upload = new Task(getFilePath(), getFileName(), isMemAvailable, userId);
            upload.doTask();
            return null;
        }
    }
}
