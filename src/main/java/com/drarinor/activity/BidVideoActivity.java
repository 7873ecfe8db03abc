/*
 * Plays one video whose path arrives in the big_video extra, with a standard playback controller,
 * and closes the screen when the video ends. The progress bar stays visible until preparation
 * finishes; then it is hidden and playback starts. Completion rewinds, stops, returns
 * BIG_VIDEO_RESULT_CODE and finishes, while errors and onDestroy only rewind and stop.
 */
package com.drarinor.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bravonor.codemonkey.R;

/**
 * 视频播放界面
 */
public class BidVideoActivity extends BaseActivity {
	public static String BIG_VIDEO_STRING = "big_video"; // 接收视频地址的Tag
	public static final int BIG_VIDEO_RESULT_CODE = 140; // 播放结束时返回的resultCode
	private VideoView mVideoView; // 播放器
	private MediaController mMediaCtrl; // 进度条等
	private ProgressBar progressBar; // 进度条
	private String pathString; // 视频地址

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_bigvideo);
	}

	@Override
	public void initView() {
		if (getIntent() != null) {
			pathString = getIntent().getStringExtra(BIG_VIDEO_STRING);
		}

		// false hides the fast-forward and rewind buttons.
		mMediaCtrl = new MediaController(this, false);

		progressBar = (ProgressBar) findViewById(R.id.bigvideo_progressbar);
		mVideoView = (VideoView) findViewById(R.id.bigvideo_videoview);
		// 设置锚点的view 就是指定在哪个view上显示视频
		mMediaCtrl.setAnchorView(mVideoView);
		// 设置VideoView与MediaController建立关联
		mMediaCtrl.setMediaPlayer(mVideoView);
		// 设置VideoView与MediaController建立关联
		mVideoView.setMediaController(mMediaCtrl);
		// VideoView获取焦点
		mVideoView.requestFocus();
		// Loading starts here; the prepared listener set in setListener then starts playback.
		mVideoView.setVideoPath(pathString);
	}

	@Override
	public void setListener() {
		// 播放完毕的回调接口
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mVideoView != null) {
					mVideoView.seekTo(0);
					mVideoView.stopPlayback();
					setResult(BIG_VIDEO_RESULT_CODE);
					BidVideoActivity.this.finish();
				}
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mVideoView != null) {
					mVideoView.seekTo(0);
					mVideoView.stopPlayback();
				}
				// Returning false marks the error as unhandled, so VideoView then calls the
				// completion listener, which sets the result and finishes.
				return false;
			}
		});

		// 视频加载完毕时的回调接口
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
				mVideoView.start();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVideoView != null) {
			mVideoView.seekTo(0);
			mVideoView.stopPlayback();
		}
	}
}
