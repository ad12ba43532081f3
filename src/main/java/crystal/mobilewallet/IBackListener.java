package crystal.mobilewallet;

/**
 * Implemented by screens that want to handle the back key before the default handling runs.
 */
public interface IBackListener {
    /**
     * Callback version of onBackPressed.
     * If the listener handles the onBackPressed request and you do not want super type
     * to perform onBackPressed then return true else return false.
     * @return true if the back press was handled
     */
    boolean onBackPressed();
}
