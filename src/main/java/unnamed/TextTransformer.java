package unnamed;

/** Moves each character of a text along the rule's alphabet by a number of places; other characters stay. */
public class TextTransformer {
    public TransformRule rule;

    public void setRule(TransformRule rule) {
        this.rule = rule;
    }

    public String transform(String text, int places) {
        String alphabet = rule.alphabet;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            int index = alphabet.indexOf(text.charAt(i));
            out.append(index < 0 ? text.charAt(i) : alphabet.charAt((index + places) % alphabet.length()));
        }
        return out.toString();
    }
}
