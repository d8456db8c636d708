package com.dornevik.dornevik;

/**
 * The channels are chars with no range check, and the no-arg constructor leaves all four at zero.
 */
public class JMFColor {
    private char r;
    private char g;
    private char b;
    private char a;
    public JMFColor()
    {
    }
    public JMFColor(char r, char g, char b, char a)
{
    this.r = r;
    this.g = g;
    this.b = b;
    this.a = a;
}
    /**
     * Setters are package-private.
     */
    void setR(char value) {
        this.r = value;
    }
    public char getR() {
        return this.r;
    }
    void setG(char value) {
        this.g = value;
    }
    public char getG() {
        return this.g;
    }
    void setB(char value) {
        this.b = value;
    }
    public char getB() {
        return this.b;
    }
    void setA(char value) {
        this.a = value;
    }
    public char getA() {
        return this.a;
    }

}
