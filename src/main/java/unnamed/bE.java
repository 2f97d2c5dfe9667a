package unnamed;

/**
 * The token marker of the model's language.
 */
public class bE {
}
