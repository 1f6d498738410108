/*
 * A mutable text and count pair that starts empty and at zero.
 */
package app.codec;

public class Token {
    public String text;
    public int count;


    public Token() {
        text = "";
        count = 0;
    }

}
