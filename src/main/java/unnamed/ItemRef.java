package unnamed;

/** The name of a stored config and its position in the stored list. */
public class ItemRef {
    private final String name;
    private final int position;

    public ItemRef(String name, int position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }
}
