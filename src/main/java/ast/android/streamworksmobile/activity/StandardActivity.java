package ast.android.streamworksmobile.activity;

/**
 * Base of the screens outside the Status and Incident Views. They show no busy state, so busy
 * callbacks are ignored.
 */
public abstract class StandardActivity extends BaseActivity
{
    /**
     * Empty body. A subclass that does show progress must override this again.
     */
    @Override
    public void processBusy(boolean isBusy) {

    }
}
