package unnamed;

/** Answer of a message recall. */
public class bg extends aw {

    public bg(ImCallback callback) {
        super(callback);
    }
}
