/*
 * Keeps a static pool of 1024-byte heap ByteBuffers in a blocking queue that the static block
 * fills with ten buffers when the class loads. Callers take a buffer with getByteBufferOneK and
 * hand it back with releaseByteBufferOneK. A caller that never releases shrinks the pool, and once
 * all ten are out, later takers block.
 */
package com.tortador.mr101.control;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class ByteBufferManager {

    public static int oneK=1024;
    public static int bufferCount=10;
    public static LinkedBlockingQueue<ByteBuffer> byteBufferQueue_oneK=new LinkedBlockingQueue<ByteBuffer>();
    static{
        // Fills the pool once, at class load, with bufferCount (10) buffers.
        for(int i=0;i<bufferCount;i++){
            try {
                byteBufferQueue_oneK.put(ByteBuffer.allocate(oneK));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取一个byteBuffer
     * @return byteBuffer
     */
    public static ByteBuffer getByteBufferOneK(){
        ByteBuffer byteBuffer = null;
        try {
            // Blocks until a buffer is back in the queue; if that wait is interrupted, the error
            // is printed and null is returned, so callers must handle null.
            byteBuffer = byteBufferQueue_oneK.take();
            byteBuffer.clear();
        } catch (InterruptedException e) {
            System.err.println("获取byteBuffer失败");
            e.printStackTrace();
        }
        return byteBuffer;
    }

    /**
     * 释放一个byteBuffer
     * @param byteBuffer
     */
    public static void releaseByteBufferOneK(ByteBuffer byteBuffer){
        try {
            byteBuffer.clear();
            byteBuffer.limit(oneK);
            // The default LinkedBlockingQueue has no practical bound, so this put does not wait; a
            // buffer released twice is queued twice.
            byteBufferQueue_oneK.put(byteBuffer);
        } catch (InterruptedException e) {
            System.err.println("释放byteBuffer失败");
            e.printStackTrace();
        }
    }

}
