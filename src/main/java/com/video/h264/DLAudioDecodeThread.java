/*
 * Background thread that plays audio frames taken from a caller-supplied list. Each unpaused pass
 * sleeps 10 ms, removes the head frame and decodes it with a lazily created decoder chosen by
 * iAudioCodecId. It writes the result to one AudioTrack configured for 16-bit mono PCM, built from
 * the sample rate of the first frame with codec id 1..8. The caller shares the list and steers the
 * loop through isRunning, isPause and onlyFramesDecodeExit. Interruption during the sleep or
 * clearing isRunning ends the loop, after which the AAC and AMR decoders, the track and the output
 * buffer are released.
 */
package com.video.h264;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

import com.Player.Source.FileStartCallback;
import com.audio.aacDecode;
import com.audio.adpcmdec;
import com.audio.amrnbdec;
import com.audio.amrwbdec;
import com.audio.g711adec;
import com.audio.junjiadpcmdec;

import java.nio.ByteBuffer;
import java.util.List;

public class DLAudioDecodeThread extends Thread {

	/**
	 * Checked once per pass; setting it false from another thread stops the loop before the next
	 * frame and leads to the cleanup at the end of run.
	 */
	public volatile boolean isRunning = true;

	private aacDecode aacDecoder;

	private adpcmdec adpcmDecoder;

	private g711adec g711Decoder;

	private amrnbdec amrNbDecoder;

	private amrwbdec amrWbDecoder;

	private junjiadpcmdec junjiAdpcmDecoder;

	/**
	 * Scratch buffer of 57,600 bytes (48 * 1200) that every codec decodes into; after each frame,
	 * outputLen bytes are read from position 0.
	 */
	private ByteBuffer outputBuffer;
	private List<FileStartCallback> frameQueue;

	/**
	 * While set, no frames are removed, so queued frames are kept for later.
	 */
	public boolean isPause;

	/**
	 * When set, the thread exits and calls the listener once the list is empty, instead of waiting
	 * for more frames.
	 */
	public boolean onlyFramesDecodeExit;

	private final String logTag = DLVideoDecodeThread.class.getSimpleName();

	public interface OnlyFrameDecodeExitListener {
		public void onFrameLoadFinished();
	}

	private OnlyFrameDecodeExitListener exitListener;

	private AudioTrack audioTrack;

	public DLAudioDecodeThread(List<FileStartCallback> mFrames, OnlyFrameDecodeExitListener listener) {
		outputBuffer = ByteBuffer.allocate(48 * 1200);
		frameQueue = mFrames;
		exitListener = listener;

	}

	@Override
	public void run() {
		FileStartCallback frame = null;
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
		try {
			while (isRunning) {
				if (onlyFramesDecodeExit && frameQueue.isEmpty()) {
					isRunning = false;
					if (exitListener != null) {
						exitListener.onFrameLoadFinished();
					}
					break;
				}
				if (isPause) {
					continue;
				}
				Thread.sleep(10);
				try {

					int outputLen = 0;
					// An empty list makes remove throw IndexOutOfBoundsException, which the final
					// catch swallows, so the thread simply tries again on the next pass.
					frame = frameQueue.remove(0);

					if (frame != null) {
						// Frames with codec ids outside 1..8 are removed and dropped without
						// playback; ids 3, 5 and 8 reach the raw-copy branch below.
						if (frame.iAudioCodecId >= 1 && frame.iAudioCodecId <= 8) {
							// The field is multiplied by 1000 to give Hz, so a value of 8
							// configures an 8000 Hz track.
							int iMinBufSize = AudioTrack.getMinBufferSize(frame.iAudioSampleRate * 1000,
									AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
							if (iMinBufSize == AudioTrack.ERROR_BAD_VALUE || iMinBufSize == AudioTrack.ERROR) {
								Log.e("AudioTrack",
										"AudioTrack error----------------------------->iMinBufSize:" + iMinBufSize);
							}
							if (null == audioTrack) {
								try {
									audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
											frame.iAudioSampleRate * 1000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
											AudioFormat.ENCODING_PCM_16BIT, iMinBufSize, AudioTrack.MODE_STREAM);
								} catch (OutOfMemoryError e) {
									Log.e("AudioDecode ", "new AudioTrack OutOfMemoryError.........");
									e.printStackTrace();
									// The frame is dropped and the next frame retries creating the
									// track.
									continue;
								}
								audioTrack.play();
							}

							// Decoders read from a copy limited to in_dwBufLen bytes, so the
							// frame's own array is left untouched.
							ByteBuffer inputBuffer = ByteBuffer.wrap(frame.in_pBuffer.clone(), 0, frame.in_dwBufLen);
							inputBuffer.position(0);
							if (frame.iAudioCodecId == 6) {// amr_nb
								if (amrNbDecoder == null) {
									amrNbDecoder = new amrnbdec();
								}
								outputLen = amrNbDecoder.DecodeOneFrame(inputBuffer, outputBuffer);
							} else if (frame.iAudioCodecId == 2) {// g711
								if (g711Decoder == null) {
									g711Decoder = new g711adec();
								}
								synchronized (g711Decoder) {
									outputLen = g711Decoder.DecodeOneFrame(inputBuffer, outputBuffer);
								}

							} else if (frame.iAudioCodecId == 4) {// adpcm

								if (adpcmDecoder == null) {
									adpcmDecoder = new adpcmdec();
								}

								synchronized (adpcmDecoder) {
									outputLen = adpcmDecoder.DecodeOneFrame(inputBuffer, outputBuffer);
								}

							} else if (frame.iAudioCodecId == 7) {
								if (junjiAdpcmDecoder == null) {
									junjiAdpcmDecoder = new junjiadpcmdec();
								}

								synchronized (junjiAdpcmDecoder) {
									outputLen = junjiAdpcmDecoder.DecodeOneFrame(inputBuffer, outputBuffer);
								}

							} else if (frame.iAudioCodecId == 1) {// aac
								if (aacDecoder == null) {
									aacDecoder = new aacDecode();
								}

								synchronized (aacDecoder) {
									outputLen = aacDecoder.DecodeOneFrame(inputBuffer, outputBuffer, 10240);
								}
							} else {
								// 不支持的编码：原始数据直接播放
								Log.e(logTag, "audio code not accepted: " + frame.iAudioCodecId);
								outputLen = frame.in_dwBufLen;
								outputBuffer.clear();
								outputBuffer.put(frame.in_pBuffer, 0, frame.in_dwBufLen);

							}

							// A result of zero or less counts as a decode failure; only the
							// AMR-NB, G.711 and AAC decoders are recreated then, while the two
							// ADPCM decoders keep their state.
							if (outputLen > 0) {

								if (null != outputBuffer) {
									outputBuffer.position(0);
								}
								byte[] tmpRetBuf = new byte[outputLen];
								outputBuffer.get(tmpRetBuf, 0, outputLen);

								if (audioTrack == null) {
									return;
								}
								audioTrack.write(tmpRetBuf, 0, outputLen);
							} else {
								// 解码失败时重建解码器
								if (frame.iAudioCodecId == 6) {
									if (amrNbDecoder != null) {
										synchronized (amrNbDecoder) {
											amrNbDecoder.Cleanup();
											amrNbDecoder = null;
										}
									}
									amrNbDecoder = new amrnbdec();
								} else if (frame.iAudioCodecId == 2) {

									g711Decoder = null;
									g711Decoder = new g711adec();
								} else if (frame.iAudioCodecId == 1) {
									if (aacDecoder != null) {
										synchronized (aacDecoder) {
											aacDecoder.Cleanup();
											aacDecoder = null;
										}
									}
									aacDecoder = new aacDecode();
								}
								Log.e("Audiodecode statu", "Audiodecode fail.........");

							}
						}
					}
				} catch (IllegalArgumentException e) {
					// Per-frame AudioTrack argument or state exceptions are printed, and the loop
					// moves on to the next frame.
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					Log.e("AudioDecode ", "AudioDecode OutOfMemoryError.........");
				} catch (Exception e) {
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Reached after the loop breaks or ends, or after an interrupt is caught.
		if (aacDecoder != null) {
			synchronized (aacDecoder) {
				if (aacDecoder != null) {
					aacDecoder.Cleanup();
					aacDecoder = null;
				}
			}
		}
		if (amrNbDecoder != null) {
			synchronized (amrNbDecoder) {
				if (amrNbDecoder != null) {
					amrNbDecoder.Cleanup();
					amrNbDecoder = null;
				}
			}
		}
		if (amrWbDecoder != null) {
			synchronized (amrWbDecoder) {
				if (amrWbDecoder != null) {
					amrWbDecoder.Cleanup();
					amrWbDecoder = null;
				}
			}
		}
		if (audioTrack != null) {
			synchronized (audioTrack) {
				if (audioTrack != null) {
					try {
						// Ignoring IllegalStateException from stop lets release still run.
						audioTrack.stop();
					} catch (IllegalStateException e) {
					}

					audioTrack.release();
					audioTrack = null;
				}
			}
		}
		if (outputBuffer != null) {
			outputBuffer.clear();
			outputBuffer = null;
		}
	}
}
