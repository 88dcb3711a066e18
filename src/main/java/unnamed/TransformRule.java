package unnamed;

/** The alphabet a {@link TextTransformer} moves characters along. */
public class TransformRule {
    public final String alphabet = StringDecoder.decode("", "");
}
