/*
 * Immutable complex number used by FFT, where each operation returns a new instance. The
 * arithmetic is package-private, while the accessors and squareValue are public for reading
 * results.
 */
package com.welnelix.esalgosdkb;

/**
 * Immutable complex number, re + im * i.
 */
public class Complex {
    private final double re;
    private final double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public double re() {
        return re;
    }

    public double im() {
        return im;
    }

    /**
     * Power, re² + im². Example: 3+4i gives 25.
     */
    public double squareValue() {
        return re * re + im * im;
    }

    Complex plus(Complex b) {
        return new Complex(re + b.re, im + b.im);
    }

    Complex minus(Complex b) {
        return new Complex(re - b.re, im - b.im);
    }

    /**
     * (a + bi)(c + di) = (ac − bd) + (ad + bc)i. Example: (1 + 2i)(3 + 4i) = −5 + 10i.
     */
    Complex times(Complex b) {
        return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
    }

    Complex conjugate() {
        return new Complex(re, -im);
    }

    Complex scale(double alpha) {
        return new Complex(alpha * re, alpha * im);
    }
}
