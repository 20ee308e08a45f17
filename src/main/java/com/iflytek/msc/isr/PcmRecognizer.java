/*
 * Feeds PCM audio already held in a PcmBuffer to a recognition session, one block of BLOCK_SIZE
 * bytes at a time. When the buffer is drained, it sends the end flag and switches to waiting for
 * the result.
 */
package com.iflytek.msc.isr;

import android.content.Context;

import com.iflytek.record.PcmBuffer;
import com.iflytek.speech.SpeechError;

import java.io.IOException;

/**
 * @ClassName PCMRecognizer send the pcm file to isr server and get the result.
 */

public class PcmRecognizer extends IsrRecognizer {
    /** size of pcm data block */
    private final static int BLOCK_SIZE = 2048;

    public PcmRecognizer(Context ctx) {
        super(ctx);
        mRecordSave = false;
    }

    public PcmRecognizer(PcmBuffer record,Context ctx) {
        super(record,ctx);
        mRecordSave = false;
    }


	@Override
    void onStart() throws SpeechError, IOException {
		// Begins with no grammar list, so the session sends its NUL placeholder; the status goes
		// straight to stoprecord, leaving the upload to onStopped.
		mSession.begin(mContext, null, this.mEnt);
		mRecordBuffer.beginRead();
        setStatus( Status.stoprecord );
    }

	@Override
    void onStopped() throws SpeechError, IOException {
        // Each call sends at most one block; once the buffer has no more data, the end flag is
        // pushed and the status becomes waitresult.
        if (mRecordBuffer.playAble()) {
            byte[] block = mRecordBuffer.getBlock(BLOCK_SIZE);
            uploadData( block, true );
        } else {
            mSession.pushEndFlag();
            setStatus( Status.waitresult );
        }
    }
	
	@Override
	void onSessionEnd() {
		super.onSessionEnd();
	}

}
