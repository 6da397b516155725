/**
 * Pairs a spelling's text with a flag marking it hidden.
 */
class Spelling {

    public String text;
    public boolean hidden;

}
