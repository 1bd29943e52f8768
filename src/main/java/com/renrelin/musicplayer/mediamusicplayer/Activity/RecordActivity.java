/*
 * Records microphone audio as AMR-NB segments and saves them as one file registered in the media
 * store. Each start or resume makes a new MediaRecorder that writes to a fresh temp file, whose
 * path is added to recordFiles; pause stops and releases that recorder but keeps the file. Stop or
 * save joins the segments in order into a file named by the current time, inserts it into
 * MediaStore, then deletes the temp files. While toRecord is true, a background task adds elapsed
 * milliseconds to count and pushes scaled amplitude to the wave view. The flags isPaused and
 * toRecord are shared by the click handlers, the task and the lifecycle callbacks.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;
import com.renrelin.musicplayer.mediamusicplayer.view.RecordBgView;
import com.renrelin.musicplayer.mediamusicplayer.view.RecordWaveView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 业务相关
	 * */

	public static final String APP_FLAG = "APP_FLAG";

	/**
	 * Divisor for scaling getMaxAmplitude (0..32767) into wave levels: 32767 * 11 / 32768 gives
	 * 10, so levels run from 0 to 10.
	 */
	public final static int MAX_VU_SIZE = 11;

	private RecordWaveView recordWave;

	private RecordBgView recordBgView;

	private ImageView recordStartBtn;

	private ImageView recordStopBtn;

	private TextView recordTime;

	private RelativeLayout standByLayout;

	private LinearLayout stopLayout;

	private ImageView standByIma;

	private ImageButton resetBtn;

	private ImageButton saveBtn;

	/**
	 * Read from the APP_FLAG intent extra; it only decides whether the success tip is shown after
	 * a multi-segment join.
	 */
	public boolean app_flag = false;

	/**
	 * Elapsed recording time in milliseconds, raised by 100 per task tick and stored as the
	 * DURATION column; pause leaves it alone so resumed segments keep adding to it, and only stop
	 * and reset set it back to 0.
	 */
	private int count = 0;

	/**
	 * 标签，判定当前状态 如果已经暂停了，为true；否则为faluse
	 * */

	public boolean isPaused = true;

	private MediaRecorder mediaRecorder = null;

	/**
	 * A new task is made for every segment, because an AsyncTask can be executed only once; pause
	 * and stop cancel it and null it.
	 */
	private RecordAmplitude recordAmplitude;

	/**
	 * Absolute paths of the segment temp files, in recording order; its size is the "anything
	 * recorded yet" test used by stop, save, reset and back.
	 */
	private ArrayList<String> recordFiles = null;

	/**
	 * 录音最大时长，单位为秒
	 * */
	private int totalCount = 300;

	/**
	 * scroll相关 设定一个点击之前的起使点，
	 * */

	private RelativeLayout mainLayout;

	/**
	 * Last touch X and the accumulated rightward drag, which is never allowed below 0.
	 */
	private float mLastX;
	private float distance;

	/**
	 * 动画相关
	 * */

	private Animation alphaAnim;

	private static final String AUDIO_TYPE = "audio/*";

	private static final String RECORD_EXTENSION_AMR = ".amr";
	private static final String RECORD_ALBUM = "Music";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_fragment);
		super.init(null);
		initView();
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		Intent i = getIntent();
		if (i != null)
			app_flag = i.getBooleanExtra(APP_FLAG, false);

		// Built here and never replaced, since every later method reads its size without a null
		// check.
		recordFiles = new ArrayList<String>();
		alphaAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.record_standby);

	}

	/**
	 * 初始化控件并设置单击事件
	 * */

	private void initView() {
		recordStartBtn = (ImageView) findViewById(R.id.recordStartBtn);
		recordStartBtn.setOnClickListener(RecordActivity.this);
		recordStopBtn = (ImageView) findViewById(R.id.recordStopBtn);
		stopLayout = (LinearLayout) findViewById(R.id.stopLayout);
		stopLayout.setOnClickListener(RecordActivity.this);
		recordBgView = (RecordBgView) findViewById(R.id.recordBgView);
		recordWave = (RecordWaveView) findViewById(R.id.recordWave);
		recordTime = (TextView) findViewById(R.id.recordTime);

		standByLayout = (RelativeLayout) findViewById(R.id.standByLayout);
		standByLayout.setOnClickListener(RecordActivity.this);
		standByIma = (ImageView) findViewById(R.id.standByIma);
		resetBtn = (ImageButton) findViewById(R.id.resetBtn);
		saveBtn = (ImageButton) findViewById(R.id.saveBtn);
		resetBtn.setOnClickListener(RecordActivity.this);
		saveBtn.setOnClickListener(RecordActivity.this);

		// Stop, save and reset stay disabled until the first start enables them in onClick.
		resetBtn.setEnabled(false);
		saveBtn.setEnabled(false);
		stopLayout.setEnabled(false);
		recordStopBtn.setEnabled(false);

	}

	/**
	 * 检查录音目录是否存在，不存在则创建
	 * */

	private void checkDirectory() {
		File root = new File(SystemUtil.RECORD_FILEDIR);
		if (!root.exists())
			root.mkdirs();
	}

	/**
	 * 创建一个新的audio保存文件,并检查该文件是否存在，如果存在则删除。
	 * */

	private File createAudioFile(String titleName) {
		// An existing file of the same name is deleted so the result starts empty; a failing
		// createNewFile is only printed, and the File is returned anyway.
		File audioFile = new File(SystemUtil.RECORD_FILEDIR + titleName);
		if (audioFile.exists())
			audioFile.delete();

		try {
			audioFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return audioFile;
	}

	/**
	 * 开始录音，新建MediaRecorder并输出到新的临时文件。
	 * */

	private void startRecord() {
		recordAmplitude = new RecordAmplitude();
		mediaRecorder = new MediaRecorder();
		// MediaRecorder needs this order: source, then format, then encoder, then output file (set
		// in createNewAudioFile), then prepare and start.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		checkDirectory();
		// The millisecond time in the name gives each segment a distinct temp file.
		String tempTitle = "tempAudio_" + getCurrentTimeForLong()
				+ RECORD_EXTENSION_AMR;
		// Must come after the recorder is created, because it sets that recorder's output file.
		createNewAudioFile(tempTitle);
		boolean occurException = false;
		try {
			mediaRecorder.prepare();
		} catch (IllegalStateException | IOException e) {
			occurException = true;
			// A failure in prepare skips start and the task, so occurException carries the result
			// to the toast at the end.
			handleStartException();
		}
		if (!occurException) {
			try {
				mediaRecorder.start();
			} catch (IllegalStateException e) {
				occurException = true;
				handleStartException();
			}
		}

		if (!occurException) {
			try {
				recordAmplitude.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (occurException)
			Toast.makeText(RecordActivity.this,
					getResources().getString(R.string.record_fail),
					Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.record_start),
					Toast.LENGTH_SHORT).show();

	}

	/**
	 * 录音启动失败时释放MediaRecorder并恢复初始状态
	 * */

	private void handleStartException() {
		// Puts the flags back so the next click starts afresh; the whole recordFiles list is
		// cleared, earlier segments included, and the UI is reset only while the failed recorder
		// still exists.
		isPaused = true;
		toRecord = false;
		if (recordFiles != null)
			recordFiles.clear();

		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;

			recordStartBtn.setVisibility(View.VISIBLE);
			recordStartBtn.setBackgroundResource(R.drawable.record_start);
			standByLayout.setVisibility(View.GONE);
			standByIma.clearAnimation();
			recordBgView.start();
			recordWave.reset();
			recordTime.setText("00:00");
		}
	}

	/**
	 * 同样这是一个暂停操作
	 * */

	private void pauseRecord() {
		// Clearing toRecord ends the task loop, and cancel(true) also interrupts its sleep; the
		// segment path stays in recordFiles so it can be joined later.
		toRecord = false;
		recordAmplitude.cancel(true);
		recordAmplitude = null;
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop throws when no audio has arrived yet; the recorder is still released.
			e.printStackTrace();
		}
		mediaRecorder.release();

		mediaRecorder = null;
	}

	/**
	 * 停止录音，并重置标签
	 * */

	private void stopRecord() {
		// With nothing recorded there is nothing to save, so the UI is left as it is.
		if (recordFiles.size() <= 0)
			return;
		// Still recording: the live segment is finished the same way stopMediaPlayer does it, so
		// the file is complete before saveRecord reads it.
		if (!isPaused) {
			isPaused = true;
			toRecord = false;
			if (mediaRecorder != null) {
				try {
					mediaRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mediaRecorder.release();
				mediaRecorder = null;

				recordStartBtn.setVisibility(View.GONE);
				standByLayout.setVisibility(View.VISIBLE);
				standByIma.startAnimation(alphaAnim);
				recordBgView.start();
				recordWave.reset();
			}
			recordAmplitude.cancel(true);
			recordAmplitude = null;

		}
		if (toRecord) {
			toRecord = false;
		}
		/**
		 * 停止时保存操作
		 * */
		saveRecord(true);
		// Reset only after saveRecord, because insertDatabase stores count as the duration.
		count = 0;

		/**
		 * 恢复暂停时默认的状态
		 * */
		recordStartBtn.setVisibility(View.VISIBLE);
		recordStartBtn.setBackgroundResource(R.drawable.record_start);
		standByLayout.setVisibility(View.GONE);
		standByIma.clearAnimation();
		recordBgView.start();
		recordWave.reset();

		/**
		 * 按钮状态全部重置
		 * */
		saveBtn.setEnabled(false);
		resetBtn.setEnabled(false);
		saveBtn.setEnabled(false);
		resetBtn.setEnabled(false);
		stopLayout.setEnabled(false);
		recordStopBtn.setEnabled(false);

		recordTime.setText("00:00");

		/**
		 * 删除record对应的临时文件
		 * */
		deleteListRecords();

	}

	/**
	 * 保存录音
	 * */

	private void saveRecord(boolean exit) {

		// The title is the current time as "yyyy-MM-dd HH:mm:ss", and the final file is that title
		// plus ".amr" in the record directory.
		if (recordFiles.size() <= 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.record_fail),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String title = getCurrentTimeForString();
		String recordTitle = title + RECORD_EXTENSION_AMR;
		File audioFile = createAudioFile(recordTitle);

		Intent data = new Intent();
		data.putExtra("isFlag", true);
		data.putExtra("isRecord", true);

		data.setData(Uri.parse(audioFile.getAbsolutePath()));
		// Puts the final file name in place of the "$record" placeholder in the success text.
		String tips = getResources().getString(R.string.record_success)
				.replace("$record", recordTitle);

		/**
		 * 整个复制并追加的过程：
		 * 由FileInputStream读取各个片段文件，并写入FileOutputStream。
		 * 注：在结束的时候调用close()方法。然后再插入数据库。
		 * 如果只录音一次（及只有一个文件）则直接将该文件进行重命名即可。
		 * */
		if (recordFiles.size() <= 1) {

			// The early return above guarantees one segment here, so it is moved into place
			// instead of copied.
			File file = new File(recordFiles.get(0));
			if (!file.exists()) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.record_fail),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (!file.renameTo(audioFile)) {

				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.record_fail),
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			/**
			 * 依次读取所有片段文件，
			 * 第一个文件完整写入，第二个开始则越过amr标签段（6个byte），
			 * 然后将数据写入到FileOutputStream中。注意，读完后要将
			 * plain关闭
			 * */
			if (audioFile != null) {
				FileOutputStream plain = null;
				try {
					plain = new FileOutputStream(audioFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (plain != null) {

					// Set when a segment cannot be joined or the joined file cannot be closed.
					boolean failed = false;
					for (int i = 0; i < recordFiles.size(); i++) {
						try {
							File file = new File(recordFiles.get(i));
							try {
								try {
									FileInputStream fis = new FileInputStream(
											file);
									// The local count below shadows the duration field.
									byte[] byteFile = new byte[fis.available()];
									int count = byteFile.length;
									// Later segments drop their 6 header bytes so the joined file
									// has one header: segments of 1006 and 506 bytes give 1006 +
									// 500 = 1506 bytes.
									if (i == 0) {
										while (fis.read(byteFile) != -1) {
											plain.write(byteFile, 0, count);
										}
									} else {
										while (fis.read(byteFile) != -1) {
											plain.write(byteFile, 6,
													count - 6);
										}
									}
									fis.close();
								} catch (FileNotFoundException e) {
									failed = true;
								}
							} catch (IOException ie) {
								failed = true;
							}

						} catch (Exception e) {
							failed = true;
						}

					}

					// The tip shows only when exit and app_flag are both set and every segment was
					// joined.
					if (exit && app_flag && !failed)

						Toast.makeText(getApplicationContext(), tips,
								Toast.LENGTH_SHORT).show();
					try {
						// A failed close also counts as a failure, because the joined data may not
						// be fully written.
						plain.close();
					} catch (IOException e) {
						failed = true;
					}
					// On a failure the broken file is removed and nothing is stored.
					if (failed) {
						audioFile.delete();
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.record_fail),
								Toast.LENGTH_SHORT).show();
						return;
					}

					// Segments are deleted only after a successful join, so a failure leaves them
					// for the later cleanup.
					deleteListRecords();
				}
			}

		}

		deleteListRecords();

		/**
		 * 插入数据库操作
		 * */

		Uri uri = insertDatabase(title, recordTitle, audioFile);

		/**
		 * 状态的判定
		 * */
		if (null == uri)
			Toast.makeText(RecordActivity.this,
					getResources().getString(R.string.record_fail),
					Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.save_success),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Like createAudioFile, but also points the live recorder at the file and appends its path to
	 * recordFiles.
	 */
	private void createNewAudioFile(String recordTitle) {
		File audioFile = new File(SystemUtil.RECORD_FILEDIR + recordTitle);
		if (audioFile.exists())
			audioFile.delete();
		try {
			audioFile.createNewFile();
		} catch (IOException ie) {
			ie.printStackTrace();
		}

		if (null != audioFile) {
			mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
			recordFiles.add(audioFile.getAbsolutePath());
		}
	}

	/**
	 * Deletes each listed file that still exists, then empties the list; an empty list does
	 * nothing.
	 */
	private void deleteListRecords() {

		if (recordFiles.size() > 0) {

			for (String s : recordFiles) {
				File file = new File(s);
				if (file.exists())
					file.delete();
			}
			recordFiles.clear();
		}

	}

	/**
	 * 插入数据库操作
	 * */

	private Uri insertDatabase(String title, String recordTitle, File audioFile) {
		ContentValues cv = new ContentValues();
		// The flag columns mark the entry as music only, so it appears with other songs and not as
		// a ringtone, alarm or notification.
		cv.put(MediaStore.Audio.Media.IS_ALARM, "0");
		cv.put(MediaStore.Audio.Media.IS_MUSIC, "1");
		cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, "0");
		cv.put(MediaStore.Audio.Media.IS_PODCAST, "0");
		cv.put(MediaStore.Audio.Media.IS_RINGTONE, "0");
		cv.put(MediaStore.Audio.Media.TITLE, title);
		cv.put(MediaStore.Audio.Media.DISPLAY_NAME, recordTitle);
		cv.put(MediaStore.Audio.Media.MIME_TYPE, AUDIO_TYPE);
		cv.put(MediaStore.Audio.Media.ARTIST,
				getResources().getString(R.string.record_artist_name));
		cv.put(MediaStore.Audio.Media.ALBUM, RECORD_ALBUM);
		// DATE_ADDED and DATE_MODIFIED are in seconds, so milliseconds are divided by 1000.
		cv.put(MediaStore.Audio.Media.DATE_ADDED,
				(int) (getCurrentTimeForLong() / 1000));
		cv.put(MediaStore.Audio.Media.DATE_MODIFIED,
				(int) (audioFile.lastModified() / 1000));
		cv.put(MediaStore.Audio.Media.DATA, audioFile.getAbsolutePath());
		cv.put(MediaStore.Audio.Media.DURATION, count);
		return getContentResolver().insert(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
	}

	private long getCurrentTimeForLong() {
		return System.currentTimeMillis();
	}

	private String getCurrentTimeForString() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}

	/**
	 * 异步类执行计时与更新功能
	 * 
	 * */

	public boolean toRecord;

	private class RecordAmplitude extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... mVoid) {
			while (toRecord) {
				try {
					Thread.sleep(100);
					count = count + 100;

				} catch (InterruptedException e) {
					// cancel(true) lands here when it interrupts the sleep; the loop then checks
					// toRecord again and exits.
					e.printStackTrace();
				}
				// The UI thread may stop, release and null the recorder at any time, so it is read
				// once and a recorder released meanwhile is skipped.
				MediaRecorder recorder = mediaRecorder;
				if (recorder != null) {

					try {
						int dbNew = recorder.getMaxAmplitude() * MAX_VU_SIZE / 32768;

						publishProgress(dbNew);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
			return null;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// Updates queued before a cancel are dropped, so a paused screen is not redrawn.
			if (!isCancelled()) {

				int seconds = count / 1000;
				if (seconds < totalCount) {
					int i = count % 1000;
					if (i == 0)
						recordTime.setText(formatTimeForSec(seconds));
					recordWave.update(values[0]);
				} else {

					/**
					 * 超过限定的录制时长后调用的方法，暂停录音
					 * */
					stopMediaPlayer();

					new AlertDialog.Builder(RecordActivity.this)
							.setTitle(
									getResources().getString(
											R.string.crop_exits_title))
							.setMessage(
									getResources().getString(
											R.string.record_exits_max))
							.setPositiveButton(
									getResources().getString(
											R.string.crop_exits_ok),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									})
							.setNegativeButton(
									getResources().getString(
											R.string.crop_exits_cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											setResult(RESULT_CANCELED);
											deleteListRecords();
											finish();
										}
									})
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											recordBgView.start();
											isPaused = true;

										}
									}).create().show();
				}
			}

		}

	}

	/**
	 * 暂停重置方法
	 * */

	private void stopMediaPlayer() {

		if (!isPaused) {
			isPaused = true;
			toRecord = false;
			if (mediaRecorder != null) {
				try {
					mediaRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mediaRecorder.release();
				mediaRecorder = null;

				recordStartBtn.setVisibility(View.GONE);
				standByLayout.setVisibility(View.VISIBLE);
				standByIma.startAnimation(alphaAnim);

				recordWave.reset();
			}
			recordAmplitude.cancel(true);
			recordAmplitude = null;
		}
	}

	/**
	 * 按钮返回监听事件
	 * */

	@Override
	public void onBackPressed() {

		// Stops first so the last segment is complete before any save.
		stopMediaPlayer();
		// With segments present the user chooses: OK saves and finishes, Cancel deletes and
		// finishes, dismissing keeps the screen.
		if (recordFiles.size() >= 1) {
			new AlertDialog.Builder(RecordActivity.this)
					.setTitle(
							getResources()
									.getString(R.string.crop_exits_title))
					.setMessage(
							getResources().getString(
									R.string.record_exits_no_save))
					.setPositiveButton(
							getResources().getString(
									R.string.crop_exits_ok),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									saveRecord(true);
									finish();
								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.crop_exits_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									setResult(RESULT_CANCELED);
									deleteListRecords();
									finish();
								}
							})
					.setOnCancelListener(
							new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									recordBgView.start();
									isPaused = true;
									toRecord = false;

								}
							}).create().show();
		} else {
			super.onBackPressed();
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.slide_right_out);
		}
	}

	/**
	 * 重置去所有的数据
	 * */

	private void reset() {
		if (recordFiles.size() <= 0)
			return;
		stopMediaPlayer();
		count = 0;
		/**
		 * 恢复暂停时默认的状态
		 * */
		recordStartBtn.setVisibility(View.VISIBLE);
		recordStartBtn.setBackgroundResource(R.drawable.record_start);
		standByLayout.setVisibility(View.GONE);
		standByIma.clearAnimation();
		recordBgView.start();
		recordWave.reset();

		recordTime.setText("00:00");

		/**
		 * 按钮状态全部重置
		 * */
		saveBtn.setEnabled(false);
		resetBtn.setEnabled(false);
		saveBtn.setEnabled(false);
		resetBtn.setEnabled(false);
		stopLayout.setEnabled(false);
		recordStopBtn.setEnabled(false);
		/**
		 * 删除record对应的临时文件
		 * */
		deleteListRecords();
		Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.record_reset_successful),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 处理整数转换为指定格式的String
	 * */

	public String formatTimeForSec(int t) {
		StringBuilder sb = new StringBuilder();
		int minute = t / 60;
		int second = t % 60;

		if (minute < 10) {
			sb.append("0");
		}

		sb.append(minute);
		sb.append(":");

		if (second < 10) {
			sb.append("0");
		}

		sb.append(second);
		return sb.toString();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop throws when no audio has arrived yet; the recorder is still released.
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;

			isPaused = true;
			toRecord = false;
		}
	}

	/**
	 * Slide动画的效果呈现；
	 * */

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final float currentX = ev.getX();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mLastX = currentX;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			distance = distance + (currentX - mLastX);
			if (distance >= 0) {
				ViewHelper.setTranslationX(mainLayout, distance);
			} else {
				// A leftward drag past the start point is clamped, so the layout never moves left.
				distance = 0;
			}
			mLastX = currentX;
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (distance <= SystemUtil.SCREEN_WIDTH / 3) {
				ValueAnimator va = ValueAnimator.ofFloat(distance, 0);
				va.setInterpolator(new DecelerateInterpolator());
				va.setDuration(400);
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						ViewHelper.setTranslationX(mainLayout,
								(Float) animation.getAnimatedValue());
					}
				});
				va.start();
			} else {
				setResult(301);
				finish();
				overridePendingTransition(0, R.anim.slide_right_out);
			}
			distance = 0;
			break;
		}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.recordStartBtn:

			if (isPaused) {
				if (!stopLayout.isEnabled()) {
					stopLayout.setEnabled(true);
					recordStopBtn.setEnabled(true);
					saveBtn.setEnabled(true);
					resetBtn.setEnabled(true);
				}
				recordBgView.stop();
				isPaused = false;
				// Set before startRecord because the task's loop tests it as soon as it runs.
				toRecord = true;
				recordStartBtn.setBackgroundResource(R.drawable.record_pause);
				startRecord();

				/**
				 * 暂停的时候
				 * */
			} else {
				recordBgView.start();
				isPaused = true;
				toRecord = false;
				recordStartBtn.setVisibility(View.GONE);
				standByLayout.setVisibility(View.VISIBLE);
				standByIma.startAnimation(alphaAnim);

				pauseRecord();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.record_pause),
						Toast.LENGTH_SHORT).show();

			}
			break;
		case R.id.standByLayout:

			if (isPaused) {
				recordBgView.stop();
				isPaused = false;
				toRecord = true;
				recordStartBtn.setVisibility(View.VISIBLE);
				standByIma.clearAnimation();
				standByLayout.setVisibility(View.GONE);
				startRecord();
			}
			break;

		case R.id.stopLayout:
			stopRecord();
			break;

		case R.id.saveBtn:
			stopRecord();
			break;
		case R.id.resetBtn:
			reset();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
