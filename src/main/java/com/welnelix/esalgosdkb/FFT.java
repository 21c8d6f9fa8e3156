/*
 * Recursive fast Fourier transform over Complex arrays. fft splits the input into even and odd
 * samples, transforms each half and joins them with twiddle factors, while ifft reuses fft through
 * conjugation.
 */
package com.welnelix.esalgosdkb;

/**
 * Radix-2 Cooley-Tukey FFT. The input length must be a power of two (callers pass 256).
 */
public class FFT {

    public static Complex[] fft(Complex[] x) {
        int n = x.length;
        if (n == 1) {
            return new Complex[]{x[0]};
        }
        // Only an odd length above 1 is caught here. A length such as 6 passes this check and
        // throws at its 3-long half.
        if (n % 2 != 0) {
            throw new IllegalArgumentException("length " + n + " is not a power of 2");
        }
        // One buffer holds both halves in turn. The even result is already a separate array by the
        // time the odd samples overwrite the buffer.
        Complex[] half = new Complex[n / 2];
        for (int k = 0; k < n / 2; k++) {
            half[k] = x[2 * k];
        }
        Complex[] even = fft(half);
        for (int k = 0; k < n / 2; k++) {
            half[k] = x[2 * k + 1];
        }
        Complex[] odd = fft(half);

        Complex[] y = new Complex[n];
        for (int k = 0; k < n / 2; k++) {
            // Twiddle factor e^(−2πik/n). Example: n = 4, k = 1 gives the angle −π/2, so wk = −i ×
            // odd[1].
            double kth = -2 * k * Math.PI / n;
            Complex wk = new Complex(Math.cos(kth), Math.sin(kth)).times(odd[k]);
            y[k] = even[k].plus(wk);
            y[k + n / 2] = even[k].minus(wk);
        }
        return y;
    }

    /**
     * Inverse transform: conjugate, forward transform, conjugate, divide by n.
     */
    public static Complex[] ifft(Complex[] x) {
        int n = x.length;
        Complex[] y = new Complex[n];
        for (int i = 0; i < n; i++) {
            y[i] = x[i].conjugate();
        }
        y = fft(y);
        for (int i = 0; i < n; i++) {
            // Without the 1 / n, ifft(fft(x)) would return x multiplied by n.
            y[i] = y[i].conjugate().scale(1.0 / n);
        }
        return y;
    }
}
