/*
 * Buffers PCM audio before it is played or read back: incoming chunks queue in mLink and
 * writeToFile moves them into an Android MemoryFile that grows as needed. Recording via
 * writeRecord flushes only once more than MAX_MEM_SIZE bytes are queued, while writeStream flushes
 * on every call and records the producer's completion percent. Readers call beginRead to rewind,
 * then playAble, getBlock or writeTrack, which advance memOffset through the file. mSyncObj guards
 * the file, since a concurrent write may swap it for a larger one.
 */
package com.iflytek.record;

import android.content.Context;
import android.media.AudioTrack;
import android.os.MemoryFile;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PcmBuffer{
    private static final String         TAG             = "PcmBuffer";
    private ConcurrentLinkedQueue<byte[]>   mLink           = null;
    /**
     * Bytes queued since the last flush; mAllSize counts every byte ever accepted and is never
     * reset.
     */
    private volatile long               mCurSize        = 0;
    private volatile long               mAllSize        = 0;
    private Context                     mContext        = null;
    /**
     * Set once the memory file exists; deleteFile closes the file only when it is set.
     */
    private volatile boolean            mSaved          = false;
    private boolean                     mIsRecord       = false;
    private int                         mRate           = 16000;
    private volatile int                mPercent        = 0;
    /**
     * 300000 bytes is about 9.4 s of 16-bit mono audio at 16000 Hz (32000 bytes/s). The memory
     * file starts at 5000000 bytes, about 156 s at that rate, and doubles when it is full.
     */
    public final static int             MAX_MEM_SIZE    = 50 * 6000;    //写文件阀值
    public final static int             MEM_FILE_SIZE   = 50 * 100000;  //保存文件缓存大小
    private MemoryFile                  memFile         = null;
    /**
     * memSize is the number of bytes written into memFile, and memOffset is how far readers have
     * consumed it.
     */
    private long                        memSize         = 0;
    private volatile int                memOffset       = 0;

    private Object                      mSyncObj        = new Object();

    /**
     * 构造函数
     * @param context
     * @param rate
     * @param bIsRecord
     */
    public PcmBuffer(Context context, int rate, boolean bIsRecord)
    {
        this.mContext = context;
        this.mIsRecord = bIsRecord;
        this.mSaved = false;
        this.mPercent = 0;

        mLink = new ConcurrentLinkedQueue<byte[]>();
        this.mCurSize = 0;
        this.mAllSize = 0;

        mRate = rate;
    }

    /**
     * 获取采样率
     * 
     * @return int
     */
    public int getRate()
    {
        return mRate;
    }
     

    /**
     * 写入录音
     * @param bytes
     *
     * @throws IOException
     */
    public synchronized void writeRecord(byte[] bytes) throws IOException
    {
        saveBuffer(bytes);
        // Example: with 2048-byte chunks the 147th write flushes, since 147 × 2048 = 301056 is the
        // first total above 300000.
        if (mCurSize > MAX_MEM_SIZE)
        {
            writeToFile();
        }
    }

    /**
     * 缓存buffer
     * 
     * @param bytes void
     */
    private void saveBuffer(byte[] bytes)
    {
        if (null == bytes || bytes.length == 0)
            return;

        mLink.add(bytes);
        mCurSize += bytes.length;
        mAllSize += bytes.length;
    }

    /**
     * 缓存buffer
     *
     * @param bytes
     */
    private void saveBuffer(ArrayList<byte[]> bytes)
    {
        // Null and empty chunks in the list are skipped without touching the byte counts.
        if (null == bytes || bytes.size() == 0)
            return;

        for (int i = 0; i < bytes.size(); i++)
        {
            byte[] data = bytes.get(i);
            if (data != null && data.length > 0)
            {
                mLink.add(data);
                mCurSize += data.length;
                mAllSize += data.length;
            }
        }

    }

    /**
     * 写入录音
     * @param bytes
     */
    public boolean writeStream(ArrayList<byte[]> bytes, int percent) throws IOException
    {
        boolean bNew = false;

        saveBuffer(bytes);
        mPercent = percent;
        // True when no memory file existed before this call; a call whose chunks are all empty
        // creates none, so the next call reports true again.
        if (!mSaved)
        {
            bNew = true;
        }

        writeToFile();

        return bNew;
    }

    /**
     * 将缓存写入内存文件
     *
     * @throws IOException
     */
    private void writeToFile() throws IOException
    {
        // Nothing to flush; the memory file is not created until the first non-empty flush.
        if (mLink.size() == 0)
            return;

        synchronized(mSyncObj)
        {
            if (null == memFile)
            {
                memFile = new MemoryFile(getFileName(), MEM_FILE_SIZE);
                memFile.allowPurging(false);

                mSaved = true;
            }

            byte[] tmpBuffer = null;

            while (true)
            {
                tmpBuffer = mLink.poll();
                if (null == tmpBuffer)
                {
                    break;
                } else
                {
                    // Example: with 4999000 bytes already in the 5000000-byte file, a 2000-byte
                    // chunk needs 5001000, so the data moves to a 10002000-byte file.
                    if (memSize + tmpBuffer.length > memFile.length())
                    {
                        // Full: what is written moves to a file twice the size.
                        MemoryFile bigger = new MemoryFile(getFileName(), 2 * (int) (memSize + tmpBuffer.length));
                        bigger.allowPurging(false);
                        byte[] written = new byte[(int) memSize];
                        memFile.readBytes(written, 0, 0, written.length);
                        bigger.writeBytes(written, 0, 0, written.length);
                        memFile.close();
                        memFile = bigger;
                    }
                    // Chunks are appended at memSize in queue order, so the file holds the audio
                    // in arrival order.
                    memFile.writeBytes(tmpBuffer, 0, (int) memSize, tmpBuffer.length);
                    memSize += tmpBuffer.length;
                }
            }

            // Reset only after the queue is drained, which re-arms the threshold test in
            // writeRecord.
            mCurSize = 0;
        }
    }

    /**
     * 获取文件名
     * @return String
     */
    private String getFileName()
    {
        String filename = "/data/data/";
        filename += mContext.getPackageName();
        filename += "/";
        
        if (mIsRecord)
            filename += "record.pcm";
        else
            filename += "tts.pcm";
        
        return filename;
    }

    /**
     * 开始读取
     * @throws IOException
     *
     * void
     */
    public void beginRead() throws IOException
    {
        // A recording may still hold queued chunks below the threshold, so they are flushed before
        // reading from the start.
        if (mIsRecord)
            writeToFile();

        memOffset = 0;        
    }

    /**
     * 获取播放百分比
     * @return
     */
    public int getPlayPercent()
    {        
        // Scales read progress by the producer's percent: with memOffset 16000, mPercent 50 and
        // mAllSize 32000 the result is 25.
        return mAllSize <= 0 ? 0 : (int) (memOffset * mPercent / mAllSize);
    }

    /**
     * 是否结束
     * @return
     */
    public boolean isOver()
    {
        // Playback ends only when the producer reported 100 and every accepted byte has been read;
        // a record buffer always reports done.
        return mIsRecord ? true : (100 == mPercent && mAllSize == memOffset);
    }

    /**
     * 可否继续播放
     * @return
     * @throws IOException
     */
    public boolean playAble() throws IOException
    {
        synchronized(mSyncObj)
        {
            return memSize > memOffset;
        }
    }

    /**
     * 获取buffer
     * @param blockSize
     * @return
     * @throws IOException
     */
    public byte[] getBlock(int blockSize) throws IOException
    {
        byte[] newData = null;
        
        if (null == memFile)
            return newData;

        int readSize = blockSize;
        // Near the end the block shrinks to what is left; when nothing is left it is an empty
        // array, and before any flush the method returns null.
        if ((memSize - memOffset) < blockSize)
            readSize = (int) (memSize - memOffset);

        newData = new byte[readSize];
        // Under the write lock, since a write may move the data to a larger file.
        synchronized(mSyncObj)
        {
            memFile.readBytes(newData, memOffset, 0, readSize);
        }
        memOffset += readSize;

        Log.d(TAG,"PCmRecognizer block="+newData.length+","+memOffset+","+mAllSize);

        return newData;
    }

    public void writeTrack(AudioTrack track, int blockSize) throws IOException
    {
        byte[] data = getBlock(blockSize);
        track.write(data, 0, data.length);
    }

    /**
     * 删除文件
     *
     * void
     */
    private void deleteFile()
    {
        if (mSaved && null != memFile)
        {
            memFile.close();
            memFile = null;
        }
    }

    /**
     * 析构
     */
    protected void finalize() throws Throwable
    {
        deleteFile();

        super.finalize();
    }
}
