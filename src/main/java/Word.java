/**
 * Holds one word's sound resource name and its accepted spellings.
 */
class Word {

    public Spelling[] spelling;
    public String soundFile;

}
