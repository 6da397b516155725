/**
 * Holds a test as an array of words plus a maximum word length.
 */
class Test {

    public Word[] word;
    public int maxWordLength;
}
