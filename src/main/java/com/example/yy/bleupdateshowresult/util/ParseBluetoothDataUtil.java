/*
 * Rebuilds frames from a byte stream and decodes their payloads into GearEntity records. addData
 * appends bytes to a 2048-byte buffer and runs parseData. parseData finds an 0xAA 0xAA pair, reads
 * the length byte two places later and checks the checksum byte after the payload, and
 * notifyGetPackage decodes each frame that passes. An incomplete tail goes to
 * Utils.translateArrayData and the held length shrinks to that tail. Records build up in
 * entityList until addData returns them as a GearPacket and starts a new list. parseGearData is a
 * separate decoder that works on an array passed in.
 */
package com.example.yy.bleupdateshowresult.util;

import android.util.Log;

import com.example.yy.bleupdateshowresult.entity.GearEntity;
import com.example.yy.bleupdateshowresult.entity.GearPacket;

import java.util.ArrayList;
import java.util.List;

public class ParseBluetoothDataUtil {

    public static final String TAG = "MyApp" + ParseBluetoothDataUtil.class.getSimpleName();
    public static final byte AA = (byte) 0xAA;
    public static final int BUFFER_LENGTH = 2048;
    public static final int PACKAGE_LENGTH = 64;
    public static final int MAX_BYTE_VALUE = 0X00FF;
    private byte[] buffer = new byte[BUFFER_LENGTH];
    /**
     * Bytes held in this instance's buffer. The constructor resets it.
     */
    private int currentBufferLength;
    /**
     * The extension prefix byte counted by notifyGetPackage. EXTEND_CODE holds the same value and
     * is used by parseGearData.
     */
    public static byte EXTENDE_CODE = 0x55;
    public static byte EXTEND_CODE = 0x55;
    /**
     * Filled by notifyGetPackage and replaced by a new list each time addData builds a packet.
     */
    private List<GearEntity> entityList;

    byte[] packageData = getByteBuffer(PACKAGE_LENGTH);
    int packageIndex = 0;

    public ParseBluetoothDataUtil() {
        currentBufferLength = 0;
        entityList = new ArrayList<GearEntity>();
    }

    /**
     * Decoding starts at index 3. Each record is a run of prefix bytes, then a code byte. Codes
     * from 1 to 126, except VERSION_CODE, take one value byte. Others take a length byte followed
     * by that many bytes. After i moves to the record's last byte, the loop's i++ steps on to the
     * next record.
     */
    public List<GearEntity> parseGearData(byte[] packageData, int length) {
        List<GearEntity> list = new ArrayList<GearEntity>();
        int limit = Math.min(length, packageData.length);
        for (int i = 0; i < limit - 1; i++) {
            if (i > 2) {
                GearEntity entity = new GearEntity();
                try {
                    while (i < limit && packageData[i] == EXTEND_CODE) {
                        entity.extended_code++;
                        i++;
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.e(TAG, "Data parse error! "+e);
                }
                if (i + 1 >= limit) {
                    Log.e(TAG, "Data parse error! index " + i + " length " + limit);
                    break;
                }
                entity.code = packageData[i];
                i++;
                if (entity.code >= Byte.MAX_VALUE || entity.code <= 0 || entity.code == GearEntity.VERSION_CODE) {
                    // The length byte is read unsigned, so it ranges from 0 to 255. Only bytes
                    // before limit are copied; the rest of the value stays zero.
                    entity.value = new byte[packageData[i] & 0xFF];
                    for (int j = 0; j < (packageData[i]  & 0xFF) && j + i + 1 < limit; j++) {
                        try {
                            entity.value[j] = packageData[j + i + 1];
                        } catch (IndexOutOfBoundsException e) {
                            Log.e(TAG, "Data error!", e);
                            break;
                        }
                    }
                    i += (packageData[i]  & 0xFF);
                } else {
                    entity.value = new byte[1];
                    entity.value[0] = packageData[i];
                }
                list.add(entity);
            }
        }
        return list;
    }


    /**
     * count caps length at the array size. When the buffer fills mid-copy, parseData runs first to
     * free space, and if the buffer is still full its contents are dropped. The method and the
     * buffer lock both serialise calls, so entityList is swapped out in one step.
     */
    public synchronized GearPacket addData(byte[] bytes, int length) {
        GearPacket entity;
        synchronized (buffer) {
            int count = Math.min(length, bytes.length);
            for (int i = 0; i < count; i++) {
                if (currentBufferLength >= buffer.length) {
                    parseData(buffer, currentBufferLength);
                    if (currentBufferLength >= buffer.length) {
                        Log.e(TAG, "Buffer full, dropping " + currentBufferLength + " bytes");
                        currentBufferLength = 0;
                    }
                }
                buffer[currentBufferLength++] = bytes[i];
            }
            parseData(buffer, currentBufferLength);

            entity = new GearPacket(entityList);
            entityList = new ArrayList<GearEntity>();
        }
        return entity;
    }

    /**
     * The parameter currentBufferLength shadows the field, and every update to the held length is
     * written through ParseBluetoothDataUtil.this. findNextAAIndex also resets that field when no
     * sync pair is left.
     */
    private void parseData(byte[] buffer, int currentBufferLength) {
        int end = 0;
        int start = 0;
        int currentIndex = 0;
        while (currentIndex < currentBufferLength) {
            start = findNextAAIndex(buffer, currentIndex, currentBufferLength);
            if (start < 0) {
                return;
            } else {
                if (start + 2 >= currentBufferLength) {//to judge  the AA and the lenght 
                    Utils.translateArrayData(buffer, start, currentBufferLength);
                    ParseBluetoothDataUtil.this.currentBufferLength = currentBufferLength - start;
                    return;
                }
              // end is the index of the checksum byte: two sync bytes, the length byte, the
              // payload, then the checksum. Example: start 0 and length byte 4 give payload bytes
              // 3 to 6 and end = 7.
              end = (buffer[start + 2] & 0xFF) + start + 3;

                if (end >= currentBufferLength) {
                    Utils.translateArrayData(buffer, start, currentBufferLength);
                    ParseBluetoothDataUtil.this.currentBufferLength = currentBufferLength - start;
                    return;
                }
            }
            boolean checkResult = checkSum(buffer, start, end);
            if (checkResult) {
                notifyGetPackage(buffer, start, end);
                currentIndex = end + 1;
                if (currentIndex >= currentBufferLength) {
                    ParseBluetoothDataUtil.this.currentBufferLength = 0;
                    return;
                }
            } else {
                // On a bad checksum the search resumes one byte after this start, so a false sync
                // pair inside data cannot hide a real frame that follows it.
                currentIndex++;
                notifyLostPackage();
            }
        }
    }

    /**
     * Returns the first index of an adjacent 0xAA pair at or after startIndex. A miss is logged
     * only once per call. If no pair is found, it returns -1 after setting the held length itself.
     */
    private int findNextAAIndex(byte[] buffer, int startIndex, int currentBufferLength) {
        boolean isLosted = false;
        int i = startIndex;
        for (; i < currentBufferLength - 1; i++) {
            if (AA == buffer[ i]&& AA == buffer[i + 1]) {
                return i;
            } else if (!isLosted) {
                isLosted = true;
                Log.e(TAG, "AAAA 问题：start:" + startIndex + " end:" + currentBufferLength + "->" + Utils.bytesToHexString(buffer));
                notifyLostPackage();
            }
        }
        // A lone 0xAA at the very end is moved to index 0 and kept, so that a next chunk starting
        // with 0xAA still completes the pair.
        if (i == currentBufferLength - 1) {
            // keep a trailing AA at the start of the buffer for the next chunk
            if (AA == buffer[i]) {
                ParseBluetoothDataUtil.this.currentBufferLength = 1;
                buffer[0] = AA;
            } else {
                ParseBluetoothDataUtil.this.currentBufferLength = 0;
            }
        } else {
            ParseBluetoothDataUtil.this.currentBufferLength = 0;
        }
        return -1;
    }

    /**
     * Sums the payload bytes as signed values and keeps the low 8 bits. The stored byte must equal
     * the bitwise NOT of that byte. Example: payload 0x01 0x02 gives 0x03, so the checksum byte
     * must be 0xFC.
     */
    public static boolean checkSum(byte[] buffer, int start, int end) {
        int checkSum = 0;
        for (int i = start + 3; i < end; i++) {
            checkSum += buffer[i];
        }
        byte checkByte = (byte) (checkSum & 0xFF);
        if (buffer[end] == (~checkByte)) {
            return true;
        } else {
            Log.e(TAG, "校验和问题：start" + start + "   end:" + end + "------->" + Utils.bytes2String(buffer, 0, end + 1));
            return false;
        }
    }


    private byte[] getByteBuffer(int length) {
        return new byte[length];
    }

    private void notifyLostPackage() {
        Log.d(TAG, "检查检验和失败");
    }

    /**
     * Walks the payload from start+3 up to the checksum. Each record is optional 0x55 prefix
     * bytes, then a code. Codes from 1 to 126 take one value byte. Zero, negative codes and 127
     * take a length byte and that many bytes. Example: 0x80 0x02 0x10 0x20 gives code -128 with
     * value [0x10, 0x20].
     */
    private synchronized void notifyGetPackage(byte[] buffer, int start, int end) {
        for (int j = start + 3; j < end - 1; ) {
            GearEntity entity = new GearEntity();
            while (j < end && buffer[j] == EXTENDE_CODE) {
                entity.extended_code++;
                j++;
                Log.e(TAG, "有扩展码， 扩展吗+1");
            }
            // A code needs at least one more byte before the checksum, otherwise decoding stops.
            if (j >= end - 1) {
                break;
            }
            entity.code = buffer[j++];
            if (entity.code < Byte.MAX_VALUE
                    && entity.code > 0) {
                entity.value = new byte[1];
                entity.value[0] = buffer[j++];
            } else {
                if (buffer[j] <= 0) Log.e(TAG, "=========>start:" + start + "    j:" + j + "    end:" + end + "   data:" + Utils.bytes2String(buffer, 0, end));
                int valueLength = buffer[j] & 0xFF;
                // Stops before the value would run into or past the checksum byte at end.
                if (j + 1 + valueLength > end) {
                    Log.e(TAG, "Value length out of range: start:" + start + "    j:" + j + "    end:" + end + "    length:" + valueLength);
                    break;
                }
                entity.value = new byte[valueLength];
                for (int i = 0; i < valueLength; i++) {
                    entity.value[i] = buffer[i + j + 1];
                }
                j += (valueLength + 1);
            }
            entityList.add(entity);
        }
    }

    /**
     * Only the held length is reset. The old bytes stay in the buffer but are overwritten, and
     * records already in entityList are kept.
     */
    public void clearCache() {
        this.currentBufferLength=0;
    }

    /**
     * Expects a whole frame that starts at index 0 with its checksum as the last byte. Summing the
     * bytes unsigned and then XOR with 0xFF gives the same low byte that checkSum compares
     * against.
     */
    public static byte getCheckSum(byte[] buffer) {
        int tem = 0;
        for (int i = 3; i < buffer.length - 1; i++) {
            tem += buffer[i] & 0xFF;
        }
        return (byte) ((tem & 0xFF) ^ 0xFF);
    }

    /**
     * Writes two lowercase hex digits per byte, for example 0x0A and 0xFF give "0aff". A null or
     * empty array returns "".
     */
    public static String bytesToHexString(byte[] src) {
        String stmp = "";
        StringBuilder sb = new StringBuilder();
        if (src != null && src.length > 0) {
            for (int n = 0; n < src.length; n++) {
                stmp = Integer.toHexString(src[n] & 0xFF);
                sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            }
            return sb.toString().toLowerCase();
        } else {
            return "";
        }
    }

    /**
     * Copies bytes 12 to 23 into three 4-byte groups, so buffer needs at least 24 bytes. The
     * groups then go to Utils.reArrange and Utils.bytes2Float.
     */
    public static final float[] bytes2Floats(byte[] buffer) {
        final int count = 3;
        float[] result = new float[count];
        final int subLength = 4;
        byte[][] datas = new byte[count][subLength];
        for (int i = 0; i < datas.length; i++) {
            for (int j = 0; j < datas[i].length; j++) {
                datas[i][j] = buffer[i * subLength + 12 + j];
            }
        }
        Utils.reArrange(datas);
        for (int i = 0; i < result.length; i++) {
            result[i] = Utils.bytes2Float(datas[i]);
        }
        return result;
    }
}
