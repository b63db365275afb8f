package app.session;

public abstract class SessionBase {

    protected SessionBase() {
        initialize();
    }

    /**
     * Called from the base constructor, before any subclass field initializers run.
     */
    public abstract void initialize();

}
