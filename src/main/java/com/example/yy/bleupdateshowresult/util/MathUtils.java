/*
 * Numeric helpers for sample data. They upsample an int list, wrap ints as real-valued Complex for
 * the library FFT/IFFT, and join two bytes into unsigned or signed 16-bit ints. getFft turns raw
 * samples into per-bin squareValue results, and calcWave averages fixed slot ranges of such an
 * array into a map keyed by the Greek-letter constants.
 */
package com.example.yy.bleupdateshowresult.util;

import com.welnelix.esalgosdkb.Complex;
import com.welnelix.esalgosdkb.FFT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MathUtils {
	public static final String DELTA="δ";
	public static final String THITA="θ";
	public static final String ALPHA="α";
	public static final String SMR="SMR";
	public static final String BETA_N="β-";
	public static final String BETA_P="β+";
	public static final int OXFF=0xff;
	/**
	 * For n elements this returns 2n. Each element is followed by the truncated mean of it and the
	 * next one, and the last element is followed by (second-to-last + 2*last)/3. Example: [2,5,8]
	 * gives [2,3,5,6,8,7]. The list needs at least two elements, because get(size-2) is read.
	 */
	public static List<Integer> getDouble(List<Integer> list){
		List<Integer> listgResult = new ArrayList<Integer>();
		for(int i=0;i<list.size()-1;i++){
			int temp1 = list.get(i);
			listgResult.add(temp1);
			int temp2 = (list.get(i+1)+temp1)/2;
			listgResult.add(temp2);
		}
		int temp1 = list.get(list.size()-1);
		listgResult.add(temp1);
		int temp2 = list.get(list.size()-2)+temp1*2;
		listgResult.add(temp2/3);
		return listgResult;
		
	}
	public static Complex[] fftResult(int[] list){
		Complex[] result = new Complex[list.length];
		for(int i=0;i<list.length;i++){
			result[i]=new Complex(list[i], 0);
		}
		return FFT.fft(result);
	}

	/**
	 * Doubles the list with getDouble and then applies the inverse transform, not the forward one.
	 */
	public static Complex[] interpolation(List<Integer> list){
		List<Integer> listTemp=getDouble(list);
		Complex[] result = new Complex[listTemp.size()];
		for(int i=0;i<listTemp.size();i++){
			result[i]=new Complex(listTemp.get(i), 0);
		}
		return FFT.ifft(result);
	}
	public static Complex[] interpolationN(List<Integer> listTemp){
		Complex[] result = new Complex[listTemp.size()];
		for(int i=0;i<listTemp.size();i++){
			result[i]=new Complex(listTemp.get(i), 0);
		}
		return FFT.ifft(result);
	}
	private static int byte2Int(byte b) {
        return b & OXFF;
    }

    /**
     * Big-endian and unsigned: b1 is the high byte. For example, 0x01 and (byte)0xFF give 0x01FF =
     * 511, so results range from 0 to 65535.
     */
    public static int bytes2Integer(byte b1, byte b2) {
        int a = byte2Int(b1);
        a <<= 8;
        return a + byte2Int(b2);
    }

    public static int bytes2Integer2(byte b1, byte b2) {
        int a = byte2Int(b1);
        a <<= 8;
        a += byte2Int(b2);
        // Signed 16-bit. 0xFFFF gives -1 and 0x8000 gives -32768.
        if (a >= 0x8000) {
            a -= 0x10000;
        }
        return a;
    }
	/**
	 * The output always has 128 slots, and the first length/2 of them are filled. rawData must
	 * have at most 256 samples; with fewer, the remaining slots stay zero.
	 */
	public static float[] getFft(int[] rawData) {
		float[] fftCovert = new float[128];
		Complex[] oneSecComplex = MathUtils.fftResult(rawData);
		for (int j = 0; j < oneSecComplex.length / 2; j++) {
			fftCovert[j] = (float) oneSecComplex[j].squareValue();
		}
		return fftCovert;
	}
	/**
	 * The array needs at least 30 entries. The values are the means of slots [0,3), [3,7), [7,12),
	 * [11,15), [15,20) and [20,30), each divided by its own count, in key order DELTA to BETA_P.
	 */
	public static HashMap<String, Float> calcWave(float[] array) {
		float hz1_3 = 0;
		float hz4_7 = 0;
		float hz8_12 = 0;
		float hz12_15 = 0;
		float hz16_20 = 0;
		float hz21_30 = 0;
		for (int i = 0; i < 3; i++) {
			hz1_3 += array[i];
		}
		for (int i = 3; i < 7; i++) {
			hz4_7 += array[i];
		}
		for (int i = 7; i < 12; i++) {
			hz8_12 += array[i];
		}
		for (int i = 11; i < 15; i++) {
			hz12_15 += array[i];
		}
		for (int i = 15; i < 20; i++) {
			hz16_20 += array[i];
		}
		for (int i = 20; i < 30; i++) {
			hz21_30 += array[i];
		}
		hz1_3 = hz1_3/3;
		hz4_7 = hz4_7/4;
		hz8_12 = hz8_12/5;
        hz12_15 = hz12_15/4;
        hz16_20 = hz16_20/5;
        hz21_30 = hz21_30/10;
        
		HashMap<String, Float> hashMap = new HashMap<String, Float>();
		hashMap.put(DELTA, hz1_3);
		hashMap.put(THITA, hz4_7);
		hashMap.put(ALPHA, hz8_12);
        hashMap.put(SMR, hz12_15);
        hashMap.put(BETA_N, hz16_20);
		hashMap.put(BETA_P, hz21_30);
		return hashMap;
    }    
}
